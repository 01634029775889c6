/*
 * Wraps every request and, for paths that map to a known audit URL, times the request and writes
 * one audit after the chain finishes. The steps run in this order: path normalisation, AuditUrls
 * lookup, AuditCreator, start, chain, stop, and then the success flag, the parameter string and
 * the log call. Requests without an audit pass through untouched.
 */
package com.valdador.pwfl.audit.request;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.AuditParam;
import com.valdador.pwfl.audit.detail.AuditDetails;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.audit.util.AuditUrls;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.web.util.UrlPathHelper;

/**
 * Audyt żądań: adres (bez ".do", ".customServlet" i "/api/") wskazuje AuditUrls, AuditCreator tworzy audyt,
 * a po obsłudze żądania zapisuje się go z wynikiem z atrybutu żądania auditSuccess i parametrami żądania
 * przyjętymi dla typu audytu.
 */
public class AuditFilter implements Filter {

	private static Logger log = Logger.getLogger(AuditFilter.class);

	private final UrlPathHelper pathHelper = new UrlPathHelper();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		AuditUrls auditUrl = AuditUrls.getByUrl(getAuditUrl(request));
		// Auditing is skipped in two cases: an UNKNOWN URL, or createAudit returning null for a
		// known one.
		Audit audit = auditUrl == AuditUrls.UNKNOWN ? null : new AuditCreator().createAudit(request, auditUrl);
		if (audit == null) {
			chain.doFilter(servletRequest, servletResponse);
			return;
		}
		audit.start();
		try {
			chain.doFilter(servletRequest, servletResponse);
		} finally {
			// Runs whether the chain returns or throws, so the audit is still recorded for failed
			// requests, and the chain's exception propagates afterwards. Runtime errors while
			// recording are caught so they cannot mask that exception or fail a completed request.
			audit.stop();
			try {
				// A missing or non-Boolean auditSuccess attribute counts as failure.
				audit.setAuditSuccess(Boolean.TRUE.equals(request.getAttribute("auditSuccess")));
				audit.setAuditParams(getAuditParams(audit, request));
				audit.log();
			} catch (RuntimeException e) {
				log.error("Nie udało się zapisać audytu " + audit.getAuditType() + ": " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Parametry żądania przyjmowane w audycie danego typu, opisane formaterem (AuditDetails), w postaci
	 * AUDIT_PARAM_&lt;NAZWA&gt;=wartość rozdzielonej separatorem audytu.
	 */
	private String getAuditParams(Audit audit, HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		try {
			// valueOf throws IllegalArgumentException when the type string names no AuditTypes
			// constant; the catch below handles it.
			AuditDetails details = new AuditDetails(AuditTypes.valueOf(audit.getAuditType()));
			for (AuditParam param : details.decompose(new RequestParamsAnalyzer().getParams(request))) {
				if (sb.length() > 0) {
					sb.append(AuditTools.PARAM_SEPARATOR);
				}
				sb.append(param.getParamName()).append('=').append(param.getParamValue());
			}
		} catch (RuntimeException e) {
			log.error("Nie udało się odczytać parametrów audytu " + audit.getAuditType() + ": " + e.getMessage(), e);
			// Drops any partly built text so the audit gets an empty parameter string rather than
			// a truncated one.
			sb.setLength(0);
		}
		return sb.toString();
	}

	/** Adres żądania w postaci kluczy AuditUrls, np. "Logout", "form/accept". */
	private String getAuditUrl(HttpServletRequest request) {
		// The leading slash must go first or the api/ prefix would not match. For example,
		// /api/form/accept.do becomes api/form/accept.do, then form/accept.do, then form/accept.
		String url = StringUtils.removeStart(pathHelper.getPathWithinApplication(request), "/");
		url = StringUtils.removeStart(url, "api/");
		url = StringUtils.removeEnd(url, ".do");
		return StringUtils.removeEnd(url, ".customServlet");
	}

	@Override
	public void destroy() {
	}
}
