/*
 * Shows the signed-in user's name and avatar in the left menu and handles its six rows. Four rows
 * open a screen directly, one fetches the user's address from the server first, and quit signs the
 * user out. onCreateView wires the views and reads the "is" argument. onResume refreshes name and
 * avatar each time the fragment shows again. The address request and its answer both travel as one
 * DES-encrypted, Base64-encoded JSON field.
 */
package com.BravoZa.boinradio.sideslip;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.AddressActivity;
import com.BravoZa.boinradio.ApproveActivity;
import com.BravoZa.boinradio.CollectActivity;
import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.StoreActivity;
import com.BravoZa.boinradio.UserAgreementActivity;
import com.BravoZa.boinradio.activity.LoginActivity;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.RoundImageView;
import com.BravoZa.boinradio.base.StringUtils;
import com.BravoZa.boinradio.service.PlayService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The left menu: the user (the Weibo profile when "is" is 1) and the screens the user opens from
 * here; quit logs the user out.
 */
public class LeftFragment extends Fragment implements View.OnClickListener {

	/**
	 * The hosting activity must implement this. Quit casts getActivity() to it, so a host without
	 * it fails there with a ClassCastException.
	 */
	public interface OnButt {
		public void OnButt(String mMessage);
	}

	View view;
	RoundImageView icon_left;
	TextView name_left;
	ImageLoader imageLoader;
	public SharedPreferences ud;
	int is;
	private String kApiURL = "http://api.radio.example";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.main_left_fragment, container, false);
		icon_left = (RoundImageView) view.findViewById(R.id.icon_left);
		name_left = (TextView) view.findViewById(R.id.name_left);
		view.findViewById(R.id.app_left).setOnClickListener(this);
		view.findViewById(R.id.info_left).setOnClickListener(this);
		view.findViewById(R.id.store_left).setOnClickListener(this);
		view.findViewById(R.id.collect_left).setOnClickListener(this);
		view.findViewById(R.id.agreement_left).setOnClickListener(this);
		view.findViewById(R.id.quit_left).setOnClickListener(this);
		// This is the same preference file that quit clears and that address() reads the uid and
		// token from.
		ud = getActivity().getSharedPreferences("UESRDATA", Context.MODE_PRIVATE);
		imageLoader = new ImageLoader(getActivity().getApplicationContext());
		is = getArguments().getInt("is");
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		String name = ud.getString("kUNAME_KEY", "");
		String picurl = ud.getString("kPICURL_KEY", "");
		// If the stored profile can't be parsed or lacks a field, the exception is only printed.
		// Fields read before the failure stay, and the rest fall back to the stored user values.
		if (is == 1) {
			try {
				JSONObject weibo = new JSONObject(ud.getString("kweibo_data", ""));
				name = weibo.getString("screen_name");
				picurl = weibo.getString("profile_image_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		name_left.setText(name);
		// An empty picture URL shows the bundled default avatar instead of loading anything.
		if (picurl.equals("")) {
			icon_left.setImageResource(R.drawable.icon_avatar);
		} else {
			imageLoader.DisplayImage(picurl, icon_left);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_left:
			startActivity(new Intent(getActivity(), ApproveActivity.class));
			break;
		case R.id.info_left:
			address();
			break;
		case R.id.store_left:
			startActivity(new Intent(getActivity(), StoreActivity.class));
			break;
		case R.id.collect_left:
			startActivity(new Intent(getActivity(), CollectActivity.class));
			break;
		case R.id.agreement_left:
			startActivity(new Intent(getActivity(), UserAgreementActivity.class));
			break;
		// The host is notified first. Then all stored user data is cleared, the play service is
		// stopped, and login opens before this activity finishes.
		case R.id.quit_left:
			((OnButt) getActivity()).OnButt("radiodev");
			ud.edit().clear().commit();
			getActivity().stopService(new Intent(getActivity(), PlayService.class));
			startActivity(new Intent(getActivity(), LoginActivity.class));
			getActivity().finish();
			break;
		}
	}

	/** Opens the address screen with the address the server holds for the user, empty when none. */
	private void address() {
		JSONObject jsonObj = new JSONObject();
		try {
			// Both uid and id carry the stored user id, and a missing value is sent as an empty
			// string.
			jsonObj.put("uid", ud.getString("kUID_KEY", ""));
			jsonObj.put("token", ud.getString("kUTOKEN_KEY", ""));
			jsonObj.put("id", ud.getString("kUID_KEY", ""));
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// The whole request is one alldata field: the JSON text encrypted by StringUtils.DES, then
		// Base64-encoded.
		params.put("alldata", Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		new AsyncHttpClient().post(kApiURL + "/user/userhome", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject datas) {
				try {
					// The answer mirrors the request: its alldata is Base64-decoded, decrypted,
					// then parsed as JSON.
					JSONObject object = new JSONObject(StringUtils.DES.decrypt(Base64.decode(datas.getString("alldata"))));
					// Only status 1 opens the address screen; any other status shows the server's
					// msg as a toast.
					if (object.getInt("status") == 1) {
						JSONObject data = object.getJSONObject("data");
						Intent address = new Intent(getActivity(), AddressActivity.class);
						Bundle bundle = new Bundle();
						// optString yields an empty string for a missing field, so the address
						// screen always receives all three extras.
						bundle.putString("address", data.optString("address"));
						bundle.putString("contact_number", data.optString("contact_number"));
						bundle.putString("consignee", data.optString("consignee"));
						address.putExtras(bundle);
						startActivity(address);
					} else {
						Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// An undecodable or malformed answer is only printed, and the user sees
					// nothing.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// Network and HTTP failures show a fixed retry message instead.
				Toast.makeText(getActivity(), "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
			}
		});
	}
}
