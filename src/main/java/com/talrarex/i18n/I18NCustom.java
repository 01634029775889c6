/*
 * Looks up texts in an optional customer dictionary, the customMessages bundle read from a
 * directory that is set through the static initialize method. The path and the flag are static, so
 * one initialize call applies to every instance. Until a non-null path has been given,
 * populateBundle loads nothing and both lookups return the key unchanged. Keys are normalized by
 * getAsProperty before lookup, and misses are logged only at debug level.
 */
package com.talrarex.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class I18NCustom extends AbstractI18N {

    public static final Logger log = Logger.getLogger(I18NCustom.class);
    /**
     * Shared by all instances and handed to CustomControlI18N when the bundle is loaded.
     */
    private static String PATH_TO_CUSTOM_BUNDLE;
    /**
     * Nazwa pliku tzw. bundle'a ze słownikiem, który zostanie ustawiony
     */
    public static final String S_BUNDLE_BASE_NAME = "customMessages";
    private static boolean initilized;

    public I18NCustom() {
        super();
    }

    public static void initialize(String pathToCustomBundle) {
	// A null path does not set the flag, so with no earlier non-null call the custom dictionary
	// stays disabled.
	if (pathToCustomBundle != null) {
	    initilized = true;
	}
        PATH_TO_CUSTOM_BUNDLE = pathToCustomBundle;
    }

    public I18NCustom(Locale locale) {
        super(locale);
    }

    public I18NCustom(HttpServletRequest req) {
        super(req);
    }

    /**
     * Zwraca wartość pod wskazanym kluczem
     */
    @Override
    public String getString(String sKey) {
	if (initilized) {
	    String transformedKey = null;
	    // A null key fails inside getAsProperty, and a null bundle fails in getString; both arrive
	    // as NullPointerException, are logged at debug level, and the original key is returned.
	    try {
		// The log messages show transformedKey, the form actually searched; for example "Due
		// date" is looked up as "Due_date".
		transformedKey = getAsProperty(sKey);
		return bundle.getString(transformedKey);
	    } catch (MissingResourceException mre) {
		log.debug("Brak tekstu dla klucza: [" + transformedKey + "]. Wersja j\u0119zykowa: " + getLang());
	    } catch (ClassCastException cce) {
		log.error("Warto\u015b\u0107 dla klucza: [" + transformedKey + "] nie jest typu java.lang.String. Wersja j\u0119zykowa: " + getLang(), cce);
	    } catch (NullPointerException npe) {
		log.debug("Warto\u015b\u0107 klucza jest nullem");
	    } catch (Exception e) {
		log.error(e.getMessage(), e);
	    }
	    return sKey;
	} else {
	    return sKey;
	}
    }

    @Override
    public String getStringSilent(String key) {
	if (initilized) {
	    String transformedKey = null;
	    try {
		transformedKey = getAsProperty(key);
		return bundle.getString(transformedKey);
	    } catch (Exception silent) {
		// leave default
	    }
	    return key;
	} else {
	    return key;
	}
    }

    /**
     * Formatuje klucz do kształtu obsługiwanego przez słownik, zamieniając
     * ciągi spacji i tabulatorów na podkreślenia
     *
     * @param name nazwa do sformatowania
     * @return sformatowana nazwa
     */
    private String getAsProperty(String name) {
        // Each run of spaces and tabs becomes one underscore, so "Due \t date" gives "Due_date";
        // other whitespace such as newlines is kept.
        name = name.replaceAll("[ \t]+", "_");
        return name;
    }

    /**
     * Wypełnia bundle danymi na podstawie klasy bazowej słownika i wersji
     * językowej.
     */
    @Override
    public void populateBundle() {
	if (initilized) {
	    // Skipped until initialize has received a non-null path; in that case bundle keeps
	    // whatever value it already had.
	    bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, locale, new CustomControlI18N(PATH_TO_CUSTOM_BUNDLE));
	}
    }
}
