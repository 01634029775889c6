/*
 * Runs the same date-relation check as CompareDate, but only when a guard condition on another
 * form field holds. Parameters 0 to 2 form the guard. checkCondition looks for field 0's trimmed
 * value in the '@'-separated list of parameter 1, and the guard is that match when parameter 2 is
 * "TAK" and its negation for any other value. Parameters 3 to 6 then play the roles of
 * CompareDate's parameters 0 to 3.
 */
package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja warunkowa dat. Jeśli stosunek dat się zgadza walidator zwraca komentarz o błędzie",
parameters = {"pole z wartością do porównania",
"wartość w polu",
"czy równe (TAK/NIE)",
"treść komentarza",
"pierwsza data",
"druga data",
"stosunek dat ('wieksza','wiekszaRowna','rowna','mniejsza','mniejszaRowna')"
})
public class CompareDateByCondition implements CustomValdadorFormValidator {
    private static Logger log = Logger.getLogger(CompareDateByCondition.class);
    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        log.debug("Walidacja warunkowa dat");
        // weryfikacja czy warunek walidatora jest spełniony
        if (CustValidatorTools.checkCondition(customParameters[0], customParameters[1], customParameters[2])){
            
            // Reached only when the guard holds. For example, list "A@B" with field value " B "
            // passes under "TAK" and is skipped under "NIE". An empty list never matches, so "TAK"
            // never runs the check and any other value always does.
            String sComment = CustValidatorTools.getCustomParameterValueOrStandard(customParameters[3], "Uzupełnij pole");
         
            Map<String, String> valuesToCheck = new HashMap<String, String>();
            valuesToCheck.put(customParameters[4].getId(), customParameters[4].getValue());
            valuesToCheck.put(customParameters[5].getId(), customParameters[5].getValue());
            
            // Blank dates are each marked with "Uzupełnij datę", and a non-empty return means at
            // least one was blank.
            String sResult = CustValidatorTools.validateFieldFromForm( valuesToCheck,  validationErrors,  "Uzupełnij datę");
            
            // nie wszystkie wymagane pola zostały wypełnione
            if (!sResult.isEmpty()){
                validationErrors.addGlobalError("Uzupełnij wszytskie daty");
            }else{ //jeśli wartości są wypełnione to sprawdzamy warunki czy stosunek dat się zgadza
                // A parse failure also counts as a match here, so invalid date text produces the
                // configured message on the first date field.
                if (CustValidatorTools.compareDateInForm(customParameters[4], customParameters[5], customParameters[6], sComment)){
                
                    validationErrors.addFormFieldError(customParameters[4].getId(), sComment);
                    validationErrors.addGlobalError(sComment);
                }
            }
        }
        
    }

   
    
    
}
