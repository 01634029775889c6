package com.valdador.pwfl.administration.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Zadanie (definicja) dezaktywowanego użytkownika i osoby / grupy, które je przejmą.
 */
public class DeactivationActivity {

	private String activityDefId;
	private boolean assigned;
	private List<User> users = new ArrayList<User>();
	private List<UserGroup> groups = new ArrayList<UserGroup>();

	public DeactivationActivity(String activityDefId, boolean assigned) {
		this.activityDefId = activityDefId;
		this.assigned = assigned;
	}

	public String getActivityDefId() {
		return activityDefId;
	}

	/** true - użytkownik ma obecnie przypisane zadania tej definicji */
	public boolean isAssigned() {
		return assigned;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public List<UserGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<UserGroup> groups) {
		this.groups = groups;
	}
}
