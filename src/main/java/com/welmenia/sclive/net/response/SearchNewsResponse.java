package com.welmenia.sclive.net.response;

/**
 * 查找新闻返回结果: the same shape as a news list page.
 * 
 */
public class SearchNewsResponse extends GetNewListResponse {

}
