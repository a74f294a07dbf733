package com.nornetec.cryptoutil;

/**
 * A cryptographic hash of a string.
 */
public interface SecureHash {

    byte[] hashToBytes(String s);

    /**
     * The first bytesRequired bytes of the digest.
     */
    byte[] hashToBytes(String s, int bytesRequired);

    /**
     * The digest in base 64, without white space.
     */
    String hashToBase64(String s);
}
