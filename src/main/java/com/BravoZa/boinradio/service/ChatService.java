/*
 * Runs as a started Android service that polls a chat endpoint for one user. onStart reads uid,
 * token and id from the intent and starts a one-second timer; each tick is posted to the service's
 * handler, and every tenth tick calls info. info sends an encrypted request and, when the reply's
 * status is 1, broadcasts the decrypted reply under the action com.devuser.chat. onDestroy cancels
 * the timer and sets destroy.
 */
package com.BravoZa.boinradio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service {
	private static final String TAG = "LocalTestService";
	private Timer timer = new Timer();
	private int time;

	private Thread mUiThread;

	/**
	 * Built when the service is constructed, so it posts to the looper of that thread, normally
	 * the main thread.
	 */
	final Handler mHandler = new Handler();
	TimerTask task;
	private BroadcastReceiver br;
	String uid;
	String token;
	String id;
	public static Intent succes;
	JSONObject object;
	ArrayList<HashMap<String, String>> listItem;
	JSONArray exhlist;
	private String kApiURL = "http://api.chatradio.example";
	Boolean stop = false;
	/**
	 * Set in onDestroy and checked on each tick, because runnables already queued on mHandler can
	 * still run after timer.cancel.
	 */
	Boolean destroy = false;

	public void onCreate() {
		Log.i(TAG, "LocalTestService--------onCreate");
		super.onCreate();

	}

	public void onDestroy() {
		Log.i(TAG, "LocalTestService--------onDestroy");
		super.onDestroy();
		timer.cancel();
		stop = true;
		destroy = true;
	}

	public final void runOnUiThread(Runnable action) {
		// mUiThread is never assigned, so the action is normally posted to the handler
		if (Thread.currentThread() != mUiThread)
		{
			mHandler.post(action);
		} else {
			action.run();
		}
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "LocalTestService--------onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "LocalTestService--------onStart");
		if (intent == null) {
			stopSelf();
			return;
		}
		Bundle bundle = intent.getExtras();
		// The intent must carry extras, since getExtras returns null without them. A missing key
		// gives null, and putting null into the JSONObject leaves that field out of the request.
		uid = bundle.getString("uid");
		token = bundle.getString("token");
		id = bundle.getString("id");
		System.out.println("uid=" + uid + ",id=" + id);
		task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// poll the server every tenth tick
						if (!destroy) {
							if (time % 10 == 0) {
								System.out
										.println("==========================="
												+ time);
								info();
							} else {
								System.out
										.println("-----------------------"
												+ time);
							}
							time++;
						}

					}
				});

			}
		};
		time = 1;
		// The first tick runs at once and then one runs every 1000 ms. Since time starts at 1,
		// info first runs on the tick where time is 10, about 9 s after start, and then every 10
		// s.
		timer.schedule(task, 0, 1 * 1000);
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "LocalTestService--------onUnbind");
		return super.onUnbind(intent);
	}

	private void info() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", id);
			jsonObj.put("page", 1);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// The JSON text becomes bytes in the platform default charset, is encrypted with
		// StringUtils.DES and is Base64-encoded into alldata, the only form field sent.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES
				.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", params + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/usermsg", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFinish() {

					}

					/**
					 * Called when the request succeeds.
					 */

					public void onSuccess(JSONObject datas) {

						try {
							Log.i("5555555555555", "datas" + datas);
							// Replies without alldata are ignored. A payload that fails to decode,
							// decrypt or parse ends in the catch blocks below, with no broadcast.
							if (datas.has("alldata")) {
								String realContent = datas
										.getString("alldata");
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								object = new JSONObject(realContent);
								Log.i("devuser", "object=" + object);
								int status = object.getInt("status");
								if (status == 1) {
									// Only status 1 reaches the app, with the whole decrypted JSON
									// as the string extra msg.
									Intent intent = new Intent();
									intent.setAction("com.devuser.chat");
									intent.putExtra("msg", object.toString());
									sendBroadcast(intent);
								} else if (status == -2) {
									object.getString("msg");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {

					}
				});
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so clients must start the service instead.
		return null;
	}

	public boolean stopService(Intent name) {
		stop = true;
		return super.stopService(name);

	}

}
