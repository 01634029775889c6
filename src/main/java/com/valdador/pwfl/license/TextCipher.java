/*
 * Encrypts and decrypts strings with AES, producing and accepting hex text; each call derives the
 * same key again.
 */
package com.valdador.pwfl.license;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Szyfrowanie dat licencji zapisywanych w bazie (ochrona przed ręczną zmianą wpisu).
 */
public class TextCipher {

	private static final String ALGORITHM = "AES";

	public static String encrypt(String text) {
		try {
			// With the bare "AES" name the provider picks the mode and padding, and decrypt uses
			// the same name to reverse them.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Hex.encodeHexString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("Nie udało się zaszyfrować tekstu", e);
		}
	}

	public static String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(Hex.decodeHex(text.toCharArray())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("Nie udało się odszyfrować tekstu", e);
		}
	}

	private static SecretKeySpec key() throws Exception {
		// The key is the first 16 bytes of the SHA-256 digest of this class's fully qualified
		// name, giving AES-128. Renaming or moving the class changes the key, and stored values
		// then no longer decrypt.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(TextCipher.class.getName().getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), ALGORITHM);
	}
}
