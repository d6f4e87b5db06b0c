/*
 * Covers the store and goods exchange, the delivery address form, anchor certification, the user
 * agreement page and push registration in Application.onCreate. Tests log a user in through Api,
 * click views by id, and check toasts, finished activities and the server's user home record read
 * by home(). checksInOrder walks a form's validation one field at a time. The push test resets
 * static fields of the AVOS classes before calling onCreate twice.
 */
package com.BravoZa.boinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.boinradio.activity.MainActivity;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Store, address, anchor certification, user agreement, push registration. */
@RunWith(RobolectricTestRunner.class)
public class StoreAndAccountTest {

	@Before
	public void startServer() {
		Api.start();
	}

	private static JSONObject home(JSONObject user) throws Exception {
		// Returns the data object of the user's home record; tests read coin_num and the zbcheck
		// request from it.
		return Api.post("/user/userhome", Api.as(user).put("id", user.getString("uid"))).getJSONObject("data");
	}

	/** Clicks the button once per step (toast expected, field, value to type then), and once more after the last. */
	private static void checksInOrder(Activity a, int button, Object... steps) {
		// Steps come in threes, so two triples give three clicks. The empty form shows the first
		// toast, the click after typing the first value shows the second toast, and the last click
		// submits with both fields filled.
		for (int i = 0; i < steps.length; i += 3) {
			a.findViewById(button).performClick();
			assertEquals(steps[i], ShadowToast.getTextOfLatestToast());
			((EditText) a.findViewById((Integer) steps[i + 1])).setText((String) steps[i + 2]);
		}
		a.findViewById(button).performClick();
	}

