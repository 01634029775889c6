/*
 * Lists users holding the osoba_merytoryczna role of box_faktury, optionally narrowed to one
 * organisational unit symbol. Results are sorted by first name ascending, whatever sort the caller
 * asked for. The department name and symbol criteria are copied back onto each row, and the count
 * is kept for getDataChooserResultSize.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.form.datachooser.UserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCOsobaMerytoryczna implements DataChooser{

	public static int size = 0;
	public static Logger log = Logger.getLogger(DCOsobaMerytoryczna.class);
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}
	
	public static String nameDCKEYColumnForQuery="fullName";

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		log.debug("Pobieram osoby merytoryczne dla roli: ");
		
		// The role and unit filters reach UserChooser through mCustomKeys, which is changed in
		// place.
		mCustomKeys.put("roles", "box_faktury:box_faktury:osoba_merytoryczna");
		String sDzial = mCriteria.get("dzial_lista_osob_meryto");
		String sDzialSymbol = mCriteria.get("dzial_symbollista_osob");
		if(sDzialSymbol != null && !sDzialSymbol.isEmpty()) mCustomKeys.put("ouSymbols", sDzialSymbol);
		UserChooser userChooser = new UserChooser();
		List<Map<String, String>> resuList = userChooser.getDataChooserResult(nStartItem, nLimit, "firstName", "ASC", mCriteria, mCustomKeys);
		// Each row carries the department name and symbol back so that picking a user keeps those
		// fields filled. Either value may be null.
		for(Map<String, String> record : resuList){
			record.put("dzial_lista_osob_meryto", sDzial);
			record.put("dzial_symbollista_osob", sDzialSymbol);
		}
		size = userChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
		return resuList;
	}
	
}
