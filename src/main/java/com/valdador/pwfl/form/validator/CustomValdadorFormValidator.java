/*
 * Form-check contract: implementations read the form and its parameters and report problems only
 * by adding them to the passed ValidationErrors.
 */
package com.valdador.pwfl.form.validator;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;

/**
 * Walidator formularza zadania uruchamiany przed akceptacją.
 */
public interface CustomValdadorFormValidator {

	void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters);
}
