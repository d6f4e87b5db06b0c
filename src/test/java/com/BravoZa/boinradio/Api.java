package com.BravoZa.boinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.BravoZa.boinradio.activity.MainActivity;

import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.StringUtils;
import com.BravoZa.boinradio.service.PlayService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Test helpers: the API server replacement, users registered through it, waiting for answers, and opening screens. */
public final class Api {

	private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 10000000));

	/** Starts the API server replacement (once per JVM). */
	public static void start() {
		ApiServer.start();
	}

	/** Posts alldata as the app does and returns the decoded answer. */
	public static JSONObject post(String path, JSONObject request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.radio.example" + path).openConnection();
		c.setDoOutput(true);
		String alldata = Base64.encodeBytes(StringUtils.DES.encrypt(request.toString().getBytes(StandardCharsets.UTF_8)));
		try (OutputStream out = c.getOutputStream()) {
			out.write(("alldata=" + URLEncoder.encode(alldata, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			String answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("alldata");
			return new JSONObject(StringUtils.DES.decrypt(Base64.decode(answer)));
		}
	}

	/** A phone number no test has used in this JVM. */
	public static String newPhone() {
		return String.format("139%08d", phones.incrementAndGet() % 100000000);
	}

	/** Registers a user with the code the server's SMS stand-in sent; returns the answer's data. */
	public static JSONObject register(String phone, String password, String name) throws Exception {
		post("/sign/code.html", new JSONObject().put("phone", phone));
		JSONObject answer = post("/sign/up.html", new JSONObject().put("phone", phone).put("password", password)
				.put("nikename", name).put("validation_code", ApiServer.lastCode(phone)));
		return answer.getJSONObject("data");
	}

	/** Registers a user and stores it as LoginActivity does after logging in; returns the answer's data. */
	public static JSONObject loggedIn(String name) throws Exception {
		JSONObject user = register(newPhone(), "secret", name);
		RuntimeEnvironment.getApplication().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE).edit()
				.putString("kUID_KEY", user.getString("uid")).putString("kUNAME_KEY", user.getString("display_name"))
				.putString("kUTOKEN_KEY", user.getString("token")).putString("kPHONE_KEY", user.getString("phone"))
				.putString("kPICURL_KEY", user.getString("avatar")).commit();
		return user;
	}

	/** The fields that make a request come from this user. */
	public static JSONObject as(JSONObject user) throws Exception {
		return new JSONObject().put("uid", user.getString("uid")).put("token", user.getString("token"));
	}

	/** Builds the activity that this one started last, from the intent it started it with. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens MainActivity with this intent and runs its radio as play() does. */
	public static MainActivity radio(Intent intent) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		play(main);
		return main;
	}

	/** Runs the PlayService the radio screen started, as the system would, and waits for the menus and the programme. */
	public static ServiceController<PlayService> play(MainActivity main) throws Exception {
		ServiceController<PlayService> service = Robolectric.buildService(PlayService.class, shadowOf(main).getNextStartedService())
				.create().startCommand(0, 1);
		waitFor(() -> main.findViewById(R.id.radio_list) != null && !text(main, R.id.title_online).isEmpty());
		return service;
	}

	/** The text of a screen's TextView. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, failing after a minute. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	/** Waits until a toast with this text has been shown. */
	public static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.showedToast(text));
	}
}
