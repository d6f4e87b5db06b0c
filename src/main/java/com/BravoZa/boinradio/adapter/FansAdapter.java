/*
 * Fills fans_item rows from a list of string maps with a title, the content, a time span and two
 * round images, reusing a recycled view when one is passed. The start and end times are shortened
 * and joined with 至. Each image falls back to the bundled avatar when its URL is empty, and both
 * go through one ImageLoader built from the application context.
 */
package com.BravoZa.boinradio.adapter;

import android.app.Activity;
import android.content.Context;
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

public class FansAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Static, so each new adapter replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	String urlpath;
	public Bitmap output, bitm;
	int i = 0;
	/**
	 * Reassigned on every getView call, so these only point at the views of the row bound last.
	 */
	RoundImageView icon_item;
	RoundImageView pic_fans;

	public FansAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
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

		// A recycled view is rebound in full below, so no holder is kept.
		if (convertView == null)
			vi = inflater.inflate(R.layout.fans_item, null);

		TextView title_item = (TextView) vi.findViewById(R.id.title);
		TextView time_item = (TextView) vi.findViewById(R.id.time_fans);
		TextView content = (TextView) vi.findViewById(R.id.content);
		icon_item = (RoundImageView) vi.findViewById(R.id.icon_fans);
		pic_fans = (RoundImageView) vi.findViewById(R.id.pic_fans);

		HashMap<String, String> postdata = new HashMap<String, String>();
		postdata = data.get(position);

		title_item.setText(postdata.get("ItemTitle"));
		content.setText(postdata.get("ItemContent"));
		String startime = postdata.get("ItemStarTime");
		String endtime = postdata.get("ItemEndTime");

		// Drops the first five characters: a 12-character value keeps its last 7. A value shorter
		// than five characters, or a missing key, makes this line throw.
		startime = startime.substring(5, startime.length());
		endtime = endtime.substring(5, endtime.length());
		time_item.setText(startime + "至" + endtime);

		urlpath = postdata.get("ItemPic");
		if (urlpath.equals("") || urlpath.isEmpty()) {

			icon_item.setVisibility(View.VISIBLE);
			icon_item.setImageResource(R.drawable.icon_avatar);
		} else {

			icon_item.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(urlpath, icon_item);
		}

		// The key Itempic differs in case from ItemPic above, so the second image reads its own
		// map entry.
		String picurl = postdata.get("Itempic");
		if (picurl.equals("") || picurl.isEmpty()) {

			pic_fans.setVisibility(View.VISIBLE);
			pic_fans.setImageResource(R.drawable.icon_avatar);
		} else {

			pic_fans.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(picurl, pic_fans);
		}

		return vi;

	}

}
