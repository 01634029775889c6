/*
 * Checks the invoice issue date against the current date. This happens only when both the issue
 * date and the receipt deadline are filled in and the issue date sorts after the deadline. The
 * current-date comparison and any error it reports are left to
 * Tools.validateDateFieldWithCurrentDate.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.tools.Tools;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Sprawdza pole "data_wystawienia_faktur" względem bieżącej daty, jeśli data wystawienia jest późniejsza niż termin wpływu faktury.
 */
@CustomValidator
public class DataWystawieniaFakturyWalidator implements CustomValdadorFormValidator {
    private static Logger log = Logger.getLogger(DataWystawieniaFakturyWalidator.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
            CustomParameter... customParameters) {
        log.debug("Walidacja daty wystawienia faktury.");

        String invoiceDate = customActivityForm.getVariables().get("data_wystawienia_faktur");
        String invoiceIncomeTerm = customActivityForm.getVariables().get("termin_wplywu_faktury");

        log.debug("data_wystawienia_faktur=" + invoiceDate);
        log.debug("termin_wplywu_faktury=" + invoiceIncomeTerm);

        // A blank or missing value on either side skips the check entirely.
        if (StringUtils.isNotBlank(invoiceDate) && StringUtils.isNotBlank(invoiceIncomeTerm)) {
            // compareTo orders the raw strings character by character. The result follows date
            // order only when both variables share a fixed-width format with the most significant
            // part first.
            if (invoiceDate.compareTo(invoiceIncomeTerm) > 0) {
                Tools.validateDateFieldWithCurrentDate(customActivityForm, validationErrors, "data_wystawienia_faktur");
            }
        }
    }
}
