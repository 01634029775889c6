/*
 * Reads XPDL workflow definitions from the package manager returned by SharkFunctions and turns
 * them into flat views: activity lists, activity id-to-name maps filtered by role membership,
 * data-field id-to-name maps, process id-to-localized-name maps, and a parameter array for the
 * advanced process search. Most methods that take a process definition id first resolve the
 * package and then delegate to an overload taking an explicit Package, so callers can target one
 * package version. The all-versions methods loop over every version sharing the resolved package's
 * id and collect one map per version. Many wrappers catch exceptions, log them and return null, so
 * callers must check for null instead of expecting an exception.
 */
package com.talrarex.util.workflowData;

import com.talrarex.database.DBManagement;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.ActivitySet;
import org.enhydra.shark.xpdl.elements.ActivitySets;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.enhydra.shark.xpdl.elements.WorkflowProcesses;
import org.springframework.context.i18n.LocaleContextHolder;

public class ProcessData {

	/**
	 * Used only by search to fetch the display labels of the built-in search criteria.
	 */
	private I18N oMessage = new I18N();
	public static Logger log = Logger.getLogger(ProcessData.class);

	//Metoda  zwraca wszystkie activity dla danego process definition
	public Activities getAllActivities(WorkflowProcess workflowProcess) {
		log.debug("******************** getAllActivities( WorkflowProcess workflowProcess ) ********************");
		Activities activities = new Activities( workflowProcess );
		Activities processActivities = workflowProcess.getActivities();
		for( int i = 0; i < processActivities.size(); i++ )
			activities.add( processActivities.get( i ) );
		
		// Activities inside activity sets are not part of getActivities(); without this loop they
		// would be left out of the result.
		ActivitySets activitySets = workflowProcess.getActivitySets();
		
		for( int i = 0; i < activitySets.size(); i++ ) {
			ActivitySet activitySet = (ActivitySet)activitySets.get( i );
			for( int j = 0; j < activitySet.size(); j++ )
				activities.add( activitySet.get( j ) );			
		}
				
		return activities;		
	}
	
	/**
	 * Metoda zwraca wszystkie activity dla danego procesu.
	 * 
	 * @param sProcDefId
	 * @return
	 */
	public Activities getAllActivities(String sProcDefId) {
		
		log.debug("******************** getAllActivities( String sProcDefId ) ********************");
		// The package manager decides which package version is returned for this process
		// definition id.
		org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackageByProcessDefinitionId( sProcDefId );
		return getAllActivities(sProcDefId, pack);		
	}
	
	/**
	 * Metoda zwraca wszystkie activity dla danego procesu z podanego packaga wersji.
	 * 
	 * @param sProcDefId
	 * @param pack
	 * @return
	 */
	public Activities getAllActivities(String sProcDefId, org.enhydra.shark.xpdl.elements.Package pack) {
		
		log.debug("******************** getAllActivities( String sProcDefId, String packageId, String packageVersion ) ********************");
		
		// If pack does not define sProcDefId, workflowProcess is null and the delegated call
		// throws a NullPointerException, which is not caught here.
		WorkflowProcess workflowProcess = pack.getWorkflowProcess( sProcDefId );
		Activities activities = getAllActivities( workflowProcess );
		
		return activities;		
	}
	
	/**
	 * Returns one map per package version, in the order getAllPackageVersions returns them; for
	 * three versions the list has three maps. A version whose lookup fails contributes a null
	 * entry, because the delegated method returns null on error.
	 */
	public List<Map<String,String>> getAllProcessesActivitiesDefIdsDefNamesPairs(
			String procDefId, String userName) {
		log.debug("****************************** getAllProcessActivitiesDefIdsDefNamesPairs(String procDefId, String userName) ********************");
		
		XpdlPackageManager mgr = SharkFunctions.getPackageManager();
		org.enhydra.shark.xpdl.elements.Package pack = mgr.getPackageByProcessDefinitionId(procDefId);
		// Exceptions from these lookups, such as an unknown procDefId giving a null pack,
		// propagate from this overload and are caught only by the single-argument variant.
		List<org.enhydra.shark.xpdl.elements.Package> allPacks = mgr.getAllPackageVersions( pack.getId() );
		
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		for (org.enhydra.shark.xpdl.elements.Package p : allPacks) {
			Map<String,String> activitiesDefs = GetProcessActivitiesDefIdsDefNamesPairs(procDefId, userName, p);
			result.add(activitiesDefs);
		}
		
		return result;
	}
	
