/*
 * Checks that the gross amount equals the net amount plus the VAT amount, and adds a global error
 * when it does not. All three form variables are read as text and parsed with Double.valueOf.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.cuf.math.MathFunctions;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator
public class KwotaBruttoWalidator implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(KwotaBruttoWalidator.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {

		log.debug("Walidacja kwoty brutto.");
		String grossAmount = customActivityForm.getVariables().get("kwota_brutto");
		String netAmount = customActivityForm.getVariables().get("kwota_netto");
		String vatAmount = customActivityForm.getVariables().get("kwota_vat");

		log.debug("kwota_brutto=" + grossAmount);
		log.debug("kwota_netto=" + netAmount);
		log.debug("kwota_vat=" + vatAmount);

		// Double.equals needs an exact match with the result of MathFunctions.add called with 2 as
		// its third argument. A missing variable throws NullPointerException. Text with a decimal
		// comma, such as 123,45, throws NumberFormatException, because nothing is normalised here.
		if (!Double.valueOf(grossAmount).equals(MathFunctions.add(Double.valueOf(netAmount), Double.valueOf(vatAmount), 2))) {
			validationErrors.addGlobalError("<b>Kwota brutto</b> nie jest równa <b>sumie kwoty netto</b> i <b>kwoty VAT</b>.");
		}
	}
}
