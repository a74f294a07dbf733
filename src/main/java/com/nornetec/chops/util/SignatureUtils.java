/*
 * Loads RSA keys from DER-encoded files or byte sources and creates or checks SHA256withRSA
 * signatures over byte sources and streams. A static block registers the BouncyCastleProvider at
 * top priority before any method here runs, so key factories and signature lookups can find it.
 * Verification hashes data in 64 KB blocks with optional progress reporting, while key loading and
 * signing wrap every failure in RuntimeException.
 */
package com.nornetec.chops.util;

import com.nornetec.chops.progress.UpdateProgressModel;
import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class SignatureUtils {

	public static final String ALGORITHM = "SHA256withRSA";
	public static final String PROVIDER = BouncyCastleProvider.PROVIDER_NAME;
	private static final int READ_BLOCK_SIZE_KB = 64;
	private final static Logger log = LoggerFactory.getLogger(SignatureUtils.class);

	static {
		// Position 1 puts this provider ahead of all installed ones, so the unnamed lookup in
		// getAlgorithm prefers it; if a provider of the same name is already installed the call
		// does nothing.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	public static PrivateKey getPrivateKeyFromFile(String resource) {
		return getPrivateKeyFromFile(new File(resource));
	}

	public static PrivateKey getPrivateKeyFromFile(File resource) {
		if (!resource.exists()) {
			log.warn("private key file {} does not exist, unable to operate", resource.getAbsolutePath());
			throw new RuntimeException("Private key file missing " + resource.getAbsolutePath());
		}
		return getPrivateKey(Files.asByteSource(resource));
	}

	public static PrivateKey getPrivateKey(ByteSource privateKeySource) {
		try {
			// The source must hold raw PKCS#8 DER bytes; a wrong format, read error or missing
			// provider all surface as RuntimeException after a warning.
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(privateKeySource.read());
			KeyFactory kf = KeyFactory.getInstance("RSA", SignatureUtils.PROVIDER);
			return kf.generatePrivate(spec);
		} catch (Exception e) {
			log.warn("failed to create private key from " + privateKeySource, e);
			throw new RuntimeException(e);
		}
	}

	public static PublicKey getPublicKeyFromFile(String resource) {
		return getPublicKeyFromFile(new File(resource));
	}

	public static PublicKey getPublicKeyFromFile(File resource) {
		if (!resource.exists()) {
			log.warn("public key file {} does not exist, unable to operate", resource.getAbsolutePath());
			throw new RuntimeException("Public key file missing " + resource.getAbsolutePath());
		}
		return getPublicKey(Files.asByteSource(resource));
	}

	public static PublicKey getPublicKey(ByteSource key) {
		try {
			// Expects X.509 SubjectPublicKeyInfo DER bytes, the public-key counterpart of the
			// PKCS#8 format used for private keys.
			X509EncodedKeySpec spec = new X509EncodedKeySpec(key.read());
			KeyFactory kf = KeyFactory.getInstance("RSA", SignatureUtils.PROVIDER);
			return kf.generatePublic(spec);
		} catch (Exception e) {
			log.warn("failed to create public key from stream", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Only opening or closing a stream throws here. A bad signature returns false.
	 */
	public static boolean verify(PublicKey key, ByteSource source, ByteSource sign) {
		try (InputStream in = source.openStream(); InputStream signature = sign.openStream()) {
			return verify(key, in, signature, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean verify(PublicKey key, InputStream in, InputStream signature, UpdateProgressModel model) {
		try {
			log.debug("Verifying signature");
			final Signature sign = getAlgorithm();
			sign.initVerify(key);
			int read;
			int total = 0;
			long readTime = 0;
			long updateTime = 0;

			long t = System.nanoTime();
			// The buffer is 64 * 1024 = 65536 bytes; a read may fill less, and only the read count
			// is fed to the signature.
			byte[] data = new byte[READ_BLOCK_SIZE_KB * 1024];
			while ((read = in.read(data)) != -1) {
				// Checking the interrupt flag per block lets a long verification stop early; it
				// then counts as a failed check and returns false.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException("Thread death");
				}
				// t marks the end of the previous step, so readTime gathers time spent in read and
				// updateTime time spent hashing and reporting progress.
				readTime += System.nanoTime() - t;
				t = System.nanoTime();
				sign.update(data, 0, read);
				if (model != null) {
					model.onProcessedBytes(read);
				}
				updateTime += System.nanoTime() - t;
				t = System.nanoTime();
				total += read;
			}

			double readSeconds = readTime / 1000000000.0;
			double updateSeconds = updateTime / 1000000000.0;

			// Example: 10240 KB read in 0.5 s is logged as a read speed of 20480 KB/s.
			log.info("Signature verification based on hash of {} bytes. Speed: read: {} update: {} KB/s", total,
					(int) (total / 1024. / readSeconds), (int) (total / 1024. / updateSeconds));

			// The signature stream is read only after the whole data stream has been hashed.
			byte[] signatureData = ByteStreams.toByteArray(signature);
			log.debug("Hash computed, signature read, checking");

			return sign.verify(signatureData);
		} catch (InterruptedException | IOException | SignatureException | InvalidKeyException e) {
			log.warn("Signature check failed", e);
			return false;
		}
	}

	/**
	 * Tries the highest-priority provider supporting the algorithm first and falls back to naming
	 * the BouncyCastle provider explicitly; only if both fail does it throw unchecked.
	 */
	private static Signature getAlgorithm() {
		try {
			return Signature.getInstance(ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			try {
				return Signature.getInstance(ALGORITHM, PROVIDER);
			} catch (NoSuchAlgorithmException | NoSuchProviderException e2) {
				throw new RuntimeException("no algorithm found for " + ALGORITHM, e2);
			}
		}
	}

	public static byte[] sign(PrivateKey key, ByteSource data) {
		try {
			final Signature signature = Signature.getInstance(ALGORITHM, PROVIDER);

			signature.initSign(key);
			// Guava's read passes the data in pieces; returning true keeps it reading to the end,
			// and SignatureException is rewrapped because processBytes may only throw IOException.
			data.read(new ByteProcessor<Object>() {
				@Override
				public boolean processBytes(byte[] buf, int off, int len) throws IOException {
					try {
						signature.update(buf, off, len);
						return true;
					} catch (SignatureException e) {
						throw new RuntimeException(e);
					}
				}

				@Override
				public Object getResult() {
					return null;
				}
			});

			log.debug("signature based on hash of {} bytes", data.size());

			return signature.sign();
		} catch (Exception e) {
			log.warn("failed to create sign data stream", e);
			throw new RuntimeException(e);
		}
	}
}
