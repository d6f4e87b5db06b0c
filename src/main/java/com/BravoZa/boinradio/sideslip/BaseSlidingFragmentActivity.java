/*
 * Builds the window around one SlidingMenu created in onCreate. The content and menu setters
 * inflate or wrap views and hand them to it, and the show and toggle methods forward to it with
 * animation requested. Every method except onCreate and setSlidingActionBarEnabled uses
 * mSlidingMenu, so onCreate must have run first.
 */
package com.BravoZa.boinradio.sideslip;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A support FragmentActivity whose window holds a SlidingMenu: the content the activity sets goes
 * above, the behind view becomes the left menu.
 */
public class BaseSlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The menu is passed as parent only to supply layout params, with attach false. setContent
		// then replaces whatever content was there before.
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, mSlidingMenu, false));
	}

	@Override
	public void setBehindContentView(View view) {
		// Without explicit params, the menu view fills its whole frame.
		setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
		// the screens have no action bar
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent(true);
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu(true);
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu(true);
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle(true);
	}
}
