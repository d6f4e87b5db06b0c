/*
 * Lists the goods returned by the server's goods-list endpoint and lets the user reload them by
 * pulling the list down. onCreate binds the views, reads the saved uid and token, and calls
 * postdata once; the swipe listener calls postdata again. postdata serializes a JSON request,
 * DES-encrypts and Base64-encodes it into a single "alldata" form field, and its response handler
 * reverses that encoding. The handler then rebuilds listItem from data.list and installs a new
 * StoreAdapter. A progress dialog covers each request and is dismissed, along with the refresh
 * spinner, when the request finishes.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.adapter.StoreAdapter;
import com.BravoZa.boinradio.base.Base64;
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

public class StoreActivity extends Activity {

	/**
	 * Base address of the service; postdata appends the endpoint path to it.
	 */
	private String kApiURL = "http://api.radio-service.example";
	public SharedPreferences ud;
	private String token, uid;
	Dialog progressDialog;
	SwipeRefreshLayout store_swipere_list;
	StoreAdapter adapter;
	int current_page = 1;
	ListView listview_store;
	JSONObject object;
	/**
	 * Rows for StoreAdapter, one map per goods item; replaced by a new list on every successful
	 * load rather than appended to.
	 */
	ArrayList<HashMap<String, String>> listItem;
	Button back_store, btnLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		store_swipere_list = (SwipeRefreshLayout) findViewById(R.id.store_swipere_list);
		listview_store = (ListView) findViewById(R.id.listview_store);
		back_store = (Button) findViewById(R.id.back_store);
		store_swipere_list.setOnRefreshListener(onrefreshlistener);

		store_swipere_list.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// uid and token come from the private preferences and fall back to an empty string when
		// absent; they are read once here, so every postdata call sends these same values.
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		listItem = new ArrayList<HashMap<String, String>>();

		back_store.setOnClickListener(click);
		postdata();
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StoreActivity.this.finish();
		}
	};

	SwipeRefreshLayout.OnRefreshListener onrefreshlistener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			postdata();
		}
	};

	private void postdata() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			// The page is always 1, so each refresh reloads the first page and replaces the list
			// rather than extending it.
			jsonObj.put("page", 1);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON text is turned into bytes with the platform default charset, DES-encrypted and
		// Base64-encoded; the server receives only this one field, and onSuccess undoes the same
		// two steps on the reply.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		Log.i("********", params + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/prize/goodslist", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// Dismissing any earlier dialog first keeps two quick refreshes from
						// leaving an orphaned dialog on screen.
						if (progressDialog != null) progressDialog.dismiss();
						progressDialog = new Dialog(StoreActivity.this,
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
							// A reply without "alldata" changes nothing; only onFinish runs to
							// close the dialog.
							if (datas.has("alldata")) {

								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", realContent + "");
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								Log.i("ysnaho22", realContent + "");
								object = new JSONObject(realContent);
								Log.i("yanshao", object + "");
								int status = object.getInt("status");
								// Only status 1 fills the list; any other status shows the
								// server's msg text and leaves the current list on screen.
								if (status == 1) {
									JSONObject data = object
											.getJSONObject("data");
									JSONArray exhlist = data
											.getJSONArray("list");
									int count = exhlist.length();
									listItem = new ArrayList<HashMap<String, String>>();

									for (int i = 0; i < count; i++) {
										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject fdata = (JSONObject) exhlist
												.get(i);

										// Each field is read with getString, which throws
										// JSONException when a key is missing, so one incomplete
										// item aborts the whole load and the catch below shows the
										// network toast instead.
										String goods_id = fdata.getString("goods_id");
										String picurl = fdata
												.getString("cover");
										String num = fdata
												.getString("expend_coin_num");
										String title = fdata.getString("title");
										String pic_800 = fdata.getString("cover_800");
										map.put("title", title);
										map.put("goods_id", goods_id);
										map.put("num", num);
										map.put("picurl", picurl);
										map.put("pic_800", pic_800);
										listItem.add(map);
									}
									adapter = new StoreAdapter(
											StoreActivity.this, listItem);
									System.out.println("ggggggg=" + listItem);
									// A footer button is added when the reply holds at least 10
									// items and the list has no footer yet; for example a first
									// load of 10 items adds it, and a later refresh of 10 finds a
									// footer count of 1 and adds none.
									if (count >= 10
											&& (listview_store
													.getFooterViewsCount() < 1)) {
										btnLoadMore = new Button(
												StoreActivity.this);
										btnLoadMore.setText("查看更多");
										btnLoadMore.setTextSize(18);
										btnLoadMore.setTextColor(Color
												.parseColor("#666666"));
										btnLoadMore.setBackgroundColor(Color
												.parseColor("#ffffff"));
										AbsListView.LayoutParams lparams = new AbsListView.LayoutParams(
												AbsListView.LayoutParams.MATCH_PARENT,
												AbsListView.LayoutParams.WRAP_CONTENT);
										btnLoadMore.setLayoutParams(lparams);
										btnLoadMore.setPadding(0, 20, 0, 20);
										listview_store.addFooterView(btnLoadMore);
										btnLoadMore
												.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(
															View v) {
													}
												});
									}
									
									listview_store.setAdapter(adapter);

								} else {
									String msg = object.getString("msg");
									Toast.makeText(StoreActivity.this, msg, Toast.LENGTH_LONG)
											.show();
								}
							}

						} catch (JSONException e) {
							// Decryption and parsing failures show the same message as a network
							// failure.
							e.printStackTrace();
							Toast.makeText(StoreActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(StoreActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Toast.makeText(StoreActivity.this, "无法访问,请重试或检查网络",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						// onFinish runs after success or failure, so both the refresh spinner and
						// the dialog shown in onStart are cleared either way.
						store_swipere_list.setRefreshing(false);
						progressDialog.dismiss();
					}
				});
	}
}
