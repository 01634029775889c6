/*
 * Collects what happens when a user is deactivated. It records which users take over
 * substitutions, notifications, reports and views, who receives open tasks, and a tree of process
 * definitions, participants and activities. create fills the tree from the user's current task
 * assignments; the other fields are set afterwards through setters.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;

/**
 * Opis dezaktywacji użytkownika: komu przekazać zastępstwa, powiadomienia, raporty,
 * widoki i otwarte zadania (procesy - uczestnicy - zadania).
 */
public class Deactivation {

	/** Uczestnik zbiorczy: wszystkie zadania danej definicji niezależnie od roli. */
	public static final String ALL_PARTICIPANTS = "*";

	private User user;
	private User substitutionUser;
	private User notificationUser;
	private User reportUser;
	private User viewUser;
	private List<User> users = new ArrayList<User>();
	private List<DeactivationProcess> processes = new ArrayList<DeactivationProcess>();

	/**
	 * Tworzy opis dezaktywacji z zadaniami przypisanymi obecnie użytkownikowi.
	 */
	@SuppressWarnings("unchecked")
	public static Deactivation create(String userName) {
		Deactivation d = new Deactivation();
		// Beans come from the static SpringContext, and getCurrentSession below needs a session
		// bound to the calling thread, so this must run inside a transaction.
		d.user = SpringContext.getBean(UserService.class).getUser(userName);
		if (d.user == null) {
			throw new IllegalArgumentException("User '" + userName + "' doesn't exist.");
		}
		SessionFactory sf = SpringContext.getBean(SessionFactory.class);
		// Selects distinct pairs of process definition id and activity definition id for every
		// assignment whose resource is this user name.
		List<Object[]> rows = sf.getCurrentSession()
				.createSQLQuery("select distinct pd.processdefinitionid, a.activitydefinitionid from assignmentstable ast "
						+ "join processes p on p.id = ast.activityprocessid "
						+ "join processdefinitions pd on pd.oid = p.processdefinition "
						+ "join activities a on a.oid = ast.activity where ast.resourceid = :user")
				.setString("user", userName).list();
		// Groups rows by process definition in first-seen order, and each definition gets one
		// process with a single ALL_PARTICIPANTS participant. For example, rows (P1, A), (P1, B)
		// and (P2, C) give P1 with activities A and B, and P2 with C.
		Map<String, DeactivationParticipant> byProcess = new LinkedHashMap<String, DeactivationParticipant>();
		for (Object[] row : rows) {
			String processDefId = (String) row[0];
			DeactivationParticipant part = byProcess.get(processDefId);
			if (part == null) {
				DeactivationProcess process = new DeactivationProcess(processDefId);
				part = new DeactivationParticipant(ALL_PARTICIPANTS);
				process.getParticipants().add(part);
				d.processes.add(process);
				byProcess.put(processDefId, part);
			}
			part.getActivities().add(new DeactivationActivity((String) row[1], true));
		}
		return d;
	}

	/**
	 * Domyślni odbiorcy zadań: ustawieni przez setUsers, a gdy brak - użytkownik przejmujący zastępstwa.
	 */
	public List<User> getDefaultUsers() {
		// A non-empty users list is returned as is, not copied. A null or empty list falls through
		// to the substitution user, returned as an immutable one-element list. With neither set, a
		// new empty list is returned.
		if (users != null && !users.isEmpty()) {
			return users;
		}
		if (substitutionUser != null) {
			return Collections.singletonList(substitutionUser);
		}
		return new ArrayList<User>();
	}

	public User getUser() {
		return user;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public List<DeactivationProcess> getProcesses() {
		return processes;
	}

	public void setProcesses(List<DeactivationProcess> processes) {
		this.processes = processes;
	}

	public User getSubstitutionUser() {
		return substitutionUser;
	}

	public void setSubstitutionUser(User substitutionUser) {
		this.substitutionUser = substitutionUser;
	}

	public User getNotificationUser() {
		return notificationUser;
	}

	public void setNotificationUser(User notificationUser) {
		this.notificationUser = notificationUser;
	}

	public User getReportUser() {
		return reportUser;
	}

	public void setReportUser(User reportUser) {
		this.reportUser = reportUser;
	}

	public User getViewUser() {
		return viewUser;
	}

	public void setViewUser(User viewUser) {
		this.viewUser = viewUser;
	}
}
