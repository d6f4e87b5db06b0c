/*
 * Stacks four full-size children in one FrameLayout: the content frame, a black fade view, then
 * the left and right menu frames. Later children draw over earlier ones. Showing a menu only
 * changes visibility: that menu and the fade become visible over the content, and the other menu
 * goes. showContent hides all three. setFadeDegree and setFadeEnabled both recompute the fade's
 * alpha from the degree and the flag.
 */
package com.BravoZa.boinradio.sideslip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu container: the activity's content (above), a left menu (behind) and a right
 * (secondary) menu shown over the content, leaving a faded margin that closes them when tapped.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;

	private FrameLayout mContent;
	private View mFade;
	private FrameLayout mMenu;
	private FrameLayout mSecondaryMenu;
	/**
	 * mFadeDegree becomes the fade's alpha only while mFadeEnabled is true. Both start at zero or
	 * false, so the fade starts fully transparent.
	 */
	private float mFadeDegree;
	private boolean mFadeEnabled;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFade = new View(context);
		mFade.setBackgroundColor(Color.BLACK);
		mFade.setAlpha(0);
		// The fade stays gone until a menu opens, so taps reach the content.
		mFade.setVisibility(View.GONE);
		mFade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the visible fade margin closes whichever menu is open.
				showContent(true);
			}
		});
		addView(mFade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenu = newMenuFrame(context, Gravity.LEFT);
		mSecondaryMenu = newMenuFrame(context, Gravity.RIGHT);
	}

	private FrameLayout newMenuFrame(Context context, int gravity) {
		FrameLayout frame = new FrameLayout(context);
		// Clickable, so taps inside a menu are consumed there and don't fall through to the fade
		// beneath, which would close it.
		frame.setClickable(true);
		frame.setVisibility(View.GONE);
		// Gravity pins the left menu to the left edge and the right menu to the right edge.
		// setBehindOffset's margins then leave the gap where the fade shows.
		addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return frame;
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view);
	}

	public void setSecondaryMenu(int layoutResId) {
		mSecondaryMenu.removeAllViews();
		mSecondaryMenu.addView(LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu, false));
	}

	/** Both menus are always available and open without dragging, so the mode, shadow, touch mode and scroll scale change nothing. */
	public void setMode(int mode) {
	}

	public void setShadowWidth(int width) {
	}

	/**
	 * Each menu is shrunk by offset pixels on its open side. For example, offset 100 in a
	 * 480-pixel-wide view leaves each menu 380 wide, and the 100-pixel strip shows the fade.
	 */
	public void setBehindOffset(int offset) {
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = offset;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		mFade.setAlpha(mFadeEnabled ? mFadeDegree : 0);
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		mFade.setAlpha(mFadeEnabled ? mFadeDegree : 0);
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setBehindScrollScale(float scale) {
	}

	private boolean isMenuShowing() {
		return mMenu.getVisibility() == View.VISIBLE || mSecondaryMenu.getVisibility() == View.VISIBLE;
	}

	public void showMenu(boolean animate) {
		show(mMenu, mSecondaryMenu);
	}

	public void showSecondaryMenu(boolean animate) {
		show(mSecondaryMenu, mMenu);
	}

	private void show(View menu, View other) {
		// The other menu is hidden first, so at most one menu is visible at a time.
		other.setVisibility(View.GONE);
		mFade.setVisibility(View.VISIBLE);
		menu.setVisibility(View.VISIBLE);
	}

	public void showContent(boolean animate) {
		mMenu.setVisibility(View.GONE);
		mSecondaryMenu.setVisibility(View.GONE);
		mFade.setVisibility(View.GONE);
	}

	public void toggle(boolean animate) {
		// Toggle opens only the left menu; if the right menu is showing, toggle closes it instead.
		if (isMenuShowing()) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}
}
