package com.welmenia.sclive.util;

public class Constants {
	/**
	 * 搜索地址: the setting sclive.search.url, or the given address when it is not set.
	 */
	public final static String BASIC_URL = System.getProperty("sclive.search.url", "http://203.0.113.10:8002/search.aspx");
	public final static String DB_NAME="SCTVnews";//数据库名称
	public final static String FILE_PATH="SCTVnews";//文件保存路径
	/**
	 * Relative path, so downloaded videos go under SCTVnews/down.
	 */
	public final static String DOWN_VIDEO_PATH=FILE_PATH+"/down";//下载视频保存路径
}
