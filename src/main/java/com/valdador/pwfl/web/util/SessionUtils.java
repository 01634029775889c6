package com.valdador.pwfl.web.util;

import com.valdador.pwfl.administration.user.UserContext;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Dane zalogowanego użytkownika z sesji bieżącego żądania (RequestContextHolder).
 */
public class SessionUtils {

	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	public static HttpSession getSession() {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		return attributes == null ? null : attributes.getRequest().getSession(false);
	}

	/**
	 * Nazwa użytkownika z sesji żądania, a gdy żądania nie ma w RequestContextHolder - z UserContext wątku.
	 */
	public static String getLoggedUserName() {
		String userName = getAttribute(USERNAME);
		return userName != null ? userName : UserContext.getUserName();
	}

	public static String getLoggedUserPassword() {
		return getAttribute(PASSWORD);
	}

	private static String getAttribute(String name) {
		HttpSession session = getSession();
		return session == null ? null : (String) session.getAttribute(name);
	}
}
