/*
 * Hosts the main radio screen. It starts or restarts PlayService, listens for broadcasts on
 * "com.yanshao.play", and controls playback by broadcasting short codes on
 * "com.radiodev.play.msg". A station list that arrives as JSON in a broadcast fills listItem and
 * builds the sliding side menus. Each station change stores category_id and calls ing(), whose
 * reply sets program_id and the now-playing labels that check-in, favourite, schedule and sharing
 * reuse. Every server call sends a JSON body as Base64 of StringUtils.DES output in an "alldata"
 * form field and unwraps replies the same way; Weibo sharing authorizes through SSO first when no
 * valid token is held.
 */
package com.BravoZa.boinradio.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.adapter.ProgramAdapter;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.RoundImageView;
import com.BravoZa.boinradio.base.StringUtils;
import com.BravoZa.boinradio.service.MyService;
import com.BravoZa.boinradio.service.PlayService;
import com.BravoZa.boinradio.sideslip.BaseSlidingFragmentActivity;
import com.BravoZa.boinradio.sideslip.LeftFragment;
import com.BravoZa.boinradio.sideslip.LeftFragment.OnButt;
import com.BravoZa.boinradio.sideslip.RightFragment;
import com.BravoZa.boinradio.sideslip.RightFragment.OnButtonClickListener;
import com.BravoZa.boinradio.sideslip.SlidingMenu;
import com.BravoZa.boinradio.weibo.AccessTokenKeeper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;

import io.vov.utils.Log;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from its own click listeners, the activity receives button callbacks from the right and
 * left drawer fragments through OnButtonClickListener and OnButt, and Weibo share results through
 * IWeiboHandler.Response.
 */
public class MainActivity extends BaseSlidingFragmentActivity implements OnClickListener, OnButtonClickListener, OnButt, IWeiboHandler.Response {

	public boolean isPlay = false;

	/**
	 * Static, so one player is held per process, and each onCreate replaces it with a new
	 * instance; OnButt stops it when the left menu reports "radiodev".
	 */
	public static MediaPlayer mediaPlayer;

	public static VideoView mVideoView;
	private LeftFragment mLeftFragment;
	private RightFragment mRightFragment;
	protected SlidingMenu mSlidingMenu;
	private TextView mTitleName;

	Button next_main, last_main, pause_online;
	Button play_online;
	TextView time_online;
	RoundImageView icon_online;
	ListView listview_item;
	LinearLayout program_main, share_btn;
	public String path = "http://live.anyradio.cn/10.144.245.137/radios/100509/index_100509.m3u8";

	/**
	 * Base URL; /program/view, /program/viewbynow, /program/checkin and /program/fav are appended
	 * to it.
	 */
	private String kApiURL = "http://api.radiohost.example";
	/**
	 * Session values read from the "UESRDATA" preferences in onCreate. Missing keys give empty
	 * strings, and those empty strings are still sent in every request body.
	 */
	String token, uid;
	public SharedPreferences ud;

	String yesorno;

	/**
	 * Loading dialog, created either in onCreate for the station list or in programlist's onStart
	 * for the schedule; the field holds whichever was made last. The receiver null-checks it
	 * because onCreate creates it only when the service was not already running.
	 */
	Dialog progressDialog;
	private IWeiboShareAPI mWeiboShareAPI = null;

	JSONObject object;

	/**
	 * Holds the last list array parsed from a station broadcast or server reply; each handler
	 * reassigns it, so it carries nothing between calls.
	 */
	private JSONArray exhlist;

	/**
	 * Station list, rebuilt from each status-1 station broadcast. Entries carry ItemName, ItemId
	 * (the category_id), ItemPic and ItemURL, and a station-index broadcast looks up into this
	 * list.
	 */
	ArrayList<HashMap<String, String>> listItem;
	/**
	 * Schedule rows for the programme sheet, with ItemName1, ItemRadio, ItemName2, ItemStartime
	 * and ItemEndtime; rebuilt on each programlist reply.
	 */
	ArrayList<HashMap<String, String>> listItem1;

	/**
	 * Shared by the programme sheet and the share sheet, so opening one replaces the reference to
	 * the other.
	 */
	AlertDialog dialog1;

	Platform qq, qzone, weixinpengyou, weixinfriend, tengxunweibo, weibo;

	String data;

	McReceiver receiver;
	MyService service;

	Context context;
	/**
	 * Id of the current station. It stays empty until a station is shown, and the programme sheet
	 * opens only when it is non-empty.
	 */
	String category_id = "";
	/**
	 * Set by ing() from the last entry of the now-playing reply and sent as "id" by check-in and
	 * favourite; empty before the first reply.
	 */
	String program_id = "";
	JSONObject myJsonObject;

	/**
	 * Static context assigned in onCreate and used only to open the "UESRDATA" preferences.
	 */
	static Context ctx;

	public static final int BUTTON_PALY_ID = 2;
	public static final int BUTTON_NEXT_ID = 3;

	public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	public static final int BUTTON_PREV_ID = 1;
	AlertDialog exitDialog;
	/**
	 * Set just before the receiver is registered in onCreate; onDestroy uses it to decide whether
	 * to stop the service and unregister.
	 */
	Boolean receiverRegistered = false;
	private TextView title_online;
	/**
	 * True after the service is started or play is pressed, false after pause. The exit dialog's
	 * quit button stops the service and unregisters the receiver only while it is true.
	 */
	boolean isRun = false;
	ArrayList<HashMap<String, String>> listItem2;

