/*
 * Checks a dynamic table on the form by flagging every blank cell in the listed columns of each
 * row. validate reads the table id, the table name and up to ten column ids from fixed parameter
 * positions. It builds one map per row from the form variables and passes them to
 * validateTableData. validateTableData can limit checks to rows where a comparison column equals,
 * or differs from, a value, and validateRecord reports each blank cell against its row.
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

@CustomValidator(description = "Walidacja tablicy dynamicznej na formularzu", parameters = { "mayBeEmpty",
		"idTable", "tableName" , "var1", "var2", "var3","var4", "var5", "var6","var7", "var8", "var9","var10"})
public class ValidateTable implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateTable.class);
	// Index of the first column-id parameter, "var1". The parameters before it are mayBeEmpty,
	// idTable and tableName.
	static int firstRecordNo = 3;

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.debug("Uruchamiam walidacj\u0119 tabeli dynamicznej. Przekazane parametry");
		log.debug("mayBeEmpty" + customParameters[0].getId());
		String sTableName = customParameters[2].getId();
		String sTableId = customParameters[1].getId();
		List<Map<String, String>> validateColumns;
		int noParametr = firstRecordNo;

		log.debug("Przypisuj\u0119 warto\u015bci do listy map");
		List<String> validateColumnIds = new ArrayList<>();
		// Collects column ids from positions 3 through 12, stopping early at a null parameter or
		// one whose id is "NULL". Example: var1="A", var2="B", var3="NULL" gives the columns [A,
		// B].
		while (noParametr != 13 && customParameters[noParametr] != null
				&& !customParameters[noParametr].getId().equals("NULL")) {
			validateColumnIds.add(customParameters[noParametr].getId());
			noParametr++;
		}

		// Each map in the result is one table row, keyed by column id, in the order the checks
		// number the lines.
		validateColumns = DynamicTableFunctions.convertFromMapToListOfMaps(
				Tools.parseToMapObjectValues(customActivityForm.getVariables()),
				validateColumnIds.toArray(new String[validateColumnIds.size()]));

		List<String> sResultMsg = validateTableData(sTableName, validateColumns, sTableId, validationErrors);

		for (String msg : sResultMsg) {
			validationErrors.addGlobalError(msg);
		}
	}

	public static List<String> validateTableData(String sTableName, List<Map<String, String>> validateColumns,
			String sTableId, ValidationErrors validationErrors) {
		// With null for the comparison arguments, every row is checked.
		return validateTableData(sTableName, validateColumns, sTableId, validationErrors, null, null, null);
	}

	public static List<String> validateTableData(String sTableName, List<Map<String, String>> validateColumns,
			String sTableId, ValidationErrors validationErrors, Boolean isEquals, String idColumCompare,
			String valueColumnCompare) {
		List<String> sResultMsg = new ArrayList<>();
		// Line numbers are 1-based in messages. validateRecord converts them to a 0-based row
		// index for the field error.
		int lineNo = 0;
		for (Map<String, String> record : validateColumns) {
			lineNo++;

			// A null isEquals checks the row unconditionally; otherwise the row is checked only
			// when the comparison column matches the requested equality.
			if (isEquals == null) {
				validateRecord(record, idColumCompare, lineNo, sResultMsg, sTableId, validationErrors);
				continue;
			}

			// Example: with isEquals true and value "X", rows whose comparison column is "X" are
			// checked and others are skipped. The comparison column must exist in each row.
			if ((record.get(idColumCompare).equals(valueColumnCompare) && isEquals)
					|| (!record.get(idColumCompare).equals(valueColumnCompare) && !isEquals)) {
				validateRecord(record, idColumCompare, lineNo, sResultMsg, sTableId, validationErrors);
				continue;
			}
		}

		return sResultMsg;
	}

	// Adds a table-cell error for every column whose value is empty or only whitespace. The error
	// uses the table id, the 0-based row index and the column id, and the message shows the
	// 1-based line. It returns the same list it was given.
	public static List<String> validateRecord(Map<String, String> record, String idColumCompare, int lineNo,
			List<String> sResultMsg, String sTableId, ValidationErrors validationErrors) {
		for (String id : record.keySet()) {
			if (idColumCompare == null && record.equals(idColumCompare)) {
				continue;
			}

			if (!record.get(id).trim().isEmpty()) {
				continue;
			}

			validationErrors.addVariableSetFieldError(sTableId, lineNo - 1, id,
					"Pozycja " + id.replace("_", " ") + " w lini " + lineNo + " jest wymagana");
			continue;

		}

		return sResultMsg;
	}

}
