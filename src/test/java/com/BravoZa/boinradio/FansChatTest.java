/*
 * Drives the fan-activity, profile, posts and chat screens under Robolectric against the API
 * server replacement, with a fresh logged-in user "me" and a merely registered "other" in every
 * test. Each test seeds data straight through Api.post, builds a screen, then lets Api.waitFor
 * idle the main looper until list rows show the expected text. Polling services are started by
 * startService from the application's queue of started services and are destroyed in finally
 * blocks, so their timer threads end before the next test. Broadcasts are handed to receivers by
 * deliver. The Media provider stands in for the media store while the add-activity test crops a
 * picture.
 */
package com.BravoZa.boinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.boinradio.activity.FansActivity;
import com.BravoZa.boinradio.activity.MainActivity;
import com.BravoZa.boinradio.service.ChatService;
import com.BravoZa.boinradio.service.MyService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Fan activities, a fan activity's talk, adding one, user profiles and chat. */
@RunWith(RobolectricTestRunner.class)
public class FansChatTest {

	/**
	 * Api.loggedIn writes me into shared preferences, so the screens act as that user; other is
	 * only registered, and its requests carry its uid and token through Api.as.
	 */
	private JSONObject me, other;

	@Before
	public void users() throws Exception {
		// The server starts once per JVM; new users per test come from Api.newPhone, so phone
		// numbers do not collide between tests.
		Api.start();
		me = Api.loggedIn("听众甲");
		other = Api.register(Api.newPhone(), "secret", "主播乙");
	}

	/**
	 * Returns the new fans_id; these fixed start and end times are what the list tests expect to
	 * see as "01-02 10:00至01-03 10:00".
	 */
	private String addFanActivity(JSONObject user, String title) throws Exception {
		return Api.post("/fans/add", Api.as(user).put("title", title).put("about", "一起听歌").put("time_start", "2026-01-02 10:00")
				.put("time_end", "2026-01-03 10:00")).getJSONObject("data").getString("fans_id");
	}

	/** The text of a view in a list row, "" while the row is not there. */
	private static String text(ListView list, int position, int id) {
		// Before the first answer there is no adapter, or fewer rows than position, so returning
		// "" lets waitFor keep looping instead of throwing.
		if (list.getAdapter() == null || list.getAdapter().getCount() <= position)
			return "";
		// A null convertView makes the adapter inflate a fresh row on each call, so the text
		// reflects the adapter's data at this moment.
		TextView view = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
		// A row whose layout lacks this id, such as the header row when asked for a reply field,
		// also yields "".
		return view == null ? "" : view.getText().toString();
	}

