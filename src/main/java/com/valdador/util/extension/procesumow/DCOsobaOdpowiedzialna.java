/*
 * Lists the people who can be responsible for a contract by delegating to CustUserChooser. It
 * restricts the lookup by a fixed role and by the company symbol from the criteria, and stores the
 * delegate's count in a static field that getDataChooserResultSize returns.
 */
package com.valdador.util.extension.procesumow;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.CustUserChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCOsobaOdpowiedzialna implements DataChooser
{

    public static int size;

    public static Logger log = Logger.getLogger(DCOsobaOdpowiedzialna.class);

    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria,
                                        Map<String, String> mCustomKeys)
    {
	// This returns the count stored by the last result call from any instance. It is 0 until that
	// first call.
	return size;
    }

    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem,
                                                          int nLimit,
                                                          String sOrderProperty,
                                                          String sOrder,
                                                          Map<String, String> mCriteria,
                                                          Map<String, String> mCustomKeys)
    {
        String companySymbol = mCriteria.get("symbol_spolki");
        
        // dla tej kontrolki wymagana jest rola zapisana w polu role. Należy rozdzielić
        // poprzez ":" z grupą dla której generowane jest zapytanie
        mCustomKeys.put("roles", "box_umowy:box_umowy:um_odpowiedzialny_za_umowe");
        
        CustUserChooser custUserChooser = new CustUserChooser();
        // The company symbol is copied from criteria into the custom keys, so a missing
        // symbol_spolki is passed on as null.
        mCustomKeys.put("ouSymbols", companySymbol);
        List<Map<String, String>> resuList = custUserChooser.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
        // The count is taken after the page is fetched, using the same criteria and custom keys.
        size = custUserChooser.getDataChooserResultSize(mCriteria, mCustomKeys);

        return resuList;
    }
}
