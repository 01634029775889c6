/*
 * Turns a request that has already been classified as an AuditUrls value into an Audit record
 * holding the acting user id and an AuditTypes code, or into null when the request should not be
 * audited. The user id normally comes from the "username" session attribute. Login and auto-login
 * instead build it as "domain/user", from request parameters or from the container principal. Many
 * cases look further into the request to pick a subtype or to skip auditing: the HTTP method,
 * specific parameters, multipart or form-encoded fields read through RequestParamsAnalyzer, and
 * displaytag export parameters. Login domain names are resolved through DomainService, fetched
 * from the Spring context.
 */
package com.valdador.pwfl.audit.request;

import com.valdador.pwfl.administration.user.Domain;
import com.valdador.pwfl.administration.user.DomainService;
import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.form.AuditCreatorHandler;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.audit.util.AuditUrls;
import com.valdador.pwfl.util.SpringContext;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.displaytag.util.ParamEncoder;

/**
 * Stateless apart from the constant, so one instance can serve concurrent requests; each call
 * builds its own analyzer and locals.
 */
public class AuditCreator implements AuditCreatorHandler {

	/**
	 * Domain id that login treats as the built-in domain, so no prefix is added; it is also the
	 * domain name that auto-login falls back to when the principal name has no realm part.
	 */
	private static final String DEFAULT_DOMAIN = "plusworkflow";

