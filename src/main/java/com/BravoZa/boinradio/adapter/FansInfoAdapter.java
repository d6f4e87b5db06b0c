/*
 * Binds chat-like rows to one of two layouts by comparing each row's ItemId with ids kept in the
 * UESRDATA preferences. A row matching the stored kUser_id uses fans_me and gets the 主播： prefix on
 * its name. Other rows use fans_other, and among those a row matching kUID_KEY shows its name
 * wrapped as 我(...). Every item also shows the content, a check badge and an avatar. Tapping the
 * avatar opens UserInfoActivity with that row's name, id and picture.
 */
package com.BravoZa.boinradio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class FansInfoAdapter extends BaseAdapter {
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
	public static final int MODE_PRIVATE = 0x0000;
	SharedPreferences ud;
	String id, uid;
	String token;

	public FansInfoAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		// uid decides the layout but is read only here, so a later change to kUser_id is seen only
		// by a newly built adapter.
		ud = activity.getSharedPreferences("UESRDATA", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUser_id", "");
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
		HashMap<String, String> postdata = null;
		ViewHolder holder = null;
		// Only an untagged recycled view is reused; all others are inflated anew
		if (convertView != null && convertView.getTag() == null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			postdata = new HashMap<String, String>();
			postdata = data.get(position);

			// Rows need ItemId, check_type and ItemPic; a missing key gives null and the equals
			// calls that follow throw.
			id = postdata.get("ItemId");
			holder = new ViewHolder();

			// 其他
			if (!id.equals(uid)) {
				vi = inflater.inflate(R.layout.fans_other, null);
				holder.name = (TextView) vi.findViewById(R.id.name_other);
				holder.content = (TextView) vi.findViewById(R.id.content_other);
				holder.icon_item = (RoundImageView) vi
						.findViewById(R.id.icon_other);
				holder.check_other = (TextView) vi
						.findViewById(R.id.check_other);
				// 是否是自己
				if (!id.equals(ud.getString("kUID_KEY", ""))) {
					// kUID_KEY is read on every bind, unlike uid, so this test follows the current
					// preference value.
					holder.name.setText(postdata.get("ItemName"));
				} else {
					holder.name.setText("我("
							+ postdata.get("ItemName") + ")");
				}
			}
			// 主播
			else {
				vi = inflater.inflate(R.layout.fans_me, null);
				holder.name = (TextView) vi.findViewById(R.id.name_me);
				holder.content = (TextView) vi.findViewById(R.id.content_me);
				holder.icon_item = (RoundImageView) vi.findViewById(R.id.icon_me);
				holder.check_other = (TextView) vi.findViewById(R.id.check_me);
				holder.name
						.setText("主播：" + postdata.get("ItemName"));
			}
			holder.content.setText(postdata.get("ItemContent"));

			String check_type = postdata.get("check_type");
			// Values other than "1" and "0" leave the badge as the inflated layout defines it.
			if (check_type.equals("1")) {
				holder.check_other
						.setBackgroundResource(R.drawable.icon_check_yes);
			} else if (check_type.equals("0")) {
				holder.check_other
						.setBackgroundResource(R.drawable.icon_check_no);
			}

			urlpath = postdata.get("ItemPic");
			if (urlpath.equals("") || urlpath.isEmpty()) {

				holder.icon_item.setVisibility(View.VISIBLE);
				holder.icon_item.setImageResource(R.drawable.icon_avatar);
			} else {

				holder.icon_item.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(urlpath, holder.icon_item);
			}
			// 用户头象 点击
			holder.icon_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener looks up data by position when tapped, so it opens whatever row
					// sits at that index then, not the map bound here. If the list has shrunk
					// since, get throws.
					Intent it = new Intent(activity, UserInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("username",
							data.get(position).get("ItemName"));
					bundle.putString("userid",
							data.get(position).get("ItemId"));
					bundle.putString("urlpath",
							data.get(position).get("ItemPic"));
					it.putExtras(bundle);
					if (activity != null) {
						activity.startActivity(it);
					}
				}
			});

			// Tagging every returned view sends recycled views back through the inflate branch
			// above on their next bind.
			vi.setTag(holder);
		}

		return vi;

	}

	static class ViewHolder {
		TextView name;
		TextView content;
		RoundImageView icon_item;
		TextView check_other;
	}
}
