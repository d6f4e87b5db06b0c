/*
 * Lets the user publish an entry with a title, content, start and end time and an optional
 * picture, then posts it to the server's "/fans/add" endpoint. Both times are chosen through
 * DateTimePickDialogUtil, and the end picker opens from the chosen start text. The picture passes
 * through a chain of activity results: showdialog launches the gallery or camera, onActivityResult
 * sends the image to crop, and the crop result is saved to MediaStore so that its file path lands
 * in picPath. myclick checks the fields in order before add() sends them. The request and reply
 * both carry their JSON in an "alldata" field, run through StringUtils.DES and Base64.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.Daytime.DateTimePickDialogUtil;
import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddActivity extends Activity {
	/**
	 * Base URL; add() appends "/fans/add" to it.
	 */
	private String kApiURL = "http://api.radio.example";
	protected static final int ERROR = 2;

	/**
	 * onActivityResult tells results apart by these request codes, so the three must stay distinct
	 * from one another.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照

	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * The camera writes to this name in the external storage root, and the camera result branch
	 * rebuilds the same path to crop it.
	 */
	private static final String PHOTO_FILE_NAME = "fans_photo.jpg";// 文件名

	private File tempFile;
	public static final String INPUT_METHOD_SERVICE = "input_method";

	JSONObject object;
	private String token, uid;

	public SharedPreferences ud;
	Dialog progressDialog;
	EditText title, content;
	TextView star_time, end_time;
	ImageView pic_add;
	Bitmap bitmap;
	/**
	 * Path of the cropped image as stored in MediaStore; it stays null until a crop result
	 * resolves, and add() attaches a picture only when it is set.
	 */
	String picPath;
	String now;

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMin;
	private String StartDateTime;
	private String EndDateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		title = (EditText) findViewById(R.id.title_add);
		content = (EditText) findViewById(R.id.content_add);
		star_time = (TextView) findViewById(R.id.star_time);
		end_time = (TextView) findViewById(R.id.end_time);
		pic_add = (ImageView) findViewById(R.id.pic_add);
		/** 根据当前的的日期生成控件 **/
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, so 1 is added, and no field is zero-padded: 9:07 in the
		// third month gives "…-3-… 9:7".
		now = new StringBuilder().append(mYear).append("-").append(mMonth + 1)
				.append("-").append(mDay).append(" ").append(mHour)
				.append(":").append(mMin).toString();

		// 取得当前时间的年月日 作为显示 开始时间
		StartDateTime = new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay).append(" ")
				.append(mHour).append(":").append(mMin).toString();

		EndDateTime = new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay).append(" ")
				.append(mHour).append(":").append(mMin).toString();
		// The start picker opens at EndDateTime, which holds the time this screen was created.
		star_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
						AddActivity.this, EndDateTime);
				dateTimePicKDialog.dateTimePicKDialog(star_time);
			}
		});
		end_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The end picker needs a start text longer than 3 characters and opens from it;
				// otherwise a toast asks the user to pick the start time first.
				if(star_time.getText().toString().length()>3){
					DateTimePickDialogUtil dateTimePicKDialog2 = new DateTimePickDialogUtil(
							AddActivity.this, star_time.getText().toString());
					dateTimePicKDialog2.dateTimePicKDialog2(end_time);
				}else{
					Toast.makeText(AddActivity.this, "请先选择开始时间！", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		// uid and token default to "" when absent and are sent with every request from add().
		ud = getSharedPreferences("UESRDATA", AddActivity.MODE_PRIVATE);

		token = ud.getString("kUTOKEN_KEY", "");

		uid = ud.getString("kUID_KEY", "");
		pic_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showdialog();
			}
		});
	}

	/**
	 * Builds a non-cancelable chooser anchored to the bottom of the screen. Its layout is set
	 * after show(), and each of its three buttons dismisses it.
	 */
	private void showdialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		Window window = dialog.getWindow();
		dialog.setCancelable(false);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.icon_dialog);
		dialog.getWindow().findViewById(R.id.photo)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
						dialog.dismiss();
					}
				});
		dialog.getWindow().findViewById(R.id.camera)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera is given an output file only when storage is mounted; the
						// camera result branch checks the same condition before reading that file
						// back.
						if (hasSdcard()) {

							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
									.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											PHOTO_FILE_NAME)));
						}

						startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
						dialog.dismiss();
					}
				});
		dialog.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery branch ignores resultCode, and a cancelled pick is skipped through the null
		// data check instead.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(AddActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// The crop returns its bitmap inline, because crop() requests "return-data". Any
			// failure, such as a cancelled crop with null data, is caught here and leaves picPath
			// unchanged.
			try {
				// 拿到剪切数据
				bitmap = data.getExtras().getParcelable("data");
				Log.i("1212121", "bitmap=" + bitmap);
				// 显示图片
				pic_add.setImageBitmap(bitmap);

				// The bitmap is inserted into the media store so that a real file path can be read
				// back for upload.
				Uri url = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), bitmap, null, null));

				Log.i("9999", "url=" + url);

				// Video.Media.DATA names the same "_data" column shared by all MediaStore media
				// tables, so it works for the image URI.
				String[] data_ = { android.provider.MediaStore.Video.Media.DATA };
				Cursor cursor = managedQuery(url, data_, null, null, null);

				final int column_index = cursor
						.getColumnIndexOrThrow(android.provider.MediaStore.Video.Media.DATA);
				cursor.moveToFirst();
				picPath = cursor.getString(column_index);
				Log.d("Infor", "img_url:" + picPath);
				Log.i("stream", "stream=" + url);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only for a read-write mount; a read-only mount counts as no card.
	 */
	protected boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 250×250 and returned as an
	 * inline bitmap under PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Checks title, content, start time and end time in that order. The first empty field shows
	 * its own toast, and add() runs only when all four are filled.
	 */
	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.send_add:
			if (title.getText().toString().length() > 0) {
				if (content.getText().toString().length() > 0) {

							if (star_time.getText().toString().length() > 0) {

								if (end_time.getText().toString().length() > 0) {
									add();
								} else {
									Toast.makeText(this, "请选择结束时间！", Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this, "请选择开始时间！", Toast.LENGTH_LONG).show();
							}
				} else {
					Toast.makeText(this, "请输入内容！", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请输入标题！", Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Each picker text gets ":00" appended as seconds, so "14:30" is sent as "14:30:00".
	 */
	public void add() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);
			jsonObj.put("title", title.getText().toString());
			jsonObj.put("about", content.getText().toString());
			jsonObj.put("time_start", star_time.getText().toString() + ":"
					+ "00");
			jsonObj.put("time_end", end_time.getText().toString() + ":" + "00");
			jsonObj.put("appkey", "YOUR_APP_KEY");
			jsonObj.put("phone_type", "android");
			jsonObj.put("client_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		// 未选择图片时不附带图片
		if (picPath != null) {
			try {
				params.put("pic", new File(picPath), "image/jpeg");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		// The JSON string's bytes are passed to StringUtils.DES.encrypt, then Base64.encodeBytes,
		// and sent as the single "alldata" field.
		params.put("alldata",
				Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(kApiURL + "/fans/add", params, new JsonHttpResponseHandler() {
			// A new progress dialog is built for each request, and onFinish dismisses it.
			@Override
			public void onStart() {
				progressDialog = new Dialog(AddActivity.this,
						R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				TextView msg = (TextView) progressDialog
						.findViewById(R.id.id_tv_loadingmsg);
				msg.setText("处理中...");

				progressDialog.show();
			}

			// The reply is read only when it has "alldata", which is decoded in the reverse order
			// of the request. Status 1 closes the screen; any other status shows the server's
			// "msg". A reply without "alldata" gives no feedback, and decode or parse errors show
			// the network-error toast.
			public void onSuccess(final org.json.JSONObject datas)

			{
				try {
					Log.i("5555555555555", "datas" + datas);
					String realContent = null;
					if (datas.has("alldata")) {
						realContent = datas.getString("alldata");
						Log.i("ysnaho11", "" + realContent);
						byte[] realDatas = Base64.decode(realContent);
						realContent = StringUtils.DES.decrypt(realDatas);
						Log.i("ysnaho22", "" + realContent);

						object = new JSONObject(realContent);
						Log.i("ysnaho", "" + object);
						int status = object.getInt("status");
						if (status == 1) {
							Toast.makeText(AddActivity.this, "发布成功!", Toast.LENGTH_LONG).show();
							finish();
						} else {
							String msg = object.getString("msg");
							Toast.makeText(AddActivity.this, msg, Toast.LENGTH_LONG).show();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(AddActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
				}

			}

			// Any transport or HTTP failure shows the same generic network-error toast.
			@Override
			public void onFailure(Throwable e, String responseString) {

				Toast.makeText(AddActivity.this, "无法访问,请重试或检查网络", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}
		});
	}
}
