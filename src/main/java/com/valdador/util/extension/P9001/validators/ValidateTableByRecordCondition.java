/*
 * Validates a dynamic form table. It reads its settings from the positional parameters, in the
 * order the annotation lists them. It gathers up to ten column ids and turns the form variables
 * for those columns into one map per row. It then hands these rows, with the table name, table id
 * and comparison settings, to ValidateTable.validateTableData. Each message that comes back is
 * added as a global validation error. The column ids must be collected before the conversion,
 * because they choose which variables become row entries.
 */
package com.valdador.util.extension.P9001.validators;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja tablicy dynamicznej na formularzu", parameters = {"mayBeEmpty", "idTable", "tableName", "isEqualsColumn", "idColumCompare", "valueColumnCompare", "var1", "var2", "var3", "var4", "var5", "var6", "var7", "var8", "var9", "var10"})
public class ValidateTableByRecordCondition implements CustomValdadorFormValidator {
    private static Logger log = Logger.getLogger( ValidateTableByRecordCondition.class );
    // Index of var1 in the parameter array. Slots 0 to 5 hold mayBeEmpty, idTable, tableName,
    // isEqualsColumn, idColumCompare and valueColumnCompare.
    static int firstRecordNo = 6;

    @Override
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters){
        log.debug("Uruchamiam walidację tabeli dynamicznej. Przekazane parametry");
        log.debug("mayBeEmpty" + customParameters[0].getId());

        String sTableName = customParameters[2].getId();
        String sTableId = customParameters[1].getId();
        String sIsEqualsColumn = customParameters[3].getId();
        // Only the text TRUE, in any letter case, turns the column comparison on; for example
        // "true" gives true, while "yes" or "1" give false.
        boolean isEqualsColumn = sIsEqualsColumn.equalsIgnoreCase("TRUE");
        String idColumCompare = customParameters[4].getId();
        String valueColumnCompare = customParameters[5].getId();
        int noParametr = firstRecordNo;

        log.debug( "Przypisuję wartości do listy map" );

        // Column ids come from var1..var10; the first missing or "NULL" entry ends the list
        List<String> validateColumnIds = new ArrayList<>(  );
        // Index 16 is one past var10 (index 15), so at most ten column ids are read.
        while (noParametr != 16 && customParameters[noParametr]!=null && !customParameters[noParametr].getId().equals( "NULL" )){
            validateColumnIds.add( customParameters[noParametr].getId() );
            noParametr++;
        }

        // The String array is sized to the collected ids, so only the listed columns are split
        // into per-row maps.
        List<Map<String, String>> validateColumns =
                DynamicTableFunctions.convertFromMapToListOfMaps(
                        Tools.parseToMapObjectValues( customActivityForm.getVariables() ),
                        validateColumnIds.toArray( new String[validateColumnIds.size()] ));

        // validationErrors is also passed in, and the returned list carries further messages that
        // are added below.
        List<String> sResultMsg = ValidateTable.validateTableData( sTableName,
                                                                    validateColumns,
                                                                    sTableId,
                                                                    validationErrors,
                                                                    isEqualsColumn,
                                                                    idColumCompare,
                                                                    valueColumnCompare );

        // Messages are added as global errors, not tied to a field; an empty list adds nothing.
        for(String msg : sResultMsg){
            validationErrors.addGlobalError(msg);
        }


    }
}
