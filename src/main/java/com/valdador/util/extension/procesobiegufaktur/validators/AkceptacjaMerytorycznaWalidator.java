/*
 * Guards the actions at one level of substantive acceptance, whose number comes from the
 * poziomAkceptacji parameter. For akceptuj, every row of the acceptance table must carry an
 * accepted status. For anuluj_akceptacje and odrzuc, every row must still carry the status from
 * before this level, which getLastAcceptanceStatus supplies. Row checks go to
 * Tools.doesColumnHasValueInAllRows together with this level's extra-acceptor variable and the
 * current user id. Any other action passes unchecked.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.tools.Tools;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator(parameters = {"poziomAkceptacji"})
public class AkceptacjaMerytorycznaWalidator implements CustomValdadorFormValidator {

    private static Logger log = Logger.getLogger(AkceptacjaMerytorycznaWalidator.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        // The level is read from the parameter's id, not its value. The first parameter must
        // exist, or this throws ArrayIndexOutOfBoundsException.
        String acceptanceLevel = customParameters[0].getId();
        log.debug("Walidacja na etapie akceptacji " + acceptanceLevel + ". stopnia - akcja: "+ customActivityForm.getActionName());

        if (customActivityForm.getActionName().equalsIgnoreCase("akceptuj")) {
            // Either Akceptacja N or plain Akceptacja counts as accepted. For example, at level 2
            // the allowed statuses are Akceptacja 2 and Akceptacja.
            if (!Tools.doesColumnHasValueInAllRows(customActivityForm.getVariables().get("status_tab_akc"),
                    new String[]{"Akceptacja " + acceptanceLevel, "Akceptacja"},
                    customActivityForm.getVariables().get("akceptujacy_" + acceptanceLevel + "_dodatkowa"),
                    customActivityForm.getUserId(), true)) {
                validationErrors.addGlobalError("Akcja możliwa do wykonania gdy <b>wszystkie</b> wiersze w "
                        + "<b>Tabeli Akcepacji</b> są <b>zaakceptowane</b>.");
            }
        } else if (customActivityForm.getActionName().equalsIgnoreCase("anuluj_akceptacje")
                || customActivityForm.getActionName().equalsIgnoreCase("odrzuc")) {
            // getLastAcceptanceStatus throws for an unknown level. The try turns that into a
            // generic global error plus a logged stack trace instead of a failed request.
            try {
                if (!Tools.doesColumnHasValueInAllRows(customActivityForm.getVariables().get("status_tab_akc"),
                        new String[]{getLastAcceptanceStatus(acceptanceLevel)},
                        customActivityForm.getVariables().get("akceptujacy_" + acceptanceLevel + "_dodatkowa"),
                        customActivityForm.getUserId(), true)) {
                    validationErrors.addGlobalError("Nie możesz wykonać tej akcji gdy w <b>Tabeli akceptacji występują zaakceptowane wiersze</b>.");
                }
            } catch (Exception e) {
                validationErrors.addGlobalError("Wystąpił problem podczas walidacji.");
                log.error(e.getMessage(), e);
            }
        }
    }

    // Maps a level, ignoring case, to the status rows hold before that level acts on them: 1 gives
    // Do akceptacji, 2 gives Akceptacja 1 and 3 gives Akceptacja 2. Any other value, including an
    // empty string, falls through to the throw. A null level throws NullPointerException.
    public String getLastAcceptanceStatus(String acceptanceLevel) throws Exception {
        String result = StringUtils.EMPTY;
        if(acceptanceLevel.equalsIgnoreCase("1")) {
            return "Do akceptacji";
        } else if(acceptanceLevel.equalsIgnoreCase("2")) {
            return "Akceptacja 1";
        } else if(acceptanceLevel.equalsIgnoreCase("3")) {
            return "Akceptacja 2";
        }

        if(result.isEmpty()) {
            throw new Exception("Niepoprawna wartość poziomu akceptacji: " + acceptanceLevel);
        }

        return result;
    }
}
