/*
 * Stand-in for the Baidu push SDK (not served by Maven Central). No push server can be had here:
 * each call answers at once, as the service would, with a broadcast to this app that
 * PushMessageReceiver turns into its methods. A notification click is the same kind of broadcast,
 * which a run sends in the push server's place (see PushMessageReceiver.ACTION).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PushManager {

	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = answer(context, "onBind", 0);
		intent.putExtra("appid", UUID.nameUUIDFromBytes(apiKey.getBytes()).toString());
		intent.putExtra("userId", UUID.randomUUID().toString());
		intent.putExtra("channelId", UUID.randomUUID().toString());
		context.sendBroadcast(intent);
	}

	/** Location-based push needs the real service; nothing to do here. */
	public static void enableLbs(Context context) {
	}

	public static void stopWork(Context context) {
		context.sendBroadcast(answer(context, "onUnbind", 0));
	}

	public static void setTags(Context context, List<String> setTags) {
		synchronized (tags) {
			tags.addAll(setTags);
		}
		Intent intent = answer(context, "onSetTags", 0);
		intent.putStringArrayListExtra("sucessTags", new ArrayList<String>(setTags));
		intent.putStringArrayListExtra("failTags", new ArrayList<String>());
		context.sendBroadcast(intent);
	}

	public static void delTags(Context context, List<String> delTags) {
		ArrayList<String> sucess = new ArrayList<String>();
		ArrayList<String> fail = new ArrayList<String>();
		synchronized (tags) {
			for (String tag : delTags) {
				(tags.remove(tag) ? sucess : fail).add(tag);
			}
		}
		Intent intent = answer(context, "onDelTags", 0);
		intent.putStringArrayListExtra("sucessTags", sucess);
		intent.putStringArrayListExtra("failTags", fail);
		context.sendBroadcast(intent);
	}

	public static void listTags(Context context) {
		Intent intent = answer(context, "onListTags", 0);
		synchronized (tags) {
			intent.putStringArrayListExtra("tags", new ArrayList<String>(tags));
		}
		context.sendBroadcast(intent);
	}

	private static Intent answer(Context context, String method, int errorCode) {
		Intent intent = new Intent(PushMessageReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("errorCode", errorCode);
		intent.putExtra("requestId", UUID.randomUUID().toString());
		return intent;
	}

}
