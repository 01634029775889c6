/*
 * Serves a data chooser that lists rows whose typ_umowy value starts with the katalog criterion,
 * paged by start and limit. getDataChooserResult loads every row through CustDataChooser, filters
 * them, stores the filtered count in the static size field and returns one page.
 * getDataChooserResultSize returns that stored count, so it reflects the most recent result call.
 */
package com.valdador.util.extension.procesumow;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.CustDataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class DCTypUmowy implements DataChooser {
	public static Logger log = Logger
			.getLogger(DCTypUmowy.class);
	
	/**
	 * Shared by all instances and calls, and written only by getDataChooserResult.
	 */
	public static int size = 0;
	public static String nameDCKEYColumnForQuery = "typ_umowy";
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
	
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {		
		
		CustDataChooser custDataChooser = new CustDataChooser(nameDCKEYColumnForQuery);
		List<Map<String, String>> tmpResult = custDataChooser.getDataChooserResult(0, Integer.MAX_VALUE, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		
		String katalog = mCriteria.get("katalog");
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();

		// With a blank or missing katalog no row passes, so the result is empty and size becomes
		// 0.
		if (StringUtils.isNotBlank(katalog)) {
			for (Map<String, String> values : tmpResult) {
				if (values.get("typ_umowy").startsWith(katalog))
					results.add(values);
			}
		}
		size = results.size();
		
		// Clamps the page end to the filtered count: 25 rows with start 20 and limit 10 give an
		// end of 30, cut to 25, so rows 20 to 24 are returned.
		int endItem = nStartItem+nLimit;
		if (endItem >= results.size())
			endItem = results.size();
		
		results = results.subList(nStartItem, endItem);
		
		return results;
	}
}
