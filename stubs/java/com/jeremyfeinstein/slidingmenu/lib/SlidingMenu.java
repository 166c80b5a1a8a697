/*
 * Stand-in for the SlidingMenu library (not served by Maven Central): a small working replacement
 * with only what the app calls. The menu (behind view) sits beside the content in the activity's
 * window, on the side the mode names; toggle() shows or hides it at the behind width.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {

	public static final int LEFT = 0;

	private final View behind;
	private final View shadow;
	private View content;
	private int mode = LEFT;

	public SlidingMenu(Context context, View behind) {
		super(context);
		this.behind = behind;
		shadow = new View(context);
		behind.setVisibility(GONE);
		shadow.setVisibility(GONE);
		behind.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		shadow.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View content) {
		this.content = content;
		content.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		arrange();
	}

	public void setMode(int mode) {
		this.mode = mode;
		arrange();
	}

	private void arrange() {
		if (content != null) {
			removeAllViews();
			addView(mode == LEFT ? behind : content);
			addView(shadow);
			addView(mode == LEFT ? content : behind);
		}
	}

	/** Touch modes only affect swiping, which this stand-in does not do. */
	public void setTouchModeAbove(int touchMode) {
	}

	/**
	 * Scroll scale and fade degree only shape the slide animation, which this stub lacks, so both
	 * calls do nothing.
	 */
	public void setBehindScrollScale(float scale) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setShadowWidth(int width) {
		shadow.getLayoutParams().width = width;
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindWidth(int width) {
		behind.getLayoutParams().width = width;
		behind.requestLayout();
	}

	public void toggle() {
		int visibility = behind.getVisibility() == VISIBLE ? GONE : VISIBLE;
		behind.setVisibility(visibility);
		shadow.setVisibility(visibility);
	}

}
