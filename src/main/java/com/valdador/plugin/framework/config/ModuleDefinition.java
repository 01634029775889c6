package com.valdador.plugin.framework.config;

import org.w3c.dom.Element;

/**
 * Definicja modułu z deskryptora wtyczki: element XML, którego nazwa jest typem modułu, a atrybut "key" kluczem.
 */
public class ModuleDefinition {

	private final String pluginKey;
	private final Element element;

	public ModuleDefinition(String pluginKey, Element element) {
		this.pluginKey = pluginKey;
		this.element = element;
	}

	public String getType() {
		return element.getTagName();
	}

	public String getKey() {
		return pluginKey + ":" + element.getAttribute("key");
	}

	public Element getElement() {
		return element;
	}
}
