/*
 * Drives a phone-number sign-up screen: it checks the form fields locally, requests an SMS code
 * and submits the registration as encrypted JSON to two endpoints under URL. The send-code button
 * calls postcode and schedules a countdown task on the shared timer, which rewrites the button
 * label from the shared time counter. Both requests put their JSON in one "alldata" parameter,
 * keep a loading dialog in progressDialog from onStart to onFinish, decrypt the "alldata" field of
 * the reply and branch on status 1. A successful Register saves the account fields to
 * SharedPreferences and opens MainActivity.
 */
package com.BravoZa.boinradio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.vov.utils.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	Button register_btn;
	Button code_register_btn;
	EditText phone_register;
	EditText code_register;
	EditText name_register;
	EditText password_register;
	EditText twopassword_register;
	Button regiset_login_btn;
	/**
	 * Holds the most recent decrypted server reply, overwritten by each request.
	 */
	JSONObject object;
	/**
	 * Shared by both requests; each onStart replaces it with a new dialog, and the matching
	 * onFinish dismisses it.
	 */
	Dialog progressDialog;
	public SharedPreferences ud;
	/**
	 * Seconds left in the resend countdown, read and decremented only inside the UI-thread
	 * runnable.
	 */
	private int time;
	/**
	 * Passed to MainActivity under the key "is"; Register sets it to 0 just before use.
	 */
	int is;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		register_btn = (Button) findViewById(R.id.register_btn);
		code_register_btn = (Button) findViewById(R.id.code_register_btn);
		phone_register = (EditText) findViewById(R.id.phone_register);
		code_register = (EditText) findViewById(R.id.code_register);
		name_register = (EditText) findViewById(R.id.name_register);
		password_register = (EditText) findViewById(R.id.password_register);
		twopassword_register = (EditText) findViewById(R.id.twopassword_register);
		regiset_login_btn = (Button) findViewById(R.id.regiset_login_btn);
		register_btn.setOnClickListener(Listener);
		code_register_btn.setOnClickListener(Listener);
		regiset_login_btn.setOnClickListener(Listener);

	}

	@Override
	protected void onDestroy() {
		// Stops every task still scheduled on the timer, so countdown ticks do not keep touching
		// this activity's views after it is gone.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * One timer for the activity's lifetime; each valid send-code click schedules another task on
	 * it.
	 */
	private Timer timer = new Timer();
	/**
	 * The countdown runnable cancels itself through this field, so it refers to whichever task was
	 * scheduled last.
	 */
	TimerTask task;
	String URL = "http://api.service.example";
	View.OnClickListener Listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.code_register_btn:
				// An empty phone field and a wrong length show different toasts; only the length
				// of 11 is checked, not the characters.
				if (phone_register.getText().toString().length() != 0) {
					if (phone_register.getText().toString().length() == 11) {
						// The request is started before the countdown, and the countdown runs
						// whatever the server answers.
						postcode();
						// 60 second countdown before the code can be requested again
						task = new TimerTask() {

							@Override
							public void run() {
								// Timer ticks run on the timer's background thread, so every view
								// change is posted to the UI thread.
								RegisterActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										// Trace: the first tick sees 60 and shows 60s; after 60
										// ticks time reaches 0, and the 61st tick restores the
										// button and cancels the task.
										if (time <= 0) {
											code_register_btn.setEnabled(true);
											code_register_btn.setText("获取短信验证码");
											code_register_btn.setClickable(true);

											task.cancel();
										} else {
											code_register_btn
													.setText("重发验证码(" + time + "s)");
											code_register_btn.setClickable(false);
										}
										// Also runs on the final tick, so time ends at -1 after
										// the task is cancelled.
										time--;
									}
								});

							}
						};
						// Set before scheduling because the first tick runs with no delay and must
						// already see 60.
						time = 60;

						timer.schedule(task, 0, 1000);
					} else {
						Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "请输入手机号码",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case R.id.regiset_login_btn:
				Intent intent = new Intent(RegisterActivity.this,
						LoginActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so going back from the login screen does not
				// return here.
				finish();
				break;
			case R.id.register_btn:
				// Each check runs in turn and only the first failing one shows its toast; the two
				// passwords must match as exact strings.
				if (phone_register.getText().toString().length() != 0) {
					if (phone_register.getText().toString().length() == 11) {
						if (code_register.getText().toString().length() != 0) {
							if (name_register.getText().toString().length() != 0) {
								if (password_register.getText().toString()
										.length() != 0) {
									if (password_register.getText().toString()
											.equals(twopassword_register
													.getText().toString())) {
										Register();
									} else {
										Toast.makeText(RegisterActivity.this,
												"两次输入的密码不一致！",
												Toast.LENGTH_LONG).show();
									}

								} else {
									Toast.makeText(RegisterActivity.this,
											"请输入密码！", Toast.LENGTH_LONG)
											.show();
								}
							} else {
								Toast.makeText(RegisterActivity.this,
										"请输入昵称！", Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(RegisterActivity.this, "请输入验证码！",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(RegisterActivity.this, "请输入正确的手机号码",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(RegisterActivity.this, "请输入手机号码！",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	public void postcode() {

		// A failed put is only printed, and the request is still sent with whatever keys were
		// already added.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_register.getText().toString());
			jsonObj.put("appkey", "APP_KEY_PLACEHOLDER");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		Log.i("++++++++++", jsonObj + "");
		// request body is DES-encrypted and Base64-encoded
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
						.toString().getBytes())));

		Log.i("********", params + "");
		// A new client is made for each request.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URL + "/sign/code.html", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						// The dialog is built when the request starts and kept in the field so
						// onFinish can dismiss it.
						progressDialog = new Dialog(RegisterActivity.this,R.style.progress_dialog);  
						progressDialog.setContentView(R.layout.dialog);   
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);   
						msg.setText("发送验证码中");   
						progressDialog.show();

					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);
							// A reply without "alldata" shows nothing, though onFinish still
							// closes the dialog.
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11", "" + realContent);
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								Log.i("ysnaho22", "" + realContent);
								object = new JSONObject(realContent);
								Log.i("ysnaho", "" + object);
								System.out.println(object);
								// Status 1 means the code was sent; any other value shows the
								// server's "msg" text.
								int status = object.getInt("status");
								if (status == 1) {
									Toast.makeText(RegisterActivity.this,
											"获取短信验证码成功！", Toast.LENGTH_LONG)
											.show();
								} else {
									String msg = object.getString("msg");
									Toast.makeText(RegisterActivity.this, msg,
											Toast.LENGTH_LONG).show();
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
						Toast.makeText(RegisterActivity.this, "连接失败，请检查网络或重试!",
								1000).show();
					}

					@Override
					public void onFinish() {
						// Called after either success or failure, closing the dialog opened in
						// onStart.
						progressDialog.dismiss();  
					}

				});

	}

	public void Register() {

		// Sends every form field under the key names written here, plus the same app fields that
		// postcode sends.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phone", phone_register.getText().toString());
			jsonObj.put("password", password_register.getText().toString());
			jsonObj.put("nikename", name_register.getText().toString());
			jsonObj.put("validation_code", code_register.getText().toString());
			jsonObj.put("appkey", "APP_KEY_PLACEHOLDER");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj
						.toString().getBytes())));

		Log.i("********", params + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(URL + "/sign/up.html", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onStart() {
						progressDialog = new Dialog(RegisterActivity.this,R.style.progress_dialog);  
						progressDialog.setContentView(R.layout.dialog);   
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
						TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);   
						msg.setText("注册账号中...");   
						progressDialog.show();  
					}

					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555", "datas" + datas);
							if (datas.has("alldata")) {
								String realContent = datas.getString("alldata");
								byte[] de = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(de);
								object = new JSONObject(realContent);
								int status = object.getInt("status");
								if (status == 1) {
									// On success the "data" object must carry uid, display_name,
									// token and phone, or a JSONException skips saving and
									// navigation.
									String  uid = object.getJSONObject("data").getString("uid");
									String uname = object.getJSONObject("data").getString("display_name");//昵称
	                                String utoken = object.getJSONObject("data").getString("token");//token
	                                String phone = object.getJSONObject("data").getString("phone");//手机号
	                                Context ctx = RegisterActivity.this;
	                                // The private preferences file "UESRDATA" holds the account;
	                                // commit writes it synchronously before the next screen opens.
	                                ud = ctx.getSharedPreferences("UESRDATA", ctx.MODE_PRIVATE);
	                                SharedPreferences.Editor editor = ud.edit();
	                                editor.putString("kUID_KEY", uid);
	                                editor.putString("kUNAME_KEY", uname);
	                                editor.putString("kUTOKEN_KEY", utoken);
	                                editor.putString("kPHONE_KEY", phone);
	                                editor.commit();
									Toast.makeText(RegisterActivity.this,
											"注册成功", Toast.LENGTH_LONG).show();
									// MainActivity receives "is" = 0 in its extras bundle.
									Intent intent = new Intent(RegisterActivity.this,MainActivity.class);
									is = 0;
									Bundle bundle = new Bundle();
									bundle.putInt("is", is);
									intent.putExtras(bundle);

									startActivity(intent);
									// Finishing means back navigation from MainActivity skips the
									// registration form.
									finish();
								} else {
									// A status other than 1 keeps the user on the form and shows
									// the server's message.
									String msg = object.getString("msg");
									Toast.makeText(RegisterActivity.this, msg,
											Toast.LENGTH_LONG).show();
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
						Toast.makeText(RegisterActivity.this, "连接失败，请检查网络或重试!",
								1000).show();
					}

					@Override
					public void onFinish() {
						progressDialog.dismiss();  
					}

				});

	}

}
