package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for Vitamio's playback controls: an empty view; the app shows its own buttons. */
public class MediaController extends FrameLayout {
	public MediaController(Context context) {
		super(context);
	}
}
