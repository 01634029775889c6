/*
 * Form validator for the acceptance step that checks the current user's own lines in the decree
 * table against the chosen action. For 'akceptuj', every line whose acceptor login matches the
 * user must have status 'Akceptuję'. For any other action, at least one of the user's lines must
 * have status 'Cofnij'. Rows are built from the form variables with only the two needed columns,
 * and at most one global error is added.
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
public class ValidatorAccept implements CustomValdadorFormValidator {
    
    @Override
    public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
        
        form.getVariables();
        //Pobieram z formularza login aktualnego użytkownika
        String sUserName = form.getUserId();
        
        String[] validateColumnIds = {"akceptujacy_linie_login", "status_akceptacji"};
        List<Map<String, String>> records = DynamicTableFunctions.convertFromMapToListOfMaps(
                Tools.parseToMapObjectValues(form.getVariables()), validateColumnIds);
        
        String sMessages = "";
        
        if(form.getActionName().equals("akceptuj")){
            
            for(Map<String, String> record : records){
                // Lines of other acceptors are ignored. The first own line that is empty or has
                // any status other than 'Akceptuję' stops the scan with the error.
                if(record.get("akceptujacy_linie_login").equals(sUserName)){
                    if(record.get("status_akceptacji").isEmpty()){
                        sMessages = "Należy zaakceptować wszystkie swoje linie aby zaakceptować dokument.";
                        break;
                    } else if(!record.get("status_akceptacji").equals("Akceptuję")){
                        sMessages = "Należy zaakceptować wszystkie swoje linie aby zaakceptować dokument.";
                        break;
                    }
                }
            }
        } else {
            // The flag stays false when the user has no lines at all, so such a user also gets the
            // error.
            boolean hasNoAcceptLine = false;
            
            for(Map<String, String> record : records){
                if(record.get("akceptujacy_linie_login").equals(sUserName)){
                    if(record.get("status_akceptacji").equals("Cofnij")){
                        hasNoAcceptLine = true;
                        
                        break;
                    }
                }
            }
            
            if(!hasNoAcceptLine){
                sMessages = "Aby cofnąć należy w jednej ze swoich lini ustawić status akceptacji 'Cofnij'.";
            }
        }
        
        // The message is empty when the check passed, so it doubles as the pass/fail flag.
        if(!sMessages.isEmpty()){
            errors.addGlobalError(sMessages);
        }
    }
}
