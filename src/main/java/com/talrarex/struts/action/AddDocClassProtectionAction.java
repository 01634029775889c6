/*
 * Grants document class rights to a user or group, or attaches an interface protector to a class.
 * execute requires a logged-in session, then branches on protectionSource. Standard protection
 * grants plain rights through addRight; for a conditional right it first runs the settings and
 * operator checks, then also stores a condition built by prepareCondition. Interface protection
 * stores the named protector. A rule breach is thrown as an IllegalArgumentException whose
 * localized text becomes the error message. The finally block reloads the rights list and echoes
 * the class id and source, so the view can render after success or error.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassConditionProtectionTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocClassProtection;
import com.talrarex.util.DocClassProtectorUtils;
import com.talrarex.util.Tools;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddDocClassProtectionAction extends Action{
	public static Logger log = Logger.getLogger(AddDocClassProtectionAction.class);
	
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		
		//ziedntyfikowanie locale uzytkownika
		I18N oMessage = new I18N(request);
		
		log.debug("******************************AddDocClassProtectionAction********************");
		//pobieramy informacje o elementach dotyczacych sesji
		HttpSession session = request.getSession(false);
	
		// A missing session or user name sends the request to the disconnect forward before any
		// form data is read.
		if(session == null || session.getAttribute("username") == null)
		{
			return mapping.findForward("disconnect");		
		}
		
		ProtectionForm protectionForm = (ProtectionForm) form;
		String docclassId = request.getParameter("docclassId");
		String protectionSource = request.getParameter("protectionSource");
		try {
			
			if (StringUtils.isBlank(docclassId))
				throw new IllegalArgumentException(oMessage.getString("protection.docClassId.error"));
			
			// Standard protection applies only when a non-blank user or group name was submitted.
			if(protectionSource.equalsIgnoreCase("standardProtection") && protectionForm.getUserName() != null &&  protectionForm.getUserName().trim().length() > 0){
				String isGroup = protectionForm.getIsGroup();
				// The Boolean string constructor yields true only for true in any letter case; any
				// other value treats the name as a user.
				boolean bGroup = new Boolean(isGroup);
				// A result of 0 for the base document classes entry stops the grant with the
				// override error.
				int nDocClassRight = Authorization.CheckRight("System.Archive.DocClasses", protectionForm.getUserName(), bGroup, false);
				if (nDocClassRight == 0)
				{
					throw new IllegalArgumentException(oMessage.getString("protection.error.override"));				
				}
				boolean isCondition = protectionForm.getConditionRight();
				if(!isCondition){
					addRight(request,protectionForm, docclassId, protectionSource,bGroup); 
				}else{
					String conditionType = protectionForm.getConditionType();
					String indexValues = protectionForm.getIndexValues();
					String indexId = protectionForm.getIndexId();
					
					// Conditional rights must pass these checks in order before anything is
					// written: a condition type, the fields that type requires, an alphanumeric
					// index id when one is given, and an allowed operator for value comparisons.
					if (Tools.isNullOrEmpty(conditionType))
						throw new IllegalArgumentException(oMessage.getString("protection.typeCondition.error"));
					
					if(!areRelevantConditionTypeSettings(conditionType, indexValues,indexId)){
						throw new IllegalArgumentException(oMessage.getString("protection.index.error"));
					}
					if(!Tools.isNullOrEmpty(indexId) && !StringUtils.isAlphanumeric(indexId)){
						throw new IllegalArgumentException(oMessage.getString("protection.index.error"));
					}
					if(conditionType.equals("compareValues") && !isAllowedOperator(protectionForm.getVarOperator())){
						throw new IllegalArgumentException(oMessage.getString("protection.index.error"));
					}
					
					
					// The plain rights are granted first. The condition row is then stored, with
					// the group flag in its string form.
					addRight(request,protectionForm, docclassId, protectionSource,bGroup); 
					String condition = prepareCondition(protectionForm, conditionType);
					DBManagement dbm = new DBManagement();
					DocClassConditionProtectionTable docClassConditionProtectionTable =
						new DocClassConditionProtectionTable(docclassId, protectionForm.getUserName(), 
								String.valueOf(bGroup), conditionType, condition);
					dbm.addDocClassConditionProtection(docClassConditionProtectionTable);
				}
			}
			else if(protectionSource.equalsIgnoreCase("interfaceProtection")){
				String sProtector = protectionForm.getProtector();
				// An empty protector name leaves the class unchanged.
				if(!Tools.isNullOrEmpty(sProtector)){
					DBManagement dbm = new DBManagement();
					DocClassConditionProtectionTable docClassConditionProtectionTable =
						new DocClassConditionProtectionTable(docclassId, sProtector);
					dbm.addDocClassConditionProtection(docClassConditionProtectionTable);
				}
			}
			
			request.setAttribute("messageType", "success");
			request.setAttribute("message", oMessage.getString("Pomyslnie_zmieniono_uprawnienia_do_klasy_dokumentow"));
			request.setAttribute("auditSuccess", true);
			
		} catch (IllegalArgumentException iae) {
			request.setAttribute("messageType", "error");
			request.setAttribute("message", iae.getMessage());
		}finally{
			// Runs after success and failure alike, replacing any list that addRight already put
			// on the request.
			ArrayList<DocClassProtection> alDocClassProtection = DocClassProtectorUtils.getUserRightList(request, docclassId, protectionSource);
			request.setAttribute("alDocClassProtection", alDocClassProtection);
			request.setAttribute("docclassId", docclassId);
			request.setAttribute("protectionSource",protectionSource);
		}
		return 	mapping.findForward("showNewDocClassProtections");
	}
	/**
	 * Builds a condition on the index column named idx000 followed by the index id, for example
	 * idx0007 for id 7. A value comparison gives column, operator and single-quoted value with
	 * embedded quotes doubled, such as idx0007 = 'it''s'. The IN operator gives a quoted list
	 * instead. The two organizational-unit types store only the column name, and any other type
	 * returns null.
	 */
	private String prepareCondition(ProtectionForm protectionForm,
			String conditionType) {
		String sCondition = null;
		if(conditionType.compareTo("compareValues") == 0){
			String sIndexId = "idx000"+protectionForm.getIndexId();
			String sValue = protectionForm.getIndexValues();
			// For LIKE, each * in the value becomes %, so ab* is stored as ab%.
			if(protectionForm.getVarOperator().compareToIgnoreCase("LIKE") == 0) 
			{
//				zastapienie wszystkich znaczkow * znakiem procent
				if (sValue.indexOf("*") != -1 || sValue.indexOf("%") != -1)
				{
					sValue = sValue.replace('*', '%');
				}
			}else if(protectionForm.getVarOperator().compareToIgnoreCase("IN") == 0){
				// Each line of the value becomes one quoted item. Blank lines are skipped and the
				// trailing comma is removed, so the lines a and it's give idx0007 IN
				// ('a','it''s').
				String[] sValueLines = sValue.split("\r\n|[\n\r\u2028\u2029\u0085\f]");
				StringBuilder sbCondition = new StringBuilder(sIndexId);
				sbCondition.append(" IN (");
				for(String sValueLine : sValueLines){
					if(!Tools.isNullOrEmpty(sValueLine)){
						sbCondition.append("'");
						sbCondition.append(sValueLine.replace("'", "''"));
						sbCondition.append("',");
					}
				}
				if(sbCondition.charAt(sbCondition.length()-1) == ','){
					sbCondition.deleteCharAt(sbCondition.length()-1);
				}
				sbCondition.append(")");
				sCondition = sbCondition.toString();
			} 
			
			// Reached for every operator except IN, including LIKE after its wildcard change.
			if (sCondition == null)
			{
				sCondition = sIndexId+" "+protectionForm.getVarOperator()+" '"+sValue.replace("'", "''")+"'";
			}
			
		}else if(conditionType.compareTo("userOuDocuments") == 0){
			String sIndexId = "idx000"+protectionForm.getIndexId();
			sCondition = sIndexId;
		}else if(conditionType.compareTo("userSubOuDocuments") == 0){
			String sIndexId = "idx000"+protectionForm.getIndexId();
			sCondition = sIndexId;
		}
		return sCondition;
	}
	/**
	 * Levels nest: read grants read, modify grants modify and read, and delete grants all three;
	 * any other level grants none of them. The release right depends on the two add-document
	 * flags: both together give release, and one alone gives release.archive or release.process.
	 * The printing and show-all flags add printing and tasks. The refreshed rights list is then
	 * put on the request.
	 */
	private void addRight(HttpServletRequest request,ProtectionForm protectionForm, String docclassId, String protectionSource,boolean bGroup){
		if(protectionForm.getRightLevel().compareTo("read") == 0)
		{
			Authorization.AddRight("System.Archive.DocClasses."
					+ docclassId + "." + protectionForm.getRightLevel(),
					protectionForm.getUserName(), bGroup, true);
		}
		if(protectionForm.getRightLevel().compareTo("modify") == 0)
		{
			Authorization.AddRight("System.Archive.DocClasses."
					+ docclassId + "." + protectionForm.getRightLevel(),
					protectionForm.getUserName(), bGroup, true);
			Authorization.AddRight("System.Archive.DocClasses."
					+ docclassId + "." +"read",
					protectionForm.getUserName(), bGroup, true);
		}
		if(protectionForm.getRightLevel().compareTo("delete") == 0)
		{
			Authorization.AddRight("System.Archive.DocClasses."
					+ docclassId + "." + protectionForm.getRightLevel(),
					protectionForm.getUserName(), bGroup, true);
			Authorization.AddRight("System.Archive.DocClasses."
					+ docclassId + "." +"modify",
					protectionForm.getUserName(), bGroup, true);
			Authorization.AddRight("System.Archive.DocClasses."
					+ docclassId + "." +"read",
					protectionForm.getUserName(), bGroup, true);
		}
		if(protectionForm.getAddDocumentInArchive() || protectionForm.getAddDocumentInProcess())
		{
			if(protectionForm.getAddDocumentInArchive() && protectionForm.getAddDocumentInProcess()){
				Authorization.addRight("System.Archive.DocClasses."+ docclassId
						+ ".release", protectionForm.getUserName(), bGroup);
			}else if(protectionForm.getAddDocumentInArchive()){
				Authorization.addRight("System.Archive.DocClasses."+ docclassId
						+ ".release.archive", protectionForm.getUserName(), bGroup);
			}else if(protectionForm.getAddDocumentInProcess()){
				Authorization.addRight("System.Archive.DocClasses."+ docclassId
						+ ".release.process", protectionForm.getUserName(), bGroup);
			}
		}
		if(protectionForm.getPrintingRight())
		{
			Authorization.addRight("System.Archive.DocClasses."+ docclassId
					+ ".printing", protectionForm.getUserName(), bGroup);

		}
		if(protectionForm.getShowAllDocumentsRight()){
			Authorization.addRight("System.Archive.DocClasses."+ docclassId
					+ ".tasks", protectionForm.getUserName(), bGroup);
		}
		ArrayList<DocClassProtection> alDocClassProtection = DocClassProtectorUtils.getUserRightList(request, docclassId, protectionSource);
		request.setAttribute("alDocClassProtection", alDocClassProtection);
	}
	
	
	/**
	 * Accepts the trimmed operator only if the whole text matches one of the listed comparisons,
	 * ignoring case. NOT LIKE may have any whitespace between its words, while something like
	 * BETWEEN is rejected.
	 */
	static boolean isAllowedOperator(String sOperator){
		return sOperator != null && sOperator.trim().matches("(?i)=|<>|!=|<|>|<=|>=|(NOT\\s+)?LIKE|IN");
	}
	
	/**
	 * Value comparisons need both an index id and values, the two organizational-unit types need
	 * an index id, and the three process types need neither. Any other type fails.
	 */
	private boolean areRelevantConditionTypeSettings(String conditionType, String indexValues,String indexId){
		if(conditionType.equals("compareValues") && !Tools.isNullOrEmpty(indexId) && !Tools.isNullOrEmpty(indexValues)){
			return true;
		}else if((conditionType.equals("userOuDocuments") || conditionType.equals("userSubOuDocuments")) && !Tools.isNullOrEmpty(indexId)){
			return true;
		}else if(conditionType.equals("userProcessesDocuments") || conditionType.equals("userOuProcessesDocuments") || conditionType.equals("userSubOuProcessesDocuments")){
			return true;
		}else{
			return false;
		}
	}
}
