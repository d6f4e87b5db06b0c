/*
 * Drives registration, the Weibo login and the Weibo sign-in screen through their own click
 * handlers. Api.start runs before every test. Each test checks the toasts shown at each step, then
 * builds the MainActivity the screen started and reads the UESRDATA preferences. A phone
 * registration leaves phone, name, token and uid there; a Weibo login leaves the profile in
 * kweibo_data.
 */
package com.BravoZa.boinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.BravoZa.boinradio.activity.LoginActivity;
import com.BravoZa.boinradio.activity.MainActivity;
import com.BravoZa.boinradio.activity.RegisterActivity;
import com.BravoZa.boinradio.weibo.Oauthsina;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Register, log in with Weibo, the Weibo sign-in screen on its own. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void startServer() {
		Api.start();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Presses a button of the sign-in stand-in's consent dialog. */
	private static void consent(int button) {
		// Clicks a button of the newest alert dialog, then idles the main looper so the button's
		// callbacks finish before the test asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the MainActivity the screen started and returns what it stored. */
	private static SharedPreferences openMain(Activity screen, int is) {
		MainActivity main = Api.next(screen, MainActivity.class);
		// The -1 default makes a missing is extra fail this check instead of reading as 0.
		assertEquals(is, main.getIntent().getExtras().getInt("is", -1));
		return main.getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
	}

	@Test
	public void registerChecksTheFormThenStoresTheUser() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.register_login);
		RegisterActivity reg = Api.next(login, RegisterActivity.class);
		// Each invalid form step is checked through its toast, in order: an empty phone, a
		// too-short number, mismatched passwords, then a wrong code.
		click(reg, R.id.code_register_btn);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phone_register, "1390000");
		click(reg, R.id.code_register_btn);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		String phone = Api.newPhone();
		type(reg, R.id.phone_register, phone);
		click(reg, R.id.code_register_btn);
		Api.waitForToast("获取短信验证码成功！");
		String code = ApiServer.lastCode(phone);
		// Chooses a code that surely differs from the one the server issued, so the next register
		// attempt fails on the code alone.
		type(reg, R.id.code_register, code.equals("000000") ? "111111" : "000000");
		type(reg, R.id.name_register, "新听众");
		type(reg, R.id.password_register, "pass-1");
		type(reg, R.id.twopassword_register, "pass-2");
		click(reg, R.id.register_btn);
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.twopassword_register, "pass-1");
		click(reg, R.id.register_btn);
		Api.waitForToast("验证码错误");
		type(reg, R.id.code_register, code);
		click(reg, R.id.register_btn);
		// Registration answers asynchronously; the activity finishing marks success before
		// MainActivity is checked.
		Api.waitFor(reg::isFinishing);
		// 0 is the is extra a phone registration passes on.
		SharedPreferences user = openMain(reg, 0);
		assertEquals(phone, user.getString("kPHONE_KEY", null));
		assertEquals("新听众", user.getString("kUNAME_KEY", null));
		assertTrue(user.getString("kUTOKEN_KEY", "").length() > 0 && user.getString("kUID_KEY", "").length() > 0);
	}

	@Test
	public void weiboLoginSavesTheTokenAndTheProfile() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.weibo_login);
		// Refusing first checks the cancel toast and shows the second weibo tap still opens the
		// dialog.
		consent(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(login.getString(R.string.weibosdk_demo_toast_auth_canceled), ShadowToast.getTextOfLatestToast());
		click(login, R.id.weibo_login);
		consent(DialogInterface.BUTTON_POSITIVE);
		// The token the login saved is read back through LoginActivity.readAccessToken and must
		// still be valid.
		assertTrue(LoginActivity.readAccessToken(login).isSessionValid());
		// 1 is the is extra for a Weibo login, and kweibo_data must hold the profile text the
		// server returned.
		SharedPreferences user = openMain(login, 1);
		assertTrue(user.getString("kweibo_data", "").contains("weibo_standin"));
	}

	@Test
	public void oauthsinaSignsInAndOpensMain() throws Exception {
		Oauthsina screen = Robolectric.buildActivity(Oauthsina.class).setup().get();
		// No click comes first because the consent dialog is already showing once setup has run.
		consent(DialogInterface.BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.weibosdk_demo_toast_auth_success), ShadowToast.getTextOfLatestToast());
		assertTrue(Oauthsina.readAccessToken(screen).isSessionValid());
		SharedPreferences user = openMain(screen, 1);
		assertTrue(user.getString("kweibo_data", "").contains("weibo_standin"));
	}
}
