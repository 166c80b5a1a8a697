/*
 * Stand-in for the ShareSDK sharing SDK (not served by Maven Central). No platform client is on
 * this machine: share() logs the platform and what it was given and answers the listener's
 * onComplete with those values.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	public static class ShareParams extends Platform.ShareParams {
	}

}
