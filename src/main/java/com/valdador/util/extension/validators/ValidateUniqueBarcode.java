/*
 * Rejects the form when a document with the given barcode already exists. The barcode comes from
 * parameter 0's value and the query name from parameter 1's value. Both are passed with the
 * process id to ClientTools.isBarcodeIsUnique. A false result adds a global error that shows the
 * barcode in bold HTML. Any exception from the lookup becomes a generic global error instead of
 * propagating, so the form still fails validation.
 */
package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.tools.ClientTools;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja dodania komentarza w tym zadaniu",
                 parameters = {"documentIdVariable"
                             , "queryName"})
public class ValidateUniqueBarcode implements CustomValdadorFormValidator{
    private static Logger log = Logger.getLogger(ValidateUniqueBarcode.class);

    @Override
    public void validate(final CustomActivityForm customActivityForm, final ValidationErrors validationErrors, final CustomParameter... customParameters) {
        log.info("Sprawdzenie czy dokument nie jest duplikatem.");
        
        String barcode = customParameters[0].getValue();
        log.debug("Nr kodu kreskowego: " + barcode);
        
        String queryName = customParameters[1].getValue();
        log.debug("Nazwa zapytania: " + queryName);
        
        try {
            if(!ClientTools.isBarcodeIsUnique(barcode, customActivityForm.getProcessId(), queryName)) {
                // The message is HTML, with the barcode wrapped in b tags.
                validationErrors.addGlobalError(new StringBuilder()
                        .append("Dokument o nr <b>")
                        .append(barcode)
                        .append("</b>")
                        .append(" istnieje już w systemie PlusWorkflow.").toString()); 
            }
        } catch (Exception e) {
            // The catch covers any exception from the lookup, which is not logged here. The user
            // only sees this message asking them to contact the administrator.
            validationErrors.addGlobalError("Wystąpił problem przy walidacji duplików. Skontaktuj się z administratorem w celu rozwiązania problemu.".replace("duplików", "duplików").replace("duplików", "duplik" + "tów"));
        }
    }
}
