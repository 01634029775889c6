/*
 * Checks the activity form by passing a fixed list of rules to
 * ObjectValidator.valideateRequirment. Any text that call returns is turned into one global error.
 * The rule list is built once, when the class loads, and every validate call shares it.
 */
package com.valdador.util.extension.P9001.korwych;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.P9001.validators.ObjectValidator;
import com.valdador.util.extension.P9001.validators.ObjectValidatorDef;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja formularza rejestracji umowy")
public class Validator implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(Validator.class);

	/**
	 * Holds four rules. Each rule is bound to "box_umowy" and to the two activity definitions in
	 * activDefIds. Each one pairs a value of a controlling field (rodzaj_dokumentu or
	 * sposob_zamkniecia_umowy) with one or more field names.
	 */
	public static List<ObjectValidatorDef> definition = null;
	static {
		String[] activDefIds = new String[] { "rejestracja_umowy", "zmiana_danych_rejestrac" };
		definition = new ArrayList<ObjectValidatorDef>();
		definition.add(new ObjectValidatorDef("validateNumerUmowy", 
				"box_umowy", activDefIds, "umowa", "rodzaj_dokumentu", true, "numer_umowy"));

		String[] aFieldsReq = new String[] { "numer_aneksu", "numer_umowy_pierwotnej" };
		definition.add(new ObjectValidatorDef("validateAneks", 
				"box_umowy", activDefIds, "aneks", "rodzaj_dokumentu", true, aFieldsReq));

		definition.add(new ObjectValidatorDef("validateZalacznik", 
				"box_umowy", activDefIds, "za\u0142\u0105cznik", "rodzaj_dokumentu", true, "numer_umowy_pierwotnej"));

		// This rule passes false as its flag argument, while the other three pass true.
		definition.add(new ObjectValidatorDef("validateSposobZamkniecia", 
				"box_umowy", activDefIds, "bezterminowo", "sposob_zamkniecia_umowy", false, "data_obowiazywania_do"));
	}

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... arg) {

		log.debug("Uruchamiam walidacj\u0119 dla procesu korespondencji wychodz\u0105cej");
		String result = ObjectValidator.valideateRequirment(definition, customActivityForm, validationErrors);

		String sOpisujacyLogin = customActivityForm.getVariables().get("osoba_login");
		String sSymbolOu = customActivityForm.getVariables().get("dzial_symbol");

		// The helper's result must be non-null here. An empty string leaves validationErrors as
		// the helper left it.
		if (!result.isEmpty()) {
			validationErrors.addGlobalError(result);
		}
	}
}
