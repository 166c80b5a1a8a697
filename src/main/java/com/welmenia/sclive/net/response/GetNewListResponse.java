package com.welmenia.sclive.net.response;

import com.welmenia.sclive.model.News;

import java.util.List;

/**
 * 获取新闻列表返回结果: the "data" object, as its request uses parse type 2.
 * 
 */
public class GetNewListResponse extends BaseResponse {

	protected int pageIndex;

	protected int pageAll;

	protected List<News> newsList;

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageAll() {
		return pageAll;
	}

	public List<News> getNewsList() {
		return newsList;
	}

}
