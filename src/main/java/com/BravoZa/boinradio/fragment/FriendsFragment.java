/*
 * Shows a refreshable list of posts fetched from the server's "/quan/index" endpoint. Each request
 * puts the user id, token, page number and client fields into a JSON object, DES-encrypts it and
 * Base64-encodes the result into one "alldata" form field. The reply's "alldata" is decoded and
 * decrypted the same way, and each post is flattened into a string map in listItem, which
 * anchorAdapter renders. Swipe-to-refresh rebuilds listItem from page 1. A "load more" footer
 * button runs loadMoreListView, which bumps current_page and appends the next page to the same
 * listItem. Tapping a row's favourite label goes through update(), which raises that row's count
 * by one and redraws the list.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.InfoActivity;
import com.BravoZa.boinradio.R;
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

public class FriendsFragment extends Fragment {
    /**
     * Holds 0, the same value as the platform's private preferences mode.
     */
    public static final int MODE_PRIVATE = 0;
    /**
     * Base address; "/quan/index" is appended to it for both the first-page and load-more
     * requests.
     */
    private String kApiURL = "http://api.radio-app.example";
    String picfileurl = "http://file.radio-app.example/";
    private static final int SHUA_XIN = 1111;
    SwipeRefreshLayout refreshlayout;
    ListView list;
    /**
     * The "list" array from the most recent successful response; each request overwrites it.
     */
    private JSONArray exhlist;
    JSONArray piclist;
    String quan_id,pic;
    /**
     * Comma-joined thumbnail URLs for the post being parsed, rebuilt for each post before it is
     * stored under "listpic".
     */
    String picliste = "";
    /**
     * Shared by the first-page load and load-more; each request creates a new dialog in this
     * field, and that request's onFinish dismisses whatever the field holds at that moment.
     */
    Dialog progressDialog;
    /**
     * The decrypted response object of the latest request.
     */
    JSONObject object;
    private boolean state = false;
    
  
    private String token;
    private String uid;
    
    View view;   //fragment视图
//用户数据相关配置信息
    public SharedPreferences ud;    //获取用户基本数据保存
 
	String article_id;
	/**
	 * Page number sent by load-more requests; starts at 1, is reset to 1 on refresh and is
	 * incremented before each load-more request.
	 */
	int current_page=1;
	
	BaseAdapter adapter;
	ArrayList<HashMap<String, String>> listIt;
	ArrayList<HashMap<String, String>> listItem;
	
	
	 /**
	  * Bound to the looper of the thread that creates the fragment; runOnUiThread posts Runnables
	  * here, and plain messages are ignored.
	  */
	 private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        
	        }
	    };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.all_fragment, null);
		
		list = (ListView) view.findViewById(R.id.id_listview);
		refreshlayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refreshlayout);
		// Pulling down the list triggers onrefreshlistener, which reloads page 1.
		refreshlayout.setOnRefreshListener(onrefreshlistener);
		refreshlayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The user id and token are read before postdata() because both go into the encrypted
		// request body; a missing key yields an empty string, which is sent as is.
		ud = getActivity().getSharedPreferences("UESRDATA",
				getActivity().MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		// Starts the first-page load each time the view is created.
		postdata();
		return view;
	}


	
