package com.valdador.pwfl.web.ui;

/**
 * Fragmenty interfejsu systemu, do których wtyczki mogą dołączać skrypty; strona wczytuje fragment z adresu
 * /resources/fragments/&lt;id&gt;.
 */
public enum UIFragment {

	/** Każda strona aplikacji (szablon główny). */
	MAIN("main"),
	/** Formularz zadania. */
	FORM("form");

	private final String id;

	UIFragment(String id) {
		this.id = id;
	}

	public String id() {
		return id;
	}
}
