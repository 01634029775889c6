package com.valdador.plugin.framework;

/**
 * Błąd wczytania, włączenia lub wyłączenia modułu wtyczki.
 */
public class PluginsException extends Exception {

	private static final long serialVersionUID = 1L;

	public PluginsException(String message) {
		super(message);
	}

	public PluginsException(String message, Throwable cause) {
		super(message, cause);
	}
}