	/**
	 * Every path either returns a new Audit or returns null, and null means "do not record this
	 * request". Each case decides on its own, and most ignore the request contents entirely.
	 */
	@Override
	public Audit createAudit(HttpServletRequest request, AuditUrls auditUrl) {

		// Created on every call but used only by the UPLOAD_FILE and SHOW_VIEW_SETTINGS cases,
		// which need to read body fields of a particular encoding.
		RequestParamsAnalyzer analyzer = new RequestParamsAnalyzer();
		String userId;
		// Passing false means an existing session is never replaced by a new one just to build an
		// audit.
		HttpSession session = request.getSession(false);

		// This check runs before the switch, so every URL needs an existing session, including
		// LOGIN and AUTO_LOGIN, which then overwrite userId anyway.
		if (session == null)
			return null;
		// May be null when the attribute was never set; the cases below pass it on unchanged.
		userId = (String) session.getAttribute("username");

		switch (auditUrl) {
		case LOGIN:
			String domainId = request.getParameter("domainId");
			// A prefix is added only for a non-blank id that differs from the default domain. For
			// example, domainId "3" and username "jsmith" become "corp/jsmith" if domain 3 is
			// named "CORP". A missing or default domainId gives just "jsmith". A non-numeric id
			// makes Long.valueOf throw NumberFormatException.
			if (StringUtils.isNotBlank(domainId) && !StringUtils.equals(domainId, DEFAULT_DOMAIN)) {
				String domainName = getLoginAuditDomainName(domainId);
				String userName = request.getParameter("username");
				userId = new String(domainName + "/" + userName);
			}else {
				userId = request.getParameter("username");
			}
			return new Audit(userId, AuditTypes.AUDIT_LOG_IN);
		case LOGOUT:
			return new Audit(userId, AuditTypes.AUDIT_LOG_OUT);
		// Several URLs share one audit type; both form-save URLs here record AUDIT_SAVE_ACTIVITY,
		// just as the two accept-activity URLs below share a type.
		case SAVE_ACTIVITY_FORM:
			return new Audit(userId, AuditTypes.AUDIT_SAVE_ACTIVITY);
		case FORM_SAVE:
			return new Audit(userId, AuditTypes.AUDIT_SAVE_ACTIVITY);
		case ACCEPT_ACTIVITY:
			return new Audit(userId, AuditTypes.AUDIT_ACCEPT_ACTIVITY);
		case PROCESS_FLOW_ACCEPT_ACTIVITY:
			return new Audit(userId, AuditTypes.AUDIT_ACCEPT_ACTIVITY);
		case ADVANCE_PROCESS_SEARCH:
			// The compare is an exact, case-sensitive match on the method name. A GET without an
			// export parameter for the "task" table is audited; any POST, and any export of that
			// table, returns null.
			if (request.getMethod().compareTo("POST") != 0 && !isExport(request, "task")) {
				return new Audit(userId, AuditTypes.AUDIT_SEARCH_PROCESSES);
			}
			return null;
		case PROCESS_ACTIVITY:
			return new Audit(userId, AuditTypes.AUDIT_OPEN_ACTIVITY);
		case SEARCH_DOC_CLASSES:
			// Skipped when either the "task" or the "group" table is being exported, so only
			// interactive searches are recorded.
			if (!isExport(request, "task") && !isExport(request, "group"))
				return new Audit(userId, AuditTypes.AUDIT_SEARCH_DOCCLASS);
			else
				return null;
		case SEARCH_LINKS:
			if (!isExport(request, "task"))
				return new Audit(userId, AuditTypes.AUDIT_SEARCH_LINK);
			else
				return null;
		case ADD_USER:
			return new Audit(userId, AuditTypes.AUDIT_ADD_USER);
		case IMPORT_LDAP_USER:
			return new Audit(userId, AuditTypes.AUDIT_IMPORT_USER_FROM_LDAP);
		case CHANGE_USER:
			return new Audit(userId, AuditTypes.AUDIT_UPDATE_USER);
		case DELETE_USER:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_USER);
		case SEARCH_USER:
			return new Audit(userId, AuditTypes.AUDIT_SEARCH_USER);
		case ADD_GROUP:
			return new Audit(userId, AuditTypes.AUDIT_ADD_GROUP);
		case UPDATE_GROUP:
			return new Audit(userId, AuditTypes.AUDIT_UPDATE_GROUP);
		case DELETE_GROUP:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_GROUP);
		case ADD_SYSTEM_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_ADD_SYSTEM_PROTECTION);
		case DELETE_SYSTEM_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_SYSTEM_PROTECTION);
		case DELETE_FLAT_SYSTEM_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_SYSTEM_PROTECTION);
		case ADD_DELEGATION:
			return new Audit(userId, AuditTypes.AUDIT_ADD_DELEGATION);
		case DELETE_DELEGATION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DELEGATION);
		case ADD_POSITION:
			return new Audit(userId, AuditTypes.AUDIT_ADD_POSITION);
		case CHANGE_POSITION:
			// A blank or missing roleId records an edit of the position itself; a non-blank roleId
			// records a role being attached to the position.
			String roleId = request.getParameter("roleId");
			if (StringUtils.isBlank(roleId))
				return new Audit(userId, AuditTypes.AUDIT_UPDATE_POSITION);
			return new Audit(userId, AuditTypes.AUDIT_ADD_ROLE_TO_POSITION);
		case DELETE_POSITION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_POSITION);
		case DELETE_ROLE_FROM_POSITION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_ROLE_FROM_POSITION);
		case SEARCH_POSITION:
			return new Audit(userId, AuditTypes.AUDIT_SEARCH_POSITION);
		case ADD_ORG_UNIT:
			return new Audit(userId, AuditTypes.AUDIT_ADD_ORG_UNIT);
		case CHANGE_ORG_UNIT:
			return new Audit(userId, AuditTypes.AUDIT_UPDATE_ORG_UNIT);
		case DELETE_ORG_UNIT:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_ORG_UNIT);
		case SEARCH_ORG_UNIT:
			return new Audit(userId, AuditTypes.AUDIT_SEARCH_ORG_UNIT);
		case ADD_DOC_CLASS:
			return new Audit(userId, AuditTypes.AUDIT_ADD_DOCCLASS);
		case CHANGE_DOC_CLASS:
			return new Audit(userId, AuditTypes.AUDIT_UPDATE_DOCCLASS);
		case DELETE_DOC_CLASS:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DOCCLASS);
		case ADD_LINK:
			return new Audit(userId, AuditTypes.AUDIT_ADD_LINK);
		case CHANGE_LINK:
			return new Audit(userId, AuditTypes.AUDIT_UPDATE_LINK);
		case DELETE_LINK:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_LINK);
		case ADD_DIRECTORY:
			return new Audit(userId, AuditTypes.AUDIT_ADD_DIRECTORY);
		case DELETE_DIRECTORY:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DIRECTORY);
		case ADD_DEVICE:
			return new Audit(userId, AuditTypes.AUDIT_ADD_DEVICE);
		case DELETE_DEVICE:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DEVICE);
		// Domain URLs are recorded under LDAP server audit types.
		case ADD_DOMAIN:
			return new Audit(userId, AuditTypes.AUDIT_ADD_LDAP_SERVER);
		case CHANGE_DOMAIN:
			return new Audit(userId, AuditTypes.AUDIT_UPDATE_LDAP_SERVER);
		case DELETE_DOMAIN:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_LDAP_SERVER);
		case STATS:
			return new Audit(userId, AuditTypes.AUDIT_STATS);
		case UPLOAD_FILE:
			// The presence of processKey in the multipart body decides the origin: with it, the
			// upload counts as from a process; without it, as from the archive.
			if (analyzer.isMultipartEnctypeParamPresent(request, "processKey"))
				return new Audit(userId, AuditTypes.AUDIT_UPLOAD_FILE_FROM_PROCESS);
			else
				return new Audit(userId, AuditTypes.AUDIT_UPLOAD_FILE_FROM_ARCHIVE);
		case UPLOAD_FILE_FROM_ARCHIVE:
			return new Audit(userId, AuditTypes.AUDIT_UPLOAD_FILE_FROM_ARCHIVE);
		case UPLOAD_FILE_FROM_PROCESS:
			return new Audit(userId, AuditTypes.AUDIT_UPLOAD_FILE_FROM_PROCESS);
		case CHECKOUT_FILE_FROM_ARCHIVE:
			return new Audit(userId, AuditTypes.AUDIT_CHECKOUT_FILE_FROM_ARCHIVE);
		case CHECKOUT_FILE_FROM_PROCESS:
			return new Audit(userId, AuditTypes.AUDIT_CHECKOUT_FILE_FROM_PROCESS);
		case DOCUMENTS_UPLOAD:
			return new Audit(userId, AuditTypes.AUDIT_UPLOAD_FILE_FROM_PROCESS);
		case SHOW_VIEW_SETTINGS:
			// Only a request carrying "change" in its form-encoded body is recorded, so a request
			// without that field returns null.
			if (analyzer.isApplicationEnctypeParamPresent(request, "change"))
				return new Audit(userId, AuditTypes.AUDIT_UPDATE_USER_SETTINGS);
			else
				return null;
		case CREATE_PROCESS:
			return new Audit(userId, AuditTypes.AUDIT_CREATE_PROCESS);
		case ADD_NOTIFICATION:
			return new Audit(userId, AuditTypes.AUDIT_ADD_NOTIFICATION);
		case CHANGE_NOTIFICATION:
			return new Audit(userId, AuditTypes.AUDIT_EDIT_NOTIFICATION);
		case DELETE_NOTIFICATION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_NOTIFICATION);
		case ADD_DOCUMENT_TEMPLATE:
			return new Audit(userId, AuditTypes.AUDIT_ADD_DOCUMENT_TEMPLATE);
		case DELETE_DOCUMENT_TEMPLATE:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DOCUMENT_TEMPLATE);
		case ADD_DOC_CLASS_INDEX:
			return new Audit(userId, AuditTypes.AUDIT_ADD_DOC_CLASS_INDEX);
		case CHANGE_DOC_CLASS_INDEX:
			return new Audit(userId, AuditTypes.AUDIT_UPDATE_DOC_CLASS_INDEX);
		case DELETE_DOC_CLASS_INDEX:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DOC_CLASS_INDEX);
		case USER_NOTIFICATIONS:
			// StringUtils.equals is null-safe, so a missing xaction simply matches nothing. With
			// xaction=globalConfig, value=enable gives the enable type. With any other value,
			// including a missing one, control falls past the branches to return null.
			String xaction = request.getParameter("xaction");
			if (StringUtils.equals(xaction, "globalConfig")) {
				String value = request.getParameter("value");
				if (StringUtils.equals(value, "enable"))
					return new Audit(userId, AuditTypes.AUDIT_ENABLE_USER_NOTIFICATIONS);
				else if (StringUtils.equals(value, "disable"))
					return new Audit(userId, AuditTypes.AUDIT_DISABLE_USER_NOTIFICATIONS);
			} else if (StringUtils.equals(xaction, "update"))
				return new Audit(userId, AuditTypes.AUDIT_EDIT_USER_NOTIFICATIONS);
			else if (StringUtils.equals(xaction, "destroy"))
				return new Audit(userId, AuditTypes.AUDIT_DELETE_USER_NOTIFICATIONS);
			return null;
		case ADD_DOC_CLASS_ACTION:
			return new Audit(userId, AuditTypes.AUDIT_ADD_DOC_CLASS_ACTION);
		case CHANGE_DOC_CLASS_ACTION:
			return new Audit(userId, AuditTypes.AUDIT_EDIT_DOC_CLASS_ACTION);
		case DELETE_DOC_CLASS_ACTION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DOC_CLASS_ACTION);
		case ADD_PROCESS_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_ADD_PROCESS_PROTECTION);
		case DELETE_PROCESS_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_PROCESS_PROTECTION);
		case INSTALL_MODULE:
			return new Audit(userId, AuditTypes.AUDIT_INSTALL_MODULE);
		case UNINSTALL_MODULE:
			return new Audit(userId, AuditTypes.AUDIT_UNINSTALL_MODULE);
		case ADD_USER_TO_GROUP:
			return new Audit(userId, AuditTypes.AUDIT_ADD_USER_TO_GROUP);
		case DELETE_USER_FROM_GROUP:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_USER_FROM_GROUP);
		case ADD_COMMENT_TO_ACTIVITY:
			return new Audit(userId, AuditTypes.AUDIT_ADD_COMMENT_TO_ACTIVITY);
		case DELETE_COMMENT_FROM_ACTIVITY:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_COMMENT_FROM_ACTIVITY);
		case ADD_GROUP_TO_USER:
			return new Audit(userId, AuditTypes.AUDIT_ADD_GROUP_TO_USER);
		case DELETE_DOCUMENT_FROM_PROCESS:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DOCUMENT_FROM_PROCESS);
		case PROCESS_DETAILS:
			return new Audit(userId, AuditTypes.AUDIT_PROCESS_DETAILS);
		case ACTIVITY_DETAILS:
			return new Audit(userId, AuditTypes.AUDIT_ACTIVITY_DETAILS);
		case CHECK_IN_DOCUMENT_FROM_ACTIVITY:
			return new Audit(userId, AuditTypes.AUDIT_CHECK_IN_DOCUMENT_FROM_ACTIVITY);
		case CHECK_IN_DOCUMENT_FROM_ARCHIVE:
			return new Audit(userId, AuditTypes.AUDIT_CHECK_IN_DOCUMENT_FROM_ARCHIVE);
		case DELETE_DOCUMENT_FROM_ARCHIVE:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DOCUMENT_FROM_ARCHIVE);
		case DELETE_SEARCHED_DOCUMENTS:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_SEARCHED_DOCUMENTS);
		case CHANGE_DOCUMENT_INDEXES:
			return new Audit(userId, AuditTypes.AUDIT_EDIT_DOCUMENT_INDEXES);
		case DELETE_PROCESS:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_PROCESS);
		case ABORT_PROCESS:
			return new Audit(userId, AuditTypes.AUDIT_ABORT_PROCESS);
		case SUSPEND_ACTIVITY:
			return new Audit(userId, AuditTypes.AUDIT_SUSPEND_ACTIVITY);
		case ABORT_ACTIVITY:
			return new Audit(userId, AuditTypes.AUDIT_ABORT_ACTIVITY);
		case SAVE_VIEW:
			return new Audit(userId, AuditTypes.AUDIT_SAVE_VIEW);
		case ACCEPT_MANY_ACTIVITIES:
			return new Audit(userId, AuditTypes.AUDIT_ACCEPT_MANY_ACTIVITIES);
		case ADD_DOCUMENT_VIEW:
			return new Audit(userId, AuditTypes.AUDIT_ADD_DOCUMENT_VIEW);
		case CHANGE_DOCUMENT_VIEW:
			// Requests whose source is one of the two named editors are not recorded. A null or
			// any other source records a document view edit.
			String source = request.getParameter("source");
			if (source != null && (source.compareTo("EditDocumentView") == 0 || source.compareTo("EditUserDocumentView") == 0))
				return null;
			else
				return new Audit(userId, AuditTypes.AUDIT_EDIT_DOCUMENT_VIEW);
		case DELETE_DOCUMENT_VIEW:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DOCUMENT_VIEW);
		case RUN_VIEW:
			return new Audit(userId, AuditTypes.AUDIT_RUN_VIEW);
		case SAVE_PROCESS_SETTING:
			return new Audit(userId, AuditTypes.AUDIT_SAVE_PROCESS_SETTINGS);
		case LOAD_LICENSE:
			return new Audit(userId, AuditTypes.AUDIT_LOAD_LICENSE);
		case ADD_DOC_CLASS_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_ADD_DOC_CLASS_PROTECTION);
		case CHANGE_DOC_CLASS_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_EDIT_DOC_CLASS_PROTECTION);
		case DELETE_DOC_CLASS_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_DOC_CLASS_PROTECTION);
		case ADD_LINK_INDEX:
			return new Audit(userId, AuditTypes.AUDIT_ADD_LINK_INDEX);
		case CHANGE_LINK_INDEX:
			return new Audit(userId, AuditTypes.AUDIT_EDIT_LINK_INDEX);
		case DELETE_LINK_INDEX:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_LINK_INDEX);
		case ADD_LINK_CONNECTION:
			return new Audit(userId, AuditTypes.AUDIT_ADD_LINK_CONNECTION);
		case DELETE_LINK_CONNECTION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_LINK_CONNECTION);
		case ADD_LINK_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_ADD_LINK_PROTECTION);
		case CHANGE_LINK_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_EDIT_LINK_PROTECTION);
		case DELETE_LINK_PROTECTION:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_LINK_PROTECTION);
		case CHANGE_PASSWORD:
			// Only a non-blank "change" parameter marks an actual password change; otherwise null
			// is returned.
			String change = request.getParameter("change");
			if (StringUtils.isNotBlank(change)) {
				return new Audit(userId, AuditTypes.AUDIT_CHANGE_PASSWORD);
			}
			return null;
		case PACKAGE_MANAGEMENT:
			// The actionType value picks one of four package audit types; a missing or
			// unrecognised value yields null.
			String packageAction = request.getParameter("actionType");
			if (StringUtils.equals(packageAction, "loadPackage")) {
				return new Audit(userId, AuditTypes.AUDIT_LOAD_PACKAGE);
			} else if (StringUtils.equals(packageAction, "updatePackage")) {
				return new Audit(userId, AuditTypes.AUDIT_UPDATE_PACKAGE);
			} else if (StringUtils.equals(packageAction, "closePackage")) {
				return new Audit(userId, AuditTypes.AUDIT_CLOSE_PACKAGE);
			} else if (StringUtils.equals(packageAction, "clearPackage")) {
				return new Audit(userId, AuditTypes.AUDIT_CLEAR_PACKAGE);
			}
			return null;
		case ADD_REPORT:
			String viewIdAddReport = request.getParameter("viewId");
			String sqlQueryAddReport = request.getParameter("sqlQuery");
			// viewId is tested before sqlQuery, so a request carrying both is recorded as a view
			// report; a request with neither returns null.
			if (StringUtils.isNotBlank(viewIdAddReport)) {
				return new Audit(userId, AuditTypes.AUDIT_ADD_VIEW_REPORT);
			} else if (StringUtils.isNotBlank(sqlQueryAddReport)) {
				return new Audit(userId, AuditTypes.AUDIT_ADD_SQL_QUERY_REPORT);
			}
			return null;
		case ADD_JASPER_REPORT:
			String reportIdAddJasperReport = request.getParameter("reportId");
			// A blank reportId means a new report is being added; a present one means an existing
			// report is being edited.
			if (StringUtils.isBlank(reportIdAddJasperReport)) {
				return new Audit(userId, AuditTypes.AUDIT_ADD_JASPER_REPORT);
			}
			return new Audit(userId, AuditTypes.AUDIT_EDIT_JASPER_REPORT);
		// Both URLs fall through to the same code. The order of precedence is viewId, then
		// sqlQuery, then reportId. For example, a blank viewId, sqlQuery "select 1" and reportId
		// "5" give AUDIT_RUN_SQL_QUERY_REPORT. All three blank gives null.
		case RUN_REPORT:
		case RUN_REPORT_SQL:
			String viewIdRunReport = request.getParameter("viewId");
			String sqlQueryRunReport = request.getParameter("sqlQuery");
			String reportIdRunReport = request.getParameter("reportId");
			if (StringUtils.isNotBlank(viewIdRunReport)) {
				return new Audit(userId, AuditTypes.AUDIT_RUN_VIEW_REPORT);
			} else if (StringUtils.isNotBlank(sqlQueryRunReport)) {
				return new Audit(userId, AuditTypes.AUDIT_RUN_SQL_QUERY_REPORT);
			} else if (StringUtils.isNotBlank(reportIdRunReport)) {
				return new Audit(userId, AuditTypes.AUDIT_RUN_JASPER_REPORT);
			}
			return null;
		case RUN_SAVED_REPORT:
			return new Audit(userId, AuditTypes.AUDIT_RUN_SAVED_REPORT);
		case FILTER_REPORT:
			return new Audit(userId, AuditTypes.AUDIT_FILTER_REPORT);
		case ADD_MODULE_RIGHT:
			return new Audit(userId, AuditTypes.AUDIT_ADD_MODULE_RIGHT);
		case DELETE_MODULE_RIGHT:
			return new Audit(userId, AuditTypes.AUDIT_DELETE_MODULE_RIGHT);
		case ADD_SCHEDULED_TASK:
			// Only a POST is recorded; every other method on this URL returns null.
			if (request.getMethod().compareTo("POST") == 0) {
				return new Audit(userId, AuditTypes.AUDIT_ADD_SCHEDULED_TASK);
			}
			return null;
		case MANAGE_SCHEDULED_TASK:
			// Four action values map to update, delete, run and stop; anything else, including a
			// missing action, returns null.
			String scheduledTaskAction = request.getParameter("action");
			if (StringUtils.equals(scheduledTaskAction, "update")) {
				return new Audit(userId, AuditTypes.AUDIT_UPDATE_SCHEDULED_TASK);
			} else if (StringUtils.equals(scheduledTaskAction, "remove")) {
				return new Audit(userId, AuditTypes.AUDIT_DELETE_SCHEDULED_TASK);
			}  else if (StringUtils.equals(scheduledTaskAction, "execute")) {
				return new Audit(userId, AuditTypes.AUDIT_RUN_SCHEDULED_TASK);
			} else if (StringUtils.equals(scheduledTaskAction, "cancel")) {
				return new Audit(userId, AuditTypes.AUDIT_STOP_SCHEDULED_TASK);
			}
			return null;
		case INSTALL_PLUGIN:
			return new Audit(userId, AuditTypes.AUDIT_INSTALL_PLUGIN);
		case UPDATE_PLUGIN:
			return new Audit(userId, AuditTypes.AUDIT_UPDATE_PLUGIN);
		case START_PLUGIN:
			return new Audit(userId, AuditTypes.AUDIT_START_PLUGIN);
		case STOP_PLUGIN:
			return new Audit(userId, AuditTypes.AUDIT_STOP_PLUGIN);
		case DELETE_PLUGIN:
			// Only the DELETE method is recorded; other methods on this URL return null.
			if (request.getMethod().compareTo("DELETE") == 0) {
				return new Audit(userId, AuditTypes.AUDIT_DELETE_PLUGIN);
			}
			return null;
		case AUTO_LOGIN:
			// Auto-login ignores the session username and takes its identity from the container.
			// The domain comes from the principal name and the user part from getRemoteUser.
			// Without a principal, nothing is recorded.
			Principal principal = request.getUserPrincipal();
			if (principal != null) {
				String domainName = getAutoLoginAuditDomainName(principal);
				String userName = request.getRemoteUser();
				userId = new String(domainName + "/" + userName);
				return new Audit(userId, AuditTypes.AUDIT_AUTO_LOG_IN);
			}
			return null;
		case AUTO_LOGOUT:
			return new Audit(userId, AuditTypes.AUDIT_AUTO_LOG_OUT);
		// Any AuditUrls value without a case of its own produces no audit.
		default:
			return null;
		}
	}

	// True when the displaytag export parameter for the given table is present
	private boolean isExport(HttpServletRequest request, String paramName) {
		// ParamEncoder derives the table-specific encoded name of displaytag's "e" (export type)
		// parameter from the table id. Any non-blank value under that name counts as an export.
		String exportType = new ParamEncoder(paramName).encodeParameterName("e");
		String isExport = request.getParameter(exportType);
		return (StringUtils.isBlank(isExport) ? false : true);
	}

	private String getLoginAuditDomainName(String domainId) {
		// The service is looked up from the Spring context on each call, because this class
		// obtains no injected dependencies.
		DomainService domainService = SpringContext.getBean(DomainService.class);
		Domain domain = domainService.getDomain(Long.valueOf(domainId));
		// The domain name is lowercased so that login audit ids share one case; for example,
		// "CORP" becomes "corp".
		return StringUtils.lowerCase(domain.getDomainName());
	}

	// Takes the realm part after '@' and keeps only its first dot-separated label
	private String getAutoLoginAuditDomainName(Principal principal) {
		// split treats "@" as a regex literal and drops trailing empty strings. So "jsmith@"
		// yields one element and falls back to the default domain, and for "a@b@c" only "b" is
		// used.
		String[] splittedPrincipalName = principal.getName().split("@");
		if (splittedPrincipalName.length < 2) {
			return DEFAULT_DOMAIN;
		}
		int dotPos = splittedPrincipalName[1].indexOf(".");
		if (dotPos != -1) {
			return StringUtils.lowerCase(splittedPrincipalName[1].substring(0, dotPos));
		}
		// A realm without a dot, such as "SALES", is lowercased as a whole.
		return StringUtils.lowerCase(splittedPrincipalName[1]);
	}
}
