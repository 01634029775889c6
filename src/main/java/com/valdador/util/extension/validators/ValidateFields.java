/*
 * Requires that the form fields named in parameters 1 onward are filled in. CustValidatorTools
 * builds a map of the values to check from those parameters. validateFieldFromForm then checks the
 * map, using parameter 0's value as the message, or "Uzupełnij pole" when it gives none. A
 * non-empty result string from that helper adds the summary global error "Sprawdź formularz".
 */
package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja uzupełnienia pola",
        parameters = { "komentarz"
                , "pole do weryfikacji"
                , "pole do weryfikacji"
                , "pole do weryfikacji"
                , "pole do weryfikacji"
                , "pole do weryfikacji"})
public class ValidateFields implements CustomValdadorFormValidator{
    private static Logger log = Logger.getLogger(ValidateFields.class);

    @Override
    public void validate(final CustomActivityForm customActivityForm, final ValidationErrors validationErrors, final CustomParameter... customParameters) {
        log.debug("Walidacja uzupełnienia pola w zależności od wartości w polu");
        // Starting at index 1 keeps parameter 0, the message text, out of the set of fields to
        // verify.
        Map<String, String> valuesToCheck = CustValidatorTools.getFileToCheck(customParameters, 1);
        String sAddMessageString = "Uzupełnij pole";
        String sResult = CustValidatorTools.validateFieldFromForm(valuesToCheck, validationErrors, CustValidatorTools.getCustomParameterValueOrStandard(customParameters[0], sAddMessageString));

        // The decision rests only on the returned string; validationErrors is also passed to the
        // helper for its own use.
        if(!sResult.isEmpty()) {
            validationErrors.addGlobalError("Sprawdź formularz");
        }
    }
}
