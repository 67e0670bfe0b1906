/*
 * Checked exception for a decoding failure, built from a message alone or from a message plus its
 * cause.
 */
package com.galleto.loan.api.internal.util.codec;

public class DecoderException extends Exception {

    private static final long serialVersionUID = -8524444543640582985L;


    public DecoderException( String message) {
        super(message);
    }

    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
