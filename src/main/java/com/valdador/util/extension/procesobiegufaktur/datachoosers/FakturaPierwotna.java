/*
 * Looks up faktura_pierwotna values for a data chooser through Tools.getIfsQueryDCResults rather
 * than getQueryDCResults. It runs the named query "POF - FAKTURA PIERWOTNA", filtered by the
 * search text and the firma_ifs and id_dostawcy criteria. The first row's count entry becomes the
 * total in the static size field and is then removed from that row.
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
public class FakturaPierwotna implements DataChooser {
    public static Logger log = Logger.getLogger(FakturaPierwotna.class);
    public static int size = 0;

    @Override
    public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order,
            Map<String, String> criteria, Map<String, String> customKeys) {

        log.trace("************************* getDataChooserResult() ********************");

        List<Map<String, String>> results = new ArrayList<Map<String, String>>();

        try {
            String filter = criteria.get("GetDataChooserContentServlet_parameter_query");
            String ifsCompany = criteria.get("firma_ifs");
            String supplierId = criteria.get("id_dostawcy");
            
            // Both criteria are passed even when absent, in which case the query receives null for
            // that parameter.
            List<ClientQueryParam> ifsQueryParams = new ArrayList<ClientQueryParam>();
            ifsQueryParams.add(new ClientQueryParam("firma_ifs", ifsCompany));
            ifsQueryParams.add(new ClientQueryParam("id_dostawcy", supplierId));
            
            List<String> mappings = new ArrayList<String>();
            mappings.add("faktura_pierwotna");

            // size is zeroed just before the query, so an empty or null result, or an exception
            // thrown by the query, leaves a total of 0 without needing an else branch.
            size = 0;
            results = Tools.getIfsQueryDCResults("POF - FAKTURA PIERWOTNA", filter, startItem, limit, ifsQueryParams, mappings);

            if (results != null && results.size() > 0) {
                // For example, count "3" on the first row sets size to 3, and the row then keeps
                // only faktura_pierwotna.
                size = Integer.valueOf(results.get(0).get("count"));
                results.get(0).remove("count");
            }
        } catch (Exception e) {
            // After the error is logged, whatever results held at that moment is returned.
            log.error(e.getMessage(), e);
        }

        return results;
    }
    
    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return size;
    }
}
