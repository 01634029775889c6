package com.valdador.pwfl.license;

import com.valdador.pwfl.util.SpringContext;

import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Stan licencji wczytanej z bazy. Bez ważnej licencji (brak wpisu, klucz spoza zaufanych wydawcy,
 * nieczytelne dane, po terminie) system jest zablokowany.
 */
public class LicenseAccessor {

	private static Logger log = Logger.getLogger(LicenseAccessor.class);

	private static LicenseAccessor instance;

	private LicenseData ld;

	private LicenseAccessor() {
	}

	public static synchronized LicenseAccessor getInstance() {
		if (instance == null) {
			LicenseAccessor accessor = new LicenseAccessor();
			accessor.load();
			instance = accessor;
		}
		return instance;
	}

	/**
	 * Porzuca wczytany stan; następne getInstance() czyta licencję z bazy od nowa.
	 */
	public static synchronized void setLdToNull() {
		instance = null;
	}

	private void load() {
		try {
			LicenseService licenseService = SpringContext.getBean(LicenseService.class);
			License license = licenseService.getLicense();
			if (license == null) {
				log.warn("Brak licencji - system zablokowany");
				return;
			}
			if (!LicenseVerificator.isTrustedKey(license.getPublicKey())) {
				log.warn("Licencja nie jest podpisana kluczem wydawcy - system zablokowany");
				return;
			}
			List<String> params = licenseService.readLicenseFromDB(license);
			if (params.size() == LicenseData.getNumberOfParams()) {
				ld = new LicenseData(params);
			} else {
				log.warn("Nieprawidłowe dane licencji - system zablokowany");
			}
		} catch (Exception e) {
			log.error("Nie udało się wczytać licencji - system zablokowany", e);
		}
	}

	public boolean isAllBlocked() {
		return ld == null || ld.isExpired();
	}

	public boolean hasFeature(String feature) {
		return !isAllBlocked() && ld.getFeatures().contains(feature);
	}

	/** Maksymalna liczba aktywnych użytkowników; "0" bez licencji. */
	public String getMaxUsers() {
		return ld == null ? "0" : ld.getMaxUsers();
	}

	/** Maksymalna liczba aktywnych sesji; null bez licencji. */
	public String getMaxActiveSessions() {
		return ld == null ? null : ld.getMaxActiveSessions();
	}

	/** Maksymalna liczba procesów; "0" bez licencji. */
	public String getMaxProcesses() {
		return ld == null ? "0" : ld.getMaxProcesses();
	}

	public List<String> getAllowedProcesses() {
		return ld == null ? null : ld.getAllowedProcesses();
	}

	/** Data wystawienia licencji (yyyy-MM-dd), bez licencji - dzisiejsza. */
	public String getCreatedDate() {
		return ld == null ? new LocalDate().toString() : ld.getCreatedDate();
	}
}
