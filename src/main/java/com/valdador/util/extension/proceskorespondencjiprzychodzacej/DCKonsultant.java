/*
 * Offers users who hold the konsultant_korespondencji role of the box_kor_zad process as a data
 * chooser. Both methods put that role into the caller's mCustomKeys map under "roles". They then
 * hand the request to a new CustUserChooser, with criteria, paging and ordering unchanged, so the
 * role filter is the only thing this class adds.
 */
package com.valdador.util.extension.proceskorespondencjiprzychodzacej;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.CustUserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Data chooser zwracający użytkowników mających przypisaną rolę konsultant_korespondencji z procesu.<br/>
 * 
 *
 */
public class DCKonsultant implements DataChooser {
	public static int size;
	public static Logger log = Logger.getLogger(DCKonsultant.class);

	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		
		// Set here as well so that the count is computed under the same role filter as the result
		// list.
		mCustomKeys.put("roles", "box_kor_zad:box_kor_zad:konsultant_korespondencji");
		return new CustUserChooser().getDataChooserResultSize(mCriteria, mCustomKeys);
	}

	/**
	 * W mCriteria przekazywane są wartości z formularza.<br/><br/>
	 * W mCustomKeys dodawana jest następująca wartość:<br/>
	 * roles:nazwa_roli_z_procesu
	 * 
	 */
	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit,
			String sOrderProperty, String sOrder, Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) {
		
		mCustomKeys.put("roles", "box_kor_zad:box_kor_zad:konsultant_korespondencji");
		
		CustUserChooser custUserChooser = new CustUserChooser();
		List<Map<String, String>> resuList = custUserChooser
				.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
		// The total comes from the same chooser and the same maps, after the role key is already
		// in place.
		size = custUserChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		return resuList;
	}
}
