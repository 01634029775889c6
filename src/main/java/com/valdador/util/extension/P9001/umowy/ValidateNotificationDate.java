/*
 * Form validator for the agreement process that rejects a notification send date earlier than now.
 * It reads the field from the form variables and skips the check when the value is empty.
 * Otherwise it asks ValidatorTools for a signed difference against the current date and, when that
 * is negative, adds a field error and a global error.
 */
package com.valdador.util.extension.P9001.umowy;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.P9001.validators.ValidatorTools;

import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(
        description = "Walidacja wysłania umowy"
)
public class ValidateNotificationDate implements CustomValdadorFormValidator {

	/**
	 * Form field id used both to read the value and to attach the field error.
	 */
	private static String sDataWyslaniaPowID = "data_wyslania_powiadomi";
	private static Logger log = Logger.getLogger(ValidateNotificationDate.class);
	@Override
	public void validate(CustomActivityForm customActivityForm,
			ValidationErrors validationErrors,
			CustomParameter... customParameters) {

		log.debug("Uruchamiam walidację daty wysłania wiadomości dla procesu umów");

		Map<String, String> formValues = customActivityForm.getVariables();

		String sDataWyslaniaPowiadomienia = formValues.get(sDataWyslaniaPowID);

		// isEmpty is called directly, so the variable must be present in the form values.
		if (!sDataWyslaniaPowiadomienia.isEmpty()) {
			
			// The field id, not its value, is passed along with the form and the error list.
			int differenceInTimeBetweenDates = ValidatorTools.compareDateWithCurrentDate(sDataWyslaniaPowID, customActivityForm, validationErrors);
			
			// A result of zero or more passes; only a negative one adds both errors.
			if (differenceInTimeBetweenDates < 0) {
				validationErrors.addFormFieldError(sDataWyslaniaPowID,
						"Data wysłania powiadomienia nie może być wcześniejsza od obecnej");
				validationErrors.addGlobalError("Sprawdź formularz");
			}

		}

	}

}
