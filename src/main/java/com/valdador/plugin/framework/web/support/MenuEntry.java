package com.valdador.plugin.framework.web.support;

import java.util.concurrent.Callable;

/**
 * Pozycja menu głównego dodana przez wtyczkę.
 */
public class MenuEntry {

	private final String linkPath;
	private final String label;
	private final int order;
	private final Callable<Boolean> condition;

	public MenuEntry(String linkPath, String label, int order, Callable<Boolean> condition) {
		this.linkPath = linkPath;
		this.label = label;
		this.order = order;
		this.condition = condition;
	}

	public String getLinkPath() {
		return linkPath;
	}

	public String getLabel() {
		return label;
	}

	public int getOrder() {
		return order;
	}

	/** Czy pozycja ma być pokazana (np. użytkownik ma uprawnienie); bez warunku zawsze. */
	public boolean meetsCondition() {
		try {
			return condition == null || Boolean.TRUE.equals(condition.call());
		} catch (Exception e) {
			return false;
		}
	}
}
