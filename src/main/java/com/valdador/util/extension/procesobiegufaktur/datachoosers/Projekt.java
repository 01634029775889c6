/*
 * Serves a data chooser that runs the "POF - PROJEKT" query and returns rows with projekt and
 * nazwa_projektu. The departament_tab_dek and mpk_tab_dek criteria are sent as the parameters
 * departament and mpk, and the query runs only when mpk_tab_dek is non-blank. The static size
 * field is reset to 0 on each call and set from the first row's count; getDataChooserResultSize
 * returns it.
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

public class Projekt implements DataChooser{
	
	// Deklaracja loggera
	public static Logger log = Logger.getLogger(Projekt.class);
	
	public static int size = 0;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order, Map<String, String> criteria, Map<String, String> customKeys)
	{
		log.trace("************************* getDataChooserResult() ********************");
		
		
		List<Map<String, String>> returnList=new ArrayList<Map<String,String>>(); 
		// Reset before anything else, so a skipped query, an empty result or an early failure
		// reports 0.
		size = 0;
		
		
		try
		{
			//Pobieram parametr query z mapy criteria
			String departament=null;
			String mpk_tab_dek = null;
			
		    String query= criteria.get("GetDataChooserContentServlet_parameter_query");
		    
		    //Informacje o fakturze
			departament=criteria.get("departament_tab_dek");
			mpk_tab_dek=criteria.get("mpk_tab_dek");
		
			// A blank or missing mpk_tab_dek skips the query, so an empty list and size 0 come
			// back.
			if(StringUtils.isNotBlank(mpk_tab_dek))
			{
				List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
				params.add(new ClientQueryParam("departament",departament));
				params.add(new ClientQueryParam("mpk",mpk_tab_dek));
				

				List<String> filter = new ArrayList<String>();
				filter.add("projekt");
				filter.add("nazwa_projektu");
				
				returnList = Tools.getQueryDCResults("POF - PROJEKT", query, startItem, limit, params, filter);

				if(returnList != null && returnList.size()>0)
				{
					// With "10" under count, size becomes 10 and the entry is removed from the
					// first row.
					size = Integer.valueOf(returnList.get(0).get("count"));
					returnList.get(0).remove("count");
				}	
			}

		}
		catch ( Exception e ) 
		{ 
			// The failure is logged, and the list assigned so far is returned.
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
