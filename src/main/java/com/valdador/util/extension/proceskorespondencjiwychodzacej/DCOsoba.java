/*
 * Lists users through UserChooser, optionally narrowed to one department. A non-empty
 * "dzial_symbol" criterion is copied into the custom keys as "ouSymbols" before the query. The
 * static size holds the count of the last fetch and is what getDataChooserResultSize returns.
 */
package com.valdador.util.extension.proceskorespondencjiwychodzacej;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.form.datachooser.UserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCOsoba implements DataChooser {

	public static int size = 0;
	public static Logger log = Logger.getLogger(DCOsoba.class);
	
	@Override
	public int getDataChooserResultSize(Map<String, String> criteria, Map<String, String> customKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order,
			Map<String, String> criteria, Map<String, String> customKeys) {
		
		String sDzialSymbol = criteria.get("dzial_symbol");
		
		if(sDzialSymbol != null && !sDzialSymbol.isEmpty()) {
			// This writes into the caller's customKeys map, so the department filter stays in that
			// map after the call.
			customKeys.put("ouSymbols", sDzialSymbol);
		}
		
		UserChooser userChooser = new UserChooser();
		// The requested order property and direction are ignored; results are always sorted by
		// first name ascending.
		List<Map<String,String>> resuList = userChooser.getDataChooserResult(startItem, limit, "firstName", "ASC", criteria, customKeys);
		size = userChooser.getDataChooserResultSize(criteria, customKeys);
		
		return resuList;		
	}
}
