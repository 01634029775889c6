/*
 * Serves a data chooser that runs the "POF - PODATEK %" query for the company in the criteria and
 * rewrites each row's podatek_procent as a whole-number string. For example, "23,00" becomes "23"
 * and "8.5" becomes "8". The total from the first row then goes to the static size field that
 * getDataChooserResultSize returns.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PodatekProcentTabDek implements DataChooser{
	
	// Deklaracja loggera
	public static Logger log = Logger.getLogger(PodatekProcentTabDek.class);
	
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
			
		    String query= criteria.get("GetDataChooserContentServlet_parameter_query");
		    
		    //Informacje o fakturze
			ifs_inst_code=criteria.get("firma_ifs");

		
			List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
			params.add(new ClientQueryParam("firma_ifs",ifs_inst_code));


			List<String> params_ifs = new ArrayList<String>();
			params_ifs.add("podatek_procent");

			returnList = Tools.getIfsQueryDCResults("POF - PODATEK %", query, startItem, limit, params, params, params_ifs, 2);
			

			//Ustawiam w dc odpowiedni format
			String podatek;
			int podatek_int;
			// The conversion runs on every row, including the first one, which still holds count
			// at this point.
			for(Map<String, String> tab:returnList){
				podatek = tab.get("podatek_procent");
				// A decimal comma is turned into a point so Double can parse it, e.g. "12,5"
				// becomes "12.5".
				podatek = podatek.replace(",", ".");
				// Prefixing "0" lets an empty value parse as 0 and leaves other values unchanged
				// ("12.5" becomes "012.5", still 12.5). intValue then drops the fraction, giving
				// 12.
				podatek_int = Double.valueOf("0"+podatek).intValue();
				tab.put("podatek_procent", String.valueOf(podatek_int));
			}

			if(returnList != null && returnList.size()>0)
			{
				// With "4" under count, size becomes 4 and the entry is removed from the first
				// row.
				size = Integer.valueOf(returnList.get(0).get("count"));
				returnList.get(0).remove("count");
			}	
			else
			{
				size = 0;
			}

		}
		catch ( Exception e ) 
		{ 
			// A value Double cannot parse, or a non-numeric count, is logged, and the rows
			// converted so far are returned.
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
