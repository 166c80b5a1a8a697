/*
 * Stand-in for the ShareSDK sharing SDK (not served by Maven Central). No platform client is on
 * this machine: share() logs the platform and what it was given and answers the listener's
 * onComplete with those values.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers the listener before returning; ShareSDK answers later, when the platform finishes.
	 */
	public void share(ShareParams params) {
		HashMap<String, Object> values = new HashMap<String, Object>(params.values);
		values.put("shareType", params.shareType);
		Log.i("ShareSDK", name + " share " + values);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, values);
		}
	}

	public static class ShareParams {
		public int shareType;
		private final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}
	}

}
