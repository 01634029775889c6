/*
 * Builds Lucene documents for the full-text index from archive files. Both factory methods start
 * from the same three id fields, stored and not analyzed so they can be matched exactly.
 * NewDocument adds the path, modification time, name and the text extracted from the stream, while
 * NewDocumentOCR adds only the text it is given.
 */
package com.talrarex.util.FullTextSearch;

import com.valdador.pwfl.archive.WfFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Dokument indeksu pełnotekstowego dla pliku archiwum. Pola: physical_id (plik), document_id, type_id
 * (klasa dokumentów), path, modified, contents (treść: pliki tekstowe, docx, albo tekst z OCR).
 */
public class FileDocument {

    private static Logger log = Logger.getLogger(FileDocument.class);

    private FileDocument() {
    }

    public static Document NewDocument(File f, String physicalID, String documentID, String typeID, InputStream is, WfFile wfFile)
            throws IOException {
        Document doc = newDocument(physicalID, documentID, typeID);
        doc.add(new Field("path", f.getPath(), Field.Store.YES, Field.Index.NOT_ANALYZED));
        // Minute resolution gives a sortable string such as yyyyMMddHHmm, so changes within the
        // same minute are not told apart.
        doc.add(new Field("modified", DateTools.timeToString(f.lastModified(), DateTools.Resolution.MINUTE), Field.Store.YES,
                Field.Index.NOT_ANALYZED));
        // The archive file name wins over the name on disk, and it also decides which extractor
        // extractText uses.
        String name = wfFile != null && wfFile.getFileName() != null ? wfFile.getFileName() : f.getName();
        doc.add(new Field("name", name, Field.Store.YES, Field.Index.ANALYZED));
        // Contents are analyzed but not stored, so they can be searched but cannot be read back
        // from the index.
        doc.add(new Field("contents", extractText(name, is), Field.Store.NO, Field.Index.ANALYZED));
        return doc;
    }

    public static Document NewDocumentOCR(String content, String physicalID, String documentID, String typeID) {
        Document doc = newDocument(physicalID, documentID, typeID);
        doc.add(new Field("contents", content, Field.Store.NO, Field.Index.ANALYZED));
        return doc;
    }

    private static Document newDocument(String physicalID, String documentID, String typeID) {
        Document doc = new Document();
        doc.add(new Field("physical_id", physicalID, Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(new Field("document_id", documentID, Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(new Field("type_id", typeID, Field.Store.YES, Field.Index.NOT_ANALYZED));
        return doc;
    }

    private static String extractText(String name, InputStream is) throws IOException {
        // Without a stream there is nothing to read, and the document gets empty contents.
        if (is == null) {
            return "";
        }
        // The extension test ignores case, so "REPORT.DOCX" is read as docx.
        String lower = name.toLowerCase();
        if (lower.endsWith(".docx")) {
            XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(is));
            try {
                return extractor.getText();
            } finally {
                // Closing in finally releases the extractor even when getText fails.
                extractor.close();
            }
        }
        if (lower.endsWith(".txt") || lower.endsWith(".csv") || lower.endsWith(".xml") || lower.endsWith(".html") || lower.endsWith(".htm")) {
            return IOUtils.toString(is, "UTF-8");
        }
        log.debug("Brak ekstrakcji tresci dla pliku " + name + ", indeksowana jest nazwa");
        // Other file types index only their name and metadata fields, with empty contents.
        return "";
    }
}
