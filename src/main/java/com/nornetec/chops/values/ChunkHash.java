/*
 * Holds a chunk's hash as a byte array of ChopsConstants.HASH_BYTES length, built from hex text, a
 * Guava HashCode, a finished MessageDigest or as all zeros. Every constructor rejects any other
 * length. It serializes to JSON as lower-case hex and compares by content.
 */
package com.nornetec.chops.values;

import com.nornetec.chops.constants.ChopsConstants;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.hash.HashCode;
import com.google.common.io.BaseEncoding;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

public final class ChunkHash {

  private static final BaseEncoding HEX_ENCODING = BaseEncoding.base16().lowerCase();

  private final byte[] hash;


  @JsonCreator
  public ChunkHash(String hashHex) {
    // Upper-case hex is accepted because it is lower-cased before decoding.
    this.hash = HEX_ENCODING.decode(hashHex.toLowerCase(Locale.ROOT));
    this.ensureHashLength();
  }

  public ChunkHash() {
    this.hash = new byte[ChopsConstants.HASH_BYTES];
    this.ensureHashLength();
  }

  public ChunkHash(HashCode hash) {
    this.hash = hash.asBytes();
    this.ensureHashLength();
  }

  public ChunkHash(MessageDigest sha256) {
    // digest() finishes the computation and resets the MessageDigest, so the caller's digest state
    // is consumed.
    this.hash = sha256.digest();
    this.ensureHashLength();
  }

  // A chunk hash must be a 32-byte SHA-256 digest.
  private void ensureHashLength() {
    if (hash.length != ChopsConstants.HASH_BYTES) {
      throw new IllegalArgumentException("Wrong type of function used in MessageDigest");
    }
  }

  public byte[] getBytes() {
    // A copy, so callers cannot change this hash.
    return Arrays.copyOf(hash, hash.length);
  }

  @JsonValue
  @Override
  public String toString() {
    return HEX_ENCODING.encode(hash);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(hash);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof ChunkHash)) {
      return false;
    }
    ChunkHash other = (ChunkHash) obj;
    if (!Arrays.equals(hash, other.hash)) {
      return false;
    }
    return true;
  }

  public boolean isValid() {
    // True once any byte is non-zero, so the all-zero instance from the no-arg constructor reports
    // invalid.
    for (int i = 0; i < ChopsConstants.HASH_BYTES; ++i) {
      if (hash[i] != 0) {
        return true;
      }
    }
    return false;
  }

}
