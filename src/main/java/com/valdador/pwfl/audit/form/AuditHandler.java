package com.valdador.pwfl.audit.form;

/**
 * Audyt jednej akcji użytkownika: pomiar czasu i zapis.
 */
public interface AuditHandler {

	void start();

	void stop();

	void log();
}
