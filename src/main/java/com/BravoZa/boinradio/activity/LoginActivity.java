/*
 * Signs the user in with phone and password against the app server, or through Weibo single
 * sign-on. Either way it then opens MainActivity with an "is" extra: 0 for password login, 1 for
 * Weibo. Password login uses the same encrypted alldata format as the fans screen. On status 1 it
 * saves uid, display name, token, phone, avatar and check_name under UESRDATA, where other screens
 * read them. The Weibo path passes control to SsoHandler, whose result comes back through
 * onActivityResult and is forwarded to AuthListener, which saves the token with AccessTokenKeeper.
 */
package com.BravoZa.boinradio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.StringUtils;
import com.BravoZa.boinradio.weibo.AccessTokenKeeper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity{
	
	Button login_btn;
	TextView register_login;
	EditText password_login,phone_login;
	Dialog progressDialog;
	public SharedPreferences ud;
	JSONObject object;
	/**
	 * Flag passed to MainActivity: 0 after phone/password login, 1 after Weibo login.
	 */
	int is;
	RelativeLayout weibo_login;
	WeiboAuth mweiboauth;
	SsoHandler mssoHandler;
	Oauth2AccessToken accessToken;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		login_btn=(Button) findViewById(R.id.login_btn);
		register_login=(TextView) findViewById(R.id.register_login);
		weibo_login=(RelativeLayout) findViewById(R.id.weibo_login);
		login_btn.setOnClickListener(click);
		register_login.setOnClickListener(click);
		password_login=(EditText) findViewById(R.id.password_login);
		phone_login=(EditText) findViewById(R.id.phone_login);
		weibo_login.setOnClickListener(click);
		
		// Weibo auth setup: app key, redirect address, and the comma-separated scopes requested at
		// authorization.
		mweiboauth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", 
				"https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	}
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn:
					login();
				break;
			case R.id.register_login:
				Intent inregister=new Intent(LoginActivity.this, RegisterActivity.class);
				startActivity(inregister);
				finish();
				break;
			case R.id.weibo_login:
				// A new SsoHandler is made on each tap. The field keeps the latest one so
				// onActivityResult can forward the result to it.
				mssoHandler=new SsoHandler(LoginActivity.this, mweiboauth);
				mssoHandler.authorize(new AuthListener());;
			default:
				break;
			}
		}
	};
	/**
	 * Rebuilds a Weibo token from the "com_weibo_sdk_android" preferences. Missing keys give an
	 * empty uid and token and an expiry of 0, and a null context returns null.
	 */
	public static Oauth2AccessToken readAccessToken(Context context)
	{
		if (context == null)
		{
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(
				"com_weibo_sdk_android", Context.MODE_APPEND);
		token.setUid(pref.getString("uid", ""));
		token.setToken(pref.getString("access_token", ""));
		token.setExpiresTime(pref.getLong("expires_in", 0));
		System.out.println("77777777"+pref.getLong("expires_in", 0));
		return token;
	}
	/**
	 * The SSO flow returns its result through this activity. Forwarding it to authorizeCallBack is
	 * what makes AuthListener run. The null check skips this when no Weibo login was started.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mssoHandler!=null)
			{
				mssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
	}
	class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this, 
					R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Bundle values) {
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a valid session is saved and leads on to MainActivity. Otherwise a failure
			// toast is shown, with the returned code appended when one is present.
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(LoginActivity.this, accessToken);
				Toast.makeText(LoginActivity.this, 
						R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
				Intent intentweibo=new Intent(LoginActivity.this, MainActivity.class);
				is = 1;
				Bundle bundleweibo = new Bundle();
				bundleweibo.putInt("is", is);
				intentweibo.putExtras(bundleweibo);
				startActivity(intentweibo);
				finish();
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this, 
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Fields are sent exactly as typed, with no local checks. An empty phone or password reaches
	 * the server, and its msg reports any rejection.
	 */
	public void login(){
		  JSONObject jsonObj= new JSONObject();
		  try {
		   jsonObj.put("phone", phone_login.getText().toString());
		   jsonObj.put("password", password_login.getText().toString());
		   jsonObj.put("appkey", "YOUR_APP_KEY");
		   jsonObj.put("phone_type", "android");
		   jsonObj.put("client_version", "1.0");
		 } catch (JSONException e1) {
		  e1.printStackTrace();
		 }
		  RequestParams params = new RequestParams();
		 // Same encoding as the fans request: JSON bytes, then DES, then Base64, sent in alldata.
		 params.put("alldata", Base64.encodeBytes((StringUtils.DES.encrypt(jsonObj
		   .toString().getBytes()))));
		 Log.i("********", ""+params);
		 AsyncHttpClient client = new AsyncHttpClient();
		 client.post("http://api.radio.example/sign/in.html", params, new JsonHttpResponseHandler(){
		  @Override
		  public void onStart() {
			  progressDialog=new Dialog(LoginActivity.this,R.style.progress_dialog);
			  progressDialog.setContentView(R.layout.dialog);
			  progressDialog.setCanceledOnTouchOutside(false);
			  progressDialog.getWindow().setBackgroundDrawableResource(
			    android.R.color.transparent);
			  TextView msg =(TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
			  msg.setText("正在登录...");
			  progressDialog.show();
			}

		   @Override
		   public void onSuccess(JSONObject datas) {
		      try {
					  Log.i("5555555555555","datas"+datas);
					  // A reply without alldata shows nothing. Only the dialog closes, in
					  // onFinish.
					  if(datas.has("alldata")){
						  String realContent = datas.getString("alldata");
						  Log.i("ysnaho11", realContent
						   + "");
						  byte[] de=Base64.decode(realContent);
						  realContent=(StringUtils.DES.decrypt(de));
						  object =new JSONObject(realContent);
						  int status = object.getInt("status");
						  // Any status other than 1 shows the server's msg.
						  if(status==1){
							  String uid=object.getJSONObject("data").getString("uid");
							  String uname=object.getJSONObject("data").getString("display_name");
							  String token=object.getJSONObject("data").getString("token");
							  String phone=object.getJSONObject("data").getString("phone");
							  String picurl=object.getJSONObject("data").getString("avatar");
							  String check_name=object.getJSONObject("data").getString("check_name");
							  Context ctx;
							  ctx  = LoginActivity.this;
							   ud = ctx.getSharedPreferences("UESRDATA",Context.MODE_PRIVATE);
							   SharedPreferences.Editor editor = ud.edit();
								editor.putString("kUID_KEY", uid);
								editor.putString("kUNAME_KEY", uname);
								editor.putString("kUTOKEN_KEY", token);
								editor.putString("kPHONE_KEY", phone);
								editor.putString("kPICURL_KEY", picurl);
								editor.putString("check_name", check_name);
								// commit writes synchronously, so MainActivity and later screens
								// find the login values already saved.
								editor.commit();
							  Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
						      Intent intent=new Intent(LoginActivity.this, MainActivity.class);
						      is = 0;
						 	  Bundle bundle = new Bundle();
						 	  bundle.putInt("is", is);
							  intent.putExtras(bundle);
						      startActivity(intent);
						      // Finishing removes the login screen, so pressing back from
						      // MainActivity does not return here.
						      finish();
						  }else{
						   String msg = object.getString("msg");
						   Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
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
		    Toast.makeText(LoginActivity.this, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG).show();
		   }
		   
		   // Runs after success or failure, closing the dialog opened in onStart.
		   public void onFinish(){
		    progressDialog.dismiss();
		   }
		   
		  });
		 }
}
