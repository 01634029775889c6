/*
 * Lists users holding a fixed role through UserChooser, ordered by first name ascending. Unlike
 * most choosers here, getDataChooserResultSize asks UserChooser for a fresh count instead of
 * returning the static size. getDataChooserResult still stores its count in size.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.form.datachooser.UserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCDodatkowaOsobaMerytoryczna implements DataChooser {
	public static int size;
	public static Logger log = Logger.getLogger(DCDodatkowaOsobaMerytoryczna.class);

	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		// Both methods put the same role into mCustomKeys, so the count and the page use the same
		// filter whichever is called first.
		mCustomKeys.put("roles", "box_faktury:box_faktury:osoba_merytoryczna");
		return new UserChooser().getDataChooserResultSize(mCriteria, mCustomKeys);
	}

	public static String nameDCKEYColumnForQuery = "fullName";

	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		log.debug("Pobieram osoby merytoryczne dla roli: ");
		// Sort order is fixed; the sOrderProperty and sOrder arguments are not used.
		mCustomKeys.put("roles", "box_faktury:box_faktury:osoba_merytoryczna");
		UserChooser userChooser = new UserChooser();
		List<Map<String, String>> resuList = userChooser.getDataChooserResult(
				nStartItem, nLimit, "firstName", "ASC", mCriteria, mCustomKeys);
		// The count is taken with the same criteria and custom keys as the page, after the role
		// was added.
		size = userChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		return resuList;
	}
}
