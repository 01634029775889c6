/*
 * Logs out by invalidating any current session, marking the request for audit and redirecting to
 * the login page.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Wylogowanie: unieważnia sesję (SessionManager.onDestroy zwalnia ją przez listener) i wraca do logowania.
 */
public class LogoutAction extends Action {

	private static Logger log = Logger.getLogger(LogoutAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Passing false avoids creating a session just to end it; without a session only the audit
		// flag and redirect happen.
		HttpSession session = request.getSession(false);
		if (session != null) {
			log.info("Wylogowanie uzytkownika " + session.getAttribute("username"));
			session.invalidate();
		}
		// Set even when there was no session to end.
		request.setAttribute("auditSuccess", Boolean.TRUE);
		response.sendRedirect(request.getContextPath() + "/Login.do");
		// The redirect has already committed the response, so no Struts forward follows.
		return null;
	}
}
