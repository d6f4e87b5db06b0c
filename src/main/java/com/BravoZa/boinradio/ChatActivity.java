/*
 * Shows the message thread with one other user and lets the current user send to it. onCreate
 * reads the peer's id and name from the launching intent and the uid and token from shared
 * preferences. It then loads the thread with info(), starts ChatService with the same ids and
 * registers MyReceiver for "com.devuser.chat" broadcasts; onDestroy stops the service and
 * unregisters the receiver. info() and senddata() post encoded JSON to /user/usermsg and
 * /user/sendmsg, and a successful send calls info() again. Both info() and MyReceiver rebuild the
 * rows from data.list and set a new ChatAdapter, so the list is replaced, not appended to.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.adapter.ChatAdapter;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.StringUtils;
import com.BravoZa.boinradio.service.ChatService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends Activity{
	/**
	 * userid and username identify the other side of the conversation; userid is sent as "id" in
	 * every request and to the service.
	 */
	String userid,username,urlpath;
	ChatAdapter adapter;
	/**
	 * Shared by every response handler and the receiver, each of which overwrites it with the last
	 * decoded reply.
	 */
	JSONObject object;
	Dialog progressDialog;
	private JSONArray exhlist;
	Button send_fansinfo;
	EditText edit_fansinfo;
	private String uid;
	SwipeRefreshLayout refreshlayout_fans;		
	/**
	 * Each row is a map with keys ItemContent, ItemName, ItemId, ItemPic and check_type, filled
	 * from the server fields cont, display_name, user_id, avatar and check_type.
	 */
	ArrayList<HashMap<String, String>> listItem;
	ListView listview_fans;
	public SharedPreferences ud;
	private String token;
	TextView title_name;
	private String kApiURL = "http://api.radio-service.example";
	/**
	 * Only the send button is wired to this listener.
	 */
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_fansinfo:
				senddata();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Pull-to-refresh reloads the thread from page 1; the request's onFinish turns the spinner off
	 * again.
	 */
	SwipeRefreshLayout.OnRefreshListener onrefreshlistener=new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			info();
		}
	};
	MyReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		title_name=(TextView) findViewById(R.id.title_name);
		// The launching intent must carry extras holding "userid" and "username", because
		// getString is called on the bundle directly.
		Bundle bundle=this.getIntent().getExtras();
		userid=bundle.getString("userid");
		username=bundle.getString("username");
		urlpath=bundle.getString("urlpath");
		title_name.setText(username);
		listview_fans = (ListView)findViewById(R.id.listview_fansinfo);
		refreshlayout_fans=(SwipeRefreshLayout) findViewById(R.id.refreshlayout_fans);
		edit_fansinfo=(EditText) findViewById(R.id.edit_fansinfo);
		send_fansinfo=(Button) findViewById(R.id.send_fansinfo);
		listItem = new ArrayList<HashMap<String, String>>();
		send_fansinfo.setOnClickListener(click);
		refreshlayout_fans.setOnRefreshListener(onrefreshlistener);
		refreshlayout_fans.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
		info();
		// the service polls for new messages and broadcasts them back to MyReceiver
		Intent i = new Intent(ChatActivity.this, ChatService.class);
		// The service gets the current uid and token plus the peer id under "id", the same values
		// that info() sends.
		Bundle b= new Bundle();
		b.putString("uid", uid);
		b.putString("id", userid);
		b.putString("token", token);
		i.putExtras(b);
		startService(i);
		// Registered after the service starts and unregistered in onDestroy, so broadcasts update
		// the list only while this activity exists.
		receiver = new MyReceiver();
		IntentFilter filter =new IntentFilter();
		filter.addAction("com.devuser.chat");
        registerReceiver(receiver, filter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the service here ends the polling when the screen closes.
		stopService(new Intent(ChatActivity.this, ChatService.class));
        unregisterReceiver(receiver);
	}
	public void info(){
		JSONObject jsonObj = new JSONObject();
		try {
	            jsonObj.put("uid", uid);
	            jsonObj.put("token", token);
	            jsonObj.put("id", userid);
	            // Only page 1 is ever requested, so refreshing always shows the same first page.
	            jsonObj.put("page", 1);
	            jsonObj.put("appkey", "YOUR_APP_KEY");
	            jsonObj.put("phone_type", "android");
	            jsonObj.put("client_version", "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// request body is DES-encrypted, then Base64-encoded
		params.put("alldata",  Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", params+"");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/usermsg", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// Dismisses any dialog left from an earlier request before replacing the
						// field, so a refresh that overlaps a send does not leave a dialog on
						// screen with no reference to it.
						if (progressDialog != null) progressDialog.dismiss();
						progressDialog =new Dialog(ChatActivity.this,R.style.progress_dialog);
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
	                        Log.i("5555555555555", "datas" + datas);
	                        // A reply without "alldata" changes nothing, and onFinish still clears
	                        // the spinner and dialog.
	                        if (datas.has("alldata")) {
	                        	String realContent = datas.getString("alldata");
		                        Log.i("appdev11", realContent+"");
		                        byte []de=Base64.decode(realContent);
		                        realContent=StringUtils.DES.decrypt(de);
		                        Log.i("appdev22", realContent+"");
	                            object=new JSONObject(realContent);
	                            Log.i("appdev", object+"");
	                            int status = object.getInt("status");
	                            if (status == 1) {
	                            	// Every entry must have all five fields; a missing one throws
	                            	// JSONException, which shows the error toast and keeps the
	                            	// previous adapter. For example, a list of 3 entries yields 3
	                            	// row maps in server order.
	                            	exhlist=object.getJSONObject("data").getJSONArray("list");
	        						int f=exhlist.length();
	        						// A fresh list is built and handed to a new adapter, so the
	        						// adapter never shares a list that is being refilled.
	        						listItem = new ArrayList<HashMap<String, String>>();
	        						for(int i=0;i<f;i++){
	        							HashMap<String, String> map=new HashMap<String, String>();
	        							JSONObject fdata=(JSONObject)exhlist.get(i);
	        							String id=fdata.getString("user_id");
	        							String name=fdata.getString("display_name");
	        							String content=fdata.getString("cont");
	        							String check_type=fdata.getString("check_type");
	        							String picurl=fdata.getString("avatar");
		        						map.put("ItemContent", content);
										map.put("ItemName", name);
										map.put("ItemId", id);
										map.put("ItemPic", picurl);
										map.put("check_type", check_type);
	        							listItem.add(map);
	        						}
	        						adapter=new ChatAdapter(ChatActivity.this,listItem);
	        						listview_fans.setAdapter(adapter);
	                            }else{
	                            	String msg= object.getString("msg");
	        						Toast.makeText(ChatActivity.this,msg, Toast.LENGTH_LONG).show();
	                            }
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                        Toast.makeText(ChatActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
	                    } catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(ChatActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
					}
					}
					@Override
					public void onFailure(Throwable e, String response) {
						Toast.makeText(ChatActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
					}
					@Override
					public void onFinish() {
						// Runs after success and after failure alike, so the pull-to-refresh
						// spinner always stops.
						refreshlayout_fans.setRefreshing(false);
						progressDialog.dismiss();
					}
				});

	}
	private void senddata(){
		JSONObject jsonObj = new JSONObject();
		try {
	            jsonObj.put("uid", uid);
	            jsonObj.put("token", token);
	            jsonObj.put("id", userid);
	            // The text is sent as typed, and no empty check happens before the request.
	            jsonObj.put("content", edit_fansinfo.getText().toString());
	            jsonObj.put("appkey", "YOUR_APP_KEY");
	            jsonObj.put("phone_type", "android");
	            jsonObj.put("client_version", "1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",  Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", params+"");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/sendmsg", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						if (progressDialog != null) progressDialog.dismiss();
						progressDialog =new Dialog(ChatActivity.this,R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);					
						progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);					
					    TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("发送中...");
						progressDialog.show();
					}
					@Override
					public void onSuccess(JSONObject datas) {
						try {
	                        Log.i("5555555555555", "datas" + datas);
	                        if (datas.has("alldata")) {
	                        	String realContent = datas.getString("alldata");
		                        Log.i("appdev11", realContent+"");
		                        byte []de=Base64.decode(realContent);
		                        realContent=StringUtils.DES.decrypt(de);
		                        Log.i("appdev22", realContent+"");
	                            object=new JSONObject(realContent);
	                            Log.i("appdev111111111111111", object+"");
	                            int status = object.getInt("status");
	                            if (status == 1) {
	                            	// On success the thread is reloaded from the server and the
	                            	// input is cleared. On failure the typed text stays so it can
	                            	// be sent again.
	                            	info();
	                            	edit_fansinfo.setText(null);
	                            }else{
	                            	String msg= object.getString("msg");
	        						Toast.makeText(ChatActivity.this,msg, Toast.LENGTH_LONG).show();
	                            }
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                        Toast.makeText(ChatActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
	                    } catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(ChatActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
					}
					}
					@Override
					public void onFailure(Throwable e, String response) {
						Toast.makeText(ChatActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
					}
					@Override
					public void onFinish() {
						// Also stops the refresh spinner in case a pull-to-refresh was in progress
						// while sending.
						refreshlayout_fans.setRefreshing(false);
						progressDialog.dismiss();
					}
				});
	}
	/**
	 * Receives the service's broadcasts. The "msg" extra is parsed as plain JSON, without the
	 * Base64 and DES step that the HTTP replies go through.
	 */
	public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
           String res=intent.getStringExtra("msg");
           System.out.println("appdev---==" + res);
           try {
        	object=new JSONObject(res);
        	int status = object.getInt("status");
        	if (status == 1) {
        			// The old rows are cleared and the current adapter is notified before parsing.
        			// If a later field lookup throws, the view is left showing an empty list.
        			listItem.clear();
        			if (adapter != null) adapter.notifyDataSetChanged();
                	exhlist=object.getJSONObject("data").getJSONArray("list");
					int f=exhlist.length();
					listItem = new ArrayList<HashMap<String, String>>();
					for(int i=0;i<f;i++){
						HashMap<String, String> map=new HashMap<String, String>();
						JSONObject fdata=(JSONObject)exhlist.get(i);
						String id=fdata.getString("user_id");
						String name=fdata.getString("display_name");
						String content=fdata.getString("cont");
						String picurl=fdata.getString("avatar");
						String check_type=fdata.getString("check_type");
						map.put("ItemContent", content);
						map.put("ItemName", name);
						map.put("ItemId", id);
						map.put("ItemPic", picurl);
						map.put("check_type", check_type);
						listItem.add(map);
					}
					// Rebuilds the adapter in the same way as info()'s success path, with the same
					// row keys.
					adapter=new ChatAdapter(ChatActivity.this,listItem);
					listview_fans.setAdapter(adapter);
                    }else{
                    	String msg= object.getString("msg");
						Toast.makeText(ChatActivity.this,msg, Toast.LENGTH_LONG).show();
                    }
			} catch (JSONException e) {
				// Parse errors here are only logged; unlike info(), no toast is shown.
				e.printStackTrace();
			}
        }
    }
}
