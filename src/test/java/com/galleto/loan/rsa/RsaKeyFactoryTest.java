/*
 * Tests the static RSA helpers of RsaKeyFactory. Each test first sets keys through setters on a
 * throwaway instance, and that configuration replaces whatever keys the static calls saw before.
 * One 1024-bit pair is generated per class. One test round-trips a long text and checks the
 * LoanExceptionCode carried by failures; the other verifies a SHA256withRSA signature over the
 * sorted parameters.
 */
package com.galleto.loan.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galleto.easy.loan.exception.LoanExceptionCode;
import com.galleto.easy.loan.exception.LoanSystemException;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class RsaKeyFactoryTest {

    private static KeyPair keyPair;

    @BeforeClass
    public static void generateKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit modulus is 128 bytes, leaving 117 bytes of plaintext per PKCS#1 block.
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
    }

    private static void configure(String publicKey, String privateKey) {
        RsaKeyFactory factory = new RsaKeyFactory();
        factory.setRsaPublicKey(publicKey);
        factory.setRsaPrivateKey(privateKey);
    }

    private static void configureGenerated() {
        configure(Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()),
                Base64.getEncoder().encodeToString(keyPair.getPrivate().getEncoded()));
    }

    /**
     * A call that throws nothing fails the test. An exception other than LoanSystemException is
     * not caught here and makes the test error out.
     */
    private static void assertCode(LoanExceptionCode code, Runnable call) {
        try {
            call.run();
            fail("expected " + code);
        } catch (LoanSystemException e) {
            assertEquals(code, e.getCode());
        }
    }

    @Test
    public void encryptThenDecryptGivesLongTextBack() {
        configureGenerated();
        StringBuilder text = new StringBuilder();
        // Twenty pieces of 29 or 30 bytes each come to about 590 bytes in UTF-8, far more than one
        // 117-byte block, so the round trip needs several blocks.
        for (int i = 0; i < 20; i++) {
            text.append("借款合同 loan contract ").append(i).append(';');
        }
        String cipher = RsaKeyFactory.rsaEncrypt(text.toString());
        assertEquals(text.toString(), RsaKeyFactory.rsaDecrypt(cipher));

        // Null keys must fail as an encryption error rather than escape as a bare
        // NullPointerException.
        configure(null, null);
        assertCode(LoanExceptionCode.SYS_RSA_ENCRYPT_ERR, () -> RsaKeyFactory.rsaEncrypt("x"));
        configure("not a key", "not a key");
        assertCode(LoanExceptionCode.SYS_RSA_ENCRYPT_ERR, () -> RsaKeyFactory.rsaEncrypt("x"));
        // Text that is not a key also fails decryption of a ciphertext that was valid, with its
        // own code.
        assertCode(LoanExceptionCode.SYS_RSA_DECRYPT_ERR, () -> RsaKeyFactory.rsaDecrypt(cipher));
    }

    @Test
    public void checksSignatureOfSortedNonEmptyParams() throws Exception {
        configureGenerated();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keyPair.getPrivate());
        // This is the string the parameters below must reduce to: amount sorts before name,
        // "empty" is dropped for its blank value, and sign is left out.
        signer.update("amount=100.00&name=张三".getBytes(StandardCharsets.UTF_8));
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", "张三");
        params.put("amount", "100.00");
        params.put("empty", "");
        params.put("sign", Base64.getEncoder().encodeToString(signer.sign()));
        assertTrue(RsaKeyFactory.rsaCheckV2(params));

        params.put("amount", "999.00");
        // A changed value must make the check return false, not throw.
        assertFalse(RsaKeyFactory.rsaCheckV2(params));

        // A sign that cannot be Base64-decoded must throw SYS_SIGN_CHECK_ERR instead of returning
        // false.
        params.put("sign", "%%% not base64");
        assertCode(LoanExceptionCode.SYS_SIGN_CHECK_ERR, () -> RsaKeyFactory.rsaCheckV2(params));
    }
}
