/*
 * Displays one goods item from intent extras (title, "num" amount, picture) and, when its button
 * is pressed, posts the item's id with the signed-in uid and token to "/prize/goodspost". onCreate
 * reads the extras and preferences and sizes the picture to the screen. The shared click listener
 * either sends the request or closes the screen. The request and reply use the same encrypted,
 * Base64-encoded "alldata" wrapping, and every outcome ends in a toast.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsinfoActivity extends Activity {
	/**
	 * Base address prefixed to the endpoint path in goodspost.
	 */
	private String kApiURL = "http://api.radio-service.example";
	TextView title_goodsinfo, num_goodsinfo;
	Button btn_goods, back_goods;
	ImageView pic_goodsinfo;
	String urlpath;
	ImageLoader imageLoader;
	/**
	 * Screen width in pixels, used to size the square picture.
	 */
	int width;
	Dialog progressDialog;
	private String uid;
	private String token;
	public SharedPreferences ud;	
	private String goods_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodsinfo);
		imageLoader = new ImageLoader(GoodsinfoActivity.this);
		 title_goodsinfo = (TextView) findViewById(R.id.title_goodsinfo);
		 num_goodsinfo = (TextView) findViewById(R.id.num_goodsinfo);
		 pic_goodsinfo = (ImageView) findViewById(R.id.pic_goodsinfo);
		 back_goods =(Button) findViewById(R.id.back_goods);
		 WindowManager wm = this.getWindowManager();
		 width = wm.getDefaultDisplay().getWidth();
		 LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pic_goodsinfo
					.getLayoutParams();
			// The picture becomes a square 60 pixels narrower than the screen: on a
			// 1080-pixel-wide display it is 1020 by 1020.
			linearParams.height = width - 60;
			linearParams.width = width - 60;
			pic_goodsinfo.setLayoutParams(linearParams);
			urlpath = getIntent().getExtras().getString("pic_800");
			goods_id = getIntent().getExtras().getString("goods_id");
			// An empty "pic_800" shows the bundled icon_avatar placeholder instead of loading a
			// URL; both branches make the picture visible.
			if (!urlpath.equals("") && !urlpath.isEmpty()) {
				pic_goodsinfo.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(urlpath, pic_goodsinfo);
			} else {
				pic_goodsinfo.setVisibility(View.VISIBLE);
				pic_goodsinfo.setImageResource(R.drawable.icon_avatar);
			}
			// 初始化用户数据存储
			ud = this.getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
			// 获取当前用户登陆的用户Token
			token =  ud.getString("kUTOKEN_KEY", "");
			// 获得当前登陆的用户
			uid = ud.getString("kUID_KEY", ""); 	 	  
		   	
		    title_goodsinfo.setText(getIntent().getExtras().getString("title"));
		    // The "num" extra is shown after a fixed label; it is displayed only and is not sent
		    // with the request.
		    num_goodsinfo.setText("所需音币："+getIntent().getExtras().getString("num"));
			btn_goods = (Button) findViewById(R.id.btn_goods);			

			// Both buttons share one listener, which dispatches on the view id.
			btn_goods.setOnClickListener(click);
			back_goods.setOnClickListener(click);
	}	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_goods:
				 // Every tap sends a new request; the dialog from onStart cannot be dismissed by
				 // an outside touch, which keeps further taps off the button while a request runs.
				 goodspost();
				
					break;
			case R.id.back_goods:
				 finish();						
				break;
			default:
				break;
			}
		}
	};
	private void goodspost(){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			// The server receives the item under the key "goodsid", taken from the "goods_id"
			// extra.
			jsonObj.put("goodsid", goods_id);
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// Same wrapping as the reply: JSON text bytes are encrypted and Base64-encoded into the
		// "alldata" form field.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/prize/goodspost", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						progressDialog = new Dialog( GoodsinfoActivity.this, R.style.progress_dialog);  
				        progressDialog.setContentView(R.layout.dialog);  
				        progressDialog.setCanceledOnTouchOutside(false);
				        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
				        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);  
				        msg.setText("操作中...");  
				        progressDialog.show();  
					}
					
					@Override
					public void onSuccess(JSONObject datas) {
						try {
							Log.i("5555555555555","datas"+datas);
							if(datas.has("alldata")){
								String realContent = datas.getString("alldata");
								Log.i("ysnaho11",""+realContent);
								byte[] de = Base64.decode(realContent);

								realContent= StringUtils.DES.decrypt(de);
								Log.i("ysnaho22",""+realContent);
								JSONObject object = new JSONObject(realContent);
								Log.i("yanshao",""+object);
								// Whatever the status, the server's msg is shown as a toast, so
								// every reply needs a "msg" field or the parse fails into the
								// catch below.
								int status=object.getInt("status");
								if(status == 1){
									String msg = object.getString("msg");
									Toast.makeText(GoodsinfoActivity.this, msg, Toast.LENGTH_LONG).show();
								}else{
									String msg=object.getString("msg");
									Toast.makeText(GoodsinfoActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							}	
						} catch (JSONException e) {
							// A decode or parse failure shows the same toast as a network failure.
							e.printStackTrace();
							Toast.makeText(GoodsinfoActivity.this, "无法访问,请重试或检查网络" , Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(GoodsinfoActivity.this, "无法访问,请重试或检查网络" , Toast.LENGTH_LONG).show();
						}
			}	

					@Override
					public void onFailure(Throwable e, String response) {
						Toast.makeText(GoodsinfoActivity.this, "无法访问,请重试或检查网络" , Toast.LENGTH_LONG).show();
					}
					@Override
					public void onFinish() {
						// onFinish runs after both success and failure, so the dialog from onStart
						// is always closed.
						progressDialog.dismiss();
					};
				});
	
	}
}
