/*
 * Lists the archive index fields that can be searched for one process definition. execute looks up
 * the definition by the procId parameter and requires its ARCHIVE_NAME extended attribute. It
 * turns each data field carrying an ARCHIVE_INDEX_NAME attribute into an ActivityVariable with its
 * type, display name, optional value list, subtype and id. The sorted list goes into the session
 * as variableList for the showVariables view, while the archive name and process id become request
 * attributes.
 */
package com.talrarex.struts.action;

import com.talrarex.util.ActivityVariable;
import com.talrarex.util.ActivityVariableComp;
import com.talrarex.util.SharkFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataType;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Akcja zwraca listę możliwych indeksów archiwum dla danego procesu
 */
public class ShowProcessIndexesForArchiveSearchAction extends Action {

    private static final Logger log = Logger.getLogger(ShowProcessIndexesForArchiveSearchAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        log.debug("******************************ShowProcessIndexesForArchiveSearchAction********************");
        HttpSession session = request.getSession(false);
        // A missing session, user, definition or archive name each lead to the welcome page rather
        // than an error.
        if (session == null || session.getAttribute("username") == null) {
            return mapping.findForward("welcome");
        }
        String sArchiveName = "";
        //Pobiera proces id
        String procId = request.getParameter("procId");
        log.debug("ProcessId:" + procId);
        //Wczytuje proces
        WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(procId);
        if (wp == null) {
            log.debug("Brak procesu o id:" + procId);
            return mapping.findForward("welcome");
        }
        //Bierze atrybut ARCHIVE_NAME
        ExtendedAttribute eaProcess = wp.getExtendedAttributes().getFirstExtendedAttributeForName("ARCHIVE_NAME");
        if (eaProcess == null) {
            log.debug("Podany proces nie ma swego archiwum:" + procId);
            return mapping.findForward("welcome");
        }
        sArchiveName = eaProcess.getVValue();
        //Pobiera liste wszystkich zmiennych 
        int iVarSetLength = wp.getAllVariables().size();
        List list = new ArrayList();

        //petla przez wszystkie zmienne
        for (int y = 0; y < iVarSetLength; y++) {
            String sVariableName = (String) wp.getAllVariables().keySet().toArray()[y];
            //pobiera zmienna
            DataField dataField = wp.getDataField(sVariableName);
            // Names without a matching data field, and fields without ARCHIVE_INDEX_NAME, are
            // skipped and never appear as indexes.
            if (dataField == null) {
                continue;
            }
            //pobiera atrybuty zmiennej
            ExtendedAttributes variableExtendedAttributes = dataField.getExtendedAttributes();
            if (variableExtendedAttributes == null || !variableExtendedAttributes.containsElement("ARCHIVE_INDEX_NAME")) {
                continue;
            }

            DataType dtType = wp.getDataField(sVariableName).getDataType();
            // The basic type of the field is stored on the variable as text.
            String sType = dtType.getDataTypes().getBasicType().getType().toString();
            String sIndexName = "";
            sIndexName = variableExtendedAttributes.getFirstExtendedAttributeForName("ARCHIVE_INDEX_NAME").
                    getVValue();
            // An empty or missing index label falls back to the data field's name.
            if (sIndexName == null || sIndexName.compareTo("") == 0) {
                sIndexName = wp.getDataField(sVariableName).getName();
            }
            ActivityVariable actVar = new ActivityVariable(sVariableName, sIndexName, "");
            actVar.m_sVariableType = sType;
            //Wstawia atrybuty
            if (variableExtendedAttributes.containsElement("VALUES")) {
                ExtendedAttribute ea = (ExtendedAttribute) variableExtendedAttributes.
                        getFirstExtendedAttributeForName("VALUES");
                String sValues = ea.getVValue();
                // Each line of VALUES becomes one choice: "A\nB\nC" gives three entries and marks
                // the variable as a list.
                String[] sVal = sValues.split("\n");
                actVar.m_sValueList = sVal;
                actVar.m_bIsList = true;
            }
            if (variableExtendedAttributes.containsElement("SUBTYPE")) {
                ExtendedAttribute ea = (ExtendedAttribute) variableExtendedAttributes.
                        getFirstExtendedAttributeForName("SUBTYPE");
                String sValues = ea.getVValue();
                actVar.m_sSubType = sValues;
            }
            if (variableExtendedAttributes.containsElement("ID")) {
                ExtendedAttribute ea = (ExtendedAttribute) variableExtendedAttributes.
                        getFirstExtendedAttributeForName("ID");
                String sValue = ea.getVValue();
                // An ID value that is not a number throws NumberFormatException, which nothing in
                // execute catches.
                actVar.iID = new Integer(sValue);
            }
            list.add(actVar);
        }

        //Sortuje indeksy
        ActivityVariableComp avc = new ActivityVariableComp();
        // The display order is decided by ActivityVariableComp rather than by the order of the
        // variable map.
        Collections.sort(list, avc);

        log.debug("execute completed");
        // The list is kept in the session, while the archive name and the id are only request
        // attributes; the id is exposed under the attribute name procsessId.
        session.setAttribute("variableList", list);
        request.setAttribute("archiveName", sArchiveName);
        request.setAttribute("procsessId", procId);

        return mapping.findForward("showVariables");
    }
}
