/*
 * Lists the index definitions of one document class.
 */
package com.valdador.pwfl.archive;

import java.util.List;

public interface DocumentClassIndexFinder {

	List<DocumentClassIndex> findByDocumentClass(Long documentClassId);
}
