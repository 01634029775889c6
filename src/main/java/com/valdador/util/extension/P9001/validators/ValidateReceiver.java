/*
 * Checks the task receiver chosen on the form. It reports an error when no user was picked, or
 * when the picked login equals the current user's id. The second parameter names the field that
 * receives the error and supplies the chosen user name, and the first supplies the chosen login.
 * Any error also adds a general global message.
 */
package com.valdador.util.extension.P9001.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja wype\u0142nienia odbiorcy zadania", parameters = {
		"receiverLogin", "receiverUserName" })
public class ValidateReceiver implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateReceiver.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.debug("Uruchamiam walidacj\u0119 dla procesu um\u00f3w");
		log.debug("Uruchamiam osoby do kt\u00f3rej przesy\u0142a si\u0119 zadanie lub konsultanta");
		customActivityForm.getVariables();
		String sResult = "";
		// The empty-name check comes first, so the same-user check runs only when a name is
		// present.
		if (customParameters[1].getValue().isEmpty()) {
			validationErrors.addFormFieldError(customParameters[1].getId(), "Wybierz u\u017cytkownika");
			sResult = "Sprawd\u017a formularz";
		} else if (customParameters[0].getValue().equals(customActivityForm.getUserId())) {
			validationErrors.addFormFieldError(customParameters[1].getId(), "Wybierz innego u\u017cytkownika");
			sResult = "Sprawd\u017a formularz";
		}
		// A global message is added only when one of the two field errors was recorded.
		if (!sResult.isEmpty()) {
			validationErrors.addGlobalError(sResult);
		}
	}
}
