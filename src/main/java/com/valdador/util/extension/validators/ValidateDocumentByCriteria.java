/*
 * Requires a document of a given class in the process whenever a form field's value matches, or
 * differs from, an expected value, and adds a global error if none is found. The five parameters
 * are read by position. The field's current value comes from the third parameter's value, while
 * every other setting comes from parameter ids. The document lookup itself is delegated to
 * ValidateDocument.validatorCheckAddingDocument.
 */
package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

/**
 * The order of the parameter names must match the indices 0 to 4 that validate reads.
 */
@CustomValidator(description = "Walidacja wypełnienia odbiorcy zadania, zadanie zawiera następujące prametry " +
        "1. Ustawić na FALSE  gdy dokument mógł być dodany w innym zadaniu i TRUE gdy miał być dodany w tym zadaniu " +
        " 2. Nazwa klasy dokumentów" +
        " 3. pole z którego pobieramy warto do porównania " +
        " 4. Ustawić FALSE gdy ma być różna od oczekiwanej wartości " +
        " lub TRUE gdy ma być taka sama" +
        " 5. oczekiawana wartość",
parameters = {"inThisActiv", "docClass", "fieldId", "isEquals", "fieldExpectValue"})
public class ValidateDocumentByCriteria implements CustomValdadorFormValidator {
    private static Logger log = Logger.getLogger(ValidateDocumentByCriteria.class);

    // A comparison that does not select a check adds no error, whatever documents exist.
    @Override
    public void validate(final CustomActivityForm customActivityForm, final ValidationErrors validationErrors, final CustomParameter... customParameters) {
        log.debug("Uruchamiam walidację dla procesu umów");
        // Nazwa klasy dokumentów
        String sDocClass = customParameters[1].getId();
        // pole z którego pobieramy wartość do porównania
        String sFieldId = customParameters[2].getId();
        // Unlike the other settings, this is the parameter's value, taken as the field's current
        // content.
        String sFieldValue = customParameters[2].getValue();
        // Czy ma byc równe
        String sIsEquals = customParameters[3].getId();
        // jaka ma być wartość
        String sFieldExpectValue = customParameters[4].getId();
        // Id procesu
        String sProcessId = customActivityForm.getProcessId();
        // pusty - dokument mógł być dodany w innym zadaniu procesu
        String sActivityId = customParameters[0].getId().equalsIgnoreCase("FALSE") ? "" : customActivityForm.getActivityId();
        // zamienia tekst na boolean
        boolean iIsEquals = !sIsEquals.equalsIgnoreCase("FALSE");
        // Opis
        String sEqAlert = iIsEquals ? " równej " : " różnej od ";
        // Underscores become spaces, so a field id such as "data_umowy" appears as "data umowy".
        String sAlert = "Dla wartości " + sEqAlert + "'" + sFieldExpectValue + "'"
                + " w polu " + sFieldId.replace("_", " ")
                + " należy dodać dokument do klasy " + sDocClass;

        // For example, with isEquals "TRUE" and an expected value "TAK", a field holding "TAK"
        // triggers the lookup, while "NIE" skips it. Any isEquals text other than "FALSE", in any
        // case, counts as equal.
        if(iIsEquals && sFieldValue.equals(sFieldExpectValue)){
            log.debug("Poszukuję dokumentu dla równej wartości");
            // When inThisActiv is "FALSE", the activity id passed here is empty, so the lookup is
            // not tied to the current activity.
            if(!ValidateDocument.validatorCheckAddingDocument(sProcessId, sActivityId, sDocClass)){
                validationErrors.addGlobalError(sAlert);
            }
        } else if(!iIsEquals && !sFieldValue.equals(sFieldExpectValue)){
            log.debug("Poszukuję dokumentu dla różnej wartości");
            if(!ValidateDocument.validatorCheckAddingDocument(sProcessId, sActivityId, sDocClass)){
                validationErrors.addGlobalError(sAlert);
            }
        }
    }
}
