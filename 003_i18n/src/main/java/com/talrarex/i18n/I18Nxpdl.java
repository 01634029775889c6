package com.talrarex.i18n;

import com.valdador.pwfl.i18n.xpdl.XpdlTranslationUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Klasa ta odpowiada za pobieranie komunikatów.
 */
public class I18Nxpdl extends AbstractI18N {

	public static final Logger log = Logger.getLogger(I18Nxpdl.class);
	public static String PATH_TO_XPDL_BUNDLE; // ścieżka do plików z tłumaczeniami
	// (np. nie uwzględniająca języka)
	public static final String S_BUNDLE_BASE_NAME = "xpdlMessages";
	private static final Set<Locale> xpdlLocales = new HashSet<Locale>();

	public I18Nxpdl() {
	}

	/**
	 * The path must be stored first because readXpdlLocales lists that directory.
	 */
	public static void initialize(String pathToXpdlBundle) throws Exception {
		PATH_TO_XPDL_BUNDLE = pathToXpdlBundle;
		XpdlTranslationUtils.createTranslation();
		readXpdlLocales();
	}

	/**
	 * Tworzy nowy obiekt do operacji na paczce tłumaczeń dla podanych
	 * ustawień regionalnych.
	 */
	public I18Nxpdl(Locale locale) {
		super(locale);
	}

	/**
	 * Tworzy nowy obiekt do operacji na paczce tłumaczeń. Konstruktor pozwala
	 * wczytać język z danego obiektu typu {@link HttpServletRequest}.
	 * <p/>
	 *
	 * @param httpServletRequest
	 *            Obiekt żądania HTTP
	 */
	public I18Nxpdl(HttpServletRequest httpServletRequest) {
		super(httpServletRequest);
	}

	/**
	 * This is the live static set, not a copy.
	 */
	public static Set<Locale> getXpdlLocales() {
		return xpdlLocales;
	}

	/**
	 * The thread's context locale is returned as it is. It is not checked against
	 * getXpdlLocales().
	 */
	public static Locale getValidXpdlLocale() {
		return LocaleContextHolder.getLocale();
	}

	/**
	 * PATH_TO_XPDL_BUNDLE must name an existing directory, otherwise listFiles returns null and
	 * the loop throws. The set only grows, so repeated initialize calls add to it and duplicates
	 * merge.
	 */
	private static void readXpdlLocales() {
		File pathToBundle = new File(PATH_TO_XPDL_BUNDLE);
		File[] bundles = pathToBundle.listFiles(new BundleFilenameFilter());
		for (File bundle : bundles) {
			String name = bundle.getName();
			// A name no longer than the base name plus ".i18n" (12 + 5 = 17 characters) is the
			// default file and counts as Polish.
			if (name.length() <= S_BUNDLE_BASE_NAME.length() + ".i18n".length()) { // dla
				// pliku
				// xpdlMessages.i18n
				xpdlLocales.add(new Locale("pl"));
			} else {
				// The character after the base name is skipped. For "xpdlMessages_en.i18n" (20
				// characters) this is substring(13, 15), which gives "en".
				String locale = name.substring(
						S_BUNDLE_BASE_NAME.length() + 1, name.length()
								- ".i18n".length());
				xpdlLocales.add(new Locale(locale));
			}
		}
	}

	/**
	 * Unlike I18NCustom, found values are trimmed, and a missing key is logged at error level.
	 */
	@Override
	public String getString(String sKey) {
		String transformedKey = null;
		try {
			transformedKey = this.getAsProperty(sKey);

			// kasuje spacje na początku i końcu komunikatu

			String ret = this.bundle.getString(transformedKey).trim();
			return ret;
		} catch (MissingResourceException mre) {
			log.error("Brak tekstu dla klucza: [" + sKey
					+ "]. Wersja językowa: " + getLang(), mre);
		} catch (ClassCastException cce) {
			log.error(
					"Wartość dla klucza: [" + sKey
							+ "] nie jest typu java.lang.String. Wersja językowa: "
							+ getLang(), cce);
		} catch (Exception exc) {
			log.error(exc.getMessage(), exc);
		}
		return sKey;
	}

	@Override
	public String getStringSilent(String key) {
		String transformedKey = null;
		try {
			transformedKey = this.getAsProperty(key);

			// kasuje spacje na początku i końcu komunikatu

			String ret = this.bundle.getString(transformedKey).trim();
			return ret;
		} catch (Exception exc) {
		}
		return key;
	}

	/**
	 * Metoda ma za zadanie wybrać pierwszą (pierwszeństwo) dostępter wartość
	 * z parametrów.
	 * 
	 * @param opt1
	 *            Pierwszy klucz
	 * @param opt2
	 *            Klucz zapasowy, gdy opt1 jest niedostępny
	 * @return Wartość odpowiadającego kluczowi
	 */
	public String getString(String opt1, String opt2) {
		// A missing first key, or a null bundle, falls back to getString(String) on the second
		// key. That call logs and returns opt2's transformed form if it is missing too. A null
		// opt1 leaves transformedKey2 null, so the result is null. A ClassCastException
		// propagates.
		String transformedKey1 = null;
		String transformedKey2 = null;
		String ret;
		try {
			transformedKey1 = this.getAsProperty(opt1);
			transformedKey2 = this.getAsProperty(opt2);

			ret = this.bundle.getString(transformedKey1).trim();
		} catch (MissingResourceException mre) {
			ret = getString(transformedKey2);
		} catch (NullPointerException npe) {
			ret = getString(transformedKey2);
		}
		return ret;
	}

	/**
	 * Metoda zastępuje spacje oraz tabulatory podkreślnikiem. Sparametr pozwala
	 * jej działać na właściościach korzystajacych z {@link ResourceBundle}.
	 * 
	 * @param name
	 *            komunikat z kluczem
	 * @return klucz komunikatu z podkreśnikiem zamiast spacji / tabulatorów
	 */
	private String getAsProperty(String name) {
		name = name.replaceAll("[ \t]+", "_");
		return name;
	}

	@Override
	public void populateBundle() {
		this.bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, this.locale,
				new CustomControlI18N(PATH_TO_XPDL_BUNDLE));
	}

	/**
	 * This accepts both xpdlMessages.i18n and xpdlMessages_<lang>.i18n.
	 */
	static class BundleFilenameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.startsWith(I18Nxpdl.S_BUNDLE_BASE_NAME)
					&& name.endsWith(".i18n");
		}
	}

}
