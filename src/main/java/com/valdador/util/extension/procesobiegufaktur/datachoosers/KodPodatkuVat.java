/*
 * Fetches kod_podatku_vat, opis, podatek_procent and pod_do_odl rows for the firma_ifs company
 * from the criteria. It then rewrites both numeric columns as whole numbers in text. After that it
 * splits the total count off the first row into the static size, which getDataChooserResultSize
 * returns.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class KodPodatkuVat implements DataChooser {
	public static Logger log = Logger.getLogger(KodPodatkuVat.class);
	public static int size = 0;
	
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order, Map<String, String> criteria, Map<String, String> customKeys) {
		log.trace("************************* getDataChooserResult() ********************");
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		try {
			String filter = criteria.get("GetDataChooserContentServlet_parameter_query");
			String ifsCompany = criteria.get("firma_ifs");
			
			List<ClientQueryParam> queryParams = new ArrayList<ClientQueryParam>();
			queryParams.add(new ClientQueryParam("firma_ifs", ifsCompany));
			
			List<String> mappings = new ArrayList<String>();
			mappings.add("kod_podatku_vat");
			mappings.add("opis");
			mappings.add("podatek_procent");
			mappings.add("pod_do_odl");
			
			// Uses the longer overload, passing the same parameter list in two argument positions
			// and a final 2.
			results = Tools.getIfsQueryDCResults("POF - KOD PODATKU VAT", filter, startItem, limit, queryParams, queryParams, mappings, 2);


			// Only the two numeric columns are rewritten, so the "count" entry in the first row is
			// still there for the step below.
			for (Map<String, String> result : results){
				
				String vatRate = result.get("podatek_procent");
				// A decimal comma becomes a dot, and a leading "0" lets an empty value parse as 0.
				// The fraction is then truncated: "23,00" becomes "023.00", then 23.0, then "23";
				// "8,5" gives 8.
				int iVatRate = java.lang.Double.valueOf("0" + vatRate.replace(",", ".")).intValue();
				result.put("podatek_procent", String.valueOf(iVatRate));
				
				
			    String deduction = result.get("pod_do_odl");
				// Same conversion for pod_do_odl: "100,00" becomes "0100.00", which gives 100.
				int iPod_do_odl = java.lang.Double.valueOf("0" + deduction.replace(",", ".")).intValue();
				result.put("pod_do_odl", String.valueOf(iPod_do_odl));
			}
			
			
			if(results != null && results.size() > 0 ) {
				size = Integer.valueOf(results.get(0).get("count"));
				results.get(0).remove("count");
			} else {
				size = 0;
			}
		}
		catch (Exception e) {
			// A value that fails to parse, or a missing column, ends up here. Rows already
			// rewritten stay rewritten, and size keeps its earlier value.
			log.error(e.getMessage(),e);
		}         
		return results;
	}
	
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
}
