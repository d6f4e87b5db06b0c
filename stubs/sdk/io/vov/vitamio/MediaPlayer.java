package io.vov.vitamio;

import java.io.IOException;

import android.content.Context;

/**
 * Stand-in for Vitamio's media player (a device, not rebuilt): it plays nothing, it records the URL
 * it was given (getDataSource), whether it plays (isPlaying) and, in the static lastPlayed, the URL
 * of the last start.
 */
public class MediaPlayer {
	public static String lastPlayed;

	private String dataSource;
	private boolean playing;

	public MediaPlayer(Context context) {
	}

	public void reset() {
		dataSource = null;
		playing = false;
	}

	public void setDataSource(String path) throws IOException {
		dataSource = path;
	}

	public void prepare() throws IOException {
	}

	public void start() {
		playing = true;
		lastPlayed = dataSource;
	}

	public void stop() {
		playing = false;
	}

	public void release() {
		reset();
	}

	public boolean isPlaying() {
		return playing;
	}

	public String getDataSource() {
		return dataSource;
	}
}
