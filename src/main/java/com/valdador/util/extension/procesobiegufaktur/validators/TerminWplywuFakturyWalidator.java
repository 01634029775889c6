/*
 * Adds a field error when termin_wplywu_faktury is later than today's date, with today rendered as
 * text by the shared Tools.MPM_DATE_FORMAT.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.tools.Tools;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator
public class TerminWplywuFakturyWalidator implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(TerminWplywuFakturyWalidator.class);
	
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		
		log.debug("Walidacja terminu wpływu faktury.");
		String invoiceIncomeTerm = customActivityForm.getVariables().get("termin_wplywu_faktury");
		log.debug("termin_wplywu_faktury=" + invoiceIncomeTerm);
		
		Calendar calendar = Calendar.getInstance();
		String currentDate;
		// The formatter is a shared static object, so it is locked during formatting to keep
		// concurrent validations from using it at the same time.
		synchronized (Tools.MPM_DATE_FORMAT) {
			currentDate = Tools.MPM_DATE_FORMAT.format(calendar.getTime());
		}

		// The dates are compared as strings. This orders them correctly only if the field uses the
		// same text format and that format sorts like dates. Today itself passes, because only a
		// result above 0 fails, and a blank field is skipped.
		if (StringUtils.isNotBlank(invoiceIncomeTerm) && invoiceIncomeTerm.compareTo(currentDate) > 0) {
			validationErrors.addFormFieldError("termin_wplywu_faktury", "Termin wpływu faktury nie może być późniejszy od daty bieżącej.");
		}
	}
	
}
