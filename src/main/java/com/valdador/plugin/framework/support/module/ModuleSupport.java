/*
 * Base for plugin modules that keeps the module definition, the owning plugin and an enabled flag.
 * init stores the definition and plugin before calling the subclass hook initModule, so the hook
 * can already read them through getDefinition and getPlugin.
 */
package com.valdador.plugin.framework.support.module;

import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.PluginsException;
import com.valdador.plugin.framework.config.ModuleDefinition;

/**
 * Podstawa modułów: definicja, wtyczka i stan włączenia.
 */
public abstract class ModuleSupport<T> implements Module<T> {

	private ModuleDefinition definition;
	private Plugin plugin;
	private boolean enabled;

	public void init(ModuleDefinition definition, Plugin plugin) throws PluginsException {
		this.definition = definition;
		this.plugin = plugin;
		initModule();
	}

	/** Odczyt konfiguracji modułu z definicji. */
	protected abstract void initModule() throws PluginsException;

	public ModuleDefinition getDefinition() {
		return definition;
	}

	public Plugin getPlugin() {
		return plugin;
	}

	/**
	 * Dereferences the definition, so init must have run first.
	 */
	public String getKey() {
		return definition.getKey();
	}

	/** Moduł, który nie udostępnia obiektu, zwraca null. */
	public T getObject() {
		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Only sets the flag; a module starts disabled until enable is called.
	 */
	public void enable() throws PluginsException {
		enabled = true;
	}

	public void disable() throws PluginsException {
		enabled = false;
	}
}
