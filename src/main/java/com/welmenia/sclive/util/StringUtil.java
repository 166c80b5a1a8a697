package com.welmenia.sclive.util;

public class StringUtil {

	/**
	 * 全角转半角: U+FF01 to U+FF5E become U+0021 to U+007E, the ideographic space a plain space.
	 */
	public static String full2HalfChange(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\u3000') {
				chars[i] = ' ';
			} else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
				chars[i] = (char) (chars[i] - 0xFEE0);
			}
		}
		return new String(chars);
	}

}
