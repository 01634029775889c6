/*
 * Runs one of two named queries for a data chooser, choosing by the task name in the custom keys.
 * The total row count is stored both in a static field and in a per-thread slot.
 * getDataChooserResultSize reads the per-thread value first, so a thread sees the count from its
 * own last lookup. It falls back to the shared static value only when that thread has stored none.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RodzajFaktury implements DataChooser {
	public static Logger log = Logger.getLogger(RodzajFaktury.class);
	public static int size = 0;
	/**
	 * Count from this thread's last getDataChooserResult; null until that thread has run it.
	 */
	private static final ThreadLocal<Integer> threadSize = new ThreadLocal<Integer>();

	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		log.trace("************************* getDataChooserResult() ********************");
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// Kept locally and written to both stores after the try, so any failure records 0.
		int count = 0;
		try {
			String query = mCriteria.get("GetDataChooserContentServlet_parameter_query");
			String firma_ifs = mCriteria.get("firma_ifs");
			
			String login= mCriteria.get("sTaskUserName");
			String nazwa_zadania = mCustomKeys.get("nazwa_zadania");
			List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
			params.add(new ClientQueryParam("firma_ifs", firma_ifs));
			
			
			List<String> adds = new ArrayList<String>();
			adds.add("rodzaj_faktury");
			adds.add("kod_dek_wst");
			
			// Only the task "Opis merytoryczny", in any letter case, selects the OM query and adds
			// a login_om parameter taken from sTaskUserName. A missing or different task name uses
			// the plain query.
			if(nazwa_zadania!=null && nazwa_zadania.equalsIgnoreCase("Opis merytoryczny")) {
				params.add(new ClientQueryParam("login_om", login));
				
				result = Tools.getQueryDCResults("POF - RODZAJ FAKTURY - OM", query, startItem, limit, params, adds);
			}
			else {
			result = Tools.getQueryDCResults("POF - RODZAJ FAKTURY", query, startItem, limit, params, adds);
			}
			if (result != null && result.size() > 0) {
				// The first row's "count" string is parsed as the total, for example "8" gives 8,
				// and then removed from that row.
				count = Integer.valueOf(result.get(0).get("count"));
				result.get(0).remove("count");
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		size = count;
		threadSize.set(count);
		return result;
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		Integer s = threadSize.get();
		// Falls back to the shared static size when this thread has never stored a count.
		return s != null ? s : size;
	}
}
