/*
 * Form validator that requires at least one decree table row to have a non-empty 'blad' column.
 * The error text is preset and cleared at the first marked row, so an empty table, or one where
 * every 'blad' cell is empty, yields one global error.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.List;
import java.util.Map;

@CustomValidator(description = "Walidacja akceptacji dokumentu", parameters = {})
public class ValidatorBackOnBookAccept implements CustomValdadorFormValidator {
    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
        
        form.getVariables();
        form.getUserId();
        
        String[] validateColumnIds = {"blad"};
        List<Map<String, String>> records = DynamicTableFunctions.convertFromMapToListOfMaps(
                Tools.parseToMapObjectValues(form.getVariables()), validateColumnIds);
        
        String sMessages = "Wybierz wiersz który wymaga korekty przez osobę merytoryczną, ustawiając w lini błąd wartość 'TAK'";
        
        for(Map<String, String> record : records){
            // Any non-empty value passes, not only 'TAK'.
            if(!record.get("blad").isEmpty()){
                sMessages = "";
                break;
            }
        }
        
        if(!sMessages.isEmpty()){
            errors.addGlobalError(sMessages);
        }
    }
}
