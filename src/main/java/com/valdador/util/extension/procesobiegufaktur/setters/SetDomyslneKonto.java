/*
 * Looks up a default account for each decree line with the stored query "POF - DOMYSLNE KONTO".
 * Each lookup uses that line's department and MPK plus the invoice type. The accounts are written
 * to konto as a semicolon-separated list with one position per MPK entry. Any exception is logged,
 * and the context is then returned without konto being written.
 */
package com.valdador.util.extension.procesobiegufaktur.setters;

import com.valdador.pwfl.form.acceptance.VariablesSetter;
import com.valdador.pwfl.form.stereotype.Setter;
import com.valdador.pwfl.form.util.object.AcceptanceActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.tools.ClientTools;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

// Ustawienie domyślnego konta
@Setter
public class SetDomyslneKonto implements VariablesSetter {
	
	private static Logger log = Logger.getLogger(SetDomyslneKonto.class);
	
	@Override
	public Map<String, Object> set(AcceptanceActivityForm activityForm, CustomParameter... customParams) {
		log.debug("Ustawienie domyślnego konta");
		
		Map<String, Object> variables = activityForm.getProcessContext();
		try {
			String rodzajFaktury = (String) variables.get("rodzaj_faktury");
			String departments = (String) variables.get("departament_tab_dek");
			String mpks = (String) variables.get("mpk_tab_dek");
			String[] dTab = departments.split(";", -1);
			String[] mTab = mpks.split(";", -1);
			
			String newVal = "";
			
			SQLFinder sqlFinder = FinderFactory.getSQLFinder();
			String query = "";
			// The query text is fetched once; a new builder is made for each line, so each line
			// gets its own parameter values.
			query = ClientTools.getQueryFromDB(sqlFinder, "POF - DOMYSLNE KONTO");
			log.debug("DOMYSLNE KONTO QUERY: " + query);
			// The iteration count follows the MPK list, so the department list needs at least as
			// many entries; both values are trimmed before binding.
			for(int i = 0; i < mTab.length; i++) {
				SQLBuilder getQueryBuilder = new SQLBuilder(query);
				getQueryBuilder.setParameter("departament", dTab[i].trim());
				getQueryBuilder.setParameter("mpk", mTab[i].trim());
				getQueryBuilder.setParameter("rodzaj_dokumentu", rodzajFaktury);
				log.debug("DOMYSLNE KONTO QUERY PARAMS. DEPARTAMENT= " + dTab[i].trim() + ", MPK= " + mTab[i].trim() + ", RODZAJ FAKTURY= " + rodzajFaktury);
				List<Map<String, Object>> result = sqlFinder.find(getQueryBuilder);
				log.debug("Liczba wyników zapytania: " + result.size());
				// A separator is added before every entry but the first, so positions stay aligned
				// when a lookup finds nothing: three lines where the second has no match give
				// "K1;;K3".
				if(i > 0) 
					newVal += ";";
				// Only the domyslne_konto column of the first returned row is used.
				if(result != null && result.size() > 0)
					newVal += result.get(0).get("domyslne_konto");
			}
			log.debug("NEW KONTO: " + newVal);
			// This is reached only if every lookup succeeded, so a failure part-way leaves the
			// earlier konto value in place.
			variables.put("konto", newVal);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return variables;
	}
	
}
