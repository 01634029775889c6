/*
 * Handles a license upload by reading the "licenseFile" part, handing its stream to LicenseService
 * and forwarding to /License.do. The request attributes give the page the message text, its type
 * and whether the upload succeeded. Any failure while loading shows the same "not a valid license"
 * message.
 */
package com.valdador.pwfl.servlet;

import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.license.LicenseService;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.log4j.Logger;
import org.springframework.core.io.InputStreamResource;

/**
 * Wgrywa przesłany plik licencji do bazy (LicenseService.loadLicenseToDB) i wraca na stronę licencji z komunikatem.
 */
public class LicenseLoad extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static Logger log = Logger.getLogger(LicenseLoad.class);

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// getPart runs outside the try, so its ServletException or IOException propagates instead
		// of producing the error message.
		Part file = request.getPart("licenseFile");
		try {
			if (file == null) {
				// Thrown into the catch below so a missing file takes the same error path as an
				// invalid one.
				throw new IllegalArgumentException("Brak pliku licencji");
			}
			SpringContext.getBean(LicenseService.class).loadLicenseToDB(new InputStreamResource(file.getInputStream()));
			request.setAttribute("message", MessageHelper.getMessage("Licencja_zostala_wgrana"));
			request.setAttribute("messageType", "success");
			request.setAttribute("auditSuccess", true);
		} catch (Exception e) {
			log.warn("Nie udalo sie wgrac licencji: " + e.getMessage(), e);
			request.setAttribute("message", MessageHelper.getMessage("Plik_nie_jest_prawidlowa_licencja"));
			request.setAttribute("messageType", "error");
			request.setAttribute("auditSuccess", false);
		}
		// A forward, not a redirect, so the attributes set above reach the license page.
		request.getRequestDispatcher("/License.do").forward(request, response);
	}
}
