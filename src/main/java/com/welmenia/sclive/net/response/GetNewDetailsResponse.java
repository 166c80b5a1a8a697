/*
 * Response whose data field Gson fills from the JSON key of the same name.
 */
package com.welmenia.sclive.net.response;

import com.welmenia.sclive.model.News;

/**
 * 获取新闻详情返回结果
 * 
 */
public class GetNewDetailsResponse extends BaseResponse {

	protected News data;

	public News getData() {
		return data;
	}

	public void setData(News data) {
		this.data = data;
	}

}
