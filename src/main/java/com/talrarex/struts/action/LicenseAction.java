/*
 * Puts the license accessor into the request and forwards to the license page.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.license.LicenseAccessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stan licencji systemu i formularz wgrania pliku licencji (servlet LicenseLoad).
 */
public class LicenseAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Passes the shared accessor instance; the page reads the license state from it.
		request.setAttribute("license", LicenseAccessor.getInstance());
		return mapping.findForward("showLicense");
	}
}
