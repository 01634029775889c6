/*
 * Form validator that allows the action only when the form variable "Initiator" equals "SYSTEM",
 * ignoring case. Any other value adds one global error.
 */
package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator
public class ValidateBackToTheGroup implements CustomValdadorFormValidator{
    
    private static Logger log = Logger.getLogger(ValidateBackToTheGroup.class);
    
    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        
        log.info("Sprawdzanie czy proces został utworzony automatycznie.");
        Map<String,String> formValues = customActivityForm.getVariables();
        // The value is dereferenced with no null check, so the form is expected to carry an
        // "Initiator" variable.
        if(!formValues.get("Initiator").equalsIgnoreCase("SYSTEM")){
            validationErrors.addGlobalError("Akcja nie jest dostępna dla procesów utworzonych ręcznie.");
        }
    }
    
}
