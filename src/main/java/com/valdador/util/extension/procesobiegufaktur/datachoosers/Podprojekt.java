/*
 * Resolves podprojekt values in two stages. The first query, "POF - PODPROJEKT", lists the
 * podprojekt codes found for the departament and konto criteria. If it finds any, a second query
 * fetches podprojekt and opis for just those codes, passed as a collection parameter; otherwise
 * the second query fetches every podprojekt for the company. Only the second query's rows and
 * count are returned, while the first list serves solely to build the code collection. Nothing
 * runs unless both konto and mpk_tab_dek are non-blank.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.sql.query.type.SqlTypes;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class Podprojekt implements DataChooser{
	
	// Deklaracja loggera
	public static Logger log = Logger.getLogger(Podprojekt.class);
	
	public static int size = 0;
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order, Map<String, String> criteria, Map<String, String> customKeys)
	{
		log.trace("************************* getDataChooserResult() ********************");
		// Reset up front, so a skipped lookup, an empty second result or a failure before the
		// count is read all report 0.
		size = 0;
		
		
		List<Map<String, String>> returnList=new ArrayList<Map<String,String>>(); 
		
		// The list actually returned; it stays empty when the guard below is not met.
		List<Map<String, String>> returnList_ifs = new ArrayList<Map<String,String>>(); 
		
		try
		{
			//Pobieram parametr query z mapy criteria
			String ifs_inst_code=null;
			String departament=null;
			String konto=null;
			String mpk_tab_dek = null;
			
		    String query= criteria.get("GetDataChooserContentServlet_parameter_query");
		    
		    //Informacje o fakturze
			ifs_inst_code=criteria.get("firma_ifs");
			departament=criteria.get("departament");
			konto=criteria.get("konto");
			mpk_tab_dek=criteria.get("mpk_tab_dek");
		
			// mpk_tab_dek only gates the lookup; its value is not sent to either query. With konto
			// missing or only whitespace, an empty list and size 0 come back.
			if(StringUtils.isNotBlank(konto) && StringUtils.isNotBlank(mpk_tab_dek))
			{
				List<ClientQueryParam> params = new ArrayList<ClientQueryParam>();
				params.add(new ClientQueryParam("departament",departament));
				params.add(new ClientQueryParam("konto",konto));
				

				List<String> filter = new ArrayList<String>();
				filter.add("podprojekt");

				returnList = Tools.getQueryDCResults("POF - PODPROJEKT", query, startItem, limit, params, filter);
				
				List<String> filter_ifs = new ArrayList<String>();
				filter_ifs.add("podprojekt");
				filter_ifs.add("opis");
				
				if(returnList != null && returnList.size()>0)
				{
					// The first query's count is dropped, since only the second query's total is
					// reported.
					returnList.get(0).remove("count");
					
					//Pobieram z danych z ifs za pomocą criteria IN
					List<String> podprojekty = new ArrayList<String>();
					
					// Collects one code per row, duplicates included; rows P1 and P2 give [P1, P2]
					// for the IN condition.
					for(Map<String, String> tab:returnList){
						podprojekty.add(tab.get("podprojekt"));
					}
					
					List<ClientQueryParam> params_ifs = new ArrayList<ClientQueryParam>();
					params_ifs.add(new ClientQueryParam("firma_ifs",ifs_inst_code));
					params_ifs.add(new ClientQueryParam("podprojekty",podprojekty, SqlTypes.COLLECTION));

					// Starts at 0 rather than startItem, so every call fetches the first limit
					// matches among the collected codes.
					returnList_ifs = Tools.getIfsQueryDCResults("POF - PODPROJEKT IFS Z IN", query, 0, limit, params_ifs, filter_ifs);


				}
				else
				{
					//Pobieram wszyskie dostępne z ifs
					List<ClientQueryParam> params_ifs = new ArrayList<ClientQueryParam>();
					params_ifs.add(new ClientQueryParam("firma_ifs",ifs_inst_code));

					// No codes matched, so every podprojekt for the company is offered, paged by
					// startItem and limit.
					returnList_ifs = Tools.getIfsQueryDCResults("POF - PODPROJEKT IFS", query, startItem, limit, params_ifs, filter_ifs);
				}

				if(returnList_ifs != null && returnList_ifs.size()>0)
				{
					// With "6" under count in the first second-stage row, size becomes 6 and the
					// entry is removed.
					size = Integer.valueOf(returnList_ifs.get(0).get("count"));
					returnList_ifs.get(0).remove("count");
				}	
			}		

		}
		catch ( Exception e ) 
		{ 
			// The failure is logged, and the second-stage list, possibly still empty, is returned.
			log.error(e.getMessage(),e); 
			
		}
		
	    return returnList_ifs;
	}
	  

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) 
	{
		return size;
	}

}
