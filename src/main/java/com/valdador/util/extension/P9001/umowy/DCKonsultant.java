/*
 * Lists users through UserChooser for a consultant field, always sorted by firstName ascending
 * whatever order the caller asks for, with no role or unit keys added here. The total goes into
 * the static size, shared by all instances, which getDataChooserResultSize returns, so it reflects
 * the latest list call.
 */
package com.valdador.util.extension.P9001.umowy;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.form.datachooser.UserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCKonsultant implements DataChooser {

	public static Logger log = Logger.getLogger(DCKonsultant.class);
	public static int size = 0;

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		UserChooser userChooser = new UserChooser();
		List<Map<String, String>> resuList = userChooser
				.getDataChooserResult(nStartItem, nLimit, "firstName", "ASC",
						mCriteria, mCustomKeys);

		size = userChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		return resuList;
	}

}
