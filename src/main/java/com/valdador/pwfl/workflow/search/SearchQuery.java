/*
 * Wraps an array of AdvanceVariableForm search variables and a user name. Subclasses mark
 * variables active and set or test their values by name, and queryFirst runs the advanced process
 * search over them through DBManagement. The constructor stores the caller's array itself, and
 * getSearchVariables hands back that same array. Changes made through select or where therefore
 * reach everyone holding it.
 */
package com.valdador.pwfl.workflow.search;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;

import java.util.List;
import java.util.Vector;

public class SearchQuery {
	
	protected final AdvanceVariableForm[] searchVariables;
	protected String user;
	
	public SearchQuery(String user, AdvanceVariableForm[] searchVariables) {
		this.user = user;
		this.searchVariables = searchVariables;
	}
	
	/**
	 * Each call creates a new DBManagement and passes the stored variables, the user and count,
	 * with every other argument fixed.
	 */
	public List<AdvanceSearchResult> queryFirst(int count) {
		DBManagement dbManagement = new DBManagement();
		List<AdvanceSearchResult> alResult = dbManagement.AdavanceProcessSearch(this.searchVariables,
				this.user, count, 0, 0, null, new Vector<String>(), true,
				false, null, false, false, false);
		return alResult;
	}
	
	/**
	 * Scans linearly and skips null entries. Only the first variable with a matching name is set
	 * to "on"; no match changes nothing. The name must be non-null, since equals is called on it.
	 */
	protected void selectVariable(String name) {
		for (AdvanceVariableForm variable : searchVariables) {
			if (variable != null) {
				if (name.equals(variable.getName())) {
					variable.setActive("on");
					return;
				}
			}
		}
	}
	
	/**
	 * Same lookup as selectVariable: only the first matching non-null variable gets the value, and
	 * a missing name is ignored.
	 */
	protected void setCondition(String name, String value) {
		for (AdvanceVariableForm variable : searchVariables) {
			if (variable != null) {
				if (name.equals(variable.getName())) {
					variable.setValue(value);
					return;
				}
			}
		}
	}
	
	/**
	 * Returns false when no variable has the name. When one does, its value is compared with
	 * equals, so a matching variable whose value is null throws NullPointerException.
	 */
	protected boolean hasCondition(String name, String value) {
		for (AdvanceVariableForm variable : searchVariables) {
			if (variable != null) {
				if (name.equals(variable.getName())) {
					return variable.getValue().equals(value);
				}
			}
		}
		return false;
	}

	public AdvanceVariableForm[] getSearchVariables() {
		return searchVariables;
	}
}
