/*
 * Lists the data fields of a process definition as id and name pairs for choosing variables in
 * search views.
 */
package com.talrarex.struts.action;

import com.talrarex.util.ActivityVariable;
import com.talrarex.util.SharkFunctions;

import java.util.ArrayList;

import org.apache.struts.action.Action;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Zmienne procesu do wyboru w widokach wyszukiwania.
 */
public class ShowVariablesAction extends Action {

	/** Zmienne (DataFields) definicji procesu: id, nazwa. */
	public ArrayList<ActivityVariable> GetVarablesForProcess(String processDefId) {
		ArrayList<ActivityVariable> result = new ArrayList<ActivityVariable>();
		WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(processDefId);
		// An unknown definition id gives an empty list, never null.
		if (wp != null) {
			DataFields dataFields = wp.getDataFields();
			for (int i = 0; i < dataFields.size(); i++) {
				DataField df = (DataField) dataFields.get(i);
				// The third value is always an empty string for these entries.
				result.add(new ActivityVariable(df.getId(), df.getName(), ""));
			}
		}
		return result;
	}
}
