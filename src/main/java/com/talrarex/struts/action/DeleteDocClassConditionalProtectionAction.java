/*
 * Deletes one conditional protection of a document class. It first requires an existing session
 * with a username. It then echoes the class, user and group parameters back so that the protection
 * page can be shown again.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Usuwa warunkowe uprawnienie do klasy dokumentów (protectionId).
 */
public class DeleteDocClassConditionalProtectionAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// Passing false avoids creating a session; a missing session or username forwards to
		// disconnect before anything is deleted.
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
		// protectionId must be a numeric string, or Long.valueOf throws before any attribute is
		// set.
		SpringContext.getBean(DocumentProtectionService.class).deleteDocumentProtection(Long.valueOf(request.getParameter("protectionId")));
		request.setAttribute("docclassId", request.getParameter("docclassId"));
		request.setAttribute("userId", request.getParameter("userId"));
		request.setAttribute("isGroup", request.getParameter("isGroup"));
		request.setAttribute("messageType", "success");
		request.setAttribute("message", MessageHelper.getMessage("Usunieto_uprawnienia"));
		// Set unconditionally once the delete call has returned.
		request.setAttribute("auditSuccess", true);
		return mapping.findForward("showChangeDocClassProtection");
	}
}
