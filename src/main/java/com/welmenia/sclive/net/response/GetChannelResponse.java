/*
 * Carries the channel list returned by the get-channels request, alongside the fields common to
 * BaseResponse.
 */
package com.welmenia.sclive.net.response;

import com.welmenia.sclive.model.Channel;

import java.util.List;

/**
 * 获取频道列表返回结果
 * 
 */
public class GetChannelResponse extends BaseResponse {

	protected List<Channel> data;

	public List<Channel> getData() {
		return data;
	}

}
