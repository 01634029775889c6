/*
 * Makes a document of a given class required only when a form field does, or does not, hold an
 * expected value. It reads five parameters in fixed positions: the search scope, the document
 * class, the field, the equal-or-different flag and the expected value. When the condition holds,
 * it calls ValidateDocument.validatorCheckAddingDocument with the same scope rule. A missing
 * document becomes a global error that describes the condition.
 */
package com.valdador.util.extension.P9001.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja wype\u0142nienia odbiorcy zadania, zadanie zawiera nast\u0119" +
		"puj\u0105ce prametry 1. Ustawi\u0107 na FALSE  gdy dokument m\u00f3" +
		"g\u0142 by\u0107 dodany w innym zadaniu i TRUE gdy mia\u0142 by\u0107 dodany w tym zadaniu  2. Nazwa klasy dokument\u00f3w 3. pole z kt\u00f3rego pobieramy warto do por\u00f3wnania " +
		" 4. Ustawi\u0107 FALSE gdy ma by\u0107 r\u00f3\u017cna od oczekiwanej warto\u015bci  lub TRUE gdy ma by\u0107 taka sama 5. oczekiawana warto\u015b\u0107", parameters = { "inThisActiv",
				"docClass", "fieldId", "isEquals", "fieldExpectValue" })

public class ValidateDocumentByCriteria implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateDocumentByCriteria.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.debug("Uruchamiam walidacj\u0119 dla procesu um\u00f3w");
		String sInThisActiv = customParameters[0].getId();
		String sDocClass = customParameters[1].getId();
		// The third parameter carries both the field id, used in the message, and the field's
		// current value, used in the comparison.
		String sFieldId = customParameters[2].getId();
		String sFieldValue = customParameters[2].getValue();
		String sIsEquals = customParameters[3].getId();
		String sFieldExpectValue = customParameters[4].getId();

		String sProcessId = customActivityForm.getProcessId();
		String sActivityId = customActivityForm.getActivityId();
		String sActivity = sInThisActiv.equalsIgnoreCase("false") ? "" : sActivityId;
		// Only "false", in any case, selects the "must differ" mode; any other text means "must
		// equal".
		boolean iIsEquals = !sIsEquals.equalsIgnoreCase("FALSE");
		String sEqAlert = iIsEquals ? " r\u00f3wnej " : " r\u00f3\u017cnej od ";

		// Underscores in the field id are shown as spaces in the message.
		String sAlert = "Dla warto\u015bci " + sEqAlert + "'" + sFieldExpectValue + "' w polu "
				+ sFieldId.replace("_", " ") + " nale\u017cy doda\u0107 dokument do klasy " + sDocClass;

		// Example: with the equal mode, expected value "Yes" and field value "Yes", the document
		// is required. A field value of "No" skips the check, and the different mode reverses
		// this.
		if (iIsEquals && sFieldValue.equals(sFieldExpectValue)) {
			log.debug("Poszukuj\u0119 dokumentu dla r\u00f3wnej warto\u015bci");
			if (!ValidateDocument.validatorCheckAddingDocument(sProcessId, sActivity, sDocClass)) {
				validationErrors.addGlobalError(sAlert);
			}
		} else if (!iIsEquals && !sFieldValue.equals(sFieldExpectValue)) {
			log.debug("Poszukuj\u0119 dokumentu dla r\u00f3\u017cnej warto\u015bci");
			if (!ValidateDocument.validatorCheckAddingDocument(sProcessId, sActivity, sDocClass)) {
				validationErrors.addGlobalError(sAlert);
			}
		}
	}
}
