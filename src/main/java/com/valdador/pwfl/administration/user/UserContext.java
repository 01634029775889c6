/*
 * Binds a user to the current thread through a ThreadLocal. Call activate before use and
 * deactivate afterwards, or a pooled thread keeps the previous user.
 */
package com.valdador.pwfl.administration.user;

/**
 * Użytkownik obsługiwanego żądania (wątku).
 */
public class UserContext {

	private static final ThreadLocal<User> CURRENT = new ThreadLocal<User>();

	public static void activate(User user) {
		CURRENT.set(user);
	}

	public static void deactivate() {
		CURRENT.remove();
	}

	public static User getUser() {
		return CURRENT.get();
	}

	public static String getUserName() {
		User user = CURRENT.get();
		return user == null ? null : user.getUserName();
	}
}
