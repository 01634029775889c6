/*
 * Delegates both the rows and the count to ExecuteQueryDataChooser. Unlike the other choosers
 * here, the size method asks the query for a fresh count on each call instead of reading the
 * static size field.
 */
package com.valdador.util.extension.P9001.korwych;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCWykazAkt implements DataChooser {

	public static Logger log = Logger.getLogger(DCWykazAkt.class);
	
	public static int size = 0;

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return new ExecuteQueryDataChooser().getDataChooserResultSize(mCriteria, mCustomKeys);
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
		// Sort arguments are replaced with empty strings before the query runs.
		result = qdc.getDataChooserResult(nStartItem, nLimit, "", "", mCriteria, mCustomKeys);
		
		size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
		
		return result;
	}

}
