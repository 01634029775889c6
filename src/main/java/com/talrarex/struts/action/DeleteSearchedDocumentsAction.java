/*
 * Runs the current document search again and deletes every file it returns, then forwards to a
 * summary page with counts and audit data. The search form stored in the session under
 * searchBeanDocClass takes precedence over the submitted form. Results are ordered by version and
 * each file is deleted through FileService. The ids of deleted files and the search criteria are
 * packed into an audit string separated by @AUDIT_PARAM@.
 */
package com.talrarex.struts.action;

import com.talrarex.database.files.DocumentSearch;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.struts.form.VariableListForm;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;

/** Usuwa wszystkie dokumenty spelniajace warunki podane w formularzu
 * 
 */
public class DeleteSearchedDocumentsAction extends Action {
	
	public static Logger log = Logger.getLogger(DeleteSearchedDocumentsAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,  HttpServletResponse response)  {
		
		log.debug("******************************DeleteSearchedDocumentsAction********************");
		HttpSession session = request.getSession(false);
		
		// Without a logged-in session nothing is deleted and the welcome page is shown.
		if ( session == null || session.getAttribute("username") == null ){
			return mapping.findForward("welcome");
		} else {
			
			String sUserName = (String) session.getAttribute("username");
			
			DynaActionForm searchVariableForm = (DynaActionForm)form;
			DynaActionForm sessionSearchForm = (DynaActionForm)session.getAttribute("searchBeanDocClass");
			VariableListForm[] variableListForm = null;
			// The session copy of the search form replaces the submitted one, so the deletion uses
			// the criteria of the last search.
			if (sessionSearchForm != null){
				searchVariableForm = sessionSearchForm;
			}
			List<String[]> additionalCols = new ArrayList<String[]>();
			// The list of additional columns is handed to the builder and later exposed to the
			// page as an attribute.
			DocumentSearch documentSearch = DocumentSearch.buildFromDynaForm(searchVariableForm, sUserName, 0L, 0, 0, 0, 0, false, additionalCols);
			documentSearch.addOrder(0, String.format("%s.id", documentSearch.getIndexesTableName()));
			documentSearch.addOrder(0, "pm_file_versions.version");
			List<ExtendedDocumentData> documentList = documentSearch.list();
			
			// Collections.sort is stable, so documents with equal versions keep the order the
			// query returned them in.
			Collections.sort(documentList, new Comparator<ExtendedDocumentData>() {
				@Override
				public int compare(ExtendedDocumentData o1, ExtendedDocumentData o2) {
					return o1.getFileVersions().getVersion().compareTo(o2.getFileVersions().getVersion());
				}
			});
			
			FileService fs = SpringContext.getBean(FileService.class);
			int iDocDeletedCnt = 0;
			List<String> deletedFilesId = new ArrayList<String>();
			for (ExtendedDocumentData document : documentList) {
				try {
					long fileId = document.getLFileId();
					// A failed delete is silently skipped and is neither counted nor recorded in
					// the audit ids.
					fs.deleteFile(fileId);
					// The check happens before adding, so the list grows to at most 51 ids: at
					// size 50 one more is still added.
					if (deletedFilesId.size() <= 50){
						deletedFilesId.add(String.valueOf(fileId));
					}
					iDocDeletedCnt++;
				} catch (Exception e) {}
			}
			
			String auditParams = prepareAuditExtraParams(deletedFilesId, searchVariableForm);
			request.setAttribute("auditExtraParam", auditParams);
			request.setAttribute("DocDeletedCnt",iDocDeletedCnt+"");
			request.setAttribute("additionalCols",additionalCols);
			request.setAttribute("auditSuccess", true);
			return mapping.findForward("DeleteSuccess");
			
		}
	}	
	
	private String prepareAuditExtraParams(List<String> deletedFilesId, DynaActionForm form){
		StringBuilder message = new StringBuilder();
		// List.toString gives "[12, 15]"; the regex removes the brackets, leaving "ids=12, 15".
		message.append("ids=").append(deletedFilesId.toString().replaceAll("([\\[\\]])", "")); //[ ] -> ""
		// The ellipsis appears from 50 recorded ids upward, so exactly 50 deletions also get
		// "...".
		if (deletedFilesId.size() >= 50){
			message.append("...");
		}
		message.append("@AUDIT_PARAM@");
		
		// wyszukiwane
		message.append(addParam("dateStart", form.get("dateStart")));
		message.append(addParam("dateFinish", form.get("dateFinish")));
		message.append(addParam("author", form.get("author")));
		message.append(addParam("versionFrom", form.get("versionFrom")));
		message.append(addParam("versionTo", form.get("versionTo")));
		message.append(addParam("documentState", form.get("documentState")));
		message.append(addParam("checkoutDateFrom", form.get("checkoutDateFrom")));
		message.append(addParam("checkoutDateTo", form.get("checkoutDateTo")));
		message.append(addParam("checkOutUser", form.get("checkOutUser")));
		message.append(addParam("comment", form.get("comment")));
		message.append(addParam("showOrgFileName", form.get("showOrgFileName")));
		message.append(addParam("showAllVersions", form.get("showAllVersions")));
		
		message.append(addParam("indexes", getIndexes((VariableListForm[]) form.get("lines"))));
		
		
		return message.toString();
	}
	
	private String addParam(String param, Object object){
		StringBuilder sb = new StringBuilder();
		// A null form value is written as the text "null" by StringBuilder.append.
		sb.append(param).append("=").append(object).append("@AUDIT_PARAM@");
		return sb.toString();
	}
	
	private String getIndexes(VariableListForm[] lines){
		StringBuilder sb = new StringBuilder();
		
		// Index criteria are described only when the first line names the document class through a
		// DocClassId variable; otherwise the indexes entry is empty.
		if (lines == null || lines.length <= 0 || lines[0] == null || lines[0].VarName == null 
				|| lines[0].VarName.compareToIgnoreCase("DocClassId") != 0){
			return "";
		}
		
		// The first line's value is parsed as the class id; a non-numeric value throws
		// NumberFormatException.
		Map<String, String> indexes = getIndexes(Long.valueOf(lines[0].getVarValue()));
		for (int i=1; i<lines.length; i++){
			VariableListForm var = lines[i];
			String id = var.getVarID();
			String value = var.getVarValue();
			// The first line with a blank id or value ends the list, and any lines after it are
			// ignored.
			if (StringUtils.isBlank(id) || StringUtils.isBlank(value)){
				break;
			}
			// Each criterion becomes "<b>index name</b> = value<br>"; an id missing from the
			// class's indexes prints its name as "null".
			sb.append("<b>").append(indexes.get(id)).append("</b> = ").append(value).append("<br>");
			
		}
		
		return sb.toString();
	}
	
	private Map<String, String> getIndexes(Long classId) {
		
		Map<String, String> result = new HashMap<String, String>();
		
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		DocumentClass clazz = dcs.get(classId, new String[] { "indexes" });
		Set<DocumentClassIndex> indices = clazz.getIndexes();
		
		for (DocumentClassIndex idx : indices) {
			// Keys are index ids as strings so they match the string ids stored in the form lines.
			result.put(idx.getId().toString(), idx.getName());
		}
		
		return result;
	}

}
