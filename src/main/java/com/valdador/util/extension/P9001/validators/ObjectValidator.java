/*
 * Checks that required form fields are filled in, but only when a form's process and activity are
 * listed in a rule, and optionally only when another field does or does not hold a given value.
 * The string overload runs through a list of ObjectValidatorDef rules and hands each one that
 * applies to checkValuesAreCorrect. checkValuesAreCorrect adds a field error for each blank
 * required field and sets the shared static result. The boolean overload picks one rule by its
 * validator name and turns that string outcome into pass or fail.
 */
package com.valdador.util.extension.P9001.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ObjectValidator {
	/**
	 * Shared outcome of the string overload. It is reset to empty at the start of each run and set
	 * to a non-empty message by checkValuesAreCorrect when a required field is blank. Both methods
	 * that write it are static synchronized, so they share the class lock while it is used.
	 */
	private static String result;
	
	private static Logger log = Logger.getLogger(ObjectValidator.class);

	/**
	 * Runs only the first rule whose name matches and returns true when the string overload gives
	 * an empty result. No matching name gives false. A matching rule that does not apply to the
	 * form's process or activity checks nothing, so it gives true.
	 */
	public static boolean valideateRequirment(List<ObjectValidatorDef> objectList, CustomActivityForm customActivityForm,
			ValidationErrors validationErrors, String sValidatrorName) {
		boolean result = false;

		for (ObjectValidatorDef inLoop : objectList) {
			if (!inLoop.getsValidatorName().equals(sValidatrorName)) {
				continue;
			}

			List<ObjectValidatorDef> newObjectList = new ArrayList<>();
			newObjectList.add(inLoop);

			String sResult = valideateRequirment(newObjectList, customActivityForm, validationErrors);

			if (sResult.isEmpty()) {
				result = true;
			}

			// Stops at the first name match, so later rules with the same name are never
			// evaluated.
			break;
		}

		return result;
	}

	/**
	 * Returns an empty string when every applicable rule passes and otherwise the message set by
	 * checkValuesAreCorrect. Any exception is logged and turned into a fixed form-error message
	 * instead of being thrown.
	 */
	public static synchronized String valideateRequirment(List<ObjectValidatorDef> objectList, CustomActivityForm customActivityForm,
			ValidationErrors validationErrors) {
		try {
			result = "";
			String sResult = new String();

			Map<String, String> formValues = customActivityForm.getVariables();

			for (ObjectValidatorDef inLoop : objectList) {
				// A rule applies only when both the form's process definition id and its activity
				// definition id appear in the rule's arrays.
				if (!(Arrays.asList(inLoop.getsProcessDefIds()).contains(customActivityForm.getProcessDefId())
						&& Arrays.asList(inLoop.getsActivityDefIds()).contains(customActivityForm.getActivityDefId()))) {
					continue;
				}

				String sFieldId = inLoop.getsFieldId();
				String sValueId = inLoop.getsFieldValue();
				// An empty condition field means the required fields are checked unconditionally.
				// Passing null makes checkValuesAreCorrect use the plain message.
				if (sFieldId.isEmpty()) {
					checkValuesAreCorrect(inLoop.getRequirmentFiledNames(), customActivityForm, validationErrors,
							sResult, null);
					continue;
				}

				// If the condition field is not on the form, the rule only logs a warning and is
				// skipped.
				if (formValues.get(sFieldId) == null) {
					log.warn("Zmienna o id " + sFieldId + " nie wyst\u0119puje na formularzu");
					continue;
				}

				// Example: with isEquals true and expected value "Y", a form value of "Y" triggers
				// the check and "N" does nothing. With isEquals false the outcomes swap.
				if (inLoop.isEquals() && formValues.get(sFieldId).equals(sValueId)) {
					checkValuesAreCorrect(inLoop.getRequirmentFiledNames(), customActivityForm, validationErrors,
							sResult, inLoop);
					continue;
				}

				if (!inLoop.isEquals() && !formValues.get(sFieldId).equals(sValueId)) {
					checkValuesAreCorrect(inLoop.getRequirmentFiledNames(), customActivityForm, validationErrors,
							sResult, inLoop);
					continue;
				}
			}

			return result;
		} catch (Exception ex) {
			log.error("Wyst\u0105pi\u0142 b\u0142\u0105d walidacji: ");
			log.error(ex.getMessage());
			return "B\u0142\u0105d walidacji formularza";
		}
	}

	/**
	 * A required field counts as blank only when it is present and holds nothing but whitespace. A
	 * field that is not on the form is only logged. When a rule is given, the error text names the
	 * condition field, with underscores shown as spaces, and the expected value.
	 */
	public static synchronized void checkValuesAreCorrect(String[] requiredFieldNames, CustomActivityForm customActivityForm,
			ValidationErrors validationErrors, String sResult, ObjectValidatorDef objectValidatroDef) {
		Map<String, String> formValues = customActivityForm.getVariables();
		String sIsEqualsDesc = " r\u00f3\u017cnej od ";
		if (objectValidatroDef != null && objectValidatroDef.isEquals()) {
			sIsEqualsDesc = " r\u00f3wnej ";
		}

		for (String sFieldId : requiredFieldNames) {
			// Example: a value of "  " adds an error and marks the result, a missing key logs a
			// warning, and "x" passes.
			if (formValues.get(sFieldId) != null && formValues.get(sFieldId).trim().isEmpty()) {
				if (objectValidatroDef == null) {
					validationErrors.addFormFieldError(sFieldId, "Pole jest wymagane");
				} else {
					validationErrors.addFormFieldError(sFieldId, "Pole jest wymagane dla warto\u015bci w polu "
							+ objectValidatroDef.getsFieldId().replace("_", " ") + sIsEqualsDesc + "'"
							+ objectValidatroDef.getsFieldValue() + "'");
				}
				result = "Sprawd\u017a formularz";
			} else if (formValues.get(sFieldId) == null) {
				log.warn("Zmienna o id " + sFieldId + " nie wyst\u0119puje na formularzu");
			}
		}
	}
	
	
}
