/*
 * Carries the redrawn document panels as a list of strings next to the inherited success flag and
 * message. The list is null until set.
 */
package com.valdador.pwfl.form.web.result;

import java.util.List;

/**
 * Odpowiedź z odświeżonymi panelami dokumentów zadania.
 */
public class RefreshDocumentsViewResult extends SubmitResult {

	private List<String> documentViewPanels;

	public List<String> getDocumentViewPanels() {
		return documentViewPanels;
	}

	public void setDocumentViewPanels(List<String> documentViewPanels) {
		this.documentViewPanels = documentViewPanels;
	}
}
