/*
 * Requires the one-time supplier fields when the payment method is card or cash, and skips all
 * checks for any other method. The id_zadania parameter names the current step. For cash at the
 * financial acceptance or accounting verification step, the supplier's payment method and bank
 * account become required too. Each blank field gets its own field error.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator(parameters = {"id_zadania"})
public class DostawcaJednorazowyWalidator implements CustomValdadorFormValidator {

    private static Logger log = Logger.getLogger(DostawcaJednorazowyWalidator.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        // String.valueOf turns a null value into the text null, so a missing parameter value
        // matches no step name instead of throwing.
        String idZadania = String.valueOf(customParameters[0].getValue());
        log.debug("Walidacja dostawcy jednorazowego na etapie: " + idZadania);

        String metodaPlatnosci = customActivityForm.getVariables().get("metoda_platnosci");

        // metoda_platnosci must be present, or equalsIgnoreCase throws. Both comparisons ignore
        // case.
        if (!metodaPlatnosci.equalsIgnoreCase("KARTA") && !metodaPlatnosci.equalsIgnoreCase("GOTOWKA")) {
            log.debug("Metoda platnosci= " + metodaPlatnosci + ". POMIJAMY walidacje");
        } else {
            log.debug("Metoda platnosci= " + metodaPlatnosci + ". Realizujemy walidacje");

            List<String> elementyWymagane = new ArrayList<>();
            elementyWymagane.add("nazwa_dostawcy_jedn");
            elementyWymagane.add("adres_dostawcy1_jedn");
            elementyWymagane.add("kod_pocztowy_jedn");
            elementyWymagane.add("miasto_jedn");
            elementyWymagane.add("kraj_jedn");

            // Card payments never need the two extra fields, and neither does cash at any other
            // step. For example, cash at weryfikacja_ksiegowa checks seven fields, while card
            // there checks five.
            if (metodaPlatnosci.equalsIgnoreCase("GOTOWKA")
                    && (idZadania.equalsIgnoreCase("akceptacja_finansowa") || idZadania.equalsIgnoreCase("weryfikacja_ksiegowa"))) {
                elementyWymagane.add("metoda_platnosci_jedn");
                elementyWymagane.add("konto_bankowe_jedn");
            }

            for (String id : elementyWymagane) {
                if (StringUtils.isBlank(customActivityForm.getVariables().get(id))) {
                    validationErrors.addFormFieldError(id, "Pole wymagane dla dostawcy jednorazowego.");
                }
            }
        }
    }
}
