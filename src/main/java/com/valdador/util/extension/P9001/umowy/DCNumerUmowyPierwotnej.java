/*
 * Runs the query-based chooser for the original-agreement window. It first writes sort keys into
 * mCriteria and fills each missing window criterion with an empty string, then queries with the
 * caller's paging and order. The count goes into the static size, shared by all instances, which
 * getDataChooserResultSize returns after a list call.
 */
package com.valdador.util.extension.P9001.umowy;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCNumerUmowyPierwotnej implements DataChooser {

	public static Logger log = Logger.getLogger(DCNumerUmowyPierwotnej.class);
	public static int size = 0;

	public static String[] arrayWindowIdsCriteria = {
			"numer_umowy_pierwotnej_win", "identyfikator_umowy_pie_win",
			"kontrahent_win", "nip_kontrahenta_win", "numer_kontrahenta_win",
			"data_zawarcia_win", "sposob_zamkniecia_umowy_win",
			"data_obowiazywania_do_win", "data_obowiazywania_od_win",
			"osoba_odpowiedzialna_win", "przedmiot_umowy_win",
			"numer_umowy_win", "adres_kontrahenta_win", "krszdg_kontrahenta_win",
			"regonpesel_kontrahenta_win", "status_umowy_win",
			"osoba_odpowiedzialna_lo_win", "typ_umowy_win" };

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {

		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem,
			int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

		log.debug("wykonuję operacje mające na celu dostosowanie działanie okna do parametrów QDC");
		// Default sort is numer_umowy_win ascending; for example, an empty sOrderProperty keeps
		// order_value numer_umowy_win and order_dir asc, while kontrahent_win with desc replaces
		// both.
		mCriteria.put("order_value", "numer_umowy_win");
		mCriteria.put("order_dir", "asc");
		// isEmpty is called directly, so sOrderProperty must be non-null; when it is set, sOrder
		// is copied as given.
		if (!sOrderProperty.isEmpty()) {
			mCriteria.put("order_value", sOrderProperty);
			mCriteria.put("order_dir", sOrder);
		}

		for (String index : arrayWindowIdsCriteria) {
			// Only null entries become empty strings; existing values, empty or not, are kept.
			if (mCriteria.get(index) == null) {
				mCriteria.put(index, "");

			}
		}

		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
		result = qdc.getDataChooserResult(nStartItem, nLimit, sOrderProperty,
				sOrder, mCriteria, mCustomKeys);
		size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);

		return result;
	}
}
