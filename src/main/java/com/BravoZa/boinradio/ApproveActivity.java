/*
 * Collects a phone number, real name and job title for a certification request and posts them to
 * the server. The click listener checks the fields in a fixed order and calls send() only when
 * every check passes. send() builds a JSON payload that includes the uid and token that onCreate
 * loaded from shared preferences, encodes it into the "alldata" form field and posts it. The
 * response handler reverses that encoding and reads "status": on 1 it closes the screen, and
 * otherwise it shows the server's "msg".
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveActivity extends Activity{
			EditText phone_app,name_app,job_app;
			Button app_btn;
			ImageView back_app;
			private String uid;
			public SharedPreferences ud;
			private String token;
			Dialog progressDialog;
			JSONObject object;
			/**
			 * Handles two views by id: the back image closes the activity, and the submit button
			 * runs the validation chain.
			 */
			View.OnClickListener click=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.back_app:
						ApproveActivity.this.finish();
						break;

					case R.id.app_btn:
						// Checks run in this order: phone not empty, phone exactly 11 characters,
						// name not empty, job not empty. The first failure shows its own toast and
						// stops, so a 10-character phone never reaches the name check. Only length
						// is tested, so 11 letters would pass.
						if(phone_app.getText().toString().length()>0){
							if(phone_app.getText().toString().length()==11){
								if(name_app.getText().toString().length()>0){
									if(job_app.getText().toString().length()>0){
										send();
									}else{
										Toast.makeText(ApproveActivity.this, "请输入您认证的职位！", Toast.LENGTH_LONG).show();
									}
								}else{
									Toast.makeText(ApproveActivity.this, "请输入您的真实姓名！", Toast.LENGTH_LONG).show();
								}
							}else{
								Toast.makeText(ApproveActivity.this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(ApproveActivity.this, "请输入手机号码！", Toast.LENGTH_LONG).show();
						}
						break;

					default:
						break;
					}

				}
			};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve);
		phone_app=(EditText) findViewById(R.id.phone_app);
		name_app=(EditText) findViewById(R.id.name_app);
		job_app=(EditText) findViewById(R.id.job_app);
		app_btn=(Button) findViewById(R.id.app_btn);
		back_app=(ImageView) findViewById(R.id.back_app);
		// A missing key yields an empty string, and send() puts that into the payload unchanged.
		ud = getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token=ud.getString("kUTOKEN_KEY", "");
		uid=ud.getString("kUID_KEY", "");
		app_btn.setOnClickListener(click);
		back_app.setOnClickListener(click);
		
	}
	public void send(){
		JSONObject jsonObj = new JSONObject();
		try {
	            // The job field goes under "checkname" and the real name under "checkreal", so the
	            // names do not match the views one-to-one.
	            jsonObj.put("checkname", job_app.getText().toString());
	            jsonObj.put("checkphone", phone_app.getText().toString());
	            jsonObj.put("checkreal", name_app.getText().toString());
	            jsonObj.put("uid", uid);
	            jsonObj.put("token", token);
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
		client.post("http://api.radio-service.example/user/zbcheck", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						// onFinish dismisses this dialog, so it relies on onStart having run first
						// for the same request.
						progressDialog =new Dialog(ApproveActivity.this,R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);					
						progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);					
					    TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("提交中...");
						progressDialog.show();
					}
					@Override
					public void onSuccess(JSONObject datas) {
						try {
	                        Log.i("5555555555555", "datas" + datas);
	                        // A response without "alldata" shows nothing, and onFinish still
	                        // dismisses the dialog.
	                        if (datas.has("alldata")) {
	                        	String realContent = datas.getString("alldata");
		                        Log.i("appdev11", realContent+"");
		                        byte []de=Base64.decode(realContent);
		                        realContent=StringUtils.DES.decrypt(de);
		                        Log.i("appdev22", realContent+"");
	                            object=new JSONObject(realContent);
	                            Log.i("appdev", object+"");
	                            int status = object.getInt("status");
	                            // On status 1 the activity finishes after the toast. Any other
	                            // status keeps the form filled and shows the server's own message.
	                            if (status == 1) {
	                            	Toast.makeText(ApproveActivity.this, "提交成功，等待审核!", Toast.LENGTH_LONG).show();
	            					finish();
	                            }else{
	                            	String msg= object.getString("msg");
	        						Toast.makeText(ApproveActivity.this,msg, Toast.LENGTH_LONG).show();
	                            }
	                        }
	                    } catch (JSONException e) {
	                        // Errors from JSON parsing, or from decoding and decrypting the reply,
	                        // show the same connection-failure toast as a network failure in
	                        // onFailure.
	                        e.printStackTrace();
	                        Toast.makeText(ApproveActivity.this,"连接失败，请检查网络或重试!", 1000).show();
	                    } catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(ApproveActivity.this,"连接失败，请检查网络或重试!", 1000).show();
					}
					}
					@Override
					public void onFailure(Throwable e, String response) {
						Toast.makeText(ApproveActivity.this,"连接失败，请检查网络或重试!", 1000).show();
					}
					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				});

	}
	
}
