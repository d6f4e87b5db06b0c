/*
 * Binds a list of chat rows, each a string map, to list items and picks one of two layouts for
 * each row. A row whose ItemId equals the kUID_KEY value in the UESRDATA preferences gets fans_me,
 * and any other row gets fans_other. Each item then gets a name, the content, a check badge and an
 * avatar. The avatar is handed to ImageLoader, or set to the bundled icon when the URL is empty.
 * The adapter keeps the caller's list rather than a copy, so rows added to it appear after the
 * list view refreshes.
 */
package com.BravoZa.boinradio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Each instance keeps an inflater from its own activity.
	 */
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	String urlpath;
	public Bitmap output, bitm;
	int i = 0;
	public static final int MODE_PRIVATE = 0x0000;
	/**
	 * UESRDATA preferences; token and uid are read once here, while getView reads kUID_KEY again
	 * on every call.
	 */
	SharedPreferences ud;
	String id, uid;
	String token;

	public ChatAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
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

	/**
	 * Returns the boxed position itself, not the row map.
	 */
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

			// Each row must carry ItemId, check_type and ItemPic, because a missing key yields
			// null and the equals calls below throw.
			id = postdata.get("ItemId");
			holder = new ViewHolder();

			// 其他
			if (!id.equals(ud.getString("kUID_KEY", ""))) {
				vi = inflater.inflate(R.layout.fans_other, null);
				holder.name = (TextView) vi.findViewById(R.id.name_other);
				holder.content = (TextView) vi.findViewById(R.id.content_other);
				holder.icon_item = (RoundImageView) vi
						.findViewById(R.id.icon_other);
				holder.check_other = (TextView) vi
						.findViewById(R.id.check_other);
				holder.name.setText(postdata.get("ItemName"));
			}
			// 自己
			else {
				vi = inflater.inflate(R.layout.fans_me, null);
				holder.name = (TextView) vi.findViewById(R.id.name_me);
				holder.content = (TextView) vi.findViewById(R.id.content_me);
				holder.icon_item = (RoundImageView) vi.findViewById(R.id.icon_me);
				holder.check_other = (TextView) vi.findViewById(R.id.check_me);
				holder.name.setText(postdata.get("ItemName"));
			}
			holder.content.setText(postdata.get("ItemContent"));
			String check_type = postdata.get("check_type");
			// Any check_type other than "1" or "0" leaves the badge background as the freshly
			// inflated layout defines it.
			if (check_type.equals("1")) {
				holder.check_other
						.setBackgroundResource(R.drawable.icon_check_yes);
			} else if (check_type.equals("0")) {
				holder.check_other
						.setBackgroundResource(R.drawable.icon_check_no);
			}

			urlpath = postdata.get("ItemPic");
			// An empty ItemPic shows the bundled avatar; any other value goes to ImageLoader,
			// which binds the picture to this view.
			if (urlpath.equals("") || urlpath.isEmpty()) {

				holder.icon_item.setVisibility(View.VISIBLE);
				holder.icon_item.setImageResource(R.drawable.icon_avatar);
			} else {

				holder.icon_item.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(urlpath, holder.icon_item);
			}

			// Every view returned from this branch is tagged, so when the list recycles it, the
			// tag test above sends it back here to be inflated and bound again.
			vi.setTag(holder);
		}

		return vi;

	}

	/**
	 * Holds the four child views of one item, looked up under either the _me or the _other ids
	 * depending on the layout inflated.
	 */
	static class ViewHolder {
		TextView name;
		TextView content;
		RoundImageView icon_item;
		TextView check_other;
	}
}
