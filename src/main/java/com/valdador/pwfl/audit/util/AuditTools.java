package com.valdador.pwfl.audit.util;

/**
 * Narzędzia audytu.
 */
public class AuditTools {

	public static final String PARAM_SEPARATOR = "@AUDIT_PARAM@";

	/**
	 * Łączy elementy tablicy od drugiego separatorem (wartość parametru podzielona po znaku separatora).
	 */
	public static String joinTabValue(String[] tab, String separator) {
		StringBuilder sb = new StringBuilder();
		// Element 0 is skipped, so {"k","a","b"} with separator ":" gives "a:b". An array of fewer
		// than two elements gives "".
		for (int i = 1; i < tab.length; i++) {
			if (i > 1) {
				sb.append(separator);
			}
			sb.append(tab[i]);
		}
		return sb.toString();
	}
}
