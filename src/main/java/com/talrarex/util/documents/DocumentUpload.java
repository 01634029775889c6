/*
 * Adds an uploaded document's file to the full-text index, either from the stored file or from OCR
 * text, only when the document class is given and has indexing switched on; otherwise nothing
 * happens.
 */
package com.talrarex.util.documents;

import com.talrarex.util.FullTextSearch.IndexFiles;
import com.valdador.pwfl.archive.DocumentClass;

/**
 * Indeksowanie pełnotekstowe dodanego dokumentu (gdy klasa dokumentów ma włączone indeksowanie).
 */
public class DocumentUpload {

    private DocumentUpload() {
    }

    public static void setFullIndexSearch(Long fileId, Long documentId, DocumentClass dc) {
        if (dc != null && dc.isIndexing()) {
            // Ids are passed as strings; String.valueOf turns a null id into "null".
            IndexFiles.addFile(fileId, String.valueOf(documentId), String.valueOf(dc.getId()));
        }
    }

    /** Indeksuje treść rozpoznaną przez OCR. */
    public static void setFullIndexSearchWithOCR(Long fileId, Long documentId, DocumentClass dc, String ocrContent) {
        if (dc != null && dc.isIndexing()) {
            // The OCR variant also passes the class's index path and the recognized text.
            IndexFiles.addFileOCR(dc.getIndexPath(), ocrContent, String.valueOf(fileId), String.valueOf(documentId), String.valueOf(dc.getId()));
        }
    }
}
