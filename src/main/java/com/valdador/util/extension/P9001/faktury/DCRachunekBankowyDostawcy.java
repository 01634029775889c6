/*
 * Returns a fixed one-row list whose only column, rachunek_bankowy_dostaw, holds the label
 * Rachunek dostawcy. Paging, sort and criteria are ignored, and no query is run.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCRachunekBankowyDostawcy implements DataChooser{

	public static int size = 0;
	public static Logger log = Logger.getLogger(DCRachunekBankowyDostawcy.class);
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
	
	public static String nameDCKEYColumnForQuery = "rodzaj_dokumentu"; 
	
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		// Resets the shared count, so getDataChooserResultSize returns zero after this call.
		size = 0;
		// A new map and list are built on each call, so a caller that changes the row does not
		// affect later calls.
		Map<String, String> record = new HashMap<String, String>();
		record.put("rachunek_bankowy_dostaw", "Rachunek dostawcy");
		result.add(record);
		return result;
	}
	
}
