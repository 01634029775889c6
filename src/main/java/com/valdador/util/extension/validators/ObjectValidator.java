/*
 * Checks that required form fields are not blank, driven by ObjectValidatorDef rules. Each rule
 * applies only to its listed process and activity definitions, and optionally only when a trigger
 * field equals or differs from a set value. The name-based entry point picks the first rule with
 * that validator name and runs the list check on it alone. The list check and
 * checkValuesAreCorrect communicate through the static field result. An empty string means no
 * blank required field was found.
 */
package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ObjectValidator {
    /**
     * Shared by all callers. It is cleared at the start of each list check and set to an error
     * text by checkValuesAreCorrect. Both methods are static synchronized, so calls on the class
     * do not interleave.
     */
    private static String result;
    private static Logger log = Logger.getLogger(ObjectValidator.class);
 
    // Walidacja warunkowa dla pól ze zdefionowaniem na tym poziomie nazwy chcemy zastosować
    /**
     * Funkcja sprawdza, czy na liście definicji, które wprowadzamy, występują takie które mają definicję walidatora co nas interesują
     * @param objectList definicja
     * @param customActivityForm formularz zadania
     * @param validationErrors błędy walidacji
     * @param sValidatrorName nazwa walidatora który sprawdzamy
     * @return zwraca true jeśli dla podanego sValidatorName występuje akceptowalna definicja wysatrczajaca aby zastosować ten walidator 
     */
    public static boolean valideateRequirment( List<ObjectValidatorDef> objectList, CustomActivityForm customActivityForm, ValidationErrors validationErrors, String sValidatrorName){
        
        // This local variable shadows the static field of the same name.
        boolean result = false;
        // szukamy czy istnieje definicja dla podanego sValidatorName
        for (ObjectValidatorDef inLoop : objectList) {
            // Only the first definition with an equal name is checked, and later ones with the
            // same name are ignored. The method returns false when no name matches, when a blank
            // field was reported, or when the list check failed with an exception.
            if (inLoop.getsValidatorName().equals(sValidatrorName)){
                List<ObjectValidatorDef> newObjectList = new ArrayList<ObjectValidatorDef>();
                newObjectList.add(inLoop);
                String sResult = valideateRequirment( newObjectList,  customActivityForm,  validationErrors);
                if (sResult.isEmpty()){
                    result = true;
                }  
                break;
            }
        }
        return result;
    }
        
    public static synchronized String valideateRequirment( List<ObjectValidatorDef> objectList, CustomActivityForm customActivityForm, ValidationErrors validationErrors){
        try{
        // The reset is needed because the field is static and still holds the outcome of the
        // previous call.
        result = "";
        String sResult = new String();
        Map<String, String> formValues = customActivityForm.getVariables();
        
        // A rule applies only when the form's process definition id and activity definition id are
        // both found, by exact equality, in the rule's arrays.
        for (ObjectValidatorDef inLoop : objectList){
            
            // powinien być wykorzystany tylko w definowanym procesie i define zadaniu
            if (Arrays.asList(inLoop.getsProcessDefIds()).contains(customActivityForm.getProcessDefId()) && Arrays.asList(inLoop.getsActivityDefIds()).contains(customActivityForm.getActivityDefId())){   
                String sFieldId = inLoop.getsFieldId();
                String sValueId = inLoop.getsFieldValue();
                
                // ABSOLUTNE sprawdzanie, czy opisane pola zawsze zostały wypełnione
                if (sFieldId.isEmpty()){
                    // An empty trigger id makes the rule unconditional. Passing null as the
                    // definition selects the plain "Pole jest wymagane" message.
                    checkValuesAreCorrect(inLoop.getRequirmentFiledNames(), customActivityForm, validationErrors, sResult, null);
                }else{
                    if (formValues.get(sFieldId) != null){

                        // Comparison is exact, with no trimming. With isEquals true the fields are
                        // required when the trigger value equals sFieldValue, and with false when
                        // it differs. For example, for sFieldValue "TAK", the value "TAK " counts
                        // as different.
                        if (inLoop.isEquals() && formValues.get(sFieldId).equals(sValueId)){
                            checkValuesAreCorrect(inLoop.getRequirmentFiledNames(), customActivityForm, validationErrors, sResult, inLoop);
                        }else if (!inLoop.isEquals() && !formValues.get(sFieldId).equals(sValueId)){
                            checkValuesAreCorrect(inLoop.getRequirmentFiledNames(), customActivityForm, validationErrors, sResult, inLoop);
                        }
                    }else{
                        // A trigger field missing from the form only logs a warning, and the
                        // rule's fields are not checked.
                        log.warn("Zmienna o id "+ sFieldId + " nie występuje na formularzu");
                    }
                }        
            }
            
        }
        return result;
        }catch (Exception ex){
            // Any exception turns into a non-empty error text, so the name-based entry point
            // reports the rule as not satisfied.
            log.error("Wystąpił błąd walidacji: ");
            log.error(ex.getMessage());
            return "Błąd walidacji formularza";
        }
    }
    
    public static synchronized void checkValuesAreCorrect(String[] requiredFieldNames, CustomActivityForm customActivityForm, ValidationErrors validationErrors, String sResult,  ObjectValidatorDef objectValidatroDef){
        
        Map<String, String> formValues = customActivityForm.getVariables();
        
        // This is the message fragment for a "differs from" rule. It is replaced below for a rule
        // with isEquals set.
        String sIsEqualsDesc = " różnej od ";
        if (objectValidatroDef != null && objectValidatroDef.isEquals()){
            sIsEqualsDesc = " równej ";
        }
        
        for (String sFieldId : requiredFieldNames){
            // Only fields present and blank after trimming are flagged. Fields absent from the
            // form are just logged and do not change result.
            if (formValues.get(sFieldId) != null && formValues.get(sFieldId).trim().isEmpty()){
                if (objectValidatroDef == null){
                   validationErrors.addFormFieldError(sFieldId, "Pole jest wymagane");   
                }else{
                   // Underscores in the trigger field id are shown as spaces in the message,
                   // followed by the quoted trigger value.
                   validationErrors.addFormFieldError(sFieldId, "Pole jest wymagane dla wartości w polu "+ objectValidatroDef.getsFieldId().replace("_", " ") +sIsEqualsDesc+ "'"+objectValidatroDef.getsFieldValue()+"'");
                }

                result = "Sprawdź formularz";
            }else if (formValues.get(sFieldId) == null){
                log.warn("Zmienna o id "+ sFieldId + " nie występuje na formularzu");
            }
        }
    }
}
