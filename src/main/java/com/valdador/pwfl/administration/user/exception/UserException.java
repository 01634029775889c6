package com.valdador.pwfl.administration.user.exception;

import com.valdador.pwfl.i18n.MessageHelper;

/**
 * Błąd administracji użytkownikami z kluczem komunikatu do tłumaczenia.
 */
public class UserException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String messageKey;

	public UserException(String messageKey, String message) {
		super(message);
		this.messageKey = messageKey;
	}

	public String getMessageKey() {
		return messageKey;
	}

	/**
	 * Komunikat w języku użytkownika (klucz messageKey), a gdy brak tłumaczenia - komunikat wyjątku.
	 */
	public String getMessageTranslated() {
		String translated = messageKey == null ? null : MessageHelper.getOptionalMessage(messageKey);
		return translated != null ? translated : getMessage();
	}
}