	/**
	 * A null userName disables the user filter, so every activity whose performer maps to a role
	 * is included; errors are logged and null is returned.
	 */
	public List<Map<String, String>> getAllProcessesActivitiesDefIdsDefNamesPairs(
			String procDefId) {
		log.debug("****************************** getAllProcessActivitiesDefIdsDefNamesPairs(String procDefId) ********************");
		try {
			return getAllProcessesActivitiesDefIdsDefNamesPairs(procDefId, null);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Same per-version walk as the translated variant, but each map holds the raw activity names
	 * from the XPDL instead of localized strings.
	 */
	public List<Map<String,String>> getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation(
			String procDefId, String userName) {
		log.debug("****************************** getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId, String userName) ********************");
		
		XpdlPackageManager mgr = SharkFunctions.getPackageManager();
		org.enhydra.shark.xpdl.elements.Package pack = mgr.getPackageByProcessDefinitionId(procDefId);
		List<org.enhydra.shark.xpdl.elements.Package> allPacks = mgr.getAllPackageVersions( pack.getId() );
		
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		for (org.enhydra.shark.xpdl.elements.Package p : allPacks) {
			Map<String,String> activitiesDefs = GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId, userName, p);
			result.add(activitiesDefs);
		}
		
		return result;
	}
	
	public List<Map<String, String>> getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation(
			String procDefId) {
		log.debug("****************************** getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId) ********************");
		try {
			return getAllProcessesActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId, null);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Returns the package version whose process contains actDefId, or null if none does.
	 */
	public org.enhydra.shark.xpdl.elements.Package getFirstPackageContainingActivity(
			String procDefId, String actDefId) {
		
		XpdlPackageManager mgr = SharkFunctions.getPackageManager();
		org.enhydra.shark.xpdl.elements.Package pack = mgr.getPackageByProcessDefinitionId(procDefId);
		List<org.enhydra.shark.xpdl.elements.Package> allPacks = mgr.getAllPackageVersions( pack.getId() );
		
		// Walks the version list from its last index to its first, so the first match from the end
		// of the list wins. A version that lacks procDefId gives a null currentProcess and a
		// NullPointerException on the next line.
		for (int i=allPacks.size()-1;i>=0;i--) {
			org.enhydra.shark.xpdl.elements.Package currentPack = allPacks.get(i);
			WorkflowProcess currentProcess = currentPack.getWorkflowProcess(procDefId);
			if (currentProcess.getActivity(actDefId)!=null)
				return currentPack;
		}
		
		return null;
	}
	
	/**
	 * Zwraca pary id aktywności i ich nazw.
	 * 
	 * @param procDefId
	 * @return
	 */
	public HashMap<String,String> GetProcessActivitiesDefIdsDefNamesPairs( String procDefId, String userName )
	{
		// Resolves the package from the id and delegates, so the result reflects whichever version
		// the package manager returns.
		log.debug("****************************** GetProcessActivitiesDefIdsDefNamesPairs(String procDefId, String userName) ********************");
		
		org.enhydra.shark.xpdl.elements.Package pack =
			SharkFunctions.getPackageManager().getPackageByProcessDefinitionId( procDefId);
		
		return GetProcessActivitiesDefIdsDefNamesPairs(procDefId, userName, pack);
	}
	
	public HashMap<String,String> GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation( String procDefId, String userName )
	{
		log.debug("****************************** GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId, String userName) ********************");
		
		org.enhydra.shark.xpdl.elements.Package pack =
			SharkFunctions.getPackageManager().getPackageByProcessDefinitionId( procDefId);
		
		return GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId, userName, pack);
	}
	
	public HashMap<String,String> GetProcessActivitiesDefIdsDefNamesPairs(
			String procDefId, String userName, org.enhydra.shark.xpdl.elements.Package pack) {
		log.debug("****************************** GetProcessActivitiesDefIdsDefNamesPairs( String procDefId, String userName, Package pack ) ********************");
		
		// Starts as null so that any failure below ends with null being returned rather than a
		// partial map.
		HashMap<String,String> hmActInfo = null;
		UsersManagement usersManagement = null;
		
		// The locale comes from LocaleContextHolder for the current thread, so the labels follow
		// the caller's request locale.
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		
		try
		{
			hmActInfo = new HashMap<String,String>();
			usersManagement = new UsersManagement(pack.getId());
						
			// get all activities			
			WorkflowProcess wp = pack.getWorkflowProcess( procDefId );
			// Only top-level activities are read here; activities inside activity sets are not
			// included, unlike getAllActivities.
			Activities activities = wp.getActivities();
			for( int i = 0; i < activities.size(); i++ ) {
				Activity activity = (Activity)activities.get( i );
				// The role is looked up by package, process and the activity's performer; an
				// activity with no role is skipped even when userName is null.
				Role role = ServiceFactory.getRoleService().getRole(pack.getId(), procDefId, activity.getPerformer());
				
				if (role != null) {
					ArrayList<String> allUsersForRole = usersManagement.GetAllUsersForRole(role.getId());
					// By operator precedence this reads (userName != null && (in role || equals
					// "admin" ignoring case)) || userName == null. For example "Admin" always
					// passes, "jan" passes only if listed for the role, and null passes every
					// activity that has a role.
					if (userName != null && (allUsersForRole.contains(userName) || userName.compareToIgnoreCase("admin") == 0) || userName == null) {
						// The value is the localized text for a key built from the package,
						// process and activity ids.
						hmActInfo.put( activity.getId(), xpdl.getString( XpdlKey.forPackage( pack.getId() ).forProcess( procDefId ).forActivity( activity.getId() ).getKey() ) );
					}
				}
			}		
			
			return hmActInfo;
			
		} catch( Exception e ) {
			log.error(e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Same filtering as the translated overload, but the value stored is activity.getName() and no
	 * locale is used.
	 */
	public HashMap<String,String> GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(
			String procDefId, String userName, org.enhydra.shark.xpdl.elements.Package pack) {
		log.debug("****************************** GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation( String procDefId, String userName, Package pack ) ********************");
		
		HashMap<String,String> hmActInfo = null;
		UsersManagement usersManagement = null;
		
		try
		{
			hmActInfo = new HashMap<String,String>();
			usersManagement = new UsersManagement(pack.getId());
			// get all activities			
			WorkflowProcess wp = pack.getWorkflowProcess( procDefId );
			Activities activities = wp.getActivities();
			for( int i = 0; i < activities.size(); i++ ) {
				Activity activity = (Activity)activities.get( i );
				Role role = ServiceFactory.getRoleService().getRole(pack.getId(), procDefId, activity.getPerformer());
				
				if (role != null) {
					ArrayList<String> allUsersForRole = usersManagement.GetAllUsersForRole(role.getId());
					if (userName != null && (allUsersForRole.contains(userName) || userName.compareToIgnoreCase("admin") == 0) || userName == null) {
						hmActInfo.put( activity.getId(), activity.getName());
					}
				}
			}		
			
			return hmActInfo;
			
		} catch( Exception e ) {
			log.error(e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Shortcut with no user filter; it relies on the package the manager returns for procDefId.
	 */
	public HashMap<String,String> GetProcessActivitiesDefIdsDefNamesPairs( String procDefId )
	{	
		log.debug("****************************** GetProcessActivitiesDefIdsDefNamesPairs(String procDefId) ********************");
		
		try
		{
			return GetProcessActivitiesDefIdsDefNamesPairs(procDefId, null);
		} catch( Exception e ) {
			log.error(e.getMessage(),e);
			return null;
		}
	}
	
	public HashMap<String,String> GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation( String procDefId )
	{	
		log.debug("****************************** GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(String procDefId) ********************");
		
		try
		{
			return GetProcessActivitiesDefIdsDefNamesPairsWithoutTranslation(procDefId, null);
		} catch( Exception e ) {
			log.error(e.getMessage(),e);
			return null;
		}
	}

	/**
	 * Delegates with no upper-case flags, so no criterion is marked for upper-case matching.
	 */
	public ArrayList<AdvanceSearchResult> search( ArrayList<String> activeProcVar, ArrayList<String> activeDefVar, HashMap<String,String> hmAdSearchVar, WorkflowProcess wp )
	{	
		return search(activeProcVar, activeDefVar, hmAdSearchVar, null, wp);
	}
	
	/**
	 * Builds an AdvanceVariableForm array of 18 built-in criteria followed by the process's own
	 * variables, marks each as active with an empty value, active with a supplied value, or
	 * inactive, and runs DBManagement.AdavanceProcessSearch on it.
	 */
	public ArrayList<AdvanceSearchResult> search( ArrayList<String> activeProcVar, ArrayList<String> activeDefVar, HashMap<String,String> hmAdSearchVar, HashMap<String,Boolean> hmAdSearchVarUpperCase, WorkflowProcess wp )
	{			
		Map mAllProcVar = null;
		HashMap<String,String> hmNameProcVar = new HashMap<String,String>();
		HashMap<String,Integer> hmIdxVariables = new HashMap<String,Integer>();
		AdvanceVariableForm searchVariableTab[] = null;
		ArrayList<AdvanceSearchResult> alResult = null;
		DBManagement dbm = new DBManagement();
		Vector vCountQuery = new Vector();
		Set  set = null;
		Iterator iter = null;
		// Counts filled slots; after the built-in loop it equals 18, so process variables start at
		// index 18.
		int licznik = 0;
		
		//Values
		hmNameProcVar.put("procDefId",oMessage.getString("n_a"));
		hmNameProcVar.put("processType",oMessage.getString("Typ_procesu"));	
		hmNameProcVar.put("procName",oMessage.getString("Nazwa_procesu"));
		hmNameProcVar.put("procDescr",oMessage.getString("Opis_procesu"));
		hmNameProcVar.put("procInitiator",oMessage.getString("Inicjator"));
		hmNameProcVar.put("procStateSelect",oMessage.getString("Status_procesu"));
		hmNameProcVar.put("realizationPercent",oMessage.getString("Procent_realizacji"));
		hmNameProcVar.put("procStart",oMessage.getString("Data_rozpoczecia"));
		hmNameProcVar.put("procFinish",oMessage.getString("Data_zakonczenia"));
		hmNameProcVar.put("processDeadline",oMessage.getString("Przekroczenie_terminu_w_dn"));
		hmNameProcVar.put("taskName",oMessage.getString("Nazwa_zadania"));
		hmNameProcVar.put("taskStateSelect",oMessage.getString("Status_zadania"));
		hmNameProcVar.put("taskUser",oMessage.getString("Uzytkownik"));
		hmNameProcVar.put("taskStart",oMessage.getString("Data_rozpoczecia"));
		hmNameProcVar.put("taskFinish",oMessage.getString("Data_zakonczenia"));
		hmNameProcVar.put("taskDeadline",oMessage.getString("Przekroczenie_terminu_zadania_w_dn"));
		hmNameProcVar.put("onlyActiveTask",oMessage.getString("Tylko_zadania_do_wykonania"));
		hmNameProcVar.put("onlyLoggedUserTask",oMessage.getString("Tylko_moje_zadania"));
	    
		//Index
		hmIdxVariables.put("processType",0);
		hmIdxVariables.put("procName",1);
		hmIdxVariables.put("procDescr",2);
		hmIdxVariables.put("procInitiator",3);
		hmIdxVariables.put("procStateSelect",4);
		hmIdxVariables.put("realizationPercent",5);
		hmIdxVariables.put("procStart",6);
		hmIdxVariables.put("procFinish",7);
		hmIdxVariables.put("processDeadline",8);
		hmIdxVariables.put("taskName",9);
		hmIdxVariables.put("taskStateSelect",10);
		hmIdxVariables.put("taskUser",11);
		hmIdxVariables.put("taskStart",12);
		hmIdxVariables.put("taskFinish",13);
		hmIdxVariables.put("taskDeadline",14);
		hmIdxVariables.put("onlyActiveTask",15);
		hmIdxVariables.put("onlyLoggedUserTask",16);
		hmIdxVariables.put("procDefId",17);
		
		try
		{
			// procDefId is mandatory; without it the exception is caught below and the method
			// returns null.
			if(!hmAdSearchVar.containsKey("procDefId"))
				throw new Exception("Nie podano procDefid ");
			
			mAllProcVar = wp.getAllVariables();  
			// Sized for every process variable plus the 18 built-ins. For 5 variables the array
			// has 23 slots; if 2 are skipped below, slots 21 and 22 are left null or hold a blank
			// form.
			searchVariableTab = new AdvanceVariableForm[mAllProcVar.size()+hmNameProcVar.size()];
			 				
			//wszystkie zmienne default
			set = hmNameProcVar.entrySet();
			iter = set.iterator();
			while(iter.hasNext()) 
			{
			    Map.Entry n = (Map.Entry)iter.next();
			    String VarId = (String)n.getKey();
			    int VarIdx = hmIdxVariables.get(VarId);
			    String VarName = (String)n.getValue();
				searchVariableTab[VarIdx] = new AdvanceVariableForm();
				
				// An id in activeDefVar takes precedence and gets an empty value even when
				// hmAdSearchVar also holds a value for it.
				if(activeDefVar.contains(VarId))
				{ 
					searchVariableTab[VarIdx].setName(VarId);
					searchVariableTab[VarIdx].setActive("on");
					searchVariableTab[VarIdx].setViewname(VarName);
					searchVariableTab[VarIdx].setValue("");
				}
				else if(hmAdSearchVar.containsKey(VarId))
				{
					searchVariableTab[VarIdx].setName(VarId);
					searchVariableTab[VarIdx].setActive("on");
					searchVariableTab[VarIdx].setViewname(VarName);
					searchVariableTab[VarIdx].setValue(hmAdSearchVar.get(VarId));
					// The upper-case flag is only applied to criteria that carry a supplied search
					// value.
					if (hmAdSearchVarUpperCase != null && hmAdSearchVarUpperCase.containsKey(VarId)) {
						Boolean upperCase = hmAdSearchVarUpperCase.get(VarId);
						if (upperCase != null && upperCase) {
							searchVariableTab[VarIdx].setUpperCase("on");
						}
					}
				}
				else
				{
					searchVariableTab[VarIdx].setName(VarId);
					searchVariableTab[VarIdx].setViewname(VarName);
					searchVariableTab[VarIdx].setValue("");						
				}
				
				licznik++;
			}
			 		
			//wszystkie zmienne specyficzne procesu	
			set = mAllProcVar.entrySet();
			iter = set.iterator();
			while(iter.hasNext()) 
			{
				Map.Entry n = (Map.Entry)iter.next();
				String VarId = (String)n.getKey();
				
				// Variables with no data field of this id in wp, or with an empty one, are skipped
				// without advancing licznik.
				DataField dataField = wp.getDataField( VarId );
				
				// Allocated before the checks, so a skipped variable leaves a blank form that the
				// next kept variable overwrites.
				searchVariableTab[licznik] = new AdvanceVariableForm();
				
				if( dataField != null ) {
					if(!dataField.isEmpty()) {
						String VarName = dataField.getName();
						
						if(activeProcVar.contains(VarId)) {
							searchVariableTab[licznik].setName(VarId);
							searchVariableTab[licznik].setActive("on");
							searchVariableTab[licznik].setViewname(VarName);
							searchVariableTab[licznik].setValue("");
						} else if(hmAdSearchVar.containsKey(VarId)) {
							searchVariableTab[licznik].setName(VarId);
							searchVariableTab[licznik].setActive("on");
							searchVariableTab[licznik].setViewname(VarName);
							searchVariableTab[licznik].setValue(hmAdSearchVar.get(VarId));
							if (hmAdSearchVarUpperCase != null && hmAdSearchVarUpperCase.containsKey(VarId)) {
								Boolean upperCase = hmAdSearchVarUpperCase.get(VarId);
								if (upperCase != null && upperCase) {
									searchVariableTab[licznik].setUpperCase("on");
								}
							}
						} else {
				  			searchVariableTab[licznik].setName(VarId);
				  			searchVariableTab[licznik].setViewname(VarName);
				  			searchVariableTab[licznik].setValue("");
						}
						
						licznik++;
					}
				}
			}
			// The search runs under the fixed user name "admin", with the remaining arguments
			// passed as constants.
			alResult = dbm.AdavanceProcessSearch(searchVariableTab,"admin",0,0,0, null,vCountQuery,false);
			return alResult;
	    } catch(Exception e) {
	    	// Failures are logged only at debug level, and the caller receives null.
	    	log.debug("Blad w funkcji search "+e.getMessage(),e);
	    	return null;
	    }
	}
	
	/**
	 * Resolves the package for the id and delegates; exceptions propagate to the caller.
	 */
	public static Map<String,Object> getProcessVariableIdNameMap( String sProcessDefId ) 
	throws Exception {
		org.enhydra.shark.xpdl.elements.Package pack =
		SharkFunctions.getPackageManager().getPackageByProcessDefinitionId( sProcessDefId );
		return getProcessVariableIdNameMap(sProcessDefId, pack);
	}
	
	/**
	 * Maps each data field id to its name, using only the fields declared on the process itself
	 * and not package-level fields. A process missing from pack gives a null wp and a
	 * NullPointerException.
	 */
	public static Map<String,Object> getProcessVariableIdNameMap(
			String sProcessDefId, org.enhydra.shark.xpdl.elements.Package pack) 
	throws Exception {
		WorkflowProcess wp = pack.getWorkflowProcess( sProcessDefId );
		Map<String,Object> processVariableIdNameMap = new HashMap<String,Object>();
		
		DataFields dataFields = wp.getDataFields();
		for( int no = 0; no < dataFields.size(); no++ ) {
			DataField dataField = (DataField) dataFields.get( no );
			processVariableIdNameMap.put(dataField.getId(), dataField.getName());
		}
		
		return processVariableIdNameMap;
	}
	
	/**
	 * Maps every process id in every loaded package to its localized name. If the same process id
	 * appears in several packages, the one met last in the list overwrites earlier entries; any
	 * error yields null.
	 */
	public Map<String,String> getProcessDefIdsNames() {
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		
		try {
			List<org.enhydra.shark.xpdl.elements.Package> packages = SharkFunctions.getPackageManager().getPackages();
			Map<String,String> result = new HashMap<String,String>();
			for (org.enhydra.shark.xpdl.elements.Package pack : packages) {
				WorkflowProcesses workflowProcesses = pack.getWorkflowProcesses();
				for (int i=0;i<workflowProcesses.size();i++) {
					WorkflowProcess workflowProcess = (WorkflowProcess)workflowProcesses.get(i);
					result.put(workflowProcess.getId(), xpdl.getString( XpdlKey.forPackage( pack.getId() ).forProcess( workflowProcess.getId() ).getKey() ) );
				}
			}
			return result;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}
	
}
