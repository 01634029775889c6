/*
 * Supplies rows for a choice list keyed on the kontrahent column. Rows come from
 * ExecuteQueryDataChooser and are then passed through DataChooserTools.checkNoOfResults. The row
 * count is stored in the static size field, so getDataChooserResultSize must be called after
 * getDataChooserResult.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.P9001.tools.DataChooserTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCKontrahent implements DataChooser{

	/**
	 * Static, so every instance shares one count, and it holds the value from the latest
	 * getDataChooserResult call.
	 */
	public static int size = 0;
	public static Logger log = Logger.getLogger(DCKontrahent.class);
	public static String nameDCKEYColumnForQuery = "kontrahent"; 
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
		result = qdc.getDataChooserResult(nStartItem, nLimit, "", "", mCriteria, mCustomKeys);
		// Reset before the helper runs so that the zero check below reflects this call only.
		size = 0;
		result = DataChooserTools.checkNoOfResults(nStartItem, nLimit, sOrderProperty, sOrderProperty, mCriteria, mCustomKeys, this, nameDCKEYColumnForQuery, result);
		// The query chooser is asked for its own count only when size is still zero after the
		// helper returns.
		if(size==0){
			size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
		}
		return result;
	}
	
}
