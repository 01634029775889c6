/*
 * One shared accessor over a UTF-8 resource bundle, built once when the class loads. Lookups that
 * take no locale use the current thread's locale. getMessage turns a missing key into
 * MissingResourceException, while getOptionalMessage falls back to the key itself.
 */
package com.valdador.pwfl.i18n;

import com.talrarex.i18n.I18N;

import java.util.Locale;
import java.util.MissingResourceException;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Komunikaty systemu z paczki {@link I18N#S_BUNDLE_BASE_NAME} w języku bieżącego wątku (LocaleContextHolder).
 */
public class MessageHelper {

	private static final MessageHelper instance = new MessageHelper();

	private final MessageSourceAccessor accessor;

	private MessageHelper() {
		ResourceBundleMessageSource source = new ResourceBundleMessageSource();
		source.setBasename(I18N.S_BUNDLE_BASE_NAME);
		source.setDefaultEncoding("UTF-8");
		// With no fallback to the server's system locale, a missing translation goes straight to
		// the base bundle instead of another language.
		source.setFallbackToSystemLocale(false);
		accessor = new MessageSourceAccessor(source);
	}

	public static MessageHelper getInstance() {
		return instance;
	}

	public MessageSourceAccessor getMessageSourceAccessor() {
		return accessor;
	}

	/**
	 * @throws MissingResourceException gdy klucza nie ma w paczce
	 */
	public static String getMessage(String key, Object... args) {
		return getMessage(key, LocaleContextHolder.getLocale(), args);
	}

	public static String getMessage(String key, Locale locale, Object... args) {
		try {
			return instance.accessor.getMessage(key, args, locale);
		} catch (NoSuchMessageException e) {
			// Converts the Spring exception into the standard one, carrying the bundle name and
			// the missing key.
			throw new MissingResourceException(e.getMessage(), I18N.S_BUNDLE_BASE_NAME, key);
		}
	}

	/**
	 * Komunikat albo sam klucz, gdy klucza nie ma w paczce.
	 */
	public static String getOptionalMessage(String key) {
		return getOptionalMessage(key, LocaleContextHolder.getLocale());
	}

	public static String getOptionalMessage(String key, Locale locale) {
		// Passes null arguments and uses the key as the default message, so an absent key returns
		// the key text unchanged.
		return instance.accessor.getMessage(key, null, key, locale);
	}
}
