/*
 * Shows a paged list of posts fetched from the server. Each request body is JSON that is
 * DES-encrypted, Base64-encoded and posted as the form field alldata to /quan/index. Each reply
 * carries its own alldata field, which is decoded and decrypted the same way. Pull-to-refresh and
 * the first load fetch page 1 into a fresh listItem. The footer button fetches the page after
 * current_page and appends it. Both paths share the listItem, adapter, current_page and
 * progressDialog fields, and anchorAdapter draws each row and bumps the favourite count through
 * update.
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

/**
 * Requests always send quan_type 2 together with the uid and token stored for the signed-in user.
 */
public class CollectActivity extends Activity{
	private boolean state = false;
	/**
	 * Holds the most recently decoded "list" array; each successful response overwrites it.
	 */
	private JSONArray exhlist;
	Dialog progressDialog;
	public SharedPreferences ud; // 读取用户状态和信息
	private Thread mUiThread;
	JSONObject object;
	private String token;
	private String uid;
	private static final int SHUA_XIN = 1111;
	private String kApiURL = "http://api.radio-app.example";
	/**
	 * quan_id is overwritten for every parsed row, so after a load it holds the id of the last
	 * row.
	 */
	String article_id, pic, quan_id;
	int i;
	public static final int MODE_PRIVATE = 0;
	SwipeRefreshLayout refreshlayout;
	ListView list;
	/**
	 * piclist and picliste are scratch state reused while each row is built, in both the refresh
	 * and load-more parsers.
	 */
	JSONArray piclist;
	String picfileurl = "http://file.radio-app.example/";
	String picliste ="";
	BaseAdapter adapter;
	View view;
	/**
	 * Rows given to anchorAdapter, one string map per post; refresh replaces this list and
	 * load-more appends to it.
	 */
	ArrayList<HashMap<String, String>> listItem;
	ArrayList<HashMap<String, String>> listItem2;
	ArrayList<HashMap<String, String>> listIt;
	/**
	 * Last page successfully loaded; a refresh sets it back to 1 and each successful load-more
	 * adds one.
	 */
	int current_page=1;
	/**
	 * The switch has no cases, so any message sent here is ignored.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}

	};	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		list = (ListView) findViewById(R.id.id_listview);
		refreshlayout = (SwipeRefreshLayout) findViewById(R.id.refreshlayout);
		refreshlayout.setOnRefreshListener(onrefreshlistener);
		refreshlayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		/*获取用户ID，支持点赞功能*/ 
		 ud = this.getSharedPreferences("UESRDATA", this.MODE_PRIVATE);
		 // Both values fall back to an empty string when absent and are sent unchanged in every
		 // request.
		 token = ud.getString("kUTOKEN_KEY", "");
		 uid = ud.getString("kUID_KEY", "");
		 // The first page loads as soon as the screen is created, before any pull gesture.
		 postdata();
	}
	/**
	 * Click handler taking the tapped view; only the back_collect id is acted on, and it closes
	 * this screen.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_collect:
			finish();break;
		}
	}
	/**
	 * A pull always reloads page 1; the spinner is cleared in the request's onFinish, whatever the
	 * outcome.
	 */
	SwipeRefreshLayout.OnRefreshListener onrefreshlistener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			postdata();

		}
	};
	
	/*下拉刷新 第一页数据*/
	public void postdata(){
		// The page is fixed at 1 here; only loadMoreListView asks for later pages.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("quan_type", 2);
			jsonObj.put("page", 1);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			// A JSON error is only logged, and the request is still sent with whatever fields were
			// already added.
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON text is encrypted with StringUtils.DES and then Base64-encoded, so the server
		// receives the whole payload as one opaque alldata string.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);
		final AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/quan/index", params,new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							// A new dialog is built for each request and stored in the shared
							// field, so onFinish dismisses the one shown here; loadMoreListView
							// assigns the same field.
							progressDialog = new Dialog(CollectActivity.this, R.style.progress_dialog);
							progressDialog.setContentView(R.layout.dialog);
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);	
							TextView loadingmsg = (TextView)progressDialog.findViewById(R.id.id_tv_loadingmsg);
							loadingmsg.setText("数据加载中");
							progressDialog.show();	
						}

							@Override
							public void onSuccess(JSONObject datas) {
								try { Log.i("5555555555555", "datas" + datas);
									// A response without alldata is ignored with no message,
									// though onFinish still hides the dialog.
									if (datas.has("alldata")) {
										String realContent = datas.getString("alldata");
										Log.i("ysnaho11", realContent + "");
										byte[] de =Base64.decode(realContent);
										realContent = StringUtils.DES.decrypt(de);
										Log.i("ysnaho22", realContent + "");
										object = new JSONObject(realContent);
										Log.i("ysnaho", object + "");
										// Status 1 rebuilds the list and -2 shows the server's msg
										// text; any other status leaves the screen unchanged.
										int status = object.getInt("status");
										if (status == 1) {
											current_page = 1;
											exhlist = object.getJSONObject("data").getJSONArray("list");
											int f = exhlist.length();
											// A fresh list is created, so rows from earlier pages
											// are dropped on refresh.
											listItem = new ArrayList<HashMap<String, String>>();
											listItem2 = new ArrayList<HashMap<String, String>>();
											int i;
											for (i = 0; i < f; i++) {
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
												// Picture names are joined with commas, e.g.
												// ["a.jpg","b.jpg"] gives "a.jpg,b.jpg"; with no
												// pictures the value is two spaces, which getView
												// treats as no pictures because it is not longer
												// than six characters.
												if (piclist.length() > 0) {	
													picliste="";
													String separator = "";
													for (int yanshao = 0; yanshao < piclist.length(); yanshao++) {
														picliste = picliste + separator+ piclist.getString(yanshao);

														separator = ",";
													}
											} else {
												picliste = "  ";
											}
												// These keys are read back by getView and copied one
												// by one in update, so a new field must be added in
												// all three places.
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
											System.out.println("ggggggg=" + listItem);
										    adapter = new anchorAdapter(CollectActivity.this, listItem);
										    // The "more" button is added only when this page
										    // returned at least 10 rows and no footer exists yet,
										    // so the list never gets two footers; a page of 8 rows
										    // adds none.
										    if(f >= 10 && list.getFooterViewsCount() < 1){
												final Button btnLoadMore = new Button(CollectActivity.this);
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
									  	// The footer is added before setAdapter, which older
									  	// Android versions require of ListView footers.
									  	list.setAdapter(adapter);
					  				}else if (status == -2) {
										String msg = object.getString("msg");
										Toast.makeText(CollectActivity.this,
												msg, Toast.LENGTH_LONG).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(CollectActivity.this,
										"无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
							} catch (IOException e) {
								e.printStackTrace();
								Toast.makeText(CollectActivity.this,
										"无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(Throwable e, String response) {
							Toast.makeText(CollectActivity.this,
									"无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFinish() {
							refreshlayout.setRefreshing(false);
							progressDialog.dismiss();
						}
					});

	}
	
	/* 更新收藏数 */
	public void update(int position){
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
		map.put("ItemFav_num", 
				(Integer.valueOf(listItem.get(position).get("ItemFav_num"))+1)+"");
		listItem.set(position, map);
		// The adapter field holds the adapter currently attached to the list, which shares
		// listItem, so the replaced row is what gets redrawn.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Draws one post per row from the string maps built by the parsers, including avatar, counters
	 * and a grid of picture thumbnails.
	 */
	public class anchorAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> data;
		private Activity activity;
		ListView mListView;
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;
		String url = null;
		HashMap<String, String> postdata;
		View vi;
		Button zan;
		private int clickTemp = -1;
		private boolean isRestore = false;

		public anchorAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
			activity = a;
			// Keeps the caller's list itself rather than a copy, so changes made through
			// listItem.set in update are what getCount and getView see.
			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		/**
		 * Row ids are simply positions, so they shift when rows are inserted above.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a fresh row view for every call and fills it from data.get(position); click
		 * handlers are attached here for each row.
		 */
		public View getView(final int position, View convertView,final ViewGroup parent) {
			View vi = null;
			ViewHolder viewHolder;
			// 每次都重新加载条目布局，不复用 convertView
			if (vi == null) {
				viewHolder = new ViewHolder();
				// 下面这个是整个一条集合，但其他单个视图,用findviewbyview去找
				vi = (RelativeLayout) inflater.inflate(R.layout.anchor_item,null);
				viewHolder.name = (TextView) vi.findViewById(R.id.name_anchor);
				 viewHolder.collect_anchor = (TextView) vi.findViewById(R.id.collect_anchor);
				 viewHolder.photo = (Mygridview) vi.findViewById(R.id.photo_anchor);
				viewHolder.icon = (RoundImageView) vi.findViewById(R.id.icon_anchor);
				viewHolder.content = (TextView) vi.findViewById(R.id.content_anchor);
				viewHolder.time = (TextView) vi.findViewById(R.id.time_anchor);
				viewHolder.reply = (TextView) vi.findViewById(R.id.reply_anchor);
				viewHolder.viewn = (TextView) vi.findViewById(R.id.view_anchor);
				vi.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) vi.getTag();
			}
			postdata = new HashMap<String, String>();
			postdata = data.get(position);
			viewHolder.name.setText(postdata.get("ItemName"));
			viewHolder.collect_anchor.setText("收藏"+"   "+postdata.get("ItemFav_num"));
			viewHolder.content.setText(postdata.get("ItemContent"));
			viewHolder.time.setText(postdata.get("ItemTime"));
			viewHolder.reply.setText("回复"+"   "+postdata.get("ItemReply_num"));
			viewHolder.viewn.setText("浏览"+"   "+postdata.get("ItemViewnum"));
			String urlpath = postdata.get("ItemPic");
			// An empty avatar URL shows the bundled default icon; otherwise ImageLoader fetches
			// the picture into the round image view.
			if(urlpath.equals("") || urlpath.isEmpty()){
				viewHolder.icon.setVisibility(View.VISIBLE);
			    viewHolder.icon.setImageResource(R.drawable.icon_avatar);
			}else{
				viewHolder.icon.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(urlpath, viewHolder.icon);
			}
			
		        // The post id is captured per row so each row's click opens InfoActivity for its
		        // own post, passed as the "touid" extra with request code 2.
		        final String tid = postdata.get("ItemId");
		               vi.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent it = new Intent(CollectActivity.this,InfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("touid", tid);
							it.putExtras(bundle);
							startActivityForResult(it, 2);
						}
					});
			   /*收藏功能*/
			       final ViewHolder holder = viewHolder;
				   viewHolder.collect_anchor.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The label changes at once to show the incremented count; update then
							// stores that count in the row and refreshes the whole list.
							holder.collect_anchor.setText("已收藏"+"   "+
									(Integer.valueOf(data.get(position).get("ItemFav_num"))+1));
							update(position);
						}
					});
			       // This local string hides the activity's piclist field of the same name.
			       String piclist = postdata.get("listpic");
					Log.i("33333", "piclist=" + piclist);

			        // Only strings longer than six characters show the grid, so the two-space
			        // placeholder (length 2) hides it.
			        if(piclist.length()>6){   
				        ArrayList<HashMap<String, String>>  itempic = new ArrayList<HashMap<String, String>>(); 
				        // Each comma-separated name becomes a map with the key "url", the shape
				        // GirdViewAdapter is given.
				        String [] a=piclist.split(","); 
				        for (int i = 0; i < a.length; i++) { 
				        	HashMap<String, String> hasmap = new HashMap<String, String>();
						    url = a[i];
				        	hasmap.put("url", url);
						    itempic.add(hasmap);
						    System.out.println("url"+i+"="+url);
				          }
				        GirdViewAdapter girdViewAdapter = new GirdViewAdapter(CollectActivity.this, itempic);
				        viewHolder.photo.setAdapter(girdViewAdapter);
				    }else{
				    	// Rows without pictures hide the grid entirely, so it takes up no space.
				    	viewHolder.photo.setVisibility(View.GONE);
				    }
			return vi;
		}
	
		/**
		 * Holds the child views found in a row so they can be set without looking them up again;
		 * it is attached to the row with setTag.
		 */
		class ViewHolder {
			private Mygridview photo;
			TextView content;
			private TextView name, collect_anchor, time, reply, viewn;
			private RoundImageView icon;
		}
	}
	
	
	/*加载更多*/
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {
	    @Override
	    protected void onPreExecute() {
	    	progressDialog = new Dialog(CollectActivity.this, R.style.progress_dialog);
	    	progressDialog.setContentView(R.layout.dialog);
	    	progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);	
			TextView loadingmsg = (TextView)progressDialog.findViewById(R.id.id_tv_loadingmsg);
			loadingmsg.setText("加载更多中...");
			progressDialog.show();	
	    }
	    
		@SuppressLint("ShowToast")
		@Override
	    protected Void doInBackground(Void... unused) {
	        // Building and sending happen on the UI thread through runOnUiThread, so
	        // doInBackground returns at once; the list updates later, in the HTTP callbacks.
	        runOnUiThread(new Runnable() {
	            public void run() {
	      		    String URL = kApiURL + "/quan/index";
	      		    JSONObject jsonObj = new JSONObject();
	      		    try {
	      		      jsonObj.put("uid", uid);
	      		      jsonObj.put("token", token);
	      		      jsonObj.put("quan_type", 2);
	      		      // Asks for the page after the last one loaded; current_page changes only
	      		      // after a status-1 reply, so a failed attempt retries the same page next
	      		      // time.
	      		      jsonObj.put("page", current_page + 1);
	      		      jsonObj.put("appkey", "YOUR_APP_KEY");
	      		      jsonObj.put("phone_type", "android");
	      		      jsonObj.put("client_version", "1.0");
	      		    } catch (JSONException e1) {
	      		      e1.printStackTrace();
	      		    }
	      		    RequestParams params = new RequestParams();
	      		    params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
	      		    Log.i("********", "" + params);
	      		    AsyncHttpClient client = new AsyncHttpClient();
	      		    client.post(URL, params, new JsonHttpResponseHandler() {
	      		      @Override
	      		      public void onStart() {}

	      		      @Override
	      		      public void onSuccess(JSONObject datas) {
	      		        try {
	      		          Log.i("5555555555555", "datas" + datas);
	      		          int yanshao;
	      		          if (datas.has("alldata")) {
	      		            String realContent = datas.getString("alldata");
	      		            Log.i("ysnaho11", realContent + "");
	      		            byte[] de = Base64.decode(realContent);
	      		            realContent = StringUtils.DES.decrypt(de);
	      		            Log.i("ysnaho22", realContent + "");
	      		            object = new JSONObject(realContent);
	      		            Log.i("ysnaho", object + "");
	      		            int status = object.getInt("status");
	      		            if (status == 1) {
	      		              current_page = current_page +1;
	      		              exhlist = object.getJSONObject("data").getJSONArray("list");
	      		              int f = exhlist.length();
	      		              // New rows are appended to the existing listItem, so earlier pages
	      		              // stay on screen.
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
				      				if (piclist.length() > 0) {	
				      					picliste="";
				      					String separator = "";
				      					for ( yanshao = 0; yanshao < piclist.length(); yanshao++) {
				      						picliste = picliste + separator+ piclist.getString(yanshao);

				      						separator = ",";
				      					}
				      			} else {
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
			      					System.out.println("ggggggg=" + listItem);
			      					// A new adapter is wrapped around the extended list, and
			      					// setAdapter jumps back to the top. The first visible position
			      					// is therefore read first and restored afterwards: if row 7
			      					// was at the top, row 8 is placed at the top.
			      					adapter = new anchorAdapter(CollectActivity.this, listItem);
			    					int currentPosition = list.getFirstVisiblePosition();// 获得ListView滚动的位置
			    					if(current_page==1){
			    						adapter.notifyDataSetChanged();
			    					}
			    					list.setAdapter(adapter);
			    					list.setSelectionFromTop(currentPosition + 1, 0);
	      		            }
	      		          } 
	      		        } catch (JSONException e) {
	      		          // Parse and decrypt errors here are only logged; unlike a refresh, no
	      		          // toast is shown.
	      		          e.printStackTrace();
	      		        } catch (IOException e) {
	      		          e.printStackTrace();
	      		        }
	      		      }

	      		      @Override
	      		      public void onFailure(Throwable e, String response) {
	      		        Toast.makeText(CollectActivity.this, "无法访问,请重试或检查网络", 1000).show();
	      		      }

	      		      @Override
	      		      public void onFinish() {
	      		    	// Dismisses the dialog stored by onPreExecute, after both success and
	      		    	// failure.
	      		    	progressDialog.dismiss();
	      		      }
	      		    });
	            }
	        });
	        return null;
	    }
	    
	    /**
	     * Nothing is done here, because the request is still in flight when doInBackground
	     * returns.
	     */
	    @Override
	    protected void onPostExecute(Void unused) {
	    	
	    }
	}
	public void shoucang(int post) {
	}
}
