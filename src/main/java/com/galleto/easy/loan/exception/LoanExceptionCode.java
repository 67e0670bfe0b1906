package com.galleto.easy.loan.exception;

/**
 * 系统异常码
 */
public enum LoanExceptionCode {
    /** RSA加密失败 */
    SYS_RSA_ENCRYPT_ERR,
    /** RSA解密失败 */
    SYS_RSA_DECRYPT_ERR,
    /** RSA验签失败 */
    SYS_SIGN_CHECK_ERR
}
