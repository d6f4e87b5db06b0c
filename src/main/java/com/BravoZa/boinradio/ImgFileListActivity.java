/*
 * Lists, one row each, the folders under external storage that hold pictures, as found by Util,
 * with the folder name, its picture count and its first picture as a thumbnail. Tapping a row puts
 * that FileTraversal, with the "int" and "size" extras this activity was started with, into an
 * intent for ImgsActivity that forwards its result. This activity then finishes, so ImgsActivity's
 * result lands with this screen's own caller.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.boinradio.base.FileTraversal;
import com.BravoZa.boinradio.base.ImgCallBack;
import com.BravoZa.boinradio.base.Util;

import java.util.List;

/**
 * The picture picker's first screen: the folders of pictures on the device. A tapped folder opens
 * ImgsActivity with the counts this screen was given; this screen then closes, and ImgsActivity's
 * result goes on to whoever opened this one.
 */
public class ImgFileListActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	Util util;
	List<FileTraversal> locallist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);
		listView = (ListView) findViewById(R.id.listView1);
		util = new Util(this);
		// The folder walk runs synchronously here on the UI thread, and the list is read only this
		// once while the screen is open.
		locallist = util.localImgFileList();
		listView.setAdapter(new ImgFileListAdapter());
		listView.setOnItemClickListener(this);
		findViewById(R.id.back_imgfile).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ImgsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("data", locallist.get(position));
		// Extras missing from the starting intent are passed on as 0.
		bundle.putInt("int", getIntent().getIntExtra("int", 0));
		bundle.putInt("size", getIntent().getIntExtra("size", 0));
		intent.putExtras(bundle);
		// With this flag ImgsActivity's result goes to this activity's caller; finishing right
		// after removes this screen, so going back from ImgsActivity returns to that caller.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}

	/**
	 * Util posts thumbnails to the main thread, so the view can be set directly here.
	 */
	ImgCallBack imgCallBack = new ImgCallBack() {

		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	class ImgFileListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return locallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.imgfileadapter, parent, false);
			}
			FileTraversal folder = locallist.get(position);
			ImageView photo = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
			((TextView) convertView.findViewById(R.id.filename_textview)).setText(folder.filename);
			((TextView) convertView.findViewById(R.id.filecount_textview)).setText(folder.filecontent.size() + "张");
			// A recycled row would otherwise show the previous folder's thumbnail until the new
			// one is decoded.
			photo.setImageBitmap(null);
			// get(0) has an entry because Util lists only folders holding at least one picture;
			// Util drops a late thumbnail when this view has meanwhile been bound to another path.
			util.imgExcute(photo, imgCallBack, folder.filecontent.get(0));
			return convertView;
		}
	}
}
