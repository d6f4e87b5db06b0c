/*
 * Shows one viewer-feedback topic: a header with title, description, date range and background
 * image, then a list of replies, plus a text box for posting a new reply. Each server call turns a
 * JSON payload into text, encrypts it with StringUtils.DES, Base64-encodes it and posts it as the
 * single form field alldata; each reply is unwrapped the same way in reverse before its status
 * field is read. info() loads the topic and its replies. send() posts a reply and on success calls
 * info() again, and a swipe-to-refresh also calls info(). onCreate also starts MyService with the
 * user and topic ids and registers MyReceiver, which rebuilds the reply list from broadcasts
 * carrying plain JSON; onDestroy stops that service and unregisters the receiver.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.adapter.FansInfoAdapter;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.StringUtils;
import com.BravoZa.boinradio.service.MyService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansinfoActivity extends Activity {
	MyService myService;//服务
	MyReceiver receiver;//广播
	EditText edit_fansinfo;
	Button send_fansinfo;
	String id;//观众ID
	/**
	 * Last list array parsed from a server reply or broadcast; replaced on each successful load.
	 */
	private JSONArray exhlist;	
	/**
	 * Rows handed to FansInfoAdapter, each map holding the keys ItemContent, ItemName, ItemId,
	 * ItemPic and check_type. A new list is built on every load, so the adapter is recreated
	 * rather than notified.
	 */
	ArrayList<HashMap<String, String>> listItem;//数据源
    FansInfoAdapter adapter;//观众反馈适配器
    /**
     * Most recent decoded response, shared by the info() and send() callbacks and by MyReceiver;
     * each overwrites it before reading status.
     */
    JSONObject object;
    /**
     * Header row kept between loads so the next successful load can remove it before adding a
     * fresh one, which keeps the list at one header.
     */
    RelativeLayout Headlayout;
	ImageLoader imageLoader;
	ListView listview_fans;//观众反馈列表
	SwipeRefreshLayout refreshlayout_fans;//刷新
	/**
	 * Loading dialog created in each request's onStart and dismissed in onFinish; a still-open one
	 * is dismissed first so dialogs do not stack.
	 */
	Dialog progressDialog;
	// 接口地址
	private String kApiURL = "http://api.radio.example";
	public SharedPreferences ud;
	/**
	 * Session values read from the UESRDATA preferences in onCreate; when nothing is stored they
	 * are empty strings and are still sent as they are.
	 */
	private  String token,uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fansinfo);
		imageLoader =new ImageLoader(this);
		listview_fans=(ListView)findViewById(R.id.listview_fansinfo);
		refreshlayout_fans=(SwipeRefreshLayout)findViewById(R.id.refreshlayout_fans);
		edit_fansinfo=(EditText)findViewById(R.id.edit_fansinfo);
		send_fansinfo=(Button)findViewById(R.id.send_fansinfo);
		//刷新
		refreshlayout_fans.setOnRefreshListener(onrefreshlistener);
		refreshlayout_fans.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		// getExtras() is used without a check, so the launching intent must carry extras with
		// touid or onCreate throws a NullPointerException.
		id= getIntent().getExtras().getString("touid");
		// Starts empty so MyReceiver's clear() has a list to work on even if a broadcast arrives
		// before the first load completes.
		listItem = new ArrayList<HashMap<String, String>>();
		// First load; its result arrives asynchronously through the handler callbacks in info().
		info();
		//发送观众信息
		send_fansinfo.setOnClickListener(click);
		//开启服务
    	Intent intent = new Intent(this,MyService.class);   			    
	    // The service receives the same uid, token and topic id that the HTTP requests here send.
	    Bundle bundle = new Bundle();
	    //将数据传递到服务
	    bundle.putString("uid", this.uid);
	    bundle.putString("id", this.id);
	    bundle.putString("token", this.token);
	    
	    intent.putExtras(bundle);
		startService(intent);
		//注册广播
	    receiver =new MyReceiver(); 
	    IntentFilter filter = new IntentFilter(); 
	    // Only broadcasts with this action reach MyReceiver; registration lasts until onDestroy.
	    filter.addAction("com.devuser");
	    registerReceiver(receiver, filter);
		
	}
	/*加载观众信息数据*/	
	public void info(){
		JSONObject jsonObj = new JSONObject ();
        try {
			jsonObj.put("uid", uid);
			jsonObj.put("token",token);
			jsonObj.put("fans_id", id);
			// Always asks for page 1.
			jsonObj.put("page", 1);
			jsonObj.put("appkey", "YOUR_APP_KEY");			
	        jsonObj.put("phone_type","android");
	        jsonObj.put("client_version", "1.0");			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
        // The JSON text becomes bytes in the platform default charset, is encrypted, then
        // Base64-encoded; the reply is expected to carry its payload under the same alldata key.
        params.put("alldata",  Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));//加密
        // 请求数据！
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/fans/view", params, new JsonHttpResponseHandler(){
			 @Override  
		        public void onStart() {
				 if (progressDialog != null) progressDialog.dismiss();
				 progressDialog = new Dialog(FansinfoActivity.this, R.style.progress_dialog);
				 progressDialog.setContentView(R.layout.dialog); //加载布局
				 progressDialog.setCanceledOnTouchOutside(false);
				 progressDialog.getWindow()
						.setBackgroundDrawableResource(android.R.color.transparent);
				 TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				 msg.setText("数据加载中");
				 progressDialog.show(); //显示
			 }
			@Override
            public void onSuccess(JSONObject datas) {
		        try {
		        	Log.i("5555555555555","datas"+datas);
		        	// A reply without alldata is ignored: no list update and no message.
		        	if(datas.has("alldata")){
		        		String realContent = datas.getString("alldata");
		        		Log.i("sampleuser11",""+realContent);
		                byte[] de = Base64.decode(realContent);
		                realContent = StringUtils.DES.decrypt(de);
		                Log.i("sampleuser22",""+realContent);
		                object= new JSONObject(realContent);
		                Log.i("sampleuser",""+object);
		                
		                
		        		int status = object.getInt("status");
		        		// Status 1 means success; any other value shows the server's msg text.
		        		if(status==1){
		        			// Without this removal, every refresh would stack one more header on
		        			// top of the list.
		        			if(listview_fans.getHeaderViewsCount()>0){	        				
		        	    		listview_fans.removeHeaderView(Headlayout);//如果添加过，先移除
		        	    	}
		        			// A fresh header is inflated on every load so its text and image match
		        			// the latest data.
		        			Headlayout =(RelativeLayout)RelativeLayout.inflate(FansinfoActivity.this, R.layout.fans_info_item, null);
		        			TextView headtitle = (TextView)Headlayout.findViewById(R.id.head_title);	//标题
		        			TextView headcontent = (TextView)Headlayout.findViewById(R.id.content_title);//内容
		        			TextView headtime = (TextView)Headlayout.findViewById(R.id.time_title);//时间
		        			ImageView head_bg = (ImageView)Headlayout.findViewById(R.id.head_bg);//背景
		        			headtitle.setText(object.getJSONObject("data").getJSONObject("info").getString("title"));		        			
		        			headcontent.setText(object.getJSONObject("data").getJSONObject("info").getString("about"));
		        			
		        			//去掉日期前5个字符（年份部分），只保留月-日
		        			String startime =object.getJSONObject("data").getJSONObject("info").getString("time_start_ymd");
		        			// substring(5) keeps everything from index 5 on: a 10-character value
		        			// keeps its last five characters. A value shorter than five characters
		        			// makes substring throw StringIndexOutOfBoundsException, which neither
		        			// catch clause below handles.
		        			startime = startime.substring(5, startime.length());
		        			String endtime =object.getJSONObject("data").getJSONObject("info").getString("time_end_ymd");
		        			endtime = endtime.substring(5, endtime.length());
		        			headtime.setText(startime+"至"+endtime);
		        			
		        			//背景图，无则默认显示
		        			String bgurl =object.getJSONObject("data").getJSONObject("info").getString("fanspic");
		        			// An empty fanspic falls back to the bundled bg_fans drawable;
		        			// otherwise ImageLoader fetches the URL into the header. Both branches
		        			// make the image visible.
		        			if(bgurl.equals("")||bgurl.isEmpty()){
		        				head_bg.setVisibility(View.VISIBLE);
		        				head_bg.setImageResource(R.drawable.bg_fans);
		        			}
		        			else{
		        				head_bg.setVisibility(View.VISIBLE);
		        				imageLoader.DisplayImage(bgurl,head_bg);
		        			}
		        			
		        			
		        			// Each entry must have all five string fields; a missing one throws
		        			// JSONException, which aborts the whole load and shows the network
		        			// error toast.
		        			exhlist = object.getJSONObject("data").getJSONArray("list");
		    		    	int f=exhlist.length();
		    		    	// Replaced rather than cleared, so the new adapter below gets a list
		    		    	// the previous adapter never held.
		    		    	listItem = new ArrayList<HashMap<String, String>>();
		        			for (int i = 0; i < f; i++) {		        				
		    	    			HashMap<String, String> map = new HashMap<String, String>();
		    	    			JSONObject fdata = (JSONObject) exhlist.get(i);
		    	    			String id = fdata.getString("user_id");
		    	    			String name=fdata.getString("user_name");
		    	    			String content = fdata.getString("content");
		    	    			String picurl = fdata.getString("avatar");
		    	    			String  check_type = fdata.getString("check_type");//发送状态
			    	    		map.put("ItemContent", content);
			    	    		map.put("ItemName", name);
			    	    		map.put("ItemId", id);					    	    		
			    	    		map.put("ItemPic", picurl);
			    	    		map.put("check_type", check_type);
	    			        	listItem.add(map);	    			        	
						    	}
							adapter = new FansInfoAdapter(
									FansinfoActivity.this, listItem);							    	
		        			//如果有加载更多就显示这个"查看更多"
		    		    	listview_fans.addHeaderView(Headlayout);
		    		    	// Ten or more entries count as a full page and add a load-more footer;
		    		    	// with f = 9 no footer is added. The footer count check adds it only
		    		    	// once, and later loads with fewer entries do not remove it.
		    		    	if(f>=10){
		    		    		if(listview_fans.getFooterViewsCount()<1){
									Button btnLoadMore = new Button(FansinfoActivity.this);
				    		    	btnLoadMore.setText("查看更多");
				    		    	btnLoadMore.setTextSize(18);
				    		    	btnLoadMore.setTextColor(Color.parseColor("#666666"));
				    		    	btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
				    		    	btnLoadMore.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,ListView.LayoutParams.WRAP_CONTENT));
				    		    	btnLoadMore.setPadding(0, 20, 0, 20);
				    		    	listview_fans.addFooterView(btnLoadMore);
		    		    		
				    		    	btnLoadMore.setOnClickListener(new View.OnClickListener() {//"查看更多"响应事件
										@Override
										public void onClick(View arg0) {
										}
									});
									
		    		    		
		    		    	}
		    		    	}
		    		    	// Setting the new adapter shows the rebuilt rows; return then skips
		    		    	// the error branch.
		    		    	listview_fans.setAdapter(adapter);
		    		    	return;
		        		}
		        		else{String msg = object.getString("msg");
		        			
		        			Toast.makeText(FansinfoActivity.this, msg,Toast.LENGTH_LONG).show();
		        		}
		        	}
				} catch (JSONException e) {			
						e.printStackTrace();
						// Parse failures and decode or decrypt failures (IOException) report the
						// same generic network message.
						Toast.makeText(FansinfoActivity.this, "无法访问,请重试或检查网络",Toast.LENGTH_LONG).show();
				}catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(FansinfoActivity.this, "无法访问,请重试或检查网络",Toast.LENGTH_LONG).show();
				}
		        
			}
			@Override        
	        public void onFailure(Throwable arg0, String arg1) {
	           Toast.makeText(FansinfoActivity.this, "无法访问,请重试或检查网络",Toast.LENGTH_LONG).show();       
	        }
	        @Override        
	        public void onFinish() {
	        	// onFinish follows success or failure, so the swipe indicator and dialog are
	        	// cleared either way; progressDialog was created in onStart.
	        	refreshlayout_fans.setRefreshing(false);//刷新完成，隐藏刷新	        	
	        	progressDialog.dismiss();	        
	        } 
		});
	}
	/*发送观众信息*/
	private void send(){		
		JSONObject jsonObj = new JSONObject ();
        try {
			jsonObj.put("uid", uid);
			jsonObj.put("token",token);
			jsonObj.put("fans_id", id);
			// Content is sent as typed, including an empty string; no length or blank check
			// happens here.
			jsonObj.put("content", edit_fansinfo.getText().toString());
			jsonObj.put("appkey", "YOUR_APP_KEY");			
			jsonObj.put("phone_type","android");
	        jsonObj.put("client_version", "1.0");	   	        
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
        params.put("alldata",  Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));//加密
        // 请求数据！
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/fans/reply", params, new JsonHttpResponseHandler(){
			 @Override  
		        public void onStart() {
				 if (progressDialog != null) progressDialog.dismiss();
				 progressDialog = new Dialog(FansinfoActivity.this, R.style.progress_dialog);
				 progressDialog.setContentView(R.layout.dialog); //加载布局
				 progressDialog.setCanceledOnTouchOutside(false);
				 progressDialog.getWindow()
						.setBackgroundDrawableResource(android.R.color.transparent);
				 TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				 msg.setText("数据加载中");
				 progressDialog.show(); //显示
			 }
			@Override
            public void onSuccess(JSONObject datas) {
		        try {
		        	Log.i("5555555555555","datas"+datas);
		        	if(datas.has("alldata")){
		        		String realContent = datas.getString("alldata");
		        		Log.i("sampleuser11",""+realContent);
		                byte[] de = Base64.decode(realContent);
		                realContent = StringUtils.DES.decrypt(de);
		                Log.i("sampleuser22",""+realContent);
		                object= new JSONObject(realContent);
		                Log.i("sampleuser",""+object);
		                
		                
		        		int status = object.getInt("status");
		        		if(status==1){
		        			// After a successful post the whole topic is reloaded through info()
		        			// rather than adding the reply locally, then the input box is emptied.
		        			info();
		        			edit_fansinfo.setText(null);
		        		}		        		
		        		else{String msg = object.getString("msg");
		        			
		        			Toast.makeText(FansinfoActivity.this, msg,Toast.LENGTH_LONG).show();
		        		}
		        	}
				} catch (JSONException e) {			
						e.printStackTrace();
						Toast.makeText(FansinfoActivity.this, "无法访问,请重试或检查网络",Toast.LENGTH_LONG).show();
				}catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(FansinfoActivity.this, "无法访问,请重试或检查网络",Toast.LENGTH_LONG).show();
				}
		        
			}
			@Override        
	        public void onFailure(Throwable arg0, String arg1) {
	           Toast.makeText(FansinfoActivity.this, "无法访问,请重试或检查网络",Toast.LENGTH_LONG).show();       
	        }
	        @Override        
	        public void onFinish() {
	        	// Also stops the swipe indicator, though a post is started by the send button
	        	// rather than by a swipe.
	        	refreshlayout_fans.setRefreshing(false);//刷新完成，隐藏刷新	        	
	        	progressDialog.dismiss();	        
	        } 
		});
	}
	//刷新操作
    SwipeRefreshLayout.OnRefreshListener onrefreshlistener =new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// A swipe reloads page 1 and rebuilds both the header and the list.
			info();
		}
	};
	/*OnClick监听*/
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the send button is attached to this listener, so any other id falls to the
			// no-op default.
			switch (v.getId()) {
			 case R.id.send_fansinfo:
				 send();
				break;
				default:break;
			
			}
		}
	};	
	
	//注销服务和注销广播
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the service started in onCreate and unregisters the receiver registered there;
		// without the unregister the receiver would outlive this activity.
		stopService(new Intent(this,MyService.class));
		unregisterReceiver(receiver);
	}
	
	//接受从服务里面发来的数据，刷新列表
	public class MyReceiver extends BroadcastReceiver{
    
        @Override
        public void onReceive(Context context, Intent intent) {
            // The msg extra is parsed directly as JSON, unlike HTTP replies, which are
            // Base64-decoded and decrypted first.
            String  msg = intent.getStringExtra("msg");     
            System.out.println("sampleuser---=="+msg);            
            try {
            	object= new JSONObject(msg);
            	int status = object.getInt("status");
        		if(status==1){
        			// The old list is emptied and its adapter notified before a new list and
        			// adapter replace them.
        			listItem.clear();
        			if(adapter!=null) adapter.notifyDataSetChanged();
        			exhlist = object.getJSONObject("data").getJSONArray("list");
    		    	int f=exhlist.length();
    		    	listItem = new ArrayList<HashMap<String, String>>();
        			for (int i = 0; i < f; i++) {		        				
    	    			HashMap<String, String> map = new HashMap<String, String>();
    	    			JSONObject fdata = (JSONObject) exhlist.get(i);
    	    			String id = fdata.getString("user_id");
    	    			String name=fdata.getString("user_name");
    	    			String content = fdata.getString("content");
    	    			String picurl = fdata.getString("avatar");
    	    			String  check_type = fdata.getString("check_type");//发送状态
	    	    		map.put("ItemContent", content);
	    	    		map.put("ItemName", name);
	    	    		map.put("ItemId", id);					    	    		
	    	    		map.put("ItemPic", picurl);
	    	    		map.put("check_type", check_type);
			        	listItem.add(map);	    			        	
				    	}
					adapter = new FansInfoAdapter(
							FansinfoActivity.this, listItem);							    	
        			//如果有加载更多就显示这个"查看更多"
    		    	if(f>=10){
    		    		if(listview_fans.getFooterViewsCount()<1){
							Button btnLoadMore = new Button(FansinfoActivity.this);
    		    			btnLoadMore.setText("查看更多");
    		    			btnLoadMore.setTextSize(18);
    		    			btnLoadMore.setTextColor(Color.parseColor("#666666"));
    		    			btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
    		    			btnLoadMore.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,ListView.LayoutParams.WRAP_CONTENT));
    		    			btnLoadMore.setPadding(0, 20, 0, 20);
    		    			listview_fans.addFooterView(btnLoadMore);
			    		
    		    			btnLoadMore.setOnClickListener(new View.OnClickListener() {//"查看更多"响应事件
								@Override
								public void onClick(View arg0) {
								}
							});
							
			    		
    		    		}
    			    	}
    		    	// Unlike info(), the header is left untouched; only the rows are replaced.
    		    	listview_fans.setAdapter(adapter);
    		    	
        			
        		}
        		else if(status==-2){String msg1 = object.getString("msg");
        			
        			Toast.makeText(FansinfoActivity.this, msg1,Toast.LENGTH_LONG).show();
        		}
    		} catch (JSONException e) {
    			// Parse failures are only printed, with no message to the user; if one happens
    			// after the clear above, the list stays empty until the next load.
    			e.printStackTrace();
    		}
        
        }
        
    }
}
