/*
 * Builds the rows for a form's data-chooser list, and counts them. Both public entry points first
 * copy the request's custom keys into instance fields with setCustomValues, then branch on the
 * variable's extended attribute value. "ROLEUSERS" gathers user names from the activity's extended
 * attribute (role, group, subordinate and superior keys), looks up their names through Shark,
 * filters, sorts and pages them. "USERLIST" leaves paging and ordering to UsersManagement. Any
 * other value is read as line-separated literal values or <variable> references, filtered and
 * paged. Helpers read the fields set for the current call, and the activity context is cached in a
 * field once loaded.
 */
package com.talrarex.util.workflowData;

import com.google.common.collect.Lists;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DelegatedActivitiesTable;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.comparators.UserDataBeanComparator;
import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implements DataChooser; an instance carries per-request inputs in mutable fields, so every
 * helper depends on setCustomValues having run first within the same entry-point call.
 */
public class GetFormValues implements DataChooser {

	public static Logger log = Logger.getLogger(GetFormValues.class);
	
	/**
	 * Wartosc atrybutu rozszerzonego pobrana ze zmiennej
	 */
	private String sVariableExtendedAttributeValue;
	
	/**
	 * Wartosc atrybutu rozszerzonego pobrana z aktywnosci
	 */
	private String sActivityExtendedAttributeValue;
	
	/**
	 * Id zmiennej dla ktorej generowana jest lista wartosci
	 */
	private String sWorkflowVariableId;

	/**
	 * Wartosc pola filtrowania listy wybierajacej
	 */
	private String sWorkflowVariableValue;
	
	/**
	 * Zmienna przechowująca nazwę zalogowanego użytkownika 
	 */
	private String sUserName;
	
	/**
	 * User the current activity is delegated to, used in place of sUserName when resolving
	 * <USERPOSITIONSYMBOL> and <USERNAME>; setCustomValues does not touch it, so it only changes
	 * when the ROLEUSERS branch finds a delegation.
	 */
	private String sDelegatedUserName;
	
	/**
	 * ID procesu
	 */
	private String sProcessId;
	
	/**
	 * ID aktywności
	 */
	private String sActivityId;
	
	/**
	 * Activity context
	 */
	private Map<String, Object> mActivityContext;
	
	public String getSVariableExtendedAttributeValue() {
		return sVariableExtendedAttributeValue;
	}
	
	public String getSActivityExtendedAttributeValue() {
		return sActivityExtendedAttributeValue;
	}

	public String getSWorkflowVariableId() {
		return sWorkflowVariableId;
	}

	public String getSWorkflowVariableValue() {
		return sWorkflowVariableValue;
	}

	public String getSUserName() {
		return sUserName;
	}
	
	public String getSDelegatedUserName() {
		return sDelegatedUserName;
	}
	
	public String getSProcessId() {
		return sProcessId;
	}

	public String getSActivityId() {
		return sActivityId;
	}
	
	public void setSVariableExtendedAttributeValue(
			String variableExtendedAttributeValue) {
		this.sVariableExtendedAttributeValue = variableExtendedAttributeValue;
	}

	public void setSActivityExtendedAttributeValue(
			String activityExtendedAttributeValue) {
		this.sActivityExtendedAttributeValue = activityExtendedAttributeValue;
	}
	
	public void setSWorkflowVariableId(String workflowVariableId) {
		this.sWorkflowVariableId = workflowVariableId;
	}

	public void setSWorkflowVariableValue(String workflowVariableValue) {
		this.sWorkflowVariableValue = workflowVariableValue;
	}

	public void setSUserName(String userName) {
		this.sUserName = userName;
	}

	public void setSDelegatedUserName(String sDelegatedUserName) {
		this.sDelegatedUserName = sDelegatedUserName;
	}

	public void setSProcessId(String processId) {
		this.sProcessId = processId;
	}

	public void setSActivityId(String activityId) {
		this.sActivityId = activityId;
	}

	/**
	 * Loads the context of sProcessId/sActivityId on first use and again only while the cached map
	 * is null or empty; a non-empty map is kept even if later calls set other process or activity
	 * ids.
	 */
	private Map<String, Object> getActivityContext(){
		if(mActivityContext == null || mActivityContext.size() < 1){
			mActivityContext = ServiceFactory.getActivityService().getActivityContext(sProcessId, sActivityId);
		}
		return mActivityContext;
	}
	
