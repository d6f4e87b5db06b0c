/*
 * Shows a full-screen viewer for a comma-separated list of image URLs passed in the intent,
 * starting at the passed position. onCreate splits the list into maps keyed "url". setView then
 * inflates one page per move, hands its URL to ImageLoader, and keeps at most two children in the
 * ViewFlipper so the flipper animates between the outgoing and incoming page. Flings and the
 * overlay buttons' clicks go through movePrevious and moveNext, which wrap at both ends and
 * refresh the "n/total" counter, while touches drive mHandler to step mAlpha up while a finger is
 * down and back down 1.5 s after it lifts.
 */
package com.BravoZa.boinradio;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.BravoZa.boinradio.base.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoActivity extends Activity implements OnTouchListener, android.view.GestureDetector.OnGestureListener{
	LayoutInflater mInflater;
	ViewFlipper viewflipper;
	String[] urls;
	private GestureDetector mGestureDetector;
	/**
	 * Start index from the "position" extra; it is used only for the first page and the first
	 * counter text, while mCurrPos tracks the page shown afterwards.
	 */
	int weizhi;
	String piclist;
	RelativeLayout title;
	@SuppressWarnings("rawtypes")
	ArrayList<HashMap<String, String>> itempic ;
	ImageLoader imageLoader;
	TextView size;
	private WindowManager wm=null;  
    private WindowManager.LayoutParams wmParams=null;  
    private ImageView leftbtn=null;
    private ImageView rightbtn=null;
    private boolean isHide; 
    private int mAlpha = 0;
    private int mCurrPos = 0;
    /**
     * Fade steps run as delayed messages on the thread that created the activity, so the
     * background thread in hideFloatView only flags isHide and posts a message rather than
     * changing mAlpha itself.
     */
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Fade-in adds 50 every 100 ms: 0, 50, ..., 250, then clamped to 255 on the sixth
			// step; it stops early once isHide turns true.
			if (msg.what == 1 && mAlpha < 255) {
				mAlpha += 50;
				if (mAlpha > 255) {
					mAlpha = 255;
				}
				if (!isHide && mAlpha < 255) {
					mHandler.sendEmptyMessageDelayed(1, 100);
				}
			}else if(msg.what==0 && mAlpha>0){
				// Fade-out subtracts 10 every 100 ms while isHide stays true, so a full fade from
				// 255 takes 26 steps and ends clamped at 0.
				mAlpha -= 10;
				if (mAlpha < 0){
					mAlpha = 0;
				}
				if (isHide && mAlpha >0){
					mHandler.sendEmptyMessageDelayed(0, 100);
				}
			}
		}
    	
    };
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);//获取系统服务
		viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
		size = (TextView) findViewById(R.id.size);
		title = (RelativeLayout) findViewById(R.id.title);
		imageLoader=new ImageLoader(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		weizhi = bundle.getInt("position");
		piclist = bundle.getString("listpic");
		System.out.println("position="+weizhi+",piclist="+piclist);
		 //解析的字符串的方式
		 urls=piclist.split(",");
		 itempic = new ArrayList<HashMap<String,String>>();
		 for (int i = 0; i < urls.length; i++) {  
			 HashMap<String, String> hasmap = new HashMap<String, String>();  
			 String url = urls[i];  
				     hasmap.put("url", url); 
				     itempic.add(hasmap);
				     System.out.println("url"+i+"="+url);
			 }
		 mCurrPos = weizhi;
		initFloatView();
		viewflipper.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(this);
		// Passing the same index twice skips the wrap logic and adds the first page as the
		// flipper's only child.
		this.setView(mCurrPos,mCurrPos);
		// Counter is 1-based: position 0 of 5 URLs shows "1/5".
		size.setText((weizhi+1)+"/"+urls.length);
	}
	
	private void initFloatView() {
		wm = (WindowManager) getApplicationContext().getSystemService(  
                    Context.WINDOW_SERVICE);  
        wmParams = new WindowManager.LayoutParams();    
        wmParams.format=PixelFormat.RGBA_8888;      
        // Not focusable, and not touch modal, so touches outside the 50×50 button pass through to
        // the windows behind it.
        wmParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL; 
        wmParams.x = 0;  
        wmParams.y = 0;
        wmParams.width=50;
        wmParams.height=50;
	}
	private void createLeftFloatView() {
		leftbtn = new ImageView(getApplicationContext());
		leftbtn.setImageResource(R.drawable.ic_launcher);
		leftbtn.setAlpha(0);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				movePrevious();
				
			}
		});
		wmParams.gravity=Gravity.LEFT|Gravity.CENTER;
		wm.addView(leftbtn, wmParams);
	}
	private void createRightFloatView() {
		rightbtn = new ImageView(getApplicationContext());
		rightbtn.setImageResource(R.drawable.next_btn);
		rightbtn.setAlpha(0);
		rightbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				moveNext();
			}
		});
		wmParams.gravity=Gravity.RIGHT|Gravity.CENTER;
		wm.addView(rightbtn, wmParams);
	}
	private void setView(int curr,int next){
		View v = mInflater.inflate(R.layout.gallery_item, null);
		ImageView iv = (ImageView) v.findViewById(R.id.img);
		// Wraps at both ends: with 5 items, moving next from 4 asks for 5 and gets 0, and moving
		// previous from 0 asks for -1 and gets 4.
		if(curr<next && next>itempic.size()-1){
			next = 0;
		}else if(curr>next && next<0){
			next = itempic.size()-1;
		}
		imageLoader.DisplayImage(itempic.get(next).get("url"), iv);
		// Removing the oldest child before appending keeps the flipper at two pages at most: the
		// one on screen and the one being brought in.
		if(viewflipper.getChildCount()>1){
			viewflipper.removeViewAt(0);
		}		
		viewflipper.addView(v,viewflipper.getChildCount());
		mCurrPos = next;
	}
	private void movePrevious(){
		setView(mCurrPos, mCurrPos -1);
		viewflipper.setInAnimation(this, R.anim.in_leftright);
		viewflipper.setOutAnimation(this, R.anim.out_leftright);
		viewflipper.showPrevious();
		size.setText((mCurrPos+1)+"/"+urls.length);
	}
	private void moveNext(){
		setView(mCurrPos, mCurrPos +1);
		viewflipper.setInAnimation(this, R.anim.in_rightleft);
		viewflipper.setOutAnimation(this, R.anim.out_rightleft);
		viewflipper.showNext();
		size.setText((mCurrPos+1)+"/"+urls.length);
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
	private void showFloatView(){
		isHide = false;
		mHandler.sendEmptyMessage(1);
	}
	
	private void hideFloatView(){
		new Thread(){
			public void run() {
				try{
					Thread.sleep(1500);
					isHide = true;
					mHandler.sendEmptyMessage(0);
				}catch(Exception e){
					
				}
			};
		}.start();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showFloatView();
			break;
		case MotionEvent.ACTION_UP:
			hideFloatView();
			break;
		}
		mGestureDetector.onTouchEvent(event);
        // Returning true keeps this listener receiving the MOVE and UP events of the gesture, and
        // the detector sees every event so it can report flings.
        return true;
	}
	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only horizontal travel counts: a rightward swipe (positive dx) goes back, and any other
		// fling, including a zero or purely vertical one, goes forward.
		int i = (int) (e2.getX() -e1.getX());
		if(i>0)
		{
			movePrevious();
		}else
		{
			moveNext();
		}
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	//按钮点击事件
		public void myclick (View v){
			switch(v.getId())
			{
			case R.id.back_photo:
			finish();
				break;
			}
		}
}
