/*
 * Totals the net values of the decree-table lines for each line owner and stores the totals as a
 * JSON object string under wart_dla_wlasc_linii. The status, owner and net-value variables are
 * parallel semicolon-separated lists indexed by line position.
 */
package com.valdador.util.extension.procesobiegufaktur.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

// Ustawianie zmiennych po etapie opisu merytorycznego.
@Setter
public class OpisMerytorycznyUstawienieZmiennych implements VariablesSetter {
	
	private static Logger log = Logger.getLogger(OpisMerytorycznyUstawienieZmiennych.class);
	
	@Override
	public Map<String, Object> set(AcceptanceActivityForm activityForm, CustomParameter... customParams) {
		log.debug("Rozpoczęcie ustawiania zmiennych po etapie opisu merytorycznego.");
		
		Map<String, Object> variables = activityForm.getProcessContext();
		
		log.debug("Pobranie zmiennych status_tab_dek, wlasciciel_linii, wartosc_netto_tab_dek.");
		
		// Pobranie zmiennej status tabeli dekretacji
		String statusList = (String) variables.get("status_tab_dek");
		// Pobranie zmiennej właściciela linii
		String lineOwners = (String) variables.get("wlasciciel_linii");
		// Pobranie wartości netto poszczególnych linii
		String netValuesList = (String) variables.get("wartosc_netto_tab_dek");
		
		log.debug("status_tab_dek: " + statusList);
		log.debug("wlasciciel_linii: " + lineOwners);
		log.debug("wartosc_nett_tab_dek: " + netValuesList);
		
		// Rozbicie na tablice dla zmiennych statusy oraz wpisy tabeli
		String[] statuses = statusList.split(";", -1);
		String[] netValues = netValuesList.split(";", -1);
		
		// Podliczanie wartości linii dla każdego właściciela linii
		String[] owners = lineOwners.split(";", -1);
		Map<String, Double> ownerAndValue = new HashMap<String, Double>();
		// The loop count comes from the status list, so the owner and value lists need at least
		// that many entries. For owners "a;b;a" and values "10;5;2.5" the result is a=12.5 and
		// b=5.0.
		for(int i = 0; i < statuses.length; i++) {
			if(!ownerAndValue.containsKey(owners[i])) {
				// The first occurrence of an owner starts at zero, so the sum below always has a
				// value to add to.
				ownerAndValue.put(owners[i], 0d);
			}
			// Double.valueOf throws NumberFormatException for an empty or non-numeric entry such
			// as "" or "1,5".
			ownerAndValue.put(
				owners[i],
				ownerAndValue.get(owners[i]) + Double.valueOf(netValues[i])
			);
			log.debug("OWNER: " + owners[i] + ", VAL: " + ownerAndValue.get(owners[i]));
		}
		
		// Key order in the JSON follows HashMap iteration, not line order.
		variables.put("wart_dla_wlasc_linii", new JSONObject(ownerAndValue).toString());
		
		return variables;
	}
	
}