	/**
	 * Copies seven keys into fields; an absent key sets its field to null, and neither
	 * sDelegatedUserName nor the cached activity context is reset here.
	 */
	private void setCustomValues(Map<String, String> customKeys){
		log.debug("****************************** GetFormValues.setCustomValues ******************************");
		
		sVariableExtendedAttributeValue = customKeys.get("sVariableExtendedAttributeValue");
		sActivityExtendedAttributeValue = customKeys.get("sActivityExtendedAttributeValue");
		
		sUserName = customKeys.get("sUserName");
		
		sWorkflowVariableId = customKeys.get("sWorkflowVariableId");
		sWorkflowVariableValue = customKeys.get("sWorkflowVariableValue");
		
		sProcessId = customKeys.get("sProcessId");
		
		sActivityId = customKeys.get("sActivityId");
	}
	
	
	/**
	 * Funkcja ma na celu pobranie list uzytkownikow dla wartosci dla extended attribute role
	 * 
	 * @throws BaseException 
	 */
	private Set<String> getUsersForEAValueKey_Role(Map<String, String> mEAValueMap, String sEALine_Value, Map<String, String> criteria) throws BaseException{
		// Each comma-separated entry is a role name resolved in the package of the running
		// process's definition; an entry with <USERPOSITIONSYMBOL> expands once per position of
		// the delegated user (or the current user when none), e.g. "Mgr_<USERPOSITIONSYMBOL>" with
		// positions "HR" and "IT" queries roles "Mgr_HR" and "Mgr_IT".
		log.debug("****************************** GetFormValues.getUsersForEAValueKey_Role ******************************");
		Set<String> usersSet = new HashSet<String>();
		String[] sValueSplit = sEALine_Value.split(",");

		List<Position> alUserPositions = null;
		PositionFinder ps = FinderFactory.getPositionFinder();
		for(String sRole : sValueSplit){
			// check for suffix
			if(sRole.indexOf("<USERPOSITIONSYMBOL>") > -1){
				if (StringUtils.isNotBlank(sDelegatedUserName)){
					alUserPositions = ps.findByUserName(sDelegatedUserName, new String[0]);
				}
				else{
					alUserPositions = ps.findByUserName(sUserName, new String[0]);
				}
				for (Position positionsTable: alUserPositions){
					String sPosSymbol = positionsTable.getSymbol();
					String sRoleReplaced = sRole.replaceAll("(<USERPOSITIONSYMBOL>)", sPosSymbol);
					
					log.debug("GetAllUsersForRole with suffix: " + sRoleReplaced);
					UsersManagement usersManagement = new UsersManagement();
					String processDefId = SharkFunctions.getProcessDefId(sProcessId);
					String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
					Role role = ServiceFactory.getRoleService().getRole(packageId, processDefId, sRoleReplaced);
					// An expanded role name that does not exist is skipped, so a symbol without a
					// matching role adds nobody.
					if(role != null)
						usersSet.addAll(usersManagement.GetAllUsersForRole(role.getId()));
					log.debug("GetAllUsersForRole with suffix: Done");
				}
			}
			else{
				// Entries without the placeholder are looked up as given, and all their users are
				// merged into the same set.
				log.debug("GetAllUsersForRole: " + sRole);
				UsersManagement usersManagement = new UsersManagement();
				String processDefId = SharkFunctions.getProcessDefId(sProcessId);
				String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
				Role role = ServiceFactory.getRoleService().getRole(packageId, processDefId, sRole);
				ArrayList<String> alUserNameList = usersManagement.GetAllUsersForRole(role.getId());
				log.debug("GetAllUsersForRole: Done");
				
				usersSet.addAll(alUserNameList);
			}
		}
		
		
		// Filter current users set by ou logic
		if(mEAValueMap.containsKey("ou") || mEAValueMap.containsKey("OU")){
			/**
			 * Get ous for current users
			 */
			String sLineValue = mEAValueMap.get("OU");
			// The "OU" key wins over "ou"; its value is a comma-separated list of variable names,
			// not of unit names.
			if(Tools.isNullOrEmpty(sLineValue)){
				sLineValue = mEAValueMap.get("ou");
			}
			
			log.debug("Filtering by ou: " + sLineValue);
			new DBManagement();
		
			Set<String> ouUserIdsSet = new HashSet<String>();
			String[] sLineValueSplit = sLineValue.split(",");
			// Each variable is read from criteria first and from the activity context when blank;
			// its value is a ';'-separated list of unit names, and every unit found by a name
			// contributes its members, e.g. variable "dept" = "Sales;IT" collects the members of
			// all units named Sales or IT.
			for(String sOUVariable : sLineValueSplit){
				log.debug("Get variable for ou: " + sOUVariable);
				String sOUNames = criteria.get(sOUVariable);
				log.debug("Variable for ou :" + sOUNames);
				if(Tools.isNullOrEmpty(sOUNames)){
					log.debug("NO Variable for ou: " + sOUNames + " getting from ActivityContext");
					sOUNames = (String)getActivityContext().get(sOUVariable);
					log.debug("Variable for ou: " + sOUNames);
				}
				if(!Tools.isNullOrEmpty(sOUNames)){
					OrganizationalUnitFinder ous = FinderFactory.getOrganizationalUnitFinder();
					UserFinder userFinder = FinderFactory.getUserFinder();
					String[] sOUNamesTab = sOUNames.split(";");
					for(String sOUName : sOUNamesTab){
						log.debug("Get ou by name: " + sOUName);
						if(!Tools.isNullOrEmpty(sOUName)){
							List<OrganizationalUnit> alOUs = ous.findByName(sOUName, new String[0]);
							for(OrganizationalUnit organizationalUnitsTable : alOUs){
								List<User> alTempUserList = userFinder.findByOU(organizationalUnitsTable.getSymbol());
								for(User user : alTempUserList){
									ouUserIdsSet.add(user.getUserName());
								}
							}
						}
					}
				}
			}
	
			// Keeps only role users who belong to at least one collected unit; when no unit names
			// resolve, the collected set is empty and every user is removed. Group, subordinate
			// and superior results are not filtered here because the caller adds them separately.
			usersSet.retainAll(ouUserIdsSet);
			log.debug("Filtering by ou: Done");
		}
		return usersSet;
	}
	
