/*
 * Lists users through CustUserChooser, restricted to the firma_ifs company from the criteria with
 * subordinate units included. It writes these restrictions into the caller's custom-key map. It
 * then delegates both the rows and the count, caching the count in the static size.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.CustUserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Konsultant implements DataChooser
{
	public static Logger log = Logger.getLogger(Konsultant.class);
	public static int size = 0;
	
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys )
	{
		return size;
	}
    
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys )
	{
	    String ifsCompany = mCriteria.get("firma_ifs");
    	
		CustUserChooser custUserChooser = new CustUserChooser();
		// The caller's map is changed in place, so the ouSymbols and subOrgUnits entries are still
		// present after this method returns.
		mCustomKeys.put( "ouSymbols", ifsCompany);
		mCustomKeys.put( "subOrgUnits", "true");
		List<Map<String, String>> resuList = custUserChooser.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		// There is no try/catch here. An exception from CustUserChooser reaches the caller, and
		// size keeps its earlier value.
		size = custUserChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		
		
		return resuList;
	}
}
