/*
 * Encrypts and decrypts archive file content with the document class's algorithm. Each encryption
 * generates a fresh key and stores the algorithm and key on the WfFile. Both directions read the
 * whole stream into memory, close the input and return a byte-array stream. The key string holds
 * each byte's signed decimal value joined by commas, and stringToKey parses it back.
 */
package com.valdador.pwfl.workflow.cipher;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Szyfrowanie plików archiwum algorytmem klasy dokumentów. Każdy plik ma własny klucz, zapisany w WfFile
 * (bajty rozdzielone przecinkami, jak w Tools.EncryptFile).
 */
public class CipherManager {

	public static InputStream encryptFile(InputStream is, DocumentClass dc, WfFile file)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
		// Without a usable algorithm, the file's cipher fields are cleared so that a later
		// decryptFile passes the content through unchanged.
		if (dc == null || !dc.isEncoding() || StringUtils.isBlank(dc.getCipherAlgorithm())) {
			file.setCipherAlgorithm(null);
			file.setCipherKey(null);
			return is;
		}
		String algorithm = dc.getCipherAlgorithm();
		KeyGenerator kgen = KeyGenerator.getInstance(algorithm);
		// A missing, zero or negative key length keeps the provider's default key size.
		if (dc.getKeyLength() != null && dc.getKeyLength().intValue() > 0) {
			kgen.init(dc.getKeyLength().intValue());
		}
		SecretKey key = kgen.generateKey();
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), algorithm));
		byte[] encrypted = IOUtils.toByteArray(new CipherInputStream(is, cipher));
		is.close();
		file.setCipherAlgorithm(algorithm);
		file.setCipherKey(keyToString(key.getEncoded()));
		return new ByteArrayInputStream(encrypted);
	}

	/** Odszyfrowany plik w pamięci (wołający biorą available() za jego długość). */
	public static InputStream decryptFile(InputStream is, WfFile file)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IOException {
		// If either field is blank, the content is returned as given.
		if (StringUtils.isBlank(file.getCipherKey()) || StringUtils.isBlank(file.getCipherAlgorithm())) {
			return is;
		}
		Cipher cipher = Cipher.getInstance(file.getCipherAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(stringToKey(file.getCipherKey()), file.getCipherAlgorithm()));
		byte[] decrypted = IOUtils.toByteArray(new CipherInputStream(is, cipher));
		is.close();
		return new ByteArrayInputStream(decrypted);
	}

	static String keyToString(byte[] raw) {
		StringBuilder sb = new StringBuilder();
		for (byte b : raw) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			// Appends the signed value, so bytes 0x01 and 0xFF give "1,-1".
			sb.append(b);
		}
		return sb.toString();
	}

	static byte[] stringToKey(String s) {
		String[] parts = s.split(",");
		byte[] raw = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// trim allows spaces after commas; a non-numeric part or one outside -128..127 throws
			// NumberFormatException.
			raw[i] = Byte.parseByte(parts[i].trim());
		}
		return raw;
	}
}
