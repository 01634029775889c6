/*
 * Renders a saved advanced-search view as a Struts action. It builds lookup maps for eighteen
 * built-in search fields at slots 0 to 17, and appends any workflow-process data fields from slot
 * 18 on. It fills a shared variable array from the view's stored rows, enriched with XPDL metadata
 * when a process definition is chosen. When the view asks for it, it runs the search and counts
 * the results. It then checks access and publishes everything as request and session attributes
 * for the result page.
 */
package com.talrarex.struts.action;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.ActionButtons;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.AdvanceVariableListComp;
import com.talrarex.util.Authorization;
import com.talrarex.util.ProcesType;
import com.talrarex.util.SearchProcessVariable;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.talrarex.util.UsersManagement;
import com.talrarex.util.workflowData.ActivityData;
import com.valdador.pwfl.web.support.distinction.DistinctionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataType;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Struts action that loads the view named by m_sViewId, optionally runs its stored search, and
 * forwards to showResult; without a view id it forwards to showSearchForm.
 */
public class SearchAdvanceUserViewAction extends Action {
	/**
	 * Id of the saved search view to render; execute reads it once, and when it is null no view is
	 * loaded and the search form is shown instead.
	 */
	public String m_sViewId = null;
	public static Logger log = Logger.getLogger(SearchAdvanceUserViewAction.class);
	public static Logger performanceLog = Logger.getLogger("PerformanceLog");
	/**
	 * Receives a warning when a user without the System right opens a view that is not among their
	 * own advanceSearch views.
	 */
	public static Logger securityLog = Logger.getLogger("Security");

