package com.valdador.pwfl.web.ui;

import org.springframework.core.io.Resource;

/**
 * Rejestr skryptów JS dołączanych do fragmentów interfejsu (adres /resources/fragments/&lt;fragment&gt;).
 */
public interface WebScripts {

	/** Dołącza skrypt do fragmentu (fragment jest tworzony, jeśli nie istnieje). */
	ScriptInjection inject(String fragmentId, Resource resource);

	/**
	 * Attaches the script to a fragment given as an object rather than by id.
	 */
	ScriptInjection inject(UIFragment fragment, Resource resource);
}
