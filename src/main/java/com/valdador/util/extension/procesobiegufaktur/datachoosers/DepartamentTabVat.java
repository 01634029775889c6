/*
 * Builds chooser rows in memory instead of querying. It splits the departament_tab_dek criterion
 * on semicolons, then sorts and de-duplicates the parts with a TreeSet. It keeps the non-blank
 * parts that contain the search text and returns the page from startItem up to startItem+limit.
 * The static size holds the row count before paging and is reset to 0 at the start of each call.
 */
package com.valdador.util.extension.procesobiegufaktur.datachoosers;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class DepartamentTabVat implements DataChooser {
    public static Logger log = Logger.getLogger(DepartamentTabVat.class);
    public static int size = 0;

    @Override
    public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order,
            Map<String, String> criteria, Map<String, String> customKeys) {

        log.trace("************************* getDataChooserResult() ********************");

        List<Map<String, String>> results = new ArrayList<Map<String, String>>();
        // It is reset first so that a missing departament_tab_dek leaves a total of 0 rather than
        // the previous call's count.
        size = 0;

        try {
            String filter = criteria.get("GetDataChooserContentServlet_parameter_query");
            String department = criteria.get("departament_tab_dek");
            
            if (department != null) {
                String[] departmentArr = department.split(";");
                // For example, "B;A;B;" splits to B, A, B, because split drops trailing empty
                // strings. The TreeSet then yields A, B in natural order.
                Set<String> departmentSet = new TreeSet<String>(Arrays.asList(departmentArr));
                
                for (String departmentVal : departmentSet) {
                    // An empty filter keeps every non-blank value; otherwise the match is a
                    // case-sensitive substring test.
                    if (StringUtils.isNotBlank(departmentVal) && (filter.isEmpty() || departmentVal.contains(filter))) {
                        Map<String, String> oneRow = new HashMap<String, String>();
                        oneRow.put("departament_tab_vat", departmentVal);
                        results.add(oneRow);
                    }
                }
                
                // The total is taken before paging so the chooser can count all pages.
                size = results.size();
                // For example, with 5 rows, startItem 3 and limit 10, endItem is 13 and is clamped
                // to 5, so the rows at indexes 3 and 4 are returned.
                int endItem = startItem + limit;
                if (endItem >= results.size()) {
                    endItem = results.size();
                }
                // subList returns a view backed by the full list rather than a copy.
                results = results.subList(startItem, endItem);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        return results;
    }
    
    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
        return size;
    }
}
