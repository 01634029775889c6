/*
 * Static helpers for form validation. One helper reports each blank cell in a list of row maps.
 * The others compare two numbers from the form, two dates from the form, or a form date with
 * today. Each comparison reads its values from the form variables by id. Any parse or lookup
 * failure is logged and reported by returning -2 instead of a comparison result.
 */
package com.valdador.util.extension.P9001.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ValidatorTools {
    private static Logger log = Logger.getLogger(ValidatorTools.class);

    /**
     * Builds one message per blank cell, using a 1-based row number and the key with underscores
     * turned into spaces. For example, a blank key "Data_od" in the second row gives "Pozycja Data
     * od w lini 2 jest wymagana". An empty input list gives an empty result.
     */
    public static List<String> checkColumnValues(List<Map<String, String>> valuesToValidate){
        List<String> result = new ArrayList<>();
        for(int i = 0; i < valuesToValidate.size(); i++){
            for(String id : valuesToValidate.get( i ).keySet()){
                String recordId = id;
                String recordValue = valuesToValidate.get( i ).get( id );
                // Values are trimmed first, so a value of only spaces also counts as missing.
                if(recordValue.trim().isEmpty()){
                    result.add( "Pozycja "+recordId.replace( "_"," ")+" w lini "+(i+1)+" jest wymagana" );
                }
            }
        }
        return result;
    }

    /**
     * Returns 1 if the first number is larger, -1 if smaller and 0 if equal. For example, "2.5"
     * against "10" gives -1. A missing id or unparsable text makes Double.valueOf throw, which
     * leads to -2.
     */
    public static int companeNumberInForm( String sFirstNumId, String sSecondNumId, CustomActivityForm customActivityForm, ValidationErrors validationErrors ){
        log.debug( " ***** String sFirstDateId, String sSecondDateId, CustomActivityForm customActivityForm, ValidationErrors validationErrors ***** " );
        try {
            Map<String, String> formValues = customActivityForm.getVariables();
            String sFirstNum = formValues.get(sFirstNumId);
            String sSecondNum = formValues.get(sSecondNumId);

            Double dFirstNum = Double.valueOf(sFirstNum);
            Double dSecondNum = Double.valueOf(sSecondNum);

            if (dFirstNum > dSecondNum) {
                return 1;
            } else if(dFirstNum.doubleValue() != dSecondNum.doubleValue()) {
                return -1;
            }else{
                return 0;
            }
        }catch( Exception ex){
            log.error( "Nie powiodło się porównywanie dwóch numerów" );
            log.error( ex.getMessage() );
        }
        return  -2;
    }

    /**
     * Returns the Date.compareTo result of the two yyyy-MM-dd values, or -2 if either is missing
     * or cannot be parsed.
     */
    public static int compareDateInForm( String sFirstDateId, String sSecondDateId, CustomActivityForm customActivityForm, ValidationErrors validationErrors ){
        log.debug( " ***** ValidatorTools compareDateInForm( String sFirstDateId, String sSecondDateId, CustomActivityForm customActivityForm, ValidationErrors validationErrors ) *****");
        try {
            Map<String, String> formValues = customActivityForm.getVariables();
            String sFirstDate = formValues.get(sFirstDateId);
            String sSecondDate = formValues.get(sSecondDateId);

            // The formatter is created per call because SimpleDateFormat keeps internal state and
            // is not thread-safe.
            DateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
            Date dFirstDate = df.parse(sFirstDate);
            Date dSecondDate = df.parse(sSecondDate);
            return dFirstDate.compareTo( dSecondDate );
        }catch( Exception ex){
            log.error( "Wystąpił błąd walidacji: " );
            log.error( ex.getMessage() );
        }
        return  -2;
    }

    public static int compareDateWithCurrentDate( String sDateFieldId, CustomActivityForm customActivityForm, ValidationErrors validationErrors ) {
        log.debug( " ***** ValidatorTools compareDateWithCurrentDate( String sDateFieldId, ValidationErrors validationErrors ) *****" );
        try{
            Map<String, String> formValues = customActivityForm.getVariables();
            java.util.Date date = new Date();
            DateFormat df = new SimpleDateFormat( "yyyy-MM-dd" );
            // Formatting today and parsing it back drops the time of day. A field holding today's
            // date then compares as 0 rather than -1.
            String sCurrentDate = df.format( new Date() );
            Date currentDate = df.parse( sCurrentDate );
            String sDateField = formValues.get( sDateFieldId );
            Date DateField = df.parse( sDateField );

            // A positive result means the field date is after today, and a negative one means it
            // is before.
            return DateField.compareTo( currentDate );
        }catch( Exception ex) {
            log.error("Wystąpił błąd walidacji: ");
            log.error( ex.getMessage() );
        }
        return  -2;
    }
}
