/*
 * Holds the subject, template path, variables and attachment paths for one message, and renders
 * the body on demand. The template file is read from disk on each getBody call, so edits to it
 * appear in the next message.
 */
package com.valdador.cuf.mail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Treść wiadomości z szablonu (plik HTML). Znaczniki @zmienna@ i ${zmienna} są zastępowane wartościami zmiennych.
 */
public class TemplateMailContent {

	private String subject;
	private String templatePath;
	/**
	 * Variables and attachments start empty. The setters replace these collections, and the
	 * getters return the live collections, so callers can add to them.
	 */
	private Map<String, String> variables = new HashMap<String, String>();
	private List<String> attachments = new ArrayList<String>();

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTemplatePath() {
		return templatePath;
	}

	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public void setVariables(Map<String, String> variables) {
		this.variables = variables;
	}

	/** Ścieżki plików załączników. */
	public List<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}

	/** Treść szablonu z podstawionymi zmiennymi. */
	public String getBody() throws IOException {
		// The template is read as UTF-8 on every call; a missing file throws IOException.
		String body = FileUtils.readFileToString(new File(templatePath), "UTF-8");
		// A null map leaves the template unchanged.
		if (variables != null) {
			for (Map.Entry<String, String> var : variables.entrySet()) {
				// A null value inserts an empty string. For example, name=Ann turns both @name@
				// and ${name} into Ann, while markers for names not in the map stay as they are.
				String value = var.getValue() != null ? var.getValue() : "";
				body = body.replace("@" + var.getKey() + "@", value).replace("${" + var.getKey() + "}", value);
			}
		}
		return body;
	}
}
