package com.valdador.pwfl.audit.form;

import com.valdador.pwfl.audit.AuditParam;

import java.util.List;

/**
 * Rozkłada zapisane parametry audytu (nazwa=wartość rozdzielone @AUDIT_PARAM@) na opisane parametry.
 */
public interface AuditDetailsHandler {

	/**
	 * Splits one stored parameter string into described audit parameters.
	 */
	List<AuditParam> decompose(String params);
}
