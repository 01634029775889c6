/*
 * Carries out operations on the activities of running processes, partly through the Shark workflow
 * engine and partly through the Hibernate-backed store. Shark-facing methods take the current
 * SharkTransaction from the SharkTransactionManager and connect an ExecutionAdministration.
 * openActivity connects as the calling user, while the context and state methods connect as the
 * default administrator read from Shark properties; these methods then act on the WfActivity and
 * disconnect in a finally block. Lookups and delegation records go through ActivityFinder,
 * QueryExecutor and ServiceFactory custom services, and acceptance is handed to ActivityAcceptor.
 * openActivity checks assignment, existence and suspension, moves the activity to open.running,
 * then records its activation time.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.ActivatedTime;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityAcceptor;
import com.valdador.pwfl.workflow.activity.ActivityAssignment;
import com.valdador.pwfl.workflow.activity.ActivityAssignmentDao;
import com.valdador.pwfl.workflow.activity.ActivityDao;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.activity.DelegatedActivity;
import com.valdador.pwfl.workflow.activity.exception.ActivityAlreadyCompletedException;
import com.valdador.pwfl.workflow.activity.exception.ActivityIsSuspendedException;
import com.valdador.pwfl.workflow.activity.exception.UserIsNotAssignedToActivityException;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementacja Serwisu przeznaczonego do obsługi zadań procesów (aktywności)
 */
