package com.valdador.plugin.framework.support.module;

import com.valdador.plugin.framework.PluginsException;
import com.valdador.plugin.framework.config.ModuleDefinition;

/**
 * Odczyt atrybutów definicji modułu.
 */
public class ModuleHelper {

	/** Atrybut wymagany; brak atrybutu jest błędem modułu. */
	public static String getAttribute(String name, ModuleDefinition module) throws PluginsException {
		String value = getAttribute(name, module, true);
		if (value == null) {
			throw new PluginsException("Brak atrybutu \"" + name + "\" modułu " + module.getKey());
		}
		return value;
	}

	/**
	 * @param optional false: brak atrybutu zgłasza IllegalStateException
	 * @return wartość atrybutu albo null (atrybut opcjonalny)
	 */
	public static String getAttribute(String name, ModuleDefinition module, boolean optional) {
		String value = module.getElement().hasAttribute(name) ? module.getElement().getAttribute(name) : null;
		if (value == null && !optional) {
			throw new IllegalStateException("Brak atrybutu \"" + name + "\" modułu " + module.getKey());
		}
		return value;
	}
}
