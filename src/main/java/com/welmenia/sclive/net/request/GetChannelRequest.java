/*
 * GET request for the given url whose whole JSON reply is decoded, without unwrapping data.
 */
package com.welmenia.sclive.net.request;

public class GetChannelRequest extends BaseRequest {
	
	public GetChannelRequest(String url) {
		super(url);
	}
	
	@Override
	public String getRequestType() {
		return this.url;
	}

	@Override
	public int getParseType() {
		return PARSE_TYPE_ALL;
	}

}
