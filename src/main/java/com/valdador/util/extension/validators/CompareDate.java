/*
 * Form validator that reports an error when two date fields stand in a configured relation.
 * Parameter 0 is the message, and the literal "null" selects a default text. Parameters 1 and 2
 * are the date fields, and parameter 3 is the relation name. Blank dates are flagged per field,
 * plus one global error, and the relation is checked only when both dates are filled.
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
parameters = {
        "treść komentarza",
        "pierwsza data",
        "druga data",
        "stosunek dat ('wieksza','wiekszaRowna','rowna','mniejsza','mniejszaRowna')"
})
public class CompareDate implements CustomValdadorFormValidator {
    private static Logger log = Logger.getLogger(CompareDate.class);
    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        log.debug("Walidacja warunkowa dat");
        
        String sComment = CustValidatorTools.getCustomParameterValueOrStandard(customParameters[0], "Uzupełnij pole");
     
        Map<String, String> valuesToCheck = new HashMap<String, String>();
        // The map is keyed by field id, so if both parameters carry the same id, only the second
        // entry is checked for blankness.
        valuesToCheck.put(customParameters[1].getId(), customParameters[1].getValue());
        valuesToCheck.put(customParameters[2].getId(), customParameters[2].getValue());
        
        String sResult = CustValidatorTools.validateFieldFromForm( valuesToCheck,  validationErrors,  "Uzupełnij datę");
        
        // nie wszystkie wymagane pola zostały wypełnione
        if (!sResult.isEmpty()){
            validationErrors.addGlobalError("Uzupełnij wszytskie daty");
        }else{ //jeśli wartości są wypełnione to sprawdzamy warunki czy stosunek dat się zgadza
            // compareDateInForm also returns true when either value fails to parse as yyyy-MM-dd,
            // so unparseable dates get the same message. Otherwise, a first date later than the
            // second triggers the error for 'wieksza' and 'wiekszaRowna'.
            if (CustValidatorTools.compareDateInForm(customParameters[1], customParameters[2], customParameters[3], sComment)){      
                // The message is attached both to the first date field and as a global error.
                validationErrors.addFormFieldError(customParameters[1].getId(), sComment);
                validationErrors.addGlobalError(sComment);  
            }  
        }
    }   
}
