/*
 * Checks that kwota_netto equals the sum of the wartosc_netto_tab_dek column from
 * Tools.sumValuesFromDTColumn. An unparsable amount gets a field error and a mismatch gets a
 * global error.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.tools.Tools;

import org.apache.log4j.Logger;

@CustomValidator
public class WartoscNettoDekretWalidator implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(WartoscNettoDekretWalidator.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {

		log.debug("Walidacja wartości netto (TD).");
		Double netAmount;
		try {
			// Trims the value and turns a decimal comma into a dot, so " 1234,50 " parses as
			// 1234.5. Only NumberFormatException is caught, so a missing variable still throws
			// NullPointerException from trim.
			netAmount = Double.valueOf(customActivityForm.getVariables().get("kwota_netto").trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			validationErrors.addFormFieldError("kwota_netto", "Nieprawidłowa wartość kwoty");
			return;
		}
		String netValueDecree = customActivityForm.getVariables().get("wartosc_netto_tab_dek");
		Double sumFromDecreeTable = Tools.sumValuesFromDTColumn(netValueDecree);
		// Double.equals requires an exact match, and a null sum counts as unequal.
		if( !netAmount.equals(sumFromDecreeTable)){
			validationErrors.addGlobalError("<b>Kwota netto</b> musi być <b>równa</b> sumie <b>wartości netto</b> z tabeli <b>Dekret</b>");
		}
		
	}
	
}
