/*
 * Builds WelcomeActivity, advances the main looper by five seconds so its delayed start runs, then
 * reads which activity it started. With empty preferences that is LoginActivity; with a stored uid
 * it is MainActivity with "is" set to 0.
 */
package com.BravoZa.boinradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.BravoZa.boinradio.activity.LoginActivity;
import com.BravoZa.boinradio.activity.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The launcher opens the login screen for a new user and the radio screen for a stored one. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Intent launch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Runs the tasks posted to the main looper within five seconds of virtual time.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void withoutStoredUserOpensLogin() {
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void withStoredUserOpensMainWithIsZero() {
		// A stored kUID_KEY alone is enough to count as a stored user.
		RuntimeEnvironment.getApplication().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE).edit()
				.putString("kUID_KEY", "1").commit();
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The default -1 tells a missing extra apart from a value of 0.
		assertEquals(0, next.getExtras().getInt("is", -1));
	}
}
