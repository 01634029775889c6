package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CustValidatorTools {
    
    static Logger log = Logger.getLogger(CustValidatorTools.class);
    
    /******************************************************
    * Jeśli nie przekazano text'u do wyświetlenia walidatora jako parametr
    * wprowadzanego do pola formularza do walidatora przekazane zostanie słowo 'null'
    * w takiej sytuacji użyty będzie tekst standardowy
    * zwraca odpowiedni text komentarza walidatora 
    *******************************************************/
    public static String getCustomParameterValueOrStandard(  CustomParameter customParameter, String sStandard){
        
        // The comparison ignores case, so "NULL" also selects the standard text.
        if (!customParameter.getValue().equalsIgnoreCase("null")){
            return customParameter.getValue();
        }else{
            return sStandard;
        }
    }
    
    /***************************************************
    * Sprawdza czy przekazane do kontroli pola nie są puste, jeśli 
    * choć jedno nie będzie wypełnione zwracane jest błąd
    * 
    * @param formValues - lista pól do kontroli 
    * @param sError - tekst błędu pojawiajcy się na formularzu
    * @return pusty tekst - wszystkie pola wypełnione, w przeciwnym razie komunikat błędu
    *****************************************************/
    public static String validateFieldFromForm( Map<String, String> formValues, ValidationErrors validationErrors, String sError){
        
        String sResult ="";
        for (String sId : formValues.keySet()){       
            if (formValues.get(sId).trim().isEmpty()){         
                sResult = "Sprawdź formularz";
                validationErrors.addFormFieldError(sId, sError);
            }
        }
        
        return sResult;
    }
    
    /********************************************
    * Z podanej tablicy parametrów użytkownika tworzy listę id'ków i wartości pól 
    * *******************************************/
    public static Map<String, String> getFileToCheck( CustomParameter[] customParameter, int iFirstIndex){
        
       Map<String, String> result = new HashMap<String,String>();
       
       // Reads from iFirstIndex to the end. Values equal to "null" are skipped, and a repeated id
       // keeps the later value.
       for (int i = iFirstIndex; i<customParameter.length; i = i+1){
           
           if (!customParameter[i].getValue().equalsIgnoreCase("null")){
               result.put(customParameter[i].getId(), customParameter[i].getValue());                
           }
       }
        return result; 
    }
    
    /********************************************
     * Sprawdza czy wraz warunki na formularzu zostane spełniony
     * @param field - pole formularza do walidacji
     * @param expectValue - oczekiwane wartości pola
     * @param isEqual - czy oczekiwane pole powinno posiadać te wartość, czy nie
     * @return true - warunek jest spełniony
     *******************************************/
    public static boolean checkCondition(CustomParameter field, CustomParameter expectValue, CustomParameter isEqual){

        // w zmiennej pojawi się jedno z trzech słów NULL, TAK lub NIE
        String sIsEquals = isEqual.getValue();
        // Any value other than "TAK", including NULL, is treated as NIE.
        boolean bIsEquals = sIsEquals.equalsIgnoreCase("TAK");
        
        // With TAK the field must match one of the expected values. With NIE it must match none,
        // so an empty expected value always satisfies NIE.
        if (bIsEquals && consistValue(field,expectValue) || (!bIsEquals && !consistValue(field,expectValue))){
            return true;
        }
        
        return false;
    }
    
    private static boolean consistValue(CustomParameter fieldId, CustomParameter expectValue){
        
        String sExpectValues = expectValue.getValue();
        if (sExpectValues.isEmpty()){
             return false; 
        }
        
        // Expected values are separated by "@" and trimmed before comparison. For example, "A@ B"
        // matches a field value of "B ".
        String[] aExpectValues = sExpectValues.split("@");
       
        String sValue = fieldId.getValue();
        sValue = sValue.trim(); 
        for (String sExpectValue : aExpectValues){
            if (sExpectValue.trim().equals(sValue)){
                return true;
            }
        }
        
        return false;
    }
    /*********************************************
    * Sprawdza czy stosunek dat wprowadzonych na formularzu jest zgodny z ustalonym
    *      
    ********************************************/
    /**
     * Sprawdza stosunek dat
     * @param firstParameter - wartość do porównania
     * @param secondParameter - wartość do porwnania
     * @param condition - stosunek dat ('wieksza','wiekszaRowna','rowna','mniejsza','mniejszaRowna')
     * @param sComment - komentarz do zwrócenia w przypadku błędnej walidacji
     * @return true - należy wyświetlić komentarz
     */
    public static boolean compareDateInForm(CustomParameter firstParameter, CustomParameter secondParameter,CustomParameter condition,String sComment){
       
        String sCondition = condition.getValue().trim(); //bierzemy ustawiony warunek
        String sFirstParameter = firstParameter.getValue();
        String sSecondParameter = secondParameter.getValue();
       
        try{  
            // A new SimpleDateFormat is created on every call because the class is not thread-safe
            // and this method is static.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd"); //format daty jaki powinny mieć dwie daty które do nas dochodzą
            Date dFirstDate = df.parse(sFirstParameter);
            Date dSecondDate = df.parse(sSecondParameter);

            int dateCompareResult = dFirstDate.compareTo(dSecondDate);
            boolean result = false;

            // Any relation text outside the five listed words leaves the result false.
            if (dateCompareResult == 1 && (sCondition.equals("wieksza") || sCondition.equals("wiekszaRowna"))){
                result = true; //pierwsza data jest wieksza niz druga data
            }else if (dateCompareResult == 0 && (sCondition.equals("rowna") || sCondition.equals("wiekszaRowna") || sCondition.equals("mniejszaRowna"))){
                result = true; //pierwsza data jest równa drugiej dacie
            }else if (dateCompareResult == -1 && (sCondition.equals("mniejsza") || sCondition.equals("mniejszaRowna"))){
                result = true; //pierwsza data jest mniejsza niz druga data
            }
            return result;
        }catch (Exception ex){
            log.error("Wystąpił błąd walidacji: ");
            log.error(ex.getMessage());
        } 
        
        return true;
    }
    
}
