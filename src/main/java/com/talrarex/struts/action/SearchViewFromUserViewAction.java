/*
 * Runs a search for a saved view by handing the request's viewId to a new advanced view search
 * action and returning that action's result.
 */
package com.talrarex.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Wyszukiwanie z zapisanego widoku (link "Wyszukaj" listy widoków): ustawia widok akcji SearchAdvanceUserView i ją wykonuje.
 */
public class SearchViewFromUserViewAction extends Action {

	public static Logger log = Logger.getLogger(SearchViewFromUserViewAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// A fresh instance per request keeps the view id from being shared between concurrent
		// requests.
		SearchAdvanceUserViewAction searchAction = new SearchAdvanceUserViewAction();
		// Null when the request has no viewId.
		searchAction.m_sViewId = request.getParameter("viewId");
		log.debug("Widok: " + searchAction.m_sViewId);
		return searchAction.execute(mapping, form, request, response);
	}
}
