/*
 * Simple bean pairing an audit parameter name with its string value; both start null and are
 * filled through the setters.
 */
package com.valdador.pwfl.audit;

/**
 * Opisany parametr audytu (nazwa AUDIT_PARAM_..., wartość).
 */
public class AuditParam {

	private String paramName;
	private String paramValue;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
