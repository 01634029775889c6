/*
 * Holds one named query parameter: its name, the value taken from the workflow, and its SQL type.
 * Nothing checks the values passed to the constructors or setters.
 */
package com.valdador.util.extension.tools;

import com.valdador.cuf.sql.query.type.SqlType;
import com.valdador.cuf.sql.query.type.SqlTypes;

public class ClientQueryParam {
	
	private Object workflowValue;
	private String queryParamName;
	private SqlType queryParamType;
	
	/**
	 * Sets the type to SqlTypes.STRING, so a caller passing a number or date needs the
	 * three-argument constructor or setQueryParamType to get another type.
	 */
	public ClientQueryParam( String queryParamName, Object workflowValue ) {
		this.workflowValue = workflowValue;
		this.queryParamName = queryParamName;
		this.queryParamType = SqlTypes.STRING;
	}
	
	public ClientQueryParam( String queryParamName, Object workflowValue, SqlType queryParamType ) {
		this.workflowValue = workflowValue;
		this.queryParamName = queryParamName;
		this.queryParamType = queryParamType;
	}
	
	public Object getWorkflowValue() {
		return workflowValue;
	}
	public void setWorkflowValue(Object workflowValue) {
		this.workflowValue = workflowValue;
	}
	public String getQueryParamName() {
		return queryParamName;
	}
	public void setQueryParamName(String queryParamName) {
		this.queryParamName = queryParamName;
	}
	public SqlType getQueryParamType() {
		return queryParamType;
	}
	public void setQueryParamType(SqlType queryParamType) {
		this.queryParamType = queryParamType;
	}
	
	
	
	
	
}
