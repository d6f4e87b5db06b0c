package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for Vitamio's video view (a renderer, not rebuilt): a plain View recording the path it was given. */
public class VideoView extends View {
	private String videoPath;
	private MediaController mediaController;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		videoPath = path;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setMediaController(MediaController controller) {
		mediaController = controller;
	}

	public MediaController getMediaController() {
		return mediaController;
	}
}
