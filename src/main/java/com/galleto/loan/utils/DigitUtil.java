package com.galleto.loan.utils;

public class DigitUtil {
	/**
	 * 判断对象是否为空
	 * 
	 * @param o
	 * @return
	 */
	public static boolean isEmpty(Object o) {
		// Only null counts as empty; empty strings or zero return false.
		return o == null;
	}
}
