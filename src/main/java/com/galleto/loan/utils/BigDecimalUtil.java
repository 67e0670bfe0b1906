/*
 * Provides a zero value and null-safe HALF_UP rounding to two decimal places, so 2.345 gives 2.35
 * and null gives 0.00.
 */
package com.galleto.loan.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtil {
	public static BigDecimal zero(){
		return new BigDecimal(0);
	}

	public static BigDecimal scale2DecimalPlaces(BigDecimal param){
		if (param == null){
			return new BigDecimal("0.00");
		}
		return param.setScale(2,RoundingMode.HALF_UP);
	}


}
