/*
 * Treats only null or a zero-length string as empty; whitespace counts as content.
 */
package com.galleto.loan.utils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.equals("");
	}

}
