/*
 * Approver chooser fixed to level P1. It sets poziom to P1 in the caller's customKeys map,
 * delegates the query to a fresh Akceptujacy, and copies that object's total into the static size
 * field for getDataChooserResultSize.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class Akceptujacy1 implements DataChooser {
    public static Logger log = Logger.getLogger(Akceptujacy1.class);
    public static int size = 0;

    @Override
    public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order,
            Map<String, String> criteria, Map<String, String> customKeys) {

        log.trace("************************* getDataChooserResult() ********************");

        Akceptujacy akceptujacy = new Akceptujacy();
        // This writes into the map passed in, so the caller's customKeys holds poziom=P1
        // afterwards.
        customKeys.put("poziom", "P1");

        List<Map<String, String>> results = akceptujacy.getDataChooserResult(startItem, limit, orderProperty, order, criteria, customKeys);
        // The total lives on the delegate instance, so it must be read from the same object
        // straight after its query.
        size = akceptujacy.getDataChooserResultSize(criteria, customKeys);

        return results;
    }
    
    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return size;
    }
}
