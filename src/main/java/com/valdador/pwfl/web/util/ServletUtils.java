package com.valdador.pwfl.web.util;

import org.apache.commons.lang3.StringUtils;

public class ServletUtils {

	/**
	 * Liczba z parametru żądania albo null, gdy parametr jest pusty lub nie jest liczbą.
	 */
	public static Long readLong(String value) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		try {
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
