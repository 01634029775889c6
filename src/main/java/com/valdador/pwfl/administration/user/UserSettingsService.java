/*
 * Reads and writes per-user name-value settings keyed by login. The UserSetting enum supplies the
 * stored names of the known settings, and the String overloads accept any name.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.user.exception.UserNotFoundException;

import java.util.Map;

/**
 * Ustawienia użytkownika (nazwa - wartość).
 */
public interface UserSettingsService {

	enum UserSetting {
		/**
		 * The stored key is each constant's name field, not the constant name, for example
		 * PAGE_SIZE is stored as pageSize.
		 */
		LANGUAGE("language"), PAGE_SIZE("pageSize"), TEMPlATE("template"), NOTIFICATIONS("notifications"), EMAILS("emails"), DEFAULT_VIEW("defaultView");

		private final String name;

		private UserSetting(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	String getSetting(String userName, UserSetting setting);

	String getSetting(String userName, String name);

	Map<String, String> getSettings(String userName);

	void setUserSetting(String userName, String name, String value) throws UserNotFoundException;

	void setUserSetting(String userName, Map<String, String> settings) throws UserNotFoundException;

	void deleteUserSettings(String userName);
}
