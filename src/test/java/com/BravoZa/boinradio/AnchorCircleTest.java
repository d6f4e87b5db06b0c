/*
 * Exercises the anchor circle screens end to end. Tests seed users, posts, follows and collects
 * through Api.post. They then open activities with Robolectric and click through list rows, the
 * picture picker and the photo viewer. Each test checks what the screens show and what /quan/index
 * returns afterwards. The tests rely on the screens acting as the user that Api.loggedIn named
 * last. The helpers at the top write pictures to external storage, wait for lists, read row texts,
 * run the picker and simulate swipes.
 */
package com.BravoZa.boinradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.BravoZa.boinradio.activity.AnchorActivity;
import com.BravoZa.boinradio.activity.MainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Anchor circle, publishing with pictures, post detail and photos, collected posts; load more, cancel a collect, the 9-picture limit. */
@RunWith(RobolectricTestRunner.class)
public class AnchorCircleTest {

	@Before
	public void startServer() {
		Api.start();
	}

	/** Writes n small PNG pictures, each of its own colour, into a folder of the device's external storage. */
	private static void pictures(int n) throws Exception {
		// The picker lists folders from external storage, and this folder holds every picture the
		// test writes.
		File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Circle");
		folder.mkdirs();
		for (int i = 0; i < n; i++) {
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			// Each picture has a 16-pixel-wide bar placed 8 pixels further right than the last;
			// picture 2, for example, covers x 16 to 31.
			image.getGraphics().fillRect(8 * i, 0, 16, 48);
			// Files are named pa.png, pb.png and so on, with i choosing the letter.
			ImageIO.write(image, "png", new File(folder, "p" + (char) ('a' + i) + ".png"));
		}
	}

