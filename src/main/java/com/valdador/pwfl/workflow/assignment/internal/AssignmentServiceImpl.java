/*
 * Moves a user's workflow assignments to other users, or to the members of groups. Every public
 * transfer method ends in transferToUsers, where null process and activity definition ids mean no
 * filter. That method runs in a SharkTransactionTemplate and reads the old user's assignments with
 * a native SQL query over the Shark tables. For each row it resets the activity to NOT_STARTED,
 * assigns the activity to each new user and to that user's substitutes, saves DelegatedActivity
 * records, deletes the old assignment and notifies AssignmentHook. Failures surface as
 * ServiceException.
 */
package com.valdador.pwfl.workflow.assignment.internal;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.transaction.support.SharkTransactionCallbackWithoutResult;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.ActivityDao;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.activity.DelegatedActivity;
import com.valdador.pwfl.workflow.assignment.AssignmentHook;
import com.valdador.pwfl.workflow.assignment.AssignmentService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.SharkEngineManager;
import org.enhydra.shark.SharkUtilities;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.internal.working.ObjectFactory;
import org.enhydra.shark.api.internal.working.WfActivityInternal;
import org.enhydra.shark.api.internal.working.WfAssignmentInternal;
import org.enhydra.shark.api.internal.working.WfResourceInternal;
import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AssignmentServiceImpl implements AssignmentService {

	private static Logger log = Logger.getLogger(AssignmentServiceImpl.class);

	@Autowired
	private QueryExecutor qu;
	@Autowired
	private UserService us;
	@Autowired
	private UserFinder userFinder;
	@Autowired
	private ActivityService as;
	@Autowired
	private SubstitutionService ss;
	@Autowired
	private ActivityDao activityDao;

	/**
	 * Taken from the engine singleton in the constructor, so the Shark engine must already be set
	 * up when this bean is built.
	 */
	private ObjectFactory sharkObjectFactory;

	public AssignmentServiceImpl() {
		sharkObjectFactory = SharkEngineManager.getInstance()
				.getObjectFactory();
	}

	@Transactional
	public void transferAllToUser(String oldUser, String newUser) {
		// Null definition ids make buildQuery skip both filters, so every assignment held by
		// oldUser is transferred.
		transferToUser(null, null, oldUser, newUser);
	}

	@Transactional
	public void transferAllToUsers(String oldUser, List<String> newUsers) {
		transferToUsers(null, null, oldUser, newUsers);
	}

	@Transactional
	public void transferAllToGroup(String oldUser, String newGroup)
			throws GroupNotFoundException {
		transferAllToGroups(oldUser, Arrays.asList(newGroup));
	}

	@Transactional
	public void transferAllToGroups(String oldUser, List<String> newGroups)
			throws GroupNotFoundException {
		transferToGroups(null, null, oldUser, newGroups);
	}

	@Transactional
	public void transferToGroup(String processDefId, String activityDefId,
			String oldUser, String newGroup) {
		transferToGroups(processDefId, activityDefId, oldUser,
				Arrays.asList(newGroup));
	}

	@Override
	@Transactional
	public void transferToGroups(String processDefId, String activityDefId,
			String oldUser, List<String> newGroups) {
		List<String> users = userFinder.findUserNamesByGroups(newGroups);
		// Drops the old user from the group members so a task is not handed back to its holder; if
		// the groups contain only oldUser, the list ends up empty and transfer changes nothing.
		users.remove(oldUser);
		transferToUsers(processDefId, activityDefId, oldUser, users);
	}

	@Transactional
	public void transferToUser(String processDefId, String activityDefId,
			String oldUser, String newUser) {
		transferToUsers(processDefId, activityDefId, oldUser,
				Arrays.asList(newUser));
	}

	@Override
	@Transactional
	public void transferToUsers(final String processDefId,
			final String activityDefId, final String oldUser,
			final List<String> newUsers) {
		try {
			SharkTransactionTemplate tx = new SharkTransactionTemplate();
			tx.execute(new SharkTransactionCallbackWithoutResult() {

				@Override
				public void doInSharkTransactionWithoutResult(
						SharkTransaction st, TransactionStatus status)
						throws Exception {
					// Rows are read once, before any changes, so assignments created during the
					// loop are not picked up again.
					List<Map<String, Object>> assignments = getAssignments(
							processDefId, activityDefId, oldUser);
					for (Map<String, Object> assignment : assignments) {
						transfer(processDefId, oldUser, newUsers, assignment,
								st);
					}
				}
			});

		} catch (Exception e) {
			throw new ServiceException("Nie udało się przepisać zadań", e);
		}
	}

	private void transfer(String processDefId, String oldUser,
			List<String> newUsers, Map<String, Object> assignment,
			SharkTransaction st) throws Exception {

		// With no targets the method returns before the state reset and the delete, so the old
		// user keeps the assignment.
		if (newUsers.isEmpty()) {
			return;
		}
		// These keys are the column aliases registered in addScalars and returned by
		// ALIAS_TO_ENTITY_MAP.
		String activityId = assignment.get("activityid").toString();
		String processId = assignment.get("activityprocessid").toString();
		WfActivityInternal activity = SharkUtilities.getActivity(st, processId,
				activityId);

		// The activity goes back to NOT_STARTED before the new assignments exist, so any
		// acceptance by the old user is discarded.
		as.changeState(processId, activityId, ActivityState.NOT_STARTED);

		for(String newUser : newUsers){
			log.debug("Przekazywanie zadania: " + activityId
					+ " od użytkownika: " + oldUser + " do użytkownika: " + newUser);
			transfer(processId, activityId, activity, oldUser, newUser, st);

			List<User> substituties = ss.getSubstituteUsersForProcessType(
					newUser, processDefId);
			// Substitutes are looked up per new user and per process definition id; when that id
			// is null, the lookup gets null as well.
			for (User substitute : substituties) {
				log.debug("Przekazywanie również do zastępcy: "
						+ substitute.getUserName());
				transfer(processId, activityId, activity, oldUser,
						substitute.getUserName(), st);
			}
		}
		// The old assignment is removed only after every new one is created. Example: targets [a,
		// b] where a has substitute c gives assignments for a, c and b, up to three
		// DelegatedActivity rows, then the old assignment is deleted.
		SharkUtilities.getAssignment(st, processId, activityId, oldUser)
				.delete(st);
		// The hook receives the new users as a set without their substitutes, so duplicate names
		// collapse.
		com.valdador.pwfl.util.SpringContext.getBean(com.valdador.pwfl.hook.HookRegistry.class).invoke(AssignmentHook.class)
				.assignmentTransferred(processId, activityId, new java.util.HashSet<String>(newUsers));
	}

	private void transfer(String processId, String activityId,
			WfActivityInternal activity, String oldUser, String newUser,
			SharkTransaction st) throws Exception {
		WfResourceInternal resource = getResource(st, newUser);
		// Skipping existing assignments keeps a user who is both a target and a substitute from
		// being assigned twice.
		if (isNotAssigned(st, processId, activityId, resource)) {
			sharkObjectFactory.createAssignment(st, activity, resource);
			// A delegation record is written only when an assignment was actually created.
			addDelegatedActivity(activityId, oldUser, newUser);
		}
	}

	private WfResourceInternal getResource(SharkTransaction st, String userName)
			throws BaseException {
		WfResourceInternal resource = SharkUtilities.getResource(st, userName);
		if (resource == null) {
			resource = sharkObjectFactory.createResource(st, userName);
		}
		return resource;
	}

	private boolean isNotAssigned(SharkTransaction st, String processId,
			String activityId, WfResourceInternal resource) throws Exception {
		WfAssignmentInternal assignment = null;
		try {
			assignment = resource.getAssignment(st, processId, activityId);
			return assignment == null;
		} catch (NullPointerException npe) {
			return true;
		}
	}

	private void addDelegatedActivity(String aid, String oldUser, String newUser) {
		DelegatedActivity da = new DelegatedActivity();
		da.setActivityId(aid);
		da.setUserId(oldUser);
		da.setDelegatedUser(newUser);
		// Each delegation record is saved already marked inactive.
		da.setInactive(true);
		qu.save(da);
	}

	@Override
	@Transactional
	public List<Map<String, Object>> getAssignments(String processDefId,
			String activityDefId, String userName) {
		String query = buildQuery(processDefId, activityDefId, userName);
		log.debug(query);
		SQLQuery sql = qu.createSQLQuery(query);
		addScalars(sql);
		// Parameters are bound under the same blank checks that add their clauses in buildQuery,
		// so every named parameter in the SQL has a value and none is extra.
		setParameters(sql, processDefId, activityDefId, userName);
		sql.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
		return sql.list();
	}

	private void setParameters(SQLQuery sql, String processDefId,
			String activityDefId, String userName) {
		sql.setParameter("user", userName);
		// The activity filter depends on the process filter; an activityDefId given without a
		// processDefId is ignored and all of the user's assignments match.
		if (StringUtils.isNotBlank(processDefId)) {
			sql.setParameter("processDefId", processDefId);
			if (StringUtils.isNotBlank(activityDefId)) {
				sql.setParameter("activityDefId", activityDefId);
			}
		}
	}

	private void addScalars(SQLQuery sql) {
		sql.addScalar("activity", StandardBasicTypes.LONG);
		sql.addScalar("activityid", StandardBasicTypes.STRING);
		sql.addScalar("activityprocessid", StandardBasicTypes.STRING);
		sql.addScalar("activityprocessdefname", StandardBasicTypes.STRING);
		sql.addScalar("isaccepted", StandardBasicTypes.INTEGER);
		// The version column name comes from NativeDatabase and must match the column selected in
		// buildQuery, otherwise the scalar mapping fails.
		sql.addScalar(NativeDatabase.getSharkObjectVersionColumnName(),
				StandardBasicTypes.INTEGER);
	}

	private String buildQuery(String processDefId, String activityDefId,
			String userName) {
		StringBuilder sb = new StringBuilder();
		sb.append("select ast.activity,ast.activityid,ast.activityprocessid,ast.activityprocessdefname, ");
		sb.append("ast.isaccepted,ast.")
				.append(NativeDatabase.getSharkObjectVersionColumnName())
				.append(" from assignmentstable ast ")
				.append("join processes p on p.id=ast.activityprocessid ")
				.append("join processdefinitions pd on pd."
						+ SharkUtils.getSharkIdColumn()
						+ "=p.processdefinition ")
				.append("join activities a on a."
						+ SharkUtils.getSharkIdColumn() + "=ast.activity ")
				.append("where ast.resourceid=:user ");
		if (StringUtils.isNotBlank(processDefId)) {
			// Leading spaces keep each appended clause separate from the previous one.
			sb.append(" and pd.processdefinitionid=:processDefId ");
			if (StringUtils.isNotBlank(activityDefId))
				sb.append(" and a.activitydefinitionid=:activityDefId ");
		}
		return sb.toString();
	}
}
