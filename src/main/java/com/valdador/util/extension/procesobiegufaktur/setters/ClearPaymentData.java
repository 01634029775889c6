/*
 * When metoda_platnosci is exactly KARTA or GOTOWKA, sets warunek_platnosci to "0" and
 * termin_platnosci to an empty string in the process context; for any other value, including a
 * missing one, the context is returned unchanged.
 */
package com.valdador.util.extension.procesobiegufaktur.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;

import java.util.Map;

import org.apache.log4j.Logger;

// Czyszczenie zmiennych w przypadku, gdy metoda płatności
// to GOTÓWKA lub KARTA.
@Setter
public class ClearPaymentData implements VariablesSetter {
	
	private static Logger log = Logger.getLogger(ClearPaymentData.class);
	
	@Override
	public Map<String, Object> set(AcceptanceActivityForm activityForm, CustomParameter... customParams) {
		log.debug("Wyczyszczenie danych zwiazanych z metoda platnosci GOTOWKA, KARTA.");
		
		Map<String, Object> variables = activityForm.getProcessContext();
		String paymentMethod = (String) variables.get("metoda_platnosci");
		
		// Jeśli metoda płatności to GOTÓWKA lub KARTA,
		// wyczyszczenie zmiennych warunek_platnosci,
		// oraz termin_platnosci
		if(paymentMethod != null && (paymentMethod.equals("KARTA") || paymentMethod.equals("GOTOWKA"))) {
			// The comparison is case-sensitive, so "karta" does not trigger the reset; the map
			// returned by getProcessContext is changed in place.
			log.debug("Wyczysczenie zmiennych warunek_platnosci oraz termin_platnosci");
			variables.put("warunek_platnosci", "0");
			variables.put("termin_platnosci", "");
		}
		
		return variables;
	}
	
}
