/*
 * Row model for one user's or group's rights on a document class, with getters shaped for an HTML
 * table. Each boolean-like flag comes back as a yes or no image tag, and the right level comes
 * back as a label translated through the I18N in oMessage. A flag counts as set only when it is
 * exactly "true"; any other value, null included, renders the no image. setAddDocument also
 * overwrites the archive and process variants, so those must be set after it to hold different
 * values.
 */
package com.talrarex.util;

import com.talrarex.i18n.I18N;

public class DocClassProtection {

	/**
	 * Default translator; DocClassProtectorUtils replaces it with a request-bound I18N before the
	 * rows are returned.
	 */
	private I18N oMessage = new I18N();
	private String docclassId;
	private String userName;
	private String isGroup;
	private String rightLevel;
	private String addDocument;
	private String addDocumentInArchive;
	private String addDocumentInProcess;
	private String conditionalRights;
	private String printingRights;
	private String showAllDocumentsRight;
	/**
	 * Protector class name for interface-based protection, set by the single-argument constructor
	 * or by setProtector.
	 */
	private String protector;
	
	public DocClassProtection(String userName, String rightLevel, String addDocument)
	{
		this.userName = userName;
		this.rightLevel = rightLevel;
		this.addDocument = addDocument;
		// One flag seeds all three add-document rights, the same way setAddDocument does.
		this.addDocumentInArchive = addDocument;
		this.addDocumentInProcess = addDocument;
	}
	
	/**
	 * Interface-protection row: only the protector is set, so every flag getter renders the no
	 * image and getRightLevel returns null.
	 */
	public DocClassProtection(String protector)
	{
		this.protector = protector;
	}
	
	public String getAddDocument() {
		if(addDocument != null && addDocument.compareTo("true") == 0)
		{
			return "<IMG id=\"img\" src=\"pages/images/yes.gif\"></IMG>";
		}
		else
		{
			return "<IMG id=\"img\" src=\"pages/images/no.gif\"></IMG>";
		}
	}
	/**
	 * Also overwrites the archive and process flags; call their own setters afterwards to keep
	 * different values.
	 */
	public void setAddDocument(String addDocument) {
		this.addDocument = addDocument;
		this.addDocumentInArchive = addDocument;
		this.addDocumentInProcess = addDocument;
	}
	/**
	 * Maps the stored codes read, modify and delete to the message keys Odczyt, Modyfikacja and
	 * Usuwanie; any other value, null included, is returned as stored.
	 */
	public String getRightLevel() {
		if(rightLevel != null && rightLevel.compareTo("read") == 0)
		{
			return oMessage.getString("Odczyt");
		}
		else if (rightLevel != null && rightLevel.compareTo("modify") == 0)
		{
			return oMessage.getString("Modyfikacja");
		}
		else if (rightLevel != null && rightLevel.compareTo("delete") == 0)
		{
			return oMessage.getString("Usuwanie");
		}
		else
		{
			return rightLevel;
		}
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
	/**
	 * Raw stored flag, for callers that need the value rather than the image tag from getIsGroup.
	 */
	public String getIsGroupVar() {
		return this.isGroup;
	}
	public String getIsGroup() {
		if(isGroup != null && isGroup.compareTo("true") == 0)
		{
			return "<IMG id=\"img\" src=\"pages/images/yes.gif\"></IMG>";
		}
		else
		{
			return "<IMG id=\"img\" src=\"pages/images/no.gif\"></IMG>";
		}
	}
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
	public String getDocclassId() {
		return docclassId;
	}
	public void setDocclassId(String docclassId) {
		this.docclassId = docclassId;
	}

	/**
	 * @return the addDocumentInArchive image
	 */
	public String getAddDocumentInArchive() {
		if(addDocumentInArchive != null && addDocumentInArchive.compareTo("true") == 0)
		{
			return "<IMG id=\"img\" src=\"pages/images/yes.gif\"></IMG>";
		}
		else
		{
			return "<IMG id=\"img\" src=\"pages/images/no.gif\"></IMG>";
		}
	}

	/**
	 * @param addDocumentFromArchive the addDocumentFromArchive to set
	 */
	public void setAddDocumentInArchive(String addDocumentFromArchive) {
		this.addDocumentInArchive = addDocumentFromArchive;
	}

	/**
	 * @return the addDocumentInProcess image
	 */
	public String getAddDocumentInProcess() {
		if(addDocumentInProcess != null && addDocumentInProcess.compareTo("true") == 0)
		{
			return "<IMG id=\"img\" src=\"pages/images/yes.gif\"></IMG>";
		}
		else
		{
			return "<IMG id=\"img\" src=\"pages/images/no.gif\"></IMG>";
		}
	}

	/**
	 * @param addDocumentFromProcess the addDocumentFromProcess to set
	 */
	public void setAddDocumentInProcess(String addDocumentFromProcess) {
		this.addDocumentInProcess = addDocumentFromProcess;
	}
	
	public String getConditionalRights() {
		if(this.conditionalRights != null && this.conditionalRights.compareTo("true") == 0)
		{
			return "<IMG id=\"img\" src=\"pages/images/yes.gif\"></IMG>";
		}
		else
		{
			return "<IMG id=\"img\" src=\"pages/images/no.gif\"></IMG>";
		}
	}
	public void setConditionalRights(String conditionalRights) {
		this.conditionalRights = conditionalRights;
	}
	
	public String getPrintingRights()
	{
		if(this.printingRights != null && this.printingRights.equals("true"))
		{
			return "<IMG id=\"img\" src=\"pages/images/yes.gif\"></IMG>";
		}
		else
		{
			return "<IMG id=\"img\" src=\"pages/images/no.gif\"></IMG>";
		}
	}
	
	public void setPrintingRights(String printingRights)
	{
		this.printingRights = printingRights;
	}
	
	public String getShowAllDocumentsRight()
	{
		if(this.showAllDocumentsRight != null && this.showAllDocumentsRight.equals("true"))
		{
			return "<IMG id=\"img\" src=\"pages/images/yes.gif\"></IMG>";
		}
		else
		{
			return "<IMG id=\"img\" src=\"pages/images/no.gif\"></IMG>";
		}
	}
	
	public void setShowAllDocumentsRight(String showAllDocumentsRight)
	{
		this.showAllDocumentsRight = showAllDocumentsRight;
	}

	/**
	 * @return the oMessage
	 */
	public I18N getoMessage() {
		return oMessage;
	}

	/**
	 * @param oMessage the oMessage to set
	 */
	public void setoMessage(I18N oMessage) {
		this.oMessage = oMessage;
	}

	public String getProtector() {
		return protector;
	}

	public void setProtector(String protector) {
		this.protector = protector;
	}
};
