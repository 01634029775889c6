/*
 * Runs the accounting-verification checks on an invoice form in stages. Each stage adds errors to
 * the shared ValidationErrors, and later stages run only while that object has no errors. The
 * stages are: a proforma check, the net-amount decree validator, and required-column checks on the
 * decree (TD) and VAT (TV) tables. Next come a gross-amount balance check and a check that each
 * decree line with a project has an LP działania. A final amount check from
 * AkceptacjaFinansowaWalidator runs unconditionally, so its error can appear next to errors from
 * the earlier stages.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.cuf.math.MathFunctions;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.tools.ClientTools;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator
public class WeryfikacjaKsiegowaWalidator implements CustomValdadorFormValidator
{
    private static Logger log = Logger.getLogger(WeryfikacjaKsiegowaWalidator.class);
    
    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters)
    {
        log.debug("Walidacja na etapie weryfikacja ksiegowa.");
        
        log.debug("Walidacja czy dokument jest proforma");
        String faktura_korygujaca = customActivityForm.getVariables().get("faktura_korygujaca");
        // The proforma error is added before the hasErrors gates below, so a proforma invoice
        // skips the table, gross-amount and LP checks.
        if(faktura_korygujaca.equalsIgnoreCase("Proforma"))
        {
            validationErrors.addGlobalError("Faktura proforma. Załącz skan faktury.");
        }
        
        // Reuses the net-amount decree validator on the same form and error list, so its errors
        // also block the stages below.
        WartoscNettoDekretWalidator wartoscNettoDekretWalidator = new WartoscNettoDekretWalidator();
        wartoscNettoDekretWalidator.validate(customActivityForm, validationErrors, customParameters);
        
        if (!validationErrors.hasErrors())
        {
            // The required TD columns are kept as a '#'-delimited list that starts and ends with
            // '#'. The invoice type then appends columns. For example, "Faktura Magazynowa" yields
            // "...#grupa#podatekwaluta#".
            String nameTD = "#wlasciciel_linii#wartosc_netto_tab_dek#procent#opis_linii#mpk_tab_dek#grupa#";
            
            //uzupelnienie listy TD w zaleznosci od rodzaju faktury
            String rodzajFaktury = customActivityForm.getVariables().get("rodzaj_faktury");
            
            if (rodzajFaktury.equalsIgnoreCase("Faktura za ŚT / WNiP"))
            {
                nameTD = nameTD + "obiekt" + "#";
            }
            if (rodzajFaktury.equalsIgnoreCase("Faktura za ŚT / WNiP w budowie"))
            {
                nameTD = nameTD + "projekt" + "#" + "podprojekt" + "#";
            }
            if (rodzajFaktury.equalsIgnoreCase("Faktura Kosztowa"))
            {
                nameTD = nameTD + "rodzaj_opis" + "#" + "projekt" + "#" + "podatekwaluta" + "#";
            }
            if (rodzajFaktury.equalsIgnoreCase("Faktura Współpracownika"))
            {
                nameTD = nameTD + "rodzaj_opis" + "#" + "projekt" + "#" + "techniczny" + "#" + "podatekwaluta" + "#";
            }
            if (rodzajFaktury.equalsIgnoreCase("Faktura Magazynowa"))
            {
                nameTD = nameTD + "podatekwaluta" + "#";
            }
            
            // wymuszenie wypełnienia podprojektu dla GOGPL poza "Faktura za ŚT / WNiP"
            String oddzial = customActivityForm.getVariables().get("departament");
            // For department GOGPL, the podprojekt column is appended for every invoice type
            // except exactly "Faktura za ŚT / WNiP".
            if(oddzial.equalsIgnoreCase("GOGPL"))
            {
                if(!rodzajFaktury.equalsIgnoreCase("Faktura za ŚT / WNiP"))
                {
                    nameTD = nameTD + "podprojekt" + "#";
                }
            }
            OpisMerytorycznyWalidator opisMerytorycznyWalidator = new OpisMerytorycznyWalidator();
            // The decree table is checked against the assembled column list under the label
            // "Dekret". status_tab_dek is passed as the last argument.
            opisMerytorycznyWalidator.validateVariableSet(customActivityForm, validationErrors, "0", "Dekret", "true", nameTD, "status_tab_dek");
            
            // Walidacja tabeli VAT
            String nameTV = "#departament_tab_vat" + "#" + "id_typu_dostawy" + "#" + "kod_podatku_vat" + "#" + "kwota_netto_tab_vat" + "#";
            
            opisMerytorycznyWalidator = new OpisMerytorycznyWalidator();
            // A fresh validator checks the fixed VAT-table column list. Both validators write into
            // the same ValidationErrors, so an error from the decree table also stops the
            // gross-amount check below.
            opisMerytorycznyWalidator.validateVariableSet(customActivityForm, validationErrors, "2", "Tabela VAT", "true", nameTV, "departament_tab_vat");
        }
        
        if (!validationErrors.hasErrors())
        {
            validateGrossAmount(customActivityForm, validationErrors);
        }
        
        // Walidacja LP działania
        if (!validationErrors.hasErrors())
        {
            validateLpDzialania(customActivityForm, validationErrors);
        }
        
        if(!AkceptacjaFinansowaWalidator.checkAmounts(customActivityForm))
        {
            validationErrors.addGlobalError("Niezgodność wartościowa faktury");
        }
    }
    
    private void validateGrossAmount(CustomActivityForm activityForm, ValidationErrors errors)
    {
        log.debug("Walidacja kwoty brutto: kwota brutto = suma kwot netto (TD) + suma kwot VAT (TV).");
        
        // The gross amount is parsed with Double.valueOf, so a null or non-numeric variable throws
        // here, before any error is recorded.
        Double grossAmount = Double.valueOf(activityForm.getVariables().get("kwota_brutto"));
        Double sumOfNetAmounts = ClientTools.sumValuesFromDTColumn(activityForm.getVariables().get("wartosc_netto_tab_dek"));
        Double sumOfVatAmounts = ClientTools.sumValuesFromDTColumn(activityForm.getVariables().get("kw_podatku"));
        
        if (!grossAmount.equals(MathFunctions.add(sumOfNetAmounts, sumOfVatAmounts, 2)))
        {
            errors.addGlobalError("<b>Kwota brutto</b> nie jest równa sumie <b>kwot netto</b> z tabeli dekret i <b>kwot VAT</b> z tabeli VAT.");
        }
    }
    
    private void validateLpDzialania(CustomActivityForm activityForm, ValidationErrors errors)
    {
        log.debug("Walidacja lp dzialania: Jeżeli został wybrany projekt to musi być wybrane LP działania.");
        try
        {
            // The project and LP columns are ';'-joined strings, and index i refers to the same
            // decree line in both. String.split drops trailing empty entries, so the two arrays
            // can differ in length.
            String[] projekt10 = (activityForm.getVariables().get("projekt")).split(";");
            String[] lp10 = (activityForm.getVariables().get("lp_dzialania")).split(";");

            for(int i = 0; i < projekt10.length; i++)
            {
                if (StringUtils.isNotBlank(projekt10[i]))
                {
                    if (lp10[i].equalsIgnoreCase("Brak"))
                    {
                        errors.addGlobalError("W tabeli <b>Dekret</b>, w linii nr " + (i + 1) + " należy wybrać poprawny <b>LP Działania</b>");
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(),e);
        }
    }
}
