/*
 * Fluent view over the search variables for process-level fields. ProcessField constants carry the
 * variable names they stand for. The select, where and hasCondition methods map a constant to that
 * name and call the protected name-based methods of SearchQuery, which change or read the shared
 * variable array in place.
 */
package com.valdador.pwfl.workflow.search;

import com.talrarex.struts.form.AdvanceVariableForm;

public class ProcessSearchQuery extends SearchQuery {
	
	/**
	 * Mapping example: START_DATE targets the variable named "procStart".
	 */
	public static enum ProcessField {
		TYPE("processType"),
		NAME("procName"),
		DESCRIPTION("procDescr"),
		INITIATOR("procInitiator"),
		STATE("procStateSelect"),
		START_DATE("procStart"),
		FINISH_DATE("procFinish");
		
		private String mapping;
		
		ProcessField(String mapping) {
			this.mapping = mapping;
		}
		
		public String getMapping() {
			return mapping;
		}
	};
	
	public ProcessSearchQuery(String user, AdvanceVariableForm[] searchVariables) {
		super(user, searchVariables);
	}
	
	/**
	 * A field whose variable is absent from the array is skipped without error.
	 */
	public ProcessSearchQuery select(ProcessField...fields) {
		for (ProcessField field : fields) {
			selectVariable(field.getMapping());
		}
		return this;
	}
	
	/**
	 * For example, where(ProcessField.NAME, "x") sets the value "x" on the first variable named
	 * "procName".
	 */
	public ProcessSearchQuery where(ProcessField processField, String value) {
		setCondition(processField.getMapping(), value);
		return this;
	}
	
	/**
	 * True only when the mapped variable exists and its value equals the given one.
	 */
	public boolean hasCondition(ProcessField field, String value) {
		return hasCondition(field.getMapping(), value);
	}

}
