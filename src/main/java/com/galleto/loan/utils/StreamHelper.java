package com.galleto.loan.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamHelper {

	/**
	 * Closes the given stream or writer; null is ignored and a failure to close is swallowed.
	 */
	public static void safeCloseStream(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			// nothing to do: the stream is no longer used
		}
	}
}
