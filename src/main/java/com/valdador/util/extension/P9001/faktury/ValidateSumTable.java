/*
 * Form validator that sums the 'kwota' column of the dynamic decree table and compares the total
 * with a given amount. Parameters are read by position: the value of the first is the expected
 * amount, the id of the second is the column whose non-empty rows are counted, and the id of the
 * fourth chooses between requiring equality and forbidding it. Form variables are parsed into a
 * map, split into rows, summed as BigDecimal, and a mismatch becomes a global error.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.P9001.tools.Tools;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja tablicy dynamicznej na formularzu", 
        parameters = {"eqalsValue", "idTableColum", "errorMSG", "isEquals"})
public class ValidateSumTable implements CustomValdadorFormValidator {

    private static Logger log = Logger.getLogger(ValidateSumTable.class);
    static int firstRecordNo = 3;

    /**
     * Parametr eqalsValue - wartość porównywana z sumą kwot w tabeli.
     * Parametr idTableColum - id kolumny, której niepuste wiersze są sumowane.
     */
    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {
        log.debug("Uruchamiam walidację sumy w tabeli. Przekazane parametry");
        log.debug("eqalsValue" + customParameters[0].getValue());
        log.debug("idTableColum" + customParameters[1].getValue());
        // The column is taken from the parameter's id, not from the value logged above.
        String sColumnId = customParameters[1].getId();
        // Any id other than 'false', in any case, requires the sum to equal the amount. 'false'
        // reverses the check, so a 100% split becomes the error.
        boolean isEquals = !(customParameters[3].getId().equalsIgnoreCase("false"));
        
        
        Map<String, Object> mFormMap = Tools.parseToMapObjectValues(customActivityForm.getVariables());
        List<Map<String, String>> records = DynamicTableFunctions.convertFromMapToListOfMaps(mFormMap, 
                new String[] {sColumnId});
        // The amount must be a plain decimal string with a '.' separator, for example '1230.50'.
        // Any other format makes the BigDecimal constructor throw NumberFormatException.
        BigDecimal kwotaBrutto = new BigDecimal(customParameters[0].getValue());
        kwotaBrutto.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        
        BigDecimal sum = new BigDecimal(0);
        sum.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        BigDecimal lineValue = null;
        
        for(Map<String,String> line : records){
            // Rows whose chosen column is empty are skipped, and for the rest the 'kwota' cell is
            // added. For example, two filled rows with kwota 100.00 and 23.50 give 123.50.
            if(!line.get(sColumnId).isEmpty()){
                lineValue = new BigDecimal(line.get("kwota"));
                lineValue.setScale(2, BigDecimal.ROUND_HALF_DOWN);

                sum = sum.add(lineValue);
            }
        }
        sum.setScale(2, BigDecimal.ROUND_HALF_DOWN);
        
        // compareTo ignores scale, so 123.5 and 123.50 count as equal. The message shows commas
        // for decimal points, so 123.50 is printed as '123,50'.
        if((sum.compareTo(kwotaBrutto)) != 0 && isEquals){
            validationErrors.addGlobalError("Suma kwot w tabeli dekretu powinna wynosić "+
                    kwotaBrutto.toString().replaceAll("\\.", ",") + " a wynosi " + 
                    sum.toString().replaceAll("\\.", ","));
        }else if((sum.compareTo(kwotaBrutto)) == 0 && !isEquals){
            validationErrors.addGlobalError("W przypadku przesłania kwota w dekrecie nie może być rozpisana w 100%");
        }
    }
}
