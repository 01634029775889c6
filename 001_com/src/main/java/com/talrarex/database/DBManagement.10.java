package com.talrarex.database;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.AdvanceVariableListComp;
import com.talrarex.util.Authorization;
import com.talrarex.util.Notifications;
import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.database.DBUtils;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataType;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.enhydra.shark.xpdl.elements.WorkflowProcesses;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.springframework.context.i18n.LocaleContextHolder;

public class DBManagement
{

	public static Logger log = Logger.getLogger(DBManagement.class);
	@Deprecated
	public static String CONST_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Funkcja analizuje zmienne z listy searchVariable i tworzy
	 * odpowiednie zapytanie SQL.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable, String sUserName, int limit, int offset, int iSortOrderType, String sSortColumnName, Vector vQuery, boolean checkRights, boolean isExport, HttpServletRequest request,
			boolean onlyCount, boolean onlyQuery, boolean bSortResults)
	{

		log.trace("********************* AdavanceProcessSearch *********************");

		UserTransaction ut = null;

		try
		{
			ut = Shark.getInstance().createUserTransaction();

			I18N oMessage = new I18N(LocaleContextHolder.getLocale());

			Date dtStart = new Date();

			// mapa typów każdej ze zmiennych
			Map<String, Type> scalars = new HashMap<String, Type>();

			String selectStatement = " processes.id as procid, processdefinitions.processdefinitionid as procDefId ";
			scalars.put("procid", StandardBasicTypes.STRING);
			scalars.put("procDefId", StandardBasicTypes.STRING);

			String nolock = NativeDatabase.getImplementation().getNolock();

			String fromStatement = " processes " + nolock + " ,processdefinitions " + nolock;
			String whereStatment = " processes.processdefinition =  processdefinitions." + NativeDatabase.getSharkObjectIdColumnName() + " ";

			String whereStatment2 = "";
			String sQuery = "";
			String sProcessDefId = "";
			String sIdxProcessTable = "";
			boolean bProcessTableUse = false;
			boolean bTaskTableUse = false;
			boolean bVariableTableUse = false;
			boolean bLoggedUser = false;
			boolean bAcitiveTask = false;
			boolean localeSet = false;
			String locale = LocaleContextHolder.getLocale().getLanguage();

			ArrayList alVariableList = new ArrayList();
			HashMap<String, String> hmProcessVariables = new HashMap<String, String>();
			HashMap<String, String> hmTaskVariables = new HashMap<String, String>();
			HashMap<String, String> hmSubTypeVariables = new HashMap<String, String>();
			HashMap<String, String> hmExTypeVariables = new HashMap<String, String>();
			HashMap<String, String> hmTypeVariables = new HashMap<String, String>();
			Vector<String> vSubProcesses = new Vector<String>();

			hmProcessVariables.put("processType", "processdefinitions.processdefinitionid");
			hmProcessVariables.put("procName", "pm_process_translation.name");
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

			Map<String, Right> userRights = null;
			List<Map<String, Right>> userGroupRights = new ArrayList<Map<String, Right>>();

			Connection connection = null;
			try {
				connection = DBUtils.connectToDB();
				userRights = Authorization.getResourceRights(connection, sUserName, false);
				List<String> groups = Authorization.GetGroups(connection, sUserName);
				for (String group: groups) {
					userGroupRights.add(Authorization.getResourceRights(connection, group, true));
				}
			} finally {
				DBUtils.closeConnection(connection);
			}

			boolean bAdmin = Authorization.checkRight("System", userRights, userGroupRights) == 0;

			searchVariable = AdvanceSearchVariableTable.withoutExtras(searchVariable);
			String sTaskActive = searchVariable[15].getValue();
			if (sTaskActive != null && sTaskActive.compareToIgnoreCase("on") == 0)
				bAcitiveTask = true;

			sTaskActive = searchVariable[16].getValue();
			if (sTaskActive != null && sTaskActive.compareToIgnoreCase("on") == 0)
				bLoggedUser = true;

			for (int i = 0; i < searchVariable.length; i++)
			{
				if (searchVariable[i] == null)
					break;

				alVariableList.add(searchVariable[i]);

				String sName = searchVariable[i].getName();
				String sValue = searchVariable[i].getValue();
				String sValue2 = searchVariable[i].getValue2();
				String sActive = searchVariable[i].getActive();
				String sSortType = searchVariable[i].getSortType();
				String sUpperCase = searchVariable[i].getUpperCase();
				boolean bUpperCase = false;
				if (!Tools.isNullOrEmpty(sUpperCase))
				{
					if (sUpperCase.compareToIgnoreCase("on") == 0)
						bUpperCase = true;
				}

				if ((sActive != null && sActive.compareToIgnoreCase("on") == 0) || (sValue != null && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null && sValue2.compareToIgnoreCase("") != 0))
				{
					if (i != 5 && i != 15 && i != 16 && selectStatement.compareToIgnoreCase("") != 0)
					{
						String sTemp = selectStatement.trim();
						if (sTemp.endsWith(",") == false)
						{
							selectStatement += " , ";
						}
					}
					if (i <= 8)
					{
						if (bProcessTableUse == false)
						{
							if (! selectStatement.contains("procTempState")) {
								selectStatement += " processstates.name as procTempState, ";
								scalars.put("procTempState", StandardBasicTypes.STRING);
							}
							fromStatement += ", processstates " + nolock;
							whereStatment += " and processes.state = processstates." + NativeDatabase.getSharkObjectIdColumnName() + " ";
							bProcessTableUse = true;
						}
						if (i != 5)
						{

							if (sName.compareToIgnoreCase("procStart") == 0 || sName.compareToIgnoreCase("procFinish") == 0)
							{
								hmTypeVariables.put(sName, "date");

								selectStatement += hmProcessVariables.get(sName) + " as " + sName;
								scalars.put(sName, StandardBasicTypes.LONG);

								sValue = Tools.SetValuesForDefaults(sValue, sUserName);
								sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);

								whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2, hmProcessVariables.get(sName), sValue, sValue2);

							}
							else if (sName.compareToIgnoreCase("processDeadline") == 0)
							{
								String sStateValue = searchVariable[4].getValue();
								if (sStateValue != null && sStateValue.startsWith("open"))
								{
									selectStatement += " " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-processes.limittime as " + sName;
									scalars.put(sName, StandardBasicTypes.LONG);
									whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2, NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()
											+ "-processes.limittime", sValue, sValue2);
								}
								else if (sStateValue != null && sStateValue.startsWith("closed"))
								{
									selectStatement += " processes.laststatetime-processes.limittime " + " as " + sName;
									scalars.put(sName, StandardBasicTypes.LONG);
									whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2, "processes.laststatetime-processes.limittime", sValue, sValue2);
								}
								else
								// niezdefiniowany stan procesu.
								{
									selectStatement += " " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-processes.limittime as " + sName
											+ ", processes.state as deadlineprocstate ";
									scalars.put(sName, StandardBasicTypes.LONG);
									scalars.put("deadlineprocstate", StandardBasicTypes.LONG);
									selectStatement += ", processes.laststatetime-processes.limittime " + " as " + sName + "_close";
									scalars.put(sName + "_close", StandardBasicTypes.LONG);

									if (sValue != null && sValue.compareToIgnoreCase("") != 0)
									{
										whereStatment2 += " and (( processes.laststatetime-processes.limittime > " + sValue + "  AND  processes.state < 1000006 ) OR " + "( processes.laststatetime-processes.limittime > "
												+ sValue + "  AND  processes.state >= 1000006 ))";
									}
									if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0)
									{
										whereStatment2 += " and (( processes.laststatetime-processes.limittime < " + sValue2 + "  AND  processes.state < 1000006 ) OR "
												+ "( processes.laststatetime-processes.limittime < " + sValue2 + "  AND  processes.state >= 1000006 ))";
									}
								}
							}
							else if (sName.equalsIgnoreCase("procName") || sName.equalsIgnoreCase("procDescr"))
							{

								selectStatement += hmProcessVariables.get(sName) + " as " + sName;
								scalars.put(sName, StandardBasicTypes.STRING);

								if (localeSet == false)
								{
									fromStatement += ", pm_process_translation " + nolock;
									whereStatment2 += " and pm_process_translation.processid=processes.id";
									whereStatment2 += " and pm_process_translation.language='" + locale + "' ";
									localeSet = true;
								}

								if (sValue != null && sValue.compareToIgnoreCase("") != 0)
								{
									whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmProcessVariables.get(sName), sValue, bUpperCase);
								}
							}
							else
							{
								if (sName.equalsIgnoreCase("procInitiator"))
								{
									sValue = Tools.SetValuesForDefaults(sValue, sUserName);
								}
								selectStatement += hmProcessVariables.get(sName) + " as " + sName;
								scalars.put(sName, StandardBasicTypes.STRING);
								if (sValue != null && sValue.compareToIgnoreCase("") != 0)
									whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmProcessVariables.get(sName), sValue, bUpperCase);
							}
						}
					}
					else if (i < 15)
					{
						if (bTaskTableUse == false)
						{
							selectStatement += " activities.id as activityid, activities.activitydefinitionid as activitydefinitionid, activities.state as taskState , activities.resourceid as taskTempUser,";
							scalars.put("activityid", StandardBasicTypes.STRING);
							scalars.put("activitydefinitionid", StandardBasicTypes.STRING);
							scalars.put("taskState", StandardBasicTypes.LONG);
							scalars.put("taskTempUser", StandardBasicTypes.STRING);
							fromStatement += " ,activities " + nolock + ",activitystates " + nolock;
							if (whereStatment.compareToIgnoreCase("") != 0)
								whereStatment += " and ";
							whereStatment += " activitystates." + NativeDatabase.getSharkObjectIdColumnName() + " = activities.state and processes.id = activities.processid ";
							bTaskTableUse = true;
						}

						if (sName.compareToIgnoreCase("taskStart") == 0 || sName.compareToIgnoreCase("taskFinish") == 0)
						{
							hmTypeVariables.put(sName, "date");

							selectStatement += hmTaskVariables.get(sName) + " as " + sName;
							scalars.put(sName, StandardBasicTypes.LONG);

							sValue = Tools.SetValuesForDefaults(sValue, sUserName);
							sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);

							whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2, hmTaskVariables.get(sName), sValue, sValue2);

						}
						else if (sName.compareToIgnoreCase("taskDeadline") == 0)
						{
							String timeQuery = "";

							fromStatement += " , deadlines " + nolock;
							whereStatment += " and deadlines.activity = activities." + NativeDatabase.getSharkObjectIdColumnName() + " ";

							String sStateValue = searchVariable[10].getValue();
							if ((sStateValue != null && sStateValue.startsWith("open")) || bAcitiveTask == true)
							{
								selectStatement += " " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-deadlines.timelimit as " + sName;
								scalars.put(sName, StandardBasicTypes.LONG);
								timeQuery = NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-deadlines.timelimit";
							}
							else if (sStateValue != null && sStateValue.startsWith("closed"))
							{
								selectStatement += " activities.laststatetime-deadlines.timelimit " + " as " + sName;
								scalars.put(sName, StandardBasicTypes.LONG);
								timeQuery = "activities.laststatetime-deadlines.timelimit";
							}
							else
							// niezdefiniowany stan zadania
							// akutalnego wystepuacego w procesie
							{
								selectStatement += " " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-deadlines.timelimit as " + sName
										+ ", activities.state as deadlinetaskstate ";
								scalars.put(sName, StandardBasicTypes.LONG);
								scalars.put("deadlinetaskstate", StandardBasicTypes.LONG);
								selectStatement += ", activities.laststatetime-deadlines.timelimit " + " as " + sName + "_close";
								scalars.put(sName + "_close", StandardBasicTypes.LONG);
								
								timeQuery = NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-deadlines.timelimit";
							}
							whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2, timeQuery, sValue, sValue2);
						} else {
							if (i == 11 && bLoggedUser == true) {
								sValue = sUserName;
							}
							if (bAcitiveTask != true || i != 11) {
								if (sName.equalsIgnoreCase("taskUser")) {
									sValue = Tools.SetValuesForDefaults(sValue, sUserName);
								}
								selectStatement += hmTaskVariables.get(sName) + " as " + sName;
								scalars.put(sName, StandardBasicTypes.STRING);
								
								if ("taskStateSelect".equals(sName) && "open%".equals(sValue)) {
									whereStatment2 += " and activities.state <= 1000005 ";
								} else if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
									whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmTaskVariables.get(sName), sValue, bUpperCase);
								}
							}
						}
					}
					else if (i == 17)
					{
						if (bProcessTableUse == false)
						{
							fromStatement += ", processstates " + nolock;
							if (whereStatment.compareToIgnoreCase("") != 0)
								whereStatment += " and ";
							whereStatment += " processes.state = processstates." + NativeDatabase.getSharkObjectIdColumnName() + " ";
							bProcessTableUse = true;
						}
						sIdxProcessTable = GetProcessTypesTable(sValue);
						sProcessDefId = sValue;
						fromStatement += " , " + sIdxProcessTable + " " + nolock;

						if (! selectStatement.contains("procTempState")) {
							selectStatement += " processstates.name as procTempState, ";
							scalars.put("procTempState", StandardBasicTypes.STRING);
						}

						while(selectStatement.trim().endsWith(","))
						{
							selectStatement = selectStatement.substring(0, selectStatement.length()-1);
						}
						
						whereStatment += " and " + sIdxProcessTable + ".processId = processes.id ";
						whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "processdefinitions.processdefinitionid", sValue, bUpperCase);

						WorkflowProcess wp1 = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
						Activities activities = wp1.getActivities();
						for (int p = 0; p < activities.size(); p++)
						{
							Activity act = (Activity) activities.get(p);
							int iType = act.getActivityType();
							String sId = act.getId();
							// typ 3 - podproces
							if (iType == 3)
							{
								log.debug("id = " + sId + "is a subflow");
								vSubProcesses.add(sId);
							}
						}
					}
					else if (i > 17)
					{
						selectStatement += sIdxProcessTable + "." + sName;

						WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
						DataField dataField = wp.getDataField(sName);
						if (dataField != null)
						{
							DataType dtType = dataField.getDataType();
							if (dtType != null)
							{
								String sType = dtType.getDataTypes().getBasicType().getType().toString();
								String sSubType = "";
								ExtendedAttributes variableExtendedAttributes = dataField.getExtendedAttributes();

								hmTypeVariables.put(sName, sType);

								if (variableExtendedAttributes.containsElement("SUBTYPE"))
								{
									ExtendedAttribute ea = variableExtendedAttributes.getFirstExtendedAttributeForName("SUBTYPE");
									sSubType = ea.getVValue();
									log.debug("SubType: " + sSubType);
									hmSubTypeVariables.put(sName, sSubType);
								}

								if (variableExtendedAttributes.containsElement("EXTYPE"))
								{
									ExtendedAttribute ea = variableExtendedAttributes.getFirstExtendedAttributeForName("EXTYPE");
									hmExTypeVariables.put(sName, ea.getVValue());
								}

								sValue = Tools.SetValuesForDefaults(sValue, sUserName);
								sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);

								if (sType.compareToIgnoreCase("STRING") == 0)
								{
									scalars.put(sName, StandardBasicTypes.STRING);
									if (sSubType.compareToIgnoreCase("DATE") == 0)
									{
										if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
											whereStatment2 = Tools.CreatWhere2DateValuesStatement(whereStatment2, sName, sValue, sValue2);
									}
									else if (StringUtils.isNotBlank(sValue))
										whereStatment2 = Tools.CreatWhereStatement(whereStatment2, sName, sValue, bUpperCase);
								}
								else if (sType.compareToIgnoreCase("DATETIME") == 0)
								{
									scalars.put(sName, StandardBasicTypes.STRING);
									if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
										whereStatment2 = Tools.CreatWhere2DateValuesStatement(whereStatment2, sName, sValue, sValue2);
								}
								else if (sType.compareToIgnoreCase("FLOAT") == 0)
								{
									scalars.put(sName, StandardBasicTypes.DOUBLE);
									if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
										whereStatment2 = Tools.CreatWhere2NumericValuesStatement(whereStatment2, sName, sValue, sValue2);
								}
								else if (sType.compareToIgnoreCase("INTEGER") == 0)
								{
									scalars.put(sName, StandardBasicTypes.LONG);
									if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
										whereStatment2 = Tools.CreatWhere2NumericValuesStatement(whereStatment2, sName, sValue, sValue2);
								}
								else
								{
									scalars.put(sName, StandardBasicTypes.STRING);
									if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
										whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2, hmProcessVariables.get(sName), sValue, sValue2);
								}
							}
						}
					}
				}
			}

			if (searchVariable[11] != null)
			{
				String sActive = searchVariable[11].getActive();

				if (bLoggedUser == true && bAcitiveTask != true)
				{
					String sUserFieldValue = sUserName;
					String sName = searchVariable[11].getName();
					if (bTaskTableUse == false)
					{
						bTaskTableUse = true;
						String sTemp = selectStatement.trim();
						if (sTemp.endsWith(",") == false)
							selectStatement += " , ";
						selectStatement += " activities.id as activityid , activities.activitydefinitionid as activitydefinitionid, activities.state as taskState , activities.resourceid as taskTempUser,";
						scalars.put("activityid", StandardBasicTypes.STRING);
						scalars.put("activitydefinitionid", StandardBasicTypes.STRING);
						scalars.put("taskState", StandardBasicTypes.LONG);
						scalars.put("taskTempUser", StandardBasicTypes.STRING);
						fromStatement += " ,activities " + nolock + ", activitystates " + nolock;
						sTemp = whereStatment.trim();
						if (sTemp.compareTo("") != 0)
							whereStatment += " and ";
						whereStatment += " processes.id = activities.processid and activitystates." + NativeDatabase.getSharkObjectIdColumnName() + " = activities.state ";
					}
					if (selectStatement.contains(hmTaskVariables.get(sName) + " as " + sName) == false)
					{
						if (selectStatement.trim().endsWith(",") == false)
							selectStatement += " , ";
						selectStatement += hmTaskVariables.get(sName) + " as " + sName;
						scalars.put(sName, StandardBasicTypes.STRING);
					}
					if (sUserFieldValue != null && sUserFieldValue.compareToIgnoreCase("") != 0)
						whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmTaskVariables.get(sName), sUserFieldValue, false);
				}
				
			}

			if (bAcitiveTask == true)
			{
				if (bTaskTableUse == false)
				{
					bTaskTableUse = true;
					String sTemp = selectStatement.trim();
					if (sTemp.endsWith(",") == false)
						selectStatement += " , ";
					selectStatement += " activities.id as activityid , activities.activitydefinitionid as activitydefinitionid, activities.state as taskState,  ";
					scalars.put("activityid", StandardBasicTypes.STRING);
					scalars.put("activitydefinitionid", StandardBasicTypes.STRING);
					scalars.put("taskState", StandardBasicTypes.LONG);
					fromStatement += " ,activities " + nolock + ", activitystates " + nolock;
					whereStatment += " and processes.id = activities.processid and activitystates." + NativeDatabase.getSharkObjectIdColumnName() + " = activities.state and activities.state < 1000004";
				}
				else
				{
					if (whereStatment.contains("and activities.state < 1000004") == false)
						whereStatment += " and activities.state < 1000004 ";
				}
				String sTemp = selectStatement.trim();
				if (sTemp.endsWith(",") == false)
					selectStatement += " , ";
				selectStatement += " assignmentstable.resourceid as taskUser ";
				scalars.put("taskUser", StandardBasicTypes.STRING);
				fromStatement += ", assignmentstable " + nolock;

				whereStatment += " and assignmentstable.activityid = activities.id  ";

				if (bLoggedUser == true)
				{
					String sName = "taskUser";
					if (sUserName != null && sUserName.compareToIgnoreCase("") != 0)
						whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "assignmentstable.resourceid", sUserName, false);
				}
				else
				{
					String sValue = searchVariable[11].getValue();
					String sUpperCase = searchVariable[11].getUpperCase();
					boolean bUpperCase = false;
					if (!Tools.isNullOrEmpty(sUpperCase))
					{
						if (sUpperCase.compareToIgnoreCase("on") == 0)
							bUpperCase = true;
					}

					if (sValue != null && sValue.compareToIgnoreCase("") != 0)
						whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "assignmentstable.resourceid", sValue, bUpperCase);
				}
			}

			String sTemp = selectStatement.trim();
			if (sTemp.endsWith(","))
				sTemp = sTemp.substring(0, sTemp.length() - 1);

			selectStatement = sTemp;

			if (true == checkRights) {
				StringBuilder accessibleProcesses = new StringBuilder();
				List<org.enhydra.shark.xpdl.elements.Package> packages = SharkFunctions.getPackageManager().getPackages();
				for (org.enhydra.shark.xpdl.elements.Package pack : packages) {
					WorkflowProcesses workflowProcesses = pack.getWorkflowProcesses();
					for (int i = 0; i < workflowProcesses.size(); i++) {
						WorkflowProcess workflowProcess = (WorkflowProcess) workflowProcesses.get(i);
						if (-1 < Authorization.checkRight("System.Workflow.Processes.view." + workflowProcess.getId(), userRights, userGroupRights)) {
							accessibleProcesses.append("'");
							accessibleProcesses.append(workflowProcess.getId());
							accessibleProcesses.append("',");
						}
					}
				}
				if (accessibleProcesses.length() > 0) {
					whereStatment += " and processdefinitions.processdefinitionid in (" + accessibleProcesses.deleteCharAt(accessibleProcesses.length() - 1).toString() + ")";
				}
			}

			if (whereStatment.compareToIgnoreCase("") == 0 && whereStatment2.compareToIgnoreCase("") == 0)
			{
				sQuery = "SELECT '<nr>', count(*) as count FROM ( SELECT Distinct " + selectStatement + " FROM " + fromStatement + " ) sQ1";
			}
			else
			{
				sQuery = "SELECT '<nr>', count(*) as count FROM ( SELECT Distinct " + selectStatement + " FROM " + fromStatement + "WHERE " + whereStatment + whereStatment2
						 + " ) sQ1";
			}
			if (sQuery.contains("activities.id as activityid")) {
				sQuery += " left outer join pm_activity_status pma1 on(sQ1.procid=pma1.process_id and sQ1.activityid=pma1.activity_id) where (pma1.status_is_newest is null or pma1.status_is_newest=";
				sQuery += HibernateUtil.getDialect().toBooleanValueString(true);
				sQuery += ") and (pma1.status_type is null or pma1.status_type<>1)";
			}
			String sSubQuery = sQuery;
			for (int j = 0; j < vSubProcesses.size(); j++)
			{
				String sSubProc = vSubProcesses.get(j);
				String sNewSubQuery = sSubQuery.replace(sProcessDefId, sSubProc);
				sNewSubQuery = sNewSubQuery.replace("<nr>", j + "");
				sQuery += " UNION " + sNewSubQuery;
			}

			
			if (vSubProcesses.size() > 0)
			{
				sQuery = "select sum(count) as count from ( " + sQuery + " ) subQuery ";
			}

			vQuery.add(sQuery);

			if (onlyCount == true)
			{
				return null;
			}

			if (whereStatment.compareToIgnoreCase("") == 0 && whereStatment2.compareToIgnoreCase("") == 0)
			{
				sQuery = "SELECT Distinct " + selectStatement + " FROM " + fromStatement;
			}
			else
			{
				sQuery = "SELECT Distinct " + selectStatement + " FROM " + fromStatement + "WHERE " + whereStatment + whereStatment2;
			}

			AdvanceVariableListComp avc = new AdvanceVariableListComp();
			Collections.sort(alVariableList, avc);

			sSubQuery = sQuery;
			for (int j = 0; j < vSubProcesses.size(); j++)
			{
				String sSubProc = vSubProcesses.get(j);
				String sNewSubQuery = sSubQuery.replace(sProcessDefId, sSubProc);
				sQuery += " UNION " + sNewSubQuery;
			}

			if (sQuery.contains("activities.id as activityid")) {
				sQuery = "select v1.* from ("+sQuery+") v1 left outer join pm_activity_status pma1 on(v1.procid=pma1.process_id and v1.activityid=pma1.activity_id) where (pma1.status_is_newest is null or pma1.status_is_newest=";
				sQuery += HibernateUtil.getDialect().toBooleanValueString(true);
				sQuery += ") and (pma1.status_type is null or pma1.status_type<>1)";
			}

			////////////////////// order by
			List<String> basicSort = new ArrayList<String>();
			boolean bAddOrder = false;
			if (iSortOrderType != 0)
			{
				String sOrderBy = " ORDER BY " + sSortColumnName + " ";
				if (iSortOrderType == 2)
					sOrderBy += "ASC ";
				if (iSortOrderType == 1)
					sOrderBy += "DESC ";

				sQuery += sOrderBy;
				bAddOrder = true;
				basicSort.add(sSortColumnName);
			}

			List<String> additionalSort = new ArrayList<>();
			additionalSort.add("procid");
			
			for (int i = 0; i < alVariableList.size(); i++)
			{
				AdvanceVariableForm var = (AdvanceVariableForm) alVariableList.get(i);
				String sName = var.getName();
				String sSortType = var.getSortType();
				String sActive = var.getActive();
				int iSortPos = var.getPosition();

				if (sSortType != null && sSortType.compareTo("") != 0 && sActive != null && sActive.equals("on"))
				{
					if (basicSort.contains(sName))
						continue;
					
					if (bAddOrder == false)
					{
						sQuery += " ORDER BY ";
						bAddOrder = true;
					}
					else
					{
						sQuery += " , ";
					}

					sQuery += sName + " " + sSortType + " ";
					basicSort.add(sName);
				} else if (StringUtils.isNotBlank(sName) && sActive != null && sActive.equals("on")) {
					additionalSort.add(sName);
				}
			}

			if (bSortResults) {
				for (String order : additionalSort) {
					if (basicSort.contains(order)) {
						continue;
					}
					if (bAddOrder == false) {
						sQuery += " ORDER BY " + order;
						bAddOrder = true;
					} else {
						sQuery += ", " + order;
					}
				}
			}

			log.debug("Query: " + sQuery);

			if (onlyQuery == true)
			{
				vQuery.add(sQuery);
				return null;
			}

			SimpleQuery simpleQuery = new SimpleQuery(sQuery, scalars);

			List<Map<String, Object>> resultList = simpleQuery.list(offset, limit);

			ArrayList<AdvanceSearchResult> alResult = new ArrayList<AdvanceSearchResult>();

			SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
			I18Nxpdl xpdl = null;
			xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
			/**
			 * Cache rights
			 */
			HashMap<String, Integer> processRemovalRights = new HashMap<>(); 

			Map<String, String> usersFullName = new HashMap<>();

			for (Map<String, Object> resultRow : resultList)
			{
				AdvanceSearchResult advanceSearchResult = new AdvanceSearchResult();
				String procid = (String) resultRow.get("procid");
				String procDefId = (String) resultRow.get("procDefId");
				String activityid = "";
				String activityDefId = "";
				String sProcessTaskState = (String) resultRow.get("taskStateSelect");
				if (sProcessTaskState == null) {
					sProcessTaskState = (String) resultRow.get("procStateSelect");
				}
				if (sProcessTaskState == null) {
					sProcessTaskState = "";
				}

				advanceSearchResult.setProcessId(procid);
				advanceSearchResult.setProcessDefinitionId(procDefId);
				if (bTaskTableUse)
				{
					activityid = (String) resultRow.get("activityid");

					advanceSearchResult.setActivityId(activityid);
					activityDefId = (String) resultRow.get("activitydefinitionid");
					advanceSearchResult.setActivityDefinitionId(activityDefId);
				}

				advanceSearchResult.setUserName(sUserName);

				for (int i = 0; i < alVariableList.size(); i++)
				{
					AdvanceSearchResult.AdvanceVariable variable = null;
					AdvanceVariableForm var = (AdvanceVariableForm) alVariableList.get(i);
					String sName;
					if (var.getActive() != null && var.getActive().compareToIgnoreCase("on") == 0)
					{
						sName = var.getName();
						String displayValue = "";
						String sType = "text";
						String sSubType2 = hmSubTypeVariables.get(sName);
						if (!Tools.isNullOrEmpty(sSubType2))
						{
							if (sSubType2.equalsIgnoreCase("DATE"))
							{
								sType = "date";
							}
							else if (sSubType2.equalsIgnoreCase("AMOUNT"))
							{
								sType = "amount";
							}
						}
						else
						{
							String sType2 = hmTypeVariables.get(sName);
							if (!Tools.isNullOrEmpty(sType2))
							{
								if (sType2.equalsIgnoreCase("INTEGER") || sType2.equalsIgnoreCase("FLOAT"))
								{
									sType = "number";
								}
								else if (sType2.equalsIgnoreCase("DATE"))
								{
									sType = "date";
								}
							}
						}

						try
						{
							Object value = resultRow.get(sName);
							String sValue = String.valueOf(value);

							if (value instanceof Long)
							{
								if (sName.compareTo("taskDeadline") == 0 || sName.compareTo("processDeadline") == 0)
								{
									float fTime = ((Long) value).floatValue();
									if (fTime < -4E12 || fTime > 4E12)
									{
										displayValue = "brak";
									}
									else
									{
										Notifications notification = new Notifications();
										Date currTime = new Date();
										float fDeadline = (currTime.getTime() - fTime);
										long lFreeDay = 0;
										lFreeDay = notification.getFreeDayCnt((long) fDeadline, currTime.getTime());

										float fTime1 = 0;
										fTime1 = (float) ((fTime / 1000) / 3600 / 24);
										fTime1 = (float) Math.round(fTime1 * 100) / 100;
										sValue = String.valueOf(fTime1);
										fTime = (float) ((fTime - (86400000 * lFreeDay)) / 1000 / 3600 / 24);
										fTime = (float) Math.round(fTime * 100) / 100;
										sValue = String.valueOf(fTime);
										displayValue = sValue + " (" + fTime + ")";

									}
								}
								else if (sName.compareTo("procStart") == 0 || sName.compareTo("procFinish") == 0 || sName.compareTo("taskStart") == 0 || sName.compareTo("taskFinish") == 0)
								{
									String sState = "closed";
									if (sName.compareToIgnoreCase("taskFinish") == 0)
									{
										if (sProcessTaskState != null)
										{
											sState = sProcessTaskState;
										} else {
											Object state = resultRow.get("taskState");
											if (state != null) {
												sState = state.toString();
											}
										}
									}
									else if (sName.compareToIgnoreCase("procFinish") == 0)
									{
										sState = resultRow.get("procTempState").toString();
									}
									boolean bNoDate = false;
									try
									{
										long lState = new Long(sState);
										if (lState < 1000006)
										{
											displayValue = "n/a";
											sValue = null;
											bNoDate = true;
										}
									}
									catch (Exception e)
									{
										if (sState.startsWith("open"))
										{
											displayValue = "n/a";
											sValue = null;
											bNoDate = true;
										}

									}

									if (bNoDate == false)
									{
										displayValue = sdf.format(new Date((Long) value));
									}
								}
								else
								{
									displayValue = ((Long) value).toString();
								}
							}
							else if (value instanceof Double || "AMOUNT".equals(hmSubTypeVariables.get(sName)) || "FLOAT".equals(hmSubTypeVariables.get(sName)))
							{
								String tempValue = String.valueOf(value).replaceAll(" ", "").replace(PlusWorkflow.decimalSeparator, '.').replace(",", ".");

								if (value == null || StringUtils.isBlank(tempValue))
								{
									tempValue = "0";
								}

								String sSubType = hmSubTypeVariables.get(sName);
								DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(oMessage.getBundle().getLocale());
								decimalFormatSymbols.setDecimalSeparator(PlusWorkflow.decimalSeparator);
								decimalFormatSymbols.setGroupingSeparator(' ');
								Format floatFormat = null;

								if (!Tools.isNullOrEmpty(sSubType) && sSubType.compareTo("AMOUNT") == 0)
								{
									floatFormat = new DecimalFormat("#,##0.00", decimalFormatSymbols);
								}
								else
								{
									floatFormat = new DecimalFormat("#,##0.00#################", decimalFormatSymbols);
								}

								displayValue = floatFormat.format(Double.valueOf(tempValue));
							} else if (value instanceof String) {
								displayValue = (String) value;
							}

							if (displayValue == null)
							{
								displayValue = "";
							}
							else if (sName.compareToIgnoreCase("procStateSelect") == 0)
							{
								displayValue = Tools.ChangeStateName(displayValue, true, oMessage);
							}
							else if (sName.compareToIgnoreCase("taskStateSelect") == 0)
							{
								sProcessTaskState = displayValue;
								displayValue = Tools.ChangeStateName(displayValue, false, oMessage);
							}
							else if (sName.compareToIgnoreCase("processType") == 0)
							{
								String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(displayValue);
								displayValue = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(displayValue).getKey());
							}
							else if (sName.compareToIgnoreCase("procName") == 0)
							{
								if (displayValue.contains("process_name_mask")) {
									String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
									String mainPart = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).forProcessNameMask().getKey());
									displayValue = displayValue.replace("process_name_mask", mainPart);
								}
							}
							else if (sName.compareToIgnoreCase("procDescr") == 0)
							{
								String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
								displayValue = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).getKeyDesc());
							}
							else if (sName.compareToIgnoreCase("taskName") == 0)
							{
								String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
								displayValue = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).forActivity(activityDefId).getKey());
							}

							if ("USERNAME".equals(hmExTypeVariables.get(sName)) && StringUtils.isNotBlank(sValue)) {
								try {
									String fullName = usersFullName.get(sValue);
									if (fullName == null) {
										fullName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(ut, sValue);
										usersFullName.put(sValue, fullName);
									}
									displayValue = fullName;
								} catch (BaseException e) {
									log.error(e.getMessage(), e);
								}
							}

							variable = advanceSearchResult.new AdvanceVariable(sName, sValue);
							variable.setPosition(var.getPosition());
							variable.setDisplayValue(displayValue);
							variable.setViewname(var.getViewname());
							variable.setType(sType);
						}
						catch (Exception e)
						{
							log.error(e.getMessage(), e);
						}
					}
					if (variable != null)
					{
						String sVarName = variable.getName();
						if (sVarName.compareTo("taskUser") == 0){
							variable.getValue();
						}
						advanceSearchResult.getAlVariables().add(variable);
					}
				}
				if (isExport == false)
				{
					String sLink = "Process";
					if (bTaskTableUse)
					{
						long lState = (Long) resultRow.get("taskState");
						/** jeśli zadanie jest aktywne */
						if (bAcitiveTask == true)
						{
							String sValue = (String) resultRow.get("taskUser");
							if (sValue.compareTo(sUserName) == 0 && lState < 1000004)
							{
								sLink = "<a href=\"ProcesActivity.do?activityId=" + activityid + "&processKey=" + procid + "\">" + oMessage.getString("Wykonaj") + "</a>";
								sLink += " | " + "<a href=\"ShowDetailHistory.do?histActivityId=" + activityid
										+ "&ProcessId=" + procid + "\">" + oMessage.getString("Szczegoly") + "</a>";
							}
							else
							{
								sLink = "<a href=\"ShowDetailHistory.do?histActivityId=" + activityid + "&ProcessId=" + procid + "\">" + oMessage.getString("Szczegoly") + "</a>";
							}
							if (bAdmin == true)
							{
								if (lState < 1000006)
								{
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_anulowac")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"AbortActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
											+ oMessage.getString("Anuluj_zadanie") + "</a>";
								}
								if (lState < 1000004)
								{
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_zawiesic")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"SuspendActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
											+ oMessage.getString("Zawies_zadanie") + "</a>";

								}
								else
								{
									// zadanie (nie proces) jest wstrzymane
									if (lState == 1000005)
									{
										sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\""
												+ oMessage.getString("Czy_na_pewno_chcesz_przywrocic") + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"ResumeActivity.do?ActivityId="
												+ activityid + "&ProcessId=" + procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>" + oMessage.getString("Przywroc_zadanie")
												+ "</a>";
									}
								}
							}
						}
						else /** Jeśli zadanie nie jest aktywne, czyli przypisane do aktywnego procesu */
						{
							String taskTempUser = (String) resultRow.get("taskTempUser");
							/** jeśli zadanie jest przypisane do zalogowanego użytkownika */
							if (lState < 1000006 && taskTempUser != null && taskTempUser.compareTo(sUserName) == 0 && lState != 1000005)
							{
								sLink = "<a href=\"ProcesActivity.do?activityId=" + activityid + "&processKey=" + procid + "\">" + oMessage.getString("Wykonaj") + "</a>";
								sLink += " | " + "<a href=\"ShowDetailHistory.do?histActivityId=" + activityid
										+ "&ProcessId=" + procid + "\">" + oMessage.getString("Szczegoly") + "</a>";
								if (bAdmin == true)
								{
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_anulowac")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"AbortActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
											+ oMessage.getString("Anuluj_zadanie") + "</a>";
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_zawiesic")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"SuspendActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
											+ oMessage.getString("Zawies_zadanie") + "</a>";
								}
							}
							else
							{
								sLink = "<a href=\"ShowDetailHistory.do?histActivityId=" + activityid + "&ProcessId=" + procid + "\">" + oMessage.getString("Szczegoly") + "</a>";
								/**
								 * Dla wstrzymanych zadan dodajemy link do wznawiania
								 */
								if (lState == 1000005)
								{
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_przywrocic")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"ResumeActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>" + oMessage.getString("Przywroc_zadanie")
											+ "</a>";
								}
							}
						}
					}
					else
					{
						String processTempType = (String) resultRow.get("procDefId");
						String procTempState = (String) resultRow.get("procTempState");

						int iRight = -1;

						if (processRemovalRights.get(processTempType) != null) {
							iRight = processRemovalRights.get(processTempType);
						} else {
							iRight = Authorization.checkRight("System.Workflow.Processes.delete." + processTempType, userRights, userGroupRights);
							processRemovalRights.put(processTempType, iRight);
						}

						sLink = "<a href=\"ShowProcessHistory.do?ProcessId=" + procid + "\">" + oMessage.getString("Historia") + "</a>";
						if (iRight == 0)
						{
							if (procTempState != null && procTempState.startsWith("open"))
							{
								sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_anulowac")
										+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"AbortProcess.do?ProcessId=" + procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
										+ oMessage.getString("Anuluj") + "</a>";
							}
							sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_usunac")
									+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteProcess.do?ProcessId=" + procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
									+ oMessage.getString("Usun") + "</a>";
						}
					}
					advanceSearchResult.setSearchLink(sLink);
				}
				alResult.add(advanceSearchResult);
			}

			ut.commit();

			Date dtEnd = new Date();

			log.debug("AdavanceProcessSearch execute in:" + (dtEnd.getTime() - dtStart.getTime()));

			log.trace("********************** Finish AdavanceProcessSearch **********************");
			return alResult;

		}
		catch (Exception e)
		{
			log.error("Exception: " + e.getLocalizedMessage(), e);
			try
			{
				if (ut != null)
				{
					ut.rollback();
				}
				return null;
			}
			catch (Exception ex)
			{
				log.error(ex.getLocalizedMessage(), ex);
				return null;
			}
		}
		finally
		{
			if (ut != null)
				try
				{
					ut.release();
				}
				catch (Exception e)
				{
					log.error(e.getLocalizedMessage(), e);
				}
		}
	}
}
