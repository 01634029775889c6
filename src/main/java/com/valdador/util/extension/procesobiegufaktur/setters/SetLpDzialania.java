/*
 * Builds lp_dzialania as a semicolon-separated list with one position per MPK entry. For each
 * line, "POF - LP DZIAŁANIA" is queried through Tools.getQueryDCResults with that line's
 * department, project and MPK. A position is filled only when exactly one row comes back; no rows
 * or several rows leave it empty.
 */
package com.valdador.util.extension.procesobiegufaktur.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

// Ustawienie domyślnego LP działania
@Setter
public class SetLpDzialania implements VariablesSetter {
	
	private static Logger log = Logger.getLogger(SetLpDzialania.class);
	
	@Override
	public Map<String, Object> set(AcceptanceActivityForm activityForm, CustomParameter... customParams) {
		log.debug("Ustawienie domyślnego LP działania");
		
		Map<String, Object> variables = activityForm.getProcessContext();
		String departments = (String) variables.get("departament_tab_dek");
		String projects = (String) variables.get("projekt");
		String mpks = (String) variables.get("mpk_tab_dek");
		String[] dTab = departments.split(";", -1);
		String[] prTab = projects.split(";", -1);
		// The projekt variable is split per line like the table variables, so all three must be
		// non-null, and the department and project lists need at least as many entries as the MPK
		// list.
		String[] mTab = mpks.split(";", -1);
		
		String newVal = "";
		for(int i = 0; i < mTab.length; i++) {
			List<ClientQueryParam> parameters = new ArrayList<ClientQueryParam>();
			parameters.add(new ClientQueryParam("departament", dTab[i]));
			parameters.add(new ClientQueryParam("projekt", prTab[i]));
			parameters.add(new ClientQueryParam("mpk", mTab[i]));
			
			List<String> tablesFields = new ArrayList<String>();
			// Only the lp_dzialania field is requested, and it is the only one read from the
			// result.
			tablesFields.add("lp_dzialania");
			
			List<Map<String, String>> result = Tools.getQueryDCResults("POF - LP DZIAŁANIA", "", 0, 20, parameters, tablesFields);
			
			// The separator keeps line positions aligned: if the second of three lines has zero or
			// two matches the result is "1;;3".
			if(i > 0) 
				newVal += ";";
			if(result != null && result.size() == 1) {
				log.debug("Departament: " + dTab[i] + ", projekt: " + prTab[i] + ", mpk: " + mTab[i] + " = lp_dzialania: " + result.get(0).get("lp_dzialania"));
				newVal += result.get(0).get("lp_dzialania");
			}
		}
		
		log.debug("NEW LP DZIALANIA: " + newVal);
		
		// There is no try/catch here, so a failed lookup or a missing variable propagates to the
		// caller and lp_dzialania is not written.
		variables.put("lp_dzialania", newVal);
		
		return variables;
	}
	
}
