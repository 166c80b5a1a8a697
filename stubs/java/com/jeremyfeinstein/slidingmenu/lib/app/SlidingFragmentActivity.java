/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (not served by Maven Central): a
 * support FragmentActivity whose window holds the behind view (the menu) beside the content.
 * setBehindContentView must be called before setContentView.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	public void setBehindContentView(int layoutResID) {
		slidingMenu = new SlidingMenu(this, getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View content) {
		slidingMenu.setContent(content);
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

}
