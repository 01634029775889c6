/*
 * Returns the full list of document classes from the document class service.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;

/**
 * Lista klas dokumentów (administracja archiwum).
 */
public class DocClassesAction extends Action {

	public List<DocumentClass> GetDocClasses(HttpServletRequest request, String userName) {
		return ServiceFactory.getDocumentClassService().getAll();
	}
}
