/*
 * Exercises MainActivity's right-hand station menus, the share dialog and the left-hand user menu,
 * and also RightFragment.PinyinAdapter on its own. Each test starts the server and logs a user in
 * through Api, then opens the radio screen with radio(). The menu tests click views by id and
 * check list rows read by rows(), texts, started activities and the records the share SDK classes
 * keep. The last two tests build the adapter without an activity to check how station names are
 * grouped by their initial.
 */
package com.BravoZa.boinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.BravoZa.boinradio.activity.LoginActivity;
import com.BravoZa.boinradio.activity.MainActivity;
import com.BravoZa.boinradio.service.PlayService;
import com.BravoZa.boinradio.sideslip.RightFragment;
import com.cn.talvelor.pinyin.AssortView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** All stations, favourite stations, share, left menu; the pinyin grouping of the station list. */
@RunWith(RobolectricTestRunner.class)
public class RadioMenusTest {

	@Before
	public void startServer() {
		Api.start();
	}

	/**
	 * Opens MainActivity through Api.radio with the extra is set to 0, the same value the other
	 * radio-screen tests pass.
	 */
	private static MainActivity radio() throws Exception {
		return Api.radio(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("is", 0));
	}

	/**
	 * Reads the text of the view with the given id from each laid-out child, in display order. In
	 * the ExpandableListView, group headers and stations share R.id.name, so initials appear
	 * between the station names.
	 */
	private static List<String> rows(ViewGroup list, int id) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		return rows;
	}

	@Test
	public void allStationsAreGroupedByInitialAndTheTappedOnePlays() throws Exception {
		Api.loggedIn("听众");
		MainActivity main = radio();
		main.findViewById(R.id.ivTitleBtnRigh).performClick();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.radio_list);
		// The station list arrives asynchronously; rows exist only once the answer has been bound.
		Api.waitFor(() -> list.getChildCount() > 0);
		assertEquals("[C, 城市音乐台, G, 故事广播, J, 交通之声, 经典老歌, X, 新闻综合广播]", rows(list, R.id.name).toString());

		AssortView index = (AssortView) main.findViewById(R.id.assort);
		// The index bar is treated as 26 equal slots, so 9.5/26 of its height is the middle of
		// slot 9. Counting from A as 0, that slot is J, which the popup must show.
		float j = index.getHeight() * 9.5f / 26;
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, j, 0));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("J", ((TextView) popup.getContentView().findViewById(R.id.content)).getText().toString());
		// Lifting the finger on the same spot must dismiss the letter popup.
		index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, j, 0));
		assertFalse(popup.isShowing());

		// Clicks the child at the position where the name was found, so the click hits the station
		// row and not a group header.
		list.getChildAt(rows(list, R.id.name).indexOf("交通之声")).performClick();
		// Tapping a station switches playback; time_online shows the station name once the switch
		// has happened.
		Api.waitFor(() -> Api.text(main, R.id.time_online).equals("交通之声"));
		assertEquals("http://stream.radio.example/traffic.m3u8", MainActivity.mediaPlayer.getDataSource());
		assertTrue(MainActivity.mediaPlayer.isPlaying());
		// Choosing a station also closes the side menu, so the list is no longer shown.
		assertFalse(list.isShown());
	}

	@Test
	public void favouriteStationsAreListedAndTheTappedOnePlays() throws Exception {
		JSONObject user = Api.loggedIn("听众");
		// Marks category 4 as a favourite on the server before the screen opens, so the favourites
		// list shows that one station.
		Api.post("/program/fav", Api.as(user).put("category_id", "4"));
		MainActivity main = radio();
		main.findViewById(R.id.ivTitleBtnRigh).performClick();
		// Switches the right menu from all stations to the favourites list.
		main.findViewById(R.id.collectradio).performClick();
		ListView list = (ListView) main.findViewById(R.id.right_list);
		Api.waitFor(() -> list.getChildCount() > 0);
		assertEquals("[经典老歌]", rows(list, R.id.name_riht).toString());
		list.getChildAt(0).performClick();
		Api.waitFor(() -> Api.text(main, R.id.time_online).equals("经典老歌"));
		assertEquals("http://stream.radio.example/oldies.m3u8", MainActivity.mediaPlayer.getDataSource());
	}

	@Test
	public void shareHandsWhatIsPlayingToEachPlatform() throws Exception {
		Api.loggedIn("听众");
		MainActivity main = radio();
		// Expected share text: a fixed prefix naming the first station, followed by the programme
		// title on screen.
		String listening = "我正在收听城市音乐台-" + Api.text(main, R.id.title_online);
		// Both SDK classes keep static lists across tests, so they are emptied before sharing.
		ShareSDK.shared.clear();
		WeiboShareSDK.sent.clear();
		// Each pass opens a new share dialog and taps one button. quxiao records nothing and
		// sina_share only opens a confirmation dialog, so just three platform entries are
		// expected.
		for (int button : new int[] { R.id.weixin_share, R.id.qq_share, R.id.qzone_share, R.id.quxiao, R.id.sina_share }) {
			main.findViewById(R.id.share_btn).performClick();
			AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
			share.findViewById(button).performClick();
			assertFalse(share.isShowing());
		}
		List<String> shared = new ArrayList<String>();
		for (Platform.ShareParams p : ShareSDK.shared)
			shared.add(p.platform + ":" + p.text);
		assertEquals("[WechatMoments:" + listening + ", QQ:" + listening + ", QZone:" + listening + "]", shared.toString());

		// Weibo sends nothing until the confirmation dialog's positive button is pressed.
		assertTrue(WeiboShareSDK.sent.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The Weibo send is recorded after the click returns, so the test waits for it.
		Api.waitFor(() -> !WeiboShareSDK.sent.isEmpty());
		assertEquals("[" + listening + ",来自【播in】APP ——示例传媒旗下示例广播  赶紧下载吧！从此，听声音……@播in,http://www.radiohost.example]",
				WeiboShareSDK.sent.toString());
	}

	@Test
	public void shareToWeiboKeepsAPercentSignInTheProgrammeTitle() throws Exception {
		Api.loggedIn("听众");
		MainActivity main = radio();
		((TextView) main.findViewById(R.id.title_online)).setText("100%好歌");
		WeiboShareSDK.sent.clear();
		main.findViewById(R.id.share_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sina_share).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Api.waitFor(() -> !WeiboShareSDK.sent.isEmpty());
		assertTrue(WeiboShareSDK.sent.toString().startsWith("[我正在收听城市音乐台-100%好歌,来自【播in】APP"));
	}

	@Test
	public void leftMenuShowsTheUserOpensItsScreensAndQuits() throws Exception {
		Api.loggedIn("左边的人");
		MainActivity main = radio();
		main.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertEquals("左边的人", Api.text(main, R.id.name_left));
		List<String> opened = new ArrayList<String>();
		// Each left-menu item must start one activity; the short class names are collected in
		// click order.
		for (int item : new int[] { R.id.collect_left, R.id.store_left, R.id.info_left, R.id.app_left, R.id.agreement_left }) {
			main.findViewById(item).performClick();
			// info_left first asks the server for the saved address, so its activity can start
			// after the click has returned.
			Api.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
			// getNextStartedActivity removes the entry, so the next pass's peek sees only the
			// newly started activity.
			opened.add(shadowOf(main).getNextStartedActivity().getComponent().getShortClassName());
		}
		assertEquals("[.CollectActivity, .StoreActivity, .AddressActivity, .ApproveActivity, .UserAgreementActivity]", opened.toString());

		// Quit must start LoginActivity, stop playback, clear the stored uid, stop PlayService and
		// finish the screen.
		main.findViewById(R.id.quit_left).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertFalse(MainActivity.mediaPlayer.isPlaying());
		assertNull(main.getSharedPreferences("UESRDATA", 0).getString("kUID_KEY", null));
		assertEquals(PlayService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void leftMenuShowsTheWeiboProfileAfterWeiboLogin() throws Exception {
		// Logs in through the Weibo button and its confirmation dialog instead of the phone form.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.weibo_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Api.waitFor(login::isFinishing);
		// Opens the radio screen with the intent that LoginActivity started, so the left menu
		// shows the Weibo profile name.
		MainActivity main = Api.radio(shadowOf(login).getNextStartedActivity());
		main.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertEquals("weibo_standin", Api.text(main, R.id.name_left));
	}

	@Test
	public void stationNamesGroupUnderTheirPinyinOrLatinInitialInReadingOrder() {
		ArrayList<HashMap<String, String>> stations = new ArrayList<HashMap<String, String>>();
		// Mixed lowercase and uppercase Latin names and Chinese names. 重 must be read as chong
		// here, so 重庆 goes under C and not Z.
		for (String name : new String[] { "zoo", "Zed", "重庆", "北京", "城市", "长沙" }) {
			HashMap<String, String> station = new HashMap<String, String>();
			station.put("ItemName", name);
			stations.add(station);
		}
		RightFragment.PinyinAdapter adapter = new RightFragment().new PinyinAdapter(RuntimeEnvironment.getApplication(), stations);
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			groups.add(adapter.getAssort().getHashList().getKeyIndex(g) + adapter.getGroup(g).toString());
		// Groups are in alphabetical order. Inside C the names follow pinyin order: changsha,
		// chengshi, chongqing.
		assertEquals("[B[北京], C[长沙, 城市, 重庆], Z[Zed, zoo]]", groups.toString());
	}

	@Test
	public void aStationWithAnEmptyNameStillLetsTheOthersGroup() {
		ArrayList<HashMap<String, String>> stations = new ArrayList<HashMap<String, String>>();
		// An empty name has no initial; the grouping of 北京 must still succeed.
		for (String name : new String[] { "北京", "" }) {
			HashMap<String, String> station = new HashMap<String, String>();
			station.put("ItemName", name);
			stations.add(station);
		}
		RightFragment.PinyinAdapter adapter = new RightFragment().new PinyinAdapter(RuntimeEnvironment.getApplication(), stations);
		assertEquals("[北京]", adapter.getGroup(0).toString());
		// The empty name forms a second group of its own, after the 北京 group.
		assertEquals(2, adapter.getGroupCount());
	}
}
