/*
 * Looks up rows for a data chooser by running the named query "POF - RODZAJ OPIS" through Tools.
 * The query is filtered by company, department, document type and mpk values taken from the
 * criteria map. getDataChooserResult stores the total row count in the static size field, and
 * getDataChooserResultSize returns that field. The size call therefore reports whichever lookup
 * ran last, from any instance or thread.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class Rodzaj implements DataChooser {
	public static Logger log = Logger.getLogger(Rodzaj.class);
	/**
	 * Total row count of the latest lookup, shared by all instances; reset to 0 at the start of
	 * each getDataChooserResult call.
	 */
	public static int size = 0;

	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit,
			String orderProperty, String order, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		log.trace("************************* getDataChooserResult() ********************");
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// Reset first so that a skipped query or a failure reports 0 rather than the previous
		// call's count.
		size = 0;
		try {
			String query = mCriteria.get("GetDataChooserContentServlet_parameter_query");
			String firma_ifs = mCriteria.get("firma_ifs");
			String rodzaj_faktury = mCriteria.get("rodzaj_faktury");
			String mpk = mCriteria.get("mpk_tab_dek");
			String departament = mCriteria.get("departament_tab_dek");
			
			// Without a non-blank mpk no query runs, and an empty list with size 0 is returned.
			if (StringUtils.isNotBlank(mpk)) {
				List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
				params.add(
						new ClientQueryParam("firma_ifs", firma_ifs));
				params.add(
						new ClientQueryParam("departament", departament));
				params.add(
						new ClientQueryParam("rodzaj_dokumentu", rodzaj_faktury));
				params.add(
						new ClientQueryParam("mpk", mpk));
						
				
				List<String> adds = new ArrayList<String>();
				// The query is asked for the columns "rodzaj_opis" and "rodzaj".
				adds.add("rodzaj_opis");
				adds.add("rodzaj");
				result = Tools.getQueryDCResults("POF - RODZAJ OPIS", query, startItem, limit, params, adds);

				// The first row carries the total under "count", so "15" gives size 15. The key is
				// then removed so it does not appear as a data column.
				if (result != null && result.size() > 0) {
					size = Integer.valueOf(result.get(0).get("count"));
					result.get(0).remove("count");
				}
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
}
