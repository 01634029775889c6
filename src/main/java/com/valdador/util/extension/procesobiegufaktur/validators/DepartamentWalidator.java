/*
 * Validates the department field in two ways. Four actions require it to be filled. The
 * sprawdzZmiane parameter decides whether the department must differ from the buffered value in
 * departament_bufor or must match it. When the buffer is blank, the change rule is not applied.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator(parameters = {"sprawdzZmiane"})
public class DepartamentWalidator implements CustomValdadorFormValidator {

    private static Logger log = Logger.getLogger(DepartamentWalidator.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        // Boolean.valueOf gives true only for the text true in any case. Anything else, including
        // null, gives false, which selects the must-stay-unchanged rule.
        Boolean checkIfChanged = Boolean.valueOf(customParameters[0].getValue());
        log.debug("Walidacja zmiany departamentu - sprawdź zmianę: " + checkIfChanged);

        String departmentOld = customActivityForm.getVariables().get("departament_bufor");
        String departmentNew = customActivityForm.getVariables().get("departament");

        log.debug("departament_bufor=" + departmentOld);
        log.debug("departament=" + departmentNew);
        log.debug("akcja=" + customActivityForm.getActionName());

        // departament is read without a null check, so it must be present whenever one of these
        // four actions runs.
        if ((customActivityForm.getActionName().equalsIgnoreCase("zmien_firme_rec")
                || customActivityForm.getActionName().equalsIgnoreCase("zmien_firme_kanc")
                || customActivityForm.getActionName().equalsIgnoreCase("przekaz_do_kancelarii")
                || customActivityForm.getActionName().equalsIgnoreCase("konsultuj"))
                && departmentNew.isEmpty()) {
            validationErrors.addFormFieldError("departament", "To pole jest wymagane.");
        }

        // The comparison ignores case. With sprawdzZmiane true, buffer ABC and new abc count as
        // unchanged and give an error. With it false, buffer ABC and new XYZ point the user to the
        // change-department action.
        if (checkIfChanged && StringUtils.isNotBlank(departmentOld) && departmentOld.equalsIgnoreCase(departmentNew)) {
            validationErrors.addGlobalError("Akcja możliwa do wykonania tylko jeśli  wartość w polu <b>Departament</b> "
                    + "została <b>zmieniona</b>.");
        } else if (!checkIfChanged && StringUtils.isNotBlank(departmentOld) && !departmentOld.equalsIgnoreCase(departmentNew)) {
            validationErrors.addGlobalError("<b>Departament</b> został zmieniony, użyj akcji <b>Zmień departament</b>.");
        }
    }
}
