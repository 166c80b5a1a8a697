/*
 * Stand-in for the ShareSDK sharing SDK (not served by Maven Central). No platform client is on
 * this machine: share() logs the platform and what it was given and answers the listener's
 * onComplete with those values.
 */
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email {

	public static final String NAME = "Email";

	public static class ShareParams extends Platform.ShareParams {
	}

}
