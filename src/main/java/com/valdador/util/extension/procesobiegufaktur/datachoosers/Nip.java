/*
 * Serves a data chooser that runs the "POF - NIP" query for the company given in the criteria and
 * returns its rows with eight filter keys. When the payment method in the criteria is KARTA or
 * GOTOWKA, compared ignoring case, every row's warunek_platnosci is overwritten with "0" before
 * the count is read. The total from the first row goes to the static size field, which
 * getDataChooserResultSize returns afterwards.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Nip implements DataChooser{
	
	// Deklaracja loggera
	public static Logger log = Logger.getLogger(Nip.class);
	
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
			String metoda_platnosci = null;
			
		    String query= criteria.get("GetDataChooserContentServlet_parameter_query");
		    
		    //Informacje o fakturze
			ifs_inst_code=criteria.get("firma_ifs");
			// Read here but not sent to the query; it only drives the override below.
			metoda_platnosci=criteria.get("metoda_platnosci");
		
			List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
			// The company is the only query parameter.
			params.add(new ClientQueryParam("firma_ifs",ifs_inst_code));

			List<String> filter = new ArrayList<String>();
			filter.add("nip");
			filter.add("id_dostawcy");
			filter.add("dostawca");
			filter.add("kraj");
			filter.add("miasto");
			filter.add("adres_dostawcy");
			filter.add("warunek_platnosci");
			filter.add("id_autoryzatora");
			
			returnList = Tools.getIfsQueryDCResults("POF - NIP", query, startItem, limit, params, filter);

			//ustawiam warunek_platnosci = 0 dla Karty i gotówki
			if(metoda_platnosci.equalsIgnoreCase("KARTA") || metoda_platnosci.equalsIgnoreCase("GOTOWKA"))
			{
				// Every row, including the first one that still holds count, gets
				// warunek_platnosci "0". With any other method the values from the query stay.
				for(Map<String, String> tab:returnList){
					tab.put("warunek_platnosci", "0");
				}
			}

			if(returnList != null && returnList.size()>0)
			{
				// With "9" under count, size becomes 9 and the entry is removed from the first
				// row.
				size = Integer.valueOf(returnList.get(0).get("count"));
				returnList.get(0).remove("count");
			}	
			else
			{
				// An empty or null result resets the total to 0.
				size = 0;
			}
			
		}
		catch ( Exception e ) 
		{ 
			// The failure is logged, and the rows assigned so far are returned with size
			// unchanged.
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
