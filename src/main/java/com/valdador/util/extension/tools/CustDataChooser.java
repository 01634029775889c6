/*
 * Data chooser that runs the configured query through ExecuteQueryDataChooser. DataChooserTools
 * then reruns it with an empty search text when every row's key column equals the typed text. The
 * total count is kept in a static field and returned by getDataChooserResultSize after
 * getDataChooserResult has run.
 */
package com.valdador.util.extension.tools;

import com.talrarex.CUF.util.DataChoosers.ExecuteQueryDataChooser;
import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustDataChooser  implements DataChooser{
    /**
     * Static, so every instance shares it; each result call resets it and sets it again.
     */
    public static int size;

    /**
     * Name of the row column compared with the typed text; the constructor replaces the fullName
     * default.
     */
    public  String nameDCKEYColumnForQuery = "fullName";
    public  CustDataChooser(String nameDCKEYColumnForQuery) {
            this.nameDCKEYColumnForQuery = nameDCKEYColumnForQuery;
    }

    public List<Map<String,String>> getDataChooserResult(int nStartItem,int nLimit,String sOrderProperty,String sOrder,Map<String, String> mCriteria, Map<String, String> mCustomKeys) {

        List<Map<String,String>> result = new ArrayList<Map<String,String>>();


        ExecuteQueryDataChooser qdc = new ExecuteQueryDataChooser();
        // Ordering is passed blank, so sOrderProperty and sOrder do not affect this first query.
        result = qdc.getDataChooserResult(nStartItem, nLimit,"", "", mCriteria, mCustomKeys);
        // Reset before the check because a rerun calls this method again and sets the count there;
        // a nonzero value afterwards means the rerun already counted.
        size = 0;

        //getting once again all datas if every result is equal to the DCKEY
        result = DataChooserTools.checkNoOfResults(nStartItem, nLimit, sOrderProperty, sOrderProperty, mCriteria, mCustomKeys, this, nameDCKEYColumnForQuery, result);

        // A count of 0 is fetched again, since 0 cannot tell "not counted" from "no rows".
        if(this.size == 0){
            this.size = qdc.getDataChooserResultSize(mCriteria, mCustomKeys);
        }
        return result;

    }
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return this.size;
    }

}
