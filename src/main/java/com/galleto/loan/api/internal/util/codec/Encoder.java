/*
 * Generic encode contract taking and returning Object; failures raise EncoderException.
 */
package com.galleto.loan.api.internal.util.codec;

public interface Encoder {

    Object encode(Object pSource) throws EncoderException;

}
