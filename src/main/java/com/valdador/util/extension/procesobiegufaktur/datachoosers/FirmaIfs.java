/*
 * Supplies rows for a data chooser by running the named query through Tools, with the user's
 * filter text and a company criterion. The total row count comes back as a count entry on the
 * first row. It is removed from that row and kept in a static field shared by all instances, so
 * the size method reports the total from the most recent result call.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class FirmaIfs implements DataChooser {
    public static Logger log = Logger.getLogger(FirmaIfs.class);
    public static int size = 0;

    @Override
    public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order,
            Map<String, String> criteria, Map<String, String> customKeys) {

        log.trace("************************* getDataChooserResult() ********************");

        List<Map<String, String>> results = new ArrayList<Map<String, String>>();

        try {
            String filter = criteria.get("GetDataChooserContentServlet_parameter_query");
            String ifsCompany = criteria.get("firma_ifs");

            List<ClientQueryParam> queryParams = new ArrayList<ClientQueryParam>();
            queryParams.add(new ClientQueryParam("firma_ifs", ifsCompany));
            List<String> mappings = new ArrayList<String>();
            mappings.add("firam_ifs");
            // Reset before querying so that a failed or empty query leaves a size of zero.
            size = 0;
            results = Tools.getQueryDCResults("POF - FIRMA IFS", filter, startItem, limit, queryParams, mappings);

            if (results != null && results.size() > 0) {
                // If count is absent or not numeric, this throws; the catch logs the error, and
                // the rows are returned with count still in the first row.
                size = Integer.valueOf(results.get(0).get("count"));
                results.get(0).remove("count");
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        // Still the empty list from above if the query call threw.
        return results;
    }
    
    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        // Ignores its arguments, so call it after getDataChooserResult.
        return size;
    }
}
