/*
 * Composes a post of text plus up to nine photos. The add tile opens ImgFileListActivity, and on
 * return onActivityResult reads the chosen paths from myApplication, but only when its curIndex
 * flag is 1. It rebuilds listItem, which the inner PublicgridviewAdapter shows as 200×200
 * thumbnails whose delete buttons call replace. filepic and listItem hold the same paths in the
 * same order; replace removes from both and writes filepic back to the application. send puts the
 * text and the saved uid and token into JSON, DES-encrypts and Base64-encodes it as "alldata",
 * attaches each photo as a downscaled JPEG, posts it, and decodes the reply the same way.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.boinradio.base.Base64;
import com.BravoZa.boinradio.base.ImageLoader;
import com.BravoZa.boinradio.base.StringUtils;
import com.BravoZa.boinradio.base.myApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends Activity {
	
	EditText edit_publish;
	RelativeLayout addpic_public;
	GridView gridView ;
	PublicgridviewAdapter gridAdapter;
	/**
	 * Selected image paths; index i here matches row i of listItem and of the grid.
	 */
	ArrayList<String> filepic;
	ArrayList<HashMap<String, String>> listItem;
	ArrayList<String> list;
	ArrayList<String> list1;
	JSONObject object;
	Dialog progressDialog;
	public SharedPreferences ud;
	private String token;
	private String uid;
	/**
	 * Number of completed selection rounds; when nonzero, the next result is merged with list1
	 * instead of replacing the grid outright.
	 */
	int cishu=0;
	/**
	 * Set to listItem.size() after each selection and lowered by one in replace, so it reaches 0
	 * only when every shown photo has been removed.
	 */
	int delet;//delet等于点击加号上传后数组中图片的张数
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		edit_publish = (EditText) findViewById(R.id.edit_publish);
		addpic_public = (RelativeLayout) findViewById(R.id.addpic_public);
		gridView = (GridView) findViewById(R.id.gridView);
		filepic = new ArrayList<String>();
		// Credentials stored under these keys; both default to "" when absent and are sent as they
		// are.
		ud = getSharedPreferences("UESRDATA", PublishActivity.MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		addpic_public.setOnClickListener(new View.OnClickListener() { //添加照片点击事件
			
			@Override
			public void onClick(View v) {
				if(delet==0){//如果删除的数为0，说明gribview中的照片已经删除完了，直接跳转至选择图片页面
					Intent intent = new Intent(PublishActivity.this, ImgFileListActivity.class);
					Bundle bundle =new Bundle();
					bundle.putInt("int", cishu);//把次数int（点击次数）传递到选择图片页面
					bundle.putInt("size", 0);//把已有图片数传递到选择图片页面
					intent.putExtras(bundle);//把值传入intent中
					// Request code 111 is not inspected on return; onActivityResult relies on the
					// application's curIndex flag instead.
					startActivityForResult(intent, 111);//跳转至选择图片页面
				}else{
				if(cishu==0){//点击一直为0时(即没有删除也没有添加的情况下)，直接跳转至选择图片页面
				Intent intent = new Intent(PublishActivity.this, ImgFileListActivity.class);
				Bundle bundle =new Bundle();
				bundle.putInt("int", cishu);//把次数int（点击次数）传递到选择图片页面
				bundle.putInt("size", 0);//把已有图片数传递到选择图片页面
				intent.putExtras(bundle);//把值传入intent中
				startActivityForResult(intent, 111);//跳转至选择图片页面
				}else{//如果点击不为0，说明数组中有拼接的图片
					Intent intent = new Intent(PublishActivity.this, ImgFileListActivity.class);
					Bundle bundle =new Bundle();
					bundle.putInt("int", cishu);//把次数int（点击次数）传递到选择图片页面
					// Only when both delet and cishu are nonzero does the picker get the real
					// count: for example, 3 photos shown after one round sends size 3 and int 1.
					bundle.putInt("size", listItem.size());//把已有图片数传递到选择图片页面
					intent.putExtras(bundle);//把值传入intent中
					startActivityForResult(intent, 111);//跳转至选择图片页面
				}
			    }
	               }
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //滑动图片点击事件
	           @Override
	         public void onItemClick(AdapterView<?> iAdapterView, View iView, int iPosition, long iId) {
	           Toast.makeText(PublishActivity.this, String.valueOf(iPosition), Toast.LENGTH_LONG).show();
	          }
	       });
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("++++++++++", "requestCode=" + requestCode + ",resultCode="
				+ resultCode + "data=" + data);
		// Results come from myApplication rather than from the Intent. requestCode and resultCode
		// are ignored, so any return with curIndex other than 1 leaves the grid unchanged.
		int curIndex=((myApplication) getApplication()).getCurIndex();
		if(curIndex==1){
		((myApplication) getApplication()).setCurIndex(0);//读过一次即清零，取消选择时不再重复拼接
		filepic=((myApplication)getApplication()).getList();//获取从ImagefilelistActivty中拿到的list通过application传过来的量
		if(cishu>0){//cishu>0说明有拼接的图片，拼接list和从ImagefilelistActivty中拿到的list
			listItem.clear();//清空数据，刷新gridview
			gridAdapter.notifyDataSetChanged();
		    list1=((myApplication)getApplication()).getList1();//获取从ImagefilelistActivty中拿到的list的拼接list（一拿到就是拼接完的，只需最后拼接用）
			filepic.addAll(list1);//拼接
			listItem = new ArrayList<HashMap<String, String>>();//清空list
		    for(int i=0; i<filepic.size(); i++){//循环遍历把路径装入map，最后装入数组
		     HashMap<String, String> map = new HashMap<String, String>();  
			 String pic = filepic.get(i);
			 map.put("imageItem", pic);
			 listItem.add(map);
		    } 
		    // More than 8 means nine or more: for example, 6 shown plus 3 picked gives 9, and the
		    // add tile stays hidden until replace shows it again.
		    if(filepic.size()>8){//上限九图，当数组等于9时，添加照片图标消失
		    	addpic_public.setVisibility(View.GONE);//不可见添加照片图标（addpic_public是RelativeLayout的id）
		    }
		    // A new adapter wraps the new list; setAdapter below replaces the old adapter, which
		    // is still bound to the cleared list.
		    gridAdapter = new PublicgridviewAdapter(this,listItem);//重新装入gridview
			cishu++;//记录点击次数
			delet=listItem.size();
		    gridView.setAdapter(gridAdapter);
		}else{
		listItem = new ArrayList<HashMap<String, String>>();//清空list
	    for(int i=0; i<filepic.size(); i++){//循环遍历把路径装入map，最后装入数组
	     HashMap<String, String> map = new HashMap<String, String>();  
		 String pic = filepic.get(i);
		 map.put("imageItem", pic);
		 listItem.add(map);
	    } 
	    if(filepic.size()>8){//上限九图，当数组等于9时，添加照片图标消失
	    	addpic_public.setVisibility(View.GONE);//不可见添加照片图标（addpic_public是RelativeLayout的id）
	    }
	    gridAdapter = new PublicgridviewAdapter(this,listItem);//重新装入gridview
		// After a first pick of 3 photos, cishu becomes 1 and delet becomes 3.
		cishu++;//记录点击次数
		delet=listItem.size();
	    gridView.setAdapter(gridAdapter);
		}
		Toast.makeText(this, filepic.toString(), Toast.LENGTH_LONG).show();//弹出图片路径列表
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 按钮点击事件
		public void myclick(View v) {
			switch (v.getId()) {
			case R.id.back_publish:
				finish();
				break;
			case R.id.send_publish:
				// Empty text blocks sending even when photos are selected.
				if(edit_publish.getText().toString().length()>0){
				send();
				}else{
				Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();	
				}
				break;
			}
		}
		
		public void send(){
			String pagestr = String.valueOf(1);
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("content", edit_publish.getText().toString());
				jsonObj.put("uid", uid);
				jsonObj.put("token",token);
				jsonObj.put("page",pagestr);
				jsonObj.put("appkey","YOUR_APP_KEY");
				jsonObj.put("phone_type","android");
				jsonObj.put("client_version","1.0");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			RequestParams params=new RequestParams();
			// The whole JSON travels as one field: its bytes are DES-encrypted by StringUtils,
			// then Base64-encoded into "alldata".
			params.put("alldata",Base64.encodeBytes(StringUtils.DES.encrypt(jsonObj.toString().getBytes())));
			
		    /**************
			 * 调用文件流上传图片及其参数
			 **************/
			if(filepic.size()>0){//判断图片数组中是否有图片
				for(int i=0; i<filepic.size(); i++){
				String upfile=filepic.get(i); //获取图片路径
				//进行图片剪裁，不然上传速度很慢
				   BitmapFactory.Options options = new BitmapFactory.Options();
				    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
				    options.inJustDecodeBounds = true;
				    BitmapFactory.decodeFile(upfile, options);
				    //获得原图的宽和高
				    int heights= options.outHeight;
				    int widths= options.outWidth;
				    if(widths<=0){//图片已删除或无法解码时不上传这张
				    	continue;
				    }
				    int targetWidth=300;
				    // The height keeps the aspect ratio: a 1200×1600 photo gives a 300×400 target,
				    // and calculateInSampleSize then returns 4, so the decode below yields about
				    // 300×400.
				    int targetHeight=targetWidth*heights/widths;
				    options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
				    options.inJustDecodeBounds = false;
				    Bitmap bitmap1 = BitmapFactory.decodeFile(upfile,  options);
				    ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Each photo is re-encoded as JPEG at quality 100 and attached as "pic[i]"
					// named pictemp.jpg. Because i comes from filepic, skipped files leave gaps in
					// the numbering.
					bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
					params.put("pic["+i+"]", sbs,"pictemp.jpg","image/jpeg");
                }
			}
			
			Log.i("********","" +params);
			AsyncHttpClient client = new AsyncHttpClient();
			// The dialog created in onStart is dismissed in onFinish, which runs after success or
			// failure.
			client.post("http://api.radio.example/quan/add",params,new JsonHttpResponseHandler() {

				@Override
				public void onStart() {
					 // 显示进度框
				    progressDialog = new Dialog(PublishActivity.this, R.style.progress_dialog);
				    progressDialog.setContentView(R.layout.dialog);
				    progressDialog.setCanceledOnTouchOutside(false);
				    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				    TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				    msg.setText("发表中.请稍候...");
				    progressDialog.show();
				}
				@Override
				public void onSuccess(JSONObject datas) {
					String realContent = null;
					try {
						Log.i("5555555555555", "datas"+datas);
						// A reply without "alldata" shows nothing and leaves the activity open.
						if(datas.has("alldata"))
						{
							realContent = datas.getString("alldata");
							Log.i("pubdebug11", ""+realContent);
							// Reverses the request encoding: Base64 decode, then DES decrypt, then
							// parse as JSON.
							byte[] de=Base64.decode(realContent);
							realContent=StringUtils.DES.decrypt(de);
							Log.i("pubdebug22", "" + realContent);
							object = new JSONObject(realContent);
							Log.i("pubdebug", "" + object);
							int status = object.getInt("status");// 解密后再提取数据
							// Status 1 means the post was accepted and closes the activity; any
							// other value shows the server's msg text.
							if (status == 1) {
								Toast.makeText(PublishActivity.this, "发表成功!",
										Toast.LENGTH_LONG).show();
								finish();
							}
							else
							{
								String msg = object.getString("msg");
								Toast.makeText(PublishActivity.this,msg , Toast.LENGTH_LONG)
								.show();
							}
						}
					} catch (JSONException e) {
						// Decrypt or parse errors show the same message as a network failure.
						e.printStackTrace();
						Toast.makeText(PublishActivity.this, "连接失败，请检查网络或重试!",
								Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(PublishActivity.this, "连接失败，请检查网络或重试!",
								Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure(Throwable e, String response) {
					Toast.makeText(PublishActivity.this, "连接失败，请检查网络或重试!",
							1000).show();
				}
				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}
			});
		}
		/**
		 * Grid adapter over the listItem maps. It keeps a reference to the list it was given, so
		 * removals in replace appear after notifyDataSetChanged.
		 */
		public class PublicgridviewAdapter extends BaseAdapter{
			public ImageLoader imageLoader;
			 private Activity activity;
			 private ArrayList<HashMap<String, String>> data;
			 LayoutInflater inflater = null;
			public Bitmap bitm;
			ImageView icon_item;
			 String urlpath;
			 int i = 0;
			 public Bitmap output;
			 public PublicgridviewAdapter(Activity a,ArrayList<HashMap<String, String>> d){
			      activity = a;
			      data=d;
			      inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				  imageLoader=new ImageLoader(activity.getApplicationContext());
			 }
			 public void loadData(){};
			 
			@Override
			public int getCount() {
				return data.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself rather than the row's map.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View vi=convertView;  
			    // Reuses a recycled cell when one is given; the thumbnail and delete listener are
			    // set again on every call so the cell matches its new position.
			    if(convertView==null){             
			        vi = inflater.inflate(R.layout.grid_item, null);  
			    } 
			    Button delete=(Button) vi.findViewById(R.id.delete);
			    icon_item = (ImageView) vi.findViewById(R.id.image);
			    urlpath = data.get(position).get("imageItem");
			    if(!urlpath.equals("") && !urlpath.isEmpty()){
			      // Decoded from disk on every getView call, at a fixed 200×200.
			      icon_item.setImageBitmap(convertToBitmap(urlpath, 200, 200));
			    } 
			    delete.setOnClickListener(new View.OnClickListener() { //删除照片点击事件
					
					@Override
					public void onClick(View v) {
					  // position is the one captured when this cell was bound, so this removes
					  // that row from both listItem and filepic.
					  replace(position);
					}
					});
				return vi;
			  }
			   public Bitmap convertToBitmap(String path, int w, int h) {//转化成bitmap
				   //自定义图片缩放，防止OOM
				    BitmapFactory.Options opts = new BitmapFactory.Options();
				    opts.inJustDecodeBounds = true;
				    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				    // 设置为ture只获取图片大小
				    BitmapFactory.decodeFile(path, opts);
				    int width = opts.outWidth;
				    int height = opts.outHeight;
				    float scaleWidth = 0;
				    float scaleHeight = 0;
				    // The scale factors stay 0 when the image already fits, giving inSampleSize 0,
				    // which BitmapFactory treats as 1.
				    if (width > w || height > h) {
				        // 缩放
				        scaleWidth = ((float) width) / w;
				        scaleHeight = ((float) height) / h;
				    }
				    opts.inJustDecodeBounds = false;
				    float scale = Math.max(scaleWidth, scaleHeight);
				    // Truncates the larger ratio: 1200×1600 into 200×200 gives ratios 6 and 8, so
				    // sample size 8 and a 150×200 decode that is then stretched to 200×200.
				    opts.inSampleSize = (int)scale;
				    WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
				    return Bitmap.createScaledBitmap(weak.get(), w, h, true);
				}
		}
		
		public void  replace(int position) { //删除照片的具体实现函数
			// Removing by index in both lists keeps them aligned, so position must be valid in
			// both.
			listItem.remove(position); // 移除选中的条目  
	        filepic.remove(position);// 移除数组中的刚选中的上传图片地址
	        ((myApplication)getApplication()).setList(filepic); // 在全局变量中更新数组
	        // Removing one photo drops the count below nine, so adding is allowed again.
	        addpic_public.setVisibility(View.VISIBLE); //可见添加照片图标
	        gridAdapter.notifyDataSetChanged(); // 刷新视图显示
	        delet-=1;//每删除一个图片，就减一
	    } 
		//剪裁图片需要用的
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
			int height = options.outHeight;
		    int width = options.outWidth;
		    int inSampleSize = 1;
		    // For example, a 1600×1200 landscape photo with a 300×225 target has height 1200 >
		    // 225, so the result is round(1200/225) = 5.
		    if (height > reqHeight|| width > reqWidth) {
		        if (width > height) {
		            inSampleSize = Math.round((float)height / (float)reqHeight);
		        } 
		        else 
		        {
		            inSampleSize = Math.round((float)width / (float)reqWidth);
		        }
		    }
		    return inSampleSize;
		}
		
}
