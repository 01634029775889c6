/*
 * Holds PluginRight, one immutable row of a plugin's rights list.
 */
package com.talrarex.struts.action.plugins;

import org.apache.struts.action.Action;

/**
 * Konfiguracja wtyczki; wiersz listy uprawnień to {@link PluginRight}.
 */
public class PluginConfigurationAction extends Action {

	/**
	 * Pairs a plugin id with a resource and whether that resource is a group; all values are fixed
	 * at construction.
	 */
	public static class PluginRight {

		private final String pluginId;
		private final String resource;
		private final boolean group;

		public PluginRight(String pluginId, String resource, boolean group) {
			this.pluginId = pluginId;
			this.resource = resource;
			this.group = group;
		}

		public String getPluginId() {
			return pluginId;
		}

		public String getResource() {
			return resource;
		}

		public boolean isGroup() {
			return group;
		}
	}
}
