package com.valdador.cuf.mail;

/**
 * Ustawienia serwera SMTP.
 */
public interface MailConfiguration {

	String getHost();

	int getPort();

	/** Użytkownik SMTP lub null, gdy serwer nie wymaga logowania. */
	String getUser();

	String getPassword();

	/** Adres nadawcy. */
	String getFrom();

	boolean isSsl();

	boolean isStartTls();
}
