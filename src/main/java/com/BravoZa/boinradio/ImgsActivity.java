/*
 * Lets the user pick pictures from one folder's file list, passed in as a FileTraversal, up to a
 * combined limit of 9 including the size already chosen. Checking a grid cell adds a translucent
 * thumbnail to the bottom strip and records its path. Unchecking the cell or tapping the thumbnail
 * removes both, and j tracks the running total. Sending copies the chosen paths into the
 * application object, using setList or setList1 depending on cishu, then returns result 11. Going
 * back reopens ImgFileListActivity with cishu and size so the limit carries over.
 */
package com.BravoZa.boinradio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.BravoZa.boinradio.adapter.ImgsAdapter;
import com.BravoZa.boinradio.base.FileTraversal;
import com.BravoZa.boinradio.base.ImgCallBack;
import com.BravoZa.boinradio.base.Util;
import com.BravoZa.boinradio.base.myApplication;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImgsActivity extends Activity {

	GridView imgGridView;
	LinearLayout select_layout;
	ImgsAdapter imgsAdapter;
   
	Bundle bundle;
	Button choise_button;
	FileTraversal fileTraversal;
	/**
	 * Maps grid position to its thumbnail so unchecking a cell can remove the matching view from
	 * the strip.
	 */
	HashMap<Integer, ImageView> hashImage;
	RelativeLayout relativeLayout2;
	// 返回数据源内容
	ArrayList<String> filelist;
	ByteArrayInputStream isBm;
	Util util;
 JSONObject data;
 String file_id;
	/**
	 * Taken from the "int" extra; it selects whether upphoto stores the selection with setList (0)
	 * or setList1 (any other value).
	 */
	int cishu;
	public SharedPreferences ud;
	String srcPath;

	/**
	 * Total picked count, including the size chosen earlier; with size 3 it starts at 3, so 6 more
	 * checks succeed before the j < 9 test fails.
	 */
	int j = 0;
	/**
	 * yanshao is the value passed to setCurIndex: 0 when the screen opens, 1 once upphoto hands
	 * over a selection.
	 */
	int size,yanshao=0;
	
 JSONArray flist;
	
 private ProgressDialog pDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photogrally);

		((myApplication)getApplication()).setCurIndex(yanshao);
		
		 
		
		imgGridView = (GridView) findViewById(R.id.gridView1);
		
		bundle = this.getIntent().getExtras();
		// 文件目录
		fileTraversal = (FileTraversal) bundle.getParcelable("data");
		
		cishu = bundle.getInt("int");
		
		size = bundle.getInt("size");
		
		imgsAdapter = new ImgsAdapter(ImgsActivity.this, fileTraversal.filecontent, onItemClickClass);		
		imgGridView.setAdapter(imgsAdapter);
		select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		choise_button = (Button) findViewById(R.id.button3);
		hashImage = new HashMap<Integer, ImageView>();
		filelist = new ArrayList<String>();
		util = new Util(this);

		
		// Both branches leave j equal to size, so counting starts from the pictures already
		// chosen.
		if(size == 0){
			
			j=0;
			
		}else{
		
			j=size;
			
		}
		
	}


	/**
	 * Util.imgExcute loads the bitmap and hands it back through this callback, which sets it on
	 * the thumbnail.
	 */
	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}
	};

	class BottomImgIcon implements AdapterView.OnItemClickListener {

		int index;

		public BottomImgIcon(int index) {
			this.index = index;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}

	}

		
	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {

		
		public void OnItemClick(View v, int position, CheckBox checkBox) {
			
					
		String filapath = fileTraversal.filecontent.get(position);
		
			// Unchecking removes the thumbnail and path, then shows 9 - size - thumbnails left;
			// with size 2 and 3 thumbnails it shows 4.
			if (checkBox.isChecked()) {		
				
				checkBox.setChecked(false);
				select_layout.removeView(hashImage.get(position));
				filelist.remove(filapath);
				choise_button.setText("还可以选择(" + (9-size-select_layout.getChildCount()) + ")张");
				j--;
				
			} else if (j < 9) {
				
				// Only reached while j is below 9, so a new pick is refused once earlier and
				// current picks together reach the limit.
				try {
					
					Log.i("------------------------", "j="+j);
					
					checkBox.setChecked(true);
					Log.i("img", "img choise position->" + position);
					ImageView imageIcon = iconImage(filapath, position, checkBox);
					
					// The position, path and strip view are recorded and j raised only when a
					// thumbnail came back.
					if (imageIcon != null) {
						
						hashImage.put(position, imageIcon);
						filelist.add(filapath);
						select_layout.addView(imageIcon);	
						choise_button.setText("还可以选择(" + (9-size-select_layout.getChildCount()) + ")张");
						j++;

					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			

			} else {
				
				// Shows the most this screen can add, 9 minus the pictures chosen earlier.
				Toast.makeText(ImgsActivity.this, "最多选择"+(9-size)+"张照片！！", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Makes a square thumbnail 10 pixels shorter than the bottom bar's measured height, so a
	 * 110-pixel bar gives 100-pixel icons. Alpha 100/255, about 0.39, makes it translucent. The
	 * bitmap arrives later through imgCallBack, and a tap on the icon removes the pick through
	 * ImgOnclick.
	 */
	@SuppressLint("NewApi")
	public ImageView iconImage(String filepath, int index, CheckBox checkBox) throws FileNotFoundException {
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				relativeLayout2.getMeasuredHeight() - 10,
				relativeLayout2.getMeasuredHeight() - 10);
		
		ImageView img = new ImageView(ImgsActivity.this);
		
		img.setLayoutParams(params);
		
		img.setBackgroundResource(R.drawable.imgbg);
		
			img.setAlpha((float) 100 / 255);
		util.imgExcute(img, imgCallBack, filepath);
		
		img.setOnClickListener(new ImgOnclick(filepath, checkBox));
		
		return img;
	}

	/**
	 * Tapping a thumbnail in the strip unchecks its grid cell and drops the pick; the label uses 9
	 * - j, which matches 9 - size - thumbnails while j equals size plus the thumbnails shown.
	 */
	class ImgOnclick implements View.OnClickListener {
		
		
		String filepath;
		
		CheckBox checkBox;

		public ImgOnclick(String filepath, CheckBox checkBox) {
			
			this.filepath = filepath;
			
			this.checkBox = checkBox;
		}

		public void onClick(View v) {
			checkBox.setChecked(false);
			select_layout.removeView(v);
			j--;
			choise_button.setText("可以选择(" + (9-j) + ")张");
			filelist.remove(filepath);
		}
	}

	// 返回图片文件目录
	public void tobreak(View v) {
		
		 // Only cishu and size go back to the folder list, so pictures picked here are not carried
		 // over; this screen finishes right after starting it with request code 111.
		 Intent intent=new Intent(this,ImgFileListActivity.class);
		 
		 Bundle bundle=new Bundle();
		 
		 bundle.putInt("int", cishu);
		 
		 bundle.putInt("size", size);
		 
		 intent.putExtras(bundle);
		 
		 startActivityForResult(intent, 111);
		 
		 finish();

	}

		
		// 发表
		public void sendfiles(View v) {
			
			upphoto();

		}

		
		/**
		 * Copies filelist into a new list and stores it on the application object, so the caller
		 * reads the paths from there; the result intent carries no extras, only result code 11.
		 */
		public void upphoto() {

			ArrayList<String> list = new ArrayList<String>();
			
			if (cishu==0) {

			for (int i = 0; i<filelist.size(); i++) {
				
				String upfile = filelist.get(i);
				
				list.add(upfile);
				
			}
			
			yanshao=1;
			((myApplication)getApplication()).setCurIndex(yanshao);
			((myApplication)getApplication()).setList(list);
			
			Intent intent = new Intent(ImgsActivity.this,PublishActivity.class);
			
			setResult(11,intent);
			finish();
			
  
		}else{
			   
			for (int i = 0; i<filelist.size(); i++) {
				
				String upfile = filelist.get(i);
				
				list.add(upfile);
				
			}
			
			yanshao=1;
			((myApplication)getApplication()).setCurIndex(yanshao);
			((myApplication)getApplication()).setList1(list);
			
			Intent intent = new Intent(ImgsActivity.this,PublishActivity.class);
			setResult(11,intent);
			finish();

		    }
			
		}


		private void startResult(Intent intent, int result) {
			
		}



		/**
		 * Returns the rounded ratio of the image's shorter side to the matching requested side, or
		 * 1 when the image fits both limits: 4000x3000 against 1000x1000 gives round(3000/1000) =
		 * 3.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			
			    // Raw height and width of image

			    final int height = options.outHeight;
			    
			    final int width = options.outWidth;
			    
			    int inSampleSize = 1;

			    if (height > reqHeight || width > reqWidth) {

			        // Calculate ratios of height and width to requested height and width

			        if(width > height){
			        
			        inSampleSize = Math.round((float)height / (float)reqHeight);
		        
			        }else{
		        	
		        	inSampleSize = Math.round((float)width / (float)reqWidth);
		        	
		        }

			    }

			    return inSampleSize;
			
			}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key does the same as tobreak, reopening the folder list with cishu and size and
		// then finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
				
			 Intent intent=new Intent(this,ImgFileListActivity.class);
				
				 Bundle bundle=new Bundle();
				 
				 bundle.putInt("int", cishu);
				 
				 bundle.putInt("size", size);
				
				 intent.putExtras(bundle);
				 
				 startActivityForResult(intent, 111);
				 
				 finish();
				
			
			}
			return false;
		}

		
}
