/*
 * Forwards to the details of one history activity of a process. The ids come from the public
 * fields if a caller has set them, otherwise from request parameters.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Szczegóły zadania z historii procesu.
 */
public class ShowDetailHistoryAction extends Action {

	public String m_histActivityId;
	public String m_processKey;

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// A field set by a caller takes precedence over the request; note that the process
		// parameter is spelled "ProcessId".
		String activityId = m_histActivityId != null ? m_histActivityId : request.getParameter("histActivityId");
		String processKey = m_processKey != null ? m_processKey : request.getParameter("ProcessId");
		request.setAttribute("activityId", activityId);
		request.setAttribute("processKey", processKey);
		return mapping.findForward("showDetailHistory");
	}
}
