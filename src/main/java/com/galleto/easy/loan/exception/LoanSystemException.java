/*
 * Unchecked exception whose message is the code's enum name, for example SYS_RSA_DECRYPT_ERR, with
 * the code itself kept for callers to compare.
 */
package com.galleto.easy.loan.exception;

/**
 * Unchecked system exception that keeps its {@link LoanExceptionCode}.
 */
public class LoanSystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final LoanExceptionCode code;

    public LoanSystemException(LoanExceptionCode code, Throwable cause) {
        super(code.name(), cause);
        this.code = code;
    }

    public LoanExceptionCode getCode() {
        return code;
    }
}
