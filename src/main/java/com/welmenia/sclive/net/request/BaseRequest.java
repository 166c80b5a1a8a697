/*
 * GET request whose address comes from getRequestType; postEncode turns that string into the URI,
 * and getParseType tells the response side whether to decode only the data child.
 */
package com.welmenia.sclive.net.request;

import com.welmenia.sclive.net.HttpConstants;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

public abstract class BaseRequest extends HttpGet implements HttpConstants {

	protected String url;

	protected BaseRequest(String url) {
		this.url = url;
	}

	public BaseRequest postEncode() throws Exception {
		if (getRequestType() == null) {
			throw new RuntimeException("url can not null !");
		}

		setURI(URI.create(getRequestType()));
		return this;
	}
	
	/**
	 * 解析类型：2 表示取返回结果中的 data 对象解析，其他值解析整个返回对象
	 * 
	 * @return
	 */
	public abstract int getParseType();
	
	/**
	 * 请求地址
	 * 
	 * @return
	 */
	public abstract String getRequestType();

}
