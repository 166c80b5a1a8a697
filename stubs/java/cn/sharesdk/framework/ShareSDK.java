/*
 * Stand-in for the ShareSDK sharing SDK (not served by Maven Central). No platform client is on
 * this machine: share() logs the platform and what it was given and answers the listener's
 * onComplete with those values.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** There is no platform client to set up. */
	public static void initSDK(Context context) {
	}

	/** Debug output is never on in the stand-in. */
	public static boolean isDebug() {
		return false;
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}

}