	/** Runs the service the activity started as the system would. */
	private static ServiceController<?> startService(Class<? extends android.app.Service> service) {
		Intent started;
		// Started-service intents are consumed in the order they were started; intents for other
		// services are dropped until the wanted class comes up.
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(service.getName()));
		// Flags 0 and start id 1, as for a first start by the system.
		return Robolectric.buildService(service, started).create().startCommand(0, 1);
	}

	@Test
	public void fanActivitiesListAndOpenOne() throws Exception {
		String id = addFanActivity(other, "乙的活动");
		// Only the activity is built; PlayService is not run, since this test needs just the fans
		// button.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("is", 0)).setup().get();
		main.findViewById(R.id.fans_lin).performClick();
		FansActivity fans = Api.next(main, FansActivity.class);
		ListView list = (ListView) fans.findViewById(R.id.listview_fans);
		Api.waitFor(() -> text(list, 0, R.id.title).equals("乙的活动"));
		assertEquals("01-02 10:00至01-03 10:00", text(list, 0, R.id.time_fans));
		assertEquals("一起听歌", text(list, 0, R.id.content));
		// Position 0 with the row view fires the item listener, which must start FansinfoActivity
		// with the fans_id as touid.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(id, Api.next(fans, FansinfoActivity.class).getIntent().getStringExtra("touid"));
	}

	@Test
	public void fanActivityRepliesAndPolledReplies() throws Exception {
		String id = addFanActivity(other, "乙的活动");
		FansinfoActivity info = Robolectric.buildActivity(FansinfoActivity.class,
				new Intent().putExtra("touid", id).putExtra("touname", "乙的活动")).setup().get();
		ListView list = (ListView) info.findViewById(R.id.listview_fansinfo);
		// Row 0 is the header carrying the activity's title and time; replies start at row 1.
		Api.waitFor(() -> text(list, 0, R.id.head_title).equals("乙的活动"));
		assertEquals("01-02 10:00至01-03 10:00", text(list, 0, R.id.time_title));
		((EditText) info.findViewById(R.id.edit_fansinfo)).setText("我来了");
		info.findViewById(R.id.send_fansinfo).performClick();
		Api.waitFor(() -> text(list, 1, R.id.content_other).equals("我来了"));
		// Started only after the screen sent its reply, so the MyService intent is already queued.
		ServiceController<?> service = startService(MyService.class);
		try {
			// This reply goes straight to the server; the screen can only learn of it through the
			// service's polling.
			Api.post("/fans/reply", Api.as(other).put("fans_id", id).put("content", "欢迎"));
			Api.waitFor(() -> text(list, 1, R.id.content_other).equals("欢迎"));
			assertEquals("主播乙", text(list, 1, R.id.name_other));
		} finally {
			// Destroyed in finally so the polling timer stops even when an assertion fails.
			service.destroy();
		}
	}

	/** Hands a broadcast to the receivers registered for it, as the system does on the main thread. */
	private static void deliver(Intent intent) {
		// Calls onReceive directly on the test thread, which Robolectric treats as the main
		// thread, for each receiver whose filter matches the intent's action.
		for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent))
			receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	/** A service's polled list that comes before the screen's own first answer is shown, as the first answer is after it. */
	@Test
	public void polledListBeforeTheFirstLoad() throws Exception {
		// The reply is posted first so the /fans/view answer below already contains it.
		String id = addFanActivity(other, "乙的活动");
		Api.post("/fans/reply", Api.as(other).put("fans_id", id).put("content", "欢迎"));
		String replies = Api.post("/fans/view", Api.as(me).put("fans_id", id).put("page", 1)).toString();
		FansinfoActivity info = Robolectric.buildActivity(FansinfoActivity.class,
				new Intent().putExtra("touid", id).putExtra("touname", "乙的活动")).create().get();
		// "com.devuser" with a "msg" extra holding a /fans/view answer, the same shape the polling
		// service broadcasts.
		deliver(new Intent("com.devuser").putExtra("msg", replies));
		ListView list = (ListView) info.findViewById(R.id.listview_fansinfo);
		Api.waitFor(() -> text(list, 1, R.id.content_other).equals("欢迎"));

		Api.post("/user/sendmsg", Api.as(other).put("id", me.getString("uid")).put("content", "你好"));
		String messages = Api.post("/user/usermsg", Api.as(me).put("id", other.getString("uid")).put("page", 1)).toString();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
				.putExtra("userid", other.getString("uid")).putExtra("username", "主播乙")).create().get();
		// The chat screen takes the /user/usermsg answer through the "com.devuser.chat" action in
		// the same way.
		deliver(new Intent("com.devuser.chat").putExtra("msg", messages));
		ListView messageList = (ListView) chat.findViewById(R.id.listview_fansinfo);
		Api.waitFor(() -> text(messageList, 0, R.id.content_other).equals("你好"));
		// Waiting for both loading dialogs to close keeps each screen's own answer inside this
		// test.
		Api.waitFor(() -> answered(info.progressDialog) && answered(chat.progressDialog));
	}

	/** Whether a screen's request has finished, so that none of its answer lands in a later test. */
	private static boolean answered(Dialog loading) {
		// A null dialog means the request has not begun, which counts as not answered.
		return loading != null && !loading.isShowing();
	}

	/** The system's media store as AddActivity uses it: the cropped picture goes to a file whose path it answers. */
	public static class Media extends ContentProvider {
		/**
		 * insert always answers this URI, and the test registers an output stream for it, so image
		 * bytes written there land in file.
		 */
		static final Uri IMAGE = Uri.parse("content://media/external/images/media/1");
		/**
		 * Must be set before the provider is queried; query answers its path in the DATA column.
		 */
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return IMAGE;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 1;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// One row with the DATA column, which is where the screen reads the file path.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			cursor.addRow(new Object[] {file.getPath()});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void addFanActivityChecksFieldsAndPublishes() throws Exception {
		FansActivity fans = Robolectric.buildActivity(FansActivity.class, new Intent().putExtra("or", 1)).setup().get();
		fans.findViewById(R.id.add_fans).performClick();
		AddActivity add = Api.next(fans, AddActivity.class);
		TextView start = (TextView) add.findViewById(R.id.star_time), end = (TextView) add.findViewById(R.id.end_time);
		// Each click checks one missing field, in order title, content, start time, end time, and
		// toasts the first one missing.
		add.findViewById(R.id.send_add).performClick();
		assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.title_add)).setText("周末聚会");
		add.findViewById(R.id.send_add).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.content_add)).setText("一起听歌");
		add.findViewById(R.id.send_add).performClick();
		assertEquals("请选择开始时间！", ShadowToast.getTextOfLatestToast());
		// The end-time picker refuses to open before a start time is chosen.
		end.performClick();
		assertEquals("请先选择开始时间！", ShadowToast.getTextOfLatestToast());
		start.performClick();
		// Accepting the dialog's preset value fills the start field in "yyyy-MM-dd HH:mm" form, as
		// the regex checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Api.waitFor(() -> start.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		add.findViewById(R.id.send_add).performClick();
		assertEquals("请选择结束时间！", ShadowToast.getTextOfLatestToast());
		end.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the end picker's preset gives the same text as the start.
		Api.waitFor(() -> end.getText().toString().equals(start.getText().toString()));

		// a picture from the gallery, cropped: the system answers each request
		Media.file = new File(add.getCacheDir(), "crop.jpg");
		// Registered under the "media" authority, so the screen's media store calls reach Media.
		Robolectric.setupContentProvider(Media.class, "media");
		shadowOf(add.getContentResolver()).registerOutputStream(Media.IMAGE, new FileOutputStream(Media.file));
		add.findViewById(R.id.pic_add).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.photo).performClick();
		// The photo entry started a gallery pick; answering it with a content URI makes the screen
		// start the crop request.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(add).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// The crop answer carries the bitmap in the "data" extra, which the screen puts on the
		// pic_add ImageView.
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals(picture, ((BitmapDrawable) ((ImageView) add.findViewById(R.id.pic_add)).getDrawable()).getBitmap());

		add.findViewById(R.id.send_add).performClick();
		// Publishing runs in the background, so the test waits for the toast rather than checking
		// at once.
		Api.waitForToast("发布成功!");
		assertTrue(add.isFinishing());
		// me is a fresh user, so its only activity is at index 0 of /fans/index for its uid.
		JSONObject added = Api.post("/fans/index", new JSONObject().put("touid", me.getString("uid")))
				.getJSONObject("data").getJSONArray("list").getJSONObject(0);
		// The cropped picture was uploaded, and the saved activity refers to it by an upload URL.
		assertTrue(added.getString("fanspic").startsWith("http://file.radio.example/upload/"));
		FansActivity again = Robolectric.buildActivity(FansActivity.class, new Intent().putExtra("or", 1)).setup().get();
		ListView list = (ListView) again.findViewById(R.id.listview_fans);
		Api.waitFor(() -> text(list, 0, R.id.title).equals("周末聚会"));
	}

	@Test
	public void otherUsersProfile() throws Exception {
		JSONObject friend = Api.register(Api.newPhone(), "secret", "听众丙");
		// other follows friend, so friend is the row expected on other's friends list.
		Api.post("/user/follow", Api.as(other).put("id", friend.getString("uid")));
		addFanActivity(other, "乙的活动");
		addFanActivity(friend, "丙的活动");
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, new Intent()
				.putExtra("userid", other.getString("uid")).putExtra("username", "主播乙").putExtra("urlpath", "")).setup().get();
		TextView coins = (TextView) user.findViewById(R.id.integral);
		// A newly registered user has 0 points, shown as "当前分贝：0".
		Api.waitFor(() -> coins.getText().toString().equals("当前分贝：0"));
		assertTrue(((TextView) user.findViewById(R.id.login_time)).getText().toString().startsWith("最近登录：20"));

		user.findViewById(R.id.concern).performClick();
		Api.waitForToast("关注成功");
		user.findViewById(R.id.message).performClick();
		assertEquals(other.getString("uid"), Api.next(user, ChatActivity.class).getIntent().getStringExtra("userid"));
		user.findViewById(R.id.dynamic).performClick();
		assertEquals("主播乙的圈贴", ((TextView) Api.next(user, HisIndexActivity.class).findViewById(R.id.titlename)).getText());

		user.findViewById(R.id.theme).performClick();
		ListView theirs = (ListView) Api.next(user, FansActivity.class).findViewById(R.id.listview_fans);
		// Both users added an activity; only other's must be listed, so the count is 1.
		Api.waitFor(() -> theirs.getAdapter() != null);
		assertEquals(1, theirs.getAdapter().getCount());
		assertEquals("乙的活动", text(theirs, 0, R.id.title));

		user.findViewById(R.id.friend).performClick();
		FriendsActivity friends = Api.next(user, FriendsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.listview_friends);
		Api.waitFor(() -> text(list, 0, R.id.name_item).equals("听众丙"));
		// The row view carries its own click listener, so the row itself is clicked instead of an
		// item click on the list.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(friend.getString("uid"), Api.next(friends, UserInfoActivity.class).getIntent().getStringExtra("userid"));
	}

	@Test
	public void theirPostsLoadMoreAfterPullToRefreshShowsPageTwo() throws Exception {
		// Eleven posts: the first page fills rows 0 to 9 and row 10 is the row whose click loads
		// more.
		for (int i = 1; i <= 11; i++)
			Api.post("/quan/add", Api.as(other).put("content", "乙的第" + i + "帖"));
		HisIndexActivity his = Robolectric.buildActivity(HisIndexActivity.class, new Intent()
				.putExtra("userid", other.getString("uid")).putExtra("username", "主播乙")).setup().get();
		ListView list = (ListView) his.findViewById(R.id.id_listview);
		Api.waitFor(() -> list.getAdapter() != null);
		list.getAdapter().getView(10, null, list).performClick();
		// After loading page two there are 12 rows: the eleven posts plus one more row.
		Api.waitFor(() -> list.getAdapter().getCount() == 12);
		ListAdapter before = list.getAdapter();
		his.onrefreshlistener.onRefresh(); // what pulling the list down runs
		// Refreshing installs a new adapter, so waiting on identity tells when the refresh answer
		// has been shown.
		Api.waitFor(() -> list.getAdapter() != before);
		assertEquals(11, list.getAdapter().getCount());
		list.getAdapter().getView(10, null, list).performClick();
		// The toast is the other outcome the screen can give, so the wait ends either way and the
		// asserts below decide.
		Api.waitFor(() -> list.getAdapter().getCount() != 11 || ShadowToast.showedToast("没有更多数据！"));
		assertEquals(12, list.getAdapter().getCount());
		// Row 10 then holds the oldest post, the one only page two carries.
		assertEquals("乙的第1帖", text(list, 10, R.id.content_anchor));
	}

	@Test
	public void ownProfileRefusesFollowAndMessage() throws Exception {
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, new Intent()
				.putExtra("userid", me.getString("uid")).putExtra("username", "听众甲").putExtra("urlpath", "")).setup().get();
		user.findViewById(R.id.concern).performClick();
		assertEquals("不能关注自己！", ShadowToast.getTextOfLatestToast());
		user.findViewById(R.id.message).performClick();
		assertEquals("不能给自己发消息！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(user).getNextStartedActivity());
	}

	@Test
	public void chatHistorySendingAndPolledMessages() throws Exception {
		Api.post("/user/sendmsg", Api.as(other).put("id", me.getString("uid")).put("content", "你好"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent()
				.putExtra("userid", other.getString("uid")).putExtra("username", "主播乙")).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.listview_fansinfo);
		// A received message is shown in content_other, a sent one in content_me.
		Api.waitFor(() -> text(list, 0, R.id.content_other).equals("你好"));
		((EditText) chat.findViewById(R.id.edit_fansinfo)).setText("收到");
		chat.findViewById(R.id.send_fansinfo).performClick();
		Api.waitFor(() -> text(list, 1, R.id.content_me).equals("收到"));
		// ChatService polls for new messages; its intent was queued when the chat screen started
		// it.
		ServiceController<?> service = startService(ChatService.class);
		try {
			Api.post("/user/sendmsg", Api.as(other).put("id", me.getString("uid")).put("content", "晚上见"));
			Api.waitFor(() -> text(list, 2, R.id.content_other).equals("晚上见"));
		} finally {
			service.destroy();
		}
	}

	/** The timer threads running now. */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		// java.util.Timer threads get default names "Timer-" followed by a number.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().startsWith("Timer-"))
				timers.add(thread);
		return timers;
	}

	@Test
	public void pollingEndsWithItsService() throws Exception {
		String id = addFanActivity(other, "乙的活动");
		ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userid", other.getString("uid")).putExtra("username", "主播乙")).setup().get();
		FansinfoActivity fansScreen = Robolectric.buildActivity(FansinfoActivity.class, new Intent().putExtra("touid", id).putExtra("touname", "乙的活动")).setup().get();
		// Both screens' own loading finishes first, so only the services' timers differ between
		// the two snapshots.
		Api.waitFor(() -> answered(chatScreen.progressDialog) && answered(fansScreen.progressDialog));
		Set<Thread> before = timers();
		ServiceController<?> chat = startService(ChatService.class), fans = startService(MyService.class);
		Set<Thread> polling = timers();
		polling.removeAll(before);
		// One new timer thread per polling service.
		assertEquals(2, polling.size());
		chat.destroy();
		fans.destroy();
		for (Thread timer : polling) {
			// Each timer gets up to 5 seconds to end after its service is destroyed.
			timer.join(5000);
			assertFalse(timer.isAlive());
		}
	}

	@Test
	public void stickyRestartWithoutIntentStopsThePolling() throws Exception {
		for (Class<? extends android.app.Service> polling : Arrays.asList(ChatService.class, MyService.class)) {
			ServiceController<?> service = Robolectric.buildService(polling).create();
			// A null intent is what the system passes when it restarts a sticky service, and each
			// service must then stop itself.
			service.get().onStartCommand(null, 0, 1); // as the system restarts a sticky service after its process died
			assertTrue(shadowOf(service.get()).isStoppedBySelf());
			service.destroy();
		}
	}
}
