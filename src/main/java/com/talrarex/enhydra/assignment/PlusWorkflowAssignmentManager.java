/*
 * Decides which user names a workflow activity is assigned to, serving as the engine's assignment
 * manager. getAssignments builds a context from the performer's role and runs the resolvers inside
 * a Spring transaction. The first resolver that returns a non-null list wins; inactive users are
 * then replaced by their redirections and substitutes are appended, and a delegation record is
 * saved for each. If that yields nothing or throws an Exception, the names that configure read
 * from the EmptyTaskUserName property are used instead, so configure must run first. Notifications
 * go out for whichever list is returned, and a notification failure does not change that list.
 */
package com.talrarex.enhydra.assignment;

import com.talrarex.enhydra.assignment.resolver.AssignmentResolver;
import com.talrarex.enhydra.assignment.resolver.DefaultAssignmentResolver;
import com.talrarex.enhydra.assignment.resolver.ExtendedAttributeAssignmentResolver;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.DelegatedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.assignment.AssignmentManager;
import org.enhydra.shark.api.internal.assignment.PerformerData;
import org.enhydra.shark.api.internal.working.CallbackUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class PlusWorkflowAssignmentManager implements AssignmentManager {

	public static final String EMPTY_TASK_USER_PROPERTY = "EmptyTaskUserName";

	private final Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Filled only by configure and read only by defaultUsers.
	 */
	private List<String> emptyTaskUsers = new ArrayList<>();
	/**
	 * Tried in the order configure adds them, so the extended-attribute resolver is consulted
	 * before the default one.
	 */
	private final List<AssignmentResolver> assignmentResolvers = new ArrayList<>();

	@Override
	public void configure(CallbackUtilities cu) throws RootException {
		// Falls back to "admin" when the property is absent. For example, "\"a; ;b\"" loses its
		// quotes, splits into "a", " " and "b", skips the blank entry and stores [a, b].
		String assignedUsers = cu.getProperty(EMPTY_TASK_USER_PROPERTY, "admin");
		assignedUsers = assignedUsers.replaceAll("[\"]", ""); // removing additional \"
		for (String userName : assignedUsers.split(";")) {
			if (StringUtils.hasText(userName)) {
				emptyTaskUsers.add(userName.trim());
			}
		}

		assignmentResolvers.add(new ExtendedAttributeAssignmentResolver());
		assignmentResolvers.add(new DefaultAssignmentResolver());
	}

	@Override
	public List getAssignments(SharkTransaction trans, String packageId, String processId,
			String activityId, List possibleUserIds, List possibleUsersAuthorizationNeeded,
			String userAssignmentInformation, PerformerData pd, List relatedPerformers)
			throws RootException {
		// Stays null only when an Error escapes, and in that case the finally block sends no
		// notification.
		List<String> assignments = null;
		try {
			AssignmentContext ctx = createAssignmentContext(trans, processId, activityId, pd);
			assignments = resolveAssignmentsInTransaction(ctx);
			// Both a null and an empty result lead to the default users.
			if (CollectionUtils.isEmpty(assignments)) {
				logger.info("Activity [{}] assignment could not be resolved. " +
						"Assigning to default users [{}]", activityId, emptyTaskUsers);
				assignments = defaultUsers();
			}
		} catch (Exception e) {
			logger.error("Could not get activity [{}] assignment because of " +
					"exception. Assigning to default users [{}]",
					new Object[]{activityId, emptyTaskUsers, e});
			assignments = defaultUsers();
		} catch (Error e) {
			logger.error("Activity [{}] assignment could not be finished. " +
					"Fatal error occured. Activity acceptance will be rolled back",
					activityId, e);
			// Errors are rethrown after logging so that the engine sees the failure.
			throw e;
		} finally {
			// Runs for resolved lists and for default lists alike.
			if (assignments != null) {
				if (logger.isInfoEnabled()) {
					logger.info("Notifying assigned users [{}]",
							StringUtils.collectionToCommaDelimitedString(assignments));
				}
				try {
					sendNotifications(trans, processId, activityId, assignments);
				} catch (Exception e) {
					logger.error("Could not send notifications to assigned users", e);
				}
			}
		}
		return assignments;
	}	

	private AssignmentContext createAssignmentContext(SharkTransaction trans,
			String processId, String activityId, PerformerData pd) throws Exception {
		// The role comes from the performer's package, process definition and participant id or
		// expression.
		Role role = ServiceFactory.getRoleService().getRole(pd.pkgId, pd.pDefId,
				pd.participantIdOrExpression);
		return new AssignmentContext(trans, processId, activityId, role);
	}

	/**
	 * Create whole transaction and resolve assignments inside.
	 * Data will be stored to database if assignment resolution is successful.
	 * If any error occures, all changes will be restored.
	 * @param ctx assignment context
	 * @return resolved assignments
	 */
	private List<String> resolveAssignmentsInTransaction(final AssignmentContext ctx) {
		// The transaction manager bean is looked up in the Spring context on every call.
		PlatformTransactionManager txManager = 
				SpringContext.getInstance().getBean("transactionManager", PlatformTransactionManager.class);
		TransactionTemplate txTemplate = new TransactionTemplate(txManager);
		// A RuntimeException from resolveAssignments leaves the template, which rolls back the
		// work done through this manager, including the delegation records written while
		// resolving.
		return txTemplate.execute(new TransactionCallback<List<String>>() {
			@Override
			public List<String> doInTransaction(TransactionStatus status) {
				return resolveAssignments(ctx);
			}
		});
	}

	/**
	 * Returns distinct user names, or an empty list when the winning resolver found nobody. It
	 * throws when no resolver gives a non-null answer.
	 */
	protected List<String> resolveAssignments(AssignmentContext ctx) {
		logger.info("Resolving assignments started: {}", ctx);
		List<User> users = null;
		for (AssignmentResolver resolver : assignmentResolvers) {
			try {
				users = resolver.resolveAssignments(ctx);
				// Only null passes control to the next resolver; an empty list counts as an answer
				// and ends the search.
				if (null != users) {
					logger.debug("AssignmentResolver [{}] resolved assignments for [{}]",
							resolver, ctx);
					break;
				}
			} catch (RuntimeException e) {
				// Wrapping names the failing resolver. Later resolvers are not tried once one
				// throws.
				throw new RuntimeException("AssignmentResolver [" + resolver
						+ "] threw unexpected exception", e);
			}
		}
		if (null == users) {
			throw new IllegalStateException("Registered AssignmentResolvers could " +
					"not resolve assigments for [" + ctx + "]");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Resolved assignments before delegations processing: {} for [{}]",
					StringUtils.collectionToCommaDelimitedString(asUsernameList(users)), ctx);
		}
		// An empty result skips redirection and substitution, so getAssignments falls back to the
		// defaults.
		if (!users.isEmpty()) {
			users = handleInactiveUsers(users, ctx);
			// Substitutes follow the redirected users; asUsernameList then drops repeated names.
			users.addAll(getSubstitutions(users, ctx));
			return asUsernameList(users);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Keeps active users in order and replaces each inactive user with their redirections, saving
	 * a delegation flagged true for each one. For example, [a active, b inactive redirected to c]
	 * becomes [a, c]. An inactive user with no redirections is dropped.
	 */
	private List<User> handleInactiveUsers(List<User> users, AssignmentContext assignmentContext) {
		ActivityRedirectionService redirectionService = SpringContext.getBean(ActivityRedirectionService.class);
		List<User> activeUsers = new ArrayList<>();
		ActivityService activityService = ServiceFactory.getActivityService();
		for (User user : users) {
			if (!user.isActive()) {
				logger.debug("User [{}] is not active. Looking for redirections", user.getUserName());
				Set<User> redirectedUsers = redirectionService.getRedirections(user.getUserName(), assignmentContext.getProcessDefinitionId(), assignmentContext.getActivityDefinitionId());
				logger.debug("Found {} redirections for user [{}]", redirectedUsers.size(), user.getUserName());
				for (User redirectedUser : redirectedUsers) {
					DelegatedActivity delegatedActivity = new DelegatedActivity(
							assignmentContext.getActivityId(), user.getUserName(), redirectedUser.getUserName(), true);
					activityService.addActivityDelegation(delegatedActivity);
				}
				// Redirected users may already be in the list; duplicates are removed later by
				// name.
				activeUsers.addAll(redirectedUsers);
			} else {
				activeUsers.add(user);
			}
		}
		return activeUsers;
	}

	/**
	 * Collects each substitute at most once, skipping anyone already assigned. The first user in
	 * the list who names a substitute gets the delegation. For example, if a and b both name s,
	 * only the delegation from a to s is saved.
	 */
	private List<User> getSubstitutions(List<User> users, AssignmentContext context) {
		List<User> delegatedUsers = new ArrayList<>();
		List<String> delegatedUsernames = new ArrayList<>();
		ActivityService activityService = ServiceFactory.getActivityService();
		SubstitutionService substitutionService = ServiceFactory.getSubstitutionService();
		for (User user : users) {
			String username = user.getUserName();
			HookRegistry hookRegistry = SpringContext.getBean(HookRegistry.class);
			SubstitutionHook hook = hookRegistry.invoke(SubstitutionHook.class);
			// The hook decides, per user and process definition, whether that user's substitutes
			// are considered.
			if (hook.shouldAssign(username, context.getProcessDefinitionId())) {
				List<User> substituteUsers = substitutionService.getSubstituteUsersForProcess(
						username, context.getProcessId(), context.getRole());
				for (User substituteUser : substituteUsers) {
					String substituteUsername = substituteUser.getUserName();
					if (!delegatedUsernames.contains(substituteUsername)
							&& !containsUser(substituteUsername, users)) {
						logger.debug("User [{}] is valid delegate of user [{}] for "
								+ "this assignment", substituteUsername, username);
						DelegatedActivity delegatedActivity = new DelegatedActivity(
								context.getActivityId(), username, substituteUsername);
						activityService.addActivityDelegation(delegatedActivity);
						delegatedUsers.add(substituteUser);
						delegatedUsernames.add(substituteUsername);
					}
				}
			}
		}
		return delegatedUsers;
	}

	/**
	 * Protected so that subclasses can change how notifications are sent; by default it delegates
	 * to Tools.
	 */
	protected void sendNotifications(SharkTransaction trans, String processId,
			String activityId, List<String> assignments) {
		Tools.sendNotifications(trans, processId, activityId, assignments);
	}

	/**
	 * Keeps the first occurrence of each name, in list order.
	 */
	private List<String> asUsernameList(List<User> users) {
		List<String> usernames = new ArrayList<>();
		for (User user : users) {
			String username = user.getUserName();
			if (!usernames.contains(username)) {
				usernames.add(username);
			}
		}
		return usernames;
	}
	
	/**
	 * Matches by user name only.
	 */
	private boolean containsUser(String username, List<User> users) {
		for (User user : users) {
			if (username.equals(user.getUserName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns list of default users that is able to handle the
	 * task if assignments resolution fails.
	 * @return everytime new list is returned
	 */
	private List<String> defaultUsers() {
		UserService userService = ServiceFactory.getUserService();
		List<String> userList = new ArrayList<>();
		for (String settingUsername : emptyTaskUsers) {
			User user = userService.getUser(settingUsername);
			// A name counts only when the user service returns a user for it.
			if (null != user) {
				userList.add(settingUsername);
			} else {
				logger.warn("User [{}] defined in property [{}] as default assignment does not exists or is not active",
						settingUsername, EMPTY_TASK_USER_PROPERTY);
			}
		}
		// For example, if neither name in "x;y" resolves to a user, the result is ["admin"].
		if (!userList.isEmpty()) {
			return userList;
		}
		// default user will be returned even if it is not active or does not exist
		return Collections.singletonList("admin");
	}	

}
