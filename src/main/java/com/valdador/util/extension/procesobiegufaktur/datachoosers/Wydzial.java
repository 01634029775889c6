/*
 * Supplies rows for a data chooser from the named query "POF - WYDZIAŁ", filtered by five
 * criteria: firma_ifs, rodzaj_faktury, oddzial, dzial and wlasciciel_linii. The total count
 * carried in the first result row is moved into a static field. getDataChooserResultSize returns
 * that field, so it reflects the last lookup from any instance.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Wydzial implements DataChooser {
	public static Logger log = Logger.getLogger(Wydzial.class);
	public static int size = 0;

	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit,
			String orderProperty, String order, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		log.trace("************************* getDataChooserResult() ********************");
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try {
			String query = mCriteria
					.get("GetDataChooserContentServlet_parameter_query");
			String firma_ifs = mCriteria.get("firma_ifs");
			String rodzaj_faktury = mCriteria.get("rodzaj_faktury");
			String oddzial = mCriteria.get("oddzial");
			String dzial = mCriteria.get("dzial");
			String wlasciciel_linii = mCriteria.get("wlasciciel_linii");
			
			
			// Every filter is passed even when absent, in which case its value is null.
			List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
			params.add(new ClientQueryParam("firma_ifs", firma_ifs));
			// rodzaj_faktury from the criteria is sent under the parameter name
			// "rodzaj_dokumentu".
			params.add(new ClientQueryParam("rodzaj_dokumentu", rodzaj_faktury));
			params.add(new ClientQueryParam("oddzial", oddzial));
			params.add(new ClientQueryParam("dzial", dzial));
			params.add(new ClientQueryParam("wlasciciel_linii", wlasciciel_linii));
			
					
			List<String> adds = new ArrayList<String>();
			// Only the single column "wydzial" is requested.
			adds.add("wydzial");
			result = Tools.getQueryDCResults("POF - WYDZIAŁ", query, startItem, limit,
					params, adds);
			// A first row with "count" of "20" sets size to 20, and the key is removed. An empty
			// or null result sets size to 0.
			if (result != null && result.size() > 0) {
				size = Integer.valueOf(
						result.get(0).get("count"));
				result.get(0).remove("count");
			} else {
				size = 0;
			}

		} catch (Exception ex) {
			// Exceptions are logged and swallowed; size keeps its earlier value.
			log.error(ex.getMessage(), ex);
		}
		return result;

	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		return size;
	}
}
