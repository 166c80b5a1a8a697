/*
 * A settings screen with entries for cache, a push switch, about and exit. The switch image and
 * isOn always change together. Both start from the stored BIND_FLAG and flip on each tap, and each
 * tap also asks PushUtils to bind or unbind. Exit finishes with RESULT_OK and the back button
 * finishes with RESULT_CANCELED, so the caller can tell them apart.
 */
package com.welmenia.sclive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmenia.sclive.R;
import com.welmenia.sclive.baidupush.PushUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView exit;
	private View cache,push,version;
	private ImageView onoff;
	/**
	 * Drives the next tap of the push switch, which reads this flag rather than the stored one.
	 */
	private boolean isOn = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		exit = (TextView) findViewById(R.id.setting_exit);
		cache =  findViewById(R.id.setting_cache);
		push = findViewById(R.id.setting_push);
		version = findViewById(R.id.setting_version);
		onoff  = (ImageView) findViewById(R.id.setting_push_onoff);

		exit.setOnClickListener(this);
		cache.setOnClickListener(this);
		push.setOnClickListener(this);
		version.setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		// The switch image and isOn start from the stored BIND_FLAG value, so they reflect the
		// last saved binding state.
		if(PushUtils.getBoolean(this, PushUtils.BIND_FLAG)){
		    isOn = true;
		    onoff.setBackgroundResource(R.drawable.v1_setting_switch_on);
		}else{
		    isOn = false;
		    onoff.setBackgroundResource(R.drawable.v1_setting_switch_off);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		setBaseTitle("设置", -1);
		
		setBaseLeft(null, R.drawable.v1_title_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_cache:
			toCache();
			break;
			
		case R.id.setting_push:
		    // The switch and image flip at once, without waiting for the bind or unbind call to
		    // complete.
		    if(isOn){
		        isOn = false;
		        onoff.setBackgroundResource(R.drawable.v1_setting_switch_off);
		        PushUtils.onUnbind(this,null);
		    }else{
		        isOn = true;
		        onoff.setBackgroundResource(R.drawable.v1_setting_switch_on);
		        PushUtils.onBind(this,null);
		    }
			break;
			
		case R.id.setting_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
			
		// RESULT_OK here differs from the back button's RESULT_CANCELED and signals an exit to the
		// caller.
		case R.id.setting_exit:
			setResult(RESULT_OK);
			finish();
			break;
		}
		
	}
	private void toCache(){
		Intent intent = new Intent(this, CacheActivity.class);
		startActivity(intent);
	}

}
