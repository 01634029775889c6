/*
 * Validates a dynamic table on a form. validate reads the mayBeEmpty flag and up to ten column
 * variable ids from parameters 3 to 12. When the table may not be empty, it adds a global error if
 * every listed variable is blank. The static validateTableData and validateRecord methods check a
 * list of row maps instead. They can optionally keep only rows whose comparison column matches a
 * value, and they report each empty cell as a field error at its row through
 * addVariableSetFieldError.
 */
package com.valdador.util.extension.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja tablicy dynamicznej na formularzu",
                 parameters = {"mayBeEmpty", "idTable", "tableName"
                 , "var1" , "var2", "var3", "var4", "var5", "var6", "var7", "var8", "var9", "var10"})
public class ValidateTable implements CustomValdadorFormValidator{
    private static Logger log = Logger.getLogger(ValidateTable.class);
    // This is the index of the first column parameter; indexes 0 to 2 hold mayBeEmpty, idTable and
    // tableName.
    static int firstRecordNo = 3;

    @Override
    public void validate(final CustomActivityForm customActivityForm, final ValidationErrors validationErrors, final CustomParameter... customParameters) {
        log.debug("Uruchamiam walidację tabeli dynamicznej. Przekazane parametry");

        log.debug("mayBeEmpty" + customParameters[0].getId());
        // new Boolean(String) is true only for "true" in any case; any other text gives false,
        // which makes an empty table an error.
        Boolean mayBeEmpty = new Boolean(customParameters[0].getId());
        String sTableName = customParameters[2].getId();         // nazwa tabeli z formularza
        int noParametr = firstRecordNo;

        log.debug("Przypisuję wartości do listy map");

        List<String> validateColumnIds = new ArrayList<>();
        // Collection stops after index 12 (var10), at a null parameter, or at one whose id is the
        // text "null". Example: var1 to var3 set and var4 with id "null" yield three ids.
        while(noParametr != 13 && customParameters[noParametr] != null &&
                        !customParameters[noParametr].getId().equalsIgnoreCase("null")
                ) {
            validateColumnIds.add(customParameters[noParametr].getId());
            noParametr++;
        }
        if (!mayBeEmpty) {
            if (validateIfTableIsEmpty(validateColumnIds, customActivityForm.getVariables(), sTableName)) {
                validationErrors.addGlobalError("Tabela zadań nie może być pusta.");
            }
        }

    }

    // Returns true unless some listed variable has a value that is not null, empty or whitespace,
    // stopping at the first such value. An empty id list returns true, so with no columns
    // configured a non-optional table always fails.
    public boolean validateIfTableIsEmpty(List<String> variableIds, Map<String, String> variableValues, String tableName){
        boolean isBlank = true;
        for (String variableId : variableIds) {
            if(StringUtils.isNotBlank(variableValues.get(variableId))) {
                isBlank = false;
                break;
            }
        }
        return isBlank;
    }

    // Passing null as isEquals makes every row be validated, with no comparison column.
    public static List<String> validateTableData(String sTableName, List<Map<String, String>> validateColumns
                                                , String sTableId, ValidationErrors validationErrors
                                                ) {
        return validateTableData(sTableName, validateColumns, sTableId, validationErrors, null, null, null);
    }

    // Rows are numbered from 1. With isEquals set, a row is checked only when its value in
    // idColumCompare equals valueColumnCompare and isEquals is true, or differs and isEquals is
    // false. Example: with isEquals false and compare value X, a row holding Y is checked and one
    // holding X is skipped.
    public static List<String> validateTableData(String sTableName, List<Map<String, String>> validateColumns
                                                , String sTableId, ValidationErrors validationErrors
                                                , Boolean isEquals,String idColumCompare,String valueColumnCompare
    ) {
        List<String> sResultMsg = new ArrayList<>();
        int lineNo = 0;
        for(Map<String, String> record : validateColumns) {
            lineNo++;
            if (isEquals == null) { // walidacja nie jest zależna od parametru w rekoredzie
                validateRecord(record, idColumCompare, lineNo, sResultMsg, sTableId, validationErrors);
                continue;
            }
            if (record.get(idColumCompare).equals(valueColumnCompare) && isEquals ||
                ! record.get(idColumCompare).equals(valueColumnCompare) && ! isEquals) { // wartości z rekordu zgodne z przekazanymi
                validateRecord(record, idColumCompare, lineNo, sResultMsg, sTableId, validationErrors);
            }
        }
        return sResultMsg;
    }

    // Each cell whose trimmed value is empty gets an error at the zero-based row lineNo - 1, with
    // the message showing the 1-based line. Example: lineNo 2 and column Nr_faktury give row index
    // 1 and "Pozycja Nr faktury w lini 2 jest wymagana".
    public static List<String> validateRecord(Map<String, String> record, String idColumCompare,int lineNo,List<String> sResultMsg, String sTableId, ValidationErrors validationErrors) {
        for(String id: record.keySet() ) {
            if ((idColumCompare == null) && record.equals(idColumCompare)
                    || !record.get(id).trim().isEmpty())
                continue;
            validationErrors.addVariableSetFieldError(sTableId, lineNo - 1, id, "Pozycja " + id.replace("_", " ") + " w lini " + lineNo + " jest wymagana");
        }
        return sResultMsg;
    }


}