	/**
	 * Returns welcome with no logged-in session, showErrorMessage on denied access, showResult
	 * after loading a view, and showSearchForm when no view id is set or any exception is thrown.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		log.debug("******************************SearchAdvanceUserViewAction********************"); 
		// Start time; the performance log entry before the showResult forward reports the elapsed
		// milliseconds since this point.
		Date dt = new Date();
		// oMessage supplies labels for built-in fields and list entries; xpdl supplies labels for
		// process data fields.
		I18N oMessage = new I18N(request);
        I18Nxpdl xpdl = new I18Nxpdl(request);

		DynaActionForm advanceSearchForm = null;
		if ( form instanceof DynaActionForm){
			advanceSearchForm = (DynaActionForm) form;	
		}
		
		try{
			
			// Passing false means no new session is created, so an anonymous request is sent to
			// welcome.
			HttpSession session = request.getSession(false); 
			if( session == null || session.getAttribute("username")  == null ){
				return mapping.findForward("welcome");
			}

			String userName = (String)session.getAttribute( "username" );
			
			// Paging and sort values stay at 0 and empty in this action, so the search below
			// always fetches the first page with the default ordering.
			int iMaxPageSize = 0;
			int iOffset = 0;
			int iPageNr = 0;
			int iSortColumnNr = 0;
			int iSortOrderType = 0;
			String sSortColumnName = "";
			
			DBManagement dbm = new DBManagement();
			
						//pobieram rozmiar strony z tabeli uzytkownikow
		int iPageSize = UsersManagement.getUserDefinedPageSize(userName);
		
	    // Cleared so that values left by an earlier request do not carry into this view.
	    session.setAttribute("m_bExternalSearch", null);
	    session.setAttribute("hmUserSearchVariables", null);
		
		
		// Maps a field name to its slot in the variable array; the view-name, type, subtype,
		// list-value and list-key maps are all keyed by the same names.
		HashMap <String, Integer> hmVariables = new HashMap<String, Integer>();
		HashMap <String, String> hmVariablesViewName = new HashMap<String, String>();
		HashMap <String, String> hmVariablesTypes = new HashMap<String, String>();
		HashMap <String, String> hmVariablesSubTypes = new HashMap<String, String>();
		HashMap <String, String[]> hmVariablesListValues = new HashMap<String, String[]>();
        HashMap <String, String[]> hmVariablesListKeys = new HashMap<String, String[]>();
		
		// Fixed slots: later code reads slot 0 (process type), 9 (task name) and 17 (process
		// definition id) directly by index.
		hmVariables.put("processType", 0);
		hmVariables.put("procName", 1);
		hmVariables.put("procDescr", 2);
		hmVariables.put("procInitiator", 3);
		hmVariables.put("procStateSelect", 4);
		hmVariables.put("realizationPercent", 5);
		hmVariables.put("procStart", 6);
		hmVariables.put("procFinish", 7);
		hmVariables.put("processDeadline", 8);
		hmVariables.put("taskName", 9);
		hmVariables.put("taskStateSelect", 10);
		hmVariables.put("taskUser", 11);
		hmVariables.put("taskStart", 12);
		hmVariables.put("taskFinish", 13);
		hmVariables.put("taskDeadline", 14);
		hmVariables.put("onlyActiveTask", 15);
		hmVariables.put("onlyLoggedUserTask", 16);
		hmVariables.put("procDefId", 17);
		
		hmVariablesViewName.put("processType", oMessage.getString("Typ_procesu"));
		hmVariablesViewName.put("procName", oMessage.getString("Nazwa_procesu"));
		hmVariablesViewName.put("procDescr", oMessage.getString("Opis_procesu"));
		hmVariablesViewName.put("procInitiator", oMessage.getString("Inicjator"));
		hmVariablesViewName.put("procStateSelect", oMessage.getString("Status_procesu"));
		hmVariablesViewName.put("realizationPercent", oMessage.getString("Procent_realizacji"));
		hmVariablesViewName.put("procStart", oMessage.getString("Data_rozpoczecia"));
		hmVariablesViewName.put("procFinish", oMessage.getString("Data_zakonczenia"));
		hmVariablesViewName.put("processDeadline", oMessage.getString("Przekroczenie_terminu_w_dn"));
		hmVariablesViewName.put("taskName", oMessage.getString("Nazwa_zadania"));
		hmVariablesViewName.put("taskStateSelect", oMessage.getString("Status_zadania"));
		hmVariablesViewName.put("taskUser", oMessage.getString("Uzytkownik"));
		hmVariablesViewName.put("taskStart", oMessage.getString("Data_rozpoczecia"));
		hmVariablesViewName.put("taskFinish", oMessage.getString("Data_zakonczenia"));
		hmVariablesViewName.put("taskDeadline", oMessage.getString("Przekroczenie_terminu_zadania_w_dn"));
		hmVariablesViewName.put("onlyActiveTask", oMessage.getString("Tylko_zadania_do_wykonania"));
		hmVariablesViewName.put("onlyLoggedUserTask", oMessage.getString("Tylko_moje_zadania"));
		hmVariablesViewName.put("procDefId", oMessage.getString("n_a"));
		
		// onlyActiveTask and onlyLoggedUserTask get no type here, so the active-field loop gives
		// them a null type instead of STRING.
		hmVariablesTypes.put("processType", "STRING");
		hmVariablesTypes.put("procName", "STRING");
		hmVariablesTypes.put("procDescr", "STRING");
		hmVariablesTypes.put("procInitiator", "STRING");
		hmVariablesTypes.put("procStateSelect", "STRING");
		hmVariablesTypes.put("realizationPercent", "STRING");
		hmVariablesTypes.put("procStart", "DATE");
		hmVariablesTypes.put("procFinish", "DATE");
		hmVariablesTypes.put("processDeadline", "INTEGER");
		hmVariablesTypes.put("taskName", "STRING");
		hmVariablesTypes.put("taskStateSelect", "STRING");
		hmVariablesTypes.put("taskUser", "STRING");
		hmVariablesTypes.put("taskStart", "DATE");
		hmVariablesTypes.put("taskFinish", "DATE");
		hmVariablesTypes.put("taskDeadline", "INTEGER");
		hmVariablesTypes.put("procDefId", "STRING");


		hmVariablesSubTypes.put("procStateSelect","LISTBOX");
		hmVariablesSubTypes.put("taskStateSelect","LISTBOX");
		hmVariablesSubTypes.put("processType","LISTBOX");

		
		// List labels and list keys are paired by index, so each label array must stay the same
		// length and order as its key array.
		hmVariablesListValues.put("procStateSelect", new String[] {
					oMessage.getString("Uruchomiony"), 
					oMessage.getString("Oczekujacy_na_uruchomienie"),
					oMessage.getString("Zawieszony"), 
					oMessage.getString("Zakonczony"), 
					oMessage.getString("Przerwany"), 
					oMessage.getString("Anulowany") });
		hmVariablesListValues.put("taskStateSelect", new String[] { 
					oMessage.getString("Uruchomione"), 
					oMessage.getString("Oczekujace_na_uruchomienie"), 
					oMessage.getString("Zawieszone"), 
					oMessage.getString("Otwarte"), 
					oMessage.getString("Zakonczone"), 
					oMessage.getString("Przerwane"), 
					oMessage.getString("Anulowane") });
		
		hmVariablesListKeys.put("procStateSelect", new String[] {
		                "open.running", 
		                "open.not_running.not_started",
		                "open.not_running.suspended", 
		                "closed.completed", 
		                "closed.terminated", 
		                "closed.aborted"
		                } );
		// This list has seven entries against six for processes; the fourth key, "open%", is not a
		// single full state name like the others.
		hmVariablesListKeys.put("taskStateSelect", new String[] {
		                "open.running", 
		                "open.not_running.not_started",
		                "open.not_running.suspended", 
		                "open%", 
		                "closed.completed", 
		                "closed.terminated", 
		                "closed.aborted"
		                });
		

		
		List<ProcesType> alNewProcTypes = new ArrayList<ProcesType>();
		// Keeps only the process types the user may view; a checkRight result of 0 counts as
		// granted, which matches the adminMode test near the end.
		List<ProcesType> alProcTypes = SearchProcessVariable.SearchProcessesTypes(request);
		for (int i = 0; i < alProcTypes.size(); i++){
			ProcesType procType = alProcTypes.get(i);
			if ( Authorization.checkRight("System.Workflow.Processes.view." + procType.getSProcTypeId(), userName, false, false) == 0 ){
				alNewProcTypes.add(procType);
			}
		}
		// The filtered types become the processType listbox, with type names as labels and type
		// ids as keys.
		String processTypeValues[] = new String[alNewProcTypes.size()];
		String processTypeKeys[] = new String[alNewProcTypes.size()];

		for (int i = 0; i < processTypeValues.length; i++){
			processTypeValues[i] = alNewProcTypes.get(i).getSProcTypeName();
			processTypeKeys[i] = alNewProcTypes.get(i).getSProcTypeId();
		}
	
		hmVariablesListValues.put("processType", processTypeValues);
		hmVariablesListKeys.put("processType", processTypeKeys);
		
		
		//pozycja poczatkowa dla wlasnych zmiennych
		int iStartVarNr = 18;
		// Counts stored view rows that matched a known slot; it is compared with iStartVarNr after
		// the loop.
		int iLicznik = 0;
		
		if( m_sViewId != null ){
			String sViewId = m_sViewId;
			
			com.talrarex.database.UserSearchViewTable userSearchViewTable = dbm.getUserSearchView(
					sViewId);
			
			log.debug("Nazwa widoku "+userSearchViewTable.getViewName());
			
			com.talrarex.struts.form.AdvanceVariableForm[] searchVariable = null;
			ArrayList<AdvanceVariableForm> alSortedSearchVariableForm = new ArrayList<AdvanceVariableForm>();
				
			//tablica zmiennych
			if(advanceSearchForm!=null){
				searchVariable = (com.talrarex.struts.form.AdvanceVariableForm[]) 
						advanceSearchForm.get("variable");
			}else{
				advanceSearchForm = new DynaActionForm();
				searchVariable = new com.talrarex.struts.form.AdvanceVariableForm[com.talrarex.struts.form.AdvanceVariableForm
				   .CONST_INT_ADVANCE_FORM_SIZE];
				advanceSearchForm.getMap().put("variable", searchVariable);
			}
			
			//wypelnienie zmiennych zdefiniowanych w asystencie
			ArrayList alAdvVariables = dbm.GetAllAdvanceSearchVariableInView(sViewId);
			// Defaults to FALSE and switches to TRUE only when the stored procDefId value is
			// non-empty.
			request.setAttribute("showVariables", "FALSE");
            
			String sProcDefId = "";
			WorkflowProcess wp = null;
			org.enhydra.shark.xpdl.elements.Package pack = null;

			// Rows are processed in database order, and that order matters: a process data field
			// is only recognised, and only gets XPDL metadata, if the procDefId row came earlier
			// and registered it. A row whose name is not yet in hmVariables is skipped.
			for(int i=0; i < alAdvVariables.size(); i++){
				AdvanceSearchVariableTable advSearchVariable = (AdvanceSearchVariableTable)alAdvVariables.get(i);
				log.debug("Readed from DB:"+advSearchVariable.getName()+", "+
						advSearchVariable.getActive()+", "+
						advSearchVariable.getValue()+", "+
						advSearchVariable.getValue2()+", "+
						advSearchVariable.getSortType()+", "+
						advSearchVariable.getPosition()+","+
						advSearchVariable.getUppercase()
						);
				String sName = advSearchVariable.getName();
				String variableViewName = "";
				String variableType = "";
				String variableSubType = "";
				if(sName!=null && sName.compareToIgnoreCase("")!=0){
					Integer iIntObj = hmVariables.get(sName);
					if(iIntObj!=null){
						int iPos = iIntObj.intValue();

						// The procDefId row loads the process package and definition into pack and
						// wp, which later rows use for metadata.
						if( sName.compareToIgnoreCase("procDefId")==0 ){
							String sValue = advSearchVariable.getValue();
							sProcDefId = sValue;
							if ( !Tools.isNullOrEmpty(sProcDefId)){
								pack = SharkFunctions.getPackageManager()
	            					        .getPackageByProcessDefinitionId( sProcDefId );
	            	               	wp = pack.getWorkflowProcess( sProcDefId );
							}
							
							if( sValue!=null && sValue.compareToIgnoreCase("")!=0 ){
								request.setAttribute("showVariables", "TRUE");
								
								ShowVariablesAction showVariablesAction = new ShowVariablesAction();
								// Each non-null process variable takes the next free slot from 18
								// upward; for example, three variables take slots 18, 19 and 20,
								// leaving iStartVarNr at 21. Null entries use no slot.
								ArrayList alVariables = showVariablesAction.GetVarablesForProcess(sValue);

								for(int p=0; p < alVariables.size(); p++){
									ActivityVariable actVar = (ActivityVariable)alVariables.get(p);
									if(actVar!=null){
										hmVariables.put(actVar.getM_sVariableName(), iStartVarNr);
										actVar.setXpdl(xpdl);
										iStartVarNr += 1;
									}
								}
								int iVarSetLength = alVariables.size();
								
								// Provisional; these attributes are overwritten after the loop
								// with the sorted list of active fields.
								request.setAttribute("variableList", alVariables);
								request.setAttribute("VariableCount", iVarSetLength);
							}
						}

						// Slots not supplied by the submitted form are created on first use.
						if( searchVariable[iPos]==null ){
							searchVariable[iPos] = new AdvanceVariableForm();
						}
						iLicznik += 1;
						

						String sVariableName = advSearchVariable.getName();
						// A name found as a data field of the loaded process takes its label,
						// basic type, SUBTYPE and VALUES from the XPDL definition.
						if(wp!=null) {
	                    DataField dataField = 
	                	 wp.getDataField( sVariableName );
	                		
	                    if(dataField!=null) {
	                    	variableViewName = xpdl.getString(
								XpdlKey.forPackage(pack.getId())
								.forProcess(sProcDefId)
								.forDataField(sVariableName)
								.getKey());

	                		ExtendedAttributes variableExtendedAttributes = 
	                			dataField.getExtendedAttributes();
	                		DataType dtType = dataField.getDataType();
	                		
	                		variableType = dtType.getDataTypes().getBasicType().getType().toString();
	                		
	                        if( variableExtendedAttributes.containsElement("SUBTYPE") ) {
		                	    	ExtendedAttribute ea = 
		                	    		variableExtendedAttributes.getFirstExtendedAttributeForName("SUBTYPE");
		                		variableSubType = ea.getVValue();
	                		}
	                        if( variableExtendedAttributes.containsElement("VALUES")) {
	                		
		                	    	ExtendedAttribute ea = 
		                	    		variableExtendedAttributes.getFirstExtendedAttributeForName("VALUES");
		                		String sValues = ea.getVValue(); 
		                		// VALUES is split on newlines, so "A\nB" becomes the label list
		                		// and the key list ["A", "B"]. A value that starts with '<' and
		                		// whose first '>' is its last character, such as "<x>", clears the
		                		// subtype and stores no list.
		                		String[] sVal = sValues.split("\n");
                		
		                		if( sValues.indexOf('<')==0 && sValues.indexOf('>') == sValues.length()-1){
		                	    		variableSubType = "";
		                		}else{
		                			hmVariablesListValues.put(sVariableName, sVal);
		                			hmVariablesListKeys.put(sVariableName, sVal);
		                		}
	                		}
	                        // Stored even when empty, so a data field never keeps a subtype from
	                        // another source.
	                        hmVariablesSubTypes.put(sVariableName,variableSubType);
	                    }
						}
						
						// Built-in types stay unless the XPDL gave a type.
						if( variableType.compareToIgnoreCase("")!=0 ){ 
							hmVariablesTypes.put(sVariableName,variableType);
						}
				
						// Without an XPDL label the built-in label is used; a name with neither
						// gets null.
						if( variableViewName.compareToIgnoreCase("")!=0 ){
							hmVariablesViewName.put(sVariableName, variableViewName);
						}else{
							variableViewName = hmVariablesViewName.get(sVariableName);
						}
						
						// Copies the stored row onto its slot; the same form object is also added
						// to the list that gets sorted.
						searchVariable[iPos].setName(sVariableName);
						searchVariable[iPos].setViewname(variableViewName);

						searchVariable[iPos].setValue( advSearchVariable.getValue() );
						searchVariable[iPos].setValue2( advSearchVariable.getValue2() );
						searchVariable[iPos].setPosition( advSearchVariable.getPosition() );
						searchVariable[iPos].setActive( advSearchVariable.getActive() );
						searchVariable[iPos].setSortType( advSearchVariable.getSortType() );
						searchVariable[iPos].setUpperCase( advSearchVariable.getUppercase() );
						
						//dodanie do sortowanej listy
						alSortedSearchVariableForm.add(searchVariable[iPos]);
						
					}
				}
			}
			// When the matched-row count differs from the number of known slots, each empty slot
			// below iStartVarNr gets a placeholder form with the n_a label, so the direct reads of
			// slots 0, 9 and 17 below find a form there.
			if( iLicznik != iStartVarNr){
				String sVariableName = "";
				for(int t=0; t < iStartVarNr; t++){
					if( searchVariable[t]==null ){
						searchVariable[t] = new AdvanceVariableForm();
						sVariableName = oMessage.getString("n_a");
						searchVariable[t].setName(sVariableName);
					}
				}
			}
			
			AdvanceVariableListComp avc = new AdvanceVariableListComp();
			// The order of fields on the page and in the result columns comes from
			// AdvanceVariableListComp.
			Collections.sort( alSortedSearchVariableForm, avc );
			//zmienne per proces
			ArrayList<ActivityVariable> alSortedVariableList = new ArrayList<ActivityVariable>();
			for(int i=0; i<alSortedSearchVariableForm.size(); i++){
				AdvanceVariableForm advSearchVariable = alSortedSearchVariableForm.get(i);
				// Only fields whose active flag is exactly "on" become display variables.
				if( advSearchVariable.getActive() != null && 
							advSearchVariable.getActive().compareTo("on")==0 ){
					String sName = advSearchVariable.getName();
					String sType = "STRING";
					String sSubType = "";
					String sViewName = "";
					
					String[] asValueList = null;
					String[] asKeyList = null;
					// A name missing from hmVariables keeps type STRING, an empty label and no
					// list.
					if ( hmVariables.containsKey(sName) ){
						sViewName =  hmVariablesViewName.get(sName);
						sType = hmVariablesTypes.get(sName);
						sSubType = hmVariablesSubTypes.get(sName);
						log.debug("sName:"+sName);
						asValueList = hmVariablesListValues.get(sName);
						asKeyList = hmVariablesListKeys.get(sName);
					}
					ActivityVariable actVar = new ActivityVariable(sName,sViewName,"");
					actVar.setM_sSubType(sSubType);
					actVar.setM_sVariableType(sType);
					actVar.setM_sValueList(asValueList);
					actVar.setM_sKeyList(asKeyList);
					//identyfikator definicji procesu z pola procDefId
					actVar.setProcDefId(searchVariable[17].getValue());
					alSortedVariableList.add(actVar);
				}
			}
			
			int iVarSetLength = alSortedVariableList.size();
			request.setAttribute("variableList", alSortedVariableList);
			request.setAttribute("VariableCount", iVarSetLength);
			
			
			
			String sShowSearchResultOnResult = userSearchViewTable.getShowSearchResultOnResult();
			// The search runs only when the view's flag is "true", ignoring case; otherwise
			// alResult stays null and the page count is 0.
			boolean bShowSearchResultOnResult = Boolean.FALSE;
			if(sShowSearchResultOnResult!=null && sShowSearchResultOnResult.compareToIgnoreCase("true")==0){
				bShowSearchResultOnResult = Boolean.TRUE;	
			}
			
			Vector vCountQuery = new Vector();
			ArrayList<AdvanceSearchResult> alResult = null;
			if (bShowSearchResultOnResult==Boolean.TRUE){
                // The search is expected to leave a count query at index 0 of vCountQuery; it is
                // read back to compute the total number of matching rows.
                alResult = dbm.AdavanceProcessSearch( searchVariable, userName, iPageSize, iOffset, iSortOrderType,
                								sSortColumnName,vCountQuery,false, request);

				request.setAttribute("showSearchResultOnResult", "TRUE");
			}else{
				request.setAttribute("showSearchResultOnResult", "FALSE");
			}
			
			if ( alResult != null ){
				String sCountQuery = (String)vCountQuery.get(0);
				iMaxPageSize = dbm.getSizeAdavanceProcessSearch(searchVariable, userName, sCountQuery);
			}else{
				iMaxPageSize = 0;	
			}
			
			String sShowForm = userSearchViewTable.getShowFormOnResult();
			if(sShowForm!=null && sShowForm.compareToIgnoreCase("true")==0){
				request.setAttribute("showForm", "TRUE");	
			}else{
				request.setAttribute("showForm","FALSE");
			}
			
			String sAcceptManyTasks = userSearchViewTable.getAcceptManyTasks();
			
			// For views that accept many tasks, extra buttons are looked up for the task name in
			// slot 9 and a process definition id chosen from slots 17 and 0.
			if (sAcceptManyTasks!=null && sAcceptManyTasks.compareToIgnoreCase("true")==0) {
				request.setAttribute("acceptManyTasks", "TRUE");
				session.setAttribute("acceptManyTasks", "TRUE");
				request.setAttribute("confirmButton", "TRUE");
				//pobieram additionalButtons
				ActivityData activityData = new ActivityData();
				String activityNameTMP = searchVariable[9].getValue();
				String processDefIdTMP1 = searchVariable[17].getValue();
				String processDefIdTMP2 = searchVariable[0].getValue();
				String processDefIdTMP = "";
				// If both ids are non-empty and equal, that id is used; if only one is non-empty,
				// that one is used. If both are non-empty but differ, for example "p1" and "p2",
				// the id stays empty.
				if ( ( processDefIdTMP1 != null && processDefIdTMP2 != null ) && ( ( processDefIdTMP1.length() > 0 && processDefIdTMP2.length() > 0 ) && processDefIdTMP1.compareTo(processDefIdTMP2) == 0 ) ) {
					processDefIdTMP = processDefIdTMP.concat(processDefIdTMP1);
				} else if ( processDefIdTMP1 != null && processDefIdTMP1.length() > 0 && ( processDefIdTMP2 == null || ( processDefIdTMP2 != null && processDefIdTMP2.length() <= 0 ) ) ) {
					processDefIdTMP = processDefIdTMP.concat(processDefIdTMP1);
				} else if ( processDefIdTMP2 != null && processDefIdTMP2.length() > 0 && ( processDefIdTMP1 == null || ( processDefIdTMP1 != null && processDefIdTMP1.length() <= 0 ) ) ) {
					processDefIdTMP = processDefIdTMP.concat(processDefIdTMP2);
				}
				List<ActionButtons> alAdditionalButtons = activityData.GetActivityAdditionalButtonsByActivityName(
						processDefIdTMP, activityNameTMP);
				
				// Each button is tagged with the chosen id so its own request can name the process
				// definition.
				for (ActionButtons actionButtons : alAdditionalButtons) {
					actionButtons.setProcessDefId(processDefIdTMP);
				}
				request.setAttribute("alAdditionalButtons", alAdditionalButtons);
				// Any additional button replaces the plain confirm button.
				if ( alAdditionalButtons != null && alAdditionalButtons.size() > 0 ) {
					request.setAttribute("confirmButton", "FALSE");
				}
				
			} else {
				request.setAttribute("acceptManyTasks", "FALSE");
				session.setAttribute("acceptManyTasks", "FALSE");
			}
			
			
        	
			// A non-zero result means the user lacks the System right. Such a user may only open a
			// view whose id, compared as a string, is one of their own advanceSearch views;
			// otherwise the attempt is logged and an error page is shown.
			int iAdmRight = Authorization.checkRight(
					"System",
					userName,
					false, false);
			
        	if(iAdmRight!=0) {
	        	ArrayList<UserSearchViewTable> alUserViews = dbm.GetAllUserSearchViewsForUserSource(
	        			userName,
	        			"advanceSearch");
	        	
	        	boolean check = false;
	        	for(UserSearchViewTable object : alUserViews) {
	        		if(object.getId().toString().equals(m_sViewId)) {
	        			check = true;
	        			break;
	        		}
	        	}
	        	
	        	if(!check) {
	        		securityLog.warn("Próba dostępu do chronionego widoku: użytkownik: "+ userName +", idWidoku: "+ m_sViewId);
			    	request.setAttribute("message", oMessage.getString("Brak_uprawnien"));
			    	return mapping.findForward("showErrorMessage");
			    }
        	}
			request.setAttribute("requestSource", "SearchAdvanceUserViewAction");
			
			
			
			if(iAdmRight==0) request.setAttribute("adminMode", "TRUE");
			else request.setAttribute("adminMode", "FALSE");
			
			// A failure while distinguishing result values is logged and does not stop the page
			// from rendering.
			if(CollectionUtils.isNotEmpty(alResult) && StringUtils.isNotEmpty(sViewId)) {
				try {
					DistinctionUtil.distinguishValues(alResult, sViewId);
				} catch(Exception e) {
					log.error(e.getMessage(), e);
				}
			}
			
			I18NCustom i18n = new I18NCustom(LocaleContextHolder.getLocale());
			// The request gets the localized view name, while the session keeps the raw stored
			// name.
			request.setAttribute("viewName", i18n.getStringSilent(userSearchViewTable.getViewName()));
			session.setAttribute("viewName", userSearchViewTable.getViewName());
        	request.setAttribute("viewDescription", userSearchViewTable.getViewDescr());             	
			request.setAttribute("searchVariable", alSortedSearchVariableForm);
			request.setAttribute("viewId", sViewId);
			session.setAttribute("viewId", sViewId);
			request.setAttribute("alResult", alResult);
			// iMaxPageSize holds the total match count rather than a page size; it is passed as a
			// string and also stored in the session as iAmount.
			request.setAttribute("iMaxPageSize", new Integer(iMaxPageSize).toString());
        	request.setAttribute("iPageSize", new Integer(iPageSize).toString());
        	session.setAttribute("iAmount", new Integer(iMaxPageSize).toString());
        	
        	// The form, including the variable array filled above, stays in the session for later
        	// requests.
        	session.setAttribute("advanceSearchBean", advanceSearchForm);
        	
        	Date dt4 = new Date();
        	performanceLog.debug("|SearchAdvanceUserView|"+userName+"|"+sViewId+"|"+userSearchViewTable.getViewName()+"|"+(dt4.getTime()-dt.getTime()));
			return mapping.findForward("showResult");
		}
		
		// Reached only when m_sViewId is null.
		return mapping.findForward("showSearchForm");		
		
		} catch( Exception e ){
			log.error("Exception:" + e.getLocalizedMessage() );
			return mapping.findForward("showSearchForm");			
		}
				
	}
}
