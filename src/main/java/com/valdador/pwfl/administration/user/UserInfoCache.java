package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.util.SpringContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pamięć podręczna danych zalogowanych użytkowników (z grupami i stanowiskami);
 * wpis usuwa się po zmianie danych użytkownika.
 */
public class UserInfoCache {

	private static final UserInfoCache INSTANCE = new UserInfoCache();

	private final Map<String, User> users = new ConcurrentHashMap<String, User>();

	public static UserInfoCache get() {
		return INSTANCE;
	}

	/** Dane użytkownika albo null, gdy taki nie istnieje. */
	public User get(String userName) {
		if (userName == null) {
			return null;
		}
		User user = users.get(userName);
		if (user == null) {
			user = SpringContext.getBean(UserFinder.class).findByUserName(userName);
			if (user != null) {
				users.put(userName, user);
			}
		}
		return user;
	}

	public void clear(String[] userNames) {
		for (String userName : userNames) {
			if (userName != null) {
				users.remove(userName);
			}
		}
	}

	public void clear() {
		users.clear();
	}
}
