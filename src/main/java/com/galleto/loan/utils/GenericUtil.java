/*
 * Returns the type arguments of the class's generic superclass, or a single Object.class entry
 * when that superclass is not parameterized.
 */
package com.galleto.loan.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GenericUtil {
	@SuppressWarnings("rawtypes")
	public static List<Class<?>> getSuperClassGenricType(Class<?> clazz) {
		List<Class<?>> clazzs = new ArrayList<Class<?>>();
		Type type = clazz.getGenericSuperclass();
		if (!(type instanceof ParameterizedType)) { // 判断 是否泛型
			clazzs.add(Object.class);
			return clazzs;
		}
		Type[] params = ((ParameterizedType) type).getActualTypeArguments();
		for (Type c : params) {
			// Each argument must be a plain Class; an argument such as List<String> makes this
			// cast throw ClassCastException.
			clazzs.add((Class) c);
		}
		return clazzs;
	}
}
