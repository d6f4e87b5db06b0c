/*
 * Walks the app screen by screen from WelcomeActivity. It lets the main looper run, records the
 * current activity, then builds whatever activity that screen started next. It stops at the first
 * screen that starts none, numbering screens from 1 in the order they are reached.
 */
package com.BravoZa.boinradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import apiserver.ApiServer;

/**
 * The README's start command: starts the API server replacement, launches the launcher activity in
 * Robolectric and follows the screens it opens, writing a screenshot of each to target/screens/
 * and printing the texts each shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer.start();
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int n = 1; screen != null; n++) {
			// Runs main-looper tasks due within the next three seconds, so delayed work can happen
			// before the screen is captured.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			show(screen, n);
			// Only the first activity the screen started is followed; any later ones stay unread.
			Intent next = shadowOf(screen).getNextStartedActivity();
			// The next screen is built from the started intent itself, so its extras reach it as
			// they would on a device.
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}

	/** Writes the screen to target/screens/<n>-<activity>.png and prints the texts it shows. */
	public static void show(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view already has its laid-out size from setup, which the w480dp-h800dp
		// qualifier fixes.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty TextView prints its hint in parentheses. One with neither text nor hint
			// yields "(null)" and is left out.
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			if (!shown.equals("(null)")) {
				System.out.println("   " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
