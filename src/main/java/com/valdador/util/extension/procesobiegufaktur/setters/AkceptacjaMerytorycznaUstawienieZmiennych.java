/*
 * For one acceptance level, taken from the id of the first custom parameter, rewrites the two
 * parallel semicolon-separated acceptor lists in the process context. Any position whose extended
 * entry contains the current user's login is replaced by that login in both lists. Both lists are
 * stored back into the same context map, and prepareAcceptingPersons from
 * OkreslenieSciezkiAkceptacji then runs on that map. The map is returned.
 */
package com.valdador.util.extension.procesobiegufaktur.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.util.extension.procesobiegufaktur.automatictasks.OkreslenieSciezkiAkceptacji;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

// Ustawianie zmiennych po etapie akceptacji merytorycznej.
@Setter(parameters = {"poziomAkceptacji"})
public class AkceptacjaMerytorycznaUstawienieZmiennych implements VariablesSetter {
	
	private static Logger log = Logger.getLogger(AkceptacjaMerytorycznaUstawienieZmiennych.class);
	
	@Override
	public Map<String, Object> set(AcceptanceActivityForm activityForm, CustomParameter... customParams) {
		// At least one custom parameter is required, since an empty array throws here; level "2"
		// gives the keys akceptujacy_2 and akceptujacy_2_dodatkowa.
		String level = customParams[0].getId();
		log.debug("Rozpoczęcie ustawiania zmiennych po etapie akceptacji " + level + ". stopnia.");
		
		Map<String, Object> variables = activityForm.getProcessContext();
		
		// Pobranie zmiennych oraz ich rozbicie na tablicę
		String accepting = (String) variables.get("akceptujacy_" + level);
		String acceptingExtended = (String) variables.get("akceptujacy_" + level + "_dodatkowa");
		log.debug("akceptujacy_" + level + "=" + accepting);
		log.debug("akceptujacy_" + level + "_dodatkowa=" + acceptingExtended);
		// With limit -1, trailing empty entries are kept, so "a;b;" gives three elements and the
		// joined result keeps every position; both variables must be non-null, and the extended
		// list needs at least as many entries as the main list.
		String[] acceptingArray = accepting.split(";", -1);
		String[] acceptingExtendedArray = acceptingExtended.split(";", -1);
		
		// Przeiterowanie po każdym akceptującym na danym stopniu
		for(int i = 0; i < acceptingArray.length; i++) {
			// Jeśli identyfikator dodatkowy akceptującego zawiera login
			// bieżącego użytkownika, oba identyfikatory zastępowane są
			// tym loginem
			if(acceptingExtendedArray[i].contains(activityForm.getUserId())) {
				// The check is a substring match, so for user "jnowak" an extended entry
				// "grp1,jnowak" turns both lists' entry at that position into "jnowak".
				acceptingArray[i] = activityForm.getUserId();
				acceptingExtendedArray[i] = activityForm.getUserId();
			}
		}
		
		// Skonwertowanie tablicy do ciągu znaków
		String acceptingSet = StringUtils.join(acceptingArray, ";");
		String acceptingExtendedSet = StringUtils.join(acceptingExtendedArray, ";");
		log.debug("akceptujacy_" + level + "=" + acceptingSet);
		log.debug("akceptujacy_" + level + "_dodatkowa=" + acceptingExtendedSet);
		
		// Ustawienie zmiennych
		variables.put("akceptujacy_" + level, acceptingSet);
		variables.put("akceptujacy_" + level + "_dodatkowa", acceptingExtendedSet);
		
		// Wywołanie metody określającej model akceptacji
		// z zadania automatycznego Określanie ścieżki akceptacji
		try {
			// The listed exceptions are only logged, so the rewritten lists are still returned
			// when this call fails.
			OkreslenieSciezkiAkceptacji.prepareAcceptingPersons(variables, null);
		} catch(ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | 
		IllegalArgumentException | InvocationTargetException | InstantiationException e) {
			log.error(e.getMessage(), e);
		}
		
		return variables;
	}
	
}
