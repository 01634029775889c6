/*
 * Maps module type names to classes and builds modules from plugin descriptor definitions. After
 * Spring injects the optional ModuleRegistrar list, init lets each registrar add its types.
 * createModule looks up the type by the definition's element name and has Spring create and
 * autowire an instance. It then passes the definition and plugin to modules built on
 * ModuleSupport.
 */
package com.valdador.plugin.framework;

import com.valdador.plugin.framework.config.ModuleDefinition;
import com.valdador.plugin.framework.support.module.ModuleRegistrar;
import com.valdador.plugin.framework.support.module.ModuleSupport;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Component;

/**
 * Tworzy moduły wtyczek według typu (nazwy elementu definicji modułu). Typy rejestrują komponenty
 * ModuleRegistrar.
 */
@Component
public class ModuleFactory {

	/**
	 * Maps a type name, meaning the definition element's tag name, to a module class. A later
	 * registration under the same name replaces the earlier one.
	 */
	private final Map<String, Class<? extends Module<?>>> types = new ConcurrentHashMap<String, Class<? extends Module<?>>>();

	/**
	 * Optional, so with no registrars the factory starts with no types.
	 */
	@Autowired(required = false)
	private List<ModuleRegistrar> registrars;
	@Autowired
	private AutowireCapableBeanFactory beanFactory;

	@PostConstruct
	public void init() {
		if (registrars != null) {
			for (ModuleRegistrar registrar : registrars) {
				registrar.registerModules(this);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void registerModule(String type, Class<? extends Module> moduleClass) {
		types.put(type, (Class<? extends Module<?>>) moduleClass);
	}

	/**
	 * Tworzy i inicjuje moduł (zależności Springa są wstrzykiwane).
	 */
	public Module<?> createModule(ModuleDefinition definition, Plugin plugin) throws PluginsException {
		// Types registered after init also work, since the lookup happens at creation time.
		Class<? extends Module<?>> moduleClass = types.get(definition.getType());
		if (moduleClass == null) {
			throw new PluginsException("Nieznany typ modułu: " + definition.getType());
		}
		// createBean builds and autowires a new instance on each call, so no module is shared
		// between definitions.
		Module<?> module = beanFactory.createBean(moduleClass);
		if (module instanceof ModuleSupport) {
			((ModuleSupport<?>) module).init(definition, plugin);
		}
		return module;
	}
}
