/*
 * Spring-managed registry of plugin modules keyed by module key. Lookups return only modules that
 * are enabled at call time and whose object is of the requested type. Adding a module with an
 * existing key replaces the earlier one.
 */
package com.valdador.plugin.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Rejestr włączonych modułów wtyczek.
 */
@Component
public class ModuleAccessor {

	private final Map<String, Module<?>> modules = new ConcurrentHashMap<String, Module<?>>();

	public void addModule(Module<?> module) {
		modules.put(module.getKey(), module);
	}

	public void removeModule(String key) {
		modules.remove(key);
	}

	/**
	 * @return włączony moduł o podanym kluczu udostępniający obiekt podanego typu albo null
	 */
	@SuppressWarnings("unchecked")
	public <T> Module<T> getModule(String key, Class<T> type) {
		Module<?> module = modules.get(key);
		// isEnabled and getObject are checked on every lookup, so a disabled module stays
		// registered but is not returned; a null object also fails isInstance.
		if (module == null || !module.isEnabled() || !type.isInstance(module.getObject())) {
			return null;
		}
		return (Module<T>) module;
	}

	/** Włączone moduły udostępniające obiekty podanego typu. */
	@SuppressWarnings("unchecked")
	public <T> List<Module<T>> getModules(Class<T> type) {
		List<Module<T>> result = new ArrayList<Module<T>>();
		// Result order follows the concurrent map's iteration and is not defined.
		for (Module<?> module : modules.values()) {
			if (module.isEnabled() && type.isInstance(module.getObject())) {
				result.add((Module<T>) module);
			}
		}
		return result;
	}
}
