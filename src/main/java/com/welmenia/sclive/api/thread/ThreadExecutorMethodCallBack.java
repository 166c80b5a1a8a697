/*
 * Receives a tag and a result object, the same shape as the database async callback.
 */
package com.welmenia.sclive.api.thread;

public interface ThreadExecutorMethodCallBack {
	
	public void callBack(String tag,Object object);

}
