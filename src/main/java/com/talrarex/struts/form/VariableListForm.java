/*
 * One row of the document search form, held in a plain bean that does not extend ActionForm. Each
 * value is a String except the local flag.
 */
package com.talrarex.struts.form;

/**
 * Wiersz formularza wyszukiwania dokumentów (pole "lines"): indeks lub zmienna, wartość, typ,
 * operator i widoczność kolumny ("on").
 */
public class VariableListForm {

	/**
	 * These fields are public and also reachable through the getters and setters, so a write
	 * through either path changes the same value.
	 */
	public String VarName;
	public String VarValue;
	public String VarID;
	public String VarShow;
	public String VarOperator;
	public String VarType;
	public String VarSubType;
	/**
	 * Defaults to false, so a row counts as a process variable until setLocal(true) is called.
	 */
	private boolean local;

	public String getVarName() {
		return VarName;
	}

	public void setVarName(String varName) {
		VarName = varName;
	}

	public String getVarValue() {
		return VarValue;
	}

	public void setVarValue(String varValue) {
		VarValue = varValue;
	}

	public String getVarID() {
		return VarID;
	}

	public void setVarID(String varID) {
		VarID = varID;
	}

	public String getVarShow() {
		return VarShow;
	}

	public void setVarShow(String varShow) {
		VarShow = varShow;
	}

	public String getVarOperator() {
		return VarOperator;
	}

	public void setVarOperator(String varOperator) {
		VarOperator = varOperator;
	}

	public String getVarType() {
		return VarType;
	}

	public void setVarType(String varType) {
		VarType = varType;
	}

	public String getVarSubType() {
		return VarSubType;
	}

	public void setVarSubType(String varSubType) {
		VarSubType = varSubType;
	}

	/** true - zmienna zadania (lokalna), false - zmienna procesu */
	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}
}
