/*
 * Exercises playback on the radio screen. Before each test, the server starts, a new listener logs
 * in and MediaPlayer.lastPlayed is cleared. The test then opens MainActivity with is=0 and runs
 * PlayService through Api.play or Robolectric's service controller. Button clicks are checked
 * against the last stream URL handed to the player, MainActivity's static mediaPlayer, the texts
 * shown, and the server's own records read with Api.post. Later tests cover leaving the screen, a
 * PlayService that is already running, a second start command and a station list that has not
 * arrived yet.
 */
package com.BravoZa.boinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.boinradio.activity.MainActivity;
import com.BravoZa.boinradio.service.PlayService;

import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** The radio screen after log in, with PlayService and the player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlayTest {

	/**
	 * Stream of the first station, 城市音乐台; several tests expect playback to return to it.
	 */
	private static final String CITY = "http://stream.radio.example/city-music.m3u8";
	private JSONObject user;
	private MainActivity main;

	@Before
	public void logIn() throws Exception {
		Api.start();
		user = Api.loggedIn("听众");
		// lastPlayed is static and outlives a test, so clearing it makes any later match come from
		// this test's playback.
		MediaPlayer.lastPlayed = null;
	}

	/** Opens the radio screen as the launcher does, runs the service it starts, waits for the programme. */
	private void openRadio() throws Exception {
		// Keeps the activity in main, which click and background read.
		main = Api.radio(new Intent().putExtra("is", 0));
	}

	/** What the server has on air now on this station. */
	private JSONObject onAir(String station) throws Exception {
		// Takes the first entry of the station's on-air list; tests compare its title, anchor and
		// times with the screen.
		return Api.post("/program/viewbynow", new JSONObject().put("id", station)).getJSONObject("data").getJSONArray("list").getJSONObject(0);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	/**
	 * Gives the drawable resource a view's background was created from, so a test can compare it
	 * with an R.drawable id.
	 */
	private int background(int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void radioStartsWithTheFirstStationAndWhatIsOnAir() throws Exception {
		JSONObject now = onAir("1");
		// The station is favourited and its current programme checked in before the screen opens.
		// The background asserts below fix which drawables the two buttons show in that state.
		Api.post("/program/fav", Api.as(user).put("category_id", "1"));
		Api.post("/program/checkin", Api.as(user).put("id", now.getString("program_id")));
		openRadio();
		assertEquals(CITY, MediaPlayer.lastPlayed);
		assertTrue(MainActivity.mediaPlayer.isPlaying());
		assertEquals("城市音乐台", Api.text(main, R.id.time_online));
		assertEquals(now.getString("title"), Api.text(main, R.id.title_online));
		assertTrue(Api.text(main, R.id.anchor_main).contains(now.getString("anchors1")));
		// The time line joins start_date and end_date with a hyphen: values a and b show as "a-b".
		assertEquals(now.getString("start_date") + "-" + now.getString("end_date"), Api.text(main, R.id.time_main));
		assertEquals(R.drawable.collect_btn, background(R.id.image_collect));
		assertEquals(R.drawable.signin_btn, background(R.id.image_sign));
		assertTrue(main.findViewById(R.id.ivTitleBtnRigh).hasOnClickListeners());
	}

	@Test
	public void pausePlayNextAndLast() throws Exception {
		openRadio();
		click(R.id.pause_online);
		// Pause and play are handled asynchronously, so each step waits on mediaPlayer's state.
		Api.waitFor(() -> !MainActivity.mediaPlayer.isPlaying());
		click(R.id.play_online);
		Api.waitFor(() -> MainActivity.mediaPlayer.isPlaying());
		// Next from the first station must reach station 2, so its current title is fetched first
		// to wait on.
		String news = onAir("2").getString("title");
		click(R.id.next_main);
		Api.waitFor(() -> Api.text(main, R.id.title_online).equals(news));
		assertEquals("新闻综合广播", Api.text(main, R.id.time_online));
		assertEquals("http://stream.radio.example/news.m3u8", MediaPlayer.lastPlayed);
		click(R.id.last_main);
		Api.waitFor(() -> Api.text(main, R.id.time_online).equals("城市音乐台"));
		assertEquals(CITY, MediaPlayer.lastPlayed);
	}

	@Test
	public void stationsWrapAroundAtBothEnds() throws Exception {
		openRadio();
		// From the first station, last wraps to the final station, 故事广播; next from there wraps
		// back to the first.
		click(R.id.last_main);
		Api.waitFor(() -> Api.text(main, R.id.time_online).equals("故事广播"));
		assertEquals("http://stream.radio.example/stories.m3u8", MediaPlayer.lastPlayed);
		click(R.id.next_main);
		Api.waitFor(() -> Api.text(main, R.id.time_online).equals("城市音乐台"));
		assertEquals(CITY, MediaPlayer.lastPlayed);
	}

	@Test
	public void programmeScheduleListsTheStationsProgrammes() throws Exception {
		openRadio();
		click(R.id.program_main);
		Api.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog is created only after the schedule answer arrives, so the wait allows for
			// null and for an incomplete list of the four programmes.
			return dialog != null && ((ListView) dialog.findViewById(R.id.listview_item)).getCount() == 4;
		});
		ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview_item);
		// Builds row 0 through the adapter instead of reading laid-out children, so the check
		// works whether or not the dialog's list has been laid out.
		assertEquals("午夜旋律", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void checkInOnceAndTheServerRefusesASecond() throws Exception {
		openRadio();
		click(R.id.sing_main);
		Api.waitForToast("签到成功！");
		// A second check-in on the same programme must be refused with the server's own message.
		click(R.id.sing_main);
		Api.waitForToast("今天已经签到过这个节目了");
	}

	@Test
	public void favouriteStationJoinsTheFavourites() throws Exception {
		openRadio();
		click(R.id.collect_main);
		Api.waitForToast("收藏成功！");
		// radio_type 1 reads the user's favourites index; category 1, the first station, must be
		// listed first.
		JSONObject favourites = Api.post("/program/indexbycategory", Api.as(user).put("radio_type", 1));
		assertEquals("1", favourites.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("category_id"));
	}

	@Test
	public void exitGoesHomeOrQuitsAndTheRadioStartsAfreshNextTime() throws Exception {
		// Built by hand instead of through openRadio, so the test holds the ServiceController and
		// can destroy the service before reopening.
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("is", 0)).setup().get();
		ServiceController<PlayService> service = Api.play(main);
		click(R.id.next_main);
		Api.waitFor(() -> Api.text(main, R.id.time_online).equals("新闻综合广播"));
		// Back opens an exit dialog; its download button must send the user to the home screen
		// without finishing the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.download).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The cancel button of the same dialog quits: PlayService is stopped, McReceiver is
		// unregistered and the activity finishes.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cancel).performClick();
		assertEquals(PlayService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		for (ShadowApplication.Wrapper registered : shadowOf(main.getApplication()).getRegisteredReceivers()) {
			assertFalse(registered.getBroadcastReceiver() instanceof MainActivity.McReceiver);
		}
		assertTrue(main.isFinishing());
		// The stop is only recorded by Robolectric, so the service object is destroyed explicitly
		// before the screen opens again.
		service.destroy();
		// Reopening must start again from the first station, so one next leads to 新闻综合广播 as on a
		// first start.
		openRadio();
		click(R.id.next_main);
		Api.waitFor(() -> Api.text(main, R.id.time_online).equals("新闻综合广播"));
	}

	@Test
	public void radioOpenedWhilePlayServiceRunsShowsTheFirstStation() throws Exception {
		// Makes ActivityManager report PlayService as running when the screen opens; the screen
		// must still show the first station.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(RuntimeEnvironment.getApplication(), PlayService.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		openRadio();
		assertEquals("城市音乐台", Api.text(main, R.id.time_online));
	}

	@Test
	public void leavingThePausedRadioStopsPlayServiceAndItsReceiver() throws Exception {
		ActivityController<MainActivity> radio = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("is", 0)).setup();
		main = radio.get();
		ServiceController<PlayService> service = Api.play(main);
		click(R.id.pause_online);
		Api.waitFor(() -> !MainActivity.mediaPlayer.isPlaying());
		// Leaving the screen while it is paused must stop PlayService and unregister McReceiver.
		radio.pause().stop().destroy();
		assertEquals(PlayService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		for (ShadowApplication.Wrapper registered : shadowOf(main.getApplication()).getRegisteredReceivers()) {
			assertFalse(registered.getBroadcastReceiver() instanceof MainActivity.McReceiver);
		}
		service.destroy();
	}

	@Test
	public void lastAndResendBeforeTheStationListArrives() throws Exception {
		PlayService.listItem = new ArrayList<HashMap<String, String>>(); // a fresh process: no list yet
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("is", 0)).setup().get();
		// Runs the start request the activity issued directly through a service controller, so the
		// list may still be missing when last is clicked.
		Robolectric.buildService(PlayService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		click(R.id.last_main);
		// Both last and a msg broadcast are sent before the list arrives; the screen must still
		// end on the first station and its stream.
		main.sendBroadcast(new Intent("com.radiodev.play.msg").putExtra("msg", "444444"));
		Api.waitFor(() -> !Api.text(main, R.id.title_online).isEmpty());
		assertEquals("城市音乐台", Api.text(main, R.id.time_online));
		assertEquals(CITY, MediaPlayer.lastPlayed);
	}

	@Test
	public void startedTwiceNextStillStepsOneStation() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("is", 0)).setup().get();
		ServiceController<PlayService> service = Api.play(main);
		// Cleared so the wait below matches only the playback caused by the second start.
		MediaPlayer.lastPlayed = null;
		// A second start command, startId 2, for the running service must leave next stepping one
		// station, from the first to 新闻综合广播.
		service.startCommand(0, 2);
		Api.waitFor(() -> CITY.equals(MediaPlayer.lastPlayed));
		click(R.id.next_main);
		Api.waitFor(() -> !CITY.equals(MediaPlayer.lastPlayed));
		assertEquals("http://stream.radio.example/news.m3u8", MediaPlayer.lastPlayed);
		service.destroy();
	}
}
