/*
 * Turns a flat, delimited audit parameter string into a list of named AuditParam entries for one
 * audit type. The constructor fetches the parameter names allowed for that type from
 * AuditDetailsParams. decompose splits the string into name=value segments, drops names not on
 * that list, and hands the rest to a Formatter chosen by the type. It then wraps each formatted
 * entry as an AuditParam. Types without their own formatter fall back to the base Formatter and
 * are ordered by the accepted-name list. An instance is bound to a single type.
 */
package com.valdador.pwfl.audit.detail;

import com.valdador.pwfl.audit.AuditParam;
import com.valdador.pwfl.audit.form.AuditDetailsHandler;
import com.valdador.pwfl.audit.formatter.AcceptActivityFormatter;
import com.valdador.pwfl.audit.formatter.AcceptManyActivitiesFormatter;
import com.valdador.pwfl.audit.formatter.ActivityDetailsFormatter;
import com.valdador.pwfl.audit.formatter.ActivityStateChangeFormatter;
import com.valdador.pwfl.audit.formatter.AddCommentToActivityFormatter;
import com.valdador.pwfl.audit.formatter.AddDelegationFormatter;
import com.valdador.pwfl.audit.formatter.AddDeleteModuleRightFormatter;
import com.valdador.pwfl.audit.formatter.AddDocClassFormatter;
import com.valdador.pwfl.audit.formatter.AddDocumentTemplateFormatter;
import com.valdador.pwfl.audit.formatter.AddLinkConnectionFormatter;
import com.valdador.pwfl.audit.formatter.AddProcessProtectionFormatter;
import com.valdador.pwfl.audit.formatter.AddRoleToPositionFormatter;
import com.valdador.pwfl.audit.formatter.AddScheduledTaskFormatter;
import com.valdador.pwfl.audit.formatter.AddSystemProtectionFormatter;
import com.valdador.pwfl.audit.formatter.AddViewSqlReportFormatter;
import com.valdador.pwfl.audit.formatter.CheckInDocumentFormatter;
import com.valdador.pwfl.audit.formatter.CheckoutFileFromArchiveFormatter;
import com.valdador.pwfl.audit.formatter.CheckoutFileFromProcessFormatter;
import com.valdador.pwfl.audit.formatter.CreateProcessFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocClassActionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocClassIndexFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocClassProtectionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocumentFromProcessFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocumentTemplateFormatter;
import com.valdador.pwfl.audit.formatter.DeleteDocumentViewFormatter;
import com.valdador.pwfl.audit.formatter.DeleteLinkConnectionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteLinkIndexFormatter;
import com.valdador.pwfl.audit.formatter.DeleteLinkProtectionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteProcessProtectionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteRoleFromPositionFormatter;
import com.valdador.pwfl.audit.formatter.DeleteSearchedDocumentsFormatter;
import com.valdador.pwfl.audit.formatter.DeleteSystemProtectionFormatter;
import com.valdador.pwfl.audit.formatter.EditDocumentIndexesFormatter;
import com.valdador.pwfl.audit.formatter.EditUserNotificationsFormatter;
import com.valdador.pwfl.audit.formatter.Formatter;
import com.valdador.pwfl.audit.formatter.InstallModuleFormatter;
import com.valdador.pwfl.audit.formatter.ManageScheduledTaskFormatter;
import com.valdador.pwfl.audit.formatter.OpenActivityFormatter;
import com.valdador.pwfl.audit.formatter.ProcessDetailsFormatter;
import com.valdador.pwfl.audit.formatter.ProcessStateChangeFormatter;
import com.valdador.pwfl.audit.formatter.SaveActivityFormatter;
import com.valdador.pwfl.audit.formatter.SaveProcessSettingsFormatter;
import com.valdador.pwfl.audit.formatter.SaveViewFormatter;
import com.valdador.pwfl.audit.formatter.SearchDocClassFormatter;
import com.valdador.pwfl.audit.formatter.SearchLinkFormatter;
import com.valdador.pwfl.audit.formatter.StatsFormatter;
import com.valdador.pwfl.audit.formatter.UploadFileFromArchiveFormatter;
import com.valdador.pwfl.audit.formatter.UploadFileFromProcessFormatter;
import com.valdador.pwfl.audit.formatter.UpsertDocClassActionFormatter;
import com.valdador.pwfl.audit.formatter.UpsertDocClassIndexFormatter;
import com.valdador.pwfl.audit.formatter.UpsertDocClassProtectionFormatter;
import com.valdador.pwfl.audit.formatter.UpsertDocumentViewFormatter;
import com.valdador.pwfl.audit.formatter.UpsertLinkIndexFormatter;
import com.valdador.pwfl.audit.formatter.UpsertLinkProtectionFormatter;
import com.valdador.pwfl.audit.formatter.UpsertNotificationFormatter;
import com.valdador.pwfl.audit.util.AuditTools;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AuditDetails implements AuditDetailsHandler {

	/**
	 * Fixed at construction; it alone decides which formatter decompose uses.
	 */
	private AuditTypes auditType;
	/**
	 * Names kept for this type; the default branch also uses their order as the output order.
	 */
	private List<String> acceptedParams;
	
	public AuditDetails(AuditTypes auditType){
		this.auditType = auditType;
		AuditDetailsParams adp = new AuditDetailsParams();
		// Loaded once per instance, so repeated decompose calls do no further lookup.
		this.acceptedParams = adp.getAcceptedParams(auditType);
	}
	
	/**
	 * s must not be null, since split is called on it directly.
	 */
	@Override
	public List<AuditParam> decompose(String s) {
		List<AuditParam> decomposition = new ArrayList<>();
		// Raw accepted values keyed by name; a name repeated in the input keeps its last value
		// because put overwrites the earlier one.
		HashMap<String, String> map = new HashMap<>();
		
		// split takes a regex, but this separator has no metacharacters, so it matches the literal
		// text; this default-limit split drops trailing empty segments.
		String[] tab = s.split("@AUDIT_PARAM@");
		
		for(String key : tab){
			// The -1 limit keeps trailing empty strings, so name= gives [name, ""] and a value
			// ending in = is not cut short. A value such as a=b makes name=a=b split into three
			// parts, and a segment with no = gives a one-element array whose name is the whole
			// segment.
			String[] equalSplit = key.split("=", -1);
			if(this.acceptedParams.contains(equalSplit[0])){
				//zabezpieczenie na wypadek, gdyby wartosc pola tekstowego zawierala znak =
				map.put(equalSplit[0], AuditTools.joinTabValue(equalSplit,"="));
			}
		}
		
		// Every branch below assigns formattedMap before the conversion loop at the end reads it.
		Formatter formatter = null;
		LinkedHashMap<String, String> formattedMap = null;
		// Each case builds a fresh formatter; types grouped on one case, such as add and edit of
		// the same object, share one formatter class and so one output layout.
		switch(this.auditType){
			case AUDIT_OPEN_ACTIVITY:	formatter = new OpenActivityFormatter();		formattedMap = formatter.format(map);	break;
			case AUDIT_SAVE_ACTIVITY:	formatter = new SaveActivityFormatter();		formattedMap = formatter.format(map);	break;
			case AUDIT_ACCEPT_ACTIVITY:	formatter = new AcceptActivityFormatter();		formattedMap = formatter.format(map);	break;
			
			case AUDIT_SEARCH_DOCCLASS:	formatter = new SearchDocClassFormatter();		formattedMap = formatter.format(map);	break;
			case AUDIT_SEARCH_LINK:		formatter = new SearchLinkFormatter();			formattedMap = formatter.format(map);	break;
			
			case AUDIT_ADD_SYSTEM_PROTECTION:	formatter = new AddSystemProtectionFormatter();	formattedMap = formatter.format(map); break;
			case AUDIT_DELETE_SYSTEM_PROTECTION:formatter = new DeleteSystemProtectionFormatter();formattedMap = formatter.format(map); break;
			case AUDIT_ADD_DELEGATION:			formatter = new AddDelegationFormatter();			formattedMap = formatter.format(map); break;

			case AUDIT_STATS:			formatter = new StatsFormatter();					formattedMap = formatter.format(map); break;

			
			case AUDIT_UPLOAD_FILE_FROM_PROCESS:{
				formatter = new UploadFileFromProcessFormatter(); 
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_UPLOAD_FILE_FROM_ARCHIVE:{
				formatter = new UploadFileFromArchiveFormatter(); 
				formattedMap = formatter.format(map);
				break;
			}			
			case AUDIT_CHECKOUT_FILE_FROM_ARCHIVE:{
				formatter = new CheckoutFileFromArchiveFormatter(); 
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_CHECKOUT_FILE_FROM_PROCESS:{
				formatter = new CheckoutFileFromProcessFormatter(); 
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_CREATE_PROCESS:{
				formatter = new CreateProcessFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_DOCCLASS:{
				formatter = new AddDocClassFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_ROLE_TO_POSITION:{
				formatter = new AddRoleToPositionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_ROLE_FROM_POSITION:{
				formatter = new DeleteRoleFromPositionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_NOTIFICATION:
			case AUDIT_EDIT_NOTIFICATION: {
				formatter = new UpsertNotificationFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_DOCUMENT_TEMPLATE:{
				formatter = new AddDocumentTemplateFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_DOCUMENT_TEMPLATE:{
				formatter = new DeleteDocumentTemplateFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_DOC_CLASS_INDEX:
			case AUDIT_UPDATE_DOC_CLASS_INDEX: {
				formatter = new UpsertDocClassIndexFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_DOC_CLASS_INDEX: {
				formatter = new DeleteDocClassIndexFormatter();
				formattedMap = formatter.format(map);
				break;
			}	
			case AUDIT_ADD_DOC_CLASS_ACTION:
			case AUDIT_EDIT_DOC_CLASS_ACTION: {
				formatter = new UpsertDocClassActionFormatter();
				formattedMap = formatter.format(map);
				break;
			}	
			case AUDIT_DELETE_DOC_CLASS_ACTION: {
				formatter = new DeleteDocClassActionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
		
			case AUDIT_ADD_PROCESS_PROTECTION:{
				formatter = new AddProcessProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_PROCESS_PROTECTION:{
				formatter = new DeleteProcessProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_INSTALL_MODULE:{
				formatter = new InstallModuleFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_COMMENT_TO_ACTIVITY:{
				formatter = new AddCommentToActivityFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_DOCUMENT_FROM_PROCESS:{
				formatter = new DeleteDocumentFromProcessFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_PROCESS_DETAILS:{
				formatter = new ProcessDetailsFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ACTIVITY_DETAILS:{
				formatter = new ActivityDetailsFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			// Check-ins from an activity and from the archive go through the same formatter.
			case AUDIT_CHECK_IN_DOCUMENT_FROM_ACTIVITY:
			case AUDIT_CHECK_IN_DOCUMENT_FROM_ARCHIVE:{
				formatter = new CheckInDocumentFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_EDIT_DOCUMENT_INDEXES:{
				formatter = new EditDocumentIndexesFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			// Only the process abort is mapped here; activity suspension and abort use the
			// activity state-change formatter below.
			case AUDIT_ABORT_PROCESS:{
				formatter = new ProcessStateChangeFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			// Suspending and aborting an activity share one formatter.
			case AUDIT_SUSPEND_ACTIVITY:
			case AUDIT_ABORT_ACTIVITY:{
				formatter = new ActivityStateChangeFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_SAVE_VIEW:{
				formatter = new SaveViewFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ACCEPT_MANY_ACTIVITIES:{
				formatter = new AcceptManyActivitiesFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_DOCUMENT_VIEW:
			case AUDIT_EDIT_DOCUMENT_VIEW:{
				formatter = new UpsertDocumentViewFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_DOCUMENT_VIEW:{
				formatter = new DeleteDocumentViewFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_SAVE_PROCESS_SETTINGS:{
				formatter = new SaveProcessSettingsFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_DOC_CLASS_PROTECTION:
			case AUDIT_EDIT_DOC_CLASS_PROTECTION:{
				formatter = new UpsertDocClassProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_DOC_CLASS_PROTECTION:{
				formatter = new DeleteDocClassProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_LINK_INDEX:
			case AUDIT_EDIT_LINK_INDEX:{
				formatter = new UpsertLinkIndexFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_LINK_INDEX:{
				formatter = new DeleteLinkIndexFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_LINK_CONNECTION:{
				formatter = new AddLinkConnectionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_LINK_CONNECTION:{
				formatter = new DeleteLinkConnectionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_LINK_PROTECTION:
			case AUDIT_EDIT_LINK_PROTECTION:{
				formatter = new UpsertLinkProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_LINK_PROTECTION:{
				formatter = new DeleteLinkProtectionFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_EDIT_USER_NOTIFICATIONS:{
				formatter = new EditUserNotificationsFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_VIEW_REPORT:
			case AUDIT_ADD_SQL_QUERY_REPORT:{
				formatter = new AddViewSqlReportFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_ADD_MODULE_RIGHT:
			case AUDIT_DELETE_MODULE_RIGHT:{
				formatter = new AddDeleteModuleRightFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			// Adding a task has its own formatter, while the four other task operations below
			// share one.
			case AUDIT_ADD_SCHEDULED_TASK:{
				formatter = new AddScheduledTaskFormatter();
				formattedMap = formatter.format(map);
				break;
			}	
			case AUDIT_UPDATE_SCHEDULED_TASK:
			case AUDIT_DELETE_SCHEDULED_TASK:
			case AUDIT_RUN_SCHEDULED_TASK:
			case AUDIT_STOP_SCHEDULED_TASK:{
				formatter = new ManageScheduledTaskFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			case AUDIT_DELETE_SEARCHED_DOCUMENTS:{
				formatter = new DeleteSearchedDocumentsFormatter();
				formattedMap = formatter.format(map);
				break;
			}
			// Any type not listed above falls back to the generic Formatter.
			default:{
				formatter = new Formatter();
				// format's result fits both this HashMap variable and the LinkedHashMap
				// formattedMap elsewhere, so it is a LinkedHashMap; map now holds formatted values
				// in place of the raw ones.
				map = formatter.format(map);
				formattedMap = new LinkedHashMap<>();
				// Rebuilds the output in acceptedParams order: with accepted names [a, b, c] and
				// formatted keys {c, a}, the result holds a then c.
				for(String acceptedParam : this.acceptedParams){
					String paramValue = map.get(acceptedParam);
					// A name absent from the formatted map, or mapped to null, is skipped rather
					// than written as an empty entry.
					if(paramValue == null) continue;
					formattedMap.put(acceptedParam,paramValue);
				}
			}
		}
		
		// Iteration follows LinkedHashMap insertion order, so the list keeps the order that the
		// formatter or the default branch produced.
		for(String key : formattedMap.keySet()){
			AuditParam p = new AuditParam();
			// The key is upper-cased with the default locale and prefixed, so processId becomes
			// AUDIT_PARAM_PROCESSID.
			p.setParamName("AUDIT_PARAM_".concat(key.toUpperCase()));
			p.setParamValue(formattedMap.get(key));
			decomposition.add(p);
		}
		
		// One AuditParam per formatted entry, so the list size equals formattedMap's size.
		return decomposition;
	}
}
