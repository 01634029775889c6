/*
 * Requires a logged-in session user for every request except OPTIONS requests and excluded paths.
 * init extends the exclusion list from the engine property AuthorizeUserForFile and the filter's
 * "excludes" init parameter. Anonymous XHR and /api calls get a 401, while other anonymous
 * requests are forwarded to /Login.do with their original URL. For logged-in users, the license
 * block is applied and UserContext is bound around the rest of the chain.
 */
package com.talrarex.filter;

import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.license.LicenseAccessor;

import java.io.IOException;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.springframework.web.util.UrlPathHelper;

public class ActiveSessionFilter implements Filter {

	private static Logger log = Logger.getLogger(ActiveSessionFilter.class);

	/**
	 * Static and reassigned by init, so the list is shared by every instance, and each init call
	 * appends to it again.
	 */
	private static String[] excludes = {
		"/com.talrarex.servlet.authorization.GetDomainListServlet.customServlet",
		"/com.talrarex.servlet.authorization.UserAuthorizationServlet.customServlet",
		"/api/authentication/login", "/api/authentication/logout",
		"/api/authentication/domains", "/sso/login", "/sso/perform" };

	/**
	 * Paths that admin can still reach while the license blocks everything.
	 */
	private static String[] licenseExcludes = {
		"/License.do",
		"/com.valdador.pwfl.servlet.LicenseLoad.customServlet",
		"/com.valdador.pwfl.servlet.LicensePreview.customServlet",
		"/com.valdador.pwfl.servlet.LicenseRestrictions.customServlet",
		"/Login.do",
		"/LoginManual.do",
		"/Logout.do",
		"/com.talrarex.struts.action.LogoutAction"
	};

	private UrlPathHelper pathHelper = new UrlPathHelper();

	@Override
	public void init(FilterConfig config) throws ServletException {
		String sAuthorizeUser = Shark.getInstance().getProperties().getProperty("AuthorizeUserForFile");
		// A missing property counts as true; only an explicit value other than "true" makes the
		// file URLs public.
		boolean authorizeUserForFile = sAuthorizeUser == null || sAuthorizeUser.equalsIgnoreCase("true");

		if(!authorizeUserForFile)
		{
			String[] fileUrls = {"/Goto.do", "/ShowDocumentFromArchive.do",
				"/com.talrarex.servlet.ShowFileServlet.customServlet",
				"/ShowFile.do",
				"/com.talrarex.servlet.DocumentInformationServlet.customServlet"
			};
			excludes	=	(String[]) ArrayUtils.addAll(excludes, fileUrls);
		}

		String excludesParam = config.getInitParameter("excludes");
		if (excludesParam != null) {
			// Entries are used as given, without trimming.
			String[] urls = excludesParam.split(",");
			excludes = (String[]) ArrayUtils.addAll(excludes, urls);
		}
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
		FilterChain filterChain) throws IOException, ServletException {

		HttpServletRequest req = (HttpServletRequest) servletRequest;
		log.debug("method: " + req.getMethod());
		// OPTIONS requests pass without any session or license check.
		if (req.getMethod().equals("OPTIONS")) {
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}
		log.debug(req.getParameter("typ"));
		HttpServletResponse resp = (HttpServletResponse) servletResponse;
		// getSession() creates a session when none exists, so every later request has one to read.
		HttpSession session = req.getSession();
		log.debug("sessionId: " + session.getId());
		// The path without the context path, which is the form the exclusion lists use.
		String requestUrl = pathHelper.getPathWithinApplication(req);
		log.debug("Wywołano request: " + requestUrl);

		if (isExcluded(requestUrl)) {
			log.info("Url żądania znajduje się na liście adresów wykluczonych.");
			filterChain.doFilter(servletRequest, servletResponse);
			return;
		}

		String username = (String) session.getAttribute("username");
		log.debug("Zalogowany użytkownik: " + username);
		if (StringUtils.isEmpty(username)) {
			log.info("Użytkownik w sesji: " + session.getId() + " nie jest zalogowany!");
			log.debug(req.getServletPath());
			// Any servlet path containing "/api" is treated like XHR and gets a 401 instead of the
			// login page.
			if (isXHR(req) || req.getServletPath().contains("/api")) {
				log.debug("Żądanie wywołane przy pomocy XHR. Zwracam kod 401.");
				resp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				resp.getWriter().write("User is not logged in!");
			} else {
				Map<String, String[]> parameterMap = req.getParameterMap();
				// For example, /Foo.do with id=5 becomes "/Foo.do?id=5", which Login.do can read
				// from the redirectUrl attribute.
				requestUrl += getUrlFromParameterMap(parameterMap);
				req.setAttribute("redirectUrl", requestUrl);
				req.getRequestDispatcher("/Login.do")
						.forward(servletRequest, servletResponse);
			}
		} else {
			// When everything is blocked, non-admin users are forwarded to logout, and admin to
			// the license page unless the path is license-excluded.
			if (LicenseAccessor.getInstance().isAllBlocked()){
				if (!username.equals("admin")) {
					req.getRequestDispatcher("Logout.do").forward(servletRequest, servletResponse);
					return;
				} else if (!isLicenseExcluded(requestUrl)) {
					req.getRequestDispatcher("License.do").forward(servletRequest, servletResponse);
					return;
				}
			}

			//Set user context for the request
			UserContext
					.activate(UserInfoCache.get().get(username));
			// The finally block deactivates the context even when the chain throws.
			try {
				filterChain.doFilter(servletRequest, servletResponse);
			} finally {
				UserContext.deactivate();
			}
		}
	}

	/**
	 * Only the first value of each parameter is used. For example, {a:[1], b:[2]} gives
	 * "?a=1&b=2", and an empty map gives "" because the trailing character is cut off.
	 */
	private String getUrlFromParameterMap(Map<String, String[]> parameterMap) {
		log.debug("Zamieniam mape parametrow na ciąg znaków");
		StringBuilder sb = new StringBuilder("?");
		for (Map.Entry<String, String[]> parameter : parameterMap.entrySet()) {
			String parameterName = parameter.getKey();
			String[] parametervalue = parameter.getValue();
			sb.append(parameterName).append("=").append(parametervalue[0].toString()).append("&");
		}
		String returnUrl = sb.substring(0, sb.length() - 1);
		log.debug("Zamieniono: " + returnUrl);
		return returnUrl;
	}

	private boolean isXHR(HttpServletRequest request) {
		String header = request.getHeader("X-Requested-With");
		if (header != null && "XMLHttpRequest".equals(header)) {
			return true;
		}
		return false;
	}

	private boolean isExcluded(String path) {
		// cleanPath resolves "." and ".." segments before matching.
		String normalizedPath = org.springframework.util.StringUtils.cleanPath(path);
		for (String exclude : excludes) {
			if (matchesPath(normalizedPath, exclude)) {
				return true;
			}
		}
		return false;
	}

	private boolean isLicenseExcluded(String path) {
		String normalizedPath = org.springframework.util.StringUtils.cleanPath(path);
		for (String exclude : ActiveSessionFilter.licenseExcludes) {
			if (matchesPath(normalizedPath, exclude)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches the exact path or anything below it as a directory. For example, "/sso/login"
	 * matches "/sso/login/x" but not "/sso/loginx".
	 */
	private static boolean matchesPath(String path, String exclude) {
		if (path.equals(exclude)) {
			return true;
		}
		String prefix = exclude.endsWith("/") ? exclude : exclude + "/";
		return path.startsWith(prefix);
	}

	@Override
	public void destroy() {
	}

}
