/*
 * Wraps the eight decoded license values and reads each one by its fixed index. Scalar values are
 * trimmed and the two comma lists are split; isExpired compares the expiry date with today.
 */
package com.valdador.pwfl.license;

import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Parametry licencji w kolejności z pliku: licencjobiorca, maks. użytkowników, maks. aktywnych sesji,
 * maks. procesów, dozwolone procesy (po przecinku), funkcje (po przecinku), data ważności (yyyy-MM-dd),
 * data wystawienia (yyyy-MM-dd). Wartość "-1" oznacza brak ograniczenia.
 */
public class LicenseData {

	public static final String SKIP = "-1";

	private static final int NUMBER_OF_PARAMS = 8;

	private final List<String> params;

	public LicenseData(List<String> params) {
		// Any count other than eight is rejected up front, so the index getters below never run
		// past the list.
		if (params == null || params.size() != NUMBER_OF_PARAMS) {
			throw new IllegalArgumentException("Nieprawidłowa liczba parametrów licencji");
		}
		// The list is stored as given, not copied, so later changes made by the caller show
		// through.
		this.params = params;
	}

	public static String getValuesSeparator() {
		return ";";
	}

	public static String getDatesSeparator() {
		return "#";
	}

	public static int getNumberOfParams() {
		return NUMBER_OF_PARAMS;
	}

	public String getLicensee() {
		return params.get(0);
	}

	public String getMaxUsers() {
		return params.get(1).trim();
	}

	public String getMaxActiveSessions() {
		return params.get(2).trim();
	}

	public String getMaxProcesses() {
		return params.get(3).trim();
	}

	public List<String> getAllowedProcesses() {
		return split(params.get(4));
	}

	public List<String> getFeatures() {
		return split(params.get(5));
	}

	public String getExpirationDate() {
		return params.get(6).trim();
	}

	public String getCreatedDate() {
		return params.get(7).trim();
	}

	public boolean isExpired() {
		String expiration = getExpirationDate();
		// "-1" means no expiry. Otherwise the yyyy-MM-dd text is parsed, so an unparsable date
		// throws. isBefore is strict, so a license that expires today is still valid.
		return !SKIP.equals(expiration) && new LocalDate(expiration).isBefore(new LocalDate());
	}

	private static List<String> split(String value) {
		// Splits on commas along with the whitespace around them, e.g. " a , b,c " gives [a, b,
		// c]; an empty value gives a one-element list holding "".
		return Arrays.asList(value.trim().split("\\s*,\\s*"));
	}
}
