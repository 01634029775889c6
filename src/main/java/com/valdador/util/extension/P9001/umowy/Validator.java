/*
 * Validates a contract registration form. It builds a shared list of requirement definitions once,
 * runs them all through ObjectValidator, then adds checks of its own: the validity dates of
 * fixed-term contracts, PESEL or NIP, and the responsible login and unit fields. Field errors are
 * added as they are found. A single summary message is carried in result and reported as one
 * global error at the end.
 */
package com.valdador.util.extension.P9001.umowy;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.P9001.validators.ObjectValidator;
import com.valdador.util.extension.P9001.validators.ObjectValidatorDef;
import com.valdador.util.extension.P9001.validators.ValidatorTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja formularza rejestracji umowy")
public class Validator implements CustomValdadorFormValidator
{

    private static Logger log = Logger.getLogger(Validator.class);

    /**
     * Filled once by the static block and shared by every call to validate; the first constructor
     * argument is the name validate passes to run the closing-date rule on its own.
     */
    public static List<ObjectValidatorDef> definition = null;

    static
    {

        // The same two activity ids are given to all four definitions.
        String activDefIds[] =
        { "rejestracja_umowy", "zmiana_danych_rejestrac" };

        definition = new ArrayList<ObjectValidatorDef>();

        definition.add(new ObjectValidatorDef("validateNumerUmowy", "box_umowy", activDefIds, "umowa", "rodzaj_dokumentu", true, "numer_umowy"));

        // ------ walidacja aneksu -- wymagany numer aneksu i numer umowy pierwotnej
        String aFieldsReq[] =
        { "numer_aneksu", "numer_umowy_pierwotnej" };

        definition.add(new ObjectValidatorDef("validateAneks", "box_umowy", activDefIds, "aneks", "rodzaj_dokumentu", true, aFieldsReq));

        definition.add(new ObjectValidatorDef("validateZalacznik", "box_umowy", activDefIds, "załącznik", "rodzaj_dokumentu", true, "numer_umowy_pierwotnej"));

        // --------- walidacja sposobu zamkniecia umowy
        definition.add(new ObjectValidatorDef("validateSposobZamkniecia", "box_umowy", activDefIds, "bezterminowo", "sposob_zamkniecia_umowy", false, "data_obowiazywania_do"));

    }

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
        CustomParameter... customParameters)
    {
    	
    	log.debug("Uruchamiam walidację dla procesu umów");

        Map<String, String> formValues = customActivityForm.getVariables();

        String sSposobZamknieciaUmowy = formValues.get("sposob_zamkniecia_umowy");

        // The returned string serves as the global error message, and an empty one means no global
        // error is added; later checks may overwrite it.
        String result = ObjectValidator.valideateRequirment(definition, customActivityForm, validationErrors);

        // Short-circuit order matters: the date comparison runs only for the fixed-term closing
        // type and only when the named closing-date rule alone returns true; a negative comparison
        // means the end date is earlier than the start date.
        if (sSposobZamknieciaUmowy.equals("z określonym terminem")
            && ObjectValidator.valideateRequirment(definition, customActivityForm, validationErrors, "validateSposobZamkniecia")
            && ValidatorTools.compareDateInForm("data_obowiazywania_do", "data_obowiazywania_od", customActivityForm, validationErrors) < 0)
        {
            validationErrors.addFormFieldError("data_obowiazywania_do", "Data obowiązywania do nie może być wcześniejsza od daty obowązywania od");
            result = "Sprawdź formularz";
        }

        String sPesel = formValues.get("pesel");
        String sNip = formValues.get("nip_kontrahenta");

        // Blank means empty after trimming, so spaces alone count as missing; an error arises only
        // when both are blank, while a missing PESEL with a NIP present only asks for
        // confirmation.
        if (sPesel.trim().isEmpty() && sNip.trim().isEmpty())
        {
            validationErrors.addFormFieldError("pesel", "Jedno z pól Pesel lub Nip musi być uzupełnione");
            validationErrors.addFormFieldError("nip_kontrahenta", "Jedno z pól Pesel lub Nip musi być uzupełnione");
            result = "Sprawdź formularz";

        }
        else if (sPesel.trim().isEmpty())
        {
            validationErrors.addConfirmation("PESEL", "Pole Pesel jest puste. Czy chcesz procesować dalej umowę ?");
        }
        
        

        String sOdpowiedzialnyLogin = customActivityForm.getVariables().get("osoba_odpowiedzialna_lo");
        String sSymbolOu = customActivityForm.getVariables().get("dzial_odpowiedzialny_sy");

        // These values are not trimmed, and this message replaces any earlier result instead of
        // adding to it.
        if (sOdpowiedzialnyLogin.isEmpty() && sSymbolOu.isEmpty())
            result = "Tabela osób do informacji musi zawierać choć jeden uzupełniony wiersz.";

        if (!result.isEmpty())
        {
            validationErrors.addGlobalError(result);
        }
    }
}