	/**
	 * Unions the members of every comma-separated group name; a name repeated in the list only
	 * adds the same users again, which the set absorbs.
	 */
	private Set<String> getUsersForEAValueKey_Group(String sEALine_Value) throws BaseException{
		log.debug("****************************** GetFormValues.getUsersForEAValueKey_Group ******************************");
		String[] sValueSplit = sEALine_Value.split(",");
		UsersManagement usersManagement = new UsersManagement();
		ArrayList<String> alUserNameList = null;
		Set<String> usersSet = new HashSet<String>();
		for(String sGroup : sValueSplit){
			log.debug("GetAllUsersForGroup: " + sGroup);
			alUserNameList = usersManagement.GetAllUsersForGroup(sGroup);
			log.debug("GetAllUsersForGroup: Done");
			
			usersSet.addAll(alUserNameList);
		}
		
		return usersSet;
	}
	
	private Set<String> getUsersForEAValueKey_Subordinate(String sEALine_Value, Map<String, String> criteria){
		log.debug("****************************** GetFormValues.getUsersForEAValueKey_Subordinate ******************************");

		// The attribute value is a single variable name whose value is a user name, taken from
		// criteria or, when blank, from the activity context.
		String sUserId = criteria.get(sEALine_Value);
		PositionFinder ps = FinderFactory.getPositionFinder();
		if (StringUtils.isBlank(sUserId)){
			log.debug("NO Variable, getting from ActivityContext");
			String sUserValue = (String)getActivityContext().get(sEALine_Value);
			sUserId = sUserValue;
			log.debug("Variable for: " + sUserValue);
		}
		// Collects the ids of every position the user holds; a user with no positions yields an
		// empty set without querying.
		List<Long> hIds = new ArrayList<Long>();
		List<Position> alUserPositionTable = ps.findByUserName(sUserId, new String[0]);

		for (Position userPositionTable: alUserPositionTable){
			hIds.add(userPositionTable.getId());
		}

		Set<String> usersSet = new HashSet<String>();
		
		DetachedCriteria dc = DetachedCriteria.forClass(Position.class);
		if (!hIds.isEmpty()) {			
			// Selects positions whose higher position is any of the user's positions, i.e. direct
			// subordinates only, e.g. a user holding positions 4 and 9 gets the holders of
			// positions whose higher position id is 4 or 9.
			dc.add(Restrictions.in("higherPosition.id", hIds));		
			
			List<Position> alLowerPositionsTable = ps.findByCriteria(dc);
			for(Position lowerPositionsTable: alLowerPositionsTable){
				if (lowerPositionsTable != null){
					// Each subordinate position is reloaded with its user fetched, and only
					// reloads that come back non-null add a user name.
					Position userPositionTable = ps.getPosition(lowerPositionsTable.getId(), new String []{"user"});
					if (userPositionTable != null){
						usersSet.add(userPositionTable.getUser().getUserName());
						log.debug("Podwladny: " + userPositionTable.getUser().getUserName());
					}
				}
			}
			return usersSet;
		}
		else
			return usersSet;
	}
	
