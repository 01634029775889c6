/*
 * Prepares the advanced process-search form, optionally pre-filled from a saved user search view.
 * It first collects the process types the user may view, records the largest variable count among
 * their definitions and sorts them by name. The view id comes from the "viewId" request parameter,
 * or from m_sViewId when that is absent or empty. With no view the view attributes are cleared and
 * an empty form is shown. With a view, each saved search variable is copied into a fixed slot of
 * the form's "variable" or "extra" array and the view's display flags are published to the request
 * and session. Any exception triggers one retry without a view, marked by a request attribute.
 */
package com.talrarex.struts.action;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.Authorization;
import com.talrarex.util.ProcesType;
import com.talrarex.util.SearchProcessVariable;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.license.LicenseService;
import com.valdador.pwfl.util.SpringContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

public class UseUserSearchViewVariablesAction extends Action{
	
	static public Logger log=Logger.getLogger( UseUserSearchViewVariablesAction.class );
	/**
	 * Looked up from the Spring context when each instance is constructed, including the instance
	 * created for a retry.
	 */
	private LicenseService licenseService  = SpringContext.getBean(LicenseService.class);
	
	/**
	 * Fallback view id, used when the request carries no non-empty "viewId" parameter; the retry
	 * path sets it to "" on its fresh instance.
	 */
	private String m_sViewId = "";
	
	/**
	 * Request attribute whose presence means the single retry has already started.
	 */
	private static final String RETRY_ATTRIBUTE = "useUserSearchViewVariablesRetry";
	
	public String getM_sViewId() {
		return m_sViewId;
	}

