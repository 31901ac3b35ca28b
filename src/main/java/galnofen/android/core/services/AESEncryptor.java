/*
 * Encrypts and decrypts strings for the Encryptor interface. The constructor derives the one key
 * that both directions share. encrypt puts a fresh 16-byte IV in front of the cipher text and
 * Base64-encodes the whole, and decrypt splits that same layout apart again. Any failure in either
 * direction comes out as an IllegalStateException.
 */
package galnofen.android.core.services;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a fresh random IV per value, written before the cipher text, all in Base64. The
 * 128-bit key is the start of the SHA-256 of the given key.
 */
public class AESEncryptor implements Encryptor {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	public AESEncryptor(String key) {
		try {
			// Hashing turns a key string of any length into exactly 32 bytes, of which the first
			// 16 are kept, so AES-128 is used.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			byte[] iv = new byte[16];
			// A new IV on each call makes two encryptions of the same text differ.
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			// For example, a 5-byte text pads to one 16-byte block, so the IV plus body is 32
			// bytes, or 44 Base64 characters.
			byte[] all = Arrays.copyOf(iv, iv.length + body.length);
			System.arraycopy(body, 0, all, iv.length, body.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			byte[] all = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// Input shorter than 16 bytes, or one made with another key, fails here or in doFinal
			// and is rethrown.
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(all, 0, 16));
			return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
