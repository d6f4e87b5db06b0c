/*
 * Shows the welcome layout for one second, then opens LoginActivity when no uid is stored under
 * kUID_KEY, or otherwise MainActivity with the extra "is" set to 0. It then finishes so that going
 * back does not return to it.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.BravoZa.boinradio.activity.LoginActivity;
import com.BravoZa.boinradio.activity.MainActivity;

/**
 * The launcher's splash: after a short pause opens MainActivity for a stored user, else
 * LoginActivity.
 */
public class WelcomeActivity extends Activity {
	public SharedPreferences ud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Preferences are read when the delay ends, not at creation.
				ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
				Intent intent;
				if (ud.getString("kUID_KEY", "").equals("")) {
					intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				} else {
					intent = new Intent(WelcomeActivity.this, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("is", 0);
					intent.putExtras(bundle);
				}
				startActivity(intent);
				finish();
			}
		}, 1000);
	}
}
