/*
 * Form validator for the correspondence process that rejects a dispatch date (data_nadania) later
 * than the registration date. Field errors are collected first, and sResult acts as a flag, so a
 * single global "Sprawdź formularz" message is added whenever a check failed.
 */
package com.valdador.util.extension.proceskorespondencjiprzychodzacej;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.validators.ValidatorTools;

import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja formularza rejestracji umowy")
public class Validator implements CustomValdadorFormValidator {
	
	private static Logger log = Logger.getLogger(Validator.class);

	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.debug("Uruchamiam walidację dla procesu korespondencji");

		Map<String, String> formValues = customActivityForm.getVariables();
		String sDataNadania = formValues.get("data_nadania");
		String sResult = new String();

		// An empty data_nadania skips the check, but the form must contain the variable, because a
		// null value throws here. A positive result from compareDateInForm counts as a failure.
		if (!sDataNadania.isEmpty()
				&& ValidatorTools.compareDateInForm("data_nadania", "data_rejestracji", customActivityForm,
						validationErrors) > 0) {
			validationErrors.addFormFieldError("data_nadania", "Data nadania nie może być późniejsza od daty rejestracji");
			sResult = "Sprawdź formularz";
		}

		if (!sResult.isEmpty()) {
			validationErrors.addGlobalError(sResult);
		}
	}

}
