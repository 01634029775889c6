/*
 * Holds the fields of a document class form as plain properties that Struts fills from request
 * parameters and actions read back; it performs no validation and keeps its values on reset.
 */
package com.talrarex.struts.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AddDocClassesForm extends ActionForm 
{
	private String docclassEncoding;
	/**
	 * Three separate expiration values are kept side by side; nothing here relates them to each
	 * other or to expireDocumentType.
	 */
	private String docclassExpiretion;
	private String docclassExpiretion2;
	private String docclassExpiretion3;
	private String directoryName;
	private String docclassId;
	private String docclassName;
	private String docclassDescr;
	/**
	 * The only non-String field; as a Long it stays null until a size is set.
	 */
	private Long maxFileSize;
	private String docclassComperssing;
	private String expireDocumentType;
	/**
	 * Cipher algorithm and key length are plain strings; no check here ties a key length to the
	 * chosen algorithm.
	 */
	private String cipherAlgorithm;
	private String keyLenght;
	
	/**
	 * Indexing and printing settings are held as strings, not booleans.
	 */
	private String docclassIndexing;
	private String docclassPrinting;
	

	public String getDocclassIndexing() {
		return docclassIndexing;
	}

	public void setDocclassIndexing(String docclassIndexing) {
		this.docclassIndexing = docclassIndexing;
	}

	/**
	 * Returning null tells Struts that validation found no errors, so every submitted value
	 * reaches the action.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		return null;

	}

	/**
	 * Leaves every field as it was, so a reused form instance keeps values that a new request does
	 * not send.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {

	}
	
	public String getDocclassEncoding() {
		return docclassEncoding;
	}

	public void setDocclassEncoding(String docclassEncoding) {
		this.docclassEncoding = docclassEncoding;
	}
	
	public String getDocclassExpiretion() {
		return docclassExpiretion;
	}

	public void setDocclassExpiretion(String docclassExpiretion) {
		this.docclassExpiretion = docclassExpiretion;
	}
	
	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}
	
	public String getDocclassName() {
		return docclassName;
	}

	public void setDocclassName(String docclassName) {
		this.docclassName = docclassName;
	}

	public String getDocclassDescr() {
		return docclassDescr;
	}

	public void setDocclassDescr(String docclassDescr) {
		this.docclassDescr = docclassDescr;
	}

	public Long getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(Long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public String getDocclassComperssing() {
		return docclassComperssing;
	}

	public String getDocclassPrinting() {
		return docclassPrinting;
	}

	public void setDocclassPrinting(String docclasPrinting) {
		docclassPrinting = docclasPrinting;
	}

	public void setDocclassComperssing(String docclassComperssing) {
		this.docclassComperssing = docclassComperssing;
	}

	public String getDocclassExpiretion2() {
		return docclassExpiretion2;
	}

	public void setDocclassExpiretion2(String docclassExpiretion2) {
		this.docclassExpiretion2 = docclassExpiretion2;
	}

	public String getDocclassExpiretion3() {
		return docclassExpiretion3;
	}

	public void setDocclassExpiretion3(String docclassExpiretion3) {
		this.docclassExpiretion3 = docclassExpiretion3;
	}
	
	public String getExpireDocumentType() {
		return expireDocumentType;
	}

	public void setExpireDocumentType(String expireDocumentType) {
		this.expireDocumentType = expireDocumentType;
	}

	public String getDocclassId() {
		return docclassId;
	}

	public void setDocclassId(String docclassId) {
		this.docclassId = docclassId;
	}
	
	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}

	public void setCipherAlgorithm(String cipherAlgorithm) {
		this.cipherAlgorithm = cipherAlgorithm;
	}

	public String getKeyLenght() {
		return keyLenght;
	}

	public void setKeyLenght(String keyLenght) {
		this.keyLenght = keyLenght;
	}
	

	
}
