/*
 * Struts form bean for a document upload. The framework fills the fields through the setters, and
 * validateForm checks only the two values an upload cannot do without: the file and the document
 * class. The other fields are strings carried as submitted, with no parsing or checks here.
 */
package com.talrarex.struts.form;

import com.valdador.pwfl.i18n.MessageHelper;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;

/**
 * Wgranie dokumentu do archiwum lub procesu: plik, klasa dokumentów, wartości indeksów
 * ("id=wartość&..." zakodowane jak w URL), zadanie i proces.
 */
public class StrutsUploadForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private FormFile theFile;
	private String docclassId;
	private String values;
	private String activityId;
	private String processKey;
	private String asNewVersion;
	private String description;

	/**
	 * Sprawdza formularz; zwraca komunikat o błędzie albo "", gdy formularz jest poprawny.
	 */
	public String validateForm() {
		// The file is checked first, so when both file and class are missing only the file message
		// is returned. A file name of only spaces counts as no file.
		if (theFile == null || theFile.getFileName() == null || theFile.getFileName().trim().isEmpty()) {
			return MessageHelper.getMessage("Nie_wybrano_pliku");
		}
		if (docclassId == null || docclassId.trim().isEmpty()) {
			return MessageHelper.getMessage("Nie_wybrano_klasy_dokumentow");
		}
		// Success is the empty string, not null, so callers test for emptiness.
		return "";
	}

	public FormFile getTheFile() {
		return theFile;
	}

	public void setTheFile(FormFile theFile) {
		this.theFile = theFile;
	}

	public String getDocclassId() {
		return docclassId;
	}

	public void setDocclassId(String docclassId) {
		this.docclassId = docclassId;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getProcessKey() {
		return processKey;
	}

	public void setProcessKey(String processKey) {
		this.processKey = processKey;
	}

	public String getAsNewVersion() {
		return asNewVersion;
	}

	public void setAsNewVersion(String asNewVersion) {
		this.asNewVersion = asNewVersion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
