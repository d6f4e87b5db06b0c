/*
 * Declares what an activity hosting a SlidingMenu provides: access to the menu, setting the view
 * behind the content from a layout id or a view with optional layout params, and calls to show or
 * toggle the menus.
 */
package com.BravoZa.boinradio.sideslip;

import android.view.View;
import android.view.ViewGroup;

public abstract interface SlidingActivityBase
{
  public abstract SlidingMenu getSlidingMenu();

  public abstract void setBehindContentView(int layoutResId);

  public abstract void setBehindContentView(View view);

  public abstract void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

  public abstract void setSlidingActionBarEnabled(boolean enabled);

  public abstract void showContent();

  public abstract void showMenu();

  public abstract void showSecondaryMenu();

  public abstract void toggle();
}
