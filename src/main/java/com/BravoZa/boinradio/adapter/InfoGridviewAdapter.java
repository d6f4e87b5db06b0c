/*
 * Supplies image cells for a grid, one for each map in the list, and loads each cell's url entry
 * through ImageLoader. It leaves the default enabled state in place, so unlike GirdViewAdapter its
 * cells can be clicked and selected.
 */
package com.BravoZa.boinradio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.base.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class InfoGridviewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> data;
	public ImageLoader imageLoader;
	private String[] pic_url;
	HashMap<String, String> postdata;
	ImageView img;

	public InfoGridviewAdapter(Context context,
			ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		imageLoader = new ImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row map itself, so an item click handler can read the cell's entries
		// directly.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call, whether or not a recycled view is passed in.
		View view = inflater.inflate(R.layout.gridview_item, null);
		img = (ImageView) view.findViewById(R.id.image);
		System.out.println("data=" + data.size());
		postdata = new HashMap<String, String>();
		postdata = data.get(position);
		String picurl = postdata.get("url");
		// An empty url leaves the image view as the layout defines it; a missing url key makes
		// this line throw.
		if (picurl.equals("") || picurl.isEmpty()) {
		} else {
			img.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(picurl, img);
		}
		return view;
	}
}
