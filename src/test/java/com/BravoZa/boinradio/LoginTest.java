/*
 * Drives LoginActivity against the server that Api starts. Before each test, registerUser
 * registers a new phone number with a known password. logIn then types that phone number and a
 * password into the form and clicks the button. A correct password must finish the activity, start
 * MainActivity and store the registered uid under kUID_KEY in the UESRDATA preferences. A wrong
 * password must show the server's toast and store no uid.
 */
package com.BravoZa.boinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;

import com.BravoZa.boinradio.activity.LoginActivity;
import com.BravoZa.boinradio.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A registered user logs in with phone and password; a wrong password shows the server's message. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Set again before each test, so both tests type the number that registerUser has just
	 * registered.
	 */
	private String phone;
	/**
	 * Registration answer; a successful login must store its uid field.
	 */
	private JSONObject user;

	@Before
	public void registerUser() throws Exception {
		Api.start();
		phone = Api.newPhone();
		user = Api.register(phone, "right-pass", "听众");
	}

	/**
	 * Builds and fully sets up a new LoginActivity, fills both fields and clicks. The answer is
	 * handled after the click returns, so each caller waits for the outcome itself.
	 */
	private LoginActivity logIn(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_login)).setText(phone);
		((EditText) login.findViewById(R.id.password_login)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void logsInAndStoresTheUser() throws Exception {
		LoginActivity login = logIn("right-pass");
		// The login reply is handled later, so the test waits for finish() before reading which
		// activity was started.
		Api.waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(user.getString("uid"),
				login.getSharedPreferences("UESRDATA", Context.MODE_PRIVATE).getString("kUID_KEY", null));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = logIn("wrong-pass");
		Api.waitForToast("手机号或密码错误");
		assertNull(login.getSharedPreferences("UESRDATA", Context.MODE_PRIVATE).getString("kUID_KEY", null));
	}
}
