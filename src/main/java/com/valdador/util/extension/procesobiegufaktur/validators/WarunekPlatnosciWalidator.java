/*
 * Checks that a form whose payment method is PRZELEW or KOMPENSATA, matched case-insensitively,
 * also has both a payment condition and a payment term filled in, adding a field error for each
 * one that is blank.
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
public class WarunekPlatnosciWalidator implements CustomValdadorFormValidator
{
    private static Logger log = Logger.getLogger(WarunekPlatnosciWalidator.class);
    
    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters)
    {
        log.debug("Walidacja warunku i terminu płatności.");
        // All three values come from the form's variable map, so a missing variable is read as
        // null and StringUtils treats it the same as blank.
        String paymentMethod = customActivityForm.getVariables().get("metoda_platnosci");
        String paymentCondition = customActivityForm.getVariables().get("warunek_platnosci");
        String paymentTerm = customActivityForm.getVariables().get("termin_platnosci");
        
        if (StringUtils.isNotBlank(paymentMethod))
        {
            // Any other non-blank method, and a blank method, adds no errors, so the condition and
            // term fields stay optional.
            if (paymentMethod.equalsIgnoreCase("PRZELEW") || paymentMethod.equalsIgnoreCase("KOMPENSATA"))
            {
                if (StringUtils.isBlank(paymentCondition))
                {
                    validationErrors.addFormFieldError("warunek_platnosci", "Pole wymagane.");
                }
                
                if (StringUtils.isBlank(paymentTerm))
                {
                    validationErrors.addFormFieldError("termin_platnosci", "Pole wymagane.");
                }
            }
        }
    }
}
