/*
 * Supplies a data chooser that delegates to CustDataChooser built on the "numer_sprawy" key
 * column. The static size is shared by all instances and is refreshed on each fetch.
 * getDataChooserResultSize therefore answers with the count from the most recent
 * getDataChooserResult, whatever criteria it is passed.
 */
package com.valdador.util.extension.proceskorespondencjiwychodzacej;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.CustDataChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCNumerSprawy implements DataChooser {
	
	public static int size = 0;
	public static Logger log = Logger.getLogger(DCNumerSprawy.class);
	public static String nameDCKEYColumnForQuery = "numer_sprawy";
	
	@Override
	public int getDataChooserResultSize(Map<String, String> criteria, Map<String, String> customKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order,
			Map<String, String> criteria, Map<String, String> customKeys) {
		
		CustDataChooser custDataChooser = new CustDataChooser (nameDCKEYColumnForQuery);
		
		List<Map<String,String>> result = custDataChooser.getDataChooserResult(startItem, limit, orderProperty, order, criteria, customKeys);
		// Stored only after the delegate has run, so a size request made before any fetch returns
		// 0.
		size = custDataChooser.getDataChooserResultSize(criteria, customKeys);
		
		return result;		
	}
}
