/*
 * Value object for a document: its row id, its class id, the stored WfFile, expiry data and the
 * list of indexes. Indexes are found by exact name with a linear scan. setIndexValue only changes
 * the values of indexes already present, so the list must be filled first, as
 * WfDocumentTransformer does, before values are set and saved through
 * DocumentService.updateDocument.
 */
package com.valdador.pwfl.archive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Dokument archiwum: rekord tabeli indeksów klasy (id) wraz z plikiem i wartościami indeksów.
 */
public class WfDocument {

	private Long id;
	private Long documentClassId;
	private WfFile file;
	private Date expirationDate;
	private boolean expired;
	/**
	 * Starts empty, so on a new document getIndex returns null for every name and setIndexValue
	 * throws.
	 */
	private List<IndexInfo> indexes = new ArrayList<IndexInfo>();

	public IndexInfo getIndex(String name) {
		for (IndexInfo index : indexes) {
			// Indexes with a null name are skipped, and when names repeat the first match wins.
			if (index.getName() != null && index.getName().equals(name)) {
				return index;
			}
		}
		return null;
	}

	/**
	 * Ustawia wartość indeksu o podanej nazwie (zapis przez DocumentService.updateDocument).
	 */
	public void setIndexValue(String name, Object value) {
		IndexInfo index = getIndex(name);
		if (index == null) {
			// An unknown name fails here instead of adding a new index.
			throw new IllegalArgumentException("Dokument nie ma indeksu o nazwie: " + name);
		}
		index.setValue(value);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getDocumentClassId() {
		return documentClassId;
	}

	public void setDocumentClassId(Long documentClassId) {
		this.documentClassId = documentClassId;
	}

	public WfFile getFile() {
		return file;
	}

	public void setFile(WfFile file) {
		this.file = file;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public List<IndexInfo> getIndexes() {
		return indexes;
	}

	public void setIndexes(List<IndexInfo> indexes) {
		this.indexes = indexes;
	}
}
