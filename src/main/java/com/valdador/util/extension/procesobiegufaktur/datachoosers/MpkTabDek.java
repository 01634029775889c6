/*
 * Serves a data chooser. getDataChooserResult reads the company, invoice type and line owner from
 * the criteria map, runs the "POF - MPK" query with them and returns its rows.
 * getDataChooserResultSize then reports the count that the result call stored. That count lives in
 * the static size field, which every instance shares, so the size call reflects whichever result
 * call ran last. Rows lacking poziom_1 or poziom_2 get "0" in those keys.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MpkTabDek implements DataChooser{
	
	// Deklaracja loggera
	public static Logger log = Logger.getLogger(MpkTabDek.class);
	
	/**
	 * Total count taken from the first result row. It is reset to 0 at the start of each lookup,
	 * so an empty or skipped lookup reports 0.
	 */
	public static int size = 0;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order, Map<String, String> criteria, Map<String, String> customKeys)
	{
		log.trace("************************* getDataChooserResult() ********************");
		
		
		List<Map<String, String>> returnList=new ArrayList<Map<String,String>>(); 
		
		try
		{
			//Pobieram parametr query z mapy criteria
			String ifs_inst_code=null;
			String tab_doc_type=null;
			String tab_dst_id=null;
			
		    // The query text arrives in the criteria under this key and is passed unchanged to the
		    // lookup.
		    String query= criteria.get("GetDataChooserContentServlet_parameter_query");
		    
		    //Informacje o fakturze
			ifs_inst_code=criteria.get("firma_ifs");
			tab_doc_type=criteria.get("rodzaj_faktury");
			tab_dst_id=criteria.get("wlasciciel_linii");
			
			size = 0;
			// With an empty invoice type no query runs, so an empty list is returned and size
			// stays 0.
			if(!tab_doc_type.isEmpty())
			{
				List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
				params.add(new ClientQueryParam("firma_ifs",ifs_inst_code));
				params.add(new ClientQueryParam("rodzaj_dokumentu",tab_doc_type));
				params.add(new ClientQueryParam("wlasciciel_linii",tab_dst_id));
		
				// Keys passed to the lookup as its filter list; the last two are also the ones
				// defaulted below.
				List<String> list_filter = new ArrayList<String>();
				list_filter.add("mpk");
				list_filter.add("departament");
				list_filter.add("oddzial");
				list_filter.add("dzial");
				list_filter.add("wydzial");
				list_filter.add("poziom_1");
				list_filter.add("poziom_2");
				
				returnList = Tools.getQueryDCResults("POF - MPK", query, startItem, limit, params, list_filter);
				
				

				if(returnList != null && returnList.size()>0)
				{
					// A row whose poziom_1 is null or absent ends with poziom_1 = "0", and the
					// same holds for poziom_2, so callers get no null in these two keys.
					for(Map<String, String> tab:returnList){
						if(tab.get("poziom_1")== null)
						{
							tab.put("poziom_1", "0");

						}
						
						if(tab.get("poziom_2")== null)
						{
							tab.put("poziom_2", "0");
						}
					}
					
					// The first row carries the total under "count". With "42" there, size becomes
					// 42 and the key is removed so it is not returned with that row's data.
					size = Integer.valueOf(returnList.get(0).get("count"));
					returnList.get(0).remove("count");
				}	
			}
			

		}
		catch ( Exception e ) 
		{ 
			// Any failure, such as a non-numeric count, is logged, and whatever list was assigned
			// so far is returned.
			log.error(e.getMessage(),e);  
			
		}
		
	    return returnList;
	}
	  

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) 
	{
		return size;
	}

}
