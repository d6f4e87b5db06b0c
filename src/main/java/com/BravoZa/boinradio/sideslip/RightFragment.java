/*
 * Shows the right sliding-menu list of radio stations in one of two modes, chosen by a RadioGroup.
 * In the "all" mode it parses a JSON array saved in shared preferences into maps with the keys
 * ItemName, ItemId, ItemPic and ItemURL. It then shows them in an expandable list grouped and
 * sorted through AssortPinyinList, and an AssortView side index jumps to a group. In the other
 * mode it posts an encrypted request and fills a flat ListView from the decrypted reply. Tapping a
 * station in either list looks its name up in listItem, sends that index as a string to the host
 * activity through OnButtonClickListener, and toggles the sliding menu.
 */
package com.BravoZa.boinradio.sideslip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.RoundImageView;
import com.BravoZa.boinradio.base.StringUtils;
import com.cn.talvelor.pinyin.AssortPinyinList;
import com.cn.talvelor.pinyin.AssortView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pingyin.LanguageComparator_CN;

public class RightFragment extends Fragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_right_fragment, container, false);
		right_list = (ListView) view.findViewById(R.id.right_list);
		radiodroup = (RadioGroup) view.findViewById(R.id.radiodroup);
		allradio = (RadioButton) view.findViewById(R.id.allradio);
		radio_list = (ExpandableListView) view.findViewById(R.id.radio_list);
		assortView=(AssortView) view.findViewById(R.id.assort);
		relayout=(RelativeLayout) view.findViewById(R.id.relayout);
		// The group listener is attached before allradio is checked below, so the check can reach
		// it and load the stored list.
		radiodroup.setOnCheckedChangeListener(liste);
		
		// The token and uid default to empty strings when absent; coll() sends them with every
		// request.
		ud = this.getActivity().getSharedPreferences("UESRDATA",
				this.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		imageLoader = new ImageLoader(getActivity().getApplicationContext());
		setListener();
		allradio.setChecked(true);
		return view;

	}
	/**
	 * Has the same value, 0, as Context.MODE_PRIVATE, so the preference file is readable only by
	 * this app.
	 */
	public static final int MODE_PRIVATE = 0x0000;
	public SharedPreferences ud;
	 Context mBase;
	 String token;
	 String uid;
	ImageLoader imageLoader;
	protected SlidingMenu mSlidingMenu;
	private LayoutInflater mInflater;
	 ListView right_list;
	 LinearLayout right;
	View view;
	Button city;
	Button jiaotong;
	Button music;
	Button wenyi;
	int weizhi;
	PinyinAdapter pinadap;
	JSONArray radioArray;
	JSONArray exhlist;
	JSONObject reply;
	RadioGroup radiodroup;
	/**
	 * Holds the index, as a string, of the last station handed to the host.
	 */
	String message = "";
	/**
	 * coll() appends the endpoint path to this base.
	 */
	String kApiURL = "http://api.radio.example";
	OnButtonClickListener mListener;
	RadioButton allradio;
	ExpandableListView radio_list;
	/**
	 * Holds the stations from preferences; both adapters' click handlers search this list by name
	 * to find the index they report.
	 */
	ArrayList<HashMap<String, String>> listItem;
	/**
	 * Holds the stations from the network reply; it backs only RightAdpter.
	 */
	ArrayList<HashMap<String, String>> listItem1;
	RightAdpter adapter;
	Dialog progressDialog;
	AssortView assortView;
	RelativeLayout relayout;
	RadioGroup.OnCheckedChangeListener liste = new RadioGroup.OnCheckedChangeListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId) {
			switch (checkedId) {
			case R.id.allradio:
				relayout.setVisibility(View.VISIBLE);
				// If parsing the stored array throws, listItem is left as this empty list.
				listItem = new ArrayList<HashMap<String, String>>();
				try {
					// With no saved value the default "" is not a valid JSON array, so org.json
					// throws JSONException and the error toast below is shown.
					radioArray = new JSONArray(ud.getString("listItem", ""));

					int f = radioArray.length();
					listItem = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < f; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						// 一条JSON数据
						JSONObject fdata = (JSONObject) radioArray.get(i);
						// getString throws if any of these keys is missing, which abandons the
						// whole list rather than skipping the entry.
						String category_id = fdata.getString("category_id");
						String picurl = fdata.getString("pic");
						String url=fdata.getString("url");
						String name= fdata.getString("name");
						map.put("ItemName",name);
						map.put("ItemId", category_id);
						map.put("ItemPic", picurl);
						map.put("ItemURL", url);
						listItem.add(map);
						
					}
					// Building the adapter already groups and sorts the names, so getGroupCount
					// below is valid at once.
					pinadap = new PinyinAdapter(getActivity(), listItem);
					radio_list.setAdapter(pinadap);
						 
						 int groupCount=pinadap.getGroupCount();
						 
						 // Expands every group so all stations show without tapping headers.
						 for (int position = 0; position < groupCount; position++) {
						  
						    radio_list.expandGroup(position);
						  }
						 // The listener is replaced each time "all" is chosen; the anonymous class
						 // keeps one popup and its label view between touch events.
						 assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
								View layoutView = LayoutInflater.from(getActivity()).inflate(
										R.layout.alert_dialog_menu_layout, null);
								TextView text = (TextView) layoutView.findViewById(R.id.content);
								PopupWindow popupWindow;
								         
								@Override
								public void onTouchAssortListener(String str) {

									// A result of -1 means no group has that key, so the list is
									// not moved.
									int index = pinadap.getAssort().getHashList().indexOfKey(str);
									if (index != -1) {
										radio_list.setSelectedGroup(index);
			                     }		                    
									// The popup is created on the first touch of a gesture
									// (150x150, not focusable, centred on the window) and reused
									// while the finger moves, so only its label changes.
									if (popupWindow != null) {
										text.setText(str);
									} else {
										 popupWindow = new PopupWindow(layoutView, 150, 150, false);		 
										popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
									}
									text.setText(str);
							
								}
								
								@Override
								public void onTouchAssortUP() {
									// Clearing the reference makes the next touch create a fresh
									// popup.
									if (popupWindow != null)
					                            popupWindow.dismiss();
					                    popupWindow = null;	
								}
							});						 
					 

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.collectradio:
				coll();

				break;

			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(getActivity());
	}

	/**
	 * Expandable adapter whose groups are the keys of the AssortPinyinList and whose children are
	 * station names. Keys are ordered with LanguageComparator_CN, and so are the names inside each
	 * group.
	 */
	public class PinyinAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;

		private ArrayList<HashMap<String, String>> data;
		private Context context;

		public PinyinAdapter(Context context,
				ArrayList<HashMap<String, String>> listItem) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			data = listItem;

			// Field initialisers run before this constructor body, so strList exists here. Only
			// names are kept; pictures are found again by name when rows are drawn.
			for (int i = 0; i < data.size(); i++) {
				strList.add(data.get(i).get("ItemName"));
				

			}
			 
			 
			sort();
			 
		}

		private List<String> strList = new ArrayList<String>();
		 
		private AssortPinyinList assort = new AssortPinyinList();
		private LanguageComparator_CN cn = new LanguageComparator_CN();

		private void sort() {
			 
			// Each name is added to the AssortPinyinList, which places it under its key.
			for (String str : strList) {
				assort.getHashList().add(str);

			}
			try {       // 自定义排序方法 
				assort.getHashList().sortKeyComparator(cn);				 
			} catch (NullPointerException e) {

			}
			int size = assort.getHashList().size();

			for (int i = 0; i < size; i++) {
				// Sorts each group's value list in place, so child positions follow comparator
				// order.
				Collections.sort(assort.getHashList().getValueListIndex(i), cn);

			}

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return assort.getHashList().getValueIndex(groupPosition,
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_chat, null);
			  
			}
			final TextView textView = (TextView) convertView
					.findViewById(R.id.name);
			final RoundImageView headview = (RoundImageView) convertView
					.findViewById(R.id.head);
			textView.setText(assort.getHashList()
					.getValueIndex(groupPosition, childPosition));
			// Finds the picture by scanning all of listItem for the row's name. If names repeat,
			// each match sets the image and the last one stays.
			for (int i = 0; i < listItem.size(); i++) {
				String name = listItem.get(i).get("ItemName");
				if (name.equals(assort.getHashList().getValueIndex(groupPosition, childPosition))) {
					String url = listItem.get(i).get("ItemPic");
					// Here the stored pic value is passed to the loader as is; RightAdpter
					// prefixes a file host to it.
					if (!url.equals("") && !url.isEmpty()) {
						headview.setVisibility(View.VISIBLE);
						imageLoader.DisplayImage(url, headview);
					} else {						
						headview.setVisibility(View.VISIBLE);
						headview.setImageResource(R.drawable.icon_default);
					}
				}
			}

			// Every entry of listItem whose name matches fires the callback and toggles the menu.
			// For example, a single match at index 3 sends "3", and a name stored twice sends two
			// messages.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < listItem.size(); i++) {
						String name = listItem.get(i).get("ItemName");
						if (name.equals(assort.getHashList()
								.getValueIndex(groupPosition, childPosition))) {
					 		message = String.valueOf(i);
							// 通过传接口把值传到主界面，再改变图片页的值
							mListener.OnButtonClickListener(message);
							// The cast requires the host activity to be a
							// BaseSlidingFragmentActivity.
							mSlidingMenu = ((BaseSlidingFragmentActivity) getActivity())
									.getSlidingMenu();
							mSlidingMenu.toggle(false);
						}
					}

				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The child count is the size of the group's value list, which is the same list
			// getGroup returns.
			return assort.getHashList().getValueListIndex(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return assort.getHashList().getValueListIndex(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return assort.getHashList().size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_group_item, null);
				convertView.setClickable(true);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.name);
			// The header shows the first character of the group's key.
			textView.setText(assort.getFirstChar(assort.getHashList()
					.getKeyIndex(groupPosition)));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves; positions stay fixed while this adapter's data is
			// unchanged.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		 public AssortPinyinList getAssort() {
		 		return assort;
		 	}

	}

	// 设置监听器
	private void setListener() {

	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * Implemented by the host activity, which receives the chosen station's index in listItem as a
	 * decimal string.
	 */
	public interface OnButtonClickListener {
		public void OnButtonClickListener(String msgString);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement OnButtonClickListener. Otherwise attaching fails with a
		// ClassCastException carrying the activity's toString().
		try {
			mListener = (OnButtonClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString());
		}
	}

	/**
	 * Flat adapter over the list it is given; coll() passes listItem1.
	 */
	public class RightAdpter extends BaseAdapter {	  
		private LayoutInflater inflater = null;
		public Bitmap output;
		public Bitmap bitm;
		ImageView icon_item;
		String urlpath;
		public ImageLoader imageLoader;

		private Activity activity;
		int i = 0;
		private ArrayList<HashMap<String, String>> data;

		public RightAdpter(Activity a, ArrayList<HashMap<String, String>> d) {

			activity = a;

			data = d;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// This adapter uses its own ImageLoader, separate from the fragment's.
			imageLoader = new ImageLoader(activity.getApplicationContext());
		}

		public void loadData() {		 
		}

		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position rather than the map; callers wanting the data must index the list
		 * themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.right_item, null);
			}
			TextView name_info_item = (TextView) vi
					.findViewById(R.id.name_riht);
			icon_item=(ImageView) vi
					.findViewById(R.id.icon_right);
			 

			HashMap<String, String> radio = data.get(position);
			name_info_item.setText(radio.get("ItemName"));
			
			final String radioname = radio.get("ItemName");
			urlpath = radio.get("ItemPic");
			// ItemPic holds a relative path here, appended to the file host; an empty value shows
			// the default icon.
			if (!urlpath.equals("") && !urlpath.isEmpty()) {
				icon_item.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage("http://file.radio.example/"+urlpath,icon_item);
			} else {				 
				icon_item.setVisibility(View.VISIBLE);
				icon_item.setImageResource(R.drawable.icon_default);
			}
			// The lookup runs on listItem, not on this adapter's data, so the index sent is the
			// station's position in the stored list. A name absent there sends nothing and leaves
			// the menu open.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < listItem.size(); i++) {
						String name = listItem.get(i).get("ItemName");
						if (name.equals(radioname)) {
							message = String.valueOf(i);
							// 通过传接口把值传到主界面，再改变图片页的值
							mListener.OnButtonClickListener(message);
							mSlidingMenu = ((BaseSlidingFragmentActivity) getActivity())
									.getSlidingMenu();
							mSlidingMenu.toggle(false);
						}
					}
					
				}
			});
			 
			return vi;
		}

	}

	@SuppressWarnings({ "unchecked", "unused" })
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * 收藏列表、最近收听列表
	 */
	public void coll() {
		relayout.setVisibility(View.GONE);
		right_list.setVisibility(View.VISIBLE);
		
		// 调用接口，取得收藏列表、查询条件
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			// radio_type 1 is sent as a fixed value, together with app and client details.
			jsonObj.put("radio_type", 1);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The request JSON goes to bytes, then DES encryption, then Base64, and is sent as the
		// single form field "alldata".
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/program/indexbycategory", params,
				new JsonHttpResponseHandler() {
					public void onStart() {
						// The loading dialog is built per request and cannot be closed by touching
						// outside it; onFinish dismisses it.
						progressDialog = new Dialog(getActivity(),
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("电台列表加载中...");
						progressDialog.show();
					}

					public void onSuccess(JSONObject datas) {
						// called when response HTTP status is "200 OK"

						try {
							// A reply without "alldata" is ignored silently; onFinish still closes
							// the dialog.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");

								try {
									// 解密
									byte[] de = Base64.decode(realContent);
									realContent = StringUtils.DES.decrypt(de);

									// 取得json的返回数据数组
									reply = new JSONObject(realContent);
									
									int status = reply.getInt("status");
									// Status 1 carries data.list, and -2 carries a message for the
									// user; any other status changes nothing.
									if (status == 1) {
										JSONObject data = reply
												.getJSONObject("data");
										exhlist = data.getJSONArray("list");
										int f = exhlist.length();
										listItem1 = new ArrayList<HashMap<String, String>>();
										for (int i = 0; i < f; i++) {
											HashMap<String, String> map = new HashMap<String, String>();
											// 一条JSON数据
											JSONObject fdata = (JSONObject) exhlist
													.get(i);
											String category_id = fdata
													.getString("category_id");
									 
												String picurl = fdata
														.getString("pic");
												String url=fdata.getString("url");												
												String name = fdata.getString("name");

												 
												map.put("ItemName", name);
												map.put("ItemId", category_id);
												map.put("ItemPic", picurl);
												map.put("ItemURL", url);
												listItem1.add(map);
											 

										}
										// A new adapter replaces the old one on every successful
										// load.
										adapter = new RightAdpter(getActivity(),
												listItem1);										 
										right_list.setAdapter(adapter);

									} else if (status == -2) {
										String msg = reply.getString("msg");
										Toast.makeText(getActivity(), msg,
												Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(getActivity(), "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
								} catch (IOException e) {
									e.printStackTrace();
									Toast.makeText(getActivity(), "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(getActivity(), "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						}

					}

					// Network or HTTP errors show the same error toast as a parse failure.
					public void onFailure(Throwable error, String content) {
						// called when response HTTP status is "4XX" (eg. 401,
						// 403, 404)
						Toast.makeText(getActivity(),
								"无法访问,请重试或检查网络", Toast.LENGTH_LONG)
								.show();
					}

					public void onFinish() {

						// This relies on onStart having run first, since progressDialog is only
						// assigned there.
						progressDialog.dismiss();
					}
				});

	}

}
