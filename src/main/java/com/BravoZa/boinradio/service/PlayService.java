/*
 * Plays a list of remote streams through the MediaPlayer and VideoView held in MainActivity's
 * static fields, and takes commands over broadcasts. onStart reads uid and token from preferences,
 * calls radio() to post an encrypted request, and registers a PlayReceiver for
 * "com.radiodev.play.msg". The decoded response fills the static listItem and starts item 0, after
 * which PlayReceiver moves the static index yanshao on select, previous and next, and also handles
 * stop and resume. Results go back on "com.yanshao.play" broadcasts whose "msg" extra holds the
 * new index, the whole program JSON, "10" on a failed request, or "isfinish" on destroy.
 */
package com.BravoZa.boinradio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.BravoZa.boinradio.activity.MainActivity;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayService extends Service {
	private Timer timer = new Timer();
	TimerTask task;
	private int time;
	private Thread mUiThread;
	/**
	 * Runs the action directly on mUiThread, otherwise posts it to mHandler, which belongs to the
	 * looper of the thread that built the service.
	 */
	public final void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(action);
		} else {
			action.run();
		}
	}
	final Handler mHandler = new Handler();
	private static final String TAG = "LocalTestService";
	Boolean stop = false;
	Boolean destroy = false;
	int i = 0;
	MediaPlayer mediaPlayer;
	JSONArray exhlist;
	JSONObject object;
	public SharedPreferences ud;
	String token;
	String uid;
	public static Intent succes = null;
	String id;
	/**
	 * Shared play list, one map per program with keys ItemName, ItemId, ItemPic and ItemURL. Each
	 * successful response swaps in a new list, so code that kept the old reference keeps stale
	 * entries.
	 */
	public static ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
	// index of the item currently playing in listItem
	public static int yanshao = 0;
	String path;
	VideoView mVideoView;
	Context context;

	private String kApiURL = "http://api.service.example";
	private BroadcastReceiver br;

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, TAG + "--------onUnbind");
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, TAG + "--------onRebind");
		super.onRebind(intent);
	}

	/**
	 * Turns command broadcasts into player actions. Receivers registered this way run on the main
	 * thread, so the synchronous prepare() calls below block it while each stream connects.
	 */
	public class PlayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context1, Intent intent1) {
			// An id extra wins; msg is read only when id is absent. A non-numeric id throws from
			// parseInt, and an id outside listItem throws from get.
			String id = intent1.getStringExtra("id");
			System.out.println("id=" + id);
			if (id != null) {
				// play the selected item
				yanshao = Integer.parseInt(id);
				path = listItem.get(yanshao).get("ItemURL");
				if (!"".equals(path)) {
					// reset() puts the player back in the idle state that setDataSource needs, so
					// it must come first. Errors are only printed, so a stream that fails to open
					// still leads to the index broadcast below.
					mediaPlayer.reset();
					mVideoView.setVideoPath(path);
					mVideoView.requestFocus();
					try {
						mediaPlayer.setDataSource(path);
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Reports the new index as text, for example "3", so listeners can highlight
					// the playing item.
					Intent intent = new Intent();
					intent.setAction("com.yanshao.play");
					intent.putExtra("msg", yanshao + "");
					sendBroadcast(intent);
				}

			} else {
				String msg = intent1.getStringExtra("msg");
				// Senders must supply either id or msg, because msg is used here without a null
				// check. Codes: "1" previous, "2" next, "0" stop, "3" resume, "444444" resend the
				// list.
				if (msg.equals("1")) {
					// previous item, wrapping to the last one
					if (listItem.isEmpty())
						return;
					mediaPlayer.stop();
					// Wraps backwards: with 5 items and yanshao 0 the index becomes 4. From 3 it
					// would become 2.
					if (yanshao == 0) {
						yanshao = listItem.size() - 1;
						path = listItem.get(yanshao).get("ItemURL");
						// An empty URL leaves the player stopped with yanshao already moved and
						// sends no broadcast.
						if ("".equals(path)) {
							return;
						}
						mediaPlayer.reset();
						mVideoView.setVideoPath(path);
						mVideoView.requestFocus();
						System.out.println("111111111+" + path);
						try {
							mediaPlayer.setDataSource(path);
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					} else {
						yanshao = yanshao - 1;
						path = listItem.get(yanshao).get("ItemURL");
						if ("".equals(path)) {
							return;
						}
						mediaPlayer.reset();
						mVideoView.setVideoPath(path);
						mVideoView.requestFocus();
						System.out.println("777777+" + path);
						try {
							mediaPlayer.setDataSource(path);
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					Intent intent = new Intent();
					intent.setAction("com.yanshao.play");
					intent.putExtra("msg", yanshao + "");
					sendBroadcast(intent);
					System.out.println("yanshao=" + yanshao);

				} else if (msg.equals("2")) {
					// next item, wrapping to the first one
					if (listItem.isEmpty())
						return;
					mediaPlayer.stop();
					// Wraps forwards: with 5 items, index 4 becomes 0. Index 2 becomes 3.
					if (yanshao == listItem.size() - 1) {
						yanshao = 0;
						path = listItem.get(yanshao).get("ItemURL");
						if ("".equals(path)) {
							return;
						}
						mediaPlayer.reset();
						mVideoView.setVideoPath(path);
						mVideoView.requestFocus();
						Log.i("77777", "" + mVideoView);
						try {
							mediaPlayer.setDataSource(path);
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						yanshao = yanshao + 1;
						path = listItem.get(yanshao).get("ItemURL");
						System.out.println("path=" + path);
						if ("".equals(path)) {
							return;
						}
						mediaPlayer.reset();
						mVideoView.setVideoPath(path);
						mVideoView.requestFocus();
						Log.i("77777", "" + mVideoView);
						try {
							mediaPlayer.setDataSource(path);
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					Intent intent = new Intent();
					intent.setAction("com.yanshao.play");
					intent.putExtra("msg", yanshao + "");
					sendBroadcast(intent);
					System.out.println("yanshao=" + yanshao);

				} else if (msg.equals("0")) {
					// Stop and resume send no broadcast. Resume calls start() again on the current
					// source without preparing it.
					mediaPlayer.stop();

				} else if (msg.equals("3")) {

					mediaPlayer.start();
				} else if (msg.equals("444444")) {
					// resend the last program list
					if (object == null)
						return;
					// object is the last decoded response, so a listener that missed the first
					// broadcast can rebuild its list.
					Intent intent = new Intent();
					intent.setAction("com.yanshao.play");
					intent.putExtra("msg", object.toString());
					sendBroadcast(intent);
					System.out.println("......." + yanshao);

				}
			}

		}
	}

	boolean isstop;
	boolean isde;
	PlayReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("Service is onCreate!");
	}

	@Override
	public boolean stopService(Intent name) {
		System.out.println("Service is stopService!");
		isstop = true;

		return super.stopService(name);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Borrows MainActivity's player and view, so MainActivity must set them before starting
		// the service. The default onStartCommand calls onStart, so every start repeats the
		// request.
		mediaPlayer = MainActivity.mediaPlayer;
		mVideoView = MainActivity.mVideoView;
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");

		radio();

		// The null check keeps repeated starts from registering a second receiver.
		if (receiver == null) {
			receiver = new PlayReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.radiodev.play.msg");
			registerReceiver(receiver, mFilter);
		}

		// The request in radio() is asynchronous, and its success handler reads context later,
		// when it builds the MediaController.
		context = this;
		System.out.println("Service is onStart!");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("Service is onStartCommand!");

		super.onStartCommand(intent, flags, startId);
		// After the system kills the service, it is not recreated unless new start requests are
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isstop = true;
		isde = true;
		System.out.println("Service is onDestroy!");
		Log.i(TAG, TAG + "--------onDestroy");

		// Releases the player shared with MainActivity. Only this service's reference is cleared,
		// so MainActivity.mediaPlayer still points at the released object.
		unregisterReceiver(receiver);
		timer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		stop = true;
		destroy = true;

		// Tells listeners the service is gone.
		Intent intent = new Intent();
		intent.setAction("com.yanshao.play");
		intent.putExtra("msg", "isfinish");
		sendBroadcast(intent);
	}

	/**
	 * Sends uid, token and fixed client fields as JSON, encrypted with StringUtils.DES and then
	 * Base64-encoded into one "alldata" form field, to /program/index on kApiURL. The reply's
	 * "alldata" is decoded in reverse order, and a status of 1 rebuilds listItem and starts the
	 * first item.
	 */
	private void radio() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("radio_type", 0);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();

		// The server reads the whole request from this one field, so any new request field goes
		// into jsonObj before this step.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
				.toString().getBytes())));
		Log.i("********", "" + params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/program/index", params,
				new JsonHttpResponseHandler() {
					// 开始加载。
					@Override
					public void onStart() {
					}

					// 返回数据。
					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);
							// A reply without "alldata" is ignored, with no failure broadcast.
							if (datas.has("alldata")) {
								// 解码再解密。
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", "" + realContent);
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								Log.i("ysnaho22", "" + realContent);

								object = new JSONObject(realContent);

								System.out.println("--------" + object);
								// Only status 1 changes state; for -2 the message is read and
								// nothing else happens.
								int status = object.getInt("status");
								if (status == 1) {
									String categoryId;
									exhlist = object.getJSONObject("data")
											.getJSONArray("list");
									int count = exhlist.length();
									// A fresh list rather than clear(), so a list that
									// PlayReceiver is reading is never emptied in place.
									listItem = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < count; i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject fdata = (JSONObject) exhlist
												.get(i);
										categoryId = fdata
												.getString("category_id");
										String picurl = fdata
												.getString("pic");
										String url = fdata
												.getString("url");
										String name = fdata
												.getString("name");
										map.put("ItemName", name);
										map.put("ItemId", categoryId);
										map.put("ItemPic", picurl);
										map.put("ItemURL", url);
										listItem.add(map);
									}

									// The full program JSON goes out before playback, and yanshao
									// restarts at 0 because the old index may not fit the new
									// list.
									Intent intent = new Intent();
									intent.setAction("com.yanshao.play");
									intent.putExtra("msg", object.toString());
									sendBroadcast(intent);
									
									yanshao = 0;
									if (count == 0)
										return;
									path = listItem.get(0)
											.get("ItemURL");
									if ("".equals(path))
										return;
									// Without a video view the service stops itself, leaving the
									// list loaded and the first item not started.
									if (mVideoView != null) {
										mVideoView
												.setMediaController(new MediaController(
														context));
										mediaPlayer.reset();
										mVideoView.setVideoPath(path);
										mVideoView.requestFocus();
										try {
											mediaPlayer.setDataSource(path);
											mediaPlayer.prepare();
											mediaPlayer.start();
										} catch (IllegalArgumentException e) {
											e.printStackTrace();
										} catch (IllegalStateException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}

									} else {
										stopSelf();
										return;
									}

								} else if (status == -2) {
									String msg = object.getString("msg");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Parse and decrypt errors end in the same "10" broadcast as network
							// failures, so listeners see one failure signal.
							onFailure(e, datas.toString());
						} catch (IOException e) {
							e.printStackTrace();
							onFailure(e, datas.toString());
						}

					}

					@Override
					public void onFailure(Throwable e, String response) {
						// "10" is the failure code that listeners of "com.yanshao.play" receive.
						Intent intent = new Intent();
						intent.setAction("com.yanshao.play");
						intent.putExtra("msg", "10");
						sendBroadcast(intent);
					}

					@Override
					public void onFinish() {
					}
				});
	}

}
