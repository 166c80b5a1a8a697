/*
 * Formats epoch milliseconds as date-and-minute text in the device's default time zone.
 */
package com.welmenia.sclive.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UtilDate {

	/**
	 * 刷新时间的显示文字, e.g. "2015-01-02 10:00".
	 */
	public static String getDateFormatter(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

}
