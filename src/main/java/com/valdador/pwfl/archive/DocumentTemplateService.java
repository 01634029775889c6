/*
 * Looks up a document template by name, with optional join names, and lists the templates for a
 * process definition id.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.DocumentTemplateTable;

import java.util.List;

public interface DocumentTemplateService {

	DocumentTemplateTable getByName(String name, String... joins);

	List<DocumentTemplateTable> getAllDocumentTemplatesForProcess(String processDefId);
}
