package com.galleto.easy.loan.exception;

/**
 * Checked exception of the API utilities, carrying the underlying cause.
 */
public class LoanApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoanApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
