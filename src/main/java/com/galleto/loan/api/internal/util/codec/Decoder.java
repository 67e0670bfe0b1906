/*
 * Generic decode contract taking and returning Object; failures raise DecoderException.
 */
package com.galleto.loan.api.internal.util.codec;

public interface Decoder {

    Object decode(Object pSource) throws DecoderException;

}
