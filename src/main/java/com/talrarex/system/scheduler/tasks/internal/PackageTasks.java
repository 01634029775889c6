/*
 * Moves workflow process instances from one version of an XPDL package to another, and carries out
 * related package upkeep. A process definition name has the form package#version#definition, for
 * example "PKG#3#order". Most methods repoint the pdefname-style columns of the processes,
 * activities and assignmentstable tables from an old name to a new one. The batch path,
 * updateProcessesToVersion or updateAllProcessesToVersion, goes through
 * updateOneDefinitionProcesses and updateOneGroupProcesses. For each group it first adds any
 * variables that are new in the target definition to the process and activity contexts, and only
 * then repoints the rows. The other methods close package versions, load a package or time a test
 * query; most of them catch and log exceptions instead of throwing them.
 */
package com.talrarex.system.scheduler.tasks.internal;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.talrarex.database.DBManagement;
import com.talrarex.database.ProcessTypesTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.ComponentFactory;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.SharkUtilities;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses;
import org.enhydra.shark.api.client.wfservice.PackageInUse;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.api.internal.instancepersistence.ActivityVariablePersistenceInterface;
import org.enhydra.shark.api.internal.instancepersistence.PersistenceException;
import org.enhydra.shark.api.internal.instancepersistence.PersistentManagerInterface;
import org.enhydra.shark.api.internal.instancepersistence.ProcessVariablePersistenceInterface;
import org.enhydra.shark.xpdl.XMLCollectionElement;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class PackageTasks {
	/**
	 * Shared static logger that every method here uses, including the timer task in TestQuery.
	 */
	public static Logger sysTaskLog = Logger
			.getLogger(PackageTasks.class);

	/**
	 * Moves instances of one definition from exactly one old version to a new one, over a plain
	 * JDBC connection. With sPkgId "PKG", sProcessDefId "order", iForVersion 2 and iToVersion 5,
	 * rows named "PKG#2#order" are renamed to "PKG#5#order". Exceptions are logged, not thrown,
	 * and the connection is closed in finally.
	 */
	public static void updateAllDefProcessesForToVersion(String sPkgId,
			String sProcessDefId, int iForVersion, int iToVersion) {
		sysTaskLog.trace("updateAllDefProcessesForToVersion");
		Connection con = null;
		try {
			String sNewProcDefName = sPkgId + "#" + iToVersion + "#"
					+ sProcessDefId;
			String sProcessDefinition = "";
			// The target definition's object id is read first, because the processes update also
			// writes that id into processdefinition.
			con = DBManagement.ConnectToDB();
			String sQuerry = "select "
					+ NativeDatabase.getSharkObjectIdColumnName()
					+ " from processdefinitions where name = ?";

			if (!con.isClosed()) {
				ResultSet rs = null;
				PreparedStatement st = null;
				st = con.prepareStatement(sQuerry);
				st.setString(1, sNewProcDefName);
				rs = st.executeQuery();
				if (rs.next()) {
					sProcessDefinition = rs.getString(NativeDatabase
							.getSharkObjectIdColumnName());
				}
				rs.close();
				st.close();
			}
			// An empty id means the target version has no processdefinitions row, so nothing is
			// changed and only a debug line is written.
			if (sProcessDefinition != null
					&& sProcessDefinition.compareToIgnoreCase("") != 0) {
				String sOldProcDefName = sPkgId + "#" + iForVersion + "#"
						+ sProcessDefId;
				// The looked-up definition id is placed in the SQL text, while the old and new
				// names are bound as parameters.
				sQuerry = "update processes set pdefname = ? , processdefinition = '"
						+ sProcessDefinition + "' where pdefname = ?";
				if (!con.isClosed()) {
					PreparedStatement st = null;
					st = con.prepareStatement(sQuerry);
					st.setString(1, sNewProcDefName);
					st.setString(2, sOldProcDefName);
					sysTaskLog.debug("Start querry");
					sysTaskLog.debug("Querry: " + sQuerry);
					st.execute();
					sysTaskLog.debug("Querry completed");
					st.close();
					sysTaskLog.debug("End Querry");
				}
				// Assignments and activities keep their own copy of the definition name, so they
				// are renamed with the same old and new pair as the processes.
				sQuerry = "update assignmentstable set activityprocessdefname = ? where activityprocessdefname = ?";
				if (!con.isClosed()) {
					PreparedStatement st = null;
					st = con.prepareStatement(sQuerry);
					st.setString(1, sNewProcDefName);
					st.setString(2, sOldProcDefName);
					sysTaskLog.debug("Start querry");
					sysTaskLog.debug("Querry: " + sQuerry);
					st.execute();
					sysTaskLog.debug("Querry completed");
					st.close();
					sysTaskLog.debug("End Querry");
				}
				sQuerry = "update activities set pdefname = ? where pdefname = ?";
				if (!con.isClosed()) {
					PreparedStatement st = null;
					st = con.prepareStatement(sQuerry);
					st.setString(1, sNewProcDefName);
					st.setString(2, sOldProcDefName);
					sysTaskLog.debug("Start querry");
					sysTaskLog.debug("Querry: " + sQuerry);
					st.execute();
					sysTaskLog.debug("Querry completed");
					st.close();
					sysTaskLog.debug("End Querry");
				}
			} else
				sysTaskLog.debug("ProcessDefinition for processDef:"
						+ sNewProcDefName + " is null");

		} catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		} finally {
			DBManagement.CloseConnection(con);
		}
		sysTaskLog.trace("updateAllDefProcessesForToVersion finished");
	}

	/**
	 * Same steps as updateAllDefProcessesForToVersion, but it renames every version from
	 * iFromVersion up to, but not including, iToVersion. With from 1 and to 4, names with versions
	 * 1, 2 and 3 all become "PKG#4#order".
	 */
	public static void updateAllDefProcessesFromToVersion(String sPkgId,
			String sProcessDefId, int iFromVersion, int iToVersion) {
		sysTaskLog.trace("updateAllDefProcessesFromToVersion");
		Connection con = null;
		try {
			String sNewProcDefName = sPkgId + "#" + iToVersion + "#"
					+ sProcessDefId;
			String sProcessDefinition = "";
			con = DBManagement.ConnectToDB();
			String sQuerry = "select "
					+ NativeDatabase.getSharkObjectIdColumnName()
					+ " from processdefinitions where name = ?";

			if (!con.isClosed()) {
				ResultSet rs = null;
				PreparedStatement st = null;
				st = con.prepareStatement(sQuerry);
				st.setString(1, sNewProcDefName);
				rs = st.executeQuery();
				if (rs.next()) {
					sProcessDefinition = rs.getString(NativeDatabase
							.getSharkObjectIdColumnName());
				}
				rs.close();
				st.close();
			}
			// The target id lookup happens once before the loop; each loop pass only changes the
			// old version number in the WHERE clause.
			if (sProcessDefinition != null
					&& sProcessDefinition.compareToIgnoreCase("") != 0) {
				// The end bound is exclusive, so rows already on the target version are left as
				// they are.
				for (int i = iFromVersion; i < iToVersion; i++) {
					String sOldProcDefName = sPkgId + "#" + i + "#"
							+ sProcessDefId;
					sQuerry = "update processes set pdefname = ? , processdefinition = '"
							+ sProcessDefinition + "' where pdefname = ?";
					if (!con.isClosed()) {
						PreparedStatement st = null;
						st = con.prepareStatement(sQuerry);
						st.setString(1, sNewProcDefName);
						st.setString(2, sOldProcDefName);
						sysTaskLog.debug("Start querry");
						sysTaskLog.debug("Querry: " + sQuerry);
						st.execute();
						sysTaskLog.debug("Querry completed");
						st.close();
						sysTaskLog.debug("End Querry");
					}
					sQuerry = "update assignmentstable set activityprocessdefname = ? where activityprocessdefname = ?";
					if (!con.isClosed()) {
						PreparedStatement st = null;
						st = con.prepareStatement(sQuerry);
						st.setString(1, sNewProcDefName);
						st.setString(2, sOldProcDefName);
						sysTaskLog.debug("Start querry");
						sysTaskLog.debug("Querry: " + sQuerry);
						st.execute();
						sysTaskLog.debug("Querry completed");
						st.close();
						sysTaskLog.debug("End Querry");
					}
					sQuerry = "update activities set pdefname = ? where pdefname = ?";
					if (!con.isClosed()) {
						PreparedStatement st = null;
						st = con.prepareStatement(sQuerry);
						st.setString(1, sNewProcDefName);
						st.setString(2, sOldProcDefName);
						sysTaskLog.debug("Start querry");
						sysTaskLog.debug("Querry: " + sQuerry);
						st.execute();
						sysTaskLog.debug("Querry completed");
						st.close();
						sysTaskLog.debug("End Querry");
					}
				}
			} else
				sysTaskLog.debug("ProcessDefinition for processDef:"
						+ sNewProcDefName + " is null");

		} catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		} finally {
			DBManagement.CloseConnection(con);
		}
		sysTaskLog.trace("updateAllDefProcessesFromToVersion finished");
	}

	/**
	 * Sets the target to the package's current version as reported by Shark's
	 * PackageAdministration, then delegates to updateAllDefProcessesFromToVersion. For current "7"
	 * and iFromVersion 3, versions 3 to 6 are moved to 7.
	 */
	public static void updateAllDefProcessesFromVersion(String sPkgId,
			String sProcessDefId, int iFromVersion) {
		sysTaskLog.trace("updateAllDefProcessesFromVersion");
		try {
			PackageAdministration pa = Shark.getInstance()
					.getAdminInterface().getPackageAdministration();
			String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);
			// Fails with NumberFormatException if the version string is not numeric; this is
			// caught and logged below.
			int iCurrentVersion = new Integer(sPkgVersion).intValue();
			updateAllDefProcessesFromToVersion(sPkgId, sProcessDefId,
					iFromVersion, iCurrentVersion);
		} catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}
		sysTaskLog.trace("updateAllDefProcessesFromVersion finished");

	}

	/**
	 * Repeats updateAllDefProcessesFromVersion for every process type that
	 * DBManagement.GetAllProcessTypes returns, using each type name as the definition id. The
	 * current version is fetched once and shared by all types.
	 */
	public static void updateAllProcessesFromVersion(String sPkgId,
			int iFromVersion) {
		sysTaskLog.trace("updateAllProcessesFromVersion");
		try {
			String sProcessDefId = "";
			PackageAdministration pa = Shark.getInstance()
					.getAdminInterface().getPackageAdministration();
			String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);
			DBManagement dbm = new DBManagement();
			int iCurrentVersion = new Integer(sPkgVersion).intValue();
			// Raw ArrayList whose elements are cast to ProcessTypesTable below; any other element
			// type throws ClassCastException, which ends the loop and is logged.
			ArrayList alAllProcessDefIds = dbm.GetAllProcessTypes();
			for (int i = 0; i < alAllProcessDefIds.size(); i++) {

				ProcessTypesTable processType = (ProcessTypesTable) alAllProcessDefIds
						.get(i);
				sProcessDefId = processType.getSProcessTypeName();
				updateAllDefProcessesFromToVersion(sPkgId, sProcessDefId,
						iFromVersion, iCurrentVersion);
			}
		} catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}
		sysTaskLog.trace("updateAllProcessesFromVersion finished");
	}

	/**
	 * Like updateAllProcessesFromVersion, but with an explicit exclusive target version instead of
	 * the current one.
	 */
	public static void updateAllProcessesFromToVersion(String sPkgId,
			int iFromVersion, int iToVersion) {
		sysTaskLog.trace("updateAllProcessesFromToVersion");
		try {
			String sProcessDefId = "";
			DBManagement dbm = new DBManagement();
			ArrayList alAllProcessDefIds = dbm.GetAllProcessTypes();
			for (int i = 0; i < alAllProcessDefIds.size(); i++) {

				ProcessTypesTable processType = (ProcessTypesTable) alAllProcessDefIds
						.get(i);
				sProcessDefId = processType.getSProcessTypeName();
				updateAllDefProcessesFromToVersion(sPkgId, sProcessDefId,
						iFromVersion, iToVersion);
			}
		} catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}
		sysTaskLog.trace("updateAllProcessesFromToVersion finished");
	}

	/**
	 * Map keys are process definition ids and values are the instance ids to move, for example
	 * {"order": ["12", "15"]}. Definitions are handled in the map's iteration order. An exception
	 * from one definition propagates and leaves the remaining definitions unprocessed.
	 */
	public static void updateProcessesToVersion(
			final Map<String, List<String>> processesMap, final int toVersion)
			throws Exception {
		sysTaskLog.trace("updateProcessesFromToVersion start");

		for (String processDefId : processesMap.keySet()) {
			List<String> processIds = processesMap.get(processDefId);
			sysTaskLog.debug("ProcessDef [" + processDefId
					+ "], number of all processes to update : "
					+ processIds.size());
			updateOneDefinitionProcesses(toVersion, processDefId, processIds);
		}
		sysTaskLog.trace("updateProcessesFromToVersion end");
	}

	/**
	 * Resolves the package that owns the definition and the Shark instance persistence manager
	 * once, then handles the instances in groups of at most 500. Each group commits or fails on
	 * its own, so with 1203 ids the groups hold 500, 500 and 203 instances. A failing group throws
	 * UpdateContextException and stops the groups after it, while the groups already done stay
	 * committed.
	 */
	private static void updateOneDefinitionProcesses(final int toVersion,
			final String processDefId, final List<String> processIds)
			throws UpdateContextException {

		final String pkgId = XpdlPackageManager.getInstance()
				.getPackageIdByProcessDefinitionId(processDefId);
		final PersistentManagerInterface pmgr = SharkEngineManager.getInstance()
				.getInstancePersistenceManager();
		int maxGroupSize = 500;
		// One-element array that holds the running group number (1, 2, 3, ...) shown in the debug
		// log.
		final int[] i = { 0 };
		for (final List<String> processesGroup : Lists.partition(processIds,
				maxGroupSize)) {

			// update context of processes and those activities contexts
			sysTaskLog.debug("Update of processes group #" + (++i[0]) + " with "
					+ processesGroup.size() + " processes.");
			updateOneGroupProcesses(toVersion, processDefId, pkgId, pmgr,
					processesGroup);
		}
	}

	/**
	 * Runs a single group inside a Spring TransactionTemplate on the Hibernate transaction
	 * manager. Within it, a Shark transaction updates the variable contexts first. Only the ids
	 * that update accepted are then repointed to the target definition name.
	 */
	private static void updateOneGroupProcesses(final int toVersion,
			final String processDefId, final String pkgId,
			final PersistentManagerInterface pmgr,
			final List<String> processesGroup) {
		TransactionTemplate tx = new TransactionTemplate(
				TransactionManagerFactory.getHibernateTransactionManager());
		tx.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// This inner name hides the outer Spring template; it is the Shark transaction
				// template.
				SharkTransactionTemplate tx = new SharkTransactionTemplate();
				try {
					Set<String> updatedProcessIds = tx
							.execute(new SharkTransactionCallback<Set<String>>() {

								public Set<String> doInSharkTransaction(
										SharkTransaction sharkTx,
										TransactionStatus status)
										throws Exception {
									return PackageTasks
											.updateProcessesGroupContextAndActivitiesContext(
													sharkTx, toVersion, pmgr,
													processDefId,
													processesGroup, pkgId);
								}
							});
					// update database for given processes group (new
					// processdefinition, processdefinitionname)
					String targetProcDefName = pkgId + "#" + toVersion + "#"
							+ processDefId;
					// Processes that were skipped in the context step do not appear in
					// updatedProcessIds, so they keep their old definition name.
					updateProcessesGroupInstances(updatedProcessIds,
							targetProcDefName);
				} catch (Exception e) {
					sysTaskLog.error(e.getMessage(), e);
					// UpdateContextException is thrown from a method that declares no checked
					// exceptions, so it is unchecked. By the TransactionTemplate default, an
					// unchecked exception rolls back the group's Hibernate transaction.
					throw new UpdateContextException(
							"Error while updating process and activity context",
							e);
				}
			}
		});
	}

	/**
	 * Loads the target version's definition once and compares it with each instance's own base
	 * definition. It returns the ids that may be moved. An instance is left out when one of its
	 * executed activities no longer exists in the target definition, or when any exception occurs
	 * for it. An instance with no added variables and no removed activities is accepted without
	 * querying its activities.
	 */
	private static Set<String> updateProcessesGroupContextAndActivitiesContext(
			SharkTransaction sharkTx, int toVersion,
			PersistentManagerInterface pmgr, String processDefId,
			List<String> processIds, String pkgId) throws BaseException,
			ConnectFailed, NotConnected, PersistenceException {

		org.enhydra.shark.xpdl.elements.Package newPackage = XpdlPackageManager
				.getInstance().getPackage(pkgId, String.valueOf(toVersion));
		WorkflowProcess newProcess = newPackage
				.getWorkflowProcess(processDefId);
		Map<String, XMLCollectionElement> newVariables = newProcess
				.getAllVariables();
		Activities newProcessActivities = newProcess.getActivities();

		// Collects only the accepted ids; the caller repoints these and no others.
		Set<String> processIdsPossibleToUpdate = new HashSet<String>();
		Boolean isContextUpdateNecessary = false;
		Boolean isActivitiesSelectionNecessary = false;

		for (String processId : processIds) {
			try {
				// get old process definition
				org.enhydra.shark.xpdl.elements.Package basePackage = XpdlPackageManager
						.getInstance().getPackageByProcessId(sharkTx,
								processId);
				WorkflowProcess baseProcess = basePackage
						.getWorkflowProcess(processDefId);
				Activities baseProcessActivities = baseProcess.getActivities();
				Map<String, XMLCollectionElement> baseVariables = baseProcess
						.getAllVariables();

				// compare old(base) variables (from old process definition)
				// with new variables (from process definition in destination
				// version) and update context where necessary
				Map<String, XMLCollectionElement> addedVariables = getAddedVariables(
						baseVariables, newVariables);
				// Recomputed for every process, since each instance may come from a different base
				// version.
				isContextUpdateNecessary = !addedVariables.isEmpty();

				// A removed activity calls for the activity check even when no variable was added.
				// Added variables also need the activity list, because those activities receive
				// the new variables.
				isActivitiesSelectionNecessary = isAnyActivityRemoved(
						baseProcessActivities, newProcessActivities)
						|| isContextUpdateNecessary;

				if (isActivitiesSelectionNecessary) {
					// select all activities to update context : check if any
					// activity from process is not removed from new process
					// definition
					List<String> activitiesIdsToUpdate = selectActivitiesToUpdate(
							processId, newProcess);

					// A null result means an executed activity is missing from the target
					// definition; continue skips the add at the end of the loop, so this instance
					// is not moved.
					if (activitiesIdsToUpdate == null) {
						sysTaskLog
								.debug("Proces ["
										+ processId
										+ "] nie może zostać podniesiony do żądanej wersji, ponieważ ma uruchomione zadanie (otwarte lub zamknięte), której w docelowej wersji już nie istnieje.");
						continue;
					}
					if (isContextUpdateNecessary) {
						// update activities contexts and process contexts
						updateVarieablesInContexts(pmgr, sharkTx, processId,
								addedVariables, activitiesIdsToUpdate);
					}
				}
				processIdsPossibleToUpdate.add(processId);
			} catch (Exception e) {
				sysTaskLog.error("Proces [" + processId
						+ "] nie może zostać podniesiony do żądanej wersji, ponieważ : ", e);
			}
		}
		sysTaskLog
				.debug("Update of Processes group contexts and his activities contexts - done for "
						+ processIds.size() + " processes.");
		return processIdsPossibleToUpdate;
	}

	/**
	 * Returns the entries whose keys are in newVariables but not in baseVariables. Removed
	 * variables are ignored. With base {a, b} and new {b, c}, the result is {c}.
	 */
	private static Map<String, XMLCollectionElement> getAddedVariables(
			Map<String, XMLCollectionElement> baseVariables,
			Map<String, XMLCollectionElement> newVariables) {
		Map<String, XMLCollectionElement> adddedVariables = new HashMap<String, XMLCollectionElement>();

		for (Map.Entry<String, XMLCollectionElement> newVariable : newVariables
				.entrySet()) {
			if (!baseVariables.containsKey(newVariable.getKey())) {
				adddedVariables.put(newVariable.getKey(),
						newVariable.getValue());
			}
		}
		return adddedVariables;
	}

	/**
	 * True as soon as any activity id of the base definition cannot be found in the new
	 * definition; activities added in the new definition do not count.
	 */
	private static boolean isAnyActivityRemoved(Activities baseProcessActivities, Activities newProcessActivities) {

		for (Activity act : baseProcessActivities.toElements()) {
			if (newProcessActivities.getActivity(act.getId()) == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up each activity row of the process by its activitydefinitionid in the target
	 * definition. It returns null at the first one that is missing, which makes the caller skip
	 * the whole process. Otherwise it returns the row ids of activities whose target type is
	 * neither 0 nor 4. The list can be empty.
	 */
	private static List<String> selectActivitiesToUpdate(String processId,
			WorkflowProcess targetProcessDef) throws BaseException {
		List<String> activitiesId = Lists.newArrayList();

		for (Map<String, Object> executedActivity : getAllActivitiesExecutedInProcess(processId)) {

			Activity targetActivityDef = targetProcessDef
					.getActivity(executedActivity.get("activitydefinitionid")
							.toString());
			if (targetActivityDef == null) {
				sysTaskLog
						.debug("Zadanie ["
								+ executedActivity.get("id").toString()
								+ "] z procesu ["
								+ processId
								+ "] nie może zostać podniesione do żądanej wersji, ponieważ to zadanie nie istnieje już w definicji procesu tej wersji.");
				return null;
			}
			int type = targetActivityDef.getActivityType();
			if (type != 0
					&& type != 4) {
				// select executed activities, except those of activity type 0 and 4
				activitiesId.add(executedActivity.get("id").toString());
			}
		}
		return activitiesId;
	}

	/**
	 * Reads every activity row of the process, whatever its state, as maps with the string keys
	 * "id" and "activitydefinitionid".
	 */
	private static List<Map<String, Object>> getAllActivitiesExecutedInProcess(
			String processId) {
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select id, activitydefinitionid from activities where processid = :processId");
		builder.setParameter("processId", processId);
		builder.addScalar("id", StandardBasicTypes.STRING);
		builder.addScalar("activitydefinitionid", StandardBasicTypes.STRING);
		return finder.find(builder);
	}

	/**
	 * For each added variable that the process does not hold yet, computes its initial value from
	 * the XPDL data field once. That same value is then written to the process context and to
	 * every selected activity.
	 */
	private static void updateVarieablesInContexts(PersistentManagerInterface pmgr,
			SharkTransaction sharkTx, String processId,
			Map<String, XMLCollectionElement> addedVariables,
			List<String> activitiesId) throws PersistenceException {
		for (String addedVariable: addedVariables.keySet()) {
			// The existence check skips variables that are already stored, so running the update a
			// second time does not create a second record.
			if (!variableExist(pmgr, processId, addedVariable, sharkTx)) {

				XMLCollectionElement dataField = addedVariables.get(addedVariable);
				Object value = SharkUtilities.getInitialValue(dataField, false);
				updateVarieableInProcessContext(pmgr, sharkTx,
						processId, addedVariable, value);
				updateVariebleInActivitiesContext(pmgr, sharkTx,
						activitiesId, addedVariable, value);
			}
		}
	}

	/**
	 * Asks the persistence manager for the process's variables, filtered to this one definition
	 * id; any result at all counts as existing.
	 */
	protected static boolean variableExist(PersistentManagerInterface pmgr,
            String processId, String addedVariable, SharkTransaction sharkTx)
            throws PersistenceException {
        List variables = pmgr.getProcessVariables(processId, Lists.newArrayList(addedVariable), sharkTx);
        return !variables.isEmpty();
    }

	/**
	 * Creates and persists one new process variable record that holds the given value inside the
	 * caller's Shark transaction.
	 */
	private static void updateVarieableInProcessContext(
			PersistentManagerInterface pmgr, SharkTransaction sharkTx,
			String processId, String newVariable, Object value)
			throws PersistenceException {
		ProcessVariablePersistenceInterface processVariable = pmgr
				.createProcessVariable();
		processVariable.setProcessId(processId);
		processVariable.setDefinitionId(newVariable);
		processVariable.setValue(value);
		pmgr.persist(processVariable, true, sharkTx);
		sysTaskLog.trace("Varieable update for process [" + processId
				+ "] - done.");
	}

	/**
	 * Persists a separate variable record for each activity id, all with the same definition id
	 * and value; an empty list writes nothing.
	 */
	private static void updateVariebleInActivitiesContext(
			PersistentManagerInterface pmgr, SharkTransaction sharkTx,
			List<String> activitiesId, String newVariable, Object value)
			throws PersistenceException {
		for (String activityId : activitiesId) {
			ActivityVariablePersistenceInterface activityVariable = pmgr
					.createActivityVariable();
			activityVariable.setActivityId(activityId);
			activityVariable.setDefinitionId(newVariable);
			activityVariable.setValue(value);
			pmgr.persist(activityVariable, true, sharkTx);
			sysTaskLog.trace("Varieable update for activity [" + activityId
					+ "] - done.");
		}
	}

	/**
	 * Repoints the rows of the given instances to targetProcDefName by id. It runs inside the
	 * caller's Hibernate transaction through QueryExecutor. If no processdefinitions row has that
	 * name, no table is changed, but the done line is still logged.
	 */
	private static void updateProcessesGroupInstances(final Set<String> processIds,
			String targetProcDefName) {

		// Returning here also avoids running the IN (...) updates with an empty parameter list.
		if (processIds.isEmpty()) {
			return;
		}
		// get the processDefintionId (from processdefinition table) for
		// targetProcessDefName
		String querry = "select "
				+ NativeDatabase.getSharkObjectIdColumnName()
				+ " from processdefinitions where name = :name";

		QueryExecutor qe = ComponentFactory.getQueryExecutor();
		SQLQuery sqlQuery = qe.createSQLQuery(querry);
		sqlQuery.setString("name", targetProcDefName);
		// Only the first matching row is used; the cast expects the object id column to come back
		// as BigDecimal.
		sqlQuery.setMaxResults(1);
		BigDecimal procDefId = (BigDecimal) sqlQuery.uniqueResult();

		// post processdefinitionId to db
		if (procDefId != null) {
			querry = "update processes set pdefname = :pdefname, processdefinition = :processdefinition where id IN(:processIds)";
			sqlQuery = qe.createSQLQuery(querry);
			sqlQuery.setString("pdefname", targetProcDefName);
			sqlQuery.setBigDecimal("processdefinition", procDefId);
			sqlQuery.setParameterList("processIds", processIds);
			sqlQuery.executeUpdate();

			// Assignments are matched by activityprocessid, unlike the name-based match in the
			// JDBC methods above.
			querry = "update assignmentstable set activityprocessdefname = :activityprocessdefname where activityprocessid IN (:activityprocessid)";
			sqlQuery = qe.createSQLQuery(querry);
			sqlQuery.setString("activityprocessdefname", targetProcDefName);
			sqlQuery.setParameterList("activityprocessid", processIds);
			sqlQuery.executeUpdate();

			querry = "update activities set pdefname = :pdefname where processid IN (:processid)";
			sqlQuery = qe.createSQLQuery(querry);
			sqlQuery.setString("pdefname", targetProcDefName);
			sqlQuery.setParameterList("processid", processIds);
			sqlQuery.executeUpdate();
		}
		sysTaskLog.debug("Update of Processes group instances - done for " + processIds.size() + " processes.");
	}

	/**
	 * Moves all instances of every workflow process in one package version to toVersion. For
	 * package "PKG", version "2" and process "order", it collects the instances of "PKG#2#order"
	 * and passes them to updateOneDefinitionProcesses. The first failing group ends the whole
	 * call.
	 */
	public static void updateAllProcessesToVersion(final String packageId,
			final String packageVersion, final int toVersion) throws Exception {
		sysTaskLog.trace("updateAllProcessesToVersion");

		org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager
				.getInstance().getPackage(packageId, packageVersion);
		List<WorkflowProcess> processes = XpdlPackageManager.getInstance()
				.getAllWorkflowProcessesForPackage(pack);

		for (WorkflowProcess process : processes) {
			String sourceProcDefName = packageId + "#" + packageVersion + "#"
					+ process.getId();
			// Instances are selected through the definition id of the source name, not through the
			// pdefname column.
			List<String> processesId = getProcessesId(sourceProcDefName);
			//update all source processes definition in target version
			updateOneDefinitionProcesses(toVersion, process.getId(), processesId);
		}
		sysTaskLog.trace("updateProcessesFromToVersion finished");
	}
	
	/**
	 * Name-based variant of the update in updateProcessesGroupInstances. Inside one Hibernate
	 * transaction, it renames every row that carries sourceProcDefName, with no per-instance
	 * context checks.
	 */
	private static void updateAllProcessesInstances(
			final String sourceProcDefName, final String targetProcDefName) {
		// create transaction for update hibernate
		TransactionTemplate tx = new TransactionTemplate(
				TransactionManagerFactory.getHibernateTransactionManager());
		tx.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				// get the processDefintionId (from processdefinition table) for
				// targetProcessDefName
				String querry = "select "
						+ NativeDatabase.getSharkObjectIdColumnName()
						+ " from processdefinitions where name = :name";

				QueryExecutor qe = ComponentFactory.getQueryExecutor();
				SQLQuery sqlQuery = qe.createSQLQuery(querry);
				sqlQuery.setString("name", targetProcDefName);
				sqlQuery.setMaxResults(1);
				BigDecimal procDefId = (BigDecimal) sqlQuery.uniqueResult();

				//post processdefinitionId to db
				if (procDefId != null) {
					querry = "update processes set pdefname = :pdefname, processdefinition = :processdefinition where pdefname = :sourceProcDefName";
					sqlQuery = qe.createSQLQuery(querry);
					sqlQuery.setString("pdefname", targetProcDefName);
					sqlQuery.setBigDecimal("processdefinition", procDefId);
					sqlQuery.setString("sourceProcDefName", sourceProcDefName);
					sqlQuery.executeUpdate();

					querry = "update assignmentstable set activityprocessdefname = :activityprocessdefname where activityprocessdefname = :oldactivityprocessdefname";
					sqlQuery = qe.createSQLQuery(querry);
					sqlQuery.setString("activityprocessdefname", targetProcDefName);
					sqlQuery.setString("oldactivityprocessdefname", sourceProcDefName);
					sqlQuery.executeUpdate();

					querry = "update activities set pdefname = :pdefname where pdefname = :sourceProcDefName";
					sqlQuery = qe.createSQLQuery(querry);
					sqlQuery.setString("pdefname", targetProcDefName);
					sqlQuery.setString("sourceProcDefName", sourceProcDefName);
					sqlQuery.executeUpdate();
				}
				
			}
		});
	}

	/**
	 * Returns the ids of all processes whose processdefinition matches the definition with this
	 * name. Guava Lists.transform gives a view that converts each map to its "id" string when an
	 * element is read.
	 */
	private static List<String> getProcessesId(String procDefName) {
		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery("select id from processes where processdefinition = (select "
				+ NativeDatabase.getSharkObjectIdColumnName()
				+ " from processdefinitions where name = :name)");
		builder.addScalar("id", StandardBasicTypes.STRING);
		builder.setParameter("name", procDefName);
		List<Map<String, Object>> processes = sqlFinder.find(builder);

		List<String> processesId = Lists.transform(processes,
				new Function<Map<String, Object>, String>() {
					@Override
					public String apply(Map<String, Object> input) {
						return (String) input.get("id");
					}
		});
		return processesId;

	}

	/**
	 * Connects as the scheduler user named in the Shark properties and closes each package version
	 * in the inclusive range. A 0 in either bound means the default: the first version is 1 and
	 * the last is the current version. With both 0 and current "5", versions 1 to 5 are closed.
	 */
	public static void closePackages(String sPkgId, int iFromVersion,
			int iToVersion) {
		sysTaskLog.trace("closePackages");
		try {
			PackageAdministration pa = Shark.getInstance()
					.getAdminInterface().getPackageAdministration();
			String sPkgVersion = pa.getCurrentPackageVersion(sPkgId);
			String username = Shark.getInstance().getProperties()
					.getProperty("SchedulerToolAgent.sharkUsername")
					.replaceAll("[\"]", "");
			pa.connect(username);
			if (iFromVersion == 0)
				iFromVersion = 1;
			if (iToVersion == 0)
				iToVersion = new Integer(sPkgVersion).intValue();
			// The range is inclusive at both ends, unlike the exclusive upper bound of the update
			// methods.
			for (int i = iFromVersion; i < iToVersion + 1; i++) {
				// A close failure for one version is logged and the loop goes on with the next
				// version.
				try {
					pa.closePackage(sPkgId, new Integer(i).toString());
					// The XPDL cache is refreshed after each successful close.
					pa.refreshXPDLCache();
					sysTaskLog.info("Package closed succesful: Package:"
							+ sPkgId + " Version:" + i);
				} catch (BaseException e) {
					sysTaskLog.error("Package close failed: Package:" + sPkgId
							+ " Version:" + i + " Exception:" + e.getMessage(),
							e);
				} catch (PackageInUse e) {
					sysTaskLog.error("Package in use, close failed: Package:"
							+ sPkgId + " Version:" + i + " Exception:"
							+ e.getMessage(), e);
				} catch (PackageHasActiveProcesses e) {
					sysTaskLog.error("Package in use, close failed: Package:"
							+ sPkgId + " Version:" + i + " Exception:"
							+ e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}
		sysTaskLog.trace("closePackages finished");
	}

	/**
	 * Schedules one background run of a query over all activities on a new Timer, 5000 ms from
	 * now. That run logs the elapsed milliseconds and closes its own connection. "OK" is logged
	 * right after scheduling, before the query has run.
	 */
	public static void TestQuery() {
		try {
			for (int i = 0; i < 1; i++) {
				final int fi = i;
				Timer timerProcessDeadLine = new Timer();

				long lProcessDeadLineDelay = 5000;
				timerProcessDeadLine.schedule(new TimerTask() {
					public void run() {
						try {
							Connection fcon = null;
							try {
								fcon = DBManagement.ConnectToDB();
								String sQuerry = "Select * from activities";
								if (!fcon.isClosed()) {
									sysTaskLog.debug("Start query: " + fi);
									Date dt = new Date();
									ResultSet rs = null;
									Statement st = null;
									st = fcon.createStatement();
									rs = st.executeQuery(sQuerry);
									// Only the first row is fetched; its contents are not read.
									if (rs.next()) {
									}
									rs.close();
									st.clearBatch();
									st.close();
									Date dtEnd = new Date();
									Runtime.getRuntime().gc();
									sysTaskLog.debug("Time: " + fi + " :"
											+ (dtEnd.getTime() - dt.getTime()));
								}
							} catch (Exception e) {
								sysTaskLog.error(
										"Exception: " + e.getMessage(), e);
							} finally {
								DBManagement.CloseConnection(fcon);
							}
						} catch (Exception e) {
							sysTaskLog.error("Exception: " + e.getMessage(), e);
						}
					}
				}, lProcessDeadLineDelay);
			}
			sysTaskLog.debug("OK");
		} catch (Exception e) {
			sysTaskLog.error("Exception: " + e.getMessage(), e);
		}
	}

	/**
	 * Hands the package location to XpdlPackageManager. Invalid packages, validation errors and
	 * other exceptions each get their own log line and are never thrown to the caller.
	 */
	public static void loadPackage(String sUrl) {
		try {
			sysTaskLog.trace("loadPackage:" + sUrl);

			XpdlPackageManager.getInstance().loadPackage(sUrl);

			sysTaskLog.trace("loadPackage finished");
		} catch (PackageInvalid pi) {
			sysTaskLog.error(pi.getCause(), pi);
		} catch (XpdlPackageValidationException e) {
			sysTaskLog.error(
					"error in package validation:" + e.getMessage(), e);
		} catch (Exception e) {
			sysTaskLog.error("error in loadPackage:" + e.getMessage(), e);
		}
	}

}
