/*
 * RSA encryption, decryption and SHA256withRSA signature checks, with keys, ciphertext and
 * signatures as Base64 text. Encryption parses an X.509 public key, splits the plaintext bytes
 * into chunks that fit one PKCS#1 block, encrypts each chunk and joins the fixed-size ciphertext
 * blocks. Decryption parses a PKCS#8 private key and cuts the decoded bytes back into
 * modulus-sized blocks. The signature check builds a canonical string from the parameters and
 * verifies the sign parameter against it. Every failure inside the try blocks surfaces as
 * LoanApiException with the cause kept.
 */
package com.galleto.loan.api.internal.util;

import com.galleto.easy.loan.exception.LoanApiException;
import com.galleto.loan.api.internal.util.codec.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * RSA加密、解密和验签，密钥和密文均为Base64文本
 */
public class LoanSignature {

    private static final String SIGN_TYPE_RSA = "RSA";

    private static final String SIGN_SHA256RSA_ALGORITHMS = "SHA256withRSA";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static final Base64 BASE64 = new Base64();

    /**
     * 公钥加密，明文按块加密
     */
    public static String rsaEncrypt(String content, String publicKey, String charset) throws LoanApiException {
        try {
            PublicKey pubKey = getPublicKey(publicKey);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // PKCS#1 padding takes 11 bytes of each block
            byte[] encrypted = doBlocks(cipher, content.getBytes(charset), keyBytes(pubKey) - 11);
            // Base64 output holds only ASCII characters, so decoding it as US-ASCII loses nothing.
            return new String(BASE64.encode(encrypted), "US-ASCII");
        } catch (Exception e) {
            throw new LoanApiException("RSA encrypt failed", e);
        }
    }

    /**
     * 私钥解密
     */
    public static String rsaDecrypt(String content, String privateKey, String charset) throws LoanApiException {
        try {
            PrivateKey priKey = KeyFactory.getInstance(SIGN_TYPE_RSA).generatePrivate(
                    new PKCS8EncodedKeySpec(BASE64.decode(privateKey.getBytes("US-ASCII"))));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, priKey);
            // Here the block size is the whole modulus: 768 bytes from a 2048-bit key decrypt as
            // three 256-byte blocks. The joined plaintext is decoded with the charset only after
            // all blocks are joined, so a multi-byte character cut between two chunks comes back
            // whole.
            byte[] decrypted = doBlocks(cipher, BASE64.decode(content.getBytes("US-ASCII")), keyBytes(priKey));
            return new String(decrypted, charset);
        } catch (Exception e) {
            throw new LoanApiException("RSA decrypt failed", e);
        }
    }

    /**
     * 验签：sign 以外的非空参数按名称排序，以 name=value 用 & 连接
     */
    public static boolean rsaCheckV2(Map<String, String> params, String publicKey, String charset) throws LoanApiException {
        // A missing sign gives null here, and the NullPointerException it causes inside the try is
        // wrapped in LoanApiException like any other failure.
        String sign = params.get("sign");
        String content = getSignCheckContent(params);
        try {
            Signature signature = Signature.getInstance(SIGN_SHA256RSA_ALGORITHMS);
            signature.initVerify(getPublicKey(publicKey));
            signature.update(content.getBytes(charset));
            return signature.verify(BASE64.decode(sign.getBytes("US-ASCII")));
        } catch (Exception e) {
            // The canonical string goes into the message so that a mismatch between signer and
            // checker can be traced.
            throw new LoanApiException("RSA check failed, content = " + content, e);
        }
    }

    /**
     * Keys are sorted in String order, which is case-sensitive, so "Z" comes before "a". The sign
     * entry and null or empty values are skipped, and values are not URL-encoded. For example,
     * {sign, name=张三, amount=100.00, empty=""} gives "amount=100.00&name=张三".
     */
    private static String getSignCheckContent(Map<String, String> params) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if ("sign".equals(key) || value == null || value.length() == 0) {
                continue;
            }
            // The & goes only between pairs, never in front of the first one.
            content.append(content.length() == 0 ? "" : "&").append(key).append("=").append(value);
        }
        return content.toString();
    }

    private static PublicKey getPublicKey(String publicKey) throws Exception {
        return KeyFactory.getInstance(SIGN_TYPE_RSA).generatePublic(
                new X509EncodedKeySpec(BASE64.decode(publicKey.getBytes("US-ASCII"))));
    }

    private static int keyBytes(Key key) {
        // Rounds the modulus bit length up to whole bytes: 2048 bits gives 256, and a 1023-bit
        // modulus gives 128.
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    /**
     * Each doFinal handles one block and resets the cipher for the next. Empty data skips the loop
     * and returns an empty array, so an empty plaintext encrypts to an empty string.
     */
    private static byte[] doBlocks(Cipher cipher, byte[] data, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