SwipeRefreshLayout.OnRefreshListener onrefreshlistener = new SwipeRefreshLayout.OnRefreshListener() {
		
		/**
		 * 在这里去加载网络数据
		 */
		@Override
		public void onRefresh() {
			
					// Resetting the counter makes the next load-more request ask for page 2 again.
					current_page = 1;
					postdata();
				
			
		}
	};

	/**
	 * Fetches page 1 and replaces the whole list. The "page" value is always 1 here, whatever
	 * current_page holds.
	 */
	public void postdata() {
		// url，附带参数
		JSONObject jsonObj = new JSONObject();
		try {
			
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("quan_type", 1);
			jsonObj.put("page", 1);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// Body encoding: JSON text to bytes in the default charset, then DES-encrypted, then
		// Base64-encoded, then sent as the single "alldata" field.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES
				.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(kApiURL + "/quan/index", params,
				new JsonHttpResponseHandler() {

				 @Override
			        public void onStart() {
				        // Once the fragment is detached getActivity() is null, so no dialog can be
				        // created and the callback exits early.
				        if (getActivity() == null) return;
				        progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
				        progressDialog.setContentView(R.layout.dialog);
				        progressDialog.setCanceledOnTouchOutside(false);
				        progressDialog.getWindow().setBackgroundDrawableResource(
				            android.R.color.transparent);
				        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				        msg.setText("数据加载中");
				        progressDialog.show(); 
				    }
				
				 @Override
					public void onSuccess(JSONObject datas) {
						if (getActivity() == null) return;
						try {
							Log.i("5555555555555", "datas" + datas);
							// A reply without "alldata" shows nothing and raises no error toast.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11",""+realContent);
								// A malformed Base64 string throws IOException, which is handled
								// by the toast in the catch below.
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								Log.i("ysnaho22",""+realContent);
								object = new JSONObject(realContent);
								
								Log.i("ysnaho","" + object);

								// Status 1 rebuilds the list, and status -2 shows the server's
								// "msg" text; any other status is ignored.
								int status = object.getInt("status");
								if (status == 1) {
									
									exhlist = object.getJSONObject("data").getJSONArray("list");
									int f = exhlist.length();
									 // A fresh list replaces the old one, so pages appended
									 // earlier by load-more are dropped on refresh.
									 listItem = new ArrayList<HashMap<String, String>>();
									 listItem2 = new ArrayList<HashMap<String, String>>();
									for (int yanshao = 0; yanshao < f; yanshao++) {
										 HashMap<String, String> map = new HashMap<String, String>();
										 
										 JSONObject fdata = (JSONObject) exhlist.get(yanshao);
										 // The field is overwritten for each post, so after the
										 // loop it holds the id of the last post.
										 quan_id=fdata.getString("quan_id");
										 String content=fdata.getString("content");
										 String view_num=fdata.getString("view_num");
										 String picurl=fdata.getString("avatar");
										 String time=fdata.getString("create_date");
										 String name=fdata.getString("user_name");
										 // This local shadows the uid field, so the id sent with
										 // later requests is not changed.
										 String uid=fdata.getString("user_id");
										 String reply_num=fdata.getString("reply_num");
										 String fav_num=fdata.getString("fav_num");
										 String check_type=fdata.getString("check_type");
										 piclist=fdata.getJSONArray("pic_144");
										 String b="";
					                        // Example: pic_144 ["a.jpg","b.jpg"] gives
					                        // "a.jpg,b.jpg". An empty array gives two spaces,
					                        // which getView's length check treats as having no
					                        // pictures.
					                        if(piclist.length()>0){
									                                       
					                        	picliste="";
					                        for (int a=0;a<piclist.length();a++){
					                                String futu=piclist.getString(a);
					                               picliste=picliste+b+futu;
					                                b=",";
					                                 } 
					                        }else{
					                        	picliste="  ";
					                        }
					                        
					  
					                        map.put("ItemName",name);
					                        map.put("ItemViewnum",view_num);
					       
					                        map.put("ItemContent", content);
					                                       
					                         map.put("ItemReply_num", reply_num);
					                         map.put("ItemFav_num", fav_num);
					                         
					                         map.put("ItemId", quan_id);
					                         
					                         map.put("ItemPic",picurl);
					
					                         map.put("ItemTime", time);  
					                        
					                         map.put("ItemUserId", uid);
					                         map.put("listpic", picliste);
					                         map.put("check_type", check_type);
										 
										 
										 
										 listItem.add(map);
									}
									
									 System.out.println("ggggggg=" + listItem);
									 adapter=new anchorAdapter(getActivity(), listItem);
									 // The button is added only for a full page of at least 10
									 // posts, and only when the list has no footer yet. A later
									 // refresh therefore never adds a second button.
									 if (f >= 10 
										        && list.getFooterViewsCount() < 1) {
										    Button btnLoadMore = new Button(getActivity());
										    btnLoadMore.setText("查看更多");
										    btnLoadMore.setTextSize(18);
										    btnLoadMore.setTextColor(Color.parseColor("#666666"));
										    btnLoadMore.setBackgroundColor(Color.parseColor("#ffffff"));
									        btnLoadMore.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
									         btnLoadMore.setPadding(0, 20, 0, 20);
										    // The footer is added before setAdapter below, which
										    // ListView requires on older platform versions.
										    list.addFooterView(btnLoadMore);
										    btnLoadMore.setOnClickListener(new View.OnClickListener() {
										    	  

										        @Override
										        public void onClick(View v) {
										          // Each click starts a new load-more task.
										          new loadMoreListView().execute();
										        }
										    });
										  }
									 
									list.setAdapter(adapter);

								}else if(status==-2){
									String msg=object.getString("msg");
									Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable e, String errorResponse) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
					}
					@Override
					public void onFinish() {
						if (getActivity() == null) return;
						// onFinish runs after either success or failure, so the swipe spinner
						// stops and the loading dialog closes in both cases.
						refreshlayout.setRefreshing(false);
				        progressDialog.dismiss();
				    }
					
				
				
				});

	}
	
	
	 ArrayList<HashMap<String, String>> listItem2;
		int i;
		 public void shoucang(final int post){
		 
		 }
	
	
	 /**
	  * Replaces row post with a copy of all eleven keys in which ItemFav_num is one higher.
	  * Example: "7" becomes "8". A non-numeric count makes Integer.valueOf throw
	  * NumberFormatException. The adapter holds this same listItem object, so notifyDataSetChanged
	  * redraws the new value.
	  */
	 public void update(int post){

		 

	        HashMap<String, String> map = new HashMap<String, String>();
       
             map.put("ItemName",listItem.get(post).get("ItemName"));
             map.put("ItemPic",listItem.get(post).get("ItemPic"));
             map.put("listpic",listItem.get(post).get("listpic"));
             map.put("check_type",listItem.get(post).get("check_type"));
             map.put("ItemViewnum",listItem.get(post).get("ItemViewnum"));
    
             map.put("ItemContent", listItem.get(post).get("ItemContent"));
             map.put("ItemReply_num", listItem.get(post).get("ItemReply_num"));
             map.put("ItemTime", listItem.get(post).get("ItemTime"));  
             map.put("ItemId", listItem.get(post).get("ItemId"));
             map.put("ItemUserId", listItem.get(post).get("ItemUserId"));
             String fav=""+(Integer.valueOf(listItem.get(post).get("ItemFav_num"))+1);
             map.put("ItemFav_num", fav);

             listItem.set(post, map);
	         adapter.notifyDataSetChanged();
	 
	 
	 }




	
	private Thread mUiThread;
	/**
	 * From the worker thread in doInBackground the thread comparison fails, so the action is
	 * posted through mHandler and runs on the handler's thread rather than in the background.
	 */
	final public void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != mUiThread) {
			mHandler.post(action);
		} else {
			action.run();
		}
	}
	
	/**
	 * onPreExecute shows the dialog on the main thread. doInBackground only hands the request
	 * setup to runOnUiThread and returns at once. The HTTP call itself is asynchronous, so the
	 * dialog is closed by the request's onFinish rather than by onPostExecute.
	 */
	private class loadMoreListView extends AsyncTask<Void, Void, Void>{
		 

  	    @Override
  	    protected void onPreExecute() {
  	    	progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
		    progressDialog.setContentView(R.layout.dialog);
		    progressDialog.setCanceledOnTouchOutside(false);
		    progressDialog.getWindow().setBackgroundDrawableResource(
		            android.R.color.transparent);
		    TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		    msg.setText("加载更多中...");
		    progressDialog.show();
  	    }

  	    @SuppressLint("ShowToast")
		@Override
  	    protected Void doInBackground(Void... unused) {
  	      runOnUiThread(new Runnable() {
  	 

  	          @Override
  	          public void run() {
  	        	
  	        	// Incremented before the request is built; after a refresh the first load-more
  	        	// asks for page 2.
  	        	current_page++;

  	        	String URL=kApiURL + "/quan/index";
  	        	JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("uid", uid);
					jsonObj.put("token", token);
					jsonObj.put("quan_type", 1);
					jsonObj.put("page", current_page);
					jsonObj.put("appkey", "YOUR_APP_KEY");
					jsonObj.put("phone_type", "android");
					jsonObj.put("client_version", "1.0");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				RequestParams params = new RequestParams();
				params.put("alldata", Base64.encodeBytes(StringUtils.DES
						.encrypt(jsonObj.toString().getBytes())));
				Log.i("********", "" + params);
				AsyncHttpClient client = new AsyncHttpClient();
				
				client.post(URL, params,
						new JsonHttpResponseHandler() {

						 // Left empty because onPreExecute has already shown the dialog.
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
										Log.i("ysnaho11",""+realContent);
										byte[] de = Base64.decode(realContent);
										realContent = StringUtils.DES.decrypt(de);
										Log.i("ysnaho22",""+realContent);
										object = new JSONObject(realContent);
										
										Log.i("ysnaho","" + object);

										int status = object.getInt("status");
										if (status == 1) {
											
											exhlist = object.getJSONObject("data").getJSONArray("list");
											int f = exhlist.length();
											// Posts are appended to the existing listItem instead
											// of replacing it, so rows build up across pages.
											for (int yanshao = 0; yanshao < f; yanshao++) {
												 HashMap<String, String> map = new HashMap<String, String>();
												 
												 JSONObject fdata = (JSONObject) exhlist.get(yanshao);
												 quan_id=fdata.getString("quan_id");
												 String content=fdata.getString("content");
												 String view_num=fdata.getString("view_num");
												 String picurl=fdata.getString("avatar");
												 String time=fdata.getString("create_date");
												 String name=fdata.getString("user_name");
												 String uid=fdata.getString("user_id");
												 String reply_num=fdata.getString("reply_num");
												 String fav_num=fdata.getString("fav_num");
												 String check_type=fdata.getString("check_type");
												 piclist=fdata.getJSONArray("pic_144");
												 String b="";
							                        if(piclist.length()>0){
											                                       
							                        	picliste="";
							                        for (int a=0;a<piclist.length();a++){
							                                String futu=piclist.getString(a);
							                               picliste=picliste+b+futu;
							                                b=",";
							                                 } 
							                        }else{
							                        	picliste="  ";
							                        }
							                        
							  
							                        map.put("ItemName",name);
							                        map.put("ItemViewnum",view_num);
							       
							                        map.put("ItemContent", content);
							                                       
							                         map.put("ItemReply_num", reply_num);
							                         map.put("ItemFav_num", fav_num);
							                         
							                         map.put("ItemId", quan_id);
							                         
							                         map.put("ItemPic",picurl);
							
							                         map.put("ItemTime", time);  
							                        
							                         map.put("ItemUserId", uid);
							                         map.put("listpic", picliste);
							                         map.put("check_type", check_type);
												 
												 
												 
												 listItem.add(map);
											}
											
											 System.out.println("ggggggg=" + listItem);
											 adapter=new anchorAdapter(getActivity(), listItem);   
											 // setAdapter scrolls back to the top, so the first
											 // visible position is saved first. The list then
											 // jumps to one row past it; if row 5 was at the top,
											 // row 6 is shown at the top.
											 int currentPosition = list.getFirstVisiblePosition();

											 if(current_page==1){
												 adapter.notifyDataSetChanged();
											 }
											 list.setAdapter(adapter);
											 list.setSelectionFromTop(currentPosition+1, 0);

										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable e, String errorResponse) {
								if (getActivity() == null) return;
								Toast.makeText(getActivity(), "无法访问,请重试或检查网络", 1000).show();
							}
							@Override
							public void onFinish() {
						        // Closes the dialog shown in onPreExecute, unless another request
						        // has since replaced the field.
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
	 * Binds each row map to the anchor_item layout, with an avatar, text fields, a review-state
	 * icon and a picture grid. It also wires the row tap and the favourite tap.
	 */
	public class anchorAdapter extends BaseAdapter {

		private Activity activity;
			private ArrayList<HashMap<String, String>> data;
			private LayoutInflater inflater = null;
			/**
			 * One loader per adapter, created from the application context and used for the row
			 * avatars.
			 */
			public ImageLoader imageLoader;
			Button zan;
			
			String url = null;
			public void loadData() {
			}
			ListView mListView;

			private int clickTemp = -1;
			private boolean isRestore = false;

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
			/**
			 * Holds the map of the row bound most recently; it changes on every getView call,
			 * which is why the click listeners capture tid and position instead.
			 */
			HashMap<String, String> postdata;
			View vi;
			public anchorAdapter(Activity a, ArrayList<HashMap<String, String>> itemdata) {
				activity = a;
				// The list reference is kept, not copied, so changes made to listItem through
				// update() appear after notifyDataSetChanged.
				data = itemdata;
				inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				imageLoader = new ImageLoader(activity.getApplicationContext());
				
			}
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				return data.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the item id.
				return position;
			}

			

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// rows are always inflated fresh, convertView is not reused
				View view = null;
				ViewHolder holder;
				if (view == null) {
					holder = new ViewHolder();
					 view = inflater.inflate(R.layout.anchor_item, null);
					 holder.name = (TextView) view.findViewById(R.id.name_anchor);
					 holder.collect_anchor=(TextView)view.findViewById(R.id.collect_anchor);
					 
					 holder.photo=(Mygridview)view.findViewById(R.id.photo_anchor);
					 holder.icon = (RoundImageView)view.findViewById(R.id.icon_anchor);
					 holder.content = (TextView)view.findViewById(R.id.content_anchor);

					 holder.time = (TextView)view.findViewById(R.id.time_anchor);
					 holder.reply = (TextView)view.findViewById(R.id.reply_anchor);
					 holder.viewn = (TextView)view.findViewById(R.id.view_anchor);
					 holder.is_check=(TextView)view.findViewById(R.id.is_check);
					 
				    
					 view.setTag(holder);
				}
				else{
					holder = (ViewHolder)view.getTag();
				}
				// The new map is replaced at once by the row's own map from data.
				postdata = new HashMap<String, String>();
				postdata = data.get(position);
				holder.name.setText(postdata.get("ItemName"));
				
				
				
				
				
				
				//收藏
				holder.collect_anchor.setText("收藏   "+postdata.get("ItemFav_num"));
				 
				
				
				
				
				
				
				
				holder.content.setText(postdata.get("ItemContent"));

				holder.time.setText(postdata.get("ItemTime"));
				holder.reply.setText("回复   "+postdata.get("ItemReply_num"));
				holder.viewn.setText("浏览   "+postdata.get("ItemViewnum"));
				// "1" shows the checked icon and "0" the unchecked one; any other value keeps the
				// layout's default background.
				if(postdata.get("check_type").equals("1"))
				{
				holder.is_check.setBackgroundResource(R.drawable.icon_check_yes);
				}
				else if(postdata.get("check_type").equals("0"))
					{
					holder.is_check.setBackgroundResource(R.drawable.icon_check_no);
					}
					String urlpath = postdata.get("ItemPic");

				
				// An empty avatar URL falls back to the bundled default avatar; otherwise
				// ImageLoader fetches the image into the round image view.
				if(!urlpath.equals("")&& !urlpath.isEmpty()){

					holder.icon.setVisibility(View.VISIBLE);	
					imageLoader.DisplayImage(urlpath,holder.icon);			
				}else{
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(R.drawable.icon_avatar);
				}
				// Captured as a final local so the click listener opens the post for this row, not
				// the one held in postdata later.
				final String tid = postdata.get("ItemId");
		         
		         
				view.setOnClickListener(new View.OnClickListener() {
					

		            @Override

					  public void onClick(View v) {

						  // Opens InfoActivity with the post id under "touid", using request code
						  // 2.
						  Intent it=new Intent(getActivity(),InfoActivity.class);
						  Bundle bundle=new Bundle();
						  bundle.putString("touid",tid);
						  it.putExtras(bundle);
						  startActivityForResult(it, 2);
 	



					}

		        });
				// A final copy of holder so the anonymous listener can reach this row's label.
				final ViewHolder holder1 = holder;
				holder.collect_anchor.setOnClickListener(new View.OnClickListener() {
					

		            @Override

					  public void onClick(View v) {

						//收藏
						holder1.collect_anchor.setText("已收藏   "+(Integer.valueOf(data.get(position).get("ItemFav_num"))+1));
						
						
						update(position);
						 
 	



					}

		        });
				
				 String piclist=postdata.get("listpic");
				 
				 
				 Log.i("33333", "piclist=" + piclist);
				 
				 // The length check skips the two-space "no pictures" marker. Example:
				 // "a.jpg,b.jpg" has length 11 and splits into 2 grid entries; any list of 6
				 // characters or fewer is treated as empty.
				 if(piclist.length()>6){
						 ArrayList<HashMap<String,String>> itempic = new ArrayList<HashMap<String, String>>();
						 
						 
						 // Each URL becomes a one-entry map under "url", the form GirdViewAdapter
						 // is given.
						 String[] str = piclist.split(",");
						
				           for(int yanshao=0;yanshao<str.length;yanshao++){
				        	   HashMap<String,String> hasmap = new HashMap<String,String>();
				                url = str[yanshao];
				                
				              
				                hasmap.put("url", url);
				                
				                itempic.add(hasmap);
				               
				               System.out.println("url"+yanshao+"="+url);
				                  
				             }

					  
					
					//九宫格传值部分 
					
					GirdViewAdapter girdViewAdapter = new GirdViewAdapter(getActivity(), itempic);

					holder.photo.setAdapter(girdViewAdapter);
				 }
				 else{//没有图片的隐藏
					 // With no pictures the grid is removed from the layout so it takes no space.
					 holder.photo.setVisibility(View.GONE);
				 }
				
				

				
				return view;
				
				
			}
			

	}

}
