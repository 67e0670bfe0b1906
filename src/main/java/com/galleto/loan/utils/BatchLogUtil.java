/*
 * Returns the commons-logging logger registered under the name BATCH.
 */
package com.galleto.loan.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BatchLogUtil {

	public static Log getLog(){
		return LogFactory.getLog("BATCH");
	}
}
