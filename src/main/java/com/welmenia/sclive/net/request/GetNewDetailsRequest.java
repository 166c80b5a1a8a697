/*
 * GET request for the given url; the entire reply object, not its data child, is decoded.
 */
package com.welmenia.sclive.net.request;

public class GetNewDetailsRequest extends BaseRequest {

	public GetNewDetailsRequest(String url) {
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
