/*
 * Draws the 26 letters in equal bands down the view's height and maps a touch's y to a band.
 * selectIndex ties the two together, colouring the touched letter blue until the touch ends.
 */
package com.cn.talvelor.pinyin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z index; touching it reports the letter under the finger, and lifting the finger
 * reports the end of the touch.
 */
public class AssortView extends View {

	public interface OnTouchAssortListener {
		public void onTouchAssortListener(String str);

		public void onTouchAssortUP();
	}

	private static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is selected, so every letter draws grey.
	 */
	private int selectIndex = -1;
	private OnTouchAssortListener onTouchListener;

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouchListener) {
		this.onTouchListener = onTouchListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float interval = getHeight() / (float) ASSORT.length;
		// Text size is 80% of the smaller of the band height and the view width, so letters fit
		// both ways.
		paint.setTextSize(Math.min(interval, getWidth()) * 0.8f);
		for (int i = 0; i < ASSORT.length; i++) {
			paint.setColor(i == selectIndex ? Color.BLUE : Color.GRAY);
			// The baseline sits 80% of the way down each band. On a 520-pixel-high view each band
			// is 20 pixels, so A's baseline is at 16 and B's at 36.
			canvas.drawText(ASSORT[i], getWidth() / 2f, interval * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, on a 520-pixel view a y of 250 gives 12.5, truncated to band 12, which is
		// M. Indexes outside 0 to 25 are ignored below.
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener hears a letter only when the band changes, not on every move within a
			// band.
			if (index >= 0 && index < ASSORT.length && index != selectIndex) {
				selectIndex = index;
				if (onTouchListener != null) {
					onTouchListener.onTouchAssortListener(ASSORT[index]);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			selectIndex = -1;
			if (onTouchListener != null) {
				onTouchListener.onTouchAssortUP();
			}
			break;
		}
		// Every event redraws the view and is consumed, so the view keeps receiving the move and
		// up events of the gesture.
		invalidate();
		return true;
	}

}
