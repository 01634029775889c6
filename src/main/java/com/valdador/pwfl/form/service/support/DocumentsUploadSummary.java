/*
 * Collects one upload's outcome in two lists filled through the add methods. The getters return
 * the live lists rather than copies, so changes a caller makes to them show up here.
 */
package com.valdador.pwfl.form.service.support;

import com.valdador.pwfl.archive.WfDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * Podsumowanie przesłania dokumentów: dodane dokumenty i komunikaty o plikach odrzuconych.
 */
public class DocumentsUploadSummary {

	private final List<WfDocument> documents = new ArrayList<WfDocument>();
	private final List<String> messages = new ArrayList<String>();

	public void addDocument(WfDocument document) {
		documents.add(document);
	}

	public void addMessage(String message) {
		messages.add(message);
	}

	/**
	 * True once any rejection message was added, even when documents were added as well.
	 */
	public boolean hasMessages() {
		return !messages.isEmpty();
	}

	public List<String> getMessages() {
		return messages;
	}

	public List<WfDocument> getDocuments() {
		return documents;
	}
}
