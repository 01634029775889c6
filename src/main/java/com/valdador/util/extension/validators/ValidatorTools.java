/*
 * Static helpers that compare values read from the form's variables map: two numbers, two dates,
 * or one date against today. Each returns an int comparison result. Each also turns any exception,
 * such as a missing or unparsable value, into a fixed return code: -2 for the number and
 * current-date methods, and 1 for compareDateInForm. Callers must read these codes per method. The
 * ValidationErrors argument is passed in but not written to by the code shown.
 */
package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.util.extension.tools.Tools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

public class ValidatorTools {
    private static Logger log = Logger.getLogger(ValidatorTools.class);

    /**
     * Metoda służąca do porównywania dwóch liczb w formularzu
     */
    public static int companeNumberInForm(String sFirstNumId, String sSecondNumId, CustomActivityForm customActivityForm, ValidationErrors validationErrors) {
        // Returns 1 when the first number is larger, -1 when it is smaller and 0 when they are
        // equal. Example: "10.5" against "3" gives 1. A null or non-numeric value makes
        // Double.valueOf throw, which returns -2.
        log.debug(" ***** String sFirstDateId, String sSecondDateId, CustomActivityForm customActivityForm, ValidationErrors validationErrors ***** ");
        try {
            Map<String, String> formValues = customActivityForm.getVariables();
            String sFirstNum = formValues.get(sFirstNumId);
            String sSecondNum = formValues.get(sSecondNumId);
            Double dFirstNum = Double.valueOf(sFirstNum);
            Double dSecondNum = Double.valueOf(sSecondNum);
            if(dFirstNum > dSecondNum){
                return 1;
            }else if(dFirstNum.doubleValue() != dSecondNum.doubleValue()){
                return -1;
            } else {
                return 0;
            }
        } catch (Exception ex) {
            log.error("Nie powiodło się porównywanie dwóch numerów");
            log.error(ex.getMessage());
            return -2;
        }
    }

    /**
     * Metoda służąca do porównywania dwóch dat w formularzu
     */
    public static int compareDateInForm(String sFirstDateId, String sSecondDateId, CustomActivityForm customActivityForm, ValidationErrors validationErrors) {
        log.debug(" ***** ValidatorTools compareDateInForm( String sFirstDateId, String sSecondDateId, CustomActivityForm customActivityForm, ValidationErrors validationErrors ) *****");
        try {
            Map<String, String> formValues = customActivityForm.getVariables();
            String sFirstDate = formValues.get(sFirstDateId);
            String sSecondDate = formValues.get(sSecondDateId);
            // The parsing is done by Tools.convertDateFromStringToDate. A negative result means
            // the first date is earlier. Any exception returns 1, the same code as a first date
            // later than the second.
            Date dFirstDate = Tools.convertDateFromStringToDate(sFirstDate);
            Date dSecondDate = Tools.convertDateFromStringToDate(sSecondDate);
            return dFirstDate.compareTo(dSecondDate);
        } catch (Exception ex) {
            log.error("Wystąpił błąd walidacji: ");
            log.error(ex.getMessage(), ex);
            return 1;
        }
    }

    /**
     * Metoda służąca do porównania daty w formularzu z aktualną datą
     */
    public static int compareDateWithCurrentDate(String sDateFieldId, CustomActivityForm customActivityForm, ValidationErrors validationErrors) {
        log.debug(" ***** ValidatorTools compareDateWithCurrentDate( String sDateFieldId, ValidationErrors validationErrors ) *****");
        try {
            Map<String, String> formValues = customActivityForm.getVariables();
            // A new SimpleDateFormat is created on each call because that class is not safe to
            // share between threads. Formatting and reparsing today's date drops the time of day,
            // so a field holding today's date compares as 0.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            String sCurrentDate = df.format(new Date());
            Date currentDate = df.parse(sCurrentDate);
            String sDateField = formValues.get(sDateFieldId);
            // DateFormat.parse reads from the start of the text and may ignore trailing
            // characters. A null or unparsable field throws, which returns -2.
            Date DateField = df.parse(sDateField);


            return DateField.compareTo(currentDate);
        } catch (Exception ex) {
            log.error("Wystąpił błąd walidacji: ");
            log.error(ex.getMessage());
            return -2;
        }
    }


}
