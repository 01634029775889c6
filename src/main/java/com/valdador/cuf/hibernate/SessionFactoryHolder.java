/*
 * Process-wide registry of session factories by name, held in one shared instance. Adding again
 * under the same name replaces the earlier factory, and get returns null for an unknown name.
 */
package com.valdador.cuf.hibernate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SessionFactory;

/**
 * Rejestr nazwanych fabryk sesji zewnętrznych baz danych.
 */
public class SessionFactoryHolder {

	private static final SessionFactoryHolder INSTANCE = new SessionFactoryHolder();

	/**
	 * The concurrent map lets threads register and look up factories without further locking.
	 */
	private final Map<String, SessionFactory> factories = new ConcurrentHashMap<String, SessionFactory>();

	public static SessionFactoryHolder getInstance() {
		return INSTANCE;
	}

	public void add(String name, SessionFactory sessionFactory) {
		factories.put(name, sessionFactory);
	}

	public boolean contains(String name) {
		return factories.containsKey(name);
	}

	public SessionFactory get(String name) {
		return factories.get(name);
	}
}
