/*
 * Static bridge between the Baidu push SDK and the app. The request methods onBind, onUnbind,
 * onSetTags, onDelTags and onListTags first store an optional handler in a static field and then
 * call PushManager. The matching ...CallBack methods pass whatever results they are given on to
 * the stored handler, and do nothing when no handler is stored. Bind state lives in the default
 * SharedPreferences: BIND_INIT makes initPush bind only while that flag is unset. BIND_FLAG is set
 * on a bind with error code 0 and cleared on an unbind with error code 0. getKeyValue reads one
 * string field from a push's custom JSON content.
 */
package com.welmenia.sclive.baidupush;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.welmenia.sclive.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtils {

	/**
	 * Preference keys. BIND_INIT marks that initPush has already started a bind. BIND_FLAG holds
	 * the outcome of the last successful bind or unbind.
	 */
	public static final String BIND_INIT = "BIND_INIT";
	public static final String BIND_FLAG = "BIND_FLAG";

	/**
	 * One handler per event, shared across the whole process. A new non-null registration replaces
	 * the old handler, and passing null to a registration method keeps the old one.
	 */
	public static OnBindCallBack onBindCallBack;
	public static OnUnbindCallBack onUnbindCallBack;
	public static OnMessageCallBack onMessageCallBack;
	public static OnNotificationClickedCallBack onNotificationClickedCallBack;
	public static OnSetTagsCallBack onSetTagsCallBack;
	public static OnDelTagsCallBack onDelTagsCallBack;
	public static OnListTagsCallBack onListTagsCallBack;

	public static void initPush(Context context) {
		if (!getBoolean(context, BIND_INIT)) {
			// The flag is written before the bind starts, so later initPush calls do nothing
			// whatever the bind's result. Calling onBind directly binds again.
			putBoolean(context, BIND_INIT, true);
			PushUtils.onBind(context, null);
		}
	}

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBindCallBack()返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 * @param onBindCallBack
	 */
	public static void onBind(Context context, OnBindCallBack onBindCallBack) {
		// A null argument leaves the current handler in place. That is how initPush, which passes
		// null, keeps the handler SCTVApplication installed.
		if (onBindCallBack != null) {
			PushUtils.onBindCallBack = onBindCallBack;
		}
		// Push: 以apikey的方式登录，apikey存放于字符串资源中
		PushManager.startWork(context.getApplicationContext(),
                0,
                context.getResources().getString(R.string.baidu_push_key));
		// Push: 开启基于位置的推送
		PushManager.enableLbs(context.getApplicationContext());
	}

	/**
	 * 
	 * 绑定接口返回错误码
	 * 
	 * 0 - Success
	 * 
	 * 10001 - Network Problem
	 * 
	 * 10101 Integrate Check Error
	 * 
	 * 30600 Internal Server Error
	 * 
	 * 30601 Method Not Allowed
	 * 
	 * 30602 Request Params Not Valid
	 * 
	 * 30603 Authentication Failed
	 * 
	 * 30604 Quota Use Up Payment Required
	 * 
	 * 30605 Data Required Not Found
	 * 
	 * 30606 Request Time Expires Timeout
	 * 
	 * 30607 Channel Token Timeout
	 * 
	 * 30608 Bind Relation Not Found
	 * 
	 * 30609 Bind Number Too Many
	 * 
	 * 新用户第一次连接推送服务器，如果获取到Channel id代表绑定成功
	 */
	public static void onBindCallBack(Context context, int errorCode,
			String appid, String userId, String channelId, String requestId) {
		// channelId is only logged when a handler is registered.
		if (onBindCallBack != null) {
			onBindCallBack.callBack(context, errorCode, appid, userId,
					channelId, requestId);
			Log.e("PushUtils", "channelId:"+channelId);
		}
		// Only error code 0 sets BIND_FLAG. Any other code leaves the previous stored value.
		if (errorCode == 0) {
			// 记录绑定成功
			putBoolean(context, BIND_FLAG, true);
		}
	}

	/**
	 * 
	 * 解除绑定接口返回错误码
	 * 
	 * 0 - Success
	 * 
	 * 20001 JSON Parse Error*
	 * 
	 * 10001 Network Problem Parse Error
	 * 
	 * 10101 Integrate Check Error
	 * 
	 * 30600 Internal Server Error
	 * 
	 * 30601 Method Not Allowed
	 * 
	 * 30602 Request Params Not Valid
	 * 
	 * 30603 Authentication Failed
	 * 
	 * 30604 Quota Use Up Payment Required
	 * 
	 * 30605 Data Required Not Found
	 * 
	 * 30606 Request Time Expires Timeout
	 * 
	 * 30607 Channel Token Timeout
	 * 
	 * 30608 Bind Relation Not Found
	 * 
	 * 30609 Bind Number Too Many
	 * 
	 * 取消绑定时，若返回错误，会无法接收到消息
	 */
	public static void onUnbind(Context context,
			OnUnbindCallBack onUnbindCallBack) {
		// Same pattern as onBind: store the handler if given, then ask the SDK to stop.
		if (onUnbindCallBack != null) {
			PushUtils.onUnbindCallBack = onUnbindCallBack;
		}
		PushManager.stopWork(context);
	}

	public static void onUnbindCallBack(Context context, int errorCode,
			String requestId) {
		if (onUnbindCallBack != null) {
			onUnbindCallBack.callBack(context, errorCode, requestId);
		}
		// 清除绑定状态
		if (errorCode == 0) {
			// A non-zero code leaves BIND_FLAG as it was, so a failed unbind still reads as bound.
			putBoolean(context, BIND_FLAG, false);
		}
	}

	/**
	 * 设置收到透传消息时的回调
	 * 
	 * @param onMessageCallBack
	 */
	public static void onMessage(OnMessageCallBack onMessageCallBack) {
		// Only stores the handler. Unlike onBind or the tag methods, it starts no SDK request.
		if (onMessageCallBack != null) {
			PushUtils.onMessageCallBack = onMessageCallBack;
		}
	}

	public static void onMessageCallBack(Context context, String message,
			String customContentString) {
		if (onMessageCallBack != null) {
			onMessageCallBack.callBack(context, message, customContentString);
		}
	}

	/**
	 * 设置通知被点击时的回调
	 * 
	 * @param onNotificationClickedCallBack
	 */
	public static void onNotificationClicked(
			OnNotificationClickedCallBack onNotificationClickedCallBack) {
		// Only stores the handler; it is what SCTVApplication's replacement of this field amounts
		// to when done from outside.
		if (onNotificationClickedCallBack != null) {
			PushUtils.onNotificationClickedCallBack = onNotificationClickedCallBack;
		}
	}

	public static void onNotificationClickedCallBack(Context context,
			String title, String description, String customContentString) {
		if (onNotificationClickedCallBack != null) {
			onNotificationClickedCallBack.callBack(context, title, description,
					customContentString);
		}
	}

	/**
	 * 
	 * setTags() 的回调 返回错误码
	 * 
	 * 0 - Success
	 * 
	 * 70000 - Unknown Error
	 * 
	 * 30600 - Internal Server Error
	 * 20001 - Missing Tag Name
	 * 
	 */
	public static void onSetTags(Context context, List<String> sTags,
			OnSetTagsCallBack onSetTagsCallBack) {
		// The handler is stored before the request is sent, so it is in place for any result
		// passed to onSetTagsCallBack.
		if (onSetTagsCallBack != null) {
			PushUtils.onSetTagsCallBack = onSetTagsCallBack;
		}
		PushManager.setTags(context, sTags);
	}

	public static void onSetTagsCallBack(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// sucessTags and failTags are passed through as received, so one call can report partial
		// success.
		if (onSetTagsCallBack != null) {
			onSetTagsCallBack.callBack(context, errorCode, sucessTags, failTags,
					requestId);
		}
	}

	/**
	 * 
	 * PushManager.delTags() 的回调 返回错误码
	 * 
	 * 0 - Success
	 * 
	 * 70000 - Unknown Error
	 * 
	 * 30600 - Internal Server Error
	 * 
	 * 20001 - Missing Tag Name
	 * 
	 */
	public static void onDelTags(Context context, List<String> dTags,
			OnDelTagsCallBack onDelTagsCallBack) {
		// The handler is stored first, then the listed tags are handed to the SDK for removal.
		if (onDelTagsCallBack != null) {
			PushUtils.onDelTagsCallBack = onDelTagsCallBack;
		}
		PushManager.delTags(context, dTags);
	}

	public static void onDelTagsCallBack(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		if (onDelTagsCallBack != null) {
			onDelTagsCallBack.callBack(context, errorCode, sucessTags, failTags,
					requestId);
		}
	}

	/**
	 * PushManager.listTags() 的回调 返回错误码
	 * 
	 * 0 - Success
	 * 
	 * 70000 - Unknown Error
	 * 
	 * 30600 - Internal Server Error
	 * 
	 */
	public static void onListTags(Context context,
			OnListTagsCallBack onListTagsCallBack) {
		// No tags argument. The stored handler receives the current tag list through
		// onListTagsCallBack.
		if (onListTagsCallBack != null) {
			PushUtils.onListTagsCallBack = onListTagsCallBack;
		}
		PushManager.listTags(context);
	}

	public static void onListTagsCallBack(Context context, int errorCode,
			List<String> tags, String requestId) {
		if (onListTagsCallBack != null) {
			onListTagsCallBack.callBack(context, errorCode, tags, requestId);
		}
	}

	/**
	 * Each handler interface has the same parameters as the matching ...CallBack forwarder above.
	 */
	public static interface OnBindCallBack {
		public void callBack(Context context, int errorCode, String appid,
				String userId, String channelId, String requestId);
	}

	public static interface OnUnbindCallBack {
		public void callBack(Context context, int errorCode, String requestId);
	}

	public static interface OnMessageCallBack {
		public void callBack(Context context, String message,
				String customContentString);
	}

	public static interface OnNotificationClickedCallBack {
		public void callBack(Context context, String title,
				String description, String customContentString);
	}

	public static interface OnSetTagsCallBack {
		public void callBack(Context context, int errorCode,
				List<String> sucessTags, List<String> failTags, String requestId);
	}

	public static interface OnDelTagsCallBack {
		public void callBack(Context context, int errorCode,
				List<String> sucessTags, List<String> failTags, String requestId);
	}

	public static interface OnListTagsCallBack {
		public void callBack(Context context, int errorCode, List<String> tags,
				String requestId);
	}

	/**
	 * Returns null for null or empty content, for content that does not parse as a JSON object,
	 * and when the key is missing. In the last two cases JSONException is caught and only printed.
	 * For example, {"url":"x"} with key url gives x.
	 */
	public static String getKeyValue(String contentString, String key) {
		String value = null;
		if (!TextUtils.isEmpty(contentString)) {
			try {
				JSONObject customJson = new JSONObject(contentString);
				value = customJson.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * commit writes synchronously on the calling thread, and its boolean result is ignored here
	 * and in putBoolean.
	 */
	protected static void putString(Context context, String key, String value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	protected static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * A missing key reads as false, so a fresh install counts as neither initialized nor bound.
	 */
	public static boolean getBoolean(Context context, String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(key, false);
	}

	/**
	 * A missing key reads as an empty string rather than null.
	 */
	protected static String getString(Context context, String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getString(key, "");
	}

}
