/*
 * Shows the task search screen, passing the submitted form to the page.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Wyszukiwanie zadań (z pustym formularzem - ekran wyszukiwania).
 */
public class SearchTaskAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The page reads the form under this name rather than under the mapping's form name.
		request.setAttribute("taskBeanForm", form);
		return mapping.findForward("showSearchTask");
	}
}
