/*
 * Marks each listed form variable as required and reports a field error for every one that is
 * blank. The list arrives as the first parameter's id in #a#b# form. Variables named in
 * NUMERIC_VARIABLES are also rejected when their numeric value is zero.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks if variables without values are blank. If so - returns validation error.
 */
@CustomValidator(parameters = {"variableIds"})
public class FormVariablesValidator implements CustomValdadorFormValidator {

    // Variable ids with numerical values - value 0 is treated as missing.
    public static final List<String> NUMERIC_VARIABLES = new ArrayList<>();

    @Override
    public void validate(CustomActivityForm activityForm, ValidationErrors errors, CustomParameter... parameters) {
        String variableIds = parameters[0].getId();

        if (!StringUtils.isBlank(variableIds)) {
            // Cuts one character from each end before splitting, so the string must start and end
            // with #. For example, #kwota#opis# becomes kwota#opis and yields kwota and opis.
            variableIds = variableIds.substring(1, variableIds.length() - 1);
            String[] variableIdsArr = variableIds.split("#");

            for (String variableId : variableIdsArr) {
                String variableValue = activityForm.getVariables().get(variableId);

                if (StringUtils.isBlank(variableValue)) {
                    errors.addFormFieldError(variableId, "Pole wymagane.");
                } else {
                    // Double.valueOf throws NumberFormatException for a non-numeric value of such
                    // a variable. The values 0, 0.0 and -0 all count as missing.
                    if (NUMERIC_VARIABLES.contains(variableId)) {
                        Double variableVal = Double.valueOf(variableValue);
                        if (variableVal.doubleValue() == 0) {
                            errors.addFormFieldError(variableId, "Pole wymagane.");
                        }
                    }
                }
            }
        }
    }
}
