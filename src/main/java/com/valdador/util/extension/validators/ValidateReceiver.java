/*
 * Checks that a receiver was chosen for the task and that it is not the user filling in the form.
 * Parameter 0's value is the receiver login and parameter 1's value the user name. Parameter 1's
 * id names the form field that receives the error. Each failure sets a field error and a summary
 * message, which becomes a single global error at the end.
 */
package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja wypełnienia odbiorcy zadania",
                 parameters = {"receiverLogin", "receiverUserName"})
public class ValidateReceiver implements CustomValdadorFormValidator{
    private static Logger log = Logger.getLogger(ValidateReceiver.class);

    @Override
    public void validate(final CustomActivityForm customActivityForm, final ValidationErrors validationErrors, final CustomParameter... customParameters) {
        log.debug("Uruchamiam walidację dla procesu umów");
        log.debug("Uruchamiam osoby do której przesyła się zadanie lub konsultanta");

        String sResult = "";

        // Both the login and the user name must be non-empty. If either is empty, the else branch
        // asks the user to choose someone.
        if(!customParameters[0].getValue().isEmpty() && !customParameters[1].getValue().isEmpty()){
            // A login equal to the form's user id means the task would go back to its own sender,
            // which is rejected.
            if(customParameters[0].getValue().equals(customActivityForm.getUserId())) {
                validationErrors.addFormFieldError(customParameters[1].getId(), "Wybierz innego użytkownika");
                sResult = "Sprawdź formularz";
            }
        } else {
            validationErrors.addFormFieldError(customParameters[1].getId(), "Wybierz użytkownika");
            sResult = "Sprawdź formularz";
        }

        // sResult stays empty when both checks pass, so the global error is added at most once.
        if(!sResult.isEmpty()) {
            validationErrors.addGlobalError(sResult);
        }
    }
}
