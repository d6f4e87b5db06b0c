/*
 * Shows friends in friends_item rows built from string maps keyed f_uname, check_type, check_name,
 * picurl and user_id. Each row shows the name, a verified or unverified badge with matching text,
 * and the avatar. A tap anywhere on the row opens UserInfoActivity for that friend. Recycled views
 * are rebound in full on each call.
 */
package com.BravoZa.boinradio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.UserInfoActivity;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FriendsAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so each new adapter replaces the inflater all instances share.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	String urlpath;
	public Bitmap output, bitm;
	int i = 0;
	/**
	 * Overwritten on every bind and only refers to the last row's avatar.
	 */
	RoundImageView icon_item;

	public FriendsAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public void loadData() {

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		if (convertView == null)
			vi = inflater.inflate(R.layout.friends_item, null);

		TextView app_name_item = (TextView) vi
				.findViewById(R.id.app_name_item); // 是否认证
		TextView name_item = (TextView) vi.findViewById(R.id.name_item); // 姓名
		TextView app_item = (TextView) vi.findViewById(R.id.app_item); // 是否认证类型
		icon_item = (RoundImageView) vi.findViewById(R.id.icon_item); // 头像

		HashMap<String, String> postdata = new HashMap<String, String>();
		postdata = data.get(position);

		name_item.setText(postdata.get("f_uname"));
		// 是否是认证用户 0：没认证 1:认证

		if (data.get(position).get("check_type").equals("1")) {
			// Only "1" counts as verified; any other value, "0" included, gets the unverified
			// badge and text. A row without check_type throws at the test above.
			app_item.setBackgroundResource(R.drawable.icon_check_yes);
			app_name_item.setText("认证信息：" + postdata.get("check_name"));
		} else {
			app_item.setBackgroundResource(R.drawable.icon_check_no);
			app_name_item.setText("认证信息：未认证");
		}

		urlpath = postdata.get("picurl");
		// An empty picurl shows the bundled avatar; otherwise ImageLoader fetches it into this
		// view.
		if (urlpath.equals("") || urlpath.isEmpty()) {

			icon_item.setVisibility(View.VISIBLE);
			icon_item.setImageResource(R.drawable.icon_avatar);
		} else {
			icon_item.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(urlpath, icon_item);
		}

		// 用户项点击
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set again on every bind, replacing the recycled view's old one,
				// and it reads the row at its position only when tapped.
				Intent it = new Intent(activity, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username",
						data.get(position).get("f_uname"));
				// The id comes from user_id, while the name and picture come from f_uname and
				// picurl.
				bundle.putString("userid", data.get(position).get("user_id"));
				bundle.putString("urlpath", data.get(position)
						.get("picurl"));
				it.putExtras(bundle);
				if (activity != null) {
					activity.startActivity(it);
				}
			}
		});

		return vi;

	}
}
