/*
 * Returns true only for a non-null, non-empty list whose first element is non-null.
 */
package com.galleto.loan.utils;

import java.util.List;

/**
 * 复杂类型list判空工具
 *
 */
public class ComplexListUtil {

	public static <T> boolean isNotNullList(List<T> list) {
		if (list == null) {
			return false;
		}
		if (list.size() == 0)
			return false;
		if (list.get(0) == null)
			return false;
		return true;
	}
}
