package com.valdador.pwfl.workflow.process;

/**
 * Typ indeksu (zmiennej) procesu w tabeli pm_idx_&lt;processDefId&gt;
 */
public enum IndexType {
	STRING, INTEGER, DOUBLE, DATE
}
