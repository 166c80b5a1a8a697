/*
 * Forwards each push-service event to the matching static PushUtils method whose name ends in
 * CallBack, passing every argument through unchanged. The receiver keeps no state of its own, so
 * all handling of bind ids, messages and tags happens in PushUtils.
 */
package com.welmenia.sclive.baidupush;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;

import java.util.List;

/**
 * Hands the push service's results to PushUtils.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	/**
	 * The app id, user id and channel id arrive with the error code and go to PushUtils as
	 * received.
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId) {
		PushUtils.onBindCallBack(context, errorCode, appid, userId, channelId, requestId);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		PushUtils.onUnbindCallBack(context, errorCode, requestId);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		PushUtils.onMessageCallBack(context, message, customContentString);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		PushUtils.onNotificationClickedCallBack(context, title, description, customContentString);
	}

	/**
	 * Tags reported as set and tags that failed arrive in separate lists, and both are passed on.
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		PushUtils.onSetTagsCallBack(context, errorCode, sucessTags, failTags, requestId);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
		PushUtils.onDelTagsCallBack(context, errorCode, sucessTags, failTags, requestId);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		PushUtils.onListTagsCallBack(context, errorCode, tags, requestId);
	}

}
