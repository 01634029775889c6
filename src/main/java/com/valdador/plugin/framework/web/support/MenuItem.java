package com.valdador.plugin.framework.web.support;

/**
 * Pozycja menu sekcji: etykieta, adres i kolejność; warunek decyduje, czy pozycja jest widoczna dla danej sekcji.
 */
public class MenuItem {

	/** Warunek widoczności pozycji. */
	public interface Condition {
		boolean matches(Section section);
	}

	private final String label;
	private final String link;
	private final int order;
	private final Condition condition;

	public MenuItem(String label, String link, int order, Condition condition) {
		this.label = label;
		this.link = link;
		this.order = order;
		this.condition = condition;
	}

	public String getLabel() {
		return label;
	}

	public String getLink() {
		return link;
	}

	public int getOrder() {
		return order;
	}

	public boolean matches(Section section) {
		return condition == null || condition.matches(section);
	}
}
