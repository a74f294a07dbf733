/*
 * Pairs a byte array with its text form in a 29-character alphabet, converting through a
 * BigInteger that reads the bytes as an unsigned big-endian number. valueOf encodes bytes and
 * valueOfEncoded decodes text, and both store the two forms together in an immutable pair. The
 * text length follows from the byte count by bit capacity, and decoding can be held to an expected
 * byte count.
 */
package com.nornetec.cryptoutil;

import java.math.BigInteger;
import java.util.Arrays;

public final class Base29EncodedData {
	public static final String alphabet = "2345679ACDEFHJKLMNPQRSTUVWXYZ";
	public static final int alphabetSize = alphabet.length();
	private static final int byteBits = 8;
	/**
	 * About 4.858 bits per symbol, used by both length formulas below.
	 */
	private static final double bitsPerAlphabet = Math.log(alphabetSize) / Math.log(2);
	private static final BigInteger bigIntegerAlphabetSize = BigInteger.valueOf(alphabetSize);
	private final byte[] data;
	private final String encoded;
	public static Base29EncodedData valueOf(byte[] data) {
		String encoded = encode(data);
		return new Base29EncodedData(data, encoded);
	}
	
	public static Base29EncodedData valueOfEncoded(String encoded, int expectedBytes) {
		byte[] decoded = decode(encoded, expectedBytes);
		return new Base29EncodedData(decoded, encoded);
	}
	
	/**
	 * Fills digits from the least significant end by repeated division by 29, and positions left
	 * after the value runs out get the first alphabet character. For 16 bytes the length is
	 * ceil(128 / 4.858) = 27, and 29^27 exceeds 2^128, so every value fits.
	 */
	private static String encode(byte[] data) {
		BigInteger input = bytesToBigInteger(data);
		int encodedByteCount = computeEncodedByteCount(data.length);
		char[] resultChars = new char[encodedByteCount];
		for (int i = encodedByteCount - 1; i >= 0; i--) {
			BigInteger[] quotientAndRemainder = input.divideAndRemainder(bigIntegerAlphabetSize);
			input = quotientAndRemainder[0];
			resultChars[i] = alphabet.charAt(quotientAndRemainder[1].byteValue());
		}
		return new String(resultChars);
	}
	
	/**
	 * With expectedBytes of zero or less the size is ceil(length * 4.858 / 8), so 27 characters
	 * decode to 17 bytes with a leading zero, while passing 16 returns the original 16 bytes.
	 * Unknown characters or a value too large for the size throw IllegalArgumentException.
	 */
	private static byte[] decode(String encoded, int expectedBytes) {
		int maxDecodedBytes = computeDecodedByteCount(encoded.length());
		int decodedByteCount;
		if(expectedBytes > 0) {
			if(maxDecodedBytes < expectedBytes) {
				throw new IllegalArgumentException("Message of given length can't produce expected number of bytes");
			}
			decodedByteCount = expectedBytes;
		} else {
			decodedByteCount = maxDecodedBytes;
		}
		BigInteger input = BigInteger.ZERO;
		BigInteger scale = BigInteger.ONE;
		for (int i = encoded.length() - 1; i >= 0; i--) {
			int value = alphabet.indexOf(encoded.charAt(i));
			if (value == -1) {
				throw new IllegalArgumentException("Not in alphabet");
			}
			input = input.add(scale.multiply(BigInteger.valueOf(value)));
			scale = scale.multiply(bigIntegerAlphabetSize);
		}
		return bigIntegerToBytes(input, decodedByteCount);
	}
	
	private static int computeEncodedByteCount(int byteCount) {
		double alphabets = (byteCount * byteBits) / bitsPerAlphabet;
		double roundedUp = Math.ceil(alphabets);
		return (int)roundedUp;
	}
	
	private static int computeDecodedByteCount(int byteCount) {
		double alphabets = (byteCount * bitsPerAlphabet) / byteBits;
		double roundedUp = Math.ceil(alphabets);
		return (int)roundedUp;
	}
	
	private Base29EncodedData(byte[] data, String encoded) {
		this.data = data;
		this.encoded = encoded;
	}
	
	public int getByteCount() {
		return data.length;
	}
	
	public int getEncodedByteCount() {
		return encoded.length();
	}
	
	public byte[] getData() {
		return data.clone();
	}
	
	public String getEncoded() {
		return encoded;
	}
	
	/**
	 * The zero prefix keeps the number non-negative when the first byte has its high bit set.
	 */
	private static BigInteger bytesToBigInteger(byte[] data) {
		byte[] zeroPrefixed = new byte[data.length + 1];
		System.arraycopy(data, 0, zeroPrefixed, 1, data.length);
		return new BigInteger(zeroPrefixed);
	}
	
	/**
	 * toByteArray may add a zero sign byte, which is dropped when it makes the array one byte too
	 * long, and shorter arrays are left-padded with zeros. For 255 and size 1, raw is [0, -1] and
	 * the result is [-1].
	 */
	private static byte[] bigIntegerToBytes(BigInteger input, int size) {
		byte[] raw = input.toByteArray();
		byte[] zeroPrefixed = new byte[size];
		if(raw.length - 1 == size && raw[0] == 0) {
			System.arraycopy(raw, 1, zeroPrefixed, 0, size);
		} else if(raw.length > size) {
			throw new IllegalArgumentException("Parameter input wont fit in size bytes");
		} else {
			System.arraycopy(raw, 0, zeroPrefixed, size - raw.length, raw.length);
		}
		return zeroPrefixed;
	}

	/**
	 * Only the bytes count here, so instances with equal bytes but different encoded text compare
	 * equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(data);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Base29EncodedData other = (Base29EncodedData) obj;
		if (!Arrays.equals(data, other.data))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Base29EncodedData [data=" + Arrays.toString(data) + ", encoded=" + encoded + "]";
	}
}
