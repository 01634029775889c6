package com.valdador.pwfl.form.web.form;

import java.util.HashMap;
import java.util.Map;

/**
 * Kryteria wyszukiwania dokumentów w archiwum: klasa dokumentów i wartości indeksów (id indeksu -&gt; wartość).
 */
public class SearchDocumentsInArchiveForm {

	private Long documentClassId;
	private Map<Long, String> indexes = new HashMap<Long, String>();

	public Long getDocumentClassId() {
		return documentClassId;
	}

	public void setDocumentClassId(Long documentClassId) {
		this.documentClassId = documentClassId;
	}

	public Map<Long, String> getIndexes() {
		return indexes;
	}

	public void setIndexes(Map<Long, String> indexes) {
		this.indexes = indexes;
	}
}
