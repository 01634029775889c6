// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.enhydra.shark.api.RootException;

public class MiscUtilities {
	/** Base64 of the SHA-256 digest of the password (the form kept in usertable.passwd). */
	public static String passwordDigest(String password) throws RootException {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RootException(e.getMessage(), e);
		}
	}
}
