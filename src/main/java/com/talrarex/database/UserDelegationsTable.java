/*
 * Plain value object that converts a substitution between the Substitution form and an older
 * shape. The older shape names users by user name and holds dates as Date. convertToDelegation
 * copies values out of a Substitution. convertToSubstitution builds a new Substitution and looks
 * the users up by name through the user service.
 */
package com.talrarex.database;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.Date;

/**
 * Zastepstwo w starym ksztalcie (dane trzyma Substitution, tabela pm_substitutions): userId -
 * zastepowany, delegatedUserId - zastepca (nazwy uzytkownikow), processId - definicja procesu.
 */
public class UserDelegationsTable {

	private Long id;
	private String userId;
	private String delegatedUserId;
	private String processId;
	private Role role;
	private Date startDate;
	private Date finishDate;

	/**
	 * A null substituted or substitute user becomes a null name, and a null timestamp becomes a
	 * null date, so a partly filled Substitution converts without a NullPointerException.
	 */
	public static UserDelegationsTable convertToDelegation(Substitution substitution) {
		UserDelegationsTable d = new UserDelegationsTable();
		d.id = substitution.getId();
		d.userId = substitution.getSubstituted() == null ? null : substitution.getSubstituted().getUserName();
		d.delegatedUserId = substitution.getSubstitute() == null ? null : substitution.getSubstitute().getUserName();
		d.processId = substitution.getProcessDefId();
		d.role = substitution.getRole();
		// The millisecond timestamp is wrapped in a Date. A value of 0 gives the epoch; only null
		// gives a null date.
		d.startDate = substitution.getlStartDate() == null ? null : new Date(substitution.getlStartDate());
		d.finishDate = substitution.getlFinishDate() == null ? null : new Date(substitution.getlFinishDate());
		return d;
	}

	public Substitution convertToSubstitution() {
		UserService us = ServiceFactory.getUserService();
		Substitution s = new Substitution();
		s.setId(id);
		// Each non-null name is resolved with getUser. What an unknown name returns depends on the
		// user service.
		s.setSubstituted(userId == null ? null : us.getUser(userId));
		s.setSubstitute(delegatedUserId == null ? null : us.getUser(delegatedUserId));
		// An empty processId is stored as null, so "" and null both mean no process definition on
		// the Substitution side. The reverse conversion never turns null back into "".
		s.setProcessDefId(processId == null || processId.length() == 0 ? null : processId);
		s.setRole(role);
		s.setlStartDate(startDate == null ? null : startDate.getTime());
		s.setlFinishDate(finishDate == null ? null : finishDate.getTime());
		return s;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getDelegatedUserId() { return delegatedUserId; }
	public void setDelegatedUserId(String delegatedUserId) { this.delegatedUserId = delegatedUserId; }
	public String getProcessId() { return processId; }
	public void setProcessId(String processId) { this.processId = processId; }
	public Role getRole() { return role; }
	public void setRole(Role role) { this.role = role; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getFinishDate() { return finishDate; }
	public void setFinishDate(Date finishDate) { this.finishDate = finishDate; }
}
