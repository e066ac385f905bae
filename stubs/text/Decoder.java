/*
 * Stand-in for the Base64 decoder that the licence check uses on its hidden strings. It decodes
 * nothing: every call throws DecoderException, which the caller catches.
 */
package text;

import codec.DecoderException;

public final class Decoder {
    private Decoder() {
    }

    public static byte[] decode(String encoded) throws DecoderException {
        throw new DecoderException("decoding is not provided");
    }
}
