package com.valdador.util.extension.proceskorespondencjiprzychodzacej;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.CustUserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Data chooser wyświetlający użytkowników o roli wykonawca_zadania <br/>
 * należących do jednostki o symbolu wybranej spółki.<br/>
 * 
 *
 */
public class DCWykonawcaZadania implements DataChooser {
	public static int size;
	public static Logger log = Logger.getLogger(DCWykonawcaZadania.class);

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		
		return size;
	}

	/**
	 * W mCriteria przekazywane są wartości z formularza, w tym<br/>
	 * wartość pola symbol_spolki, po której filtrowani są użytkownicy.<br/>
	 * 
	 */
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit,
			String sOrderProperty, String sOrder, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		
		String companySymbol = mCriteria.get("symbol_spolki");
		// Both keys are written into the caller's mCustomKeys map, so they remain there after this
		// call. Any earlier roles or ouSymbols values are overwritten.
		mCustomKeys.put("roles", "box_kor_zad:box_kor_zad:wykonawca_zadania");
		
		CustUserChooser custUserChooser = new CustUserChooser();
		mCustomKeys.put("ouSymbols", companySymbol);
		List<Map<String, String>> resuList = custUserChooser
				.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		// The size must be read after getDataChooserResult, because getDataChooserResultSize
		// returns this static value set by the latest call.
		size = custUserChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		return resuList;
	}
}
