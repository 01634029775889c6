/*
 * Supplies a paged list of approvers for a form data chooser. It runs only when the
 * rodzaj_faktury, departament_tab_akc, mpk_tab_akc and wartosc_netto_tab_akc criteria are all
 * filled in. It then calls the named query "POF - AKCEPTUJĄCY" through Tools.getQueryDCResults
 * with those values plus the poziom custom key, and maps the akceptujacy column. The total row
 * count arrives as a count entry on the first row; it is stored in size and removed from that row.
 * getDataChooserResultSize returns that stored value.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class Akceptujacy implements DataChooser {
    public static Logger log = Logger.getLogger(Akceptujacy.class);
    /**
     * This is an instance field, so it reflects only the last query made on this object, and it is
     * 0 before any query.
     */
    public int size = 0;

    @Override
    public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order,
            Map<String, String> criteria, Map<String, String> customKeys) {

        log.trace("************************* getDataChooserResult() ********************");
        List<Map<String, String>> results = new ArrayList<Map<String, String>>();

        try {
            // This is the chooser's search text. A lone "*" is treated as no filter and replaced
            // by the empty string.
            String filter = criteria.get("GetDataChooserContentServlet_parameter_query");
            if (filter.equalsIgnoreCase("*")) {
                filter = "";
            }
            String documentKind = criteria.get("rodzaj_faktury");
            String department = criteria.get("departament_tab_akc");
            String mpk = criteria.get("mpk_tab_akc");
            String netValue = criteria.get("wartosc_netto_tab_akc");
            // poziom is read from customKeys, not criteria; Akceptujacy1, Akceptujacy2 and
            // Akceptujacy3 set it to P1, P2 or P3 before delegating here.
            String level = customKeys.get("poziom");

            // If any of the four criteria is blank, no query runs, the empty list is returned and
            // size is left as it was.
            if (StringUtils.isNotBlank(documentKind) && StringUtils.isNotBlank(department) && StringUtils.isNotBlank(mpk) && StringUtils.isNotBlank(netValue)) {

                List<ClientQueryParam> queryParams = new ArrayList<ClientQueryParam>();
                queryParams.add(new ClientQueryParam("rodzaj_dokumentu", documentKind));
                queryParams.add(new ClientQueryParam("departament", department));
                queryParams.add(new ClientQueryParam("mpk", mpk));
                queryParams.add(new ClientQueryParam("wartosc_netto", netValue));
                queryParams.add(new ClientQueryParam("poziom", level));
                List<String> mappings = new ArrayList<String>();
                mappings.add("akceptujacy");

                results = Tools.getQueryDCResults("POF - AKCEPTUJĄCY", filter, startItem, limit, queryParams, mappings);

                if (results != null && results.size() > 0) {
                    // For example, a first row with count "42" sets size to 42, and the count key
                    // is then removed so only the mapped column reaches the chooser.
                    size = Integer.valueOf(results.get(0).get("count"));
                    results.get(0).remove("count");
                } else {
                    size = 0;
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        // When an exception is caught, whatever results held at that moment is returned; this is
        // the empty list if the query itself failed.
        return results;
    }

    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return size;
    }
}
