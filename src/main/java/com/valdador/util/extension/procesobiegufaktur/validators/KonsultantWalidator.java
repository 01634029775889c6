/*
 * Stops the current user from picking themselves as consultant. When konsultant_login matches the
 * user id, ignoring case, a field error is put on the konsultant field rather than on
 * konsultant_login.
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
public class KonsultantWalidator implements CustomValdadorFormValidator {
    private static Logger log = Logger.getLogger(KonsultantWalidator.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
            CustomParameter... customParameters) {
        log.debug("Walidacja konsultanta.");

        String consultantLogin = customActivityForm.getVariables().get("konsultant_login");

        // A blank or missing login skips the check, so an empty consultant is not reported here.
        if (StringUtils.isNotBlank(consultantLogin) && consultantLogin.equalsIgnoreCase(customActivityForm.getUserId())) {
            validationErrors.addFormFieldError("konsultant", "Do wykonania tej akcji należy wybrać innego Konsultanta.");
        }
    }
}
