/*
 * Lists info entries in info_item rows, each built from a string map giving the content, time,
 * name and avatar URL. A recycled view is rebound in full. Tapping the avatar opens
 * UserInfoActivity with the row's name, ItemUserId and picture.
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

public class InfoAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	String urlpath;
	public Bitmap output, bitm;
	int i = 0;
	/**
	 * Reassigned on each getView call; it refers only to the avatar of the row bound last.
	 */
	RoundImageView icon_item;

	public InfoAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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
			vi = inflater.inflate(R.layout.info_item, null);

		TextView content_info_item = (TextView) vi
				.findViewById(R.id.content_info_item);
		TextView name_info_item = (TextView) vi.findViewById(R.id.name_info_item);
		TextView time_info_item = (TextView) vi.findViewById(R.id.time_info_item);

		icon_item = (RoundImageView) vi.findViewById(R.id.icon_info_item);

		HashMap<String, String> postdata = new HashMap<String, String>();
		postdata = data.get(position);

		content_info_item.setText(postdata.get("ItemContent"));
		// ItemTime is shown exactly as stored, without trimming.
		time_info_item.setText(postdata.get("ItemTime"));
		name_info_item.setText(postdata.get("ItemName"));
		urlpath = postdata.get("ItemPic");
		// An empty ItemPic shows the bundled avatar; any other value is loaded by ImageLoader into
		// this view.
		if (urlpath.equals("") || urlpath.isEmpty()) {

			icon_item.setVisibility(View.VISIBLE);
			icon_item.setImageResource(R.drawable.icon_avatar);
		} else {
			icon_item.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(urlpath, icon_item);
		}
		// 用户头象 点击
		icon_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set again on every bind, replacing a recycled avatar's earlier listener; the row
				// is looked up by position only when the avatar is tapped.
				Intent it = new Intent(activity, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("username",
						data.get(position).get("ItemName"));
				// The id passed on comes from ItemUserId, while the name and picture come from
				// ItemName and ItemPic.
				bundle.putString("userid", data.get(position)
						.get("ItemUserId"));
				bundle.putString("urlpath", data.get(position)
						.get("ItemPic"));
				it.putExtras(bundle);
				if (activity != null) {
					activity.startActivity(it);
				}
			}
		});

		return vi;

	}

}
