/*
 * Serves values of the numer_sprawy column to a data chooser through a CustDataChooser created for
 * that column, which receives paging, order and criteria as given.
 */
package com.valdador.util.extension.proceskorespondencjiprzychodzacej;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.CustDataChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCNumerSprawy implements DataChooser {
	public static int size;
	public static Logger log = Logger.getLogger(DCNumerSprawy.class);
	public static String nameDCKEYColumnForQuery = "numer_sprawy";

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		// The count is only as fresh as the last getDataChooserResult call. The static field is
		// shared by all instances and starts at 0.
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		CustDataChooser custDataChooser = new CustDataChooser(nameDCKEYColumnForQuery);
		List<Map<String, String>> result = custDataChooser.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		size = custDataChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		
		return result;
	}
}
