/*
 * GET request for the given url whose reply is decoded from its nested data object only.
 */
package com.welmenia.sclive.net.request;

public class SearchNewsRequest extends BaseRequest {

	public SearchNewsRequest(String url) {
		super(url);
	}

	@Override
	public String getRequestType() {
		return this.url;
	}
	
	@Override
	public int getParseType() {
		return PARSE_TYPE_DATA;
	}

}
