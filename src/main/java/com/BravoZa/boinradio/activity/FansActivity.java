/*
 * Shows a pull-to-refresh list of fan entries from the server. The list belongs to the signed-in
 * user, or to another user when the screen is opened with "or" set to 2 and a "userid" extra.
 * onCreate reads the uid and token that the login screen stored under UESRDATA, then calls
 * postdata. postdata encrypts a JSON request with DES, Base64-encodes it into the single alldata
 * form field, and decodes the reply the same way in reverse. A successful reply rebuilds listItem
 * and a new FansAdapter, and the item click listener reads rows back from that same listItem.
 * Swipe refresh calls postdata again.
 */
package com.BravoZa.boinradio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.AddActivity;
import com.BravoZa.boinradio.FansinfoActivity;
import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.adapter.FansAdapter;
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

public class FansActivity extends Activity{
	LinearLayout fans_lin;
	LinearLayout online_lin;
	LinearLayout anchor_lin;
	ListView listview_fans;
	Button add_fans;
	/**
	 * Base address only; postdata appends "/fans/index".
	 */
	private String kApiURL = "http://api.radio.example";
	public SharedPreferences ud;
	private JSONArray exhlist;
	ArrayList<HashMap<String, String>> listItem;
	JSONObject object;
	Dialog progressDialog;
	private String token;
	private String uid;
	String userid;
	String article_id;
	/**
	 * Mode from the launching intent: 1 for the user's own fans (as AnchorActivity sends), 2 for
	 * another user's, which also needs the "userid" extra.
	 */
	int from=1;
	FansAdapter adapter;
	SwipeRefreshLayout refreshlayout_fans;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		fans_lin=(LinearLayout) findViewById(R.id.fans_lin);
		online_lin=(LinearLayout) findViewById(R.id.online_lin);
		anchor_lin=(LinearLayout) findViewById(R.id.anchor_lin);
		listview_fans=(ListView) findViewById(R.id.listview_fans);
		add_fans=(Button) findViewById(R.id.add_fans);
		online_lin.setOnClickListener(click);
		anchor_lin.setOnClickListener(click);
		add_fans.setOnClickListener(click);
		refreshlayout_fans=(SwipeRefreshLayout) findViewById(R.id.refreshlayout_fans);
		refreshlayout_fans.setOnRefreshListener(onrefreshlistener);;
		refreshlayout_fans.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		// Both values are empty strings when no login has been saved. They are still sent, and the
		// server decides the result.
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
		Intent intent = getIntent();
		// Every launcher must put extras on the intent. A missing "or" key reads as 0, which
		// behaves like mode 1 because only 2 is checked.
		from=intent.getExtras().getInt("or");
		if (from==2) {
			userid=intent.getExtras().getString("userid");
		}
		postdata();
		listview_fans.setOnItemClickListener(listener);;
	}
	SwipeRefreshLayout.OnRefreshListener onrefreshlistener=new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			postdata();
		}
	};
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// listItem is the list behind the current adapter, so position picks the same row that
			// was drawn. Example: a row built from fans_id "7" gives tid "7", which is sent as
			// touid.
			HashMap<String, String> cmap = listItem.get(position);
			 String tid=cmap.get("ItemId");
			 String ptitle=cmap.get("ItemTitle");
			 String userid=cmap.get("ItemUser_id");
			Context ctx;
			 ctx  = FansActivity.this;
			 // Stores the tapped row's user_id under kUser_id in UESRDATA before FansinfoActivity
			 // starts. commit writes synchronously, so the value is saved before the next screen
			 // reads preferences.
			 ud = ctx.getSharedPreferences("UESRDATA",Context.MODE_PRIVATE);
			 SharedPreferences.Editor editor = ud.edit();
				editor.putString("kUser_id", userid);
				editor.commit();
			Log.i("ptitle", "ptitle="+ptitle);
			Intent it=new Intent(FansActivity.this, FansinfoActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("touid", tid);
			bundle.putString("touname", ptitle);
			it.putExtras(bundle);
			startActivityForResult(it, 2);
		}
	};
	
	/**
	 * page is always 1, so each load and each refresh fetches only the first page. touid is added
	 * only in mode 2.
	 */
	public void postdata(){
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			if (from==2) {
				jsonObj.put("touid", userid);
			}
			jsonObj.put("page", 1);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// Request format: JSON text to bytes in the platform default charset, then DES encryption,
		// then Base64, sent as form field alldata. onSuccess reverses these steps on the reply.
		params.put("alldata", Base64.encodeBytes((StringUtils.DES.encrypt(jsonObj
				.toString().getBytes()))));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/fans/index", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// A new dialog is made for each request here and dismissed in onFinish.
						progressDialog = new Dialog(FansActivity.this,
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
							// A reply without alldata changes nothing and shows no message.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", realContent + "");
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								Log.i("ysnaho22", realContent + "");
								object = new JSONObject(realContent);
								Log.i("ysnaho", "" + object);
								int status = object.getInt("status");
								// Status 1 replaces the list. Status -2 shows the server's msg.
								// Any other status leaves the screen unchanged.
								if (status == 1) {

									exhlist = object.getJSONObject("data").getJSONArray(
											"list");
									// Every field is read with getString, so a missing key in any
									// entry throws JSONException. The catch below then drops the
									// whole update, and the previous adapter stays in place.
									int f = exhlist.length();
									listItem = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < f; i++) {

										HashMap<String, String> map = new HashMap<String, String>();
										JSONObject fdata = (JSONObject) exhlist.get(i);
										String fans_id = fdata.getString("fans_id");
										String title = fdata.getString("title");
										String startime = fdata
												.getString("time_start_ymd");
										String endtime = fdata.getString("time_end_ymd");
										String content = fdata.getString("about");
										String picurl = fdata.getString("avatar");
										String pic = fdata.getString("fanspic");
										String user_id = fdata.getString("user_id");
										map.put("ItemContent", content);
										map.put("ItemTitle", title);
										map.put("ItemId", fans_id);
										map.put("ItemPic", picurl);
										map.put("ItemStarTime", startime);
										map.put("ItemEndTime", endtime);
										map.put("ItemUser_id", user_id);
										map.put("Itempic", pic);
										listItem.add(map);
									}
									// A new adapter is set on each load instead of updating the
									// old one.
									adapter = new FansAdapter(FansActivity.this,
											listItem);
									listview_fans.setAdapter(adapter);
		
								} else if (status == -2) {
									String msg = object.getString("msg");

									Toast.makeText(FansActivity.this, msg, Toast.LENGTH_LONG).show();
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
						Toast.makeText(FansActivity.this, "无法访问,请重试或检查网络",
								Toast.LENGTH_LONG).show();
					}

					// Runs after both success and failure. It stops the swipe spinner and closes
					// the dialog created in onStart.
					public void onFinish() {
						refreshlayout_fans.setRefreshing(false);
						progressDialog.dismiss();
					}

				});
	}
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.online_lin:
				finish();
				break;
			case R.id.anchor_lin:
				Intent inanchor=new Intent(FansActivity.this, AnchorActivity.class);
				startActivity(inanchor);
				finish();
				break;
			case R.id.add_fans:
				   Intent insta = new Intent(FansActivity.this,
						   AddActivity.class);
					// Opens AddActivity with request code 1000. This screen stays open underneath,
					// unlike the other two links, which finish it.
					startActivityForResult(insta, 1000);
				break;

		    default:
				break;
			}
		}
	};
}
