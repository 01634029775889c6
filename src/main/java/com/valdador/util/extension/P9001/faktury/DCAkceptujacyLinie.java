/*
 * Lists users holding a fixed role through UserChooser, ordered by first name ascending. The list
 * is optionally narrowed to the unit symbols taken from the dzial_akceptujacy_symbo criterion.
 * Each returned record gets the dzial_akceptujacy and dzial_akceptujacy_symbo criterion values
 * copied in. The total count is kept in the static size for getDataChooserResultSize.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.form.datachooser.UserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCAkceptujacyLinie implements DataChooser {
	/**
	 * Static, so one value is shared by all instances and threads.
	 */
	public static int size;
	public static Logger log = Logger.getLogger(DCAkceptujacyLinie.class);
	public static String nameDCKEYColumnForQuery = "dzial_lista";

	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		// Returns the count from the most recent getDataChooserResult call in the JVM, and 0
		// before the first one.
		return size;
	}

	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		log.debug("Pobieram osoby merytoryczne dla roli: ");
		// Writes into the caller's mCustomKeys map, so the role stays in it after the call.
		mCustomKeys.put("roles",
				"box_faktury:box_faktury:akceptujacy_fakture");
		String sDzial = mCriteria.get("dzial_akceptujacy");
		String sDzialSymbol = mCriteria.get("dzial_akceptujacy_symbo");
		// Only a non-empty symbol is added; otherwise any ouSymbols the caller already put in
		// mCustomKeys is left as it was.
		if(sDzialSymbol != null && !sDzialSymbol.isEmpty()){
			mCustomKeys.put("ouSymbols", sDzialSymbol);
		}
		UserChooser userChooser = new UserChooser();
		List<Map<String, String>> resuList = userChooser.getDataChooserResult(
				nStartItem, nLimit, "firstName", "ASC", mCriteria, mCustomKeys);
		// Copies the two criterion values into every record, null included when the criterion is
		// absent.
		for (Map<String, String> record : resuList) {
			record.put("dzial_akceptujacy", sDzial);
			record.put("dzial_akceptujacy_symbo", sDzialSymbol);
		}
		size = userChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		return resuList;
	}
}
