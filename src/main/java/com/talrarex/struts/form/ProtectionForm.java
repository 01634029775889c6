/*
 * Carries the settings of a protection rights form between a page and its action: right level, the
 * user or group it applies to, separate add-document flags for archive and process, further right
 * flags, and an index condition. getAddDocument combines the two add flags into one answer that is
 * true only when both are set.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ProtectionForm extends ActionForm {

	private String rightLevel;
	private String userName;
	private Boolean addDocumentInArchive;
	private Boolean addDocumentInProcess;
	
	
	/**
	 * The group marker is held as a String, so callers compare its text rather than test a
	 * Boolean.
	 */
	private String isGroup;
	


	private Boolean conditionRight;
	
	private Boolean printingRight;
	private Boolean showAllDocumentsRight; 
	
	private String indexId;
	private String varOperator;
	private String indexValues;
	
	private String conditionType;
	
	private String protector;

	
	/**
	 * Returning null reports no validation errors to Struts.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;

	}

	/**
	 * Only the two add-document flags are reset to false before population, because an unticked
	 * checkbox sends no parameter and would otherwise keep its old value; conditionRight,
	 * printingRight and showAllDocumentsRight are not reset.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		addDocumentInArchive = false;
		addDocumentInProcess = false;
	}

	public String getRightLevel() {
		return rightLevel;
	}

	public void setRightLevel(String rightLevel) {
		this.rightLevel = rightLevel;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Boolean getAddDocument() {
		// Null counts as false: archive TRUE with process null gives false, and only TRUE with
		// TRUE gives true.
		return Boolean.TRUE.equals(addDocumentInArchive) && Boolean.TRUE.equals(addDocumentInProcess);
	}
	
	public Boolean getAddDocumentInArchive() {
		return addDocumentInArchive;
	}

	public void setAddDocumentInArchive(Boolean addDocumentInArchive) {

		this.addDocumentInArchive = addDocumentInArchive;
	}

	public Boolean getAddDocumentInProcess() {
		return addDocumentInProcess;
	}

	public void setAddDocumentInProcess(Boolean addDocumentInProcess) {
		this.addDocumentInProcess = addDocumentInProcess;
	}
	
	public String getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}

	

	public Boolean getConditionRight() {
		return conditionRight;
	}

	public void setConditionRight(Boolean conditionRight) {
		this.conditionRight = conditionRight;
	}

	public String getIndexId() {
		return indexId;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

	public String getVarOperator() {
		return varOperator;
	}

	public String getProtector() {
		return protector;
	}

	public void setProtector(String protector) {
		this.protector = protector;
	}
	public void setVarOperator(String varOperator) {
		this.varOperator = varOperator;
	}

	public String getIndexValues() {
		return indexValues;
	}

	public void setIndexValues(String indexValues) {
		this.indexValues = indexValues;
	}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}
	
	public Boolean getPrintingRight() {
		return printingRight;
	}

	public void setPrintingRight(Boolean printingRight) {
		this.printingRight = printingRight;
	}

	public Boolean getShowAllDocumentsRight() {
		return showAllDocumentsRight;
	}

	public void setShowAllDocumentsRight(Boolean showAllDocumentsRight) {
		this.showAllDocumentsRight = showAllDocumentsRight;
	}
	
}
