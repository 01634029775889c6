/*
 * Stops the document from being passed on from the acceptance task when validation of the Dekret
 * table reports nothing. The flat form variables are regrouped into per-row maps holding
 * status_akceptacji and then checked by ValidateTable.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.P9001.tools.Tools;
import com.valdador.util.extension.P9001.validators.ValidateTable;

import java.util.List;
import java.util.Map;

@CustomValidator(
		description = "Walidacja przesłania dokumentu na zadaniu akceptacji",
		parameters = {}
		
)
public class ValidatorResendAccept implements CustomValdadorFormValidator {

	@Override
	public void validate(CustomActivityForm form, ValidationErrors errors, CustomParameter... parameters) {
		
		Map<String, String> mProcessMap = form.getVariables();
					
		List<Map<String,String>> valuesToValidate = 
			DynamicTableFunctions.convertFromMapToListOfMaps(
				Tools.parseToMapObjectValues(mProcessMap), 
				new String[]{"status_akceptacji"});
		
		List<String> sErrorMsg = ValidateTable.validateTableData("Dekret", valuesToValidate, "1", errors);
		
		// Here an empty message list is the failing case: it raises the global error that every
		// line already has an acceptance status.
		if (sErrorMsg.size() == 0) {
			errors.addGlobalError("Wszytskie linie posiadają status akceptacji. Nie można przekazać.");			
		}	
			
	}
}
