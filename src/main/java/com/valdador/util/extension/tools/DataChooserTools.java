/*
 * Shared helper for the data choosers. When the trimmed search text equals the key column of every
 * returned row, it calls the chooser again with an empty search text. That way the full list is
 * shown instead of only the exact matches.
 */
package com.valdador.util.extension.tools;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataChooserTools {
    public static Logger log =Logger.getLogger(DataChooserTools.class);
    
    /**
     * The criteria map must hold GetDataChooserContentServlet_parameter_query; a missing entry
     * makes the trim throw NullPointerException.
     */
    public static List<Map<String,String>> checkNoOfResults(int nStartItem, int nLimit, String sOrderProperty, String sOrder,Map<String,String> mCriteria,Map<String, String> mCustomKeys,
                                                            DataChooser dc,String nameDCKEYColumnForQuery, List<Map<String,String>> prevResult ){
        String sDCKEY = mCriteria.get("GetDataChooserContentServlet_parameter_query");
        sDCKEY = sDCKEY.trim();
        log.debug("Sprawdzam czy nie jest to pełna nazwa kolumny DCKEY i czy nie jest ona jedna, jeśli tak zwracam wszytskie wyniki, dla klucza DCKEY " + sDCKEY);

        // Blank text, a null result or an empty result is returned unchanged.
        if(!sDCKEY.isEmpty() && prevResult != null && prevResult.size() > 0){
            for(Map<String,String> record : prevResult){
                // Rows whose key column is null are ignored. One differing row keeps the result:
                // for text "ABC", rows "ABC" and "ABC " lead to a rerun, but a row "ABCD" does
                // not.
                if( record.get(nameDCKEYColumnForQuery) != null && !record.get(nameDCKEYColumnForQuery).trim().equals(sDCKEY) ){
                    return prevResult;
                }
            }

            // Changes the caller's map in place; the recursive call then sees blank text and
            // returns at once, which ends the recursion after one rerun.
            mCriteria.put("GetDataChooserContentServlet_parameter_query", "");
            log.debug("Zwaracam wszystkie wyniki ponownie");
            return dc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);

        }
        return prevResult;
        
        
    }
}
