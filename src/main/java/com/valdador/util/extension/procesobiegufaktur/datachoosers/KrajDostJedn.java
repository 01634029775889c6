/*
 * Returns kraj values from a named query that receives no criteria values, only the filter text
 * and paging. The total count is split off the first row into the static size that
 * getDataChooserResultSize returns, so the size is valid only after a results call.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class KrajDostJedn implements DataChooser {
	public static Logger log = Logger.getLogger(KrajDostJedn.class);
	public static int size = 0;
	
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order, Map<String, String> criteria, Map<String, String> customKeys) {
		log.trace("************************* getDataChooserResult() ********************");
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		try {
			String filter = criteria.get("GetDataChooserContentServlet_parameter_query");
			
			// Left empty on purpose in the call: the rows depend only on the filter text and
			// paging, never on other form fields.
			List<ClientQueryParam> queryParams = new ArrayList<ClientQueryParam>();
			
			List<String> mappings = new ArrayList<String>();
			mappings.add("kraj");
			results = Tools.getIfsQueryDCResults("POF - KRAJ DOST JEDN", filter, startItem, limit, queryParams, mappings);
			if(results != null && results.size() > 0 ) {
				// The first row carries the total under "count". It is parsed into size and then
				// removed so that only kraj remains.
				size = Integer.valueOf(results.get(0).get("count"));
				results.get(0).remove("count");
			} else {
				size = 0;
			}
		}
		catch (Exception e) {
			// Errors are only logged. If the query threw, the initial empty list is returned.
			log.error(e.getMessage(),e);
		}         
		return results;
	}
	
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
}
