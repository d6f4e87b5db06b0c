/*
 * Shows the users returned by the "/user/fllowerlist" endpoint for the user id passed in the
 * launch intent, with pull-to-refresh. The signed-in uid and token come from shared preferences in
 * onCreate, and postdata then runs once at startup and again on every swipe refresh. Each request
 * wraps its JSON payload in the "alldata" field, and the response handler unwraps the reply the
 * same way in reverse. It rebuilds listItem and sets a new FriendsAdapter, adding a single footer
 * button when a page holds at least 10 entries. onFinish stops the refresh spinner and closes the
 * loading dialog after both success and failure.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.adapter.FriendsAdapter;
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

public class FriendsActivity extends Activity {
	
	/**
	 * Base address that postdata prefixes to the endpoint path.
	 */
	private String kApiURL = "http://api.radio-service.example";
	SwipeRefreshLayout friends_swipere_list;
	ListView listview_friends;
	ImageView back_friends;
	/**
	 * Replaced by a new list on each successful response rather than appended to, so a refresh
	 * shows only the latest page.
	 */
	ArrayList<HashMap<String, String>> listItem;
	/**
	 * Created anew in each request's onStart; onFinish dismisses the one the latest request
	 * created.
	 */
	Dialog progressDialog;
	/**
	 * Holds the last decrypted response so the status and msg branches can read it.
	 */
	JSONObject object;
	public SharedPreferences ud;
	private String uid;
	private String token;	
	String userid;
	FriendsAdapter adapter;
	Button btnLoadMore;
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		
		friends_swipere_list = (SwipeRefreshLayout) findViewById(R.id.friends_swipere_list);
		listview_friends = (ListView) findViewById(R.id.listview_friends);
		 back_friends = (ImageView) findViewById(R.id.back_friends);
		 
		// A swipe reruns postdata with the same request as the first load.
		friends_swipere_list.setOnRefreshListener(onrefreshlistener);
		friends_swipere_list.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		  
		// 初始化用户数据存储
		ud = FriendsActivity.this.getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		// 获取当前用户登陆的用户Token
		token =  ud.getString("kUTOKEN_KEY", "");
		// 获得当前登陆的用户
		uid = ud.getString("kUID_KEY", ""); 	 	  
	   	
		// The activity must be started with an extras bundle, whose "userid" is sent as "touid" to
		// pick whose list is fetched.
		userid = getIntent().getExtras().getString("userid");
	    listItem = new ArrayList<HashMap<String,String>>();
		postdata();
		back_friends.setOnClickListener(click);
	}
	SwipeRefreshLayout.OnRefreshListener onrefreshlistener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			postdata();
		}
	};
	
	/**
	 * Builds the request payload, posts it asynchronously and fills the list view from the
	 * callbacks.
	 */
	private void postdata(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			// The page is fixed at 1, so every load and refresh asks for the first page only.
			jsonObj.put("page", 1);
			jsonObj.put("touid", userid);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The payload's JSON text is turned into bytes, encrypted, then Base64-encoded into the
		// single "alldata" form field; onSuccess undoes these steps in reverse order.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/fllowerlist", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						progressDialog = new Dialog( FriendsActivity.this, R.style.progress_dialog);  
				        progressDialog.setContentView(R.layout.dialog);  
				        progressDialog.setCanceledOnTouchOutside(false);
				        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
				        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);  
				        msg.setText("数据加载中");  
				        progressDialog.show();  
					}
					
					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555",new StringBuilder("datas").append(datas).toString());
							// A reply without "alldata" is ignored; the dialog is still closed by
							// onFinish.
							if(datas.has("alldata")){
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11",""+realContent);
								byte[] de = Base64.decode(realContent);

								realContent = StringUtils.DES.decrypt(de);
								Log.i("ysnaho22",""+realContent);
								object = new JSONObject(realContent);
								Log.i("yanshao",""+object);
								int status = object.getInt("status");
								if (status == 1) {
									// Each list element must carry all five string keys; a missing
									// one throws a JSONException that is caught below, before
									// setAdapter, so the view keeps its previous contents.
									JSONArray exhlist = object.getJSONObject("data").getJSONArray("list");
									int count = exhlist.length();
									listItem = new ArrayList<HashMap<String,String>>();
									for (int offset = 0; offset < count; offset++) {
										HashMap<String, String> map = new HashMap<String, String>();
										
										JSONObject fdata = (JSONObject) exhlist.get(offset);
										String user_id = fdata.getString("user_id");
										String picurl = fdata.getString("avatar");
										String f_uname = fdata.getString("display_name");
										String check_type=fdata.getString("check_type");
										String check_name=fdata.getString("check_name");
										map.put("check_type", check_type);
										map.put("user_id", user_id);
										map.put("check_name", check_name);
										map.put("picurl", picurl);
										map.put("f_uname", f_uname);
										
										listItem.add(map);
									}
									adapter = new FriendsAdapter(FriendsActivity.this, listItem);
									System.out.println("ggggggg="+listItem);
									// The footer is added only for a page of 10 or more, and the
									// footer count check keeps it to one button across refreshes:
									// two refreshes of 10 items add it on the first and skip it on
									// the second.
									if (count >= 10) {
										if (listview_friends.getFooterViewsCount() < 1) {
											
											btnLoadMore = new Button(FriendsActivity.this);
											btnLoadMore.setText("查看更多");
											btnLoadMore.setTextSize(18);
											btnLoadMore.setTextColor(Color
													.parseColor("#666666"));
											btnLoadMore.setBackgroundColor(Color
													.parseColor("#ffffff"));
											btnLoadMore
													.setLayoutParams(new AbsListView.LayoutParams(
															AbsListView.LayoutParams.FILL_PARENT,
															AbsListView.LayoutParams.WRAP_CONTENT));
											btnLoadMore.setPadding(0, 20, 0, 20);
											listview_friends.addFooterView(btnLoadMore);
											
											btnLoadMore.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
												}
											});
										}
									}
									// The footer is added before setAdapter because on older
									// Android versions a ListView only accepts footers added
									// before an adapter is set.
									listview_friends.setAdapter(adapter);
								} else if (status==-2){
									String msg = object.getString("msg");
									Toast.makeText(FriendsActivity.this, msg, Toast.LENGTH_LONG).show();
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
						Toast.makeText(FriendsActivity.this, "无法访问,请重试或检查网络" , Toast.LENGTH_LONG).show();
					}
					@Override
					public void onFinish() {
						// onFinish runs after both onSuccess and onFailure, so the spinner and
						// dialog are cleared either way.
						friends_swipere_list.setRefreshing(false);
						progressDialog.dismiss();
					};
				});
	
	}
	
	
}
