/*
 * Shows a paged feed of posts in a ListView, loaded from the "/quan/index" endpoint, with
 * pull-to-refresh, a "load more" footer button and a favorite action on each row. Every request
 * body is a JSON object that is DES-encrypted through StringUtils.DES, Base64-encoded and sent as
 * the single form field "alldata"; replies carry the same field and are decoded in reverse into
 * JSON with "status" and, for lists, "data.list". postdata fetches page 1 and rebuilds listItem
 * and the adapter; loadMoreListView appends later pages to that same listItem and notifies the
 * adapter; shoucang posts a favorite and, on success, update raises that row's count. These paths
 * share fragment fields such as listItem, adapter, current_page and progressDialog, so load-more
 * and favorites depend on a first successful postdata.
 */
package com.BravoZa.boinradio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.InfoActivity;
import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.UserInfoActivity;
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

public class AllFragment extends Fragment{
	View view;
	ListView list;
	private String token;
	private boolean state = false;
	public SharedPreferences ud;
	private JSONArray exhlist;
	String article_id;
	private String uid;
	Dialog progressDialog;
	/**
	 * Overwritten by every decoded reply, whether it comes from postdata, load-more or shoucang;
	 * exhlist above is likewise replaced by each page's list.
	 */
	JSONObject object;
	/**
	 * Base URL; each request appends a path such as "/quan/index" or "/user/favquan".
	 */
	private String kApiURL = "http://api.radioapp.example";
	String pic;
	/**
	 * Compared against the current thread in runOnUiThread; it is never assigned in this class, so
	 * it stays null.
	 */
	private Thread mUiThread;
	/**
	 * Same value (0) as Context.MODE_PRIVATE, used when opening the user preferences below.
	 */
	public static final int MODE_PRIVATE = 0;
	private static final int SHUA_XIN = 1111;
	String picfileurl = "http://file.radioapp.example/";
	/**
	 * Inflates the layout, wires the swipe refresh listener, reads the stored user id and token
	 * and starts the first-page request at once, so the list fills as soon as the view is created.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.all_fragment, null);
		list = (ListView) view.findViewById(R.id.id_listview);
		refreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshlayout);
		refreshlayout.setOnRefreshListener(onrefreshlistener);
		refreshlayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// 获取用户ID和token如果没登陆为空
		ud = getActivity().getSharedPreferences("UESRDATA", MODE_PRIVATE);
		// Both default to "" when nobody is logged in, and those empty strings are still sent in
		// every request body.
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		postdata();
		return view;
	}
	
	/**
	 * Requests page 1 of the feed; called on creation and on every pull-to-refresh. A successful
	 * reply replaces listItem and the adapter entirely, so pages added by load-more are dropped on
	 * refresh.
	 */
	public void  postdata(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid",uid);
			jsonObj.put("token",token);
			jsonObj.put("quan_type",0);
			jsonObj.put("page",1);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}                                                                            
		RequestParams params = new RequestParams();
		// Encoding order is JSON text, then bytes, then DES encryption, then Base64; onSuccess
		// decodes the reply in the reverse order.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", params+"");
		AsyncHttpClient client = new AsyncHttpClient();
		String API_LOGIN = "/quan/index";
		String URL = kApiURL + API_LOGIN;
		client.post(URL, params,
				new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Initiated the request
				if (getActivity() == null) return;
				// The dialog goes into the shared progressDialog field so onFinish can dismiss it;
				// loadMoreListView reuses the same field.
				progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				msg.setText("数据加载中");
				progressDialog.show();
			}
			@Override
			public void onSuccess(JSONObject datas) {
				// Callbacks may arrive after the fragment is detached; getActivity() is then null
				// and nothing is touched.
				if (getActivity() == null) return;
				try {
					Log.i("5555555555555", "datas" + datas);
					// A reply without "alldata" is ignored silently; bad Base64, decryption
					// failures or missing JSON keys end in the catch blocks with only a stack
					// trace.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						Log.i("kestrel11", realContent + "");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						Log.i("kestrel22", realContent + "");
						object = new JSONObject(realContent);
						Log.i("kestrel", object + "");
						int status = object.getInt("status");
						
						// Status 1 carries data.list, -2 carries a message shown as a toast, and
						// any other status is ignored.
						if (status == 1) {
							exhlist = object.getJSONObject("data").getJSONArray("list");
							// f is the number of posts on this page; it also decides below whether
							// the load-more footer is added.
							final int f = exhlist.length();
							listItem = new ArrayList<HashMap<String, String>>();
							listItem2 = new ArrayList<HashMap<String, String>>();
							// 生成动态数组，加入数据
							for (int i = 0; i < f; i++) {
								// 具体赋值
								HashMap<String, String> map = new HashMap<String, String>();
								// Each post becomes a map of strings under the keys that getView
								// and update read ("ItemName", "listpic", "check_type" and so on);
								// getString throws JSONException for a missing key, which abandons
								// the whole page.
								JSONObject fdata = (JSONObject) exhlist.get(i);
								quan_id = fdata.getString("quan_id");
								String content =  fdata.getString("content");
								String view_num =  fdata.getString("view_num");
								String picurl =  fdata.getString("avatar");
								String time =  fdata.getString("create_date");
								String name =  fdata.getString("user_name");
								String uid =  fdata.getString("user_id");
								String reply_num =  fdata.getString("reply_num");
								String fav_num =  fdata.getString("fav_num");
								String check_type =  fdata.getString("check_type");
								// Picture URLs are joined with commas into picliste, e.g.
								// ["a.jpg","b.jpg"] gives "a.jpg,b.jpg". An empty array yields two
								// spaces, whose length 2 fails the length > 6 check in getView, so
								// that row's picture grid is hidden.
								piclist = fdata.getJSONArray("pic_144");
								if(piclist.length()>0){
									picliste = "";
									 for(int r=0; r<piclist.length(); r++){
										picliste += (r > 0 ? "," : "") + piclist.getString(r);
									 }
								}else {
									picliste = "  ";
								}
								  map.put("ItemName", name); 
								  map.put("ItemViewnum", view_num); 
								  map.put("ItemContent", content );
								  map.put("ItemReply_num", reply_num);
								  map.put("ItemFav_num", fav_num);
								  map.put("ItemId", quan_id); 
								  map.put("ItemPic", picurl);
								  map.put("ItemTime", time);
								  map.put("ItemUserId", uid);
							      map.put("listpic", picliste); 
								  map.put("check_type",check_type);
								// 加入动态数组中
								listItem.add(map);
							}
							  System.out.println("ggggggg="+listItem);
							// The adapter keeps a reference to listItem, which is why
							// loadMoreListView can append to listItem and then just call
							// notifyDataSetChanged.
							adapter = new anchorAdapter(getActivity(), listItem);
							// 返回记录数不少于10条时,服务器上可能还有需要加载的数据
							if (f >= 10) {
								// 判断footerView是否已经添加,如果没有就添加,这样可避免重复添加
								if (list.getFooterViewsCount() < 1) {
									// loadMoreListView removes this button once a later page comes
									// back empty, so the footer count drops to 0 and a later
									// refresh with 10 or more posts can add it again.
									btnLoadMore = new Button(getActivity());
									btnLoadMore.setText("查看更多");
									btnLoadMore.setTextSize(18);
									btnLoadMore.setTextColor(Color.parseColor("#666666"));
									btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
									btnLoadMore.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
									btnLoadMore.setPadding(0, 20, 0, 20);
									list.addFooterView(btnLoadMore);
									btnLoadMore.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											new loadMoreListView().execute();
										}
									});
								}
							}
							// Set after the footer is added; on older Android versions a footer
							// cannot be added once an adapter is set.
							list.setAdapter(adapter);
						}  else if(status==-2){
							String msg = object.getString("msg");
							Toast toast = Toast.makeText(getActivity(), msg,
									Toast.LENGTH_LONG);
							toast.show();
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
					if (getActivity() == null) return;
					Toast toast = Toast.makeText(getActivity(),
							"无法访问,请重试或检查网络", Toast.LENGTH_LONG);
					toast.show();
			}
			@Override
			public void onFinish() {
				// 隐藏异步加载框
				if (getActivity() == null) return;
				// Stops the pull-to-refresh spinner and closes the dialog opened in onStart, on
				// success and on failure alike.
				refreshlayout.setRefreshing(false);
				progressDialog.dismiss();
			}
		});
	}
	
	
	
	int i;
	BaseAdapter adapter;
	/**
	 * Backing list of post maps: created by postdata, appended by loadMoreListView, read by
	 * anchorAdapter and edited by position in update.
	 */
	ArrayList<HashMap<String, String>> listItem;
	ArrayList<HashMap<String, String>> listItem2;
	ArrayList<HashMap<String, String>> listIt;
	String quan_id;
	JSONArray piclist;
	/**
	 * Scratch values overwritten for each post while its picture string is built; the finished
	 * string is copied into the post's map under "listpic".
	 */
	String picliste = "";
	
	// 自定义适配器
	public class anchorAdapter extends BaseAdapter {  
		
		private LayoutInflater inflater = null;
		Button zan;
		private Activity activity;
		private ArrayList<HashMap<String, String>> data;
		String url = null;
    	HashMap<String, String> postdata;
		private int clickTemp = -1;
		View vi;
	    public ImageLoader imageLoader ;
	    ListView mListView;
	    private boolean isRestore = false;
		/**
		 * Binds rows to the list of post maps d, which is held by reference rather than copied, so
		 * appends made by the fragment appear after notifyDataSetChanged.
		 */
		public anchorAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
			data = d;
			// 初始化inflater
			this.inflater = (LayoutInflater) this.activity  
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    // Built on the application context and used to fetch avatar images in getView.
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
			return position;   
		}  
	
		/**
		 * Builds a row from the post map at position: texts, check badge, avatar, picture grid and
		 * three click listeners. The listeners capture this row's post id, user id and name as
		 * final locals, so each row opens its own detail or profile.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
		RelativeLayout vi = null;  
		final ViewHolder viewHolder;
		// 每次都重新加载条目布局
		if (vi == null) {
		viewHolder = new ViewHolder();
		vi = (RelativeLayout) inflater.inflate(R.layout.anchor_item, null);
		viewHolder.name = (TextView) vi.findViewById(R.id.name_anchor); 
		viewHolder.collect_anchor = (TextView) vi.findViewById(R.id.collect_anchor); 
		viewHolder.photo = (Mygridview)vi.findViewById(R.id.photo_anchor);
		viewHolder.icon = (RoundImageView) vi.findViewById(R.id.icon_anchor); 
		viewHolder.content = (TextView) vi.findViewById(R.id.content_anchor);
		viewHolder.time = (TextView) vi.findViewById(R.id.time_anchor); 
		viewHolder.reply = (TextView) vi.findViewById(R.id.reply_anchor); 
		viewHolder.viewn = (TextView) vi.findViewById(R.id.view_anchor); 
		viewHolder.is_check = (TextView) vi.findViewById(R.id.is_check); 
		vi.setTag(viewHolder);
		} else {
		viewHolder = (ViewHolder) vi.getTag();
		}
		// This is the adapter field postdata, not the fragment method of the same name; it holds
		// the current row's map.
		postdata = new HashMap<String,String>();
		postdata = data.get(position);//取值
		viewHolder.name.setText(postdata.get("ItemName"));
		viewHolder.collect_anchor.setText("收藏   "+postdata.get("ItemFav_num"));
		viewHolder.content.setText(postdata.get("ItemContent"));
		viewHolder.time.setText(postdata.get("ItemTime"));
		viewHolder.reply.setText("回复   "+postdata.get("ItemReply_num"));
		viewHolder.viewn.setText("浏览   "+postdata.get("ItemViewnum"));
		// check_type "1" shows the yes badge and "0" the no badge; any other value leaves the
		// background from the row layout.
		if(postdata.get("check_type").equals("1")){
			viewHolder.is_check.setBackgroundResource(R.drawable.icon_check_yes);
		}
		else if(postdata.get("check_type").equals("0")){
			viewHolder.is_check.setBackgroundResource(R.drawable.icon_check_no);
		}
		final String urlpath = postdata.get("ItemPic");
		// An empty avatar URL falls back to the bundled icon_avatar drawable; otherwise
		// ImageLoader fetches the URL into the round image.
		if (!urlpath.equals("") && !urlpath.isEmpty()) {
		viewHolder.icon.setVisibility(View.VISIBLE);
		imageLoader.DisplayImage(urlpath, viewHolder.icon);
		} else {
		viewHolder.icon.setVisibility(View.VISIBLE);
		viewHolder.icon.setImageResource(R.drawable.icon_avatar);
		}
		final String tid = postdata.get("ItemId");
		final String userid = postdata.get("ItemUserId");
		final String username = postdata.get("ItemName");
		// Tapping the row opens InfoActivity with this post's ItemId passed as "touid", using
		// request code 2.
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), InfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("touid", tid);
			    it.putExtras(bundle);
			    startActivityForResult(it, 2);
			}
		});
		viewHolder.collect_anchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shoucang(position, tid);//position用于收藏成功后更新该条目的收藏数
			}
		});
		final String piclist = postdata.get("listpic");
		// Rows whose listpic is longer than 6 characters get a grid: the string is split on
		// commas, e.g. "a.jpg,b.jpg" gives two entries, each wrapped as a map under "url" for
		// GirdViewAdapter. The two-space value stored for posts without pictures falls into the
		// else branch.
		if (piclist.length()>6) {
			ArrayList<HashMap<String, String>> itempic = new ArrayList<HashMap<String, String>>();
			String[] urls = piclist.split(",");
			for(int i=0;i<urls.length;i++){
				HashMap<String, String> hasmap=new HashMap<String, String>();
				url = urls[i];
				hasmap.put("url",url);
				itempic.add(hasmap);
				System.out.println("url"+i+"="+url);
			}
			GirdViewAdapter girdViewAdapter = new GirdViewAdapter(
					getActivity(), itempic);
			viewHolder.photo.setAdapter(girdViewAdapter);
		} else {
			viewHolder.photo.setVisibility(View.GONE);
		}
		// Tapping the avatar opens UserInfoActivity with the poster's name, id and avatar URL,
		// using request code 2.
		viewHolder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username",username);
				bundle.putString("userid", userid);
				bundle.putString("urlpath",urlpath);
			    it.putExtras(bundle);
			    startActivityForResult(it, 2);
			}
		});
		return vi;  
		}  
		
		
		/**
		 * Caches one row's views and is stored as that row's tag.
		 */
		class ViewHolder {
			private TextView name;
			private TextView collect_anchor;
			private Mygridview photo;
			private RoundImageView icon;
			TextView content;
			private TextView time;
			TextView reply;
			TextView viewn;
			private TextView is_check;
			}
		} 
	
	
	/**
	 * 异步加载数据线程
	 */
	int current_page = 1;
	/**
	 * Loads the next page when the footer button is clicked. onPreExecute shows the dialog on the
	 * main thread; doInBackground only hands the request to runOnUiThread and returns, so the
	 * dialog is dismissed by the HTTP onFinish callback, not by onPostExecute.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {  
		@Override  
		protected void onPreExecute() {                
			progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			msg.setText("加载更多中...");
			progressDialog.show();
		}  
		// 执行加载数据
		@Override
		@SuppressLint("ShowToast")
		protected Void doInBackground(Void... unused) {
			// With mUiThread null, runOnUiThread always posts this runnable to mHandler, so the
			// counter change and the request start on the handler's thread, not the worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				// current_page is raised before the request, so the first click asks for page 2; a
				// pull-to-refresh resets it to 1.
				current_page = current_page + 1;
				String API_LOGIN = "/quan/index";
				String URL = kApiURL + API_LOGIN;
				// 提交的数据
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("uid",uid);
					jsonObj.put("token",token);
					jsonObj.put("quan_type",0);
					jsonObj.put("page",current_page);
					jsonObj.put("appkey", "YOUR_APP_KEY");
					jsonObj.put("phone_type", "android");
					jsonObj.put("client_version", "1.0");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}                                                                            
				RequestParams params = new RequestParams();
				params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
				Log.i("********", params+"");
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(URL, params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						
					}
					@Override
					public void onSuccess(JSONObject datas) {
						if (getActivity() == null) return;
						try {
							Log.i("5555555555555", "datas" + datas);
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("kestrel11", realContent + "");
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								Log.i("kestrel22", realContent + "");
								object = new JSONObject(realContent);
								Log.i("kestrel", object + "");
								int status = object.getInt("status");
								// Only status 1 is handled here; other statuses leave the list
								// unchanged, while current_page stays advanced.
								if (status == 1) {
									exhlist = object.getJSONObject("data").getJSONArray("list");
									int f = exhlist.length();
									// An empty page marks the end: the footer button is removed
									// and a toast reports that there is no more data.
									if (f > 0) {
										// 生成动态数组，加入数据
										for (int i = 0; i < f; i++) {
											// 具体赋值
											HashMap<String, String> map = new HashMap<String, String>();
											JSONObject fdata = (JSONObject) exhlist.get(i);
											quan_id = fdata.getString("quan_id");
											String content =  fdata.getString("content");
											String view_num =  fdata.getString("view_num");
											String picurl =  fdata.getString("avatar");
											String time =  fdata.getString("create_date");
											String name =  fdata.getString("user_name");
											String uid =  fdata.getString("user_id");
											String reply_num =  fdata.getString("reply_num");
											String fav_num =  fdata.getString("fav_num");
											String check_type =  fdata.getString("check_type");
											piclist = fdata.getJSONArray("pic_144");
											if(piclist.length()>0){
												picliste = "";
												 for(int r=0; r<piclist.length(); r++){
													picliste += (r > 0 ? "," : "") + piclist.getString(r);
												  }
											}else {
												picliste = "  ";
											}
											  map.put("ItemName", name); 
											  map.put("ItemViewnum", view_num); 
											  map.put("ItemContent", content );
											  map.put("ItemReply_num", reply_num);
											  map.put("ItemFav_num", fav_num);
											  map.put("ItemId", quan_id); 
											  map.put("ItemPic", picurl);
											  map.put("ItemTime", time);
									          map.put("ItemUserId", uid);
											  map.put("listpic", picliste); 
											  map.put("check_type",check_type);
											// 加入动态数组中
											listItem.add(map);
										}
										System.out.println("ggggggg="+listItem);
										// 数据集变化后,通知adapter
										adapter.notifyDataSetChanged();
									} else{
										list.removeFooterView(btnLoadMore);
										Toast toast = Toast.makeText(getActivity(),
												"没有更多数据！", 1000);
										toast.show();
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
						if (getActivity() == null) return;
						Toast toast = Toast.makeText(getActivity(),
								"无法访问,请重试或检查网络", 1000);
						toast.show();
					}
					@Override
					public void onFinish() {
						// Closes the dialog from onPreExecute, whether the request succeeded or
						// failed.
						progressDialog.dismiss();
					}
				});
				
				
				}
			});
			return null;  
		}  

		@Override  
		protected void onPostExecute(Void unused) {   
		}
	    } 
	
	
	
	/**
	 * Replaces the map at position with a copy whose "ItemFav_num" is one higher, e.g. "4" becomes
	 * "5", then redraws the list. Integer.valueOf throws NumberFormatException for a non-numeric
	 * count, and position must lie inside listItem.
	 */
	public void update(int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ItemName", listItem.get(position).get("ItemName"));
		map.put("ItemPic", listItem.get(position).get("ItemPic"));
		map.put("listpic",listItem.get(position).get("listpic"));
		map.put("check_type", listItem.get(position).get("check_type"));
		map.put("ItemViewnum", listItem.get(position).get("ItemViewnum"));
		map.put("ItemContent", listItem.get(position).get("ItemContent"));
		map.put("ItemReply_num", listItem.get(position).get("ItemReply_num"));
		map.put("ItemTime", listItem.get(position).get("ItemTime"));
		map.put("ItemId", listItem.get(position).get("ItemId"));
		map.put("ItemUserId", listItem.get(position).get("ItemUserId"));
		int now_num = 1+Integer.valueOf(listItem.get(position).get("ItemFav_num"));
		map.put("ItemFav_num", now_num+"");
		listItem.set(position, map);
		adapter.notifyDataSetChanged();
	}
	
	Button btnLoadMore;
	SwipeRefreshLayout refreshlayout;
	
  /**
   * Handles no message types; it is only a target for post() in runOnUiThread, running actions on
   * the looper of the thread that created the fragment.
   */
  private Handler mHandler = new Handler(){
	    public void handleMessage(Message msg){
	        switch (msg.what) {
	        }
	    }
	};
	
	/**
	 * Runs the action directly when the caller is on mUiThread, otherwise queues it on mHandler.
	 */
	public final void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != mUiThread)
			mHandler.post(action);
		else
			action.run();
		}
	
	
	/**
	 * Posts a favorite request for post id to "/user/favquan"; post is the list position that
	 * update raises. A status-1 reply whose message equals "收藏成功" bumps the count; any other
	 * status-1 message shows an unfavorite toast and leaves the count as is, so the shown count is
	 * never lowered.
	 */
	public void shoucang(final int post,String id){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id",id);
			jsonObj.put("uid",uid);
			jsonObj.put("token",token);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}                                                                            
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		String API_LOGIN = "/user/favquan";
		String URL = kApiURL + API_LOGIN;
		client.post(URL, params,
				new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onSuccess(JSONObject datas) {
				if (getActivity() == null) return;
				try {
					Log.i("5555555555555", "datas" + datas);
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						Log.i("kestrel11", realContent + "");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						Log.i("kestrel22", realContent + "");
						object = new JSONObject(realContent);
						System.out.println("kestrel====="+object);
						int status = object.getInt("status");
						if (status == 1) {
							String msg1 = object.getString("msg");
							if(msg1.equals("收藏成功")){
								update(post);
								Toast.makeText(getActivity(),
										"收藏成功！", Toast.LENGTH_LONG).show();
							}else {
								Toast.makeText(getActivity(),
										"取消收藏！", Toast.LENGTH_LONG).show();
							}
						} else{
							// Any status other than 1 shows the server's message as it is.
							String msg = object.getString("msg");
							Toast toast = Toast.makeText(getActivity(), msg,
									Toast.LENGTH_LONG);
							toast.show();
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
					if (getActivity() == null) return;
					Toast toast = Toast.makeText(getActivity(),
							"无法访问,请重试或检查网络", Toast.LENGTH_LONG);
					toast.show();
			}
			@Override
			public void onFinish() {
				}
		});
	}
	
	/**
	 * Pull-to-refresh resets paging to page 1 and reloads through postdata, whose onFinish stops
	 * the spinner.
	 */
	SwipeRefreshLayout.OnRefreshListener onrefreshlistener=new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			current_page = 1;
			postdata();
		}
	};
}
