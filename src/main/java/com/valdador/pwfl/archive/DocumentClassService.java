/*
 * Reads, creates and updates document classes, filters them by user rights, and resolves each
 * class's file folder.
 */
package com.valdador.pwfl.archive;

import java.util.List;

public interface DocumentClassService {

	DocumentClass get(Long id, String... joins);

	List<DocumentClass> getAll(String... joins);

	DocumentClass getDocumentClass(String name, String... joins);

	List<DocumentClass> getDocumentClassesForUser(String userName);

	void createDocumentClass(DocumentClass documentClass);

	void updateDocumentClass(DocumentClass documentClass);

	String getFullPathForDocClass(Long documentClassId);
}
