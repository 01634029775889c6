/*
 * Wraps UserChooser so that it always asks for ordering by firstName ascending, whatever order
 * property and direction the caller passes, and caches the total count for the later size call.
 */
package com.valdador.pwfl.tools;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.form.datachooser.UserChooser;

import java.util.List;
import java.util.Map;

public class CustUserChooser implements DataChooser{

	public static String nameDCKEYColumnForQuery = "fullName";
	/**
	 * Static, so it holds the count from the latest getDataChooserResult call made on any
	 * instance, and getDataChooserResultSize ignores its own arguments.
	 */
	public static int size;

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		UserChooser userChooser = new UserChooser();
		List<Map<String, String>> resultList = userChooser.getDataChooserResult(nStartItem, nLimit, "firstName", "ASC", mCriteria, mCustomKeys);
		size = userChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		
		return resultList;
		
	}

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		return size;
	}

}
