/*
 * Serves a paged catalog list to a data-chooser control by delegating to CustDataChooser with the
 * "katalog" key. Both methods fetch the full result and count or slice it in memory.
 */
package com.valdador.util.extension.procesumow;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.CustDataChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCKatalog implements DataChooser
{

    public static int size;

    public static Logger log = Logger.getLogger(DCKatalog.class);

    public static String nameDCKEYColumnForQuery = "katalog";

    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria,
                                        Map<String, String> mCustomKeys)
    {
        CustDataChooser custDataChooser = new CustDataChooser(nameDCKEYColumnForQuery);
        // The count is computed by running the full, unpaged query again, not by reading the
        // static size field.
        return custDataChooser.getDataChooserResult(0, Integer.MAX_VALUE, null, null,
            mCriteria, mCustomKeys).size();
    }

    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem,
                                                          int nLimit, String sOrderProperty, String sOrder,
                                                          Map<String, String> mCriteria, Map<String, String> mCustomKeys)
    {

        CustDataChooser custDataChooser = new CustDataChooser(nameDCKEYColumnForQuery);
        // The ordering arguments are passed to the query, but paging is ignored there: every row
        // is fetched and sliced below.
        List<Map<String, String>> results = custDataChooser.getDataChooserResult(0,
            Integer.MAX_VALUE, sOrderProperty, sOrder, mCriteria, mCustomKeys);
        size = results.size();

        int endItem = (nStartItem + nLimit);
        // The end index is clamped to the list size. For example, start 20, limit 10 and 25 rows
        // give subList(20, 25). A start past the row count makes subList throw.
        if (endItem >= results.size())
        {
            endItem = results.size();
        }
        results = results.subList(nStartItem, endItem);
        return results;
    }
}
