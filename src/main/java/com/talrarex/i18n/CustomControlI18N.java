/*
 * A ResourceBundle.Control that makes ResourceBundle.getBundle read bundles only from .i18n files
 * in one directory. getFormats offers only that format, getFallbackLocale stops fallback to the
 * JVM default locale, and newBundle reads each file as UTF-8 properties. For example, baseName
 * forms with locale en reads forms_en.i18n, whose parent is forms.i18n.
 */
package com.talrarex.i18n;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Ładuje paczki językowe z plików &lt;nazwa&gt;[_&lt;język&gt;].i18n (format properties, UTF-8) w podanym katalogu.
 * Plik bez przyrostka języka to wersja podstawowa (polska); gdy go brak, paczka podstawowa jest pusta. Paczki są
 * pamiętane do AbstractI18N.refresh().
 */
public class CustomControlI18N extends ResourceBundle.Control {

	public static final String EXTENSION = "i18n";

	private final String path;

	public CustomControlI18N(String path) {
		this.path = path;
	}

	@Override
	public List<String> getFormats(String baseName) {
		return Collections.singletonList(EXTENSION);
	}

	@Override
	public Locale getFallbackLocale(String baseName, Locale locale) {
		// With no fallback locale, a language without a file resolves only through its parent
		// chain, ending at the root bundle.
		return null;
	}

	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		File file = new File(path, toBundleName(baseName, locale) + "." + EXTENSION);
		if (!file.isFile()) {
			// A missing language file returns null, so getBundle moves on to the parent. A missing
			// base file yields an EmptyBundle, so getBundle does not throw
			// MissingResourceException.
			return locale.equals(Locale.ROOT) ? new EmptyBundle() : null;
		}
		InputStream in = new FileInputStream(file);
		try {
			// PropertyResourceBundle reads the whole reader in its constructor, so the stream can
			// be closed straight afterwards.
			return new PropertyResourceBundle(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
	}

	/**
	 * Has no keys. Lookups that reach it find nothing, so getString then throws
	 * MissingResourceException.
	 */
	private static class EmptyBundle extends ResourceBundle {
		@Override
		protected Object handleGetObject(String key) {
			return null;
		}

		@Override
		public Enumeration<String> getKeys() {
			return Collections.<String> emptyEnumeration();
		}
	}
}
