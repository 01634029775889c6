/*
 * Serves a data chooser. The result call takes the company and id_dostawcy from the criteria and
 * runs the "POF - DOSTAWCA JEDN." query through Tools.getIfsQueryDCResults with nine filter keys.
 * It stores the total from the first row in the static size field. getDataChooserResultSize only
 * returns that stored value, so it must follow a result call, and because the field is static it
 * reflects the latest call on any instance.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class NazwaDostawcyJedn implements DataChooser{
	
	// Deklaracja loggera
	public static Logger log = Logger.getLogger(NazwaDostawcyJedn.class);
	
	/**
	 * Shared by all instances; written only by getDataChooserResult and read back by
	 * getDataChooserResultSize.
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
			String id_dostawcy = null;
			
		    String query= criteria.get("GetDataChooserContentServlet_parameter_query");
		    
		    //Informacje o dostawcy
			ifs_inst_code=criteria.get("firma_ifs");
			id_dostawcy=criteria.get("id_dostawcy");
		
			// Both criteria go to the query as named parameters; a missing criterion is passed as
			// null.
			List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
			params.add(new ClientQueryParam("firma_ifs",ifs_inst_code));
			params.add(new ClientQueryParam("id_dostawcy",id_dostawcy));

			List<String> filter = new ArrayList<String>();
			filter.add("nazwa_dostawcy_jedn");
			filter.add("id_dostawcy_jedn");
			filter.add("nip_jedn");
			filter.add("kraj_jedn");
			filter.add("miasto_jedn");
			filter.add("kod_pocztowy_jedn");
			filter.add("adres_dostawcy1_jedn");
			filter.add("adres_polaczony");
			filter.add("adres_dostawcy2_jedn");
			
			returnList = Tools.getIfsQueryDCResults("POF - DOSTAWCA JEDN.", query, startItem, limit, params, filter);
			

			if(returnList != null && returnList.size()>0)
			{
				// With "15" under count in the first row, size becomes 15 and the count entry is
				// removed from that row.
				size = Integer.valueOf(returnList.get(0).get("count"));
				returnList.get(0).remove("count");
			}	
			else
			{
				// An empty or null result resets the total to 0, so the size call does not report
				// an earlier lookup's count.
				size = 0;
			}
			

		}
		catch ( Exception e ) 
		{ 
			// On an exception size keeps its last value, and the list assigned so far is returned.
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