	/** Opens the circle on its all tab and waits for the posts. */
	private static ListView circle(Activity anchor) throws Exception {
		ListView list = (ListView) anchor.findViewById(R.id.id_listview);
		// Waits for the first answer to set an adapter. populateItems then lays the rows out so
		// getChildAt can reach them.
		Api.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks these cells of the first picture folder through the picker and hands them back to the publish screen. */
	private static void pick(PublishActivity publish, int... cells) throws Exception {
		publish.findViewById(R.id.addpic_public).performClick();
		// Peeks rather than pops, so the request stays queued for the picker built next. Its
		// intent is kept to match the result delivered below.
		Intent request = shadowOf(publish).peekNextStartedActivityForResult().intent;
		ImgFileListActivity folders = Api.next(publish, ImgFileListActivity.class);
		shadowOf((ListView) folders.findViewById(R.id.listView1)).performItemClick(0);
		ImgsActivity imgs = Api.next(folders, ImgsActivity.class);
		GridView grid = (GridView) imgs.findViewById(R.id.gridView1);
		for (int cell : cells)
			grid.getChildAt(cell).performClick();
		imgs.findViewById(R.id.button2).performClick();
		// The confirm button must finish the picker. Its result code and intent are then handed to
		// the publish screen as onActivityResult would receive them on a device.
		assertTrue(imgs.isFinishing());
		shadowOf(publish).receiveResult(request, shadowOf(imgs).getResultCode(), shadowOf(imgs).getResultIntent());
	}

	private static JSONArray posts(JSONObject request) throws Exception {
		// Reads a post list straight from the server, bypassing the screens, to check what they
		// stored.
		return Api.post("/quan/index", request).getJSONObject("data").getJSONArray("list");
	}

	private static void fling(View view, float from, float to) {
		// Three events 10 ms apart at y 300 form a horizontal swipe; a from larger than to swipes
		// left.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 300, 0));
	}

	@Test
	public void circleListsPostsCollectsOneOpensTheAuthorAndShowsFriendsPosts() throws Exception {
		JSONObject author = Api.loggedIn("主播甲");
		Api.post("/quan/add", Api.as(author).put("content", "甲的新帖"));
		JSONObject fan = Api.loggedIn("听众乙");
		// Seeding goes to the server directly. The fan follows the author so the friends tab has a
		// post to show.
		Api.post("/user/follow", Api.as(fan).put("id", author.getString("uid")));
		// is 0 opens the main screen as a phone-account user.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("is", 0)).setup().get();
		main.findViewById(R.id.anchor_lin).performClick();
		AnchorActivity anchor = Api.next(main, AnchorActivity.class);

		View row = circle(anchor).getChildAt(0);
		assertEquals("甲的新帖", text(row, R.id.content_anchor));
		assertEquals("主播甲", text(row, R.id.name_anchor));
		// Collecting from a row must agree in three places: the toast, the row's count text, and
		// the server's quan_type 2 list.
		row.findViewById(R.id.collect_anchor).performClick();
		Api.waitForToast("收藏成功！");
		// The row is fetched again after the collect so its updated count text is read.
		assertEquals("收藏   1", text(circle(anchor).getChildAt(0), R.id.collect_anchor));
		assertEquals("甲的新帖", posts(Api.as(fan).put("quan_type", 2)).getJSONObject(0).getString("content"));

		// Tapping the avatar must open the author's profile with the author's uid as userid.
		circle(anchor).getChildAt(0).findViewById(R.id.icon_anchor).performClick();
		Intent profile = shadowOf(anchor).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(author.getString("uid"), profile.getStringExtra("userid"));

		((RadioButton) anchor.findViewById(R.id.friends)).setChecked(true);
		// Idling lets the tab change send its request before circle waits for the list.
		shadowOf(Looper.getMainLooper()).idle();
		ListView friends = circle(anchor);
		// Only the followed author's single post appears on the friends tab.
		assertEquals(1, friends.getAdapter().getCount());
		assertEquals("甲的新帖", text(friends.getChildAt(0), R.id.content_anchor));
	}

	@Test
	public void publishesTextWithPicturesFromTheDeviceAndTheCircleShowsThem() throws Exception {
		pictures(3);
		JSONObject author = Api.loggedIn("主播丙");
		AnchorActivity anchor = Robolectric.buildActivity(AnchorActivity.class).setup().get();
		anchor.findViewById(R.id.publish).performClick();
		PublishActivity publish = Api.next(anchor, PublishActivity.class);
		// Sending with no text is refused before any picture is needed.
		publish.findViewById(R.id.send_publish).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		pick(publish, 0, 1, 2);
		GridView grid = (GridView) publish.findViewById(R.id.gridView);
		assertEquals(3, grid.getAdapter().getCount());
		shadowOf(grid).populateItems();
		// Deleting one strip item must drop the count from 3 to 2.
		grid.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		publish.findViewById(R.id.addpic_public).performClick();
		Intent request = shadowOf(publish).peekNextStartedActivityForResult().intent;
		Api.next(publish, ImgFileListActivity.class).findViewById(R.id.back_imgfile).performClick();
		// Backing out of the picker returns RESULT_CANCELED, which must leave the 2 chosen
		// pictures in place.
		shadowOf(publish).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(2, ((GridView) publish.findViewById(R.id.gridView)).getAdapter().getCount());

		((EditText) publish.findViewById(R.id.edit_publish)).setText("带图的帖子");
		publish.findViewById(R.id.send_publish).performClick();
		Api.waitForToast("发表成功!");
		assertTrue(publish.isFinishing());
		// touid asks the server for one author's posts, newest first.
		JSONObject post = posts(new JSONObject().put("touid", author.getString("uid"))).getJSONObject(0);
		assertEquals("带图的帖子", post.getString("content"));
		// pic_144 has one entry per uploaded picture, so 2 shows the deleted picture was not sent.
		assertEquals(2, post.getJSONArray("pic_144").length());

		View row = circle(Robolectric.buildActivity(AnchorActivity.class).setup().get()).getChildAt(0);
		assertEquals("带图的帖子", text(row, R.id.content_anchor));
		assertEquals(2, ((GridView) row.findViewById(R.id.photo_anchor)).getAdapter().getCount());
	}

	@Test
	public void postDetailShowsThePicturesOneByOneAndTakesAReply() throws Exception {
		pictures(3);
		Api.loggedIn("主播丁");
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
		pick(publish, 0, 1, 2);
		((EditText) publish.findViewById(R.id.edit_publish)).setText("三张图");
		publish.findViewById(R.id.send_publish).performClick();
		Api.waitForToast("发表成功!");
		AnchorActivity anchor = Robolectric.buildActivity(AnchorActivity.class).setup().get();
		// Tapping the row body opens the post's detail screen.
		circle(anchor).getChildAt(0).performClick();
		InfoActivity info = Api.next(anchor, InfoActivity.class);

		ListView replies = (ListView) info.findViewById(R.id.listview_info);
		Api.waitFor(() -> replies.getAdapter() != null);
		assertEquals("三张图", Api.text(info, R.id.content_info));
		assertEquals("主播丁", Api.text(info, R.id.name_info));
		GridView photos = (GridView) info.findViewById(R.id.photo_info);
		assertEquals(3, photos.getAdapter().getCount());
		shadowOf(photos).populateItems();
		// Item 1 is the second picture, so the viewer opens at 2/3.
		shadowOf(photos).performItemClick(1);
		PhotoActivity photo = Api.next(info, PhotoActivity.class);
		View flipper = photo.findViewById(R.id.viewflipper);
		assertEquals("2/3", Api.text(photo, R.id.size));
		// Swiping left moves forward and wraps from 3/3 to 1/3; swiping right from 1/3 wraps back
		// to 3/3.
		fling(flipper, 400, 100);
		assertEquals("3/3", Api.text(photo, R.id.size));
		fling(flipper, 400, 100);
		assertEquals("1/3", Api.text(photo, R.id.size));
		fling(flipper, 100, 400);
		assertEquals("3/3", Api.text(photo, R.id.size));

		((EditText) info.findViewById(R.id.edit_info)).setText("拍得好");
		info.findViewById(R.id.info_send).performClick();
		// Waits until the list holds two entries, the new reply being the second.
		Api.waitFor(() -> replies.getAdapter().getCount() == 2);
		shadowOf(replies).populateItems();
		assertEquals("拍得好", text(replies.getChildAt(1), R.id.content_info_item));
		assertEquals("回复   1", Api.text(info, R.id.reply_info));
	}

	@Test
	public void collectedPostsAreListedAndOpenTheirDetail() throws Exception {
		JSONObject author = Api.loggedIn("主播戊");
		Api.post("/quan/add", Api.as(author).put("content", "不收藏的帖"));
		Api.post("/quan/add", Api.as(author).put("content", "收藏的帖"));
		// The newest post, the second one added, is at index 0, and that is the post the fan
		// collects.
		String id = posts(new JSONObject().put("touid", author.getString("uid"))).getJSONObject(0).getString("quan_id");
		JSONObject fan = Api.loggedIn("听众己");
		Api.post("/user/favquan", Api.as(fan).put("id", id));
		CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();

		ListView list = (ListView) collect.findViewById(R.id.id_listview);
		Api.waitFor(() -> list.getAdapter() != null);
		// Only the one collected post is listed, not the author's other post.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		assertEquals("收藏的帖", text(list.getChildAt(0), R.id.content_anchor));
		assertEquals("收藏   1", text(list.getChildAt(0), R.id.collect_anchor));
		list.getChildAt(0).performClick();
		// The detail screen receives the post id under the touid extra.
		assertEquals(id, Api.next(collect, InfoActivity.class).getIntent().getStringExtra("touid"));
	}

	@Test
	public void moreThanTenPostsShowTheLoadMoreFooterWhichAddsPageTwo() throws Exception {
		JSONObject author = Api.loggedIn("主播庚");
		// 11 posts is one more than a page of 10, which makes the footer appear.
		for (int i = 1; i <= 11; i++)
			Api.post("/quan/add", Api.as(author).put("content", "第" + i + "帖"));
		ListView list = circle(Robolectric.buildActivity(AnchorActivity.class).setup().get());
		assertEquals(1, list.getFooterViewsCount());
		// The adapter counts the footer as well, hence the minus 1.
		assertEquals(10, list.getAdapter().getCount() - 1);
		Button more = (Button) list.getChildAt(list.getChildCount() - 1);
		assertEquals("查看更多", more.getText().toString());
		more.performClick();
		// Waits until page two's post has been added.
		Api.waitFor(() -> list.getAdapter().getCount() > 11);
		shadowOf(list).populateItems();
		// Rows stay newest first across both pages: page one holds posts 11 down to 2, and page
		// two adds post 1.
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 11; i++)
			shown.add(text(list.getChildAt(i), R.id.content_anchor));
		assertEquals("[第11帖, 第10帖, 第9帖, 第8帖, 第7帖, 第6帖, 第5帖, 第4帖, 第3帖, 第2帖, 第1帖]", shown.toString());
	}

