/*
 * Builds a report view from the advance-search variables stored under a view id. The constructor
 * loads them, builds the search SQL through DBManagement, wraps it in a ViewQuery and fixes each
 * query variable's type, preferring the type declared in the workflow process definition. It also
 * keeps the active variables as a map from lower-cased name to view name. After construction the
 * other methods only read this state: toSQL and type delegate to the ViewQuery, while size,
 * variableViewNames and populate use the name map.
 */
package com.talrarex.util.reports.view;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.struts.form.ReportVariableForm;
import com.talrarex.util.SharkFunctions;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataType;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class _SearchView implements View {

    private long id;
    private String user;
    /**
     * Maps lower-cased variable name to view name, holding only forms whose active flag equals
     * "on" ignoring case; its size is what size() reports.
     */
    private HashMap<String, String> variableNames;
    private ViewQuery vQuery;
    private static Logger log = Logger.getLogger(_SearchView.class);

    public _SearchView(long id, String user) throws SQLException {
        this.id = id;
        this.user = user;
        DBManagement dbm = new DBManagement();
        ArrayList<AdvanceVariableForm> avf = new ArrayList<AdvanceVariableForm>();
        ArrayList<AdvanceSearchVariableTable> asv = dbm.GetAllAdvanceSearchVariableInView(Long.toString(this.id));
        for (AdvanceSearchVariableTable v : asv) {
            avf.add(new AdvanceVariableForm(v));
        }
        // Sized to the list so that toArray fills this array instead of allocating a new one.
        AdvanceVariableForm avcArray[] = new AdvanceVariableForm[avf.size()];

        for (AdvanceVariableForm variable : avf) {
            variable.setSortType(null);
        }

        // get query from advancewReports
        String sql = dbm.getAdavanceProcessSearchQuery(avf.toArray(avcArray), this.user, false);
        vQuery = new ViewQuery(sql);

        //pobranie typu zmiennej
        //jesli wypada null to bierzemy typ z zapytania
        String sProcessDefId = avf.get(17).getValue();
        WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);

        HashMap<String, String> nametype = new HashMap<String, String>();
        String keys[] = new String[vQuery.variableSet().size()];
        keys = vQuery.variableSet().toArray(keys);
        // For each query variable, a type found in the process definition wins and is upper-cased
        // (for example "date" becomes "DATE"); when none is found, the type the ViewQuery already
        // reports is kept.
        for (int i = 0; i < keys.length; i++) {
            String varId = keys[i];
            String type = getVarTypeForVarId(wp, varId);
            if (type != null) {
                nametype.put(varId, type.toUpperCase());
            } else {
                nametype.put(varId, vQuery.type(varId));
            }

        }

        vQuery.setNamesTypes(nametype);

        variableNames = new HashMap<String, String>();
        for (AdvanceVariableForm v : avf) {
            // A form whose active flag or name is null throws here; the exception is logged at
            // debug level and only that form is skipped.
            try {
                if (v.getActive().compareToIgnoreCase("on") == 0) {
                    variableNames.put(v.getName().toLowerCase(), v.getViewname());
                }
            } catch (Exception e) {
                log.debug("Exception: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns null when the process, the id or the data field is missing; otherwise it takes the
     * basic type, replaced by a non-null SUBTYPE extended attribute, and normalises it to string,
     * date, float or integer.
     */
    private static String getVarTypeForVarId(WorkflowProcess wp, String sID) {
        String sType = null;
        try {
            if (wp != null && sID != null) {
                DataField dataField = wp.getDataField(sID);
                if (dataField != null) {
                    DataType dataType = dataField.getDataType();
                    if (dataType != null) {
                        sType = dataType.getDataTypes().getBasicType().getType();
                    }
                    ExtendedAttributes extAttrs = dataField.getExtendedAttributes();
                    if (extAttrs != null) {
                        ExtendedAttribute oneExtAttr = extAttrs.getFirstExtendedAttributeForName("SUBTYPE");
                        if (oneExtAttr != null) {

                            String subType = oneExtAttr.getVValue();
                            if (subType != null) {
                                sType = subType;
                            }
                        }
                    }
                }
            }



            // The date test runs first, so a type containing both DATE and AMOUNT ends as date;
            // for example "DATETIME" gives "date", "AMOUNT" gives "float", "INTEGER" gives
            // "integer" and "BOOLEAN" falls through to "string".
            if (sType != null) {
                if (sType.contains("DATE") || sType.contains("date")) {
                    sType = "DATE";
                }
                if (sType.contains("AMOUNT") || sType.contains("amount")) {
                    sType = "FLOAT";
                }
                sType = sType.toLowerCase();

                if (!(sType.equalsIgnoreCase("string") || sType.equalsIgnoreCase("date") || sType.equalsIgnoreCase("float") || sType.equalsIgnoreCase("integer"))) {
                    sType = "string";
                }
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        return sType;
    }

    @Override
    public String toSQL() {
        return vQuery.toSQL();
    }

    @Override
    public int size() {
        return variableNames.size();
    }

    @Override
    public long save(String viewName) {
        return -1;
    }

    @Override
    public HashMap<String, String> variableViewNames() {
        return variableNames;
    }

    @Override
    public String type(String variable) {
        return vQuery.type(variable);
    }

    @Override
    public void populate(ReportVariableForm[] vars) {
        // tablica juz wypelniona - nic nie robimy
        if ((vars[0] != null) && (vars[0].getName() != null) && (!vars[0].getName().equals(""))) {
            return;
        }

        int i = 0;
        for (String name : variableNames.keySet()) {

            ReportVariableForm v = new ReportVariableForm();
            v.setName(name);
            v.setViewname(variableNames.get(name));
            v.setActive("on");
            vars[i++] = v;
        }
    }

    @Override
    public long id() {
        return id;
    }
}
