/*
 * Reports a table as empty when the value of the exampleColumnToCheck parameter is blank, naming
 * the table in the message.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks if variable set with given tableId is empty. If so - returns validation error.
 */
@CustomValidator(parameters = {"tableId", "tableName", "exampleColumnToCheck"})
public class EmptyVariableSetValidator implements CustomValdadorFormValidator {

    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
        // The table name comes from the second parameter's id, while the checked content is the
        // third parameter's value. tableId, the first parameter, is not read here.
        String tableName = parameters[1].getId();
        String exampleColumnToCheckVal = parameters[2].getValue();

        if (StringUtils.isBlank(exampleColumnToCheckVal)) {
            errors.addGlobalError("Tabela: <b>" + tableName + " </b> nie może być pusta.");
        }
    }
}
