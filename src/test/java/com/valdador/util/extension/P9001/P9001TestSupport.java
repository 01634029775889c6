/*
 * Static helpers that build P9001 test data through SQL and the services. They load packages from
 * the XPDL repository under a static LicenseVerificator mock, create users with a position in an
 * organisational unit linked to a process role, and create document classes with typed indexes.
 * They also start processes as admin, find a process's task, list its assignees, and accept tasks
 * after writing the form variables to the process context.
 */
package com.valdador.util.extension.P9001;

import static com.talrarex.util.NotificationsTest.sql;
import static com.talrarex.util.NotificationsTest.value;
import static org.mockito.Mockito.mockStatic;

import com.talrarex.SessionTestBase;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.io.File;
import java.util.Map;

import org.mockito.MockedStatic;

/**
 * Pakiety P9001 z repozytorium, użytkownicy ze stanowiskiem w dziale i rolą, procesy i zadania tych pakietów.
 */
public abstract class P9001TestSupport extends SessionTestBase {

	/** Wczytuje pakiet z pliku repozytorium (werdykt licencji podmieniony tylko na czas wczytania). */
	protected static void loadPackage(String packageId, String fileName) throws Exception {
		// The mock exists only for this block; Mockito's default answers make the static methods
		// of LicenseVerificator return defaults while the package loads.
		try (MockedStatic<LicenseVerificator> licence = mockStatic(LicenseVerificator.class)) {
			// A package already loaded is skipped, so a repeated call loads nothing.
			if (!XpdlPackageManager.getInstance().getPackageIds().contains(packageId)) {
				XpdlPackageManager.getInstance().loadPackage(new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH, fileName).getPath());
			}
		}
	}

	/** Użytkownik ze stanowiskiem w dziale o symbolu ouSymbol i rolą roleId procesu. */
	protected static void addUser(String login, String ouSymbol, String packageId, String roleId) throws Exception {
		// on conflict do nothing keeps an existing user unchanged; the login also serves as last
		// name, and the password is empty.
		sql("insert into usertable (userid, firstname, lastname, passwd, email, active) values (?, 'Jan', ?, '', null, true)"
				+ " on conflict do nothing", login, login);
		String ou = value("select id from pm_organizationalunits where organizationalunitsymbol = ?", ouSymbol);
		// The unit is found by symbol, or created with the symbol as its name too.
		if (ou == null) {
			ou = value("insert into pm_organizationalunits (organizationalunitname, organizationalunitsymbol) values (?, ?) returning id",
					ouSymbol, ouSymbol);
		}
		String role = value("select id from pm_roles where roleid = ? and packageid = ?", roleId, packageId);
		if (role == null) {
			// A new role is bound to a process definition id equal to the package id.
			role = value("insert into pm_roles (roleid, rolename, processdefid, packageid) values (?, ?, ?, ?) returning id", roleId, roleId,
					packageId, packageId);
		}
		// A new position named after the login is inserted on every call, so repeated calls give
		// the same user more positions.
		String position = value("insert into pm_positions (positionname, organizationalunitid, userid)"
				+ " select ?, ?, oid from usertable where userid = ? returning id", login, Long.valueOf(ou), login);
		sql("insert into pm_positions_roles (positionid, roleid) values (?, ?)", Long.valueOf(position), Long.valueOf(role));
	}

	/** Klasa dokumentów z indeksami "nazwa:typ" (typ string albo date), jeśli jej nie ma. */
	protected static void docClass(String name, String... indexes) throws Exception {
		if (value("select id from pm_docclasses where docclassname = ?", name) != null) {
			return;
		}
		// The id is taken from the sequence and then names the class tables made by the
		// database-specific queries and the per-class sequence.
		String id = value("insert into pm_docclasses (id, docclassname) values (nextval('pm_docclasses_id_seq'), ?) returning id", name);
		for (String query : NativeDatabase.getImplementation().getCreateDocumentsClassTableQueries(id)) {
			sql(query);
		}
		sql("create sequence if not exists ssequencer_indexedfiles_" + id);
		for (int i = 0; i < indexes.length; i++) {
			String[] index = indexes[i].split(":");
			String indexId = value("insert into pm_indexes (id, indexname, indextype, indexorderid, docclassid)"
					+ " values (nextval('pm_indexes_id_seq'), ?, ?, ?, ?) returning id", index[0], index[1], (long) i, Long.valueOf(id));
			// e.g. indexes ("data:date", "numer:string") get order 0 and 1; date gives a timestamp
			// column and any other type a varchar(4000) column, named idx000 plus the index id.
			sql("alter table pm_idx000" + id + " add column idx000" + indexId + ("date".equals(index[1]) ? " timestamp" : " varchar(4000)"));
		}
	}

	protected static String startProcess(String packageId, String processDefId, Map<String, Object> variables) {
		ProcessBuilderDefinition definition = new ProcessBuilderDefinition();
		definition.setPackageId(packageId);
		definition.setProcessDefId(processDefId);
		// Processes are always created by admin.
		definition.setCreator("admin");
		definition.setCreatorPassword("enhydra");
		definition.setVariables(variables);
		return ServiceFactory.getProcessService().createProcess(definition);
	}

	/** Otwarte zadanie procesu o danej definicji. */
	protected static String openActivity(String processId, String activityDefId) throws Exception {
		// Only tasks with a state number below 1000004 are considered.
		return value("select id from activities where processid = ? and activitydefinitionid = ? and state < 1000004", processId,
				activityDefId);
	}

	/** Loginy, którym przydzielono zadanie, w kolejności. */
	protected static String assignees(String activityId) throws Exception {
		// Logins are joined by commas in alphabetical order, e.g. anna,jan; with no assignments
		// string_agg yields SQL NULL.
		return value("select string_agg(resourceid, ',' order by resourceid) from assignmentstable where activityid = ?", activityId);
	}

	/** Użytkownik zapisuje zmienne formularza i wykonuje akcję zadania. */
	protected static void accept(String processId, String activityDefId, String user, String action, Map<String, Object> variables)
			throws Exception {
		String activityId = openActivity(processId, activityDefId);
		// The variables go into the process context before the task is opened and accepted, so the
		// action runs with them.
		ServiceFactory.getProcessService().setProcessContext(processId, variables);
		// The task is opened for the user first, then accepted by the same user with the given
		// action.
		ServiceFactory.getActivityService().openActivity(user, "", processId, activityId);
		ServiceFactory.getActivityService().acceptActivity(new AcceptationDefinition(processId, activityId, user, action));
	}
}
