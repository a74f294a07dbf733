/*
 * Computes SHA-512 digests of a string's US-ASCII bytes and returns them raw, truncated, or as
 * Base64 text, rethrowing any failure from the digest lookup or encoding as RuntimeException.
 */
package com.nornetec.cryptoutil;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.regex.Pattern;

public final  class SecureHashSha512 implements SecureHash {
    private static final Pattern whiteSpacePattern = Pattern.compile("\\s+");

    public byte[] hashToBytes(final String s) {
        try {
            return hashStringToBytesInternal(s);
        } catch (final Exception e) {
            throw new RuntimeException("hashStringToBytes failed", e);
        }
    }

    private byte[] hashStringToBytesInternal(final String s)
            throws Exception, UnsupportedEncodingException {
        MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
        byte d[] = sha512.digest(s.getBytes("US-ASCII"));
        return d;
    }

    public String hashToBase64(final String s) {

        byte[] result;
        try {
            result = hashToBytes(s);
        } catch (final Exception e) {
            throw new RuntimeException("hashStringToBase64 failed", e);
        }

        // Whitespace is stripped from the Base64 output so the 64-byte digest becomes one
        // 88-character token.
        final String base64 = BaseEncoding.base64().encode(result, 0, result.length);
        return whiteSpacePattern.matcher(base64).replaceAll("");
    }

	/**
	 * Keeps the first bytesRequired bytes of the 64-byte digest. The assert runs only when
	 * assertions are enabled, and a count above 64 makes the array copy throw.
	 */
	public byte[] hashToBytes(final String secret, final int bytesRequired) {
		final byte[] digest = hashToBytes(secret);
		assert(digest.length >= bytesRequired);
		
		final byte[] resultBuf = new byte[bytesRequired];
		
		System.arraycopy(digest, 0, resultBuf, 0, bytesRequired);
		
		return resultBuf;
	}

}
