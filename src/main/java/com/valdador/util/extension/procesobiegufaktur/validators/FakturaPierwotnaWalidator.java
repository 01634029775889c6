/*
 * Requires the original invoice field to be filled when the document is marked as a correction,
 * and puts the error on that field.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator
public class FakturaPierwotnaWalidator implements CustomValdadorFormValidator {
    private static Logger log = Logger.getLogger(FakturaPierwotnaWalidator.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
            CustomParameter... customParameters) {
        log.debug("Walidacja faktury pierwotnej.");

        String creditNote = customActivityForm.getVariables().get("faktura_korygujaca");
        String primaryInvoice = customActivityForm.getVariables().get("faktura_pierwotna");

        log.debug("faktura_korygujaca=" + creditNote);
        log.debug("faktura_pierwotna=" + primaryInvoice);

        // Korekta is matched ignoring case, and faktura_korygujaca must be present or
        // equalsIgnoreCase throws. A missing or blank faktura_pierwotna is what triggers the
        // error. Any other document type, such as Proforma, passes.
        if (creditNote.equalsIgnoreCase("Korekta") && StringUtils.isBlank(primaryInvoice)) {
            validationErrors.addFormFieldError("faktura_pierwotna", "Pole wymagane dla faktury korygujących.");
        }
    }
}
