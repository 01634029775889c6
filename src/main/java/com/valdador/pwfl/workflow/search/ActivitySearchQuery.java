/*
 * Adds activity-level fields to the process search. ActivityField constants name the search
 * variables taskUser, taskName and taskStateSelect. The select, where and hasCondition overloads
 * translate a constant to that name and reuse the base lookups, returning this so calls can be
 * chained with the process-field ones.
 */
package com.valdador.pwfl.workflow.search;

import com.talrarex.struts.form.AdvanceVariableForm;

public class ActivitySearchQuery extends ProcessSearchQuery {
	
	/**
	 * Each constant holds the name of the AdvanceVariableForm it targets.
	 */
	public static enum ActivityField {
		USER("taskUser"),
		NAME("taskName"),
		STATE("taskStateSelect");
		
		private String mapping;
		
		ActivityField(String mapping) {
			this.mapping = mapping;
		}
		
		public String getMapping() {
			return mapping;
		}
	};
	
	public ActivitySearchQuery(String user, AdvanceVariableForm[] searchVariables) {
		super(user, searchVariables);
	}
	
	/**
	 * Marks each listed field's variable active; an empty argument list changes nothing.
	 */
	public ActivitySearchQuery select(ActivityField...fields) {
		for (ActivityField field : fields) {
			selectVariable(field.getMapping());
		}
		return this;
	}
	
	/**
	 * Sets the value of the variable mapped from the field; a field with no matching variable is
	 * silently ignored.
	 */
	public ActivitySearchQuery where(ActivityField processField, String value) {
		setCondition(processField.getMapping(), value);
		return this;
	}
	
	public boolean hasCondition(ActivityField field, String value) {
		return hasCondition(field.getMapping(), value);
	}

}
