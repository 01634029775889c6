package com.valdador.util.extension.tools;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.form.datachooser.UserChooser;

import java.util.List;
import java.util.Map;

/**
 * User chooser that always filters and sorts by reverseName, ascending. It writes filterBy into
 * the caller's mCustomKeys.
 */
public class CustUserChooser  implements DataChooser{
    public static int size;
    public static String nameDCKEYColumnForQuery = "reverseName";
    
    /** Pobranie listy userów według podanych kryteriów */
    public List<Map<String,String>> getDataChooserResult(int nStartItem,int nLimit, String sOrderProperty, String sOrder, Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        //use extended user chooser in order to get users by name and sortable column of name
        mCustomKeys.put("filterBy", "reverseName");
        UserChooser userChooser = new UserChooser();
        // The caller's order property and direction are ignored here.
        List<Map<String,String>> resultList = userChooser.getDataChooserResult(nStartItem, nLimit, "reverseName", "ASC", mCriteria, mCustomKeys);
        size = userChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
        // Reset so that a size stored by a re-entry from checkNoOfResults can be told apart from
        // no re-entry.
        size = 0;
        
        //getting once again all datas if every result is equal to the DCKEY
        resultList =  DataChooserTools.checkNoOfResults(nStartItem, nLimit, sOrderProperty, sOrderProperty, mCriteria, mCustomKeys, this, nameDCKEYColumnForQuery, resultList);

        // Counts only when the recheck did not already store a size.
        if(size == 0){
            size = userChooser.getDataChooserResultSize(mCriteria, mCustomKeys);
        }

        return resultList;
    }
    public  int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return this.size;
    }
}
