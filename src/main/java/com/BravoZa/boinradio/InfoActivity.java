/*
 * Shows one post: onCreate reads the stored uid and token and the post id from the "touid" extra,
 * then info() fetches the post and its replies and rebuilds the list's header and rows from the
 * answer. Requests and answers travel the same way. A JSON object is DES-encrypted, Base64-encoded
 * and posted as the single "alldata" field. The answer's "alldata" is Base64-decoded, decrypted
 * and parsed back into JSON carrying a "status". send() posts the reply box's text and on success
 * calls info() again; a pull to refresh also calls info().
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.adapter.InfoAdapter;
import com.BravoZa.boinradio.adapter.InfoGridviewAdapter;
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
 * A post of the anchor circle: the post with its pictures as the list's header, its replies below,
 * and a reply box.
 */
public class InfoActivity extends Activity {
	EditText edit_info;
	Button info_send;
	String id;//帖子ID
	/**
	 * Replies of the last successful load; object holds whichever answer, load or reply, was
	 * parsed last.
	 */
	private JSONArray exhlist;
	ArrayList<HashMap<String, String>> listItem;
	InfoAdapter adapter;
	JSONObject object;
	/**
	 * The header now attached to the list, kept so the next load can remove it before adding its
	 * replacement.
	 */
	View Headlayout;
	ImageLoader imageLoader;
	ListView listview_info;
	SwipeRefreshLayout refreshlayout_info;
	private String kApiURL = "http://api.radio.example";
	public SharedPreferences ud;
	private String token, uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		imageLoader = new ImageLoader(getApplicationContext());
		listview_info = (ListView) findViewById(R.id.listview_info);
		refreshlayout_info = (SwipeRefreshLayout) findViewById(R.id.refreshlayout_info);
		edit_info = (EditText) findViewById(R.id.edit_info);
		info_send = (Button) findViewById(R.id.info_send);
		refreshlayout_info.setOnRefreshListener(onrefreshlistener);
		ud = getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		// Uid and token fall back to empty strings when nothing is stored, and are sent as they
		// are.
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		// The starting intent must carry extras holding touid; with no extras getExtras() returns
		// null here.
		id = getIntent().getExtras().getString("touid");
		info();
		info_send.setOnClickListener(click);
		findViewById(R.id.back_info).setOnClickListener(click);
	}

	/*加载帖子和回复*/
	public void info() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("quan_id", id);
			// Page is fixed at 1, so only the first page of replies is requested.
			jsonObj.put("page", 1);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			// A failed put leaves that key out and the request is still sent.
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The JSON text's bytes, in the platform's default charset, are encrypted and sent as
		// Base64 under alldata.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/quan/view", params, new JsonHttpResponseHandler() {
			Dialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = showProgress();
			}

			@Override
			public void onSuccess(JSONObject datas) {
				try {
					Log.i("5555555555555", "datas" + datas);
					// An answer without alldata, or with a status other than 1 or -2, changes
					// nothing on screen.
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						int status = object.getInt("status");
						if (status == 1) {
							// Each load inflates a new header, so the old one is removed first;
							// otherwise every refresh would stack one more header above the
							// replies.
							if (listview_info.getHeaderViewsCount() > 0) {
								listview_info.removeHeaderView(Headlayout);
							}
							Headlayout = header(object.getJSONObject("data").getJSONObject("info"));
							exhlist = object.getJSONObject("data").getJSONArray("list");
							int f = exhlist.length();
							listItem = new ArrayList<HashMap<String, String>>();
							// Each reply becomes a string map; a missing field throws
							// JSONException, caught below, and the new header and adapter are then
							// not set.
							for (int i = 0; i < f; i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject fdata = (JSONObject) exhlist.get(i);
								map.put("ItemUserId", fdata.getString("user_id"));
								map.put("ItemName", fdata.getString("user_name"));
								map.put("ItemPic", fdata.getString("avatar"));
								map.put("ItemContent", fdata.getString("content"));
								map.put("ItemTime", fdata.getString("time"));
								listItem.add(map);
							}
							adapter = new InfoAdapter(InfoActivity.this, listItem);
							// The header goes in before setAdapter, because older Android versions
							// accept headers only before an adapter is set.
							listview_info.addHeaderView(Headlayout);
							listview_info.setAdapter(adapter);
						} else if (status == -2) {
							String msg = object.getString("msg");
							Toast.makeText(InfoActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(InfoActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				// Runs in both outcomes, so the spinner from a pull to refresh stops either way.
				refreshlayout_info.setRefreshing(false);
				progressDialog.dismiss();
			}
		});
	}

	/*帖子头部：作者、内容、计数和图片*/
	private View header(JSONObject info) throws JSONException {
		// Inflated with no parent; the ListView supplies layout params once it becomes a header.
		View head = LayoutInflater.from(this).inflate(R.layout.header_item, null);
		RoundImageView icon = (RoundImageView) head.findViewById(R.id.icon_info);
		((TextView) head.findViewById(R.id.name_info)).setText(info.getString("user_name"));
		((TextView) head.findViewById(R.id.content_info)).setText(info.getString("content"));
		((TextView) head.findViewById(R.id.collect_info)).setText("收藏   " + info.getString("fav_num"));
		((TextView) head.findViewById(R.id.reply_info)).setText("回复   " + info.getString("reply_num"));
		((TextView) head.findViewById(R.id.view_info)).setText("浏览   " + info.getString("view_num"));
		String urlpath = info.getString("avatar");
		// An empty avatar url shows the bundled avatar; any other goes through ImageLoader, which
		// shows a default until the picture arrives.
		if (urlpath.equals("")) {
			icon.setImageResource(R.drawable.icon_avatar);
		} else {
			imageLoader.DisplayImage(urlpath, icon);
		}
		Mygridview photo = (Mygridview) head.findViewById(R.id.photo_info);
		JSONArray pics = info.getJSONArray("pic_144");
		// Each url becomes a grid item and part of a comma-joined list: urls a, b, c give "a,b,c",
		// which goes with the tapped grid position to PhotoActivity.
		if (pics.length() > 0) {
			ArrayList<HashMap<String, String>> itempic = new ArrayList<HashMap<String, String>>();
			String piclist = "";
			for (int r = 0; r < pics.length(); r++) {
				HashMap<String, String> hasmap = new HashMap<String, String>();
				hasmap.put("url", pics.getString(r));
				itempic.add(hasmap);
				piclist += (r > 0 ? "," : "") + pics.getString(r);
			}
			final String listpic = piclist;
			photo.setAdapter(new InfoGridviewAdapter(this, itempic));
			photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long rowid) {
					Intent it = new Intent(InfoActivity.this, PhotoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putString("listpic", listpic);
					it.putExtras(bundle);
					startActivity(it);
				}
			});
		} else {
			// Without pictures the grid takes no space in the header.
			photo.setVisibility(View.GONE);
		}
		return head;
	}

	/*发送回复*/
	private void send() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("quan_id", id);
			// The text is sent as typed, empty text included.
			jsonObj.put("content", edit_info.getText().toString());
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/quan/reply", params, new JsonHttpResponseHandler() {
			Dialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = showProgress();
			}

			@Override
			public void onSuccess(JSONObject datas) {
				try {
					if (datas.has("alldata")) {
						String realContent = datas.getString("alldata");
						byte[] de = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(de);
						object = new JSONObject(realContent);
						int status = object.getInt("status");
						// On success the post and replies are reloaded through info() and the box
						// is cleared; on any other status the typed text stays.
						if (status == 1) {
							info();
							edit_info.setText(null);
						} else if (status == -2) {
							String msg = object.getString("msg");
							Toast.makeText(InfoActivity.this, msg, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(InfoActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				// Unlike info(), there is no refresh spinner to stop here.
				progressDialog.dismiss();
			}
		});
	}

	private Dialog showProgress() {
		// Each request makes its own modal loading dialog with a transparent window background,
		// which an outside touch cannot close.
		Dialog progressDialog = new Dialog(InfoActivity.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.dialog);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中");
		progressDialog.show();
		return progressDialog;
	}

	SwipeRefreshLayout.OnRefreshListener onrefreshlistener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			info();
		}
	};

	/**
	 * One listener serves both the send and back buttons, told apart by view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.info_send:
				send();
				break;
			case R.id.back_info:
				finish();
				break;
			}
		}
	};
}
