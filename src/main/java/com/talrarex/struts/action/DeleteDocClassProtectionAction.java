/*
 * Removes a user's or group's right to a document class once a logged-in session is confirmed. It
 * then reports the result as the message and audit flag of the class's protection page.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.i18n.MessageHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Usuwa uprawnienia użytkownika / grupy (userId, isGroup) do klasy dokumentów (docclassId).
 */
public class DeleteDocClassProtectionAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
		String docclassId = request.getParameter("docclassId");
		// The resource name joins a fixed prefix and the class id, e.g. id 7 gives
		// "System.Archive.DocClasses.7". isGroup is true only for "true" in any letter case; null
		// or any other value means a user.
		boolean deleted = Authorization.deleteRight("System.Archive.DocClasses." + docclassId, request.getParameter("userId"),
				Boolean.parseBoolean(request.getParameter("isGroup")));
		request.setAttribute("docclassId", docclassId);
		request.setAttribute("messageType", deleted ? "success" : "error");
		request.setAttribute("message", MessageHelper.getMessage(deleted ? "Usunieto_uprawnienia" : "Nieznany_blad"));
		request.setAttribute("auditSuccess", deleted);
		return mapping.findForward("showNewDocClassProtections");
	}
}