	/** Waits until the list has loaded, taps its load-more footer and waits until that answer is shown. */
	private static void loadMore(ListView list) throws Exception {
		// Waits until the latest dialog has closed, so the list holds the answer before the footer
		// is tapped.
		Api.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(list).populateItems();
		// The last child is the load-more footer.
		list.getChildAt(list.getChildCount() - 1).performClick();
		Api.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Loads more, pulls the list down to reload it, loads more again; returns the first post the second load added. */
	private static String pageTwoAfterARefresh(Activity anchor) throws Exception {
		ListView list = circle(anchor);
		loadMore(list);
		SwipeRefreshLayout pull = (SwipeRefreshLayout) anchor.findViewById(R.id.refreshlayout);
		pull.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
		// isRefreshing turning false marks the reload as finished.
		Api.waitFor(() -> !pull.isRefreshing());
		loadMore(list);
		shadowOf(list).populateItems();
		// Row 10 is the first row of page two. With 20 posts, posts 20 to 11 fill page one, so 子10
		// leads page two only if the refresh reset paging to page one.
		return text(list.getChildAt(10), R.id.content_anchor);
	}

	@Test
	public void loadMoreAfterAPullToRefreshAddsPageTwoAgainOnBothTabs() throws Exception {
		JSONObject author = Api.loggedIn("主播子");
		for (int i = 1; i <= 20; i++)
			Api.post("/quan/add", Api.as(author).put("content", "子" + i));
		JSONObject fan = Api.loggedIn("听众丑");
		Api.post("/user/follow", Api.as(fan).put("id", author.getString("uid")));
		AnchorActivity anchor = Robolectric.buildActivity(AnchorActivity.class).setup().get();
		assertEquals("子10", pageTwoAfterARefresh(anchor));
		((RadioButton) anchor.findViewById(R.id.friends)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		// The same check on the friends tab requires that tab's own refresh to reset its paging
		// too.
		assertEquals("子10", pageTwoAfterARefresh(anchor));
	}

	@Test
	public void switchingTabsBeforeTheListArrivesShowsTheTabNowOpen() throws Exception {
		JSONObject author = Api.loggedIn("主播寅");
		Api.post("/quan/add", Api.as(author).put("content", "寅的帖"));
		AnchorActivity anchor = Robolectric.buildActivity(AnchorActivity.class).setup().get();
		((RadioButton) anchor.findViewById(R.id.friends)).setChecked(true);
		((RadioButton) anchor.findViewById(R.id.all)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("寅的帖", text(circle(anchor).getChildAt(0), R.id.content_anchor));
	}

	@Test
	public void collectedPostsLoadMoreAddsTheNextCollectedPosts() throws Exception {
		JSONObject author = Api.loggedIn("主播子");
		JSONObject fan = Api.loggedIn("听众丑");
		for (int i = 1; i <= 15; i++) {
			String id = Api.post("/quan/add", Api.as(author).put("content", "收藏第" + i + "帖")).getJSONObject("data").getString("quan_id");
			// Posts 1 to 11 are collected and 12 to 15 are not, so there are 11 collected posts: a
			// page of 10 plus one.
			if (i <= 11)
				Api.post("/user/favquan", Api.as(fan).put("id", id));
		}
		ListView list = (ListView) Robolectric.buildActivity(CollectActivity.class).setup().get().findViewById(R.id.id_listview);
		Api.waitFor(() -> list.getAdapter() != null);
		// The 11 adapter entries here are 10 posts plus the footer.
		assertEquals(11, list.getAdapter().getCount());
		// getView builds position 10, the footer, without layout, and clicking it requests page
		// two. After that, 11 posts plus the footer make 12 entries, with post 1 at position 10.
		list.getAdapter().getView(10, null, list).performClick();
		Api.waitFor(() -> list.getAdapter().getCount() > 11);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("收藏第1帖", text(list.getAdapter().getView(10, null, list), R.id.content_anchor));
	}

	@Test
	public void aSecondCollectTapCancelsTheCollect() throws Exception {
		JSONObject author = Api.loggedIn("主播辛");
		Api.post("/quan/add", Api.as(author).put("content", "收藏又取消"));
		JSONObject fan = Api.loggedIn("听众壬");
		ListView list = circle(Robolectric.buildActivity(AnchorActivity.class).setup().get());
		list.getChildAt(0).findViewById(R.id.collect_anchor).performClick();
		Api.waitForToast("收藏成功！");
		shadowOf(list).populateItems();
		// A second tap on the same row's collect removes the collect, so the server's collected
		// list is empty afterwards.
		list.getChildAt(0).findViewById(R.id.collect_anchor).performClick();
		Api.waitForToast("取消收藏！");
		assertEquals(0, posts(Api.as(fan).put("quan_type", 2)).length());
	}

	@Test
	public void thePickerTakesNineAndAPictureTakenOffTheStripFreesItsPlace() throws Exception {
		// 11 pictures ensure cells remain after ten taps, so cell 10 can be tapped later.
		pictures(11);
		Api.loggedIn("主播癸");
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
		publish.findViewById(R.id.addpic_public).performClick();
		ImgFileListActivity folders = Api.next(publish, ImgFileListActivity.class);
		ListView folderList = (ListView) folders.findViewById(R.id.listView1);
		shadowOf(folderList).populateItems();
		assertEquals("11张", text(folderList.getChildAt(0), R.id.filecount_textview));
		shadowOf(folderList).performItemClick(0);
		ImgsActivity imgs = Api.next(folders, ImgsActivity.class);
		GridView grid = (GridView) imgs.findViewById(R.id.gridView1);
		ViewGroup strip = (ViewGroup) imgs.findViewById(R.id.selected_image_layout);
		Button left = (Button) imgs.findViewById(R.id.button3);
		// Ten taps: the tenth exceeds the limit, so the strip keeps nine pictures and the limit
		// toast shows.
		for (int cell = 0; cell < 10; cell++)
			grid.getChildAt(cell).performClick();
		assertEquals(9, strip.getChildCount());
		assertEquals("最多选择9张照片！！", ShadowToast.getTextOfLatestToast());
		assertEquals("还可以选择(0)张", left.getText().toString());

		// Tapping a strip thumbnail removes it and frees one place.
		strip.getChildAt(0).performClick();
		assertEquals("可以选择(1)张", left.getText().toString());
		// Toasts are reset so the last check sees only what the tap on cell 10 shows.
		ShadowToast.reset();
		grid.getChildAt(10).performClick();
		assertEquals(9, strip.getChildCount());
		assertFalse(ShadowToast.showedToast("最多选择9张照片！！"));
	}
}
