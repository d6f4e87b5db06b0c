/*
 * Shows another user's profile, identified by the userid, username and urlpath extras it is
 * started with. The passed name and avatar appear at once. userinfo then posts an encrypted
 * request to the user-home endpoint and overwrites them with the server's display name, avatar,
 * last-login date, coin count, check name and check icon. The click listener opens other screens
 * with userid and username, sends a follow request through concerndata, or refuses following or
 * messaging when the stored uid equals userid. Both requests share the object and progressDialog
 * fields and encode their bodies the same way: JSON, DES-encrypted, Base64 in one "alldata" field.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.activity.FansActivity;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.RoundImageView;
import com.BravoZa.boinradio.base.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {
	TextView name_userinfo, title_userinfo, dynamic, theme,
			check_userinfo,login_time,integral,friend,app_name_userinfo;
	RoundImageView icon_userinfo;
	RelativeLayout concern, message;
	ImageLoader imageLoader;
	/**
	 * userid, username and urlpath describe the profile being viewed; uid and token belong to the
	 * signed-in viewer and come from preferences.
	 */
	String userid, username, urlpath, uid, token;
	public SharedPreferences ud;
	/**
	 * Holds the last decrypted reply; userinfo and concerndata both overwrite it.
	 */
	JSONObject object;
	/**
	 * Shared by both requests: each onStart creates a new dialog into this field and each onFinish
	 * dismisses whatever it then points to.
	 */
	Dialog progressDialog;
	private String kApiURL = "http://api.radio-service.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		name_userinfo = (TextView) findViewById(R.id.name_userinfo);
		title_userinfo = (TextView) findViewById(R.id.title_userinfo);
		icon_userinfo = (RoundImageView) findViewById(R.id.icon_userinfo);
		dynamic = (TextView) findViewById(R.id.dynamic);
		theme = (TextView) findViewById(R.id.theme);
		check_userinfo = (TextView) findViewById(R.id.check_userinfo);
		concern = (RelativeLayout) findViewById(R.id.concern);
		message = (RelativeLayout) findViewById(R.id.message);
		friend=(TextView) findViewById(R.id.friend);
		login_time=(TextView) findViewById(R.id.login_time);
		integral=(TextView) findViewById(R.id.integral);
		app_name_userinfo=(TextView) findViewById(R.id.app_name_userinfo);
		
		imageLoader = new ImageLoader(getApplicationContext());
		// The extras must be present and carry urlpath, because bundle and urlpath are
		// dereferenced without a null check.
		Bundle bundle = getIntent().getExtras();
		userid = bundle.getString("userid");
		username = bundle.getString("username");
		urlpath = bundle.getString("urlpath");

		name_userinfo.setText(username);
		title_userinfo.setText(username);
		// An empty path shows the bundled default avatar; otherwise ImageLoader fetches the image.
		// Either way userinfo's reply may replace it.
		if (urlpath.equals("") || urlpath.isEmpty()) {
			icon_userinfo.setVisibility(android.view.View.VISIBLE);
			icon_userinfo.setImageResource(R.drawable.icon_avatar);
		} else {
			icon_userinfo.setVisibility(android.view.View.VISIBLE);
			imageLoader.DisplayImage(urlpath, icon_userinfo);
		}

		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		userinfo();
		theme.setOnClickListener(click);
		dynamic.setOnClickListener(click);
		concern.setOnClickListener(click);
		message.setOnClickListener(click);
		friend.setOnClickListener(click);
	}

	/**
	 * One listener serves five views and dispatches by view id.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			Bundle bundle = null;
			switch (v.getId()) {

			case R.id.dynamic:// 动态
				intent = new Intent(UserInfoActivity.this,
						HisIndexActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("username", username);
				startActivity(intent);
				break;
			case R.id.theme:// 主题
				intent = new Intent(UserInfoActivity.this, FansActivity.class);
				intent.putExtra("or", 2);
				intent.putExtra("userid", userid);
				intent.putExtra("username", username);
				startActivity(intent);
				break;
			case R.id.friend:// 朋友
				intent = new Intent(UserInfoActivity.this, FriendsActivity.class);
				intent.putExtra("userid", userid);
				intent .putExtra("username", username);
				startActivity(intent);
				break;
			case R.id.concern:// 关注
				// Follows only when the viewer's uid differs from the profile's userid; a viewer
				// with no saved uid has an empty string here, which differs from any non-empty
				// userid, so the request is still sent.
				if (!uid.equals(userid)) {
					concerndata();
				} else {
					Toast.makeText(UserInfoActivity.this, "不能关注自己！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.message: // 发消息
				// The same self-check as following; the chat screen gets username and userid in a
				// fresh bundle.
				if (!uid.equals(userid)) {
					intent = new Intent(UserInfoActivity.this,
							ChatActivity.class);
					bundle = new Bundle();
					bundle.putString("username", username);
					bundle.putString("userid", userid);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				} else {
					Toast.makeText(UserInfoActivity.this, "不能给自己发消息！",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	/**
	 * Closes the screen; other view ids reaching this method do nothing.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_userinfo:
			finish();
			break;
		}
	}

	/**
	 * Loads the profile: the body names the viewer by uid and token and the profile by id, and on
	 * status 1 the handler fills the header views from the reply's data object.
	 */
	private void userinfo() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", userid);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		Log.i("********", params + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/userhome", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						progressDialog = new Dialog(UserInfoActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("数据加载中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);
							// A reply without "alldata" leaves the views showing the values from
							// the intent.
							if (datas.has("alldata")) {
								// 从datas中得到加密的文件内容realContent
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", realContent + "");
								// 对realContent中的文件作解码
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								Log.i("ysnaho22", realContent + "");
								object = new JSONObject(realContent);
								Log.i("ysnaho", object + "");
								int status = object.getInt("status");
								if (status == 1) {
									// Fields are set one by one, and getString throws
									// JSONException for a missing key, so views set before the
									// missing field keep their new value, later ones keep the old,
									// and the network toast is shown.
									login_time.setText("最近登录："+object.getJSONObject("data").getString("last_activity_ymd"));
									integral.setText("当前分贝："+object.getJSONObject("data").getString("coin_num"));
									name_userinfo.setText(object.getJSONObject("data").getString("display_name"));
									title_userinfo.setText(object.getJSONObject("data").getString("display_name"));
									app_name_userinfo.setText(object.getJSONObject("data").getString("check_name"));
									
									String pic = object.getJSONObject("data").getString("avatar");
									String check_type=object.getJSONObject("data").getString("check_type");
									// check_type "1" shows the yes icon and "0" the no icon; any
									// other value leaves the background unchanged.
									if(check_type.equals("1")){
										check_userinfo.setBackgroundResource(R.drawable.icon_check_yes);
									}else if(check_type.equals("0")){
										check_userinfo.setBackgroundResource(R.drawable.icon_check_no);
									}
									// The server's avatar replaces the one from the intent; an
									// empty value falls back to the default avatar.
									if (pic.equals("") || pic.isEmpty()) {
										icon_userinfo.setVisibility(android.view.View.VISIBLE);
										icon_userinfo.setImageResource(R.drawable.icon_avatar);
									} else {
										icon_userinfo.setVisibility(android.view.View.VISIBLE);
										imageLoader.DisplayImage(pic, icon_userinfo);
									}
								} else {
									String msg = object.getString("msg");
									Toast.makeText(UserInfoActivity.this, msg,
											Toast.LENGTH_LONG).show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UserInfoActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(UserInfoActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Toast.makeText(UserInfoActivity.this, "无法访问,请重试或检查网络",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}

	/**
	 * Sends a follow request with the same body as userinfo but to the follow endpoint; the reply
	 * changes no view and is reported only by toast.
	 */
	private void concerndata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("id", userid);
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString()
						.getBytes())));
		Log.i("********", params + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/follow", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						progressDialog = new Dialog(UserInfoActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("操作中...");
						progressDialog.show();
					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);
							if (datas.has("alldata")) {
								// 从datas中得到加密的文件内容realContent
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", realContent + "");
								// 对realContent中的文件作解码
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								Log.i("ysnaho22", realContent + "");
								object = new JSONObject(realContent);
								Log.i("ysnaho", object + "");
								int status = object.getInt("status");
								// Both branches show the server's msg, so the wording of success
								// and refusal comes entirely from the server.
								if (status == 1) {
									String msg = object.getString("msg");
									Toast.makeText(UserInfoActivity.this, msg,
											Toast.LENGTH_LONG).show();
								} else {
									String msg = object.getString("msg");
									Toast.makeText(UserInfoActivity.this, msg,
											Toast.LENGTH_LONG).show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UserInfoActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(UserInfoActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						Toast.makeText(UserInfoActivity.this, "无法访问,请重试或检查网络",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						// Dismisses the dialog this request created in onStart, after success or
						// failure.
						progressDialog.dismiss();
					}
				});
	}
}
