/*
 * Returns a page from ExecuteQueryDataChooser with empty order arguments and stores the chooser's
 * total count in the static size, which getDataChooserResultSize returns. Unlike the neighbouring
 * query choosers, it does not pass the page through DataChooserTools.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCKodKsiegowania implements DataChooser {
	public static int size;
	public static Logger log = Logger.getLogger(DCKodKsiegowania.class);
	public static String nameDCKEYColumnForQuery = "konto_ksiegowe";

	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		// Returns the count stored by the latest getDataChooserResult call in the JVM, or 0 before
		// any.
		return size;
	}

	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		List<Map<String, String>> result = new ArrayList();
		ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
		result = qdc.getDataChooserResult(nStartItem, nLimit, "", "", mCriteria,
				mCustomKeys);
		// The count uses the same criteria and custom keys as the page just fetched; the order
		// arguments passed in are not used.
		size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}
}
