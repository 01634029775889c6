package com.valdador.plugin.framework;

/**
 * Moduł wtyczki udostępniający obiekt typu T.
 */
public interface Module<T> {

	/** Klucz modułu, unikalny w systemie (klucz wtyczki + ":" + klucz modułu). */
	String getKey();

	T getObject();

	boolean isEnabled();

	void enable() throws PluginsException;

	void disable() throws PluginsException;
}
