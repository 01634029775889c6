/*
 * Returns rows for a data chooser from the named query "POF - TYP FAKTURY", filtered by department
 * alone. The count carried in the first row becomes the static size that getDataChooserResultSize
 * reports. The size call therefore depends on the last getDataChooserResult made by any caller.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class TypFaktury implements DataChooser {
	public static Logger log = Logger.getLogger(TypFaktury.class);
	public static int size = 0;

	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit,
			String orderProperty, String order, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		log.trace("************************* getDataChooserResult() ********************");
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		try {
			String query = mCriteria.get("GetDataChooserContentServlet_parameter_query");
			String departament = mCriteria.get("departament");	
			List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
			params.add(new ClientQueryParam("departament", departament));
			
					
			List<String> adds = new ArrayList<String>();
			// Three columns are requested: typ_faktury1, nazwa and typ_faktury2.
			adds.add("typ_faktury1");
			adds.add("nazwa");
			adds.add("typ_faktury2");
			result = Tools.getQueryDCResults("POF - TYP FAKTURY", query, startItem, limit, params, adds);
			
			// A non-empty result takes its total from the first row's "count" and strips that key.
			// An empty or null result sets size to 0.
			if (result != null && result.size() > 0) {
				size = Integer.valueOf(result.get(0).get("count"));
				result.get(0).remove("count");
			} else {
				size = 0;
			}
		} catch (Exception ex) {
			// A failure in the query or the parse is logged, and size then keeps its earlier
			// value.
			log.error(ex.getMessage(), ex);
		}
		return result;
	}
	
	 @Override
	 public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys)
	  {
	    return size;
	  }
}