	/**
	 * is holds the "is" extra of the launch intent. The value 1 starts the Weibo profile fetch in
	 * onCreate, and the value is also passed into the left fragment's arguments.
	 */
	int i = 0, is;
	LinearLayout fans_lin, anchor_lin, online_lin, collect_main, sing_main;
	private TextView anchor_main, time_main;

	ImageView image_sign, image_collect;

	ImageLoader imageLoader;
	StatusesAPI api;
	private boolean flag;
	ImageButton left, righ;
	RelativeLayout title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Vitamio's check returns false while its native libraries are not ready, and onCreate
		// then stops before any view, receiver or service is set up.
		if (!LibsChecker.checkVitamioLibs(MainActivity.this))
			return;
		setContentView(R.layout.activity_main);

		is = this.getIntent().getExtras().getInt("is");
		// getExtras() is dereferenced directly, so the launch intent must carry extras; a missing
		// "is" key reads as 0 and skips the Weibo branch.
		System.out.println("------------" + is);
		if (is == 1) {
			mAccessToken = LoginActivity.readAccessToken(this);

			mUsersAPI = new UsersAPI(mAccessToken);
			// The profile request runs only with a stored, unexpired token. mListener saves the
			// reply under "kweibo_data".
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				long uids = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uids, mListener);
				System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++" + uids);
			}
		}

		fans_lin = (LinearLayout) findViewById(R.id.fans_lin);
		online_lin = (LinearLayout) findViewById(R.id.online_lin);
		anchor_lin = (LinearLayout) findViewById(R.id.anchor_lin);
		image_sign = (ImageView) findViewById(R.id.image_sign);
		image_collect = (ImageView) findViewById(R.id.image_collect);
		fans_lin.setOnClickListener(click);
		imageLoader = new ImageLoader(getApplicationContext());
		anchor_lin.setOnClickListener(click);
		play_online = (Button) findViewById(R.id.play_online);
		pause_online = (Button) findViewById(R.id.pause_online);
		share_btn = (LinearLayout) findViewById(R.id.share_btn);
		program_main = (LinearLayout) findViewById(R.id.program_main);
		next_main = (Button) findViewById(R.id.next_main);
		last_main = (Button) findViewById(R.id.last_main);
		icon_online = (RoundImageView) findViewById(R.id.icon_online);
		sing_main = (LinearLayout) findViewById(R.id.sing_main);
		collect_main = (LinearLayout) findViewById(R.id.collect_main);
		time_online = (TextView) findViewById(R.id.time_online);
		anchor_main = (TextView) findViewById(R.id.anchor_main);
		title_online = (TextView) findViewById(R.id.title_online);
		time_main = (TextView) findViewById(R.id.time_main);

		// Every main-screen control shares the one click listener, which switches on the view id.
		play_online.setOnClickListener(click);
		pause_online.setOnClickListener(click);
		share_btn.setOnClickListener(click);
		program_main.setOnClickListener(click);
		next_main.setOnClickListener(click);
		last_main.setOnClickListener(click);
		sing_main.setOnClickListener(click);
		collect_main.setOnClickListener(click);
		relat = (RelativeLayout) findViewById(R.id.relat);
		mediaPlayer = new MediaPlayer(this);
		mVideoView = (VideoView) findViewById(R.id.surface_view);

		// ShareSDK must be initialized before the share sheet asks it for platforms.
		ShareSDK.initSDK(this);

		// mweiboauth is used later by SsoHandler when a Weibo share needs authorization; APPKEY,
		// REDIRECT_URL and SCOPE describe this app to the Weibo OAuth flow.
		mweiboauth = new WeiboAuth(this, APPKEY, REDIRECT_URL, SCOPE);

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, APPKEY);

		// When the Weibo client is not installed, the SDK can offer a download; this listener only
		// reports a cancelled download.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					Toast.makeText(MainActivity.this, "取消下载", Toast.LENGTH_LONG).show();
				}
			});
		}

		// When the activity is re-created, the launch intent may carry a Weibo share result, so it
		// is passed to onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		ctx = this;

		// mListener and the receiver write to the same "UESRDATA" file, so the name must stay
		// identical in all three places.
		ud = ctx.getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");

		yesorno = ud.getString("Service", "");
		System.out.println("yyyyyyyy=" + yesorno);

		// The receiver is registered before the service starts, so a station-list broadcast sent
		// right after the start is not lost.
		receiver = new McReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yanshao.play");
		receiverRegistered = true;
		registerReceiver(receiver, filter);

		// Integer.MAX_VALUE asks for every running service, so the scan finds PlayService however
		// many others run; isServiceRunning below caps the list at 30 instead.
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals("com.BravoZa.boinradio.service.PlayService")) {
				isRun = true;
				break;
			}
		}
		// A running service is stopped and started again rather than reused. This branch shows no
		// loading dialog, so progressDialog stays null until programlist creates one.
		if (isRun) {
			System.out.println("运行");
			this.stopService(new Intent(this, PlayService.class));
			this.startService(new Intent(this, PlayService.class));
		} else {
			System.out.println("未运行");
			// First start: the loading dialog stays up, and a touch outside does not close it,
			// until the receiver gets the station list or the "10" failure code.
			progressDialog = new Dialog(this, R.style.progress_dialog);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView text_dialog = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			text_dialog.setText("电台列表加载中...");
			progressDialog.show();

			this.startService(new Intent(this, PlayService.class));
			isRun = true;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		System.out.println("is=" + isRun);
		// unregisterReceiver throws IllegalArgumentException when the receiver is already
		// unregistered, for example after the exit dialog's quit button. The catch lets onDestroy
		// still reach super.
		try {
			if (receiverRegistered) {
				this.stopService(new Intent(this, PlayService.class));
				unregisterReceiver(receiver);
			}
			MainActivity.this.finish();
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called for Back, so the key does not finish the activity; the exit dialog
		// chooses between quitting and going to the home screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void dialog() {
		exitDialog = new AlertDialog.Builder(this).create();
		exitDialog.show();
		// The layout is set after show() because the AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier; findViewById below also needs
		// this layout in place.
		exitDialog.getWindow().setContentView(R.layout.exit);

		exitDialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// Quit path: the service stop and receiver unregistering depend on isRun; the
					// activity finishes either way.
					if (isRun) {
						MainActivity.this.stopService(new Intent(MainActivity.this, PlayService.class));
						unregisterReceiver(receiver);
					}
					MainActivity.this.finish();
				} catch (IllegalArgumentException e) {
				}
				exitDialog.dismiss();
			}
		});
		exitDialog.getWindow().findViewById(R.id.download).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Starts the launcher with CLEAR_TOP and the HOME category, which moves this task
				// to the background while the service and receiver stay active.
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				MainActivity.this.startActivity(home);

				exitDialog.dismiss();
			}
		});
	}

	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fans_lin:
				Intent tent = new Intent(MainActivity.this, FansActivity.class);
				tent.putExtra("or", 1);
				startActivity(tent);
				break;
			case R.id.anchor_lin:
				Intent inte = new Intent(MainActivity.this, AnchorActivity.class);
				startActivity(inte);
				break;
			case R.id.program_main:
				// The programme sheet opens only once a station is known; programlist still runs
				// when category_id is empty.
				if (category_id.length() == 0) {

				} else {
					dialog1 = new AlertDialog.Builder(MainActivity.this).create();
					Window window = dialog1.getWindow();
					window.setWindowAnimations(R.style.mydialog); // 添加动画

					dialog1.show();

					WindowManager windowManager = getWindowManager();
					Display display = windowManager.getDefaultDisplay();
					android.view.WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
					// Stretches the sheet to the full display width in pixels.
					lp.width = display.getWidth();
					dialog1.getWindow().setAttributes(lp);
					dialog1.getWindow().setContentView(R.layout.activity_program);
					listview_item = (ListView) dialog1.findViewById(R.id.listview_item);
					dialog1.findViewById(R.id.back_program).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog1.dismiss();
						}
					});
				}
				programlist();
				break;
			case R.id.sing_main:
				sing();
				break;
			case R.id.collect_main:
				collect();
				break;
			case R.id.share_btn:
				setAlertDialog();
				break;
			// Playback commands go out as a "msg" extra on "com.radiodev.play.msg": last_main
			// sends "1", next_main "2", play_online "3" and pause_online "0".
			case R.id.last_main:
				Intent intent = new Intent();
				intent.setAction("com.radiodev.play.msg");
				intent.putExtra("msg", "1");
				sendBroadcast(intent);
				break;
			case R.id.play_online:
				// Play and pause swap which of the two buttons is visible, so only one shows at a
				// time, and update isRun for the exit dialog.
				isRun = true;
				play_online.setVisibility(View.GONE);
				pause_online.setVisibility(View.VISIBLE);

				Intent inten = new Intent();
				inten.setAction("com.radiodev.play.msg");
				inten.putExtra("msg", "3");
				sendBroadcast(inten);

				break;
			case R.id.pause_online:
				isRun = false;
				play_online.setVisibility(View.VISIBLE);
				pause_online.setVisibility(View.GONE);
				Intent intent3 = new Intent();
				intent3.setAction("com.radiodev.play.msg");
				intent3.putExtra("msg", "0");
				sendBroadcast(intent3);

				break;
			case R.id.next_main:
				Intent intent1 = new Intent();
				intent1.setAction("com.radiodev.play.msg");
				intent1.putExtra("msg", "2");
				sendBroadcast(intent1);
				break;
			}
		}
	};

	private Oauth2AccessToken mAccessToken;
	UsersAPI mUsersAPI;
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			// An empty reply is ignored, and so is every error callback below; only a non-empty
			// body is stored, as the raw profile JSON.
			if (!TextUtils.isEmpty(response)) {
				System.out.println(response);

				ud = MainActivity.this.getSharedPreferences("UESRDATA", MODE_PRIVATE);
				Editor sharedata = ud.edit();
				sharedata.putString("kweibo_data", response);
				sharedata.commit();


			}
		}

		@SuppressLint("NewApi")
		public void onWeiboException(WeiboException e) {
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {

		}

		@Override
		public void onIOException(IOException e) {

		}

		@Override
		public void onError(WeiboException e) {

		}
	};

	RequestListener requestListener = new RequestListener() {
		@Override
		public void onIOException(IOException e) {

		}

		@Override
		public void onError(WeiboException e) {
			// Toast needs a Looper on the calling thread, so each callback here prepares one,
			// shows the toast and then runs the loop.
			Looper.prepare();
			Toast.makeText(MainActivity.this, R.string.weibosdk_demo_toast_share_failed, Toast.LENGTH_LONG).show();
			Looper.loop();
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {

		}

		@Override
		public void onComplete(String response) {
			Looper.prepare();
			Toast.makeText(MainActivity.this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
			Looper.loop();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Uses mSlidingMenu, so it must run after initSlidingMenu assigns it; the receiver and
	 * myHandler both call the two in that order.
	 */
	private void initView() {
		// The right drawer holds a RightFragment; its clicks come back through
		// OnButtonClickListener.
		mSlidingMenu.setSecondaryMenu(R.layout.main_right_layout);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
		Fragment mFrag = new RightFragment();

		mFragementTransaction.replace(R.id.main_right_fragment, mFrag);
		mFragementTransaction.commit();

		((ImageButton) findViewById(R.id.ivTitleBtnLeft)).setOnClickListener(this);

		((ImageButton) findViewById(R.id.ivTitleBtnRigh)).setOnClickListener(this);

		mTitleName = (TextView) findViewById(R.id.ivTitleName);
		mTitleName.setText("播in");

	}

	/**
	 * Sizes the menus from the screen width in pixels. On a 1080-pixel screen the shadow is
	 * 1080/40 = 27 px, and 1080/5 = 216 px of the content stays visible while a menu is open.
	 */
	private void initSlidingMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;

		setBehindContentView(R.layout.main_left_layout);
		FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
		Fragment mFrag = new LeftFragment();
		Bundle bundle = new Bundle();
		// Passes the launch extra "is" into the left fragment's arguments.
		bundle.putInt("is", is);
		mFrag.setArguments(bundle);
		mFragementTransaction.replace(R.id.main_left_fragment, mFrag);
		mFragementTransaction.commit();

		// customize the SlidingMenu
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		mSlidingMenu.setShadowWidth(mScreenWidth / 40);

		mSlidingMenu.setBehindOffset(mScreenWidth / 5);
		mSlidingMenu.setFadeDegree(0.35f);
		// With TOUCHMODE_MARGIN, a drag opens the menus only from the screen edge, so swipes
		// inside the content area are left alone.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setFadeEnabled(true);
		// At 0.333, the menu behind scrolls a third as fast as the content above it.
		mSlidingMenu.setBehindScrollScale(0.333f);
	}

	/**
	 * Sends what=2 to myHandler about every 100 ms until its thread is interrupted.
	 */
	class myThread implements Runnable {

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted()) {
				Message message = new Message();
				message.what = 2;
				myHandler.sendMessage(message);

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Thread.sleep clears the interrupt flag when it throws, so the flag is set
					// again here; otherwise the while condition would stay true and the loop would
					// never end.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// These two title buttons are wired to this listener in initView and open the left and
		// right drawers.
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			mSlidingMenu.showMenu(true);
			break;
		case R.id.ivTitleBtnRigh:
			mSlidingMenu.showSecondaryMenu(true);
			break;
		default:
			break;
		}
	}

	public class McReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The "msg" extra carries three kinds of payload: "isfinish", a short code, or the
			// station-list JSON. Strings shorter than 10 characters are treated as codes.
			String msg = intent.getStringExtra("msg");
			if (msg.equals("isfinish")) {
				MainActivity.this.finish();
			} else {
				if (msg.length() < 10) {
					// "10" is tested before any parsing, so it always means a load failure and is
					// never read as a station index.
					if (msg.equals("10")) {
						if (progressDialog != null)
							progressDialog.dismiss();
						Toast.makeText(MainActivity.this, "无法访问,请重试或检查网络!", Toast.LENGTH_LONG).show();
					} else {

						// Any other short code is a station index into listItem, so the list must
						// already be loaded. For example, "2" shows the third station's picture,
						// name and id.
						String urlpath = listItem.get(Integer.parseInt(msg)).get("ItemPic");
						// An empty picture URL falls back to the bundled avatar instead of asking
						// ImageLoader to fetch nothing.
						if (urlpath.equals("") || urlpath.isEmpty()) {
							icon_online.setVisibility(View.VISIBLE);
							icon_online.setImageResource(R.drawable.icon_avatar);
						} else {
							icon_online.setVisibility(View.VISIBLE);
							imageLoader.DisplayImage(urlpath, icon_online);
						}
						System.out.println("urlpath=" + urlpath);

						time_online.setText(listItem.get(Integer.parseInt(msg)).get("ItemName"));

						category_id = listItem.get(Integer.parseInt(msg)).get("ItemId");
						play_online.setVisibility(View.GONE);
						pause_online.setVisibility(View.VISIBLE);
						// ing() then fetches what the new station is airing, using the category_id
						// just set.
						ing();
					}

				} else {

					try {
						object = new JSONObject(msg);
						int status = object.getInt("status");
						// Status 1 carries data.list and status -2 carries a text message; any
						// other status is ignored.
						if (status == 1) {
							if (progressDialog != null)
								progressDialog.dismiss();
							exhlist = object.getJSONObject("data").getJSONArray("list");
							int f = exhlist.length();
							listItem = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < f; i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject fdata = (JSONObject) exhlist.get(i);
								String category_id = fdata.getString("category_id");
								String picurl = fdata.getString("pic");
								String url = fdata.getString("url");
								String name = fdata.getString("name");

								map.put("ItemName", name);
								map.put("ItemId", category_id);
								map.put("ItemPic", picurl);
								map.put("ItemURL", url);

								listItem.add(map);
							}

							ud = MainActivity.this.getSharedPreferences("UESRDATA", MODE_PRIVATE);
							Editor sharedata = ud.edit();
							// The raw array is stored as its JSON text under "listItem".
							sharedata.putString("listItem", exhlist + "");
							sharedata.commit();

							// The first station is shown by default, so listItem.get(0) requires
							// at least one station in the reply.
							String urlpath = listItem.get(0).get("ItemPic");
							if (urlpath.equals("") || urlpath.isEmpty()) {
								icon_online.setVisibility(View.VISIBLE);
								icon_online.setImageResource(R.drawable.icon_avatar);
							} else {
								icon_online.setVisibility(View.VISIBLE);
								imageLoader.DisplayImage(urlpath, icon_online);
							}

							time_online.setText(listItem.get(0).get("ItemName"));

							category_id = listItem.get(0).get("ItemId");
							play_online.setVisibility(View.GONE);
							pause_online.setVisibility(View.VISIBLE);

							// The side menus are built only after the list arrives, with
							// initSlidingMenu running before initView.
							initSlidingMenu();
							initView();
							ing();

						} else if (status == -2) {
							String msg1 = object.getString("msg");
							Toast.makeText(MainActivity.this, msg1, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		}
	}

	@Override
	public void OnButtonClickListener(String mMessage) {
		Intent intent = new Intent();
		intent.setAction("com.radiodev.play.msg");
		intent.putExtra("id", mMessage);
		sendBroadcast(intent);

	}

	@Override
	public void OnButt(String mMessage) {
		// Only the exact message "radiodev" stops the static player; other left-menu messages are
		// ignored.
		if (mMessage.equals("radiodev")) {
			mediaPlayer.stop();
		}

	}

	RelativeLayout relat;

	/**
	 * Builds a bottom-anchored, full-width share sheet; each share target closes it after starting
	 * its share.
	 */
	public void setAlertDialog() {

		dialog1 = new AlertDialog.Builder(this).create();
		Window window = dialog1.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle); // 添加动画

		dialog1.show();

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog1.getWindow().setAttributes(lp);
		dialog1.getWindow().setContentView(R.layout.share_item);

		dialog1.getWindow().findViewById(R.id.weixin_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(MainActivity.this, "正在启动微信中...", Toast.LENGTH_LONG).show();

				WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
				sp.setShareType(WechatMoments.SHARE_WEBPAGE);
				// Title and text put a fixed prefix before the station label and the current
				// programme title, joined by a hyphen, so both follow whatever the labels show at
				// click time.
				sp.setTitle("我正在收听" + time_online.getText().toString() + "-" + title_online.getText().toString());
				sp.setText("我正在收听" + time_online.getText().toString() + "-" + title_online.getText().toString());
				sp.setUrl("http://www.radiohost.example");

				weixinpengyou = ShareSDK.getPlatform(context, WechatMoments.NAME);
				weixinpengyou.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform platform, int arg1, Throwable throwable) {
						Looper.prepare();
						Toast.makeText(getApplicationContext(), "请安装微信客户端或者更新至最新版本.", Toast.LENGTH_LONG).show();
						Looper.loop();

					}

					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
						Looper.prepare();
						Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						Looper.loop();

					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						Toast.makeText(MainActivity.this, "分享取消", Toast.LENGTH_LONG).show();

					}
				});
				weixinpengyou.share(sp);

				dialog1.dismiss();
			}
		});

		dialog1.getWindow().findViewById(R.id.qq_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(MainActivity.this, "正在启动QQ...", Toast.LENGTH_LONG).show();

				// The QQ share sets a title link and site name, while QZone below also sets a page
				// URL.
				qq = ShareSDK.getPlatform(context, QQ.NAME);
				QQ.ShareParams sha = new QQ.ShareParams();
				sha.setTitle("我正在收听" + time_online.getText().toString() + "-" + title_online.getText().toString());
				sha.setTitleUrl("http://www.radiohost.example");
				sha.setText("我正在收听" + time_online.getText().toString() + "-" + title_online.getText().toString());
				sha.setSite("播in");
				qq.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int i, Throwable throwable) {

						Looper.prepare();
						Toast.makeText(MainActivity.this, "操作失败", Toast.LENGTH_LONG).show();
						Looper.loop();
					}

					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						Log.i("weibo", "QQ分享成功");
						Looper.prepare();
						Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						Looper.loop();
					}

					@Override
					public void onCancel(Platform platform, int i) {
						Toast.makeText(MainActivity.this, "取消分享", Toast.LENGTH_LONG).show();
					}
				});

				qq.share(sha);

				dialog1.dismiss();
			}
		});
		dialog1.getWindow().findViewById(R.id.qzone_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Toast.makeText(MainActivity.this, "正在启动QQ空间...", Toast.LENGTH_LONG).show();

				qzone = ShareSDK.getPlatform(context, QZone.NAME);

				QZone.ShareParams sh = new QZone.ShareParams();

				sh.setTitle("我正在收听" + time_online.getText().toString() + "-" + title_online.getText().toString());
				sh.setTitleUrl("http://www.radiohost.example");
				sh.setText("我正在收听" + time_online.getText().toString() + "-" + title_online.getText().toString());

				sh.setUrl("http://www.radiohost.example");
				sh.setSite("播in");

				Log.i("88878878", "sh=" + sh);
				qzone.setPlatformActionListener(new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						Looper.prepare();
						Toast.makeText(MainActivity.this, "操作失败", Toast.LENGTH_LONG).show();
						Looper.loop();
					}

					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						Log.i("weibo", "Qzone分享成功");
						Looper.prepare();
						Toast.makeText(MainActivity.this, "分享成功", Toast.LENGTH_LONG).show();
						Looper.loop();
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						Looper.prepare();
						Toast.makeText(MainActivity.this, "取消分享", Toast.LENGTH_LONG).show();
						Looper.loop();
					}

				});

				qzone.share(sh);
				dialog1.dismiss();

			}
		});

		dialog1.getWindow().findViewById(R.id.sina_share).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A Weibo share needs a valid token. With one, the environment check must pass
				// before the app registers and sends text only; checkEnvironment throws
				// WeiboShareException when the client cannot share. Without one, SSO authorization
				// starts and AuthListener shares once it succeeds.
				if (mAccessToken != null) {
					if (mAccessToken.isSessionValid()) {
						try {
							if (mWeiboShareAPI.checkEnvironment(true) == true) {
								mWeiboShareAPI.registerApp();
								sendMessage(true, false, false, false, false, false);
							}
						} catch (WeiboShareException e) {
							e.printStackTrace();
							Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(MainActivity.this, "请先授权", Toast.LENGTH_LONG).show();
						// The SSO handler is kept in a field because onActivityResult must pass
						// the authorization result back to it.
						mssoHandler = new SsoHandler(MainActivity.this, mweiboauth);
						mssoHandler.authorize(new AuthListener());
					}
				} else {
					Toast.makeText(MainActivity.this, "请先授权", Toast.LENGTH_LONG).show();
					mssoHandler = new SsoHandler(MainActivity.this, mweiboauth);
					mssoHandler.authorize(new AuthListener());
				}

				dialog1.dismiss();
			}
		});

		dialog1.getWindow().findViewById(R.id.quxiao).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog1.dismiss();
			}
		});

	}

	/**
	 * Code 2 repeats the receiver's first-station setup: it shows station 0, rebuilds both menus
	 * and fetches that station's programme. Other codes only reach the base handler.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String urlpath;
			switch (msg.what) {
			case 2:
				urlpath = listItem.get(0).get("ItemPic");
				if (urlpath.equals("") || urlpath.isEmpty()) {
					icon_online.setVisibility(View.VISIBLE);
					icon_online.setImageResource(R.drawable.icon_avatar);
				} else {
					icon_online.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(urlpath, icon_online);
				}

				time_online.setText(listItem.get(0).get("ItemName"));

				category_id = listItem.get(0).get("ItemId");
				play_online.setVisibility(View.GONE);
				pause_online.setVisibility(View.VISIBLE);

				initSlidingMenu();
				initView();
				ing();

				break;
			}
			super.handleMessage(msg);

		}
	};

	private static final String APPKEY = "YOUR_WEIBO_APP_KEY";

	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Comma-separated permissions requested during Weibo authorization.
	 */
	private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"

	+ "follow_app_official_microblog," + "invitation_write";

	WeiboAuth mweiboauth;
	SsoHandler mssoHandler;

	@Override
	public void onResponse(BaseResponse baseResp) {

		// Only the OK, cancel and fail codes are toasted; any other code passes silently.
		switch (baseResp.errCode) {

		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();

			break;

		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;

		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();

			break;

		}

	}

	private String getShareText() {

		String demoUrl = "http://www.radiohost.example";
		// the text and the link go in as arguments, so a '%' in a station or programme name stays as it is
		String content_arg = "我正在收听" + time_online.getText().toString() + "-" + title_online.getText().toString() + ",来自【播in】APP ——示例传媒旗下示例广播  赶紧下载吧！从此，听声音……@播in";
		// Produces "<message>,<link>", using the same site link that the other share targets send.
		return String.format("%s,%s", content_arg, demoUrl);

	}

	/**
	 * 创建文本消息对象。
	 * 
	 * 
	 * 
	 * @return 文本消息对象。
	 */

	private TextObject getTextObj() {

		// A fresh object is built on each call, so the text reflects the labels at share time.
		TextObject textObject = new TextObject();

		textObject.text = getShareText();

		return textObject;

	}

	/**
	 * 第三方应用发送请求消息到微博. * * * @param hasText 分享的内容是否有文本 * @param
	 * hasImage 分享的内容是否有图片 * @param hasWebpage 分享的内容是否有网页 * @param
	 * hasMusic 分享的内容是否有音乐 * @param hasVideo 分享的内容是否有视频 * @param
	 * hasVoice 分享的内容是否有声音
	 */

	private void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {

		// Only the text flag is used; with hasText false, the message carries no object at all.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		if (hasText) {

			weiboMessage.textObject = getTextObj();

		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

		// The current time in milliseconds serves as the transaction id for this request.
		request.transaction = String.valueOf(System.currentTimeMillis());

		request.multiMessage = weiboMessage;

		mWeiboShareAPI.sendRequest(request);

	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数

		// 来接收微博客户端返回的数据

		mWeiboShareAPI.handleWeiboResponse(intent, this);

	}

	/**
	 * 
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * * * @param hasText 分享的内容是否有文本 * @param hasImage 分享的内容是否有图片
	 * * @param hasWebpage 分享的内容是否有网页 * @param hasMusic 分享的内容是否有音乐 *
	 * 
	 * @param hasVideo
	 *            分享的内容是否有视频 * @param hasVoice 分享的内容是否有声音
	 */

	private void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo, boolean hasVoice) {
		// Clients whose reported API level is at least 10351 get the multi-message request; older
		// ones get the single-message form, which carries the same text.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			// 获取当前微博开放平台支持的微博客户端版本号
			int supportApiLevel = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApiLevel >= 10351) {
				sendMultiMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo, hasVoice);
			} else {
				sendSingleMessage(hasText, hasImage, hasWebpage, hasMusic, hasVideo);
			}
		} else {
			Toast.makeText(this, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
		}

	}

	private void sendSingleMessage(boolean hasText, boolean hasImage, boolean hasWebpage, boolean hasMusic, boolean hasVideo) {

		WeiboMessage weiboMessage = new WeiboMessage();

		if (hasText) {

			// The text object goes in as the single media object.
			weiboMessage.mediaObject = getTextObj();

		}

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();

		request.transaction = String.valueOf(System.currentTimeMillis());

		request.message = weiboMessage;

		mWeiboShareAPI.sendRequest(request);

	}

	/**
	 * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用
	 * {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2. 非 SSO
	 * 授权时，当授权结束后，该回调就会被执行。 当授权成功后，请保存该 access_token、expires_in、uid 等信息到
	 * SharedPreferences 中。
	 */

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token

			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid token is saved through AccessTokenKeeper and used at once to send the
			// pending share, after the same environment check the sheet's Weibo button applies.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences

				AccessTokenKeeper.writeAccessToken(MainActivity.this, mAccessToken);
				Toast.makeText(MainActivity.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
				try {
					if (mWeiboShareAPI.checkEnvironment(true) == true) {
						mWeiboShareAPI.registerApp();
						sendMessage(true, false, false, false, false, false);
					}
				} catch (WeiboShareException e) {
					e.printStackTrace();
					Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else {
				// 当您注册的应用程序签名不正确时，就会收到 Code

				// ，请确保签名正确

				String code = values.getString("code");
				// Without a valid token, any "code" value found in the bundle is appended to the
				// failure text.
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(MainActivity.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(MainActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 读取 Token
	 * 
	 * 
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * 
	 * 
	 * @return 返回 Token
	 */

	public static Oauth2AccessToken readAccessToken(Context context) {

		// Returns null only for a null context. Missing preferences give an empty uid and token
		// and an expiry of 0, and the token is still returned for the caller to validate.
		if (null == context) {

			return null;

		}

		Oauth2AccessToken token = new Oauth2AccessToken();

		SharedPreferences pref = context.getSharedPreferences("com_weibo_sdk_android", Context.MODE_APPEND);

		token.setUid(pref.getString("uid", ""));

		token.setToken(pref.getString("access_token", ""));

		token.setExpiresTime(pref.getLong("expires_in", 0));

		return token;

	}

	/**
	 * @see {@link Activity#onActivityResult}
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调

		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResults
		if (mssoHandler != null) {
			// mssoHandler stays null until a Weibo share has started SSO, so before that every
			// result only reaches super.
			mssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void programlist() {
		// Posts the station's category_id and the session fields to /program/view and fills the
		// programme sheet's list from the reply.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("category_id", category_id);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("appkey", "YOUR_API_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		// All four server calls encode requests the same way: the JSON body's bytes go through
		// StringUtils.DES.encrypt, then Base64, into the "alldata" form field.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/program/view", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				// The loading dialog is created here in onStart, so progressDialog is non-null by
				// the time onFinish dismisses it.
				progressDialog = new Dialog(MainActivity.this, R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				TextView text_dialog = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				text_dialog.setText("节目列表加载中...");
				progressDialog.show();

			}

			@Override
			public void onSuccess(JSONObject datas) {
				try {
					Log.i("5555555555555", "datas" + datas);

					// Replies are decoded in reverse order: "alldata" is Base64-decoded, decrypted
					// with StringUtils.DES.decrypt and parsed. A reply without "alldata" changes
					// nothing.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						Log.i("radiodev11", realContent + "");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						Log.i("radiodev22", realContent + "");
						object = new JSONObject(realContent);
						System.out.println("radiodev=====" + object);

						int status = object.getInt("status");
						if (status == 1) {
							exhlist = object.getJSONObject("data").getJSONArray("list");
							int f = exhlist.length();
							listItem1 = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < f; i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject fdata = (JSONObject) exhlist.get(i);

								String name1 = fdata.getString("anchors1");
								String radio = fdata.getString("title");
								String name2 = fdata.getString("anchors2");
								String startime = fdata.getString("start_date");
								String endtime = fdata.getString("end_date");

								map.put("ItemName1", name1);
								map.put("ItemRadio", radio);
								map.put("ItemName2", name2);
								map.put("ItemStartime", startime);
								map.put("ItemEndtime", endtime);

								listItem1.add(map);
							}

							// listview_item comes from the programme sheet opened in the click
							// handler, so the adapter lands on whichever sheet was opened last.
							ProgramAdapter adapter = new ProgramAdapter(MainActivity.this, listItem1);
							listview_item.setAdapter(adapter);

						} else if (status == -2) {
							String msg = object.getString("msg");
							Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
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
				Toast.makeText(MainActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the dialog closes either way.
				progressDialog.dismiss();
			}

		});

	}

	private void ing() {
		// Fetches what the current station is airing from /program/viewbynow, sending category_id
		// as "id".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", category_id);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("appkey", "YOUR_API_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/program/viewbynow", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject datas) {
				try {
					Log.i("5555555555555", "datas" + datas);

					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						Log.i("radiodev11", realContent + "");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						Log.i("radiodev22", realContent + "");
						object = new JSONObject(realContent);
						System.out.println("radiodev666666=====" + object);

						int status = object.getInt("status");
						if (status == 1) {
							exhlist = object.getJSONObject("data").getJSONArray("list");

							// The labels are blanked first, so an empty list leaves them empty
							// rather than showing the previous station's programme.
							anchor_main.setText("");
							title_online.setText("");
							time_main.setText("");

							int f = exhlist.length();
							listItem2 = new ArrayList<HashMap<String, String>>();
							// Each entry overwrites the labels and program_id, so with several
							// entries the last one is what shows and what check-in and favourite
							// later send.
							for (int i = 0; i < f; i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject fdata = (JSONObject) exhlist.get(i);

								String name1 = fdata.getString("anchors1");
								String radio = fdata.getString("title");
								String name2 = fdata.getString("anchors2");
								String startime = fdata.getString("start_date");
								String endtime = fdata.getString("end_date");
								program_id = fdata.getString("program_id");

								// A second host is added only when anchors2 is non-empty, giving
								// "主播:X,Y" instead of "主播:X".
								if (name2.length() > 0) {
									anchor_main.setText("主播:" + name1 + "," + name2);
								} else {
									anchor_main.setText("主播:" + name1);
								}
								title_online.setText(radio);
								time_main.setText(startime + "-" + endtime);
							}

							// is_fav and is_checkin pick the filled icon when they equal 1 and the
							// outline icon for any other value.
							if (object.getJSONObject("data").getInt("is_fav") == 1) {
								image_collect.setBackgroundResource(R.drawable.collect_btn);
							} else {
								image_collect.setBackgroundResource(R.drawable.collect_btn_n);
							}
							if (object.getJSONObject("data").getInt("is_checkin") == 1) {
								image_sign.setBackgroundResource(R.drawable.signin_btn);
							} else {
								image_sign.setBackgroundResource(R.drawable.signin_btn_n);
							}

						} else if (status == -2) {
							String msg = object.getString("msg");
							Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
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
				Toast.makeText(MainActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {

			}

		});

	}

	private void sing() {
		// Checks in to the current programme by sending program_id as "id", plus category_id, to
		// /program/checkin. A status-1 reply only shows a toast and does not change image_sign.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", program_id);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("category_id", category_id);
			jsonObj.put("appkey", "YOUR_API_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/program/checkin", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject datas) {
				try {
					Log.i("5555555555555", "datas" + datas);

					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						Log.i("radiodev11", realContent + "");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						Log.i("radiodev22", realContent + "");
						object = new JSONObject(realContent);
						System.out.println("radiodev=====" + object);
						int status = object.getInt("status");
						if (status == 1) {
							Toast.makeText(MainActivity.this, "签到成功！", Toast.LENGTH_LONG).show();

						} else if (status == -2) {
							String msg = object.getString("msg");
							Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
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
				Toast.makeText(MainActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {

			}

		});

	}

	private void collect() {
		// Marks the current programme as a favourite through /program/fav with the same fields as
		// check-in. image_collect is not refreshed here; it changes only when ing() runs again.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", program_id);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("category_id", category_id);
			jsonObj.put("appkey", "YOUR_API_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/program/fav", params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(JSONObject datas) {
				try {
					Log.i("5555555555555", "datas" + datas);

					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						Log.i("radiodev11", realContent + "");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						Log.i("radiodev22", realContent + "");
						object = new JSONObject(realContent);
						System.out.println("radiodev=====" + object);
						int status = object.getInt("status");
						if (status == 1) {
							Toast.makeText(MainActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();

						} else if (status == -2) {
							String msg = object.getString("msg");
							Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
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
				Toast.makeText(MainActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {

			}

		});

	}

	public static boolean isServiceRunning(Context mContext, String className) {
		// Reports whether any of the first 30 running services has exactly the given class name.
		// For example, passing "com.BravoZa.boinradio.service.PlayService" while that service is
		// running gives true, but a service beyond the first 30 listed is not seen.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(30);
		Iterator<ActivityManager.RunningServiceInfo> l = servicesList.iterator();
		while (l.hasNext()) {
			ActivityManager.RunningServiceInfo si = l.next();
			if (className.equals(si.service.getClassName())) {
				isRunning = true;
			}
		}
		if (isRunning) {
			return true;
		} else {
			return false;
		}
	}
}
