/*
 * Application subclass that hooks push notifications into the app at startup. onCreate puts its
 * two handlers into PushUtils' static handler fields and then starts push initialization. A tap on
 * a notification opens NewsDetailsActivity with the url taken from the notification's custom JSON
 * content.
 */
package com.welmenia.sclive.activity.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.FrontiaApplication;
import com.welmenia.sclive.activity.NewsDetailsActivity;
import com.welmenia.sclive.baidupush.PushUtils;
import com.welmenia.sclive.baidupush.PushUtils.OnBindCallBack;
import com.welmenia.sclive.baidupush.PushUtils.OnNotificationClickedCallBack;

public class SCTVApplication extends FrontiaApplication {
	
	private Activity activity;
	
	private OnBindCallBack onBindCallBack =new OnBindCallBack() {
		@Override
		public void callBack(Context context, int errorCode, String appid,
				String userId, String channelId, String requestId) {
			
		}
	};
	
	private OnNotificationClickedCallBack onNotificationClickedCallBack = new OnNotificationClickedCallBack() {
		@Override
		public void callBack(Context context, String title, String description,
				String customContentString) {
			Intent intent = new Intent(context, NewsDetailsActivity.class);
			intent.putExtra("url", PushUtils.getKeyValue(customContentString, "url"));
			// The context passed in need not be an Activity, and starting an activity from a
			// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// The new detail screen is started first, and then the one last passed to setActivity
			// is finished if it is a NewsDetailsActivity, so detail screens do not pile up.
			if(activity !=null && activity instanceof NewsDetailsActivity){
				activity.finish();
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		PushUtils.onBindCallBack = onBindCallBack;
		PushUtils.onNotificationClickedCallBack = onNotificationClickedCallBack;
		PushUtils.initPush(getApplicationContext());
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
