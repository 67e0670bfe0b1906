/*
 * Callback that takes a target and a source and returns a target-typed result.
 */
package com.galleto.loan.bean.utils;

public interface BeansPropertiesHandler<T, S> {

	public T handle(T target, S source);
}
