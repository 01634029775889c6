package com.valdador.util.extension.proceskorespondencjiprzychodzacej;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.CustUserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Data chooser wyświetlający użytkowników o roli adresat_korespondencji <br/>
 * należących do jednostki o symbolu wybranej spółki.<br/>
 * 
 *
 */
public class DCAdresat implements DataChooser {
	public static int size;
	public static Logger log = Logger.getLogger(DCAdresat.class);

	/**
	 * Computes the count directly with the same role and company symbol, so it does not depend on
	 * an earlier fetch.
	 */
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		
		mCustomKeys.put("roles", "box_kor_zad:box_kor_zad:adresat_korespondencji");
		// The criteria value is put as is, so the key maps to null when symbol_spolki is absent.
		mCustomKeys.put("ouSymbols", mCriteria.get("symbol_spolki"));
		return new CustUserChooser().getDataChooserResultSize(mCriteria, mCustomKeys);
	}

	/**
	 * W mCriteria przekazywane są wartości z formularza, w tym<br/>
	 * wartość pola symbol_spolki. <br/><br/>
	 * W mCustomKeys dodawane są następujące wartości:<br/>
	 * roles:nazwa_roli_z_procesu<br/>
	 * ouSymbols:symbol_spolki
	 * 
	 */
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit,
			String sOrderProperty, String sOrder, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		
		String companySymbol = mCriteria.get("symbol_spolki");
		mCustomKeys.put("roles", "box_kor_zad:box_kor_zad:adresat_korespondencji");
		
		// Unlike the choosers that fix firstName ascending, this passes the caller's sort property
		// and order through.
		CustUserChooser custUserChooser = new CustUserChooser();
		mCustomKeys.put("ouSymbols", companySymbol);
		List<Map<String, String>> resuList = custUserChooser
				.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		// Stored, but this class's count method recomputes instead of reading it.
		size = custUserChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		return resuList;
	}
}
