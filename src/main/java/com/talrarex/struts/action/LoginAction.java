/*
 * Handles the login page: a non-POST request shows the form, and a POST checks the user name and
 * password through SharkAuthenticator with the plusworkflow login type. The target page comes from
 * the redirectUrl parameter or, if that is empty, from the request attribute. It is stored back in
 * the request so the form can send it again. On failure the form is shown again with an error
 * message and the entered name; on success the browser is redirected inside the context path.
 */
package com.talrarex.struts.action;

import com.talrarex.security.WorkflowPrincipal;
import com.talrarex.security.authentication.AuthenticationInterceptor;
import com.talrarex.security.authentication.SharkAuthenticator;
import com.valdador.pwfl.i18n.MessageHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Logowanie użytkownika silnika (domena plusworkflow): GET pokazuje formularz, POST uwierzytelnia
 * (SharkAuthenticator) i przekierowuje na żądany wcześniej adres lub na listę zadań.
 */
public class LoginAction extends Action {

	private static Logger log = Logger.getLogger(LoginAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// A non-empty parameter takes precedence over the attribute.
		String redirectUrl = StringUtils.defaultIfEmpty(request.getParameter("redirectUrl"),
				(String) request.getAttribute("redirectUrl"));
		if (StringUtils.startsWith(redirectUrl, "/Login.do")) {
			// żądanie samej strony logowania (z jej parametrami) - po zalogowaniu lista zadań
			redirectUrl = null;
		}
		// Stored on every request, so a failed attempt keeps the target for the next try.
		request.setAttribute("redirectUrl", redirectUrl);
		if (!"POST".equals(request.getMethod())) {
			return mapping.findForward("showLogin");
		}
		String userName = request.getParameter("userName");
		String password = request.getParameter("password");
		// The name must contain a non-space character, but a password made only of spaces is
		// accepted; the name is trimmed for authentication, but it is logged and shown again
		// untrimmed.
		if (StringUtils.isBlank(userName) || StringUtils.isEmpty(password)) {
			request.setAttribute("message", MessageHelper.getMessage("Podaj_nazwe_uzytkownika_i_haslo"));
			request.setAttribute("messageType", "error");
			return mapping.findForward("showLogin");
		}
		WorkflowPrincipal principal = new WorkflowPrincipal(userName.trim(), password);
		if (!new SharkAuthenticator(principal, request.getSession(), AuthenticationInterceptor.LoginType.PLUSWORKFLOW)
				.authenticate()) {
			log.info("Nieudane logowanie uzytkownika " + userName);
			request.setAttribute("userName", userName);
			request.setAttribute("message", MessageHelper.getMessage("Nieprawidlowa_nazwa_uzytkownika_lub_haslo"));
			request.setAttribute("messageType", "error");
			return mapping.findForward("showLogin");
		}
		// The target is used only if it starts with a single "/" and not with "//" or "/\", and it
		// is appended to the context path; anything else, including null, goes to
		// /ShowWorkList.do. For example, "/ShowTask.do?id=5" redirects to
		// <context>/ShowTask.do?id=5.
		response.sendRedirect(request.getContextPath()
				+ (StringUtils.startsWith(redirectUrl, "/") && !StringUtils.startsWith(redirectUrl, "//")
						&& !StringUtils.startsWith(redirectUrl, "/\\") ? redirectUrl : "/ShowWorkList.do"));
		// Returning null tells Struts the response has been handled, so no forward follows the
		// redirect.
		return null;
	}
}
