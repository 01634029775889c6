package com.valdador.plugin.framework.web.support;

/**
 * Widok, który użytkownik może wybrać jako domyślny (udostępniany przez moduł wtyczki).
 */
public class DefaultView {

	private final String label;
	private final String url;

	public DefaultView(String label, String url) {
		this.label = label;
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}
}
