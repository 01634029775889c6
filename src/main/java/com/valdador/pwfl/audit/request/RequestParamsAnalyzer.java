package com.valdador.pwfl.audit.request;

import com.valdador.pwfl.audit.util.AuditTools;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Odczyt parametrów żądania na potrzeby audytu.
 */
public class RequestParamsAnalyzer {

	private static Logger log = Logger.getLogger(RequestParamsAnalyzer.class);

	public boolean isMultipart(HttpServletRequest request) {
		return StringUtils.startsWithIgnoreCase(request.getContentType(), "multipart/");
	}

	/**
	 * Czy żądanie multipart ma niepusty parametr (pole formularza) o podanej nazwie.
	 */
	public boolean isMultipartEnctypeParamPresent(HttpServletRequest request, String paramName) {
		if (StringUtils.isNotBlank(request.getParameter(paramName))) {
			return true;
		}
		if (!isMultipart(request)) {
			return false;
		}
		try {
			return request.getPart(paramName) != null && request.getPart(paramName).getSize() > 0;
		} catch (Exception e) {
			log.debug("Brak dostępu do części żądania " + paramName + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Czy zwykłe żądanie (application/x-www-form-urlencoded lub GET) ma parametr o podanej nazwie.
	 */
	public boolean isApplicationEnctypeParamPresent(HttpServletRequest request, String paramName) {
		return !isMultipart(request) && request.getParameter(paramName) != null;
	}

	/**
	 * Parametry żądania w postaci nazwa=wartość rozdzielonej separatorem audytu (wiele wartości po przecinku).
	 */
	public String getParams(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (sb.length() > 0) {
				sb.append(AuditTools.PARAM_SEPARATOR);
			}
			sb.append(name).append('=').append(StringUtils.join(request.getParameterValues(name), ","));
		}
		return sb.toString();
	}
}
