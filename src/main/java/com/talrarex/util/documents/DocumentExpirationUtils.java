/*
 * Scans every document class for documents not yet marked expired and marks those whose stored
 * expiration date lies before the moment the scan started.
 */
package com.talrarex.util.documents;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.util.DocumentData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Oznaczanie przeterminowanych dokumentów archiwum.
 */
public class DocumentExpirationUtils {

    private static Logger log = Logger.getLogger(DocumentExpirationUtils.class);

    /** Sprawdza dokumenty wszystkich klas i oznacza te, których data ważności minęła. */
    public void test() {
        // One timestamp for the whole run, so every document is compared against the same moment.
        Date now = new Date();
        // SimpleDateFormat isn't thread-safe; here it is created per call and used only inside
        // this loop.
        SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
        for (DocClassTable docClass : new DBManagement().GetAllDocClasses()) {
            for (DocumentData document : DBManagement.getNotExpiredDocuments(docClass)) {
                // Documents without an expiration date never expire.
                if (StringUtils.isBlank(document.getSExpirationDate())) {
                    continue;
                }
                try {
                    if (sdf.parse(document.getSExpirationDate()).before(now)) {
                        DBManagement.markAsExpiredDocument(document);
                    }
                } catch (ParseException e) {
                    log.error("Nieprawidlowa data waznosci dokumentu " + document.getLDocumentId(), e);
                }
            }
        }
    }
}
