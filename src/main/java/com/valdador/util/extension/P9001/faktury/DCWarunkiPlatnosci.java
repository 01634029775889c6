/*
 * Lists payment terms from the configured query for a choice list and gives every row a
 * data_platnosci value. Rows with a non-empty warunek_platnosci_liczba get the caller's
 * data_platnosci criterion, and the rest get today's date. The row count is kept in the static
 * size field for getDataChooserResultSize.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.P9001.tools.DataChooserTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCWarunkiPlatnosci implements DataChooser{

	public static int size = 0;
	public static Logger log = Logger.getLogger(DCWarunkiPlatnosci.class);
	public static String nameDCKEYColumnForQuery = "warunek_platnosci"; 
	/**
	 * Key used both to read the payment date from the criteria and to write it into each row.
	 */
	public static String dataPlatnosciId = "data_platnosci";
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
		result = qdc.getDataChooserResult(nStartItem, nLimit, "", "", mCriteria, mCustomKeys);
		size = 0;
		result = DataChooserTools.checkNoOfResults(nStartItem, nLimit, sOrderProperty, sOrderProperty, mCriteria, mCustomKeys, this, nameDCKEYColumnForQuery, result);
		if(size==0){
			size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
		}
		
		log.debug("Ustawiam odpowiednią datę płatności ");
		
		Integer iLiczbaDni=null;
		Calendar cDataWystawieniaDokumentu = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try{
			// A missing or unparsable issue date is caught and leaves the calendar null instead of
			// failing the call.
			cDataWystawieniaDokumentu.setTime(df.parse(mCriteria.get("data_wystawienia_dokume")));
		}catch(Exception ex){
			cDataWystawieniaDokumentu=null;
		}
		
		for(Map<String, String> record : result){
			
			String sWarPlatnosciLiczba = record.get("warunek_platnosci_liczba");
			
			// For example, a row with warunek_platnosci_liczba 14 gets the form's data_platnosci,
			// while a row where it is empty or absent gets today as yyyy-MM-dd.
			if(sWarPlatnosciLiczba!=null && !sWarPlatnosciLiczba.isEmpty()){
				// Copied as is, so the value is null when the caller sent no payment date.
				record.put(dataPlatnosciId, mCriteria.get(dataPlatnosciId));
			}else{
				record.put(dataPlatnosciId, df.format(new Date()));
			}
		}
		return result;
	}
	
}
