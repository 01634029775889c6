/*
 * Builds extra action buttons for Shark workflow activities from their XPDL extended attributes,
 * and applies the variable assignments those buttons declare. Activity definitions are found by
 * process definition id plus either a definition id or a display name. Names are resolved through
 * ProcessData lists, searched from the last entry backward, and attributes are then read from the
 * package's Activity, optionally after a role check. Runtime variants instead read attributes
 * through AdminMisc by process and activity instance ids. PerformAdditionalButtonAction writes
 * into the caller's context map, and the static getVariableSetValues turns semicolon-separated
 * dynamic table variables into padded columns. Each public instance method logs failures and
 * returns null instead of throwing.
 */
package com.talrarex.util.workflowData;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.variableSet.VariableSetManager;
import com.talrarex.util.ActionButtons;
import com.talrarex.util.CoreTools;
import com.talrarex.util.ParseUtils;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.form.dynamictable.DynamicTableManager;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Instance methods depend on the two helpers set in the constructor; if either could not be
 * obtained it stays null, and calls that reach it end in their catch blocks with a null result.
 */
public class ActivityData {

	/**
	 * Shared by the static getVariableSetValues as well as the instance methods.
	 */
	public static Logger log = Logger.getLogger(ActivityData.class);

	/**
	 * Used only to resolve DocClass and Template names to ids when buttons are built.
	 */
	private DBManagement dbManagement;
	/**
	 * Source of extended attributes for running activity instances, read by
	 * GetActivityAdditionalButtonsByActivityId and PerformAdditionalButtonAction.
	 */
	private AdminMisc adminMisc;

