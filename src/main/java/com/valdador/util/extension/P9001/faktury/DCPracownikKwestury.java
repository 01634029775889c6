/*
 * Lists users who hold the akceptujacy_ksiegowo_fakture role of box_faktury through UserChooser,
 * sorted by first name ascending. The matching count is stored in the static size field that
 * getDataChooserResultSize returns.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.form.datachooser.UserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCPracownikKwestury implements DataChooser{

	public static int size = 0;
	public static Logger log = Logger.getLogger(DCPracownikKwestury.class);
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
	
	public static String nameDCKEYColumnForQuery="fullName";

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		log.debug("Pobieram osoby merytoryczne dla roli: ");
		
		// Written into the caller's mCustomKeys map, replacing any earlier roles value.
		mCustomKeys.put("roles", "box_faktury:box_faktury:akceptujacy_ksiegowo_fakture");
		UserChooser userChooser = new UserChooser();
		List<Map<String, String>> resuList = userChooser.getDataChooserResult(nStartItem, nLimit, "firstName", "ASC", mCriteria, mCustomKeys);
		// Read after the rows, with the same criteria and keys.
		size = userChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		return resuList;
	}
	
}
