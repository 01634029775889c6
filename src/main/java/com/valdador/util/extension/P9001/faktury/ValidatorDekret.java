/*
 * Form validator for the decree table that builds a parameter array for a generic table validator
 * and picks either ValidateTable or ValidateTableByRecordCondition. The record-condition variant
 * is chosen only when the activity id contains 'akceptacja_ksiegowa' and the document is a
 * 'Faktura projektowa'. Which columns are passed depends on the stage and the document type. If
 * the delegated validation adds no errors, projekt invoices are then checked for rows without an
 * order number.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.P9001.tools.Tools;
import com.valdador.util.extension.P9001.validators.ValidateTable;
import com.valdador.util.extension.P9001.validators.ValidateTableByRecordCondition;

import java.util.Map;

/**
 * Walidator distków dekretowych.
 * W przypadku zakupu majątku trwałego powinienem walidować i wymagać wypełnienia
 * numeru kartoteki majątkowej dla dekretu.
 *
 */
@CustomValidator(description = "Walidacja dekretu Opisu merytorycznego", parameters = {})
public class ValidatorDekret implements CustomValdadorFormValidator {
    
    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
        
        Map<String, String> mProcessMap = form.getVariables();
        
        //Sprawdzamy czy to etap akceptacji ksiegowej i czy dokument jest w odpowiednim typie
        String rodzajDokumentu = mProcessMap.get("rodzaj_dokumentu");
        // Both the stage and the document type must match. rodzaj_dokumentu must be present,
        // because equals is called on it here and below.
        boolean bAcceptRecordCondition = form.getActivityDefId().indexOf("akceptacja_ksiegowa") > -1 && 
                rodzajDokumentu.equals("Faktura projektowa");
        
        //Macierz na parametry
        int customParamSize = bAcceptRecordCondition ? 16 : 13;
        // Example: a projekt invoice at the accounting stage uses 3 header slots, 3 condition
        // slots, 6 columns, 2 accounting columns and 2 projekt columns, which fills all 16 slots.
        CustomParameter customParameters[] = new CustomParameter[customParamSize];
        
        // Slots 0 to 2 are the same for both validators, and everything after them is placed
        // through paramNo starting at 3.
        setParameter(customParameters, 0, "false", "false");
        setParameter(customParameters, 1, "1", "1");
        setParameter(customParameters, 2, "Dekret", "Dekret");

        int paramNo = 3;
        // The record condition takes three slots right after the header (a flag, the column
        // 'kod_ksiegowania' and the value '31'), which shifts every column parameter by three.
        if(bAcceptRecordCondition){
            setParameter(customParameters, paramNo++, "FALSE", "FALSE");
            setParameter(customParameters, paramNo++, "kod_ksiegowania", "kod_ksiegowania");
            setParameter(customParameters, paramNo++, "31", "31");
        }
        
        // Each column parameter carries the column id and the form's raw value for that column.
        setParameter(customParameters, paramNo++, "numer_mpk", mProcessMap.get("numer_mpk"));
        setParameter(customParameters, paramNo++, "opisujacy_linie", mProcessMap.get("opisujacy_linie"));
        setParameter(customParameters, paramNo++, "opisujacy_linie_login", mProcessMap.get("opisujacy_linie_login"));
        setParameter(customParameters, paramNo++, "kwota", mProcessMap.get("kwota"));
        setParameter(customParameters, paramNo++, "opis_lini", mProcessMap.get("opis_lini"));
        setParameter(customParameters, paramNo++, "akceptujacy_linie", mProcessMap.get("akceptujacy_linie"));
        
        //Jesli etap akceptacja ksiegowa
        if(form.getActivityDefId().indexOf("akceptacja_ksiegowa") > -1){
            setParameter(customParameters, paramNo++, "kod_ksiegowania", mProcessMap.get("kod_ksiegowania"));
            setParameter(customParameters, paramNo++, "konto", mProcessMap.get("konto"));
        }
        
        //Jesli faktura na zakup majatku trwalego
        if(rodzajDokumentu.equals("Faktura na zakup majątku trwałego")){
            setParameter(customParameters, paramNo++, "nr_kartoteki", mProcessMap.get("nr_kartoteki"));
        }
        
        if(rodzajDokumentu.equals("Faktura projektowa")){
            setParameter(customParameters, paramNo++, "nettovat", mProcessMap.get("nettovat"));
            setParameter(customParameters, paramNo++, "nr_zadania", mProcessMap.get("nr_zadania"));
        }
        
        CustomValdadorFormValidator validator = null; 
        
        //Wybieram walidacje tablicy dekretowej
        if(bAcceptRecordCondition){
            validator = new ValidateTableByRecordCondition();
        } else {
            validator = new ValidateTable();
        }
        validator.validate(form, errors, customParameters);
        
        // This stops on any error in the shared errors object, including errors added before this
        // validator ran.
        if(errors.hasErrors()){
            return;
        }
                
        if(rodzajDokumentu.equals("Faktura projektowa")){
            DynamicTableFunctions.convertFromMapToListOfMaps(Tools.parseToMapObjectValues(mProcessMap), 
                    new String[] {"zlecenie"});
        
            // The column arrives as one ';'-joined string. A limit of -1 keeps trailing empty
            // entries, so 'Z1;;' gives three entries, two of them empty.
            String[] zlecenia = mProcessMap.get("zlecenie").split(";", -1);

            //Sprawdzam czy w kazdym wierszu wprowadzono zlecenie
            for(String zlecenie : zlecenia){
                if(zlecenie.isEmpty()){
                    // This adds a confirmation rather than an error, so the user may still
                    // proceed. Only one is added, however many rows are empty.
                    errors.addConfirmation("Zlecenie", "Nie uzupełniono we wszytskich wierszach pola zlecenie. Czy chcesz dalej procesować fakturę ?");
                    return;
                } 
            }
        }
    }

    // Creates the slot's parameter on first use and sets only a non-null id or value, so a null
    // form value leaves the value unset. paramIndex must be within the array.
    public static void setParameter(CustomParameter[] customParameters, int paramIndex, String sId, String sValue) {
        if(customParameters[paramIndex] == null){
            customParameters[paramIndex] = new CustomParameter();
        }
        
        if(sId != null){
            customParameters[paramIndex].setId(sId);
        }
        if(sValue != null){
            customParameters[paramIndex].setValue(sValue);
        }
    }
}
