/*
 * Form validator that builds a DocumentFromCSVLoader for the form's process and reports all of its
 * errors as one global validation error.
 */
package com.valdador.util.extension.P9001.procadm;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.List;

/**
 * With no loader errors the builder stays empty and nothing is added; otherwise each message, the
 * last one included, is followed by the platform line separator.
 */
@CustomValidator(description = "Walidacja pliku CSV z umowami", parameters = { })
public class ValidateCSVFile implements CustomValdadorFormValidator{    @Override    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {        String processId = customActivityForm.getProcessId();        DocumentFromCSVLoader loader = new DocumentFromCSVLoader(processId);        List<String> errors = loader.getErrors();        StringBuilder sb = new StringBuilder();        for (String error : errors){            sb.append(error + System.getProperty("line.separator"));        }                if (sb.length() != 0){            validationErrors.addGlobalError(sb.toString());        }    }}
