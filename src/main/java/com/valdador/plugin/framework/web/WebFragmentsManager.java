/*
 * Keeps per-key lists of main-menu entries and section-menu items that plugins add and remove at
 * run time. Both maps hold thread-safe lists created on first use of a key, so adds, removes and
 * reads can run concurrently. Readers get copies, and a Menu also sorts its items by order and can
 * be narrowed to the items whose condition matches a section.
 */
package com.valdador.plugin.framework.web;

import com.valdador.plugin.framework.web.support.MenuEntry;
import com.valdador.plugin.framework.web.support.MenuItem;
import com.valdador.plugin.framework.web.support.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

/**
 * Rejestr fragmentów interfejsu dodawanych przez wtyczki: pozycji menu głównego i menu sekcji.
 */
@Component
public class WebFragmentsManager {

	private final ConcurrentMap<String, List<MenuEntry>> menuEntries = new ConcurrentHashMap<String, List<MenuEntry>>();
	private final ConcurrentMap<String, List<MenuItem>> menus = new ConcurrentHashMap<String, List<MenuItem>>();

	public void addMenuEntry(String section, MenuEntry entry) {
		list(menuEntries, section).add(entry);
	}

	public void removeMenuEntry(String section, MenuEntry entry) {
		list(menuEntries, section).remove(entry);
	}

	public void addMenuItem(String menuKey, MenuItem item) {
		list(menus, menuKey).add(item);
	}

	public void removeMenuItem(String menuKey, MenuItem item) {
		list(menus, menuKey).remove(item);
	}

	public List<MenuEntry> getMenuEntries(String section) {
		return new ArrayList<MenuEntry>(list(menuEntries, section));
	}

	public Menu getMenu(String menuKey) {
		return new Menu(list(menus, menuKey));
	}

	/**
	 * Returns the list for the key and creates an empty one on first use; putIfAbsent followed by
	 * a second get makes racing callers share whichever list won. A remove or read on an unknown
	 * key therefore also leaves an empty list behind.
	 */
	private static <T> List<T> list(ConcurrentMap<String, List<T>> map, String key) {
		List<T> list = map.get(key);
		if (list == null) {
			map.putIfAbsent(key, new CopyOnWriteArrayList<T>());
			list = map.get(key);
		}
		return list;
	}

	/** Pozycje menu sekcji, uporządkowane według kolejności. */
	public static class Menu {

		private final List<MenuItem> items;

		Menu(List<MenuItem> items) {
			this.items = new ArrayList<MenuItem>(items);
			// Sorts ascending by order. The sort is stable, so items with orders 20, 10, 10 come
			// out as 10, 10, 20, with the two tens in the order they were added.
			Collections.sort(this.items, new Comparator<MenuItem>() {
				public int compare(MenuItem a, MenuItem b) {
					return a.getOrder() < b.getOrder() ? -1 : a.getOrder() == b.getOrder() ? 0 : 1;
				}
			});
		}

		/** Pozycje, których warunek spełnia podana sekcja. */
		public Menu applyConditions(Section section) {
			List<MenuItem> matching = new ArrayList<MenuItem>();
			for (MenuItem item : items) {
				if (item.matches(section)) {
					matching.add(item);
				}
			}
			return new Menu(matching);
		}

		public List<MenuItem> getItems() {
			return items;
		}
	}
}
