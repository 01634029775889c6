/*
 * Replaces the rights one user or group holds on a single document class. It deletes the old
 * rights under "System.Archive.DocClasses.<id>", then adds rights from the form's right level,
 * release flags, printing flag and all-documents flag. If a condition was filled in, it also
 * stores a DocumentProtection row. It then reloads the protection list for the class and forwards
 * to "showNewDocClassProtections". Without a docclassId, nothing is changed and the page gets no
 * list or message.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocClassProtection;
import com.talrarex.util.DocClassProtectorUtils;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Akcja zmieniajaca uprawnienia do klasy dokumentow.
 */
public class ChangeDocClassProtectionAction extends Action{

	public static Logger log = Logger.getLogger(ChangeDocClassProtectionAction.class);
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		log.debug("******************************ChangeDocClassProtectionAction********************");
		
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null) {
			return mapping.findForward("disconnect");
		}
	
		ProtectionForm protectionForm = (ProtectionForm) form;
		
		String docclassId = request.getParameter("docclassId");
		
		String protectionSource = request.getParameter("protectionSource");
		
		// An absent or empty source falls back to "standardProtection". The reloaded list is built
		// from this value.
		if(StringUtils.isEmpty(protectionSource)){
			protectionSource = "standardProtection";
		}
	
		
		// All changes happen only for a non-empty class id.
		if (docclassId != null && docclassId.compareToIgnoreCase("") != 0) {
		
			String userId = protectionForm.getUserName();
			String isGroup = protectionForm.getIsGroup();
			
			// bGroup is true only for "true" in any case; null or any other text gives false. The
			// old rights are deleted before any new one is added, so the result replaces rather
			// than merges.
			boolean bGroup = (new Boolean(isGroup)).booleanValue();
			//delete old protections for this user/group
			Authorization.deleteRight("System.Archive.DocClasses."+docclassId, userId, bGroup);
			
			//Dodawanie uprawnien
			if(protectionForm.getRightLevel().compareTo("read") == 0){
				// Levels are cumulative. "read" adds read, "modify" adds modify and read, and
				// "delete" adds delete, modify and read. Any other level adds none of these.
				Authorization.AddRight("System.Archive.DocClasses."+docclassId+"."+protectionForm.getRightLevel(), protectionForm.getUserName(), bGroup, true);
			}
			
			if(protectionForm.getRightLevel().compareTo("modify") == 0){
				Authorization.AddRight("System.Archive.DocClasses."+docclassId+"."+protectionForm.getRightLevel(), protectionForm.getUserName(), bGroup, true);			
				Authorization.AddRight("System.Archive.DocClasses."+docclassId+".read", protectionForm.getUserName(), bGroup, true);			
			}
			
			if(protectionForm.getRightLevel().compareTo("delete") == 0){
				Authorization.AddRight("System.Archive.DocClasses."+docclassId+"."+protectionForm.getRightLevel(), protectionForm.getUserName(), bGroup, true);			
				Authorization.AddRight("System.Archive.DocClasses."+docclassId+".modify", protectionForm.getUserName(), bGroup, true);			
				Authorization.AddRight("System.Archive.DocClasses."+docclassId+".read", protectionForm.getUserName(), bGroup, true);			
			}
			
			// Both release flags together give ".release", archive alone gives ".release.archive",
			// and process alone gives ".release.process". These use the three-argument addRight,
			// unlike the AddRight calls above.
			if(protectionForm.getAddDocumentInArchive() || protectionForm.getAddDocumentInProcess()){
				
				if(protectionForm.getAddDocumentInArchive() && protectionForm.getAddDocumentInProcess()){
					Authorization.addRight("System.Archive.DocClasses."+docclassId+".release", protectionForm.getUserName(), bGroup);
				}
				else if(protectionForm.getAddDocumentInArchive()){
					Authorization.addRight("System.Archive.DocClasses."+docclassId+".release.archive", protectionForm.getUserName(), bGroup);
				}
				
				else if(protectionForm.getAddDocumentInProcess()){
					Authorization.addRight("System.Archive.DocClasses."+docclassId+".release.process", protectionForm.getUserName(), bGroup);				
				}			
			}
			
			// The Boolean flags are checked for null before unboxing, so an unset flag simply adds
			// no right.
			if(protectionForm.getPrintingRight() != null && protectionForm.getPrintingRight()){
				Authorization.AddRight("System.Archive.DocClasses."+docclassId+".printing", protectionForm.getUserName(), bGroup, true);			
			}
			
			if(protectionForm.getShowAllDocumentsRight() != null && protectionForm.getShowAllDocumentsRight()){
				Authorization.AddRight("System.Archive.DocClasses."+docclassId+".tasks", protectionForm.getUserName(), bGroup, true);			
			}
			
			// A condition is stored only when this flag is set and the type is one of six values
			// with its required fields. "compareValues" needs a numeric index id, non-empty values
			// and an operator allowed by AddDocClassProtectionAction. The two OU types need a
			// numeric index id. The three process types need nothing more.
			Boolean isCondition = protectionForm.getConditionRight();
			boolean bCondition = isCondition.booleanValue();
			String conditionType = protectionForm.getConditionType();
			String indexValues = protectionForm.getIndexValues();
			String indexId = protectionForm.getIndexId();
			
			//dodaj warunek protection jesli zostal wypelniony
			if(bCondition && !(Tools.isNullOrEmpty(conditionType)) && ( 
				  ( conditionType.compareTo("compareValues") == 0 && !(Tools.isNullOrEmpty(indexId)) && StringUtils.isNumeric(indexId) && !(Tools.isNullOrEmpty(indexValues)) && AddDocClassProtectionAction.isAllowedOperator(protectionForm.getVarOperator())) ||
				  (conditionType.compareTo("userOuDocuments") == 0 && !(Tools.isNullOrEmpty(indexId)) && StringUtils.isNumeric(indexId)) ||
				  (conditionType.compareTo("userSubOuDocuments") == 0 && !(Tools.isNullOrEmpty(indexId)) && StringUtils.isNumeric(indexId)) ||
				  (conditionType.compareTo("userProcessesDocuments") == 0) ||
				  (conditionType.compareTo("userOuProcessesDocuments") == 0) ||
				  (conditionType.compareTo("userSubOuProcessesDocuments") == 0) 
			) ){
				
				 
				//wygenerowanie postaci warunku
				String sCondition = null;
				if(conditionType.compareTo("compareValues") == 0){
					// The column name is "idx000" followed by the index id, so id 12 gives
					// "idx00012". Single quotes in the values are doubled, so O'Neil becomes
					// O''Neil.
					String sIndexId = "idx000" + protectionForm.getIndexId();
					String sValue = protectionForm.getIndexValues().replace("'", "''");		
					
					if(protectionForm.getVarOperator().compareToIgnoreCase("LIKE") == 0){
						// For LIKE, '*' is turned into the SQL wildcard, so "ab*" gives idx00012
						// LIKE 'ab%'.
						if(sValue.indexOf("*") != -1 || sValue.indexOf("%") != -1){
							sValue = sValue.replace('*', '%');
						}				
					}
					else if(protectionForm.getVarOperator().compareToIgnoreCase("IN") == 0){
						// For IN, each non-empty line becomes a quoted item and the trailing comma
						// is removed. "a", an empty line and "b" give idx00012 IN ('a','b').
						String[] sValueLines = sValue.split("\r\n|[\n\r\u2028\u2029\u0085\f]");
						StringBuilder sbCondition = new StringBuilder(sIndexId);
						sbCondition.append(" IN (");
						for(String sValueLine : sValueLines){
							if(!Tools.isNullOrEmpty(sValueLine)){
								sbCondition.append("'");
								sbCondition.append(sValueLine);
								sbCondition.append("',");
							}
						}
						if(sbCondition.charAt(sbCondition.length()-1) == ','){
							sbCondition.deleteCharAt(sbCondition.length()-1); // delete last element (,)							
						}					
						sbCondition.append(")");
						sCondition = sbCondition.toString();
					}
					
					// Any other allowed operator gives the single form, for example idx00012 =
					// 'x'.
					if(sCondition == null){
						sCondition = sIndexId + " " + protectionForm.getVarOperator() + " '" + sValue + "'";
					}				
				}
				else if(conditionType.compareTo("userOuDocuments") == 0){
					// The OU types store only the column name. The three process types leave the
					// condition null and rely on the condition type alone.
					String sIndexId = "idx000" + protectionForm.getIndexId();
					sCondition = sIndexId;
				}else if(conditionType.compareTo("userSubOuDocuments") == 0){
					String sIndexId = "idx000" + protectionForm.getIndexId();
					sCondition = sIndexId;
				}
				
				/*
				 * Condition has been created, so I can save this information in database
				 * for further use
				 */
				
				DocumentProtection dp = new DocumentProtection();
				
				// The class is referenced by a DocumentClass built from the numeric id. The user
				// or group and bGroup are copied from the form.
				Long dcId = Long.valueOf(docclassId);
				dp.setDocumentClass(new DocumentClass(dcId));
				dp.setCondition(sCondition);
				dp.setConditionType(conditionType);
				dp.setIsGroup(bGroup);
				dp.setUserId(protectionForm.getUserName());
				
				// The service is taken from the Spring context rather than from ServiceFactory.
				DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
				dps.createDocumentProtection(dp);
			}
			
			// The list is reloaded after the changes, so the page shows the rights just written.
			ArrayList<DocClassProtection> alDocClassProtection = DocClassProtectorUtils.getUserRightList(request, docclassId, protectionSource);
			
			String message;			
			I18N oMessage = new I18N(request);
			message = oMessage.getString("Pomyslnie_zmieniono_uprawnienia_do_klasy_dokumentow");
			request.setAttribute("messageType", "success");
			request.setAttribute("auditSuccess", true);
			request.setAttribute("alDocClassProtection", alDocClassProtection);
			request.setAttribute("protectionSource", protectionSource);
			request.setAttribute("message", message);
		}
		
		return mapping.findForward("showNewDocClassProtections");
	}

}
