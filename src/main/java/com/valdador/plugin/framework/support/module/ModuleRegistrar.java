package com.valdador.plugin.framework.support.module;

import com.valdador.plugin.framework.ModuleFactory;

/**
 * Komponent rejestrujący typy modułów wtyczek.
 */
public interface ModuleRegistrar {

	void registerModules(ModuleFactory moduleFactory);
}
