/*
 * Validates a form at the financial acceptance step. It rejects proforma documents and runs the
 * gross-amount and decree net-value validators. Only when no error has been recorded by then does
 * it check the required decree table columns and that gross equals net plus VAT. The set of
 * required decree columns is built as a #-delimited string from the invoice kind and the
 * department. checkAmounts is public and static, so it can be called without an instance.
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
public class AkceptacjaFinansowaWalidator implements CustomValdadorFormValidator {

    private static Logger log = Logger.getLogger(AkceptacjaFinansowaWalidator.class);

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {

        log.debug("Walidacja na etapie akceptacja finansowa.");

        //Walidacj czy dokument jest proforma
        log.debug("Walidacja czy dokument jest proforma");
        // faktura_korygujaca is compared ignoring case and must be present, or equalsIgnoreCase
        // throws. A proforma does not stop the steps below, but its error makes hasErrors true and
        // so skips the decree and amount checks.
        if(customActivityForm.getVariables().get("faktura_korygujaca").equalsIgnoreCase("Proforma")) {
            validationErrors.addGlobalError("Faktura proforma. Załącz skan faktury.");
        }

        //Walidacja kwoty netto, brutto, vat
        KwotaBruttoWalidator kwotaBruttoWalidator = new KwotaBruttoWalidator();
        // Both delegated validators write into the same ValidationErrors, so any error they add
        // also skips the block below.
        kwotaBruttoWalidator.validate(customActivityForm, validationErrors, customParameters);

        //Walidacja wartości netto na dekrecie
        WartoscNettoDekretWalidator wartoscNettoDekretWalidator = new WartoscNettoDekretWalidator();
        wartoscNettoDekretWalidator.validate(customActivityForm, validationErrors, customParameters);

        //Walidacja opisu merytorycznego - uzupełnienie pozycji kosztowej
        if(!validationErrors.hasErrors()) {
            // Every added id ends with #, which keeps the string in #a#b# form. For example,
            // Faktura Kosztowa in department GOGPL ends with
            // #opis_linii#rodzaj_opis#projekt#konto#.
            String decreeTableColumnsToValidate = "#wlasciciel_linii#wartosc_netto_tab_dek#procent#oddzial#mpk_tab_dek#opis_linii#";
            String rodzajFaktury = customActivityForm.getVariables().get("rodzaj_faktury");
            if(rodzajFaktury.equalsIgnoreCase("Faktura za ŚT / WNiP")) {
                decreeTableColumnsToValidate = decreeTableColumnsToValidate + "obiekt#";
            }
            if (rodzajFaktury.equalsIgnoreCase("Faktura za ŚT / WNiP w budowie")) {
                decreeTableColumnsToValidate = decreeTableColumnsToValidate + "projekt#";
            }
            if (rodzajFaktury.equalsIgnoreCase("Faktura Kosztowa")) {
                decreeTableColumnsToValidate = decreeTableColumnsToValidate + "rodzaj_opis#projekt#";
            }
            if (rodzajFaktury.equalsIgnoreCase("Faktura Współpracownika")) {
                decreeTableColumnsToValidate = decreeTableColumnsToValidate + "rodzaj_opis#projekt#techniczny#";
            }
            if (rodzajFaktury.equalsIgnoreCase("Faktura Magazynowa")) {
                // Poki co bez zmian
            }
            // konto is added for GOGPL for every invoice kind except Faktura za ŚT / WNiP,
            // including kinds that matched none of the branches above.
            if ((customActivityForm.getVariables().get("departament")).equalsIgnoreCase("GOGPL")) {
                if(!rodzajFaktury.equalsIgnoreCase("Faktura za ŚT / WNiP")) {
                    decreeTableColumnsToValidate = decreeTableColumnsToValidate + "konto#";
                }
            }
            OpisMerytorycznyWalidator opisMerytorycznyWalidator = new OpisMerytorycznyWalidator();
            opisMerytorycznyWalidator.validateVariableSet(customActivityForm, validationErrors, "0", "Dekret",
                    "true", decreeTableColumnsToValidate, "status_tab_dek");
            // The amount check runs after the decree check whether or not that check added errors,
            // so both messages can appear together.
            if (!checkAmounts(customActivityForm)) {
                validationErrors.addGlobalError("Niezgodność wartościowa faktury");
            }
        }
    }

    /**
     * Parses the three amounts and compares gross rounded to two decimals with MathFunctions.add
     * of net and VAT at precision two. For example, gross 123.00, net 100.00 and VAT 23.00 give
     * true. The comparison is exact ==, so both sides must produce the same double. A non-numeric
     * value throws NumberFormatException and a missing one throws NullPointerException.
     */
    public static boolean checkAmounts(CustomActivityForm customActivityForm) {
        Double grossAmount = Double.valueOf(customActivityForm.getVariables().get("kwota_brutto"));
        Double netAmount = Double.valueOf(customActivityForm.getVariables().get("kwota_netto"));
        Double vatAmount = Double.valueOf(customActivityForm.getVariables().get("kwota_vat"));
        log.debug("Kw brutto: " + grossAmount + ", kw netto: " + netAmount + ", kw vat: " + vatAmount);
        return MathFunctions.round(grossAmount.doubleValue(), 2)
                == MathFunctions.add(netAmount.doubleValue(), vatAmount.doubleValue(), 2);
    }
}
