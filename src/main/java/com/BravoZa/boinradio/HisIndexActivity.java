/*
 * Shows one user's circle posts in a pull-to-refresh list and lets the viewer page through them
 * and favourite them. onCreate reads the session token and uid from preferences and the target
 * user from the launching Intent, then calls postdata. postdata fetches page 1 and rebuilds
 * listItem and a fresh anchorAdapter; loadMoreListView appends later pages to the same listItem,
 * and shoucang toggles a favourite and edits one row's count in place. Each request sends a JSON
 * body that is encrypted with StringUtils.DES and Base64-encoded into one "alldata" parameter, and
 * each response's "alldata" field is decoded and decrypted the reverse way before its "status" is
 * read. The page counter, the footer button and the progress dialog are fields shared between the
 * refresh, load-more and favourite flows.
 */
package com.BravoZa.boinradio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.adapter.GirdViewAdapter;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.Mygridview;
import com.BravoZa.boinradio.base.RoundImageView;
import com.BravoZa.boinradio.base.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisIndexActivity extends Activity {
	private boolean state = false;
	/** 全局变量 **/
	SwipeRefreshLayout refreshlayout;// 下拉刷新控件

	/**
	 * Session credentials read from preferences in onCreate and sent with every request; they are
	 * empty strings if nothing was stored.
	 */
	private String token;
	private String uid;

	public SharedPreferences ud;
	/**
	 * Same value as Context.MODE_PRIVATE, so the preferences file is readable only by this app.
	 */
	public static final int MODE_PRIVATE = 0;

	/**
	 * The "list" array of the most recent successful page response, rewritten by both postdata and
	 * load-more.
	 */
	private JSONArray exhlist;
	String quan_id;
	ListView list;
	/**
	 * Replaced by a new anchorAdapter on each successful refresh; load-more and favourite changes
	 * only call notifyDataSetChanged on it.
	 */
	BaseAdapter adapter;
	Dialog progressDialog;
	String userid;
	/**
	 * Footer that triggers loadMoreListView; created at most once while a footer is attached, and
	 * removed when a later page comes back empty.
	 */
	Button btnLoadMore;
	String article_id;
	int i;
	/**
	 * Row model shown by the adapter; each map holds ItemName, ItemViewnum, ItemContent,
	 * ItemReply_num, ItemFav_num, ItemId, ItemPic, ItemTime, ItemUserId and listpic as strings.
	 */
	ArrayList<HashMap<String, String>> listItem;
	ArrayList<HashMap<String, String>> listItem2;
	View view;
	private static final int SHUA_XIN = 1111;
	private String kApiURL = "http://api.service.example";
	private Thread mUiThread;
	/**
	 * Last decrypted response object, overwritten by every request handler.
	 */
	JSONObject object;
	String pic;

	JSONArray piclist;
	String picfileurl = "http://file.service.example/";
	/**
	 * Comma-joined picture URLs of the row being parsed, rebuilt for each row before it is stored
	 * under listpic.
	 */
	String picliste = "";
	/**
	 * Last page merged into listItem: set back to 1 by a refresh and raised by one only after a
	 * successful load-more.
	 */
	int current_page = 1;// 页数

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	TextView titlename;
	ArrayList<HashMap<String, String>> listIt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		list = (ListView) findViewById(R.id.id_listview);

		/** 初始化下拉控件 **/
		refreshlayout = (SwipeRefreshLayout) findViewById(R.id.refreshlayout);
		refreshlayout.setOnRefreshListener(onrefreshlistener);
		refreshlayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		Intent in = getIntent();
		// Precondition: the launching Intent must carry extras, otherwise getExtras returns null
		// and this throws; "userid" is the user whose posts are requested as touid.
		userid = in.getExtras().getString("userid");

		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setText(in.getExtras().getString("username") + "的圈贴");

		postdata();
	}

	/**
	 * Click handler taking the tapped view; only the back_circle view finishes the activity, every
	 * other id is ignored.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_circle:
			finish();
			break;
		default:
			break;
		}
	}

	/** 下拉刷新监听 **/
	SwipeRefreshLayout.OnRefreshListener onrefreshlistener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// A pull always reloads page 1 through postdata, which replaces the list and resets
			// paging instead of merging.
			postdata();
		}
	};

	/**
	 * Requests the first page of the target user's posts; progress and refresh state are handled
	 * in the response callbacks rather than here.
	 */
	public void postdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("page", 1);
			jsonObj.put("touid", userid);

			jsonObj.put("appkey", "APP_KEY_PLACEHOLDER");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The whole JSON body travels as one parameter: its bytes go through
		// StringUtils.DES.encrypt and are then Base64-encoded; the response is decoded in the
		// reverse order.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/quan/index", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// A blocking loading dialog is created for each request and stored in the
						// shared field so onFinish can dismiss it.
						progressDialog = new Dialog(HisIndexActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("数据加载中");
						progressDialog.show();
					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);

							// A response without an "alldata" field is ignored; onFinish still
							// closes the dialog and the refresh spinner.
							if (datas.has("alldata")) {
								String realContent = datas
										.getString("alldata");

								Log.i("ysnaho11", realContent + "");

								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);

								Log.i("ysnaho22", realContent + ""); // 解密后的结果

								object = new JSONObject(realContent);

								Log.i("ysnaho", "" + object);

								// Status 1 rebuilds the list, -2 shows the server's message, and
								// any other status leaves the screen unchanged without notice.
								int status = object.getInt("status");
								if(status == 1){
									// A refresh restarts paging, so the next load-more asks for
									// page 2.
									current_page = 1;
									exhlist = object.getJSONObject("data").getJSONArray("list");
									
									int f = exhlist.length();
									listItem = new ArrayList<HashMap<String, String>>();
									listItem2 = new ArrayList<HashMap<String, String>>();

									for (int i = 0; i < f; i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject fdata = (JSONObject) exhlist.get(i);
										quan_id = fdata.getString("quan_id");
										String content = fdata.getString("content");
										String view_num = fdata.getString("view_num");
										String picurl = fdata.getString("avatar");
										String time = fdata.getString("create_date");
										String name = fdata.getString("user_name");
										String uid = fdata.getString("user_id");

										String reply_num = fdata.getString("reply_num");
										String fav_num = fdata.getString("fav_num");
										piclist = fdata.getJSONArray("pic_144");

										// Example: pic_144 ["a.jpg","b.jpg"] gives "a.jpg,b.jpg";
										// an empty array gives two spaces, which getView treats as
										// no pictures because its length is not above 6.
										if(piclist.length()>0){
											String str = "";
											picliste = "";
											for(int a=0;a<piclist.length();a++){
												picliste += str +piclist.getString(a);
												str =",";
											}
										}else{
											picliste = "  ";
										}

										map.put("ItemName", name);
										map.put("ItemViewnum", view_num);
										map.put("ItemContent", content);
										map.put("ItemReply_num", reply_num);
										map.put("ItemFav_num", fav_num);
										map.put("ItemId", quan_id);
										map.put("ItemPic", picurl);
										map.put("ItemTime", time);
										map.put("ItemUserId", uid);
										map.put("listpic", picliste);
										listItem.add(map);
									}
									
									System.out.println("ggggggg="+listItem);

									// A new adapter over the new listItem, so rows from earlier
									// loads are dropped.
									adapter = new anchorAdapter(
											HisIndexActivity.this, listItem);

									// 如果不少于10条,判断是否有创建的footerview
									if (f >= 10 && list.getFooterViewsCount() < 1) {
										// 创建一个底部的按钮
										btnLoadMore = new Button(
												HisIndexActivity.this);
										// Reached only when page 1 returned at least 10 rows and
										// no footer is attached, so repeated refreshes never stack
										// buttons; a shorter first page gets no load-more button.
										btnLoadMore.setText("查看更多");
										btnLoadMore.setTextSize(18);
										btnLoadMore.setTextColor(Color
												.parseColor("#666666"));
										btnLoadMore.setBackgroundColor(Color
												.parseColor("#ffffff"));
										AbsListView.LayoutParams set = new AbsListView.LayoutParams(
												AbsListView.LayoutParams.MATCH_PARENT,
												AbsListView.LayoutParams.WRAP_CONTENT);
										btnLoadMore.setLayoutParams(set);
										btnLoadMore.setPadding(0, 20, 0, 20);

										// Clicking the footer starts a new loadMoreListView task
										// each time.
										list.addFooterView(btnLoadMore);
										// 为更多按钮添加监听事件
										btnLoadMore
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View arg0) {
														new loadMoreListView()
																.execute();
													}
												});
									}

									list.setAdapter(adapter);
									
								} else if (status == -2) {
									// Status -2 carries a readable server message, shown as is.
									String msg = object.getString("msg");
									Toast.makeText(HisIndexActivity.this, msg, Toast.LENGTH_LONG)
											.show();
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
						Toast.makeText(HisIndexActivity.this,
								"无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the spinner stops and
						// the dialog closes either way; it dismisses whichever dialog the shared
						// field holds at that moment.
						refreshlayout.setRefreshing(false);
						progressDialog.dismiss();
					}
				});
	}

	/** 收藏后更新列表 **/
	public void update(int position) {
		// Called after a successful favourite: it copies the row's fields into a new map with
		// ItemFav_num raised by one, for example "7" becomes "8", then swaps it in.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ItemName", listItem.get(position).get("ItemName"));
		map.put("ItemPic", listItem.get(position).get("ItemPic"));
		map.put("listpic", listItem.get(position).get("listpic"));
		map.put("ItemViewnum", listItem.get(position).get("ItemViewnum"));
		map.put("ItemContent", listItem.get(position).get("ItemContent"));
		map.put("ItemReply_num", listItem.get(position).get("ItemReply_num"));
		map.put("ItemTime", listItem.get(position).get("ItemTime"));
		map.put("ItemId", listItem.get(position).get("ItemId"));
		map.put("ItemUserId", listItem.get(position).get("ItemUserId"));
		// ItemFav_num must be an integer string, otherwise Integer.valueOf throws
		// NumberFormatException.
		int a = Integer.valueOf(listItem.get(position).get("ItemFav_num"));

		map.put("ItemFav_num", a + 1 + "");

		// The adapter reads the same listItem object, so replacing the element and notifying is
		// enough to redraw that row.
		listItem.set(position, map);
		adapter.notifyDataSetChanged();
	}

	// 收藏
	public void shoucang(final int post, String id) {

		// Toggles a favourite on post id for the row at post; the server decides the direction and
		// its reply is used to adjust the row's count locally, with no reload.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", id);
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);

			jsonObj.put("appkey", "APP_KEY_PLACEHOLDER");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();

		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/favquan", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);

							if (datas.has("alldata")) {
								String realContent = datas
										.getString("alldata");

								Log.i("ysnaho11", realContent + "");

								byte[] de = Base64.decode(realContent);

								realContent = StringUtils.DES.decrypt(de);

								Log.i("ysnaho22", realContent + ""); // 解密后的结果

								object = new JSONObject(realContent);

								System.out.println("yanshao=====" + object);

								int status = object.getInt("status");
								if (status == 1) {
									String msg = object.getString("msg");
									// Among status-1 replies, only this exact message counts as
									// adding a favourite; any other message is treated as removing
									// one.
									if (msg.equals("收藏成功")) {
										update(post);

										Toast.makeText(HisIndexActivity.this,
												"收藏成功！", Toast.LENGTH_LONG).show();
									} else {
										// Removal lowers the count in the existing map, for
										// example "8" becomes "7", instead of rebuilding it as
										// update does.
										listItem.get(post).put("ItemFav_num", Integer.valueOf(listItem.get(post).get("ItemFav_num")) - 1 + "");
										adapter.notifyDataSetChanged();
										Toast.makeText(HisIndexActivity.this,
												"取消收藏！", Toast.LENGTH_LONG).show();
									}

								} else if (status == -2) {
									String msg = object.getString("msg");
									Toast.makeText(HisIndexActivity.this, msg, Toast.LENGTH_LONG)
											.show();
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
						Toast.makeText(HisIndexActivity.this,
								"无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {

					}
				});

	}

	/**
	 * Binds each map in the row list to an anchor_item row: name, counts, content, time, avatar
	 * and an optional picture grid, plus click handlers for the row, the avatar and the favourite
	 * label.
	 */
	public class anchorAdapter extends BaseAdapter {

		ListView mListView;
		HashMap<String, String> postdata;
		Button zan;
		View vi;
		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;
		String url = null;
		private int clickTemp = -1;
		private boolean isRestore = false;

		public anchorAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Avatar images are loaded through ImageLoader with the application context.
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public void loadData() {
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across refreshes.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// 每次都重新创建条目视图
			RelativeLayout vi = null;
			ViewHolder holder = null;
			if (vi == null) {
				holder = new ViewHolder();

				vi = (RelativeLayout) inflater.inflate(R.layout.anchor_item, null);

				holder.name = (TextView) vi.findViewById(R.id.name_anchor);
				holder.collect_anchor = (TextView) vi
						.findViewById(R.id.collect_anchor);
				holder.photo = (Mygridview) vi.findViewById(R.id.photo_anchor);

				holder.icon = (RoundImageView) vi.findViewById(R.id.icon_anchor);
				holder.content = (TextView) vi
						.findViewById(R.id.content_anchor);
				holder.time = (TextView) vi.findViewById(R.id.time_anchor);
				holder.reply = (TextView) vi.findViewById(R.id.reply_anchor);
				holder.viewn = (TextView) vi.findViewById(R.id.view_anchor);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			// The map for this position; its text fields are shown directly, with the counts
			// prefixed by their labels.
			postdata = new HashMap<String, String>();
			postdata = data.get(position);

			// Setting all values in listview
			holder.name.setText(postdata.get("ItemName"));
			holder.collect_anchor.setText("收藏   "
					+ postdata.get("ItemFav_num"));
			holder.content.setText(postdata.get("ItemContent"));
			holder.time.setText(postdata.get("ItemTime"));
			holder.reply.setText("回复   " + postdata.get("ItemReply_num"));
			holder.viewn.setText("浏览   " + postdata.get("ItemViewnum"));

			final String urlpath = postdata.get("ItemPic");
			// An empty avatar URL shows the bundled default icon; otherwise ImageLoader fills the
			// view from the URL.
			if (urlpath.equals("") || urlpath.isEmpty()) {
				holder.icon.setVisibility(View.VISIBLE);
				holder.icon.setImageResource(R.drawable.icon_avatar);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(urlpath, holder.icon);
			}

			final String tid = postdata.get("ItemId");
			final String userid = postdata.get("ItemUserId");
			final String username = postdata.get("ItemName");

			// Tapping a row opens InfoActivity with the post's ItemId under the key "touid", using
			// request code 2.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(HisIndexActivity.this,
							InfoActivity.class);
					Bundle bun = new Bundle();
					bun.putString("touid", tid);
					it.putExtras(bun);
					startActivityForResult(it, 2);
				}
			});

			// The favourite label passes the row position, so shoucang knows which listItem entry
			// to update when the reply arrives.
			holder.collect_anchor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shoucang(position, tid);
				}
			});

			final String piclist = postdata.get("listpic");
			// Only a listpic longer than 6 characters is split into a grid; the two-space value
			// used for posts without pictures hides the grid instead.
			if (piclist.length() > 6) {
				// Each comma-separated URL becomes one {"url": ...} map for GirdViewAdapter; for
				// example "a.jpg,b.jpg" yields two cells.
				String[] listcon = piclist.split(",");
				ArrayList<HashMap<String, String>> itempic = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < listcon.length; i++) {
					HashMap<String, String> hasmap = new HashMap<String, String>();
					url = listcon[i];
					hasmap.put("url", url);
					itempic.add(hasmap);
					System.out.println("url" + i + "=" + url);
				}

				GirdViewAdapter girdViewAdapter = new GirdViewAdapter(
						HisIndexActivity.this, itempic);
				holder.photo.setAdapter(girdViewAdapter);
			} else {
				holder.photo.setVisibility(View.GONE);
			}

			// Tapping the avatar opens UserInfoActivity with that post author's name, id and
			// avatar URL.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(HisIndexActivity.this,
							UserInfoActivity.class);
					Bundle bun = new Bundle();
					bun.putString("username", username);
					bun.putString("userid", userid);
					bun.putString("urlpath", urlpath);
					it.putExtras(bun);
					startActivityForResult(it, 2);
				}
			});

			return vi;
		}

		class ViewHolder {

			private TextView name;
			private TextView collect_anchor;
			private Mygridview photo;
			private RoundImageView icon;
			TextView viewn;
			TextView content;
			TextView reply;
			private TextView time;
		}
	}

	/**
	 * Loads the next page and appends it to listItem; the request is posted from the UI thread and
	 * finishes in its own callbacks.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Replaces the shared progressDialog field with a load-more dialog, which the
			// request's onFinish dismisses.
			progressDialog = new Dialog(HisIndexActivity.this,
					R.style.progress_dialog);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			TextView msg = (TextView) progressDialog
					.findViewById(R.id.id_tv_loadingmsg);
			msg.setText("加载更多中...");
			progressDialog.show();
		}

		@Override
		@SuppressLint("ShowToast")
		protected Void doInBackground(Void... params) {
			// The request is built and posted inside runOnUiThread, so doInBackground returns at
			// once and onPostExecute runs before the response arrives.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					String URL = kApiURL + "/quan/index";
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("uid", uid);
						jsonObj.put("token", token);
						// Asks for the page after current_page; for example after a refresh
						// current_page is 1, so page 2 is requested.
						jsonObj.put("type", 0);
						jsonObj.put("touid", userid);
						jsonObj.put("page", current_page + 1);

						jsonObj.put("appkey", "APP_KEY_PLACEHOLDER");
						jsonObj.put("phone_type", "android");
						jsonObj.put("client_version", "1.0");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					RequestParams params = new RequestParams();
					params.put("alldata",
							Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
									.toString().getBytes())));
					Log.i("********", "" + params);

					AsyncHttpClient client = new AsyncHttpClient();
					client.post(URL, params, new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(JSONObject datas) {
							try {
								Log.i("5555555555555", "datas" + datas);

								if (datas.has("alldata")) {
									String realContent = datas
											.getString("alldata");

									Log.i("ysnaho11", realContent + "");

									byte[] de = Base64.decode(realContent);
									realContent = StringUtils.DES.decrypt(de);

									Log.i("ysnaho22", realContent + ""); // 解密后的结果

									object = new JSONObject(realContent);

									Log.i("ysnaho", "" + object);

									int status = object.getInt("status");
									if (status == 1) {
										// The counter advances only on status 1, so a failed or
										// rejected request repeats the same page on the next tap.
										current_page++;
										exhlist = object.getJSONObject("data")
												.getJSONArray("list");
										int f = exhlist.length();
										// A non-empty page is appended to the same listItem and
										// shown with notifyDataSetChanged, keeping the scroll
										// position.
										if (f > 0) {

											for (int i = 0; i < f; i++) {
												HashMap<String, String> map = new HashMap<String, String>();
												JSONObject fdata = (JSONObject) exhlist.get(i);
												quan_id = fdata.getString("quan_id");
												String content = fdata.getString("content");
												String view_num = fdata.getString("view_num");
												String picurl = fdata.getString("avatar");
												String time = fdata.getString("create_date");
												String name = fdata.getString("user_name");
												String uid = fdata.getString("user_id");

												String reply_num = fdata.getString("reply_num");
												String fav_num = fdata.getString("fav_num");
												piclist = fdata.getJSONArray("pic_144");

												if(piclist.length()>0){
													String str = "";
													picliste = "";
													for(int a=0;a<piclist.length();a++){
														picliste += str +piclist.getString(a);
														str =",";
													}
												}else{
													picliste = "  ";
												}

												map.put("ItemName", name);
												map.put("ItemViewnum", view_num);
												map.put("ItemContent", content);
												map.put("ItemReply_num", reply_num);
												map.put("ItemFav_num", fav_num);
												map.put("ItemId", quan_id);
												map.put("ItemPic", picurl);
												map.put("ItemTime", time);
												map.put("ItemUserId", uid);
												map.put("listpic", picliste);
												listItem.add(map);

											}
											System.out.println("ggggggg="+listItem);
											adapter.notifyDataSetChanged();

										} else {
											// An empty page means the end: the footer is removed
											// so no more pages can be requested until a refresh
											// with 10 or more rows adds it back.
											list.removeFooterView(btnLoadMore);
											Toast.makeText(HisIndexActivity.this,
													"没有更多数据！",Toast.LENGTH_SHORT).show();
										}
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
							Toast.makeText(HisIndexActivity.this,
									"无法访问,请重试或检查网络",Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFinish() {
							// Closes the load-more dialog whether the request succeeded or failed.
							progressDialog.dismiss();
						}
					});
				}
			});
			return null;
		}

		protected void onPostExecute(Void unused) {
		}
	}

}