@Service("activityService")
@Primary
public class ActivityServiceImpl extends BaseFinderImpl<Activity, Long, ActivityDao>
		implements ActivityService {

	@Autowired
	private ActivityAcceptor acceptor;

	@Autowired
	private ActivityDao activityDao;

	@Autowired
	private ActivityAssignmentDao assignmentDao;
	@Autowired
	private ActivityFinder af;
	@Autowired
	private QueryExecutor qu;

	private static final Logger log = LoggerFactory.getLogger(ActivityServiceImpl.class);

	@Autowired
	private SharkTransactionManager sharkTxManager;

	public ActivityServiceImpl() {
		super();
		// Points the inherited finder methods at ActivityEntity, as in the finder class.
		this.type = ActivityEntity.class;
	}

	@Autowired
	public void setDao(ActivityDao dao) {
		this.dao = dao;
	}

	/**
	 * Upserts the activation timestamp for an activity: an existing row found by activityId gets
	 * the current time and is updated, otherwise a new row is saved.
	 */
	private void setActivatedTime(String activityId) {
		CustomService<ActivatedTime, Long> service = ServiceFactory
				.getCustomService(ActivatedTime.class, Long.class);
		ActivatedTime at = service.getByField("activityId", activityId);
		if (at == null) {
			at = new ActivatedTime();
			at.setActivatedTime(new Date());
			at.setActivityId(activityId);
			service.save(at);
		} else {
			at.setActivatedTime(new Date());
			service.update(at);
		}
	}

	@Override
	@Transactional
	public Activity getActivity(String processId, String activityId, String... joins) {
		return af.getActivity(processId, activityId, joins);
	}

	@Transactional
	@Override
	public DelegatedActivity getActivityDelegation(String activityId, String delegatedUserName) {
		// Throws only when both arguments are empty; either one alone is enough, and only the
		// non-empty ones become filters, so activityId "A" with no user matches any delegation of
		// A.
		if (StringUtils.isEmpty(delegatedUserName) && StringUtils.isEmpty(activityId)) {
			throw new IllegalArgumentException("userName and activityId can't be null");
		}
		CustomService<DelegatedActivity, Long> service = ServiceFactory.getCustomService(DelegatedActivity.class, Long.class);
		DetachedCriteria dc = DetachedCriteria.forClass(DelegatedActivity.class);
		if (!StringUtils.isEmpty(delegatedUserName)) {
			dc.add(Restrictions.eq("delegatedUser", delegatedUserName));
		}
		if (!StringUtils.isEmpty(activityId)) {
			dc.add(Restrictions.eq("activityId", activityId));
		}
		List<DelegatedActivity> list = service.findByCriteria(dc);
		// Returns the first delegation found or null; no ordering is applied.
		if (list.isEmpty()) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * True only when Shark finds an assignment of this activity for the user and the user's
	 * resource is a member of that work item; any Shark failure is wrapped in ServiceException.
	 */
	private boolean doesUserIsAssignedToActivity(ExecutionAdministration ea, String processId, String activityId, String userName) {
		SharkTransaction sharkTransaction = sharkTxManager.getSharkTransaction();

		try {

			WfResource newResourcer = ea.getResource(sharkTransaction, userName);

			WfAssignment currentAssignment = SharkFunctions.GetWfAssignment(sharkTransaction, ea,
					processId, activityId, userName);

			// The null check short-circuits, so a missing assignment is never passed to
			// is_member_of_work_items.
			if (currentAssignment == null
					|| !newResourcer.is_member_of_work_items(sharkTransaction, currentAssignment))
				return false;
			return true;

		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	@Override
	@SharkTransactional
	public void openActivity(String userName, String userPassword, String processId,
			String activityId) throws UserIsNotAssignedToActivityException,
			ActivityAlreadyCompletedException, ActivityIsSuspendedException {
		// A null domain takes the branch that connects with the supplied password.
		openActivity(null, userName, userPassword, processId, activityId);
	}
	
	@SharkTransactional
	public void openActivity(String domain, String userName, String userPassword, String processId,
			String activityId) throws UserIsNotAssignedToActivityException,
			ActivityAlreadyCompletedException, ActivityIsSuspendedException {
		SharkTransaction sharkTransaction = sharkTxManager.getSharkTransaction();
		ExecutionAdministration ea = Shark.getInstance().getAdminInterface()
				.getExecutionAdministration();
		try {
			// A null or "plusworkflow" domain connects with the given password; any other domain
			// connects with an empty password.
			if (domain == null || domain.compareTo("plusworkflow") == 0){
				ea.connect(sharkTransaction, userName, userPassword, "KlientTestowy", null);
			}
			else{
				ea.connect(sharkTransaction, userName, "", "KlientTestowy", null);
			}
			// Assignment is checked before the activity is fetched, so an unassigned user gets
			// this exception whatever the activity's state.
			if (!doesUserIsAssignedToActivity(ea, processId, activityId, userName)) {
				throw new UserIsNotAssignedToActivityException("Użytkownik: "
						+ userName + " nie może wykonać tego zadania, ponieważ nie jest do niego przypisany.");
			}

			WfActivity wfActivity = null;
			try
			{
				wfActivity = SharkFunctions.GetWfActivity(sharkTransaction, ea, processId,
						activityId);
				// A null result and any lookup failure both surface as
				// ActivityAlreadyCompletedException, since the inner catch converts everything
				// raised here.
				if (wfActivity == null) throw new ActivityAlreadyCompletedException("Zadanie zostało już zaakceptowane");
			}
			catch (Exception e) {throw new ActivityAlreadyCompletedException("Zadanie zostało już zaakceptowane");}
			
			String activityState = wfActivity.state(sharkTransaction);

			// Only the exact suspended state is rejected; other not-running states fall through to
			// the state change below.
			if (activityState.compareTo("open.not_running.suspended") == 0) {
				throw new ActivityIsSuspendedException("Użytkownik: "
						+ userName
						+ " nie może wykonać tego zadania, gdyż jest ono zawieszone");
			}

			// An activity already in open.running (compared ignoring case) is left as is; any
			// other open state, such as not started, is changed to running.
			if (activityState.compareToIgnoreCase("open.running") != 0) {
				log.debug("Zmieniam status zadania na OPEN");
				try {
					wfActivity.change_state(sharkTransaction, "open.running");
					log.debug("Status zadania został zmieniony pomyślnie");
				} catch (Exception e) {
					log.error("Błąd podczas zmiany statusu zadania", e);
					throw new ServiceException(e);
				}
			}	
			// Runs even when the activity was already running, so each open refreshes the stored
			// activation time.
			setActivatedTime(activityId);
		} catch (UserIsNotAssignedToActivityException e) {
			throw e;
		} catch (ActivityAlreadyCompletedException e) {
			throw e;
		} catch (ActivityIsSuspendedException e) {
			throw e;
		} catch (Exception e) {
			log.error("Nieznany błąd", e);
			try {
				// Shark caches are emptied after an unexpected failure; a failure while emptying
				// is only logged, so the original error is the one wrapped.
				Shark.getInstance().emptyCaches(sharkTransaction);
			} catch (Exception e1) {
				log.error(e1.getMessage(), e1);
			}
			throw new ServiceException(e);
		} finally {
			// Disconnect runs before the processes are unlocked; an exception thrown in this block
			// replaces any exception already propagating.
			try {
				if (sharkTransaction != null && ea != null) {
					ea.disconnect(sharkTransaction);
				}
			} catch (Exception e) {
				throw new ServiceException(e);
			}
			try {
				if (sharkTransaction != null) {
					Shark.getInstance().unlockProcesses(sharkTransaction);
				}
			} catch (Exception e) {
				throw new ServiceException(e);
			}
		}
	}

	@Override
	@SharkTransactional
	public Map<String, Object> getActivityContext(String processId, String activityId) {
		@SuppressWarnings("rawtypes")
		Map context = null;
		ExecutionAdministration ea = null;
		SharkTransaction st = sharkTxManager.getSharkTransaction();
		try {
			// Administrator credentials come from Shark properties with every double quote
			// stripped, so a value written as "admin" in quotes becomes admin; a missing property
			// fails here and is wrapped below.
			String username = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
			String password = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]", "");
			ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
			ea.connect(st, username, password, "KlientTestowy", null);
			WfActivity wfActivity = ea.getActivity(st, processId, activityId);
			// process_context returns a raw map, which is cast to the typed form only on return.
			context = (Map) wfActivity.process_context(st);
		} catch (Exception e) {
			throw new ServiceException("Nie udało się pobrać kontekst mapy", e);
		} finally {
			try {
				if (st != null && ea != null) {
					ea.disconnect(st);
				}
			} catch (Exception e) {
				throw new ServiceException("Nieznany błąd", e);
			}
		}
		@SuppressWarnings("unchecked")
		Map<String,Object> ctx = (Map<String, Object>) context;
		return ctx;
	}

	@Override
	@SharkTransactional
	public void setActivityContext(String processId, String activityId,
			Map<String, Object> activityContext) {
		ExecutionAdministration ea = null;
		SharkTransaction st = sharkTxManager.getSharkTransaction();
		try {
			String username = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
			String password = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]", "");
			ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
			ea.connect(st, username, password, "KlientTestowy", null);
			WfActivity wfActivity = ea.getActivity(st, processId, activityId);
			// The supplied map is handed to Shark as the activity's process context; failures are
			// wrapped in ServiceException.
			wfActivity.set_process_context(st, activityContext);
		} catch (Exception e) {
			throw new ServiceException("Nie udało się pobrać kontekst mapy", e);
		} finally {
			try {
				if (st != null && ea != null) {
					ea.disconnect(st);
				}
			} catch (Exception e) {
				throw new ServiceException("Nieznany błąd", e);
			}
		}
	}

	@Override
	@Transactional
	public void addActivityDelegation(DelegatedActivity da) {
		CustomService<DelegatedActivity, Long> service = ServiceFactory.getCustomService(DelegatedActivity.class, Long.class);
		// Persists the delegation through a custom service; getActivityDelegation later reads
		// these records back.
		service.save(da);
	}

	@Transactional
	public List<String> getAssignments(String processId, String activityId) {
		// Projects only userName from assignment rows joined to their activity, so the result is a
		// list of user names for the given activityId.
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityAssignment.class);
		dc.createAlias("activity", "activity");
		dc.add(Restrictions.eq("activity.activityId", activityId));
		dc.setProjection(Projections.property("userName"));
		return qu.findByCriteria(dc);
	}

	@SharkTransactional
	public void acceptActivity(AcceptationDefinition definition) {
		// Acceptance is delegated entirely to ActivityAcceptor, running inside the Shark
		// transaction opened by the annotation.
		this.acceptor.acceptActivity(definition);
	}

	@Override
	public String getActivityName(String processDefId, String activityDefId) {
		// Reads the name from the process definition rather than from a running instance,
		// returning null when either the process or the activity definition is not found.
		WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(processDefId);
		if (wp == null) {
			return null;
		}
		org.enhydra.shark.xpdl.elements.Activity act = wp.getActivity(activityDefId);
		if (act == null) {
			return null;
		}
		return act.getName();
	}

	@Override
	@SharkTransactional
	public void changeState(String processId, String activityId, ActivityState state) {
		SharkTransaction st = sharkTxManager.getSharkTransaction();
		ExecutionAdministration ea = null;
		try {
			String username = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
			String password = Shark.getInstance().getProperties()
					.getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]", "");
			ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
			ea.connect(st, username, password, "KlientTestowy", null);
			WfActivity wfActivity = ea.getActivity(st, processId, activityId);
			String activityState = wfActivity.state(st);
			// The requested state is mapped to its Shark name and applied only when it differs, so
			// asking for the current state makes no change_state call.
			if (!activityState.equals(SharkUtils.getSharkState(state))) {
				wfActivity.change_state(st, SharkUtils.getSharkState(state));
			}
		} catch (Exception e) {
			// Any failure, including a missing property or activity, is wrapped with a
			// state-change message; the finally block still disconnects.
			throw new ServiceException("Nie udało się zmienić statusu zadania", e);
		} finally {
			try {
				if (st != null && ea != null) {
					ea.disconnect(st);
				}
			} catch (Exception e) {
				throw new ServiceException("Nieznany błąd", e);
			}
		}
	}

}
