package com.galleto.loan.api.internal.util.codec;

/**
 * Defines common encoding methods for byte array encoders.
 *
 *
 */
public interface BinaryEncoder extends Encoder {

    /**
     * Encodes a byte array and return the encoded data as a byte array.
     *
     * @param source Data to be encoded
     * @return A byte array containing the encoded data
     * @throws EncoderException A encoder exception is thrown if the encoder experiences a failure
     *                          condition during the encoding process.
     */
    byte[] encode( byte[] source) throws EncoderException;

}
