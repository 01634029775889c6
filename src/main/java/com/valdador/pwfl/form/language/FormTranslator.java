/*
 * Spring component that resolves a message key for a locale through MessageHelper's
 * optional-message lookup.
 */
package com.valdador.pwfl.form.language;

import com.valdador.pwfl.i18n.MessageHelper;

import java.util.Locale;

import org.springframework.stereotype.Component;

/**
 * Tłumaczenie komunikatów formularza zadania.
 */
@Component
public class FormTranslator {

	public String translateMessage(Locale locale, String key) {
		return MessageHelper.getOptionalMessage(key, locale);
	}
}
