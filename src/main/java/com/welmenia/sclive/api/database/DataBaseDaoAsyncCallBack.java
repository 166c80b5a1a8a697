/*
 * Receives a tag and a result object when an asynchronous DAO operation reports back.
 */
package com.welmenia.sclive.api.database;

public interface DataBaseDaoAsyncCallBack {
	
	public void callBack(String tag,Object object);

}
