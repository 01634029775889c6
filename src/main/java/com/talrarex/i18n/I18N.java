/*
 * Resolves message keys to display text for the current locale by handing each lookup to
 * MessageHelper. Any failure is logged, or swallowed in the silent variant, and the key itself is
 * returned instead. The ResourceBundle that populateBundle loads for the inherited locale is not
 * the source these lookups read.
 */
package com.talrarex.i18n;

import com.valdador.pwfl.i18n.MessageHelper;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Główna klasa internacjonalizacji systemu
 */
public class I18N extends AbstractI18N {

    private static final Logger log = Logger.getLogger(I18N.class);

    /**
     * Nazwa pliku tzw. bundle'a ze słownikiem, który zostanie ustawiony
     */
    public static final String S_BUNDLE_BASE_NAME = "com.talrarex.i18n.messages";

    @Deprecated
    public I18N() {
    	super();
	}

    @Deprecated
    public I18N(Locale locale) {
    	super(locale);
    }

	/**
	 * Konstruktor ustawiający ResourceBundle na podstawie bieżącej
	 * wersji językowej
	 */
	@Deprecated
	public I18N(HttpServletRequest req) {
		// The request argument is not read; the locale comes from Spring's LocaleContextHolder,
		// which holds the locale bound to the current thread.
		super(LocaleContextHolder.getLocale());
	}

	/**
	 * Zwraca wartość pod wskazanym kluczem
	 */
	@Override
	@Deprecated
	public String getString(String sKey) {
		// The two specific catches have to come before the general Exception one, because Java
		// rejects a catch made unreachable by an earlier supertype. Each failure logs the key and
		// language, then falls through to return the key.
		try {
			return MessageHelper.getMessage(sKey);
		} catch(MissingResourceException mre) {
			log.error("Brak tekstu dla klucza: [" + sKey + "]. Wersja j\u0119zykowa: " + getLang(), mre);
		} catch(ClassCastException cce) {
			log.error("Warto\u015b\u0107 dla klucza: [" + sKey + "] nie jest typu java.lang.String. Wersja j\u0119zykowa: " + getLang(), cce);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return sKey;
	}

	@Deprecated
	public String getString(String sKey, Object... arguments) {
		try {
			return MessageHelper.getMessage(sKey, arguments);
		} catch(MissingResourceException mre) {
			log.error("Brak tekstu dla klucza: [" + sKey + "]. Wersja j\u0119zykowa: " + getLang(), mre);
		} catch(ClassCastException cce) {
			log.error("Warto\u015b\u0107 dla klucza: [" + sKey + "] nie jest typu java.lang.String. Wersja j\u0119zykowa: " + getLang(), cce);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return sKey;
	}

	@Override
	@Deprecated
	public String getStringSilent(String key) {
		// Same lookup with no logging, for callers that expect misses and only want the key back.
		try {
			return MessageHelper.getMessage(key);
		} catch (Exception silent) {
			// leave default
		}
		return key;
	}

	/**
	 * Wypełnia bundle danymi na podstawie klasy bazowej słownika
	 * i wersji językowej.
	 */
	@Override
	public void populateBundle() {
		// Loads the standard bundle for the inherited locale field; if no such bundle exists,
		// getBundle throws MissingResourceException out of this method.
		bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, this.locale);
	}
}
