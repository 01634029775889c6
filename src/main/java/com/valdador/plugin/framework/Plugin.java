package com.valdador.plugin.framework;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;

/**
 * Wtyczka: klucz i ładowacz klas, z którego pochodzą jej zasoby.
 */
public class Plugin {

	private final String key;
	private final DefaultResourceLoader resourceLoader;

	public Plugin(String key, ClassLoader classLoader) {
		this.key = key;
		this.resourceLoader = new DefaultResourceLoader(classLoader);
	}

	public String getKey() {
		return key;
	}

	/** Zasób wtyczki; ścieżka bez prefiksu jest szukana na ścieżce klas wtyczki. */
	public Resource getResource(String location) {
		return resourceLoader.getResource(location.contains(":") ? location : "classpath:" + location);
	}
}
