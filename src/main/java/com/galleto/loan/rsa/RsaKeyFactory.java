/*
 * Wraps LoanSignature RSA encryption, decryption and signature checks with key strings held in
 * static fields, always passing UTF-8 as the charset. The two instance setters write those static
 * fields, so whichever instance was configured last supplies the keys for every static call in the
 * process. Encryption and signature checks use the public key and decryption uses the private key.
 * Each checked LoanApiException is rethrown as a LoanSystemException carrying an
 * operation-specific code, so callers see one unchecked exception type.
 */
package com.galleto.loan.rsa;

import com.galleto.easy.loan.exception.LoanApiException;
import com.galleto.easy.loan.exception.LoanExceptionCode;
import com.galleto.easy.loan.exception.LoanSystemException;
import com.galleto.loan.api.internal.util.LoanSignature;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Title: RSA加密解密和签名工具类
 */
public class RsaKeyFactory {
        private final static Log logger = LogFactory.getLog(RsaKeyFactory.class);
        /**
         * Both key fields are null until their setter runs; the static methods read them on every
         * call.
         */
        private static String RSA_PUBLIC_KEY;
        private static String RSA_PRIVATE_KEY;

        /**自动设置公钥参数 */
        public void setRsaPublicKey(String rsaPublicKey) {
            RSA_PUBLIC_KEY = rsaPublicKey;
        }

        /**自动设置私钥参数 */
        public void setRsaPrivateKey(String rsaPrivateKey) {
            RSA_PRIVATE_KEY = rsaPrivateKey;
        }

        /**
         * RSA加密
         * 
         * @param content
         * @return
         */
        public static String rsaEncrypt(String content) {
                try {
                        // A LoanApiException from the helper becomes SYS_RSA_ENCRYPT_ERR, keeping
                        // the cause.
                        return LoanSignature.rsaEncrypt(content, RSA_PUBLIC_KEY, "UTF-8");
                } catch (LoanApiException e) {
                        throw new LoanSystemException(LoanExceptionCode.SYS_RSA_ENCRYPT_ERR, e);
                }
        }

        /**
         * RSA解密
         * 
         * @param content
         * @return
         */
        public static String rsaDecrypt(String content) {
                try {
                        // Needs the private key; a failure maps to SYS_RSA_DECRYPT_ERR.
                        return LoanSignature.rsaDecrypt(content, RSA_PRIVATE_KEY, "UTF-8");
                } catch (LoanApiException e) {
                        throw new LoanSystemException(LoanExceptionCode.SYS_RSA_DECRYPT_ERR, e);
                }
        }

        /**
         * RSA验签名检查
         * 
         * @param params
         * @return
         */
        public static boolean rsaCheckV2(Map<String, String> params) {
                try {
                        // The helper's boolean result is passed through unchanged; only an
                        // exception from the helper leads to SYS_SIGN_CHECK_ERR.
                        return LoanSignature.rsaCheckV2(params, RSA_PUBLIC_KEY, "UTF-8");
                } catch (LoanApiException e) {
                        logger.debug("RSA验证签名失败");
                        throw new LoanSystemException(LoanExceptionCode.SYS_SIGN_CHECK_ERR, e);
                }
        }

        /**
         * Returns whatever public key was last set, or null before any setter call.
         */
        public static String getPublicKey(){
        	return RSA_PUBLIC_KEY;
        }

}
