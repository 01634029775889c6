/*
 * Always adds a confirmation prompt that names an action, taken from the custom parameter declared
 * as nazwaAkcji.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(parameters= { "nazwaAkcji" }) 
public class Potwierdzenie implements CustomValdadorFormValidator{

	private static Logger log = Logger.getLogger(Potwierdzenie.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
		
		// The name is read with getId(), not getValue(). A call with no parameters throws
		// ArrayIndexOutOfBoundsException.
		String actionName = customParameters[0].getId();
		log.debug("Wyświetlenie potwierdzenia dla akcji: " + actionName);
		
		
		validationErrors.addConfirmation("Potwierdzenie", "Czy na pewno chcesz wykonać akcję: <b>" + actionName + "</b>.");  
		
	}
}
