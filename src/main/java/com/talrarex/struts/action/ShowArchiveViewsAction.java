/*
 * Forwards to the archive view. The caller sets the public fields before calling execute, choosing
 * an optional default tab and an optional message.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Widok archiwum z wybraną zakładką i komunikatem.
 */
public class ShowArchiveViewsAction extends Action {

	public boolean m_bDefaultTab = false;
	public String m_sDefaultTab = "";
	public String m_sMessage = "";
	public String m_sMessageType = "";

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The tab name is passed only when the flag is set, even if m_sDefaultTab holds a value.
		if (m_bDefaultTab) {
			request.setAttribute("defaultTab", m_sDefaultTab);
		}
		// A null or empty message sets none of the three message attributes.
		if (m_sMessage != null && !m_sMessage.isEmpty()) {
			request.setAttribute("showMessage", Boolean.TRUE);
			request.setAttribute("message", m_sMessage);
			request.setAttribute("messageType", m_sMessageType);
		}
		return mapping.findForward("showArchiveViews");
	}
}
