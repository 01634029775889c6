/*
 * Lists currencies from the configured query for a choice list, then passes the rows and the
 * document issue date to Tools.getCurrencyExchange and returns what it gives back. The issue date
 * is read from the data_wystawienia_dokume criterion. Any exception along the way is logged, the
 * count is reset to zero and an empty list is returned.
 */
package com.valdador.util.extension.P9001.faktury;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.P9001.tools.DataChooserTools;
import com.valdador.util.extension.P9001.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCWaluta implements DataChooser{

	public static int size = 0;
	public static Logger log = Logger.getLogger(DCWaluta.class);
	public static String nameDCKEYColumnForQuery = "waluta";
	private static String sWalutaDate = "select * from pm_cuf_currencyexchangerate where code ilike '%s' and " +
			" date < to_timestamp('%s', 'YYYY-MM-DD') order by date desc limit 1";
	
	@Override
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return size;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty,
			String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		
		String sDataWystawieniaDokumentu = mCriteria.get("data_wystawienia_dokume");
		List<Map<String, String>> result = new ArrayList<Map<String,String>>();
		
		try{
			// A missing criterion becomes 3000-12-31, while an empty one is refused below.
			if(sDataWystawieniaDokumentu==null){
				sDataWystawieniaDokumentu = "3000-12-31";
			}
			if(sDataWystawieniaDokumentu.isEmpty()){
				size = 0;
				// Thrown only to reach the catch block, which logs this message and returns an
				// empty list.
				throw new Exception("Data wystawienia dokumentu jest pusta");
			}
			
			ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
			result = qdc.getDataChooserResult(nStartItem, nLimit, "", "", mCriteria, mCustomKeys);
			size = 0;
			result = DataChooserTools.checkNoOfResults(nStartItem, nLimit, sOrderProperty, sOrderProperty, mCriteria, mCustomKeys, this, nameDCKEYColumnForQuery, result);
			if(size==0){
				size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
			}

			Tools tools = new Tools();
			result = tools.getCurrencyExchange(result, sDataWystawieniaDokumentu);
			
		}catch(Exception ex){
			// A failure in the query, the helper or the exchange step discards rows already
			// fetched and leaves size at zero.
			log.error(ex.getMessage());
			size = 0;
			result = new ArrayList<Map<String,String>>();
		}
		return result;
	}
	
}
