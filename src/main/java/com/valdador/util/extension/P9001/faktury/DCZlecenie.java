/*
 * Lists orders from the configured query for a choice list. When an MPK number is available, its
 * first two characters are first added to the criteria. Both branches then run the same query,
 * DataChooserTools.checkNoOfResults step and count lookup, and differ only in whether
 * numer_mpk_prefix was set.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.P9001.tools.DataChooserTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCZlecenie implements DataChooser{

	public static int size = 0;
	public static Logger log = Logger.getLogger(DCZlecenie.class);
	public static String nameDCKEYColumnForQuery = "zlecenie";
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();

		String sNrMPK = mCriteria.get("numer_mpk");
		
		// pierwsze dwa znaki numeru MPK trafiają do kryteriów zapytania jako prefiks
		if(sNrMPK!=null && sNrMPK.length() > 1){

			// For numer_mpk 4501 the prefix is 45. A missing or one-character number skips this,
			// and any numer_mpk_prefix already in the map is then left unchanged.
			mCriteria.put("numer_mpk_prefix", sNrMPK.substring(0, 2));
			log.debug("Prefix "+sNrMPK.substring(0, 2));

			ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
			result = qdc.getDataChooserResult(nStartItem, nLimit, "", "", mCriteria, mCustomKeys);
			// Cleared before the helper so the zero check below sees only this call's outcome.
			size = 0;
			result = DataChooserTools.checkNoOfResults(nStartItem, nLimit, sOrderProperty, sOrderProperty, mCriteria, mCustomKeys, this, nameDCKEYColumnForQuery, result);
			if(size==0){
				size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
			}
			
		}else{
			// Without a usable MPK number the query gets the criteria unchanged.
			ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
			result = qdc.getDataChooserResult(nStartItem, nLimit, "", "", mCriteria, mCustomKeys);
			size = 0;
			result = DataChooserTools.checkNoOfResults(nStartItem, nLimit, sOrderProperty, sOrderProperty, mCriteria, mCustomKeys, this, nameDCKEYColumnForQuery, result);
			if(size==0){
				size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
			}
			
		}
		return result;
	}
	
}