	private Set<String> getUsersForEAValueKey_Superior(String sEALine_Value, Map<String, String> criteria){
		log.debug("****************************** GetFormValues.getUsersForEAValueKey_Superior ******************************");
		new DBManagement();
		Set<String> usersSet = new HashSet<String>();
		
		// Each comma-separated entry names one user: "<USERNAME>" (any case) means the delegated
		// user or else the current user, and anything else is a variable read from criteria, then
		// from the activity context.
		String[] sEALine_Values = sEALine_Value.split(",");
		
		for(String sSubUser :sEALine_Values) {
		
			String sUserValue = "";
			if (sSubUser != null && sSubUser.compareToIgnoreCase("<USERNAME>") == 0) {
				if (!Tools.isNullOrEmpty(sDelegatedUserName)){
					sUserValue = sDelegatedUserName;
				}
				else{
					sUserValue = sUserName;
				}
			}
			else {
				sUserValue = criteria.get(sSubUser);
				if (Tools.isNullOrEmpty(sUserValue)){
					log.debug("NO Variable, getting from ActivityContext");
					sUserValue = (String)getActivityContext().get(sSubUser);
					log.debug("Variable: " + sUserValue);
				}
			}
			PositionFinder ps = FinderFactory.getPositionFinder();

			// Fetches the user's positions together with their higher position and its user in one
			// lookup, so the superior's name can be read below without more queries.
			List<Position> alUserPositionTable = ps.findByUserName(sUserValue, new String[] {"higherPosition", "higherPosition.user"});

			// A user with several positions can yield several superiors, and positions without a
			// higher position add nobody.
			for(Position positionsTable: alUserPositionTable){
				
				if (positionsTable.getHigherPosition() != null){	
					Position higherPositionsTable = positionsTable.getHigherPosition();
						
					if (higherPositionsTable != null){	
						usersSet.add(higherPositionsTable.getUser().getUserName());
						log.debug("Przelozony: " + higherPositionsTable.getUser().getUserName());
					}
				
				}

			}
		
		}
		return usersSet;
	}
	
