/*
 * Stand-in for the ShareSDK sharing SDK (not served by Maven Central). No platform client is on
 * this machine: share() logs the platform and what it was given and answers the listener's
 * onComplete with those values.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {

	public static final String NAME = "Wechat";

	public static class ShareParams extends Platform.ShareParams {
	}

}
