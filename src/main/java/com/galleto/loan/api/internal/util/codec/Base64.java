/*
 * Adapts the JDK's basic Base64 to the BinaryEncoder and BinaryDecoder interfaces. The Object
 * overloads accept only byte[], and malformed input is reported as DecoderException rather than
 * IllegalArgumentException.
 */
package com.galleto.loan.api.internal.util.codec;

/**
 * Base64 codec (RFC 4648, no line breaks) on the JDK's own Base64.
 */
public class Base64 implements BinaryEncoder, BinaryDecoder {

    public byte[] encode(byte[] source) {
        return java.util.Base64.getEncoder().encode(source);
    }

    public Object encode(Object pSource) throws EncoderException {
        if (!(pSource instanceof byte[])) {
            throw new EncoderException("Parameter supplied to Base64 encode is not a byte[]");
        }
        return encode((byte[]) pSource);
    }

    /**
     * Missing trailing = padding is accepted, but line breaks and characters outside A–Z, a–z,
     * 0–9, + and / are rejected.
     */
    public byte[] decode(byte[] source) throws DecoderException {
        try {
            return java.util.Base64.getDecoder().decode(source);
        } catch (IllegalArgumentException e) {
            throw new DecoderException("Malformed Base64 input", e);
        }
    }

    public Object decode(Object pSource) throws DecoderException {
        if (!(pSource instanceof byte[])) {
            throw new DecoderException("Parameter supplied to Base64 decode is not a byte[]");
        }
        return decode((byte[]) pSource);
    }
}