	/**
	 * Turns user ids into beans carrying first and last names from Shark, then applies the form's
	 * filter fields.
	 */
	private List<UserDataBean> parseAndFilterUserList(Set<String> allUsersSet, Map<String, String> criteria) throws BaseException{
        List<UserDataBean> userDataList = new ArrayList<UserDataBean>();
        UserGroupAdministration userGroupAdministration = Shark.getInstance().getAdminInterface().getUserGroupAdministration();

        UserTransaction ut = null;

        try {
        	// All name lookups share one Shark transaction that is committed after the loop and
        	// always released in finally.
        	ut = Shark.getInstance().createUserTransaction();
            for (String sUserId : allUsersSet) {
                try {
                    String sUserFirstName = userGroupAdministration.getUserFirstName(ut, sUserId);
                    String sUserLastName = userGroupAdministration.getUserLastName(ut, sUserId);
                    UserDataBean userDataBean = new UserDataBean();
                    userDataBean.setSUserName(sUserId);
                    userDataBean.setSUserFirstName(sUserFirstName);
                    userDataBean.setSUserLastName(sUserLastName);
                    userDataList.add(userDataBean);
                } catch (Exception e) {
                    log.error(e.getLocalizedMessage(), e);
                }
            }
            ut.commit();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
            try {
                ut.rollback();
            } catch (Exception ex) {
            	log.error(ex.getLocalizedMessage(), ex);
            }
        } finally {
            if (ut != null) {
	            try {
	            	ut.release();
	            } catch (Exception e) {
	            	log.error(e.getLocalizedMessage(), e);
	            }
            }
        }

        List<UserDataBean> filteredUserDataList = new ArrayList<UserDataBean>();
        
        String sCriteriaUserId = criteria.get("FIELD_DATA_USER_ID"); 
        String sCriteriaUserFirstName = criteria.get("FIELD_DATA_FIRST_NAME");
        String sCriteriaUserLastName = criteria.get("FIELD_DATA_LAST_NAME");
        String sCriteriaQuery = criteria.get("GetDataChooserContentServlet_parameter_query");
       	// Each non-empty criterion is a case-insensitive substring test and all of them must hold;
       	// the free query passes if it matches user id, first name or last name, e.g. query "ann"
       	// keeps a user whose first name is "Anna" even if the id does not contain it.
       	for (UserDataBean userDataBean : userDataList) {
       		
       		boolean bUserId_Match = true;
       		boolean bUserFirstName_Match = true;
       		boolean bUserLast_Match = true;
       		boolean bQuery_Match = true;
       		
       		if(!Tools.isNullOrEmpty(sCriteriaQuery)){
       			boolean bQuery_UserName_Match = userDataBean.getSUserName().toLowerCase().contains(sCriteriaQuery.toLowerCase());
       			boolean bQuery_FirstName_Match = userDataBean.getSUserFirstName().toLowerCase().contains(sCriteriaQuery.toLowerCase());
       			boolean bQuery_UserLast_Match = userDataBean.getSUserLastName().toLowerCase().contains(sCriteriaQuery.toLowerCase());
       			bQuery_Match = bQuery_UserName_Match || bQuery_FirstName_Match || bQuery_UserLast_Match;
       		}
       		
       		if(!Tools.isNullOrEmpty(sCriteriaUserId)){
       			bUserId_Match = userDataBean.getSUserName().toLowerCase().contains(sCriteriaUserId.toLowerCase());
       		}
       		
       		if(!Tools.isNullOrEmpty(sCriteriaUserFirstName)){
       			bUserFirstName_Match = userDataBean.getSUserFirstName().toLowerCase().contains(sCriteriaUserFirstName.toLowerCase());
       		}
       		
       		if(!Tools.isNullOrEmpty(sCriteriaUserLastName)){
       			bUserLast_Match = userDataBean.getSUserLastName().toLowerCase().contains(sCriteriaUserLastName.toLowerCase());
       		}
       		
       		if(bUserId_Match && bUserFirstName_Match && bUserLast_Match && bQuery_Match){
       			filteredUserDataList.add(userDataBean);
       		}
       	}
       	
       	return filteredUserDataList;
	}
	/**
	 * Zwraca liste uzytkownikow do wyswietlenia na liscie na podstawie extended attribute z aktywnosci
	 * @throws BaseException 
	 */
	private List<UserDataBean> getUserListForRoleusers(Map<String, String> criteria) throws BaseException
	{
		// Parses the activity's extended attribute into key/value pairs and unions the users
		// produced by each recognised key; "ou" is consumed inside the role lookup, and other keys
		// are ignored here.
		log.debug("****************************** GetFormValues.getUserListForRoleusers ******************************");
        Set<String> allUsersSet = new HashSet<String>();

        Map<String, String> mEAValueMap = XpdlTools.parseExtendedAttributeValueToMap(sActivityExtendedAttributeValue);
       
        // Keys match case-insensitively, so "Role" and "ROLE" both reach the role branch.
        for (String sEALine_Key : mEAValueMap.keySet()) {
            String sEALine_Value = mEAValueMap.get(sEALine_Key);
            if (sEALine_Key.compareToIgnoreCase("role") == 0) {
                allUsersSet.addAll(getUsersForEAValueKey_Role(mEAValueMap, sEALine_Value, criteria));
            } else if (sEALine_Key.compareToIgnoreCase("group") == 0) {
                allUsersSet.addAll(getUsersForEAValueKey_Group(sEALine_Value));
            }
            else if (sEALine_Key.compareToIgnoreCase("subordinate") == 0) {
                allUsersSet.addAll(getUsersForEAValueKey_Subordinate(sEALine_Value, criteria));
            }
            else if (sEALine_Key.compareToIgnoreCase("superior") == 0) {
                allUsersSet.addAll(getUsersForEAValueKey_Superior(sEALine_Value, criteria));
            }
        }
  		
        // Name lookup and filtering run on the full union before any sorting or paging.
        List<UserDataBean> filteredUserDataList =  parseAndFilterUserList(allUsersSet, criteria);
        
       	return filteredUserDataList;
	}
	
	
	/**
	 * Zwraca liste wszystkich uzytkownikow systemu
	 * @throws BaseException 
	 */
	private List<UserDataBean> getUserListForAllUsers(Map<String, String> criteria) throws BaseException
	{
        // Takes every user known to UsersManagement and runs it through the same name lookup and
        // filter as the role-based list.
        List<String> lAllUsers = UsersManagement.getAllUsers();
        Set<String> allUsersSet = new HashSet<String>();
        allUsersSet.addAll(lAllUsers);
  		
        List<UserDataBean> filteredUserDataList = parseAndFilterUserList(allUsersSet, criteria);
       	
       	return filteredUserDataList;
	}

