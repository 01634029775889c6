package com.valdador.plugin.framework.web.support;

/**
 * Miejsce interfejsu (np. menu wyników wyszukiwania), w którym wyświetlane są pozycje wtyczek; podklasy niosą dane
 * miejsca, według których sprawdzane są warunki pozycji.
 */
public class Section {

	private final String key;

	public Section(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
