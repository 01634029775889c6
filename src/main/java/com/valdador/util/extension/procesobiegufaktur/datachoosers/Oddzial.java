/*
 * Serves a data chooser that runs a query with the company, invoice type and line owner from the
 * criteria and returns its rows, with oddzial as the only filter key. The total is kept per thread
 * as well as in the static size field. getDataChooserResultSize prefers the value this thread
 * stored during its last result call and falls back to the static field only when this thread has
 * stored none.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Oddzial implements DataChooser{
	
	// Deklaracja loggera
	public static Logger log = Logger.getLogger(Oddzial.class);
	
	public static int size = 0;
	
	/**
	 * Per-thread copy of the total. It is set to 0 at the start of each result call and to the
	 * count once one is read.
	 */
	private static final ThreadLocal<Integer> threadSize = new ThreadLocal<Integer>();
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order, Map<String, String> criteria, Map<String, String> customKeys)
	{
		log.trace("************************* getDataChooserResult() ********************");
		
		
		List<Map<String, String>> returnList=new ArrayList<Map<String,String>>(); 
		// Reset first, so a lookup that returns nothing or fails leaves 0 for this thread rather
		// than an earlier total.
		threadSize.set(0);
		
		try
		{
			//Pobieram parametr query z mapy criteria
			String ifs_inst_code=null;
			String tab_doc_type=null;
			String tab_dst_id=null;
			
		    String query= criteria.get("GetDataChooserContentServlet_parameter_query");
		    
		    //Informacje o fakturze
			ifs_inst_code=criteria.get("firma_ifs");
			// The rodzaj_faktury criterion is sent under the parameter name rodzaj_dokumentu.
			tab_doc_type=criteria.get("rodzaj_faktury");
			tab_dst_id=criteria.get("wlasciciel_linii");
			
			
			List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
			params.add(new ClientQueryParam("firma_ifs",ifs_inst_code));
			params.add(new ClientQueryParam("rodzaj_dokumentu",tab_doc_type));
			params.add(new ClientQueryParam("wlasciciel_linii",tab_dst_id));
			
			List<String> filter = new ArrayList<String>();
			filter.add("oddzial");
			
			returnList = Tools.getQueryDCResults("POF - ODDZIA\u0141", query, startItem, limit, params, filter);

			if(returnList != null && returnList.size()>0)
			{
				// With "12" under count, both the static total and this thread's total become 12,
				// and then the entry is removed from the first row.
				size = Integer.valueOf(returnList.get(0).get("count"));
				threadSize.set(size);
				returnList.get(0).remove("count");
			}	

		}
		catch ( Exception e ) 
		{ 
			log.error(e.getMessage(),e);  
			
		}
		
	    return returnList;
	}
	  

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) 
	{
		// This is null only if this thread never ran getDataChooserResult; in that case the static
		// total from whichever thread wrote last is returned.
		Integer current = threadSize.get();
		return current != null ? current : size;
	}

}
