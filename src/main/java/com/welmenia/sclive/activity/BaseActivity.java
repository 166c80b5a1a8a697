/*
 * Supplies the common base for the app's screens: a shared title bar, a progress dialog, a network
 * API handle, and toast and keyboard helpers. Subclasses store the left, middle and right title
 * parts through the setBase* methods, and onResume looks up the title views and applies what was
 * stored. The setters must therefore run before onResume, for example in onStart, to show on that
 * pass. onResume and onPause also report to MobclickAgent, and onResume registers the current
 * activity with SCTVApplication. The network listener callbacks are empty here so subclasses can
 * override only what they need.
 */
package com.welmenia.sclive.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmenia.sclive.R;
import com.welmenia.sclive.activity.application.SCTVApplication;
import com.welmenia.sclive.net.NetworkAPI;
import com.welmenia.sclive.net.NetworkConnectListener;
import com.welmenia.sclive.net.response.BaseResponse;
import com.welmenia.sclive.view.ProgressLoadDialog;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity implements NetworkConnectListener{
	public static final int TITLE_RIGHT_TV_ID =R.id.title_right_tv;
	protected ImageView left_iv, mid_iv, right_iv1, right_iv2;
	protected TextView left_tv, mid_tv,right_tv;
	
	private View.OnClickListener left_listener, right_listener;
	protected ProgressLoadDialog dialog;
	/**
	 * A null string means that part of the title shows its image instead of text; see onResume.
	 */
	private String leftStr = null, rightStr = null, titleStr = null;

	/**
	 * -1 stands for no image; with a null string as well, that part of the title is hidden.
	 */
	private int left_resId = -1,right_resId = -1,title_resId = -1;
	protected NetworkAPI mApi;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApi = NetworkAPI.getNetworkAPI();
		dialog = new ProgressLoadDialog(BaseActivity.this);
	}

	/**
	 * Only stores the values; they reach the views on the next onResume.
	 */
	public void setBaseTitle( String titleStr, int title_resId) {
		this.titleStr = titleStr;
		this.title_resId = title_resId;
	}

	public void setBaseLeft( String leftStr, int left_resId,
			View.OnClickListener left_listener) {
		this.leftStr = leftStr;
		this.left_resId = left_resId;
		this.left_listener = left_listener;
	}

	public void setBaseRight( String rightStr, int right_resId,
			View.OnClickListener right_listener) {
		this.rightStr = rightStr;
		this.right_resId = right_resId;
		this.right_listener = right_listener;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(BaseActivity.this);
		((SCTVApplication)getApplication()).setActivity(BaseActivity.this);
		// Views are looked up on every resume, so a layout set after onCreate is still found.
		left_iv = (ImageView) findViewById(R.id.title_left_iv);
		left_tv = (TextView) findViewById(R.id.title_left_tv);
		mid_iv = (ImageView) findViewById(R.id.title_mid_iv);
		mid_tv = (TextView) findViewById(R.id.title_mid_tv);
		right_iv2 = (ImageView) findViewById(R.id.title_right_iv2);
		right_iv1 = (ImageView) findViewById(R.id.title_right_iv1);
		right_tv = (TextView) findViewById(R.id.title_right_tv);
		// Layouts without the title bar have no title_mid_tv, so the whole title setup is skipped;
		// where mid_tv exists, the other title views are expected to exist too.
		if(mid_tv!=null){
		// Text wins over image: a non-null leftStr shows only the text with the listener, even
		// when a resId was also given.
		if (leftStr == null) {
			left_tv.setVisibility(View.GONE);
			if (left_resId == -1) {				
				left_iv.setVisibility(View.GONE);
			} else {
				left_iv.setVisibility(View.VISIBLE);	
				left_iv.setImageResource(left_resId);
				left_iv.setOnClickListener(left_listener);
			}
		} else {
			left_iv.setVisibility(View.GONE);
			left_tv.setVisibility(View.VISIBLE);
			left_tv.setText(leftStr);
			left_tv.setOnClickListener(left_listener);
		}
		if (rightStr == null) {
			right_tv.setVisibility(View.GONE);
			// Only right_iv2 carries the right image; right_iv1 is looked up but not changed here.
			if (right_resId == -1) {
				right_iv2.setVisibility(View.GONE);
			} else {
				right_iv2.setVisibility(View.VISIBLE);
				right_iv2.setBackgroundColor(Color.TRANSPARENT);
				right_iv2.setImageResource(right_resId);
				right_iv2.setOnClickListener(right_listener);
			}
		} else {
			right_iv2.setVisibility(View.GONE);
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText(rightStr);
			right_tv.setOnClickListener(right_listener);
		}
		if (titleStr == null) {
			mid_tv.setVisibility(View.GONE);
			if (title_resId == -1) {
				mid_iv.setVisibility(View.GONE);
			} else {
				mid_iv.setVisibility(View.VISIBLE);
				mid_iv.setImageResource(title_resId);
			}
		} else {
			mid_iv.setVisibility(View.GONE);
			mid_tv.setVisibility(View.VISIBLE);
			mid_tv.setText(titleStr);
		}
		}
	}

	
	@Override
	public void onRequestSucceed(BaseResponse data, String requestType,
			int requestMark) {
		
	}
	
	@Override
	public void onRequestFailure(int error, String errorMsg,
			String requestType, int requestMark) {
		
	}
	/**
	 * 提示
	 * @param text
	 */
	protected void showToast(String text) {
		// Cancelling the previous toast makes a quick series of messages replace each other
		// instead of queueing.
		if (toast != null) {
			toast.cancel();
		}

		toast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG);
		toast.setText(text);
		toast.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    public void closeKeyBroad(){
    	
    	// Clears focus from the focused view and hides the soft keyboard for its window; with no
    	// focused view nothing happens.
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	View v = getCurrentFocus();
    	if(v != null){
	    	IBinder ibinder = v.getWindowToken();
	    	v.clearFocus();
	    	if(ibinder != null){
	    		imm.hideSoftInputFromWindow(ibinder, 0);
	    	}
    	}
    }
	
}
