/*
 * Stand-in for the Baidu push SDK (not served by Maven Central). No push server can be had here:
 * each call answers at once, as the service would, with a broadcast to this app that
 * PushMessageReceiver turns into its methods. A notification click is the same kind of broadcast,
 * which a run sends in the push server's place (see PushMessageReceiver.ACTION).
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	/** The action of every broadcast from the push service; extra "method" names the answer. */
	public static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	@Override
	public final void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		int errorCode = intent.getIntExtra("errorCode", 0);
		String requestId = intent.getStringExtra("requestId");
		if ("onBind".equals(method)) {
			onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("userId"),
					intent.getStringExtra("channelId"), requestId);
		} else if ("onUnbind".equals(method)) {
			onUnbind(context, errorCode, requestId);
		} else if ("onMessage".equals(method)) {
			onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("customContentString"));
		} else if ("onNotificationClicked".equals(method)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
					intent.getStringExtra("customContentString"));
		} else if ("onSetTags".equals(method)) {
			onSetTags(context, errorCode, intent.getStringArrayListExtra("sucessTags"),
					intent.getStringArrayListExtra("failTags"), requestId);
		} else if ("onDelTags".equals(method)) {
			onDelTags(context, errorCode, intent.getStringArrayListExtra("sucessTags"),
					intent.getStringArrayListExtra("failTags"), requestId);
		} else if ("onListTags".equals(method)) {
			onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
		}
	}

}
