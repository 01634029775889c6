/*
 * Adds a field error on osoba_merytoryczna when that form variable is null, empty or whitespace
 * only, so the action cannot pass until a person is chosen.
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
public class OsobaMerytorycznaNotEmptyWalidator implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(DataWystawieniaFakturyWalidator.class);
	
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
		
		log.debug("Walidacja osoby merytorycznej");
		
		// isBlank also covers null, so a variable missing from the map is reported the same way as
		// an empty one.
		if (StringUtils.isBlank((CharSequence) customActivityForm.getVariables().get("osoba_merytoryczna"))) {
			validationErrors.addFormFieldError("osoba_merytoryczna", "Do wykonania tej akcji należy wybrać Osobę merytroczyną.");
		}

	}

}
