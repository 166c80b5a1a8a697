/*
 * Stand-in for the Umeng analytics SDK (not served by Maven Central): an analytics service is not
 * rebuilt here, so every call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

}