	/**
	 * Paging, ordering and the free-text query are all handed to UsersManagement; the per-field
	 * filters in criteria are not applied here.
	 */
	private List<Map<String, String>> getUsers(int start, int limit, Map<String, String> criteria, String orderProperty, String orderType) {
		String query = criteria.get("GetDataChooserContentServlet_parameter_query");
		// The order property maps "FIELD_DATA_USER_ID" to userName and "FIELD_DATA_FIRST_NAME" to
		// firstName, and anything else, including null, sorts by lastName.
		String orderField = "lastName";
		if(StringUtils.equals("FIELD_DATA_USER_ID", orderProperty)) {
			orderField = "userName";
		} else if(StringUtils.equals("FIELD_DATA_FIRST_NAME", orderProperty)) {
			orderField = "firstName";
		}
		
		List<User> users = UsersManagement.getUsers(start, limit, query, orderField, orderType);
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>(users.size());
		for (User user : users) {
			Map<String, String> hmRecord = new HashMap<String, String>(3);
			hmRecord.put("FIELD_DATA_USER_ID", user.getUserName());
			hmRecord.put("FIELD_DATA_FIRST_NAME", user.getFirstName());
			hmRecord.put("FIELD_DATA_LAST_NAME", user.getLastName());
			resultList.add(hmRecord);
		}
		return resultList;
	}
	
	/**
	 * Builds the candidate values for a plain (non-user) list from the variable's extended
	 * attribute.
	 */
	private List<String> getValueList(Map<String, String> criteria) {
		log.debug("****************************** GetFormValues.getValueList ******************************");
		
		List<String> values = Lists.newArrayList();
		// Splits on CRLF as one break, or on any single LF, CR, line separator, paragraph
		// separator, NEL or form feed; empty lines stay as empty values.
		String[] splitedExtAttrValue = sVariableExtendedAttributeValue.split("\r\n|[\n\r\u2028\u2029\u0085\f]");
		for(int i=0; i<splitedExtAttrValue.length; i++) {
			String value = splitedExtAttrValue[i];
			// A line in angle brackets is replaced by that variable's value split by the same
			// breaks, e.g. lines "Yes" and "<choice>" with choice = "A\nB" give Yes, A, B.
			if(valueIsVariable(value)) {
				String variableId = removeTagsFromValue(value);
				String valueFromVariable = getValueFromVariable(variableId, criteria);
				values.addAll(Arrays.asList(valueFromVariable.split("\r\n|[\n\r\u2028\u2029\u0085\f]")));
			} else {
				values.add(value);
			}
		}

		List<String> filteredValueList = new ArrayList<String>();
		// A filter typed into the variable's own field takes precedence; the free query is used
		// only when that field is empty, and both are case-insensitive substring tests.
		if(!Tools.isNullOrEmpty(criteria.get(sWorkflowVariableId))) {
			for(String sElement : values) {
				if(sElement.toLowerCase().contains(criteria.get(sWorkflowVariableId).toLowerCase())) {
					filteredValueList.add(sElement);
				}
			}
		} else if(!Tools.isNullOrEmpty(criteria.get("GetDataChooserContentServlet_parameter_query"))) {
			for(String sElement : values) {
				if(sElement.toLowerCase().contains(criteria.get("GetDataChooserContentServlet_parameter_query").toLowerCase())) {
					filteredValueList.add(sElement);
				}
			}
		} else {
			filteredValueList.addAll(values);
		}
		return filteredValueList;
	}

	/**
	 * True only when the line both starts with '<' and ends with '>'; "<" alone is false, while
	 * "<>" is true and yields an empty variable id.
	 */
	private boolean valueIsVariable(String value) {
		return value.startsWith("<") && value.endsWith(">");
	}

	/**
	 * Drops the first and last characters, so "<amount>" becomes "amount".
	 */
	private String removeTagsFromValue(String value) {
		return value.substring(1, value.length() - 1);
	}