	@Test
	public void storeRedeemsWithCheckInCoinsAndRefusesWhenShort() throws Exception {
		JSONObject user = Api.loggedIn("买家");
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		ListView list = (ListView) store.findViewById(R.id.listview_store);
		// The goods list loads asynchronously.
		Api.waitFor(() -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		assertEquals("电台纪念徽章", ((TextView) row.findViewById(R.id.title_item)).getText().toString());
		assertEquals("所需积分:10", ((TextView) row.findViewById(R.id.num_item)).getText().toString());
		assertEquals(R.drawable.icon_avatar,
				shadowOf(((ImageView) row.findViewById(R.id.logo_item)).getDrawable()).getCreatedFromResId());
		row.performClick();
		GoodsinfoActivity goods = Api.next(store, GoodsinfoActivity.class);
		assertEquals("电台纪念徽章", Api.text(goods, R.id.title_goodsinfo));
		assertEquals("所需音币：10", Api.text(goods, R.id.num_goodsinfo));
		goods.findViewById(R.id.btn_goods).performClick();
		// A new user has no coins, so an item costing 10 leaves them 10 short.
		Api.waitForToast("音币不足，还差10音币");
		// One check-in gives exactly the 10 coins needed, so the second exchange leaves 0 on both
		// the toast and the server.
		Api.post("/program/checkin", Api.as(user).put("id", "101"));
		goods.findViewById(R.id.btn_goods).performClick();
		Api.waitForToast("兑换成功，剩余0音币");
		assertEquals("0", home(user).getString("coin_num"));
	}

	/** Opens 收货地址 from the radio screen's left menu, which asks the server for the saved address first. */
	private static AddressActivity addressFromLeftMenu(MainActivity main) throws Exception {
		main.findViewById(R.id.ivTitleBtnLeft).performClick();
		main.findViewById(R.id.info_left).performClick();
		// The address screen starts only after the server's reply, so the test waits for the start
		// before taking the activity.
		Api.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return Api.next(main, AddressActivity.class);
	}

	@Test
	public void addressChecksEachFieldSavesItAndTheLeftMenuReopensItFilled() throws Exception {
		Api.loggedIn("收货人");
		MainActivity main = Api.radio(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("is", 0));
		AddressActivity address = addressFromLeftMenu(main);
		// A user without a saved address sees all three fields empty.
		assertEquals("", Api.text(address, R.id.phone_address) + Api.text(address, R.id.name_address) + Api.text(address, R.id.job_address));
		// Fields are checked in the order phone, name, address; the fourth click submits.
		checksInOrder(address, R.id.address_btn, "请输入收货人联系方式！", R.id.phone_address, "13800000000",
				"请输入收货人姓名！", R.id.name_address, "张三", "请输入收货地址！", R.id.job_address, "北京市朝阳区一号");
		Api.waitFor(address::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// After a successful submit, the address screen finishes with result code 34.
		assertEquals(34, shadowOf(address).getResultCode());

		AddressActivity shown = addressFromLeftMenu(main);
		assertEquals("13800000000", Api.text(shown, R.id.phone_address));
		assertEquals("张三", Api.text(shown, R.id.name_address));
		assertEquals("北京市朝阳区一号", Api.text(shown, R.id.job_address));
		((EditText) shown.findViewById(R.id.job_address)).setText("上海市浦东新区二号");
		shown.findViewById(R.id.address_btn).performClick();
		Api.waitFor(shown::isFinishing);
		AddressActivity second = addressFromLeftMenu(main);
		assertEquals("上海市浦东新区二号", Api.text(second, R.id.job_address));
		assertEquals("张三", Api.text(second, R.id.name_address));
	}

	@Test
	public void approveChecksEachFieldThenRecordsTheRequest() throws Exception {
		JSONObject user = Api.loggedIn("主播");
		ApproveActivity approve = Robolectric.buildActivity(ApproveActivity.class).setup().get();
		// A seven-digit phone number is typed first, so the format check shows its own toast
		// before the full number is entered.
		checksInOrder(approve, R.id.app_btn, "请输入手机号码！", R.id.phone_app, "1380000",
				"请输入正确的手机号码！", R.id.phone_app, "13800000000", "请输入您的真实姓名！", R.id.name_app, "李四",
				"请输入您认证的职位！", R.id.job_app, "主持人");
		Api.waitFor(approve::isFinishing);
		assertEquals("提交成功，等待审核!", ShadowToast.getTextOfLatestToast());
		// The request is read back from the zbcheck object of the server's user home record.
		JSONObject request = home(user).getJSONObject("zbcheck");
		assertEquals("主持人", request.getString("checkname"));
		assertEquals("13800000000", request.getString("checkphone"));
		assertEquals("李四", request.getString("checkreal"));
	}

	@Test
	public void agreementLoadsTheServersPageAndBackCloses() throws Exception {
		UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
		String url = shadowOf((WebView) agreement.findViewById(R.id.about_web)).getLastLoadedUrl();
		// Fetches the URL the WebView was given and checks that the page carries the agreement
		// heading.
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>用户协议</h1>"));
		}
		agreement.findViewById(R.id.back_agreement).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void startRegistersPushAndTagsTheStoredUser() {
		Application app = RuntimeEnvironment.getApplication();
		// The AVOS classes keep static state, so these resets let the checks below see only what
		// this test's onCreate calls set.
		AVOSCloud.applicationId = null;
		PushService.subscriptions.clear();
		AVInstallation.getCurrentInstallation().savedFields = null;
		// Each onCreate is a start of the app: the first finds no stored user, the second one.
		app.onCreate();
		assertEquals("YOUR_APP_ID", AVOSCloud.applicationId);
		assertEquals(WelcomeActivity.class, PushService.subscriptions.get("public"));
		assertNull(AVInstallation.getCurrentInstallation().savedFields.get("kuserid"));
		// Storing a uid before the second onCreate must make the installation carry it as kuserid.
		app.getSharedPreferences("UESRDATA", Context.MODE_PRIVATE).edit().putString("kUID_KEY", "42").commit();
		app.onCreate();
		assertEquals("42", AVInstallation.getCurrentInstallation().savedFields.get("kuserid"));
		assertEquals(WelcomeActivity.class, PushService.subscriptions.get("public"));
	}
}
