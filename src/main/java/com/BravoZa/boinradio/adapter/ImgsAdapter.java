/*
 * Feeds the picker's grid: one cell per picture path, with a thumbnail from Util and a check box.
 * The check state is kept per position in a SparseBooleanArray, not in the recycled views. A tap
 * on a cell is handed, with its position and check box, to the OnItemClickClass the owner
 * supplied, which decides what a tap does.
 */
package com.BravoZa.boinradio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.BravoZa.boinradio.R;
import com.BravoZa.boinradio.base.ImgCallBack;
import com.BravoZa.boinradio.base.Util;

import java.util.List;

/**
 * The pictures of one folder in the picker's grid: a thumbnail and a check box per cell; a tap on a
 * cell goes to OnItemClickClass, which decides whether the picture is picked.
 */
public class ImgsAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	private Util util;
	/**
	 * Maps position to checked; positions never touched read as false.
	 */
	private SparseBooleanArray checked = new SparseBooleanArray();

	public ImgsAdapter(Context context, List<String> data, OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		util = new Util(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imgsitem, parent, false);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The tag holds the position this view shows now, so the state is stored under
					// that position.
					checked.put((Integer) buttonView.getTag(), isChecked);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The tag must be updated before setChecked: on a recycled box setChecked fires the
		// listener above, which with the old tag would overwrite the state of the position this
		// view showed before.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(checked.get(position));
		// Clears the previous picture until the thumbnail for this path arrives.
		holder.imageView.setImageBitmap(null);
		util.imgExcute(holder.imageView, imgCallBack, data.get(position));
		// Set again on each bind, because the captured position changes as the view is reused.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onItemClickClass.OnItemClick(v, position, holder.checkBox);
			}
		});
		return convertView;
	}

	private ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	static class Holder {
		ImageView imageView;
		CheckBox checkBox;
	}

	public interface OnItemClickClass {
		void OnItemClick(View v, int position, CheckBox checkBox);
	}
}