	/**
	 * Resolves the variable from criteria, then from the activity context, then falls back to the
	 * chooser variable's own current value.
	 */
	private String getValueFromVariable(String variableId, Map<String, String> criteria) {
		Object value = criteria.get(variableId);
		if(value == null) {
			value = getActivityContext().get(variableId);
		}
		if(value == null) {
			value = sWorkflowVariableValue;
		}
        String sValue = getString(value);
        Integer rowIndex = getRowIndex(criteria);
        // Inside a table row, a ';'-separated value is narrowed to that row's entry.
        if(rowIndex != null) {
			sValue = retriveValueIfVariableFromTable(sValue, rowIndex);
		}
        return sValue;
	}
	
	/**
	 * Dates are formatted as "yyyy-MM-dd HH:mm:ss" and null becomes "", so later string handling
	 * never sees null.
	 */
	private String getString(Object value) {
		String sValue = "";
		if(value == null) {
			return sValue;
		}
		if(value instanceof Date) {
			DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
			sValue = fmt.print(((Date)value).getTime());
		} else {
			sValue = value.toString();
		}
		
		return sValue;
	}
	
	/**
	 * Returns null when no row index is given; a non-numeric value throws NumberFormatException,
	 * which the public methods catch.
	 */
	private Integer getRowIndex(Map<String, String> criteria) {
		String sRowIndex = criteria.get("rowIndexInTable");
        if(!StringUtils.isBlank(sRowIndex)){
        	return Integer.valueOf(sRowIndex);
        }
        return null;
	}
	
	/**
	 * Picks the entry at the row index, e.g. "a;b;c" with row 1 gives "b" and row 5 gives "";
	 * values without ';' are returned unchanged for any row. String.split drops trailing empty
	 * entries, so "a;b;" with row 2 also gives "".
	 */
	private String retriveValueIfVariableFromTable(String value, Integer rowIndex) {
		if(value.contains(";")) {
			String[] values = value.split(";");
			if(values.length > rowIndex) {
				value = values[rowIndex];
			} else {
				value = "";
			}
		}
		return value;
	}

	private List<Map<String, String>> sortTrimFormatUserList(int startItem, int limit, String orderProperty, String order, List<UserDataBean> filteredUserDataList) {
		// Sorts the caller's list in place using the requested order and property.
		Collections.sort(filteredUserDataList, new UserDataBeanComparator(order, orderProperty));
		
        // The page is [start, start + limit), clipped to the list size; a start beyond the clipped
        // end restarts at 0, e.g. 5 items with start 10 and limit 5 give end 5, start 0, and all 5
        // items are returned.
        int nEndItem = startItem + limit;
        int nStartItem = startItem;

       	if(nEndItem > filteredUserDataList.size())
       	{
       		nEndItem = filteredUserDataList.size();
       	}
       	
       	if(nStartItem > nEndItem)
       	{
       		nStartItem = 0;
       	}
       	
       	
		// subList is a view of the sorted list; its contents are copied into maps below, so the
		// view is not kept.
		List<UserDataBean> filteredLimitedUserDataList = filteredUserDataList.subList(nStartItem, nEndItem);

		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>(filteredLimitedUserDataList.size());
		for (UserDataBean userDataBean : filteredLimitedUserDataList) {
			Map<String, String> hmRecord = new HashMap<String, String>(3);

			hmRecord.put("FIELD_DATA_USER_ID", userDataBean.getSUserName());
			hmRecord.put("FIELD_DATA_FIRST_NAME", userDataBean.getSUserFirstName());
			hmRecord.put("FIELD_DATA_LAST_NAME", userDataBean.getSUserLastName());
			resultList.add(hmRecord);
		}
		return resultList;
	}
	
