/*
 * Runs the configured query for a choice list after making sure that each window criterion the
 * query expects is present in mCriteria. It then stores the query's row count in the static size
 * field, which getDataChooserResultSize returns.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCNumerFakturyKorygowanej implements DataChooser{

	public static int size = 0;
	public static Logger log = Logger.getLogger(DCNumerFakturyKorygowanej.class);
	/**
	 * Window field ids that the query reads from the criteria map.
	 */
	public static String arrayWindowIdsCriteria[] = 
		{ //windowId
			"identyfikator_faktury_win",
			"numer_faktury_win",
			"kontrahent_win",
			"nip_kontrahenta_win",
			"numer_kontrahenta_win",
			"data_sprzedazy_win",
			"lokalizacja_win",
			"waluta_win",
			"opis_faktury_win",
			"osoba_odpowiedzialna_win",
			"osoba_merytoryczna_win"
		};

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {


		log.debug("wykonuję operacje mające na celu dostosowanie działanie okna do parametrów QDC");
		// A key absent from mCriteria is added as an empty string, changing the caller's map in
		// place. A key that already holds a value, even an empty one, is left alone.
		for(String index : arrayWindowIdsCriteria){
			if(mCriteria.get(index)==null) mCriteria.put(index, "");
		}

		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
		result = qdc.getDataChooserResult(nStartItem, nLimit, "", "", mCriteria, mCustomKeys);
		// No DataChooserTools step here: the count comes straight from the query chooser.
		size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
		return result;
	}
	
}
