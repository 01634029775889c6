/*
 * Exposes XPDL package management as JSON. GET lists each open package id with its versions. POST
 * dispatches on actionType to load, update or close a package. It reports success, or the
 * exception's class name and message, in the response body rather than through the HTTP status.
 */
package com.talrarex.servlet.packages;

import com.talrarex.util.XpdlPackageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

import com.google.gson.Gson;

/**
 * Zarządzanie pakietami XPDL: GET - lista otwartych pakietów z wersjami, POST actionType = loadPackage (plik
 * fileName z repozytorium), updatePackage (packageId), closePackage (packageId, packageVersion).
 */
public class PackageManagementServlet extends HttpServlet {
	private static Logger log = Logger.getLogger(PackageManagementServlet.class);
	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		XpdlPackageManager manager = XpdlPackageManager.getInstance();
		List<Map<String, Object>> packages = new ArrayList<Map<String, Object>>();
		// A LinkedHashMap keeps packageId ahead of versions in every JSON entry.
		for (String id : manager.getPackageIds()) {
			Map<String, Object> pack = new LinkedHashMap<String, Object>();
			pack.put("packageId", id);
			pack.put("versions", manager.getPackageVersions(id));
			packages.add(pack);
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(new Gson().toJson(packages));
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String action = request.getParameter("actionType");
		String packageId = request.getParameter("packageId");
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		try {
			if ("loadPackage".equals(action)) {
				// Only the last path segment is kept, e.g. "sub/a.xpdl" becomes "a.xpdl", so the
				// file is always looked up directly in the repository directory. A missing
				// fileName throws here and ends up as a success=false reply.
				String fileName = new File(request.getParameter("fileName")).getName();
				// Replaces the request's packageId with the id of the loaded package, so the reply
				// reports the package that was actually loaded.
				packageId = XpdlPackageManager.getInstance().loadPackage(
						XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH + File.separator + fileName);
			} else if ("updatePackage".equals(action)) {
				XpdlPackageManager.getInstance().updatePackage(packageId);
			} else if ("closePackage".equals(action)) {
				XpdlPackageManager.getInstance().closePackage(packageId, request.getParameter("packageVersion"));
			} else {
				// An unknown or missing actionType gets a 400 status with no JSON body.
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
			result.put("success", true);
			// Set only on this success path, after the chosen operation has returned normally.
			request.setAttribute("auditSuccess", true);
			result.put("packageId", packageId);
		} catch (Exception e) {
			log.error("Błąd operacji " + action + " na pakiecie " + packageId, e);
			result.put("success", false);
			result.put("reason", e.getClass().getSimpleName());
			result.put("message", e.getMessage());
		}
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(new Gson().toJson(result));
	}
}
