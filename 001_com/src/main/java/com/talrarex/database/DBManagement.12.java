package com.talrarex.database;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceVariableListComp;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataType;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.enhydra.shark.xpdl.elements.WorkflowProcesses;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * @description This class includes all methods leading access to database.
 */
public class DBManagement {
    public static Logger log = Logger.getLogger(DBManagement.class);

    @Deprecated
    public String GetQueryForUserView(AdvanceVariableForm[] searchVariable,
            String sUserName,
            int limit, int offset,
            int iSortOrderType,
            String sSortColumnName,
            Vector vCountQuery,
            boolean checkRights)
    {
        log.trace("******************************GetQueryForUserView********************");

        try
        {
            I18N i18n;
            Date dCurrentDate;

            String selectStatement = " processes.id as procid ";
            String nolock = NativeDatabase.getImplementation().getNolock();
            String fromStatement = " processes " + nolock;
            String whereStatment = ""; /* ROOT_CONDITION */
            String whereStatment2 = ""; /* ONLY USER INPUT CONDITION`S*/
            String sQuery = ""; /* FINAL QUERY */
            String sProcessDefId=""; /* Process DEFINITION ID */
            String sIdxProcessTable=""; /*  DataTable IDX*/
            String sTemp = "";
            boolean bProcessTableUse = false;
            boolean bTaskTableUse = false;
            boolean bVariableTableUse = false;
            boolean bLoggedUser = false;
            boolean bAcitiveTask = false;
            ArrayList alVariableList = new ArrayList();
            HashMap<String,String> hmProcessVariables = new HashMap<String,String>();
            HashMap<String,String> hmTaskVariables = new HashMap<String,String>();
            Vector<String> vSubProcesses = new Vector<String>();

            i18n = new I18N(LocaleContextHolder.getLocale());
            dCurrentDate = new Date();

            hmProcessVariables.put("processType", "processdefinitions.processdefinitionid");
            hmProcessVariables.put("procName", "processes.name");
            hmProcessVariables.put("procDescr", "processes.description");
            hmProcessVariables.put("procInitiator", "processes.resourcerequesterid");
            hmProcessVariables.put("procStateSelect", "processstates.name");
            hmProcessVariables.put("procStart", "processes.created");
            hmProcessVariables.put("procFinish", "processes.laststatetime");

            hmTaskVariables.put("taskName", "activities.name");
            hmTaskVariables.put("taskStateSelect", "activitystates.name");
            hmTaskVariables.put("taskUser", "activities.resourceid");
            hmTaskVariables.put("taskStart", "activities.activated");
            hmTaskVariables.put("taskFinish", "activities.laststatetime");

            boolean bAdmin = false;
            String sSystemRight = "System";
            int iAdmRight = Authorization.CheckRight(sSystemRight, sUserName, false);
            if(iAdmRight == 0)
                bAdmin = true;

            String sTaskActive = searchVariable[15].getValue();
            if (sTaskActive != null
                    && sTaskActive.compareToIgnoreCase("on") == 0)
            {
                bAcitiveTask = true;
            }

            sTaskActive = searchVariable[16].getValue();
            if (sTaskActive != null
                    && sTaskActive.compareToIgnoreCase("on") == 0)
            {
                bLoggedUser = true;
            }

            for(int i = 0; i < searchVariable.length; i++)
            {
                if(searchVariable[i] == null)
                    break;

                alVariableList.add(searchVariable[i]);
                String sName = searchVariable[i].getName();
                String sValue = searchVariable[i].getValue();
                String sValue2 = searchVariable[i].getValue2();
                String sActive = searchVariable[i].getActive();
                String sSortType = searchVariable[i].getSortType();
                String sUpperCase = searchVariable[i].getUpperCase();
                boolean bUpperCase = false;
                if(!Tools.isNullOrEmpty(sUpperCase) &&
                    sUpperCase.compareToIgnoreCase("on") == 0)
                    bUpperCase = true;
                if((sActive != null
                        && sActive.compareToIgnoreCase("on") == 0)
                        || (sValue != null
                        && sValue.compareToIgnoreCase("") != 0)
                        || (sValue2 != null
                        && sValue2.compareToIgnoreCase("") != 0))
                {
                    if(i != 5
                            && i != 15
                            && i != 16
                            && selectStatement.compareToIgnoreCase("") != 0)
                    {
                        sTemp = selectStatement.trim();

                        if(!sTemp.endsWith(","))
                            selectStatement += " , ";
                    }

                    if(i <= 8)
                    {
                        if(!bProcessTableUse)
                        {
                            if(!selectStatement.contains("procDefId")) {
                                selectStatement += " processdefinitions.processdefinitionid as procDefId , processstates.name as procTempState, ";
                            }
                            fromStatement += " ," +
                                    "processdefinitions "
                                    + nolock + ", " +
                                    "processstates " + nolock ;
                            whereStatment += " processes.state = processstates."+NativeDatabase.getSharkObjectIdColumnName()
                                    + " and processes.processdefinition =  processdefinitions."
                                    + NativeDatabase.getSharkObjectIdColumnName() + " ";
                            bProcessTableUse = true;
                        }

                        if(i == 5)
                        {
                            //do nothing
                        }
                        else if(sName.compareToIgnoreCase("procStart") == 0 || sName
                                .compareToIgnoreCase("procFinish") == 0)
                        {
                            sValue = Tools.SetValuesForDefaults(sValue, sUserName);
                            sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);
                            selectStatement += hmProcessVariables.get(sName) + " as " + sName;
                            whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2,
                                    hmProcessVariables.get(sName), sValue, sValue2);
                        }
                        else if(sName.compareToIgnoreCase("processDeadline") == 0) {
                            // musimy sprawdzic jaki stan procesu
                            String sStateValue = searchVariable[4].getValue();
                            
                            
                            if(sStateValue != null
                                && sStateValue.startsWith("open") )
                        	{
                        		selectStatement += " " +
                        				NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                        				"-processes.limittime as " + sName;
                        		whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2,
                                    NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                    "-processes.limittime", sValue, sValue2);
                        	}
                            else if(sStateValue != null
        		                      && sStateValue.startsWith("closed"))
                            {
                        		selectStatement += " " +
                        				"processes.laststatetime-processes.limittime " +
                        				" as " + sName;
                        		whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2,
                        				"processes.laststatetime-processes.limittime", sValue, sValue2);
                            }
                            else {// wszystkie || active i nie end
                                selectStatement += " " +
                                        NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                        "-processes.limittime as " + sName+", processes.state as deadlineprocstate ";
                                // teraz dla processow zakmnietych
                                selectStatement += ", " +
                                        "processes.laststatetime-processes.limittime " +
                                        " as " + sName+"_close";
                                // dopiszemy jeszcze warunki, ale bez mieszania ifow
                                if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
                                    whereStatment2 += " and ((" + " processes.laststatetime-processes.limittime > "+ sValue+"  AND  processes.state < 1000006" + " ) OR ("+" processes.laststatetime-processes.limittime > "+ sValue+"  AND  processes.state >= 1000006 ))";
                                }
                                if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0) {
                                    whereStatment2 += " and ((" + " processes.laststatetime-processes.limittime < "+ sValue2 + "  AND  processes.state < 1000006" + " ) OR ("+" processes.laststatetime-processes.limittime < "+ sValue2 +"  AND  processes.state >= 1000006 ))";
                                }

                            }
                        }
                        else
                        {
                            selectStatement += hmProcessVariables.get(sName) + " as " + sName;
                            if(sValue != null && sValue.compareToIgnoreCase("") != 0)
                                whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmProcessVariables.get(sName), sValue, bUpperCase);
                        }
                    }
                    else if(i < 15)
                    {
                        if(!bTaskTableUse)
                        {
                            selectStatement += " activities.id as activityid , activities.state as taskState , activities.resourceid as taskTempUser,";
                            fromStatement += " ," +
                                    "activities " + nolock + "," +
                                    "activitystates " + nolock ;
                            if(whereStatment.compareToIgnoreCase("") != 0)
                                whereStatment += " and ";
                            whereStatment += " activitystates."+NativeDatabase.getSharkObjectIdColumnName()
                                    + " = activities.state and processes.id = activities.processid ";
                            bTaskTableUse = true;
                        }

                        if(sName.compareToIgnoreCase("taskStart") == 0 || sName
                                .compareToIgnoreCase("taskFinish") == 0)
                        {
                            sValue = Tools.SetValuesForDefaults(sValue, sUserName);
                            sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);
                            selectStatement += hmTaskVariables.get(sName) + " as " + sName;
                            whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2,
                                    hmTaskVariables.get(sName), sValue, sValue2);
                        }
                        else if(sName.compareToIgnoreCase("taskDeadline") == 0) {
                            fromStatement += " , " + "deadlines " + nolock;
                            whereStatment += " and deadlines.activity = activities."+NativeDatabase.getSharkObjectIdColumnName() + " ";
                            // musimy sprawdzic jaki stan procesu
                            String sStateValue = searchVariable[10].getValue();
                            if ((sStateValue != null && sStateValue.startsWith("open")) || bAcitiveTask) {
                                selectStatement += " " +
                                        NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                        "-deadlines.timelimit as " + sName;
                                whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2,
                                        NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                                "-deadlines.timelimit", sValue, sValue2);
                            }
                            else if (sStateValue != null
                                    && sStateValue.startsWith("closed"))
                            {
                                selectStatement += " " +
                                        "activities.laststatetime-deadlines.timelimit " +
                                        " as " + sName;
                                whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2,
                                        "activities.laststatetime-deadlines.timelimit", sValue, sValue2);
                            }
                            else {// wszystkie || active i nie end
                                selectStatement += " " +
                                        NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                        "-deadlines.timelimit as " + sName+", activities.state as deadlinetaskstate ";
                                // teraz dla taskow z bieżących zakmnietych
                                selectStatement += ", " +
                                        "activities.laststatetime-deadlines.timelimit " +
                                        " as " + sName+"_close";
                                // dopiszemy jeszcze warunki, ale bez mieszania ifow
                                if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
                                    whereStatment2 += " and ((" + " activities.laststatetime-deadlines.timelimit > "+ sValue+"  AND  activities.state < 1000006" + " ) OR ("+" activities.laststatetime-deadlines.timelimit > "+ sValue+"  AND  activities.state >= 1000006 ))";
                                }
                                if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0) {
                                    whereStatment2 += " and ((" + " activities.laststatetime-deadlines.timelimit < "+ sValue2 + "  AND  activities.state < 1000006" + " ) OR ("+" activities.laststatetime-deadlines.timelimit < "+ sValue2 +"  AND  activities.state >= 1000006 ))";
                                }

                            }
                        }
                        else
                        {
                            if(i == 11
                                    && bLoggedUser)
                                sValue = sUserName;

                            if(!bAcitiveTask
                                    || i != 11)
                            {
                                selectStatement += hmTaskVariables.get(sName) + " as " + sName;
                                if(sValue != null && sValue.compareToIgnoreCase("") != 0)
                                    whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmTaskVariables.get(sName), sValue, bUpperCase);
                            }
                        }
                    }
                    else if(i == 17) // kolumna procDefId
                    {
                        // musimy poszukać databases id
                        if(!bProcessTableUse)
                        {
                            fromStatement += " ," +
                                    "processdefinitions "
                                    + nolock + ", "+
                                    "processstates " + nolock ;
                            if(whereStatment.compareToIgnoreCase("") != 0)
                                whereStatment += " and ";
                            whereStatment += " processes.state = processstates."+NativeDatabase.getSharkObjectIdColumnName()
                                    + " and processes.processdefinition =  processdefinitions."
                                    + NativeDatabase.getSharkObjectIdColumnName() + " ";
                            bProcessTableUse = true;
                        }
                        sIdxProcessTable = GetProcessTypesTable(sValue);
                        sProcessDefId=sValue;
                        fromStatement += " , "+sIdxProcessTable +" "+ nolock;
                        if(!selectStatement.contains("procDefId")) {
                            selectStatement += " processdefinitions.processdefinitionid as procDefId , processstates.name as procTempState, ";
                        }
                        while (selectStatement.trim().endsWith(",")) {
                            selectStatement = selectStatement.substring(0, selectStatement.length()-1);
                        }

                        whereStatment += " and "+sIdxProcessTable+".processId = processes.id ";
                        whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "processdefinitions.processdefinitionid",
                                sValue, bUpperCase);
                        // trzebaby sprawdzic przeszukiwanie subprocessow, czy zadziala
                        WorkflowProcess wp1 = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
                        Activities activities = wp1.getActivities();
                        for(int p = 0; p < activities.size(); p++) {
                            Activity act =  (Activity)activities.get(p);
                            int iType = act.getActivityType();
                            String sId = act.getId();
                            // activity type 3 is a subflow
                            if (iType == 3) {
                                log.debug("id = " + sId + "is a subflow");
                                vSubProcesses.add(sId);
                            }
                        }
                    }
                    else if(i > 17)
                    {
                        selectStatement += sIdxProcessTable + "."+ sName;
                        WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
                        DataField dataField  =  wp.getDataField(sName);
                        if (dataField != null) {
                            DataType dtType = dataField.getDataType();
                            if (dtType != null) {

                                //Type
                                String sType = dtType.getDataTypes().getBasicType().getType().toString();
                                String sSubType = "";
                                ExtendedAttributes variableExtendedAttributes = dataField.getExtendedAttributes();
                                if ( variableExtendedAttributes.containsElement( "SUBTYPE" ) ) {
                                    ExtendedAttribute ea = variableExtendedAttributes.getFirstExtendedAttributeForName( "SUBTYPE" );
                                    sSubType = ea.getVValue();
                                    log.debug("SubType: "+sSubType);
                                }

                                sValue = Tools.SetValuesForDefaults(sValue, sUserName);
                                sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);
                                if(sType.compareToIgnoreCase("STRING")==0) {
                                    if(sSubType.compareToIgnoreCase("DATE")==0) {
                                        if ((sValue != null
                                                && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null
                                                && sValue2.compareToIgnoreCase("") != 0)) {
                                            whereStatment2 = Tools.CreatWhere2DateValuesStatement(whereStatment2, sName, sValue, sValue2);
                                        }
                                    }
                                    else {
                                        if (sValue != null
                                                && sValue.compareToIgnoreCase("") != 0)
                                            whereStatment2 = Tools.CreatWhereStatement(whereStatment2, sName, sValue, bUpperCase);
                                    }
                                }else if(sType.compareToIgnoreCase("FLOAT")==0){
                                    if ((sValue != null
                                            && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null
                                            && sValue2.compareToIgnoreCase("") != 0)) {
                                        whereStatment2 = Tools.CreatWhere2NumericValuesStatement(whereStatment2, sName, sValue, sValue2);
                                    }
                                }
                                else if(sType.compareToIgnoreCase("INTEGER")==0){
                                    if ((sValue != null
                                            && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null
                                            && sValue2.compareToIgnoreCase("") != 0)) {
                                        whereStatment2 = Tools.CreatWhere2NumericValuesStatement(whereStatment2, sName, sValue, sValue2);
                                    }
                                }
                                else{
                                    if ((sValue != null
                                            && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null
                                            && sValue2.compareToIgnoreCase("") != 0)) {
                                        whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2, hmProcessVariables.get(sName), sValue, sValue2);
                                    }

                                }
                            }
                        }
                    }
                }
            }
            //jeśli użytkownik loguje się dodatkowo wyświetlamy tylko jemu przypisane Taski o ile wcześniej nie zostało
            //przypisane przez użytkownika wyswietlanie uzytkownika
            if (searchVariable[11] != null) {
                String sActiveUserField = searchVariable[11].getActive();
                if (bLoggedUser &&
                        !bAcitiveTask) {
                    String sUserFieldValue = sUserName;
                    String sName = searchVariable[11].getName();
                    if (!bTaskTableUse) {
                        bTaskTableUse = true;
                        sTemp = selectStatement.trim();
                        if (!sTemp.endsWith(",")) {
                            selectStatement += " , ";
                        }
                        selectStatement += " activities.id as activityid , activities.state as taskState , activities.resourceid as taskTempUser,";
                        fromStatement += " ," +
                                "activities " + nolock + ", " +
                                "activitystates " + nolock;
                        sTemp = whereStatment.trim();
                        if (sTemp.compareTo("") != 0) {
                            whereStatment += " and ";
                        }
                        whereStatment += " processes.id = activities.processid and activitystates."+NativeDatabase.getSharkObjectIdColumnName()
                                + " = activities.state ";
                    }
                    if (!selectStatement.trim().endsWith(","))
                        selectStatement +=" , ";
                    selectStatement += hmTaskVariables.get(sName) + " as " + sName;
                    if (sUserFieldValue != null
                            && sUserFieldValue.compareToIgnoreCase("") != 0)
                        whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmTaskVariables.get(sName), sUserFieldValue, false);
                }
            }

            if(bAcitiveTask)
            {
                if(!bTaskTableUse) {
                    bTaskTableUse = true;
                    sTemp = selectStatement.trim();
                    if (!sTemp.endsWith(",")) {
                        selectStatement += " , ";
                    }
                    selectStatement += " activities.id as activityid , activities.state as taskState,  ";
                    fromStatement += " ," + "activities " + nolock + ", " +
                            "activitystates " + nolock;
                    whereStatment += " and processes.id = activities.processid and activitystates."+NativeDatabase.getSharkObjectIdColumnName()
                            + " = activities.state ";
                }
                sTemp = selectStatement.trim();
                if (!sTemp.endsWith(",")) {
                    selectStatement += " , ";
                }
                selectStatement += " assignmentstable.resourceid as taskUser ";
                fromStatement += ", "+"assignmentstable " + nolock;
                whereStatment += " and assignmentstable.activityid = activities.id  ";
                if(bLoggedUser) {
                    String sName = "taskUser";
                    if (sUserName != null
                            && sUserName.compareToIgnoreCase("") != 0)
                        whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "assignmentstable.resourceid", sUserName, false);
                }
                else {
                    String sValue = searchVariable[11].getValue();
                    String sUpperCase = searchVariable[11].getUpperCase();
                    boolean bUpperCase = false;
                    if(!Tools.isNullOrEmpty(sUpperCase) &&
                        sUpperCase.compareToIgnoreCase("on") == 0)
                        bUpperCase = true;

                    if (sValue != null
                            && sValue.compareToIgnoreCase("") != 0) {
                        whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "assignmentstable.resourceid", sValue, bUpperCase);
                    }
                }
            }

            sTemp = selectStatement.trim();
            if(sTemp.endsWith(","))
                sTemp = sTemp.substring(0, sTemp.length() - 1);
            selectStatement = sTemp;

            if(true == checkRights)
            {
                Connection connection = null;
                try
                {
                    connection = ConnectToDB();

                    StringBuilder accessibleProcesses = new StringBuilder();

                    /** Get list of all processes */
                    List<org.enhydra.shark.xpdl.elements.Package> packages = SharkFunctions.getPackageManager().getPackages();
                    for (org.enhydra.shark.xpdl.elements.Package pack : packages) {
                        /** Get list of processes from specific package */
                        WorkflowProcesses workflowProcesses = pack.getWorkflowProcesses();
                        for(int i = 0; i < workflowProcesses.size(); i++)
                        {
                            /** Access rights for specific process are checked every time :( */
                            WorkflowProcess workflowProcess = (WorkflowProcess) workflowProcesses.get(i);
                            if(-1 < Authorization.CheckRight("System.Workflow.Processes.view." + workflowProcess.getId(), sUserName, false, connection))
                            {
                                accessibleProcesses.append("'");
                                accessibleProcesses.append(workflowProcess.getId());
                                accessibleProcesses.append("',");
                            }
                        }
                    }

                    if (accessibleProcesses.length() > 0)
                    {
                        whereStatment += " and "+ "processdefinitions.processdefinitionid" + " in (" +
                                (accessibleProcesses.deleteCharAt(accessibleProcesses.length()-1)).toString() + ")";
                        if (false == fromStatement.contains("processdefinitions"))
                        {
                            fromStatement += ", "+"processdefinitions " + nolock;
                        }

                        if (false == whereStatment.contains("processes.processdefinition =  processdefinitions." + NativeDatabase.getSharkObjectIdColumnName()))
                        {
                            whereStatment += " and processes.processdefinition =  processdefinitions."
                                    + NativeDatabase.getSharkObjectIdColumnName() + " ";
                        }
                    }
                }
                finally
                {
                    CloseConnection(connection);
                    connection = null;
                }
            }

            if(whereStatment.compareToIgnoreCase("") == 0 &&
               whereStatment2.compareToIgnoreCase("") == 0)
               sQuery = "SELECT " + "'<nr>'" + ", count(*) as count FROM ( SELECT Distinct " + selectStatement + " FROM " + fromStatement + " ) sQ1";
            else
               sQuery = "SELECT " + "'<nr>'" + ", count(*) as count FROM ( SELECT Distinct " + selectStatement + " FROM " + fromStatement + "WHERE " + whereStatment + whereStatment2 + " ) sQ1";
            if (sQuery.contains("activities.id as activityid")) {
                sQuery += " left outer join pm_activity_status pma1 "+nolock+" " +
                "on(sQ1.procid=pma1.process_id and sQ1.activityid=pma1.activity_id) " +
                "where (pma1.status_is_newest is null or pma1.status_is_newest="+ HibernateUtil.getDialect().toBooleanValueString(true) + ") " +
                "and (pma1.status_type is null or pma1.status_type<>1)";
            }

            String sSubQuery = sQuery;
            for (int j=0; j < vSubProcesses.size(); j++) {
                 String sSubProc = vSubProcesses.get(j);
                 String sNewSubQuery = sSubQuery.replace(sProcessDefId, sSubProc); // easiest way
                 sNewSubQuery = sNewSubQuery.replace("<nr>", j+"");
                 sQuery += " UNION " + sNewSubQuery;

            }
            if (vSubProcesses.size() > 0)  {
                sQuery = "select sum(count) as count from ( "+sQuery+" ) subQuery ";
            }
            vCountQuery.add(sQuery);

            if(whereStatment.compareToIgnoreCase("") == 0 &&
               whereStatment2.compareToIgnoreCase("") == 0)
               sQuery = "SELECT Distinct " + selectStatement + " FROM " + fromStatement;
            else
               sQuery = "SELECT Distinct " + selectStatement + " FROM " + fromStatement + "WHERE " + whereStatment + whereStatment2;

            AdvanceVariableListComp avc = new AdvanceVariableListComp();
            Collections.sort(alVariableList,avc);

            sSubQuery = sQuery;
            for (int j=0; j < vSubProcesses.size(); j++) {
                String sSubProc = vSubProcesses.get(j);
                String sNewSubQuery = sSubQuery.replace(sProcessDefId, sSubProc);
                sQuery += " UNION " + sNewSubQuery;
            }

            String sOrderBy = "";

            if(iSortOrderType != 0)
            {
                sOrderBy = " ORDER BY " + sSortColumnName + " ";

                if(iSortOrderType == 2)
                    sOrderBy += "ASC ";
                if(iSortOrderType == 1)
                    sOrderBy += "DESC ";

                sQuery += sOrderBy;
            }

            if (sQuery.contains("activities.id as activityid")) {
                sQuery = "select * from ("+ sQuery;
            }

            boolean bAddOrder = false;
            for(int i = 0; i < alVariableList.size(); i++)
            {
                AdvanceVariableForm var = (AdvanceVariableForm)alVariableList.get(i);
                String sName = var.getName();
                String sSortType = var.getSortType();
                String sActive = var.getActive();
                var.getPosition();
                if(sSortType != null && sSortType.compareTo( "" ) != 0 && sActive.equals( "on" ) )
                {
                    if(!bAddOrder)
                    {
                        sQuery += " ORDER BY ";
                        bAddOrder = true;
                    }
                    else
                    {
                        sQuery += " , ";
                    }

                    sQuery += sName + " " + sSortType + " ";
                }
            }

            if (sQuery.contains("activities.id as activityid")) {
                sQuery +=") v1 "+
                "left outer join pm_activity_status pma1 on(v1.procid=pma1.process_id " +
                "and v1.activityid=pma1.activity_id) where (pma1.status_is_newest is null " +
                "or pma1.status_is_newest="+ HibernateUtil.getDialect().toBooleanValueString(true) +") " +
                "and (pma1.status_type is null or pma1.status_type<>1)";
            }

            log.debug("prepare Query:" + sQuery);

            return sQuery;
        }
        catch(Exception e)
        {
            log.error("Exception:"+e.getLocalizedMessage());
            return null;
        }
    }
}
