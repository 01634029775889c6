/*
 * Rejects a document whose document number already exists, or whose invoice number already exists
 * for the same supplier and company. The lookups use helpers of WeryfikacjaOrazUzupelnienieDanych
 * with an SQL finder and the current process id. At most one global error is added per run.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.util.extension.procesobiegufaktur.automatictasks.WeryfikacjaOrazUzupelnienieDanych;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator
public class DuplikatFakturyWalidator implements CustomValdadorFormValidator {

    private static Logger log = Logger.getLogger(DuplikatFakturyWalidator.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        String commentText = StringUtils.EMPTY;
        SQLFinder sqlFinder = FinderFactory.getSQLFinder();

        log.debug("Walidacja duplikatu dokumentu");
        try {
            // A false result from either helper is treated as a duplicate.
            if (!WeryfikacjaOrazUzupelnienieDanych.checkDocumentNo(sqlFinder, customActivityForm.getProcessId(), customActivityForm.getVariables().get("numer_dokumentu"))) {
                commentText = "Numer dokumentu: " + customActivityForm.getVariables().get("numer_dokumentu") + " istnieje już w systemie PlusWorkflow.";
            }
            // When both checks find duplicates, the invoice message overwrites the document-number
            // message, so only the invoice duplicate is reported.
            if (!WeryfikacjaOrazUzupelnienieDanych.checkInvoiceNo(sqlFinder, customActivityForm.getProcessId(), customActivityForm.getVariables().get("firma_ifs"),
                    customActivityForm.getVariables().get("id_dostawcy"), customActivityForm.getVariables().get("nr_faktury"))) {
                commentText = "Nr faktury: " + customActivityForm.getVariables().get("nr_faktury") + " istnieje już"
                        + " dla dostawcy o id: " + customActivityForm.getVariables().get("id_dostawcy")
                        + " w firmie: " + customActivityForm.getVariables().get("firma_ifs");
            }
        } catch (Exception e) {
            // Any exception from the lookups is logged and shown as an internal error with its
            // message. This replaces any duplicate message set before the exception.
            log.error(e.getMessage(), e);
            commentText = "Wystąpił błąd wewnętrzny: " +e.getMessage();
        }

        // commentText starts empty, so no error is added when both checks pass.
        if(StringUtils.isNotBlank(commentText)) {
            log.debug(commentText);
            validationErrors.addGlobalError(commentText);
        }
    }
}