	public void setM_sViewId(String viewId) {
		m_sViewId = viewId;
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
	{  	    
		log.debug("******************************UseUserSearchViewVariablesAction********************");
		
		try{
			
			DynaActionForm advanceSearchForm = null;

			// A form of another type is replaced by a new DynaActionForm holding a "variable"
			// array of the standard advanced-form size.
			if( form instanceof DynaActionForm )
				advanceSearchForm = (DynaActionForm) form;
			else{
				advanceSearchForm = new DynaActionForm();
				AdvanceVariableForm searchVariable[] = new AdvanceVariableForm[AdvanceVariableForm.CONST_INT_ADVANCE_FORM_SIZE];
				advanceSearchForm.getMap().put( "variable",searchVariable );
			}
			
			int iMax = 0;
			
			HttpSession session=request.getSession(false);
		    if(session==null || session.getAttribute("username")==null)
				return mapping.findForward("disconnect");
		    String sUserName = (String)session.getAttribute("username");
		    			
			List<ProcesType> alNewProcTypes 	= new ArrayList<ProcesType>();
			List<ProcesType> alProcTypes 		= SearchProcessVariable.SearchProcessesTypes(request);
			
			// Maps each built-in search field name to its fixed slot 0–17 in the form's "variable"
			// array; process-specific variables are later given slots from 18 upward.
			HashMap<String, Integer> hmVariables = new HashMap<String, Integer>();
			hmVariables.put("processType", 			0);
			hmVariables.put("procName", 			1);
			hmVariables.put("procDescr", 			2);
			hmVariables.put("procInitiator", 		3);
			hmVariables.put("procStateSelect", 		4);
			hmVariables.put("realizationPercent",	5);
			hmVariables.put("procStart", 			6);
			hmVariables.put("procFinish",	 		7);
			hmVariables.put("processDeadline", 		8);
			hmVariables.put("taskName", 			9);
			hmVariables.put("taskStateSelect", 		10);
			hmVariables.put("taskUser", 			11);
			hmVariables.put("taskStart", 			12);
			hmVariables.put("taskFinish", 			13);
			hmVariables.put("taskDeadline", 		14);
			hmVariables.put("onlyActiveTask", 		15);
			hmVariables.put("onlyLoggedUserTask", 	16);
			hmVariables.put("procDefId", 			17);

			HashMap<String, Integer> extraVariables = new HashMap<String, Integer>();
			// Names of extra search fields and their slots in the form's "extra" array.
			extraVariables.put("process-search-documents-preview", 0);

			int iStartVarNr = 18;
			
			Connection con = null;

			try {
				con = DBManagement.ConnectToDB();
				// Only process types whose view right check returns 0 are kept; iMax becomes the
				// largest variable count among them, for example 9 for kept definitions with 4, 9
				// and 6 variables.
				for (int i = 0; i < alProcTypes.size(); i++){
					ProcesType procType = alProcTypes.get(i);
		
					if (Authorization.CheckRight("System.Workflow.Processes.view."+procType.getSProcTypeId(), sUserName, false, con) == 0){
						alNewProcTypes.add(procType);
						WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(procType.getSProcTypeId(), procType.getSPackageId());
						if (wp.getAllVariables().size() > iMax)
							iMax = wp.getAllVariables().size();
					}
				}
				
				sortProcessesByName(alNewProcTypes);
			} finally {
				// Closes the connection even when a right check or definition lookup throws.
				DBManagement.CloseConnection(con);
			}

			// During a retry the request parameter is ignored, so the id falls back to m_sViewId,
			// which is empty on the retry instance.
			String sViewId = request.getAttribute(RETRY_ATTRIBUTE) != null ? null : request.getParameter( "viewId" );
			
			if(sViewId==null || sViewId.compareToIgnoreCase("")==0){
				sViewId = m_sViewId;
			}
			
			/**
			 * Check, if current user has right to add view to other users
			 */
			int iAdmRight = Authorization.CheckRight("System.Workflow.Processes", sUserName, false);
			
			// Only result 0 counts as granted for saving views on behalf of others.
			if (iAdmRight == 0){
				request.setAttribute("acceptManyTasksViewSave", "TRUE");
			}
			else{
				request.setAttribute("acceptManyTasksViewSave", "FALSE");
			}
			
			request.setAttribute("documentsPreviewEnabled", licenseService.hasFeature("process-search-documents-preview"));
			
			if(sViewId==null || sViewId.compareToIgnoreCase("")==0){
				AdvanceVariableForm[] searchVariable = (AdvanceVariableForm[])advanceSearchForm.get("variable");
		
				for( int i=1; i<7; i++) {
				}
				
				// Clears view values in both request and session so a previously opened view does
				// not carry over into the empty form.
				request.setAttribute("acceptManyTasks", "FALSE");
				session.setAttribute("acceptManyTasks", "FALSE");
		
				request.setAttribute("viewId",null);
				session.setAttribute("viewId",null);
				
				request.setAttribute("viewName",null);
				session.setAttribute("viewName",null);
				request.setAttribute("showSearchResultOnResult","TRUE");
			
				request.setAttribute("viewDescription",null);
				
				request.setAttribute("VariableCount",iMax);
				session.setAttribute("procTypes",alNewProcTypes);
		
				return mapping.findForward("showAdvanceSearchForm");
			}else{
				DBManagement dbm = new DBManagement();
				UserSearchViewTable usvt = dbm.getUserSearchView(sViewId);
				AdvanceVariableForm[] searchVariable = (AdvanceVariableForm[])advanceSearchForm.get("variable");
				AdvanceVariableForm[] extraSearchVariable = (AdvanceVariableForm[])advanceSearchForm.get("extra");
				ArrayList alAdvVariables = dbm.GetAllAdvanceSearchVariableInView(sViewId);
		
				request.setAttribute("showVariables", "FALSE");
				
				// Each saved variable with a non-empty name goes to its fixed slot, or to an extra
				// slot if it is flagged extra and its extra name is known; all others are ignored.
				for(int i=0; i<alAdvVariables.size(); i++){
					AdvanceSearchVariableTable advSearchVariable = (AdvanceSearchVariableTable)alAdvVariables.get(i);
					
					log.debug("Readed from DB:" + advSearchVariable.getName() + ", " + advSearchVariable.getActive() + ", " + advSearchVariable.getValue() + ", " + advSearchVariable.getValue2() + ", " + advSearchVariable.getSortType() + ", " + advSearchVariable.getPosition() + "," + advSearchVariable.getPosition() );
					
					String sName = advSearchVariable.getName();
					if( sName != null && sName.compareToIgnoreCase("") != 0 ){
						Integer iIntObj = hmVariables.get(sName);
						if (iIntObj != null){
							int iPos = iIntObj.intValue();
							
							// A saved process definition id loads that process's variables and
							// appends them to hmVariables in list order, so three variables get
							// slots 18, 19 and 20. Only saved variables processed after this entry
							// can use those new slots.
							if (sName.compareToIgnoreCase("procDefId") == 0){
								
								String sValue = advSearchVariable.getValue();
								if (sValue != null && sValue.compareToIgnoreCase("") != 0){
									request.setAttribute("showVariables", "TRUE");
									
									ShowVariablesAction showVariablesAction = new ShowVariablesAction();
											
									ArrayList alVariables = showVariablesAction.GetVarablesForProcess(sValue);
									
									for (int p=0;p<alVariables.size();p++){
										ActivityVariable actVar = (ActivityVariable)alVariables.get(p);
		
										if (actVar != null){
											hmVariables.put(actVar.getM_sVariableName(), iStartVarNr);
											
											iStartVarNr++;
										}
									}
									
									// The count exposed here is the number of process variables
									// for the selected definition.
									int iVarSetLength = alVariables.size();
		
									request.setAttribute("variableList",alVariables);
									request.setAttribute("VariableCount",iVarSetLength);
								}
							}
							
							// Copies every saved attribute of the variable into its slot,
							// overwriting what the form held.
							searchVariable[iPos].setName(sName);
							searchVariable[iPos].setValue(advSearchVariable.getValue());
							searchVariable[iPos].setValue2(advSearchVariable.getValue2());
							searchVariable[iPos].setPosition(advSearchVariable.getPosition());
							searchVariable[iPos].setActive(advSearchVariable.getActive());
							searchVariable[iPos].setSortType(advSearchVariable.getSortType());
							searchVariable[iPos].setUpperCase(advSearchVariable.getUppercase());
						} else if (advSearchVariable.isExtra()) {
							String name = advSearchVariable.getExtraName();
							Integer index = extraVariables.get(name);
							if (index != null) {
								extraSearchVariable[index].setName(name);
								extraSearchVariable[index].setValue(advSearchVariable.getValue());
								extraSearchVariable[index].setValue2(advSearchVariable.getValue2());
								extraSearchVariable[index].setPosition(advSearchVariable.getPosition());
								extraSearchVariable[index].setActive(advSearchVariable.getActive());
								extraSearchVariable[index].setSortType(advSearchVariable.getSortType());
								extraSearchVariable[index].setUpperCase(advSearchVariable.getUppercase());
							}
						}
					}
				}
				
				
				String owner = usvt.getUserName();
				String accessLevel = usvt.getAccessLevel();

				// A view counts as "public" only when it is public and owned by someone else; the
				// owner always gets "private", even for a public view.
				if(accessLevel.equalsIgnoreCase("public") && 
						!owner.equalsIgnoreCase(sUserName)){
					request.setAttribute("viewType","public");
				}else{
					request.setAttribute("viewType","private");
				}
				
				
				// The stored flags are strings matched case-insensitively against "true"; null or
				// any other text yields "FALSE".
				String sShowForm = usvt.getShowFormOnResult();
				if( sShowForm != null && sShowForm.compareToIgnoreCase("true") == 0 ){
					request.setAttribute("showForm","TRUE");
				}else{
					request.setAttribute("showForm","FALSE");
				}
				
				String sShowSearchResultOnResult = usvt.getShowSearchResultOnResult();
				if( sShowSearchResultOnResult != null && sShowSearchResultOnResult.compareToIgnoreCase("true") == 0 ){
					request.setAttribute("showSearchResultOnResult","TRUE");
				}else{
					request.setAttribute("showSearchResultOnResult","FALSE");
				}
				
				String sAcceptManyTasks = usvt.getAcceptManyTasks();
				if( sAcceptManyTasks != null && sAcceptManyTasks.compareToIgnoreCase("true") == 0 ){
					request.setAttribute("acceptManyTasks","TRUE");
					session.setAttribute("acceptManyTasks","TRUE");
				}else{
					request.setAttribute("acceptManyTasks","FALSE");
					session.setAttribute("acceptManyTasks","FALSE");
				}
				
				request.setAttribute("searchVariable",searchVariable);
				// Set after the variable loop, so it replaces any per-process count stored while
				// handling a process definition id.
				request.setAttribute("VariableCount",iMax);
				request.setAttribute("viewDescription",usvt.getViewDescr());
				
				session.setAttribute("procTypes",alNewProcTypes);
				
				request.setAttribute("viewName",usvt.getViewName());
				session.setAttribute("viewName",usvt.getViewName());
				
				request.setAttribute("viewId",sViewId);
				session.setAttribute("viewId",sViewId);
		
				return mapping.findForward("showAdvanceSearchForm");
			}
		} catch(Exception e){
			log.error(e.getMessage(), e);
			// A failure during the retry forwards straight to the form, which stops the recursion
			// after one attempt.
			if (request.getAttribute(RETRY_ATTRIBUTE) != null)
				return mapping.findForward("showAdvanceSearchForm");
			// The first failure marks the retry, clears the view id and reruns the whole action on
			// a fresh instance with an empty fallback id, so the empty-form branch is taken.
			request.setAttribute(RETRY_ATTRIBUTE, Boolean.TRUE);
			UseUserSearchViewVariablesAction useUserSearchViewVariablesAction = new UseUserSearchViewVariablesAction();
			request.setAttribute("viewId",null);
			useUserSearchViewVariablesAction.m_sViewId = "";
			return useUserSearchViewVariablesAction.execute(mapping, form, request, response);
		}
		
		
	}
	
	
	/**
	 * Method for sorting process types by name.
	 * 
	 * @param procTypes
	 */
	private void sortProcessesByName(List<ProcesType> procTypes) {
		// Sorts in place by process type name, ignoring case; null entries sort before non-null
		// ones, and two nulls compare equal.
		Collections.sort(procTypes, new Comparator<ProcesType>() {
			@Override
			public int compare(ProcesType proc1, ProcesType proc2) {
				String procName1 = null;
				String procName2 = null;
				
				if ( proc1 != null && proc2 != null) {
					procName1 = proc1.getSProcTypeName();
					procName2 = proc2.getSProcTypeName();
					return procName1.compareToIgnoreCase(procName2);
				} else {
					if (proc1 != null) {
						return 1;
					} else if (proc2 != null) {
						return -1;
					} else {
						return 0;
					}
				}
				
			}
		});
	}
}
