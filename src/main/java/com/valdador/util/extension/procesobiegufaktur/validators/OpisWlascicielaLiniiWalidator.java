/*
 * Handles the line-owner description stage. When no errors are present and not all decree lines
 * count as confirmed, it adds a confirmation prompt about finishing the task instead of an error.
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
public class OpisWlascicielaLiniiWalidator implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(OpisWlascicielaLiniiWalidator.class);
	
	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {

		log.debug("Walidacja na etapie opis właściciela linii.");
		
		if (!validationErrors.hasErrors()) {
			log.debug("Walidacja rozdzielenia linii - czy nie została przekroczona kwota danego właściciela.");
			Object o = null;
		}
		
		// Unlike OpisMerytorycznyWalidator, this passes the wlasciciel_linii column and the
		// current user id to doesColumnHasValueInAllRows. A false result adds a confirmation,
		// never a validation error.
		if (!validationErrors.hasErrors() &&
				!Tools.doesColumnHasValueInAllRows(customActivityForm.getVariables().get("status_tab_dek"), new String[]{"Potwierdzona"}, 
				customActivityForm.getVariables().get("wlasciciel_linii"), customActivityForm.getUserId())) {
			validationErrors.addConfirmation("Potwiedzenie", "Nie wszystkie linie zostały potwierdzone, czy na pewno zatwierdzić zadanie?.");
		}
		
	}
	
}
