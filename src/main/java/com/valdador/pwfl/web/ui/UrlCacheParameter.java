package com.valdador.pwfl.web.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Parametr adresu fragmentu skryptów zmieniany przy każdej zmianie jego zawartości, tak by przeglądarka nie
 * używała nieaktualnej kopii (np. /resources/fragments/main?v=&lt;get().getValue("main")&gt;).
 */
public class UrlCacheParameter {

	private static final UrlCacheParameter INSTANCE = new UrlCacheParameter();

	private final Map<String, String> values = new ConcurrentHashMap<String, String>();

	public static UrlCacheParameter get() {
		return INSTANCE;
	}

	public String getValue(String fragmentId) {
		String value = values.get(fragmentId);
		if (value == null) {
			invalidate(fragmentId);
			value = values.get(fragmentId);
		}
		return value;
	}

	public void invalidate(String fragmentId) {
		values.put(fragmentId, Long.toString(System.currentTimeMillis(), 36));
	}
}
