/*
 * Reads login data stored as session attributes and checks whether a process asks for the password
 * again on acceptance. Session lookups never create a session and return null when none exists.
 * The process check finds the definition by id and reads its extended attribute through
 * ExtAttrUtils.
 */
package com.valdador.pwfl.form.util;

import com.talrarex.util.SharkFunctions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Pomocnicze metody formularza zadania.
 */
public class FormUtils {

	private static Logger log = Logger.getLogger(FormUtils.class);

	/** Atrybut rozszerzony procesu: akceptacja zadań wymaga ponownego podania hasła. */
	public static final String ACCEPT_WITH_PASSWORD = "ACCEPT_WITH_PASSWORD";

	public static String getUserIdFromSession(HttpServletRequest request) {
		return getSessionAttribute(request, "username");
	}

	public static String getUserPasswordFromSession(HttpServletRequest request) {
		return getSessionAttribute(request, "password");
	}

	public static boolean shouldAcceptTaskWithPassword(String processId) {
		try {
			WorkflowProcess wp = SharkFunctions.getWorkflowProcessById(processId);
			// Only the text true, in any letter case, enables the check; a missing process or
			// attribute gives false.
			return wp != null && "true".equalsIgnoreCase(ExtAttrUtils.getExtAttrValue(wp.getExtendedAttributes(), ACCEPT_WITH_PASSWORD));
		} catch (Exception e) {
			// Any failure during the lookup is logged and treated as not required.
			log.error(e.getMessage(), e);
			return false;
		}
	}

	private static String getSessionAttribute(HttpServletRequest request, String name) {
		HttpSession session = request.getSession(false);
		return session != null ? (String) session.getAttribute(name) : null;
	}
}
