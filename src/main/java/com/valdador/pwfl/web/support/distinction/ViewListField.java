/*
 * Builds a list field whose choices are the active search variables configured for one view, each
 * with a display label. The constructor passes a fixed type, id and label to ListField, then fills
 * its values from getViewValues. That method reads the view's variables from the database.
 * Built-in process and task columns are labelled from message keys, and other variables from the
 * process definition that the view's procDefId variable names. buildValue attaches a fixed set of
 * state options to the two state selectors. A failure while reading is logged, and the field keeps
 * whatever values were gathered before it.
 */
package com.valdador.pwfl.web.support.distinction;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.util.workflowData.ProcessData;
import com.valdador.pwfl.i18n.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ViewListField extends ListField {
	
	private Logger log = Logger.getLogger(ViewListField.class);
	
	/**
	 * The values are loaded in the constructor, so the database is queried every time a field is
	 * created.
	 */
	public ViewListField(String viewId) {
		super(FieldType.VIEW_LIST.getType(), "viewList", MessageHelper.getMessage("Zmienne_widoku"));
		setValues(this.getViewValues(viewId));
	}
	
	private List<ListValue> getViewValues(String viewId){
		List<ListValue> values = new ArrayList<ListValue>();
		
		try {
			// Labels for built-in variable ids; an id listed here always takes this label, even
			// once a process definition's variables are loaded. procStart and taskStart share one
			// message key, as do the two finish dates.
			Map<String, String> hmNameProcVar = new HashMap<String, String>();
			hmNameProcVar.put("procDefId", MessageHelper.getMessage("n_a"));
			hmNameProcVar.put("processType", MessageHelper.getMessage("Typ_procesu"));
			hmNameProcVar.put("procName", MessageHelper.getMessage("Nazwa_procesu"));
			hmNameProcVar.put("procDescr", MessageHelper.getMessage("Opis_procesu"));
			hmNameProcVar.put("procInitiator", MessageHelper.getMessage("Inicjator"));
			hmNameProcVar.put("procStateSelect", MessageHelper.getMessage("Status_procesu"));
			hmNameProcVar.put("realizationPercent", MessageHelper.getMessage("Procent_realizacji"));
			hmNameProcVar.put("procStart", MessageHelper.getMessage("Data_rozpoczecia"));
			hmNameProcVar.put("procFinish", MessageHelper.getMessage("Data_zakonczenia"));
			hmNameProcVar.put("processDeadline", MessageHelper.getMessage("Przekroczenie_terminu_w_dn"));
			hmNameProcVar.put("taskName", MessageHelper.getMessage("Nazwa_zadania"));
			hmNameProcVar.put("taskStateSelect", MessageHelper.getMessage("Status_zadania"));
			hmNameProcVar.put("taskUser", MessageHelper.getMessage("Uzytkownik"));
			hmNameProcVar.put("taskStart", MessageHelper.getMessage("Data_rozpoczecia"));
			hmNameProcVar.put("taskFinish", MessageHelper.getMessage("Data_zakonczenia"));
			hmNameProcVar.put("taskDeadline", MessageHelper.getMessage("Przekroczenie_terminu_zadania_w_dn"));
			hmNameProcVar.put("onlyActiveTask", MessageHelper.getMessage("Tylko_zadania_do_wykonania"));
			hmNameProcVar.put("onlyLoggedUserTask", MessageHelper.getMessage("Tylko_moje_zadania"));
			
			DBManagement dbm = new DBManagement();
			ArrayList<AdvanceSearchVariableTable> alAdvVariables = dbm.GetAllAdvanceSearchVariableInView(viewId);
			String sProcessDefId = "";
			// Stays null until a procDefId variable with a non-empty value is reached. Custom
			// variables listed before it, or all of them if none exists, fall through to the
			// built-in map and get a null label.
			Map<String,Object> mapProcessVariable = null;
			for(int i=0;i<alAdvVariables.size();i++)
			{
				AdvanceSearchVariableTable advSearchVariable = alAdvVariables.get(i);
				String sVariableId = advSearchVariable.getName();
				
				// procDefId is read for its value whether or not it is active, so an inactive
				// procDefId still selects which process supplies variable names.
				if(advSearchVariable.getName().compareToIgnoreCase("procDefId") == 0)
				{
					sProcessDefId = advSearchVariable.getValue();
					if(StringUtils.isNotEmpty(sProcessDefId))
					{
						mapProcessVariable = ProcessData.getProcessVariableIdNameMap(sProcessDefId);
					}
				}
				
				String name = "";
				// Only variables whose flag equals "on", ignoring case, become list values; a null
				// flag counts as inactive.
				if(advSearchVariable.getActive() != null && advSearchVariable.getActive().compareToIgnoreCase("on")==0)
				{
					if(!(hmNameProcVar.containsKey(sVariableId)) && mapProcessVariable != null)
					{
						// The cast assumes the map holds string names; an id missing from the
						// process map gets a null label.
						name = (String)mapProcessVariable.get(sVariableId);
					}
					else
					{
						name = hmNameProcVar.get(sVariableId);
					}
					
					ListValue value = buildValue(sVariableId, name); 
					values.add(value);
				}
			}
			
		} catch (Exception e) {
			// Errors are logged instead of thrown, so construction still succeeds and the field
			// shows the values collected before the failure.
			log.error(e.getMessage(), e);
		}
		
		return values;
	}
	
	/**
	 * For the two state selectors, six nested options are added. Their values are shared state
	 * codes, and their labels come from prefix plus code: "task.closed.completed" for
	 * taskStateSelect, "process.closed.completed" for procStateSelect. Every other variable gets a
	 * plain value.
	 */
	private ListValue buildValue(String variableId, String name) {
		ListValue value = new ListValue(variableId, name);
		if("procStateSelect".equals(variableId) || "taskStateSelect".equals(variableId)) {
			String prefix = "process.";
			if("taskStateSelect".equals(variableId)) {
				prefix = "task.";
			}
			List<ListValue> states = new ArrayList<ListValue>();
			states.add(new ListValue("open.running", MessageHelper.getMessage(prefix + "open.running")));
			states.add(new ListValue("open.not_running.not_started", MessageHelper.getMessage(prefix + "open.not_running.not_started")));
			states.add(new ListValue("open.not_running.suspended", MessageHelper.getMessage(prefix + "open.not_running.suspended")));
			states.add(new ListValue("closed.completed", MessageHelper.getMessage(prefix + "closed.completed")));
			states.add(new ListValue("closed.terminated", MessageHelper.getMessage(prefix + "closed.terminated")));
			states.add(new ListValue("closed.aborted", MessageHelper.getMessage(prefix + "closed.aborted")));
			value.setValues(states);
		}
		
		return value;
	}

}