	/**
	 * Returns a button only when the attribute name is ACTION_ACCEPT_BUTTON or
	 * GENERATE_PDF_BUTTON, compared without case; any other name gives null, which callers use to
	 * skip the attribute. The value is read as newline-separated key=value lines with keys matched
	 * without case, unknown keys ignored and a repeated key keeping its last value.
	 */
	private ActionButtons CreateActionButton(
			String extendedAttributeName,
			String extendedAttributeValue, 
			String processId, 
			String activityId) {
		log.debug("****************************** CreateActionButton(String extendedAttributeName, String extendedAttributeValue, String processId, String activityId) ********************");
		
		try {
			
			if (extendedAttributeName
					.compareToIgnoreCase("ACTION_ACCEPT_BUTTON") == 0
					|| extendedAttributeName
							.compareToIgnoreCase("GENERATE_PDF_BUTTON") == 0) {
				
				String sActionName = "";
				String sButtonName = "";
				String sJsAction = "";
				String sCheckForm = "";
				String sConfirmButton = "";
				String sSaveButton = "";
				String sType = "";
				String sTemplate = "";
				String sDocClass = "";
				String sDocClassId = "";
				String sTemplateId = "";
				String sDestination	= "ALL";
				
				String[] sLines = extendedAttributeValue.split("\n");
				for (int p = 0; p < sLines.length; p++) {
					// The limit of 2 keeps any further '=' inside the value, so jsAction=a=b
					// stores a=b. A recognised key on a line with no '=' has no second element;
					// the resulting exception is caught below and the method returns null.
					String[] sLine = sLines[p].split("=", 2);
					if (sLine[0]
							.compareToIgnoreCase("actionName") == 0) {
						sActionName = sLine[1];
					} else if (sLine[0]
							.compareToIgnoreCase("buttonName") == 0) {
						sButtonName = sLine[1];
					} else if (sLine[0]
							.compareToIgnoreCase("jsAction") == 0) {
						sJsAction = sLine[1];
					} else if (sLine[0]
							.compareToIgnoreCase("checkForm") == 0) {
						sCheckForm = sLine[1];
					} else if (sLine[0]
							.compareToIgnoreCase("DocClass") == 0) {
						sDocClass = sLine[1];
					} else if (sLine[0]
							.compareToIgnoreCase("Template") == 0) {
						sTemplate = sLine[1];
					} else if (sLine[0]
							.compareToIgnoreCase("confirmButton") == 0) {
						sConfirmButton = sLine[1];
					} else if (sLine[0]
							.compareToIgnoreCase("saveButton") == 0) {
						sSaveButton = sLine[1];
					} else if(sLine[0]
							.compareToIgnoreCase("destination") == 0) {
						sDestination = sLine[1];
					}
				}
				
				// Names are resolved to ids only when given; an unknown name leaves its id empty,
				// which later stops the action name from being rewritten.
				if(sDocClass != null
						&&
						sDocClass.compareToIgnoreCase("") != 0) {
					DocClassTable pDocClass = dbManagement.getDocClassByName(sDocClass);
					if(pDocClass != null) {
						sDocClassId = pDocClass.getId().toString();
					}
				}
				if(sTemplate != null
						&&
						sTemplate.compareToIgnoreCase("") != 0) {
					DocumentTemplateTable pDocumentTemplate = dbManagement.getDocumentTemplateByName(sTemplate);
					if(pDocumentTemplate != null) {
						sTemplateId = pDocumentTemplate.getId().toString();
					}
				}
				
				// With both ids resolved and both instance ids present, the configured actionName
				// is replaced by a query string: for processId P1, activityId A1, doc class id 5
				// and template id 7 it becomes
				// processId=P1&activityId=A1&docclassId=5&templateId=7. The two-argument overload
				// passes null instance ids, so it never rewrites the name.
				if(sDocClassId.compareToIgnoreCase("") != 0
						&&
						sTemplateId.compareToIgnoreCase("") != 0
						&&
						processId != null
						&&
						processId.length() > 0
						&&
						activityId != null
						&&
						activityId.length() > 0 ) {
					
					sActionName = "processId=" + processId + "&activityId=" + activityId
							+ "&docclassId=" + sDocClassId + "&templateId=" + sTemplateId; 
				}

				// sType is always set here, because the outer test admitted only these two names.
				ActionButtons button = new ActionButtons();
				if (extendedAttributeName
						.compareToIgnoreCase("ACTION_ACCEPT_BUTTON") == 0) {
					sType = "acceptButton";
				} else if (extendedAttributeName
						.compareToIgnoreCase("GENERATE_PDF_BUTTON") == 0) {
					sType = "generatePdf";
				} 
				button.setActionName(sActionName);
		        button.setButtonName(sButtonName);
		        button.setJsAction(sJsAction);
		        button.setCheckForm(sCheckForm);
		        button.setConfirmButton(sConfirmButton);
		        button.setSaveButton(sSaveButton);
		        button.setType(sType);
		        button.setTemplate(sTemplate);
		        button.setDocClass(sDocClass);
		        button.setDocClassId(sDocClassId);
		        button.setTemplateId(sTemplateId);
		        button.setDestination(sDestination);
				return button;
				
			}

			return null;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Definition-level variant with no instance ids, so buttons built through it keep the
	 * configured actionName unchanged.
	 */
	private ActionButtons CreateActionButton(
			String extendedAttributeName,
			String extendedAttributeValue) {
		log.debug("****************************** CreateActionButton(String extendedAttributeName, String extendedAttributeValue) ********************");
		
		try {
			
			return this.CreateActionButton(
					extendedAttributeName, 
					extendedAttributeValue, 
					null, 
					null);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * If DBManagement or the Shark admin interface cannot be obtained, the error is only logged
	 * and the matching field stays null.
	 */
	public ActivityData() {
		try {
			dbManagement = new DBManagement();
			adminMisc = Shark.getInstance().getAdminInterface()
					.getAdminMisc();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Searches the id-to-name maps from the last list entry backward. A map with exactly one
	 * case-insensitive name match decides the result, a map with several matches aborts with an
	 * exception, and a map with none passes the search to the previous entry. When nothing
	 * matches, or any step throws, the error is logged and null is returned. A non-null userName
	 * is passed both to the list lookup and to the def-id lookup for its role check.
	 */
	public ExtendedAttributes GetActivityExtendedAttributesByActivityName(
			String procDefId, 
			String actFullName,
			String userName) {

		log.debug("****************************** GetActivityExtendedAttributesByActivityName(String procDefId, String actFullName, String userName) ********************");
		
		try {
			
			ProcessData processData = new ProcessData();

			List<Map<String, String>> processesActivitiesIdsNamesPairs = null;
			
			if(userName != null) {
				processesActivitiesIdsNamesPairs = processData
						.getAllProcessesActivitiesDefIdsDefNamesPairs(procDefId, userName);
			} else {
				processesActivitiesIdsNamesPairs = processData
						.getAllProcessesActivitiesDefIdsDefNamesPairs(procDefId);
			}

			for (int i = processesActivitiesIdsNamesPairs.size() - 1; i >= 0; i--) {

				Map<String, String> currentPairs = processesActivitiesIdsNamesPairs.get(i);
				Set<String> processActivitiesIdsNamesPairsKeys = currentPairs.keySet();

				String sKey;

				ArrayList<String> alActivityDefIds = new ArrayList<String>();

				for (Iterator<String> iter1 = processActivitiesIdsNamesPairsKeys.iterator(); iter1.hasNext();) {

					sKey = iter1.next();

					// A null name in the map makes this call throw, which ends the whole search
					// with null.
					if (currentPairs.get(sKey).compareToIgnoreCase(actFullName) == 0) {
						alActivityDefIds.add(sKey);
					}

				}

				int activityDefIdsSize = alActivityDefIds.size();

				if (activityDefIdsSize > 1) {
					throw new Exception("Wiecej niz jedno zadanie(" + String.valueOf(alActivityDefIds.size()) + ") ma nazwe: " + actFullName);
				} else if (activityDefIdsSize == 1) {
					if(userName != null) {
						return GetActivityExtendedAttributesByActivityDefId(procDefId, alActivityDefIds.get(0), userName);
					} else {
						return GetActivityExtendedAttributesByActivityDefId(procDefId, alActivityDefIds.get(0));
					}
				}

			}

			throw new Exception("Brak zadan o nazwie: " + actFullName);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		
	}
	
	public ExtendedAttributes GetActivityExtendedAttributesByActivityName(
			String procDefId, 
			String actFullName) {

		log.debug("****************************** GetActivityExtendedAttributesByActivityName(String procDefId, String actFullName) ********************");
		
		try {
			
			return this.GetActivityExtendedAttributesByActivityName(procDefId, actFullName, null);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		
	}
	
	/**
	 * Finds the first package containing the activity, reads the activity from that package's
	 * process definition and resolves the role named by the activity's performer. The role and its
	 * users are fetched even when userName is null, so a failing role lookup also makes the method
	 * return null.
	 */
	public ExtendedAttributes GetActivityExtendedAttributesByActivityDefId(
			String procDefId,
			String actDefId,
			String userName) {
		
		log.debug("****************************** GetActivityExtendedAttributesByActivityDefId(String procDefId, String actDefId, String userName) ********************");
		WorkflowProcess workflowProcess = null;
		Activity activity = null;
		
		try {
			ProcessData procData = new ProcessData();
			org.enhydra.shark.xpdl.elements.Package pack = procData.getFirstPackageContainingActivity(procDefId, actDefId);
			workflowProcess = pack.getWorkflowProcess(procDefId);

			activity = workflowProcess.getActivity(actDefId);

			UserFinder uf = FinderFactory.getUserFinder();
			RoleService rs = ServiceFactory.getRoleService();
			Role role = rs.getRole(pack.getId(), procDefId, activity.getPerformer());

			List<User> allUsersForRole = uf.findByRoleId(role.getId());

			// A named user must belong to the performer role unless the name is admin in any
			// letter case; a null userName skips this check.
			if (userName != null
					&&
					!allUsersForRole.contains(uf.findByUserName(userName))
					&&
					userName.compareToIgnoreCase("admin") != 0
					) {
				throw new Exception(
						"Uzytkownik: " 
								+ userName + 
								" nie moze pobrac atrybutow rozszerzonych zadania o defId: "
								+ actDefId);
			}

			return activity.getExtendedAttributes();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		
	}

	public ExtendedAttributes GetActivityExtendedAttributesByActivityDefId(
			String procDefId,
			String actDefId) {
		
		log.debug("****************************** GetActivityExtendedAttributesByActivityDefId(String procDefId, String actDefId) ********************");
		
		try {
			
			return this.GetActivityExtendedAttributesByActivityDefId(procDefId, actDefId, null);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		
	}
	
	public ArrayList<ActionButtons> GetActivityAdditionalButtonsByActivityExtendedAttributes(
			ExtendedAttributes extendedAttributes) {
		log.debug("****************************** GetActivityAdditionalButtonsByActivityExtendedAttributes(ExtendedAttributes extendedAttributes) ********************");
		
		try {

			// A null attribute set is reported and turned into a null result rather than an empty
			// list.
			if (extendedAttributes == null || extendedAttributes.size() < 0) {
				throw new Exception("Brak atrybutow rozszerzonych.");
			}

			ArrayList<ActionButtons> alAdditionalButtons = new ArrayList<ActionButtons>();

			// Attributes are visited in definition order, so buttons come back in that order;
			// attributes that are not button definitions are dropped.
			for (int i = 0; i < extendedAttributes.size(); i++) {
				ExtendedAttribute extendedAttribute = (ExtendedAttribute) extendedAttributes
						.get(i);

				String extendedAttributeName = extendedAttribute.getName();
				String extendedAttributeValue = extendedAttribute.getVValue();

				ActionButtons button = CreateActionButton(
						extendedAttributeName,
						extendedAttributeValue);

				if (button != null) {
					alAdditionalButtons.add(button);
				}

			}

			return alAdditionalButtons;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		
	}
	
	public ArrayList<ActionButtons> GetActivityAdditionalButtonsByActivityDefId(
			String procDefId,
			String actDefId) {
		
		log.debug("****************************** GetActivityAdditionalButtons(String procDefId, String actDefId) ********************");
		
		try {

			// A null from the attribute lookup is passed on, and the callee reports it and returns
			// null.
			return GetActivityAdditionalButtonsByActivityExtendedAttributes(
					GetActivityExtendedAttributesByActivityDefId(procDefId, actDefId));

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		
	}
	
	/**
	 * Resolves the display name to a definition id through translated names first, and on any
	 * failure retries with untranslated names; a failure of the retry is caught by the outer
	 * block. Each returned button then carries the activity definition id and the process
	 * definition id.
	 */
	public List<ActionButtons> GetActivityAdditionalButtonsByActivityName(
			String procDefId,
			String actFullName) {
		log.debug("****************************** GetActivityAdditionalButtonsByActivityName(String procDefId, String actName) ********************");
		
		String actDefId = null;
		try {
			try {
				actDefId = getActivityIdByName(procDefId, actFullName);
			} catch(Exception e) {
				actDefId = getActivityIdByNameWithoutTranslation(procDefId,
						actFullName);
			}
            // If the attribute or button lookup yields null, the loop below throws and the method
            // returns null.
            List<ActionButtons> actionButtons = GetActivityAdditionalButtonsByActivityExtendedAttributes(
                    GetActivityExtendedAttributesByActivityDefId(procDefId, actDefId));
            for (ActionButtons button : actionButtons) {
                button.setActivityId(actDefId);
                button.setProcessDefId(procDefId);
            }

            return actionButtons;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
	private String getActivityIdByName(String procDefId, String actFullName) throws Exception {
		return getActivityIdByName(procDefId, actFullName, null);
	}
	
	/**
	 * Same backward search as GetActivityExtendedAttributesByActivityName, but it returns the
	 * matched definition id and lets its exceptions reach the caller, which the fallback in
	 * GetActivityAdditionalButtonsByActivityName relies on.
	 */
	private String getActivityIdByName(String procDefId, String actFullName, String userName) throws Exception {
		ProcessData processData = new ProcessData();
		List<Map<String, String>> processesActivitiesIdsNamesPairs = null;

		if(userName != null) {
			processesActivitiesIdsNamesPairs = processData
					.getAllProcessesActivitiesDefIdsDefNamesPairs(procDefId, userName);
		} else {
			processesActivitiesIdsNamesPairs = processData
					.getAllProcessesActivitiesDefIdsDefNamesPairs(procDefId);
		}

		for (int i = processesActivitiesIdsNamesPairs.size() - 1; i >= 0; i--) {

			Map<String, String> currentPairs = processesActivitiesIdsNamesPairs.get(i);
			Set<String> processActivitiesIdsNamesPairsKeys = currentPairs.keySet();

			String sKey;

			ArrayList<String> alActivityDefIds = new ArrayList<String>();

			for (Iterator<String> iter1 = processActivitiesIdsNamesPairsKeys.iterator(); iter1.hasNext();) {

				sKey = iter1.next();

				if (currentPairs.get(sKey).compareToIgnoreCase(actFullName) == 0) {
					alActivityDefIds.add(sKey);
				}

			}

			int activityDefIdsSize = alActivityDefIds.size();

			if (activityDefIdsSize > 1) {
				throw new Exception("Wiecej niz jedno zadanie(" + String.valueOf(alActivityDefIds.size()) + ") ma nazwe: " + actFullName);
			} else if (activityDefIdsSize == 1) {
				return alActivityDefIds.get(0);
			}

		}

		throw new Exception("Brak zadan o nazwie: " + actFullName);
	}
	
	private String getActivityIdByNameWithoutTranslation(String procDefId, String actFullName) throws Exception {
		return getActivityIdByNameWithoutTranslation(procDefId, actFullName, null);
	}
	
	/**
	 * Identical search over the untranslated name lists from ProcessData.
	 */
	private String getActivityIdByNameWithoutTranslation(String procDefId, String actFullName, String userName) throws Exception {
		ProcessData processData = new ProcessData();
		List<Map<String, String>> processesActivitiesIdsNamesPairs = null;

		if(userName != null) {
			processesActivitiesIdsNamesPairs = processData
					.getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId, userName);
		} else {
			processesActivitiesIdsNamesPairs = processData
					.getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId);
		}

		for (int i = processesActivitiesIdsNamesPairs.size() - 1; i >= 0; i--) {

			Map<String, String> currentPairs = processesActivitiesIdsNamesPairs.get(i);
			Set<String> processActivitiesIdsNamesPairsKeys = currentPairs.keySet();

			String sKey;

			ArrayList<String> alActivityDefIds = new ArrayList<String>();

			for (Iterator<String> iter1 = processActivitiesIdsNamesPairsKeys.iterator(); iter1.hasNext();) {

				sKey = iter1.next();

				if (currentPairs.get(sKey).compareToIgnoreCase(actFullName) == 0) {
					alActivityDefIds.add(sKey);
				}

			}

			int activityDefIdsSize = alActivityDefIds.size();

			if (activityDefIdsSize > 1) {
				throw new Exception("Wiecej niz jedno zadanie(" + String.valueOf(alActivityDefIds.size()) + ") ma nazwe: " + actFullName);
			} else if (activityDefIdsSize == 1) {
				return alActivityDefIds.get(0);
			}

		}

		throw new Exception("Brak zadan o nazwie: " + actFullName);
	}

	/**
	 * Runtime counterpart working on instance ids: attribute pairs come from AdminMisc, and the
	 * ids are passed to CreateActionButton so buttons with a resolvable DocClass and Template get
	 * the query-string action name.
	 */
	public ArrayList<ActionButtons> GetActivityAdditionalButtonsByActivityId(
			String processId,
			String activityId) {
		log.debug("****************************** GetActivityAdditionalButtonsByActivityId(String processId, String activityId) ********************");
		
		try {

			ArrayList<ActionButtons> alAdditionalButtons = new ArrayList<ActionButtons>();

			String[][] extendedAttributeNameValue = adminMisc
					.getActivitiesExtendedAttributeNameValuePairs(
							processId,
							activityId);
			
			for (int i = 0; i < extendedAttributeNameValue.length; i++) {
				String extendedAttributeName = extendedAttributeNameValue[i][0];
				String extendedAttributeValue = extendedAttributeNameValue[i][1];

				ActionButtons button = CreateActionButton(
						extendedAttributeName,
						extendedAttributeValue,
						processId,
						activityId);

				if (button != null) {
					alAdditionalButtons.add(button);
				}

			}
			

			return alAdditionalButtons;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		
	}
	
	/**
	 * Applies the assignments of each ACTION_ACCEPT_BUTTON whose first line names
	 * additionalButtonActionName, writing into activityContextMap in place and returning that same
	 * map. A missing process id, activity id, user name, action name or map makes it return null
	 * before anything is read.
	 */
	public Map<String, Object> PerformAdditionalButtonAction(
			String processId,
			String activityId,
			String userName,
			String additionalButtonActionName,
			Map<String, Object> activityContextMap) {

		log.debug("****************************** PerformAdditionalButtonAction(String processId, String activityId, String userName, String additionalButtonActionName, Map<String, Object> activityContextMap) ********************");
		
		try {
			
			if (Tools.isNullOrEmpty(processId)) {
				throw new Exception("Brak processId.");
			}
			
			if (Tools.isNullOrEmpty(activityId)) {
				throw new Exception("Brak activityId.");
			}
			
			if (Tools.isNullOrEmpty(userName)) {
				throw new Exception("Brak userName.");
			}

			if (Tools.isNullOrEmpty(additionalButtonActionName)) {
				throw new Exception("Brak additionalButtonActionName.");
			}
			
			if (activityContextMap == null) {
				throw new Exception("Brak activityContextMap.");
			}
			
			// The process definition is loaded so that its data field definitions can guide value
			// parsing for CURRENTTIME and plain assignments.
			org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions
					.getPackageManager()
					.getPackageByProcessId(processId);
			String processDefId = SharkFunctions.getProcessDefId(processId);
			WorkflowProcess wp = pack.getWorkflowProcess(processDefId);	

			String[][] extendedAttributeNameValue = adminMisc.getActivitiesExtendedAttributeNameValuePairs(processId,
					activityId);
			
			for (int i = 0; i < extendedAttributeNameValue.length; i++) {
				String extendedAttributeName = extendedAttributeNameValue[i][0];
				String extendedAttributeValue = extendedAttributeNameValue[i][1];
				
				// Only ACTION_ACCEPT_BUTTON attributes carry assignments here. Every matching
				// attribute whose first line names the action is applied, in attribute order.
				if (extendedAttributeName
						.compareToIgnoreCase("ACTION_ACCEPT_BUTTON") == 0) {
					
					// An error inside one attribute is logged and that attribute is abandoned,
					// keeping any assignments it already made, while the loop continues with the
					// next attribute.
					try
					{
						log.debug("extendedAttributeName: " + extendedAttributeName);
	
						
						String[] sLines = extendedAttributeValue.split("\n");
		
						if(sLines.length > 0)
						{
							// The button is identified by the first line's value alone: its key is
							// not checked, and a first line with more than one '=' never matches
							// because this split has no limit.
							String[] sLine = sLines[0].split("=");
							if (sLine.length == 2 && additionalButtonActionName.compareToIgnoreCase(sLine[1]) == 0)
							{
								log.debug("Ustawiamy zmienne z dla procesu - automatyczne te które mamy zdefiniowane w mapie");
								
								// Scans the remaining lines; only keys starting with action
								// (case-sensitive) trigger assignments, and other lines such as
								// buttonName are skipped.
								for (int p = 1; p < sLines.length; p++) {
									boolean bCond = false;
									sLine = sLines[p].split("=", 2);
									if (sLine[0].startsWith("action")) {
										
										// A condition line directly after an action line belongs
										// to that action and is consumed here, so the loop does
										// not read it again.
										if(p + 1 < sLines.length)
										{
											String[] sNextLine = sLines[p+1].split("=", 2);
											if (sNextLine[0].compareToIgnoreCase("condition") == 0)
											{
												String sCondType = "";
												bCond = true;
												p++;
												
												// Clauses are split on the literal text AND, which
												// is case-sensitive, and combined by conjunction
												// starting from true.
												String[] asConditions = sNextLine[1].split("AND");
												for (int w = 0; w < asConditions.length; w++) {
													boolean bTempCond = true;
													// The two-character operators are tried before > and
													// < so that >= and <= are not split at their first
													// character; a clause containing none of the
													// operators leaves its result true.
													String[] sVariables = asConditions[w].split("==");
													
													if(sVariables.length == 1)
													{
														sVariables = asConditions[w].split(">=");
														sCondType = ">=";
													}
													if(sVariables.length == 1)
													{
														sVariables = asConditions[w].split("<=");
														sCondType = "<=";
													}
													if(sVariables.length == 1)
													{
														sVariables = asConditions[w].split("!=");
														sCondType = "!=";
													} 
													if(sVariables.length == 1)
													{
														sVariables = asConditions[w].split(">");
														sCondType = ">";
													}
													if(sVariables.length == 1)
													{
														sVariables = asConditions[w].split("<");
														sCondType = "<";
													}
													if (sVariables.length > 1)
													{
														sVariables[0] = sVariables[0].trim();
														sVariables[1] = sVariables[1].trim();
														
														// The left side names a context variable. Numeric
														// values are compared as floats against the literal,
														// so for amount>=100 with amount holding Double
														// 150.0, 150.0 >= 100.0 holds. A literal that is not
														// a number throws and abandons this attribute.
														Object c = activityContextMap.get(sVariables[0]);
														if (c instanceof Float || c instanceof Double || c instanceof Integer) {
															String sValDb = "";
															
															if(c instanceof Double)
																sValDb = (Double)c + "";
															else if(c instanceof Float)
																sValDb = (Float)c + "";
															else if(c instanceof Integer)
																sValDb = (Integer)c + "";
															
															float fVal = new Float(sValDb);
															float fVal2 = new Float(sVariables[1]);
															
															
															if(sCondType.compareToIgnoreCase("==") == 0)
																bTempCond = (fVal == fVal2);
															else if(sCondType.compareToIgnoreCase(">") == 0)
																bTempCond = (fVal > fVal2);
															else if(sCondType.compareToIgnoreCase("<") == 0)
																bTempCond = (fVal < fVal2);
															else if(sCondType.compareToIgnoreCase(">=") == 0)
																bTempCond = (fVal >= fVal2);
															else if(sCondType.compareToIgnoreCase("<=") == 0)
																bTempCond = (fVal <= fVal2);
															else if(sCondType.compareToIgnoreCase("!=") == 0)
																bTempCond = (fVal != fVal2);
														} else if (c instanceof String) {
															// nie ma mozliwosci dodawania < i > dla String.
															String sVal = (String)c;
															
															// Surrounding single quotes are stripped and the
															// comparison is exact and case-sensitive, so
															// name=='Bob' is true only for the string Bob.
															if(sVariables[1].startsWith("'"))
															{
																sVariables[1] = sVariables[1].substring(1);
															}
															if(sVariables[1].endsWith("'"))
															{
																sVariables[1] = sVariables[1].substring(0, sVariables[1].length()-1);
															}
															bTempCond = sVal.contentEquals(sVariables[1]);
														} else if (c == null) {
															if(sVariables[1].compareToIgnoreCase("null") == 0)
																bTempCond = true;
															else
																bTempCond = false;
															
														}
													}
													// For example, amount>=100 AND type=='X' gives true
													// only when both clauses hold.
													bCond = bCond && bTempCond;
												}
												
												//Bo warunek dotyczy takiej sytuacji w ktorej to akcja moze sie wykonac.
												bCond = !bCond;
											}
										}
										
										// After the negation above, bCond is true only when a
										// condition exists and fails; without a condition line it
										// stays false and the actions run. Assignments are
										// comma-separated var=value pairs, so a value containing a
										// comma or '=' is cut at that character, and a pair
										// without '=' throws and abandons the attribute.
										String[] asActions = sLine[1].split(",");
										for (int w = 0; w < asActions.length; w++) {
											String[] sVariables = asActions[w].split("=");
											//Czy warunek nie jest spelniony, czyli czy mozemy wykonac akcje
											if(!bCond)
											{
												// Placeholders are matched case-sensitively except
												// username and null. The user placeholders take the
												// caller's userName, INITIATORFULLNAME the result of
												// CoreTools.GetRealUserName for it, CURRENTDATE
												// today in DBManagement's date-only format, and
												// CURRENTTIME the value CoreTools.getCurrentTime
												// gives for the target data field. null stores an
												// empty string.
												Object c = activityContextMap.get(sVariables[0]);
												
												if (sVariables[1].compareTo("<INITIATOR>") == 0 ||
														sVariables[1].compareTo("<USERNAME>") == 0 ||
														sVariables[1].compareToIgnoreCase("username") == 0)
												{
													c = userName;
												} else if(sVariables[1].compareToIgnoreCase("<INITIATORFULLNAME>") == 0) {
													c = CoreTools.GetRealUserName(userName);
												} else if(sVariables[1].compareTo("<CURRENTDATE>") == 0) {
							                		SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);
							                		String sDate = sdf.format(new java.util.Date());
							                		c = sDate;
							                	} else if(sVariables[1].compareTo("<CURRENTTIME>") == 0) {
							                		c = CoreTools.getCurrentTime(wp.getDataField(sVariables[0]));
							                	} else if (sVariables[1].compareToIgnoreCase("null") == 0) {
							                		c = "";
							                	} else {
													// Any other value is first taken as the name of
													// another context variable whose value is copied, so
													// total=amount copies amount; otherwise the literal
													// is converted by ParseUtils using the current value
													// and the target data field definition.
													if(activityContextMap.containsKey(sVariables[1]))
														c = activityContextMap.get(sVariables[1]);
													else
														c = ParseUtils.SetObjectValue(c, sVariables[1], wp.getDataField(sVariables[0]));
												}
												
												log.debug("Set variable value by ACTION_ACCEPT_BUTTON: " + sVariables[0] + ": " + sVariables[1]);
												// Assignments apply in order, so a later pair can
												// copy a variable set by an earlier one.
												activityContextMap.put(sVariables[0], c);
											}
										}
									}		
								}
							}
						}
					} catch (Exception e)
					{
						log.error(e.getMessage(), e);
					}
				}
			}
			
			// The caller's map is returned even when no attribute matched, unchanged in that case.
			return activityContextMap;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
		
	}

	/**
	 * Metoda zwraca aktualny zestaw wartości kolumn tabeli dynamicznej dla podanych zmiennych.
	 * Wartości pobierane są z tabeli tymczasowej VariableSet, a jeśli jest pusta - bezpośrednio z kontekstu zadania.
	 * Kolumny uzupełniane są pustymi wartościami do jednakowej długości.
	 *
	 * @param sProcessId
	 * @param sActivityId
	 * @param sWorkflowVariables - kolumny, które znajdują się w tabelce i dla których pobieramy zestawy zmiennych.
	 * @return Widok Mapa kolumny - tablica wartości
	 */
	public static Map<String, String[]> getVariableSetValues(String sProcessId, String sActivityId, String[] sWorkflowVariables) {
		return getVariableSetValues(sProcessId, sActivityId, sWorkflowVariables, false);
	}
	
	/**
	 * Reads values from the VariableSet temporary storage and falls back to the activity context
	 * only when that storage returns no entries at all. When local is false and the values came
	 * from the context, the padded columns are converted and stored back, so later calls read them
	 * from the temporary storage.
	 */
	public static Map<String, String[]> getVariableSetValues(String sProcessId, String sActivityId, String[] sWorkflowVariables, boolean local) {

		Map< String, Object > mVariableSetValues = VariableSetManager.getVariableSetValues(sProcessId, sActivityId, sWorkflowVariables);
		boolean bValuesFromTempTable = ! mVariableSetValues.isEmpty();

		if ( ! bValuesFromTempTable) {
			//brak wartosci w tabeli tymczasowej, wiec pobieramy wartości bezpośrednio z kontekstu
			mVariableSetValues = SharkFunctions.getActivityContext(sProcessId, sActivityId);
		}
		
		Map< String, String[] > mColumns = new HashMap< String, String[] >( sWorkflowVariables.length );

		// A variable named twice in sWorkflowVariables maps to a single column.
		for (String sWorkflowVariableId : sWorkflowVariables) {
			
			Object oWorkflowVariableValue = mVariableSetValues.get( sWorkflowVariableId );
			
			String sWorkflowVariableValue = null;
			// Only String values are used; any other value, including a missing one, is logged and
			// yields an empty column.
			if (oWorkflowVariableValue instanceof String) {
				sWorkflowVariableValue = (String) oWorkflowVariableValue;
			} else {
				log.warn("Zmienne VariableSet'u (tabelki dynamicznej) musza byc typu String. Zmienna, ktora uruchomila ostrzezenie: " + sWorkflowVariableId);
			}
			
			String[] sColumnValues;
			if ( ! Tools.isNullOrEmpty(sWorkflowVariableValue)) {
				// String.split drops trailing empty entries, so a;;b gives three values but a;;
				// gives one.
				sColumnValues = sWorkflowVariableValue.split(";");
			} else {
				sColumnValues = new String[]{};
			}
			
			mColumns.put(sWorkflowVariableId, sColumnValues);

		}

		//Następnie w każdej kolumnie może występować inna liczba wartości - dlatego ujednolicamy ich ilość - doklejam puste
		//wartości, jeśli jakaś kolumna ma ich mniej niż w pozostałych

		int nRowAmount = 0;
		// The row count is the length of the longest column; with no variables or only empty
		// columns it is zero and nothing is padded.
		int nRowAmountTmp = 0;
		for (String sKey : mColumns.keySet()) {
			nRowAmountTmp = mColumns.get(sKey).length;
			if (nRowAmountTmp > nRowAmount) {
				nRowAmount = nRowAmountTmp;
			}
		}

		// Shorter columns are replaced by padded copies: for A=1;2;3 and B=x, B becomes x followed
		// by two empty strings.
		for (String sKey : mColumns.keySet()) {

			String[] sColumnValues = mColumns.get(sKey);

			if (sColumnValues.length < nRowAmount) {

				String[] sColumnValuesNew = new String[ nRowAmount ];
				Arrays.fill(sColumnValuesNew, "");

				System.arraycopy(sColumnValues, 0, sColumnValuesNew, 0, sColumnValues.length);
				mColumns.put(sKey, sColumnValuesNew);

			}
		}

		if (local == false) {
			if ( ! bValuesFromTempTable) {
				// Runs only for context-sourced values, so data already in temporary storage is
				// not written again; each converted value is cast to String before storing.
				Map<String, Object> activityContext = DynamicTableManager.convertColumnsToActivityContext(mColumns);
				for (String contextVariableId : activityContext.keySet()) {
					VariableSetManager.addVariableSetValue(sProcessId, sActivityId, contextVariableId, (String) activityContext.get(contextVariableId));
				}
			}
		}

		return mColumns;

	}

}