	/**
	 * Returns one page of rows, each map keyed by a field name; any exception, including a null
	 * extended attribute value, is logged and null is returned instead of a list.
	 */
	@Override
	public List<Map<String, String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order, Map<String, String> criteria, Map<String, String> customKeys){
        try
        {
        	log.debug("****************************** GetFormValues.getDataChooserResult ******************************");

        	setCustomValues(customKeys);
        	
        	List<UserDataBean> filteredUserDataList;
        	
        	/**
        	 * Tutaj inny rodzaj wyswietlenia listy hybrydowej
        	 */
        	if(sVariableExtendedAttributeValue.compareToIgnoreCase("ROLEUSERS") == 0){
        		// Looks for a delegation of this activity for the current user; if one exists, the
        		// delegate's id replaces the current user in the role and superior lookups.
        		DBManagement dbm = new DBManagement();
        		DelegatedActivitiesTable activityDelegation = dbm.GetActivityDelegationForActivity(sActivityId, sUserName);
        		if (activityDelegation != null){
        			sDelegatedUserName = activityDelegation.getUserId();
        		}

        		/**
            	 * Lista uzytkownikow zalezna od przekazanych parametrow na formatce
            	 */
        		filteredUserDataList = getUserListForRoleusers(criteria);
            	
        		/**
            	 * sortowanie, ucinanie listy i formatowanie do wyswietlenia na liscie
            	 */
           		return sortTrimFormatUserList(startItem, limit, orderProperty, order, filteredUserDataList);
        	}
        	else if(sVariableExtendedAttributeValue.compareToIgnoreCase("USERLIST") == 0){
        		return getUsers(startItem, limit, criteria, orderProperty, order);
        	}
        	
        	/**
        	 * Lista ze zmiennej lub zmiennych procesu
        	 */
        	List<String> filteredValueList = getValueList(criteria);
        	
	       	// Same windowing as sortTrimFormatUserList, e.g. 3 values with start 0 and limit 10
	       	// clip the end to 3 and return all three.
	       	int nEndItem = startItem + limit;
	       	int nStartItem = startItem;

	       	if(nEndItem > filteredValueList.size())
	       	{
	       		nEndItem = filteredValueList.size();
	       	}
	       	
	       	if(nStartItem > nEndItem)
	       	{
	       		nStartItem = 0;
	       	}
	       	
	       	List<String> filteredLimitedValueList = filteredValueList.subList(nStartItem, nEndItem);
	
	       	List<Map<String, String>> resultList = new ArrayList<Map<String, String>>(filteredLimitedValueList.size());
	       	for (String sElement : filteredLimitedValueList) {
		       	Map<String, String> hmRecord = new HashMap<String, String>(1);
		       	// Each row has a single entry keyed by the chooser variable's id, so the form can
		       	// write the chosen value back into that variable.
		       	hmRecord.put(sWorkflowVariableId, sElement);
		       	resultList.add(hmRecord);
	       	}
       	
	       	return resultList;
       	}
        catch(Exception e)
        {
        	log.error(e.getMessage(), e);
        }
       	
		return null;
	}

	/**
	 * Counts the rows the matching branch of getDataChooserResult would return before paging, so
	 * both methods must keep the same branching and filters; any exception is logged and 0 is
	 * returned.
	 */
	public int getDataChooserResultSize(Map<String, String> criteria,
			Map<String, String> customKeys) {
        try
        {
        	log.debug("****************************** GetFormValues.getDataChooserResultSize ******************************");

        	setCustomValues(customKeys);
        	
        	List<UserDataBean> filteredUserDataList;
        	
        	/**
        	 * Tutaj inny rodzaj wyswietlenia listy hybrydowej
        	 */
        	if(sVariableExtendedAttributeValue.compareToIgnoreCase("ROLEUSERS") == 0){
        		DBManagement dbm = new DBManagement();
        		DelegatedActivitiesTable activityDelegation = dbm.GetActivityDelegationForActivity(sActivityId, sUserName);
        		if (activityDelegation != null){
        			sDelegatedUserName = activityDelegation.getUserId();
        		}
        		/**
            	 * Lista uzytkownikow zalezna od przekazanych parametrow na formatce
            	 */
        		filteredUserDataList = getUserListForRoleusers(criteria);
            	
           		return filteredUserDataList.size();
        	}
        	else if(sVariableExtendedAttributeValue.compareToIgnoreCase("USERLIST") == 0){
        		// Passes 0 for both start and limit and no ordering, keeping only the free-text
        		// query, and counts what UsersManagement returns.
        		List<User> users = UsersManagement.getUsers(0, 0, criteria.get("GetDataChooserContentServlet_parameter_query"), null, null);
        		return users.size();
        	}
        	
        	/**
        	 * Lista ze zmiennej lub zmiennych procesu
        	 */
        	List<String> filteredValueList = getValueList(criteria);
        	return filteredValueList.size();
       	
        }
        catch(Exception e)
        {
        	log.error(e.getMessage(), e);
        }
		
		return 0;
	}
}
