/*
 * Stand-in for the ShareSDK sharing SDK (not served by Maven Central). No platform client is on
 * this machine: share() logs the platform and what it was given and answers the listener's
 * onComplete with those values.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);

}
