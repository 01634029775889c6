/*
 * Prepares the page for adding a document from disk. It loads the document classes the logged-in
 * user may use, replaces each class name and description with its custom translation, and passes
 * the activity id, process id and any message through as request attributes. It then saves a
 * Struts token before forwarding to "showAddingNewDocument".
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18NCustom;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddingDocumentFromDiskAction extends Action{

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
		I18NCustom customi18n = new I18NCustom(request);
		
		String sUserName = (String) session.getAttribute("username");
		String activityId = request.getParameter("activityId");
		String processId = request.getParameter("processId");
		// Missing ids become empty strings, so the page always receives non-null values.
		if (activityId == null) activityId = "";
		if (processId == null) processId = "";
		
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		List<DocumentClass> classes = dcs.getDocumentClassesForUser(sUserName);
		for(DocumentClass documentClass : classes){
			// The translation overwrites the name and description on the loaded DocumentClass
			// objects themselves. The stored values serve as the translation keys.
			documentClass.setName(customi18n.getString(documentClass.getName()));
			documentClass.setDescription(customi18n.getString(documentClass.getDescription()));
		}
		
		request.setAttribute("activityId", activityId);
		request.setAttribute("processId", processId);
		// The message and its type come straight from request parameters, so a caller redirecting
		// here can show its outcome.
		request.setAttribute("message", request.getParameter("message"));
		request.setAttribute("messageType", request.getParameter("messageType"));
		request.setAttribute("alDocClasses", classes);
		// saveToken stores a new transaction token in the session. The submitting action can then
		// check it with isTokenValid to reject a duplicate submission of the form.
		saveToken(request);
		return mapping.findForward("showAddingNewDocument");
	}
}
