/*
 * Edits a delivery address made of a consignee name, a contact number and an address, prefilled
 * from the launching intent. A submit posts these fields to the server's "/user/address" endpoint
 * with the same uid and token and the same encoded "alldata" scheme as the add screen. On a status
 * of 1, it returns result code 34 to the caller and closes.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AddressActivity extends Activity {
	EditText phone_address, name_address, job_address;
	Button address_btn;
	ImageView back_address;
	public SharedPreferences ud;

	/**
	 * Base URL; postupdata() appends "/user/address" to it.
	 */
	private String kApiURL = "http://api.radio.example";
	JSONObject object;
	String token, uid;
	Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		phone_address = (EditText) findViewById(R.id.phone_address);
		name_address = (EditText) findViewById(R.id.name_address);
		job_address = (EditText) findViewById(R.id.job_address);
		back_address = (ImageView) findViewById(R.id.back_address);
		// The launching intent must carry extras with all three keys; a field is prefilled only
		// when its value is non-empty.
		if (getIntent().getExtras().getString("address").length() > 0) {
			job_address.setText(getIntent().getExtras().getString("address"));
		}
		if (getIntent().getExtras().getString("contact_number")
				.length() > 0) {
			phone_address.setText(getIntent().getExtras().getString(
					"contact_number"));
		}
		if (getIntent().getExtras().getString("consignee").length() > 0) {
			name_address.setText(getIntent().getExtras().getString("consignee"));
		}
		address_btn = (Button) findViewById(R.id.address_btn);
		// Reads the same "UESRDATA" preferences as the add screen; missing values default to "".
		ud = getSharedPreferences("UESRDATA", AddressActivity.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		address_btn.setOnClickListener(click);
		back_address.setOnClickListener(click);
	}

	/**
	 * A single listener serves both the back image and the submit button, and picks the action by
	 * view id.
	 */
	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_address:
				finish();
				break;
			case R.id.address_btn:
				// Checks contact number, name and address in that order, and shows a toast for the
				// first empty one; postupdata() runs only when all three are filled.
				if (phone_address.getText().toString().length() > 0) {
					if (name_address.getText().toString().length() > 0) {
						if (job_address.getText().toString().length() > 0) {

							postupdata();
						} else {
							Toast.makeText(AddressActivity.this, "请输入收货地址！",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(AddressActivity.this, "请输入收货人姓名！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(AddressActivity.this, "请输入收货人联系方式！",
							Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Sends the JSON as "alldata" after StringUtils.DES.encrypt and Base64.encodeBytes. A JSON
	 * error is only logged, and the request still goes out.
	 */
	private void postupdata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("consignee", name_address.getText().toString());
			jsonObj.put("contact_number", phone_address.getText().toString());
			jsonObj.put("address", job_address.getText().toString());
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/user/address", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						progressDialog = new Dialog(AddressActivity.this,
								R.style.progress_dialog);
						progressDialog.setContentView(R.layout.dialog);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.getWindow().setBackgroundDrawableResource(
								android.R.color.transparent);
						TextView msg = (TextView) progressDialog
								.findViewById(R.id.id_tv_loadingmsg);
						msg.setText("提交中");
						progressDialog.show();
					}

					public void onSuccess(final org.json.JSONObject datas)

					{
						try {
							Log.i("5555555555555", "datas" + datas);
							String realContent = null;

							// The reply is handled only when it contains "alldata"; otherwise
							// nothing is shown.
							if (datas.has("alldata")) {
								realContent = datas.getString("alldata");
								Log.i("ysnaho11", "" + realContent);
								byte[] realDatas = Base64.decode(realContent);
								realContent = StringUtils.DES.decrypt(realDatas);
								Log.i("ysnaho22", "" + realContent);

								object = new JSONObject(realContent);
								System.out.println("--------" + object);

								// Status 1 returns result code 34 with an empty intent, the value
								// the caller checks for. Any other status shows the server's "msg"
								// and keeps the form open.
								int status = object.getInt("status");
								if (status == 1) {
									Toast.makeText(AddressActivity.this,
											"提交成功！", Toast.LENGTH_LONG).show();
									Intent intent = new Intent();
									setResult(34, intent);
									finish();
								} else {
									String msg = object.getString("msg");
									Toast.makeText(AddressActivity.this, msg, Toast.LENGTH_LONG)
											.show();
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(AddressActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(AddressActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
						}

					}

					// Any transport or HTTP failure shows the generic network-error toast.
					@Override
					public void onFailure(Throwable e, String responseString) {

						Toast.makeText(AddressActivity.this, "无法访问,请重试或检查网络",
								Toast.LENGTH_LONG).show();
					}

					// Closes the progress dialog that onStart created for this request.
					@Override
					public void onFinish() {
						progressDialog.dismiss();
					}
				});
	}

}
