/*
 * Checked exception for an encoding failure, built from a message alone or from a message plus its
 * cause.
 */
package com.galleto.loan.api.internal.util.codec;

public class EncoderException extends Exception {

    private static final long serialVersionUID = 639276068312354225L;

    public EncoderException( String message) {
        super(message);
    }

    public EncoderException( String message,  Throwable cause) {
        super(message, cause);
    }
}
