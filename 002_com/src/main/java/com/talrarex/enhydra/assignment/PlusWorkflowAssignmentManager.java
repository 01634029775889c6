/*
 * Decides which user names receive a newly created workflow activity and notifies them.
 * getAssignments builds an AssignmentContext from the activity's participant role and resolves it
 * in a Spring transaction. The registered resolvers are tried in order, and the first non-null
 * result wins. Inactive users are then replaced by their redirections, substitutes are added, and
 * the list is reduced to distinct names. A missing result, an empty result or an Exception falls
 * back to the configured default users, and notification failures never change the returned list.
 */
package com.talrarex.enhydra.assignment;

import com.talrarex.enhydra.assignment.resolver.AssignmentResolver;
import com.talrarex.enhydra.assignment.resolver.DefaultAssignmentResolver;
import com.talrarex.enhydra.assignment.resolver.ExtendedAttributeAssignmentResolver;
import com.talrarex.util.Notifications;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.substitution.SubstitutionHook;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.hook.HookRegistry;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;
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

    /**
     * Transaction context property holding the user name that should receive
     * notifications instead of the assigned users.
     */
    public static final String NEW_NOTIFICATION_USER_PROPERTY = "newUserForNotification";

    /**
     * Key for CallbackUtilities.getProperty() to get default assignee
     * user names (separated by ';'). If its value is not set, "admin" is used.
     */
    public static final String EMPTY_TASK_USER_PROPERTY = "EmptyTaskUserName";

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Filled by configure and read by defaultUsers; if it stays empty, defaultUsers falls back to
     * "admin".
     */
    private List<String> emptyTaskUsers = new ArrayList<String>();

    /**
     * The order of this list matters, because resolveAssignments stops at the first resolver that
     * returns a non-null list.
     */
    private final List<AssignmentResolver> assignmentResolvers = new ArrayList<AssignmentResolver>();

    /**
     * Currently function configures AssignmentManager with property
     * EmptyTaskUserName as default assignee for task if users would not be
     * matched.
     */
    @Override
    public void configure(CallbackUtilities cus) throws RootException {

        // The value can hold several names; for example "\"jan; ;ola\"" has its quotes stripped,
        // splits into "jan", " " and "ola", and the blank entry is skipped, so "jan" and "ola" are
        // added.
        String property = cus.getProperty(EMPTY_TASK_USER_PROPERTY, "admin");
        property = property.replaceAll("[\"]", "");
        for (String user : property.split(";")) {
            if (StringUtils.hasText(user)) {
                emptyTaskUsers.add(user.trim());
            }
        }

        // The extended-attribute resolver is registered first so it takes precedence, and the
        // default resolver is only reached when it returns null.
        assignmentResolvers.add(new ExtendedAttributeAssignmentResolver());
        assignmentResolvers.add(new DefaultAssignmentResolver());
    }

    @Override
    public List getAssignments(SharkTransaction t, String engineName,
        String procId, String actId, List userIds, List responsibleIds, String processRequesterId,
            PerformerData xpdlParticipant, List xpdlResponsibleParticipants) throws RootException {

        // Stays null only when an Error escapes, which is what stops the finally block from
        // sending notifications for an assignment that failed.
        List<String> assignments = null;
        try {
            AssignmentContext context = createAssignmentContext(t, procId,
                actId, xpdlParticipant);
            assignments = resolveAssignmentsInTransaction(context);
            // A null or empty result, including an empty list after inactive users had no
            // redirections, is replaced by the default users.
            if (CollectionUtils.isEmpty(assignments)) {
                logger.info("Activity [{}] assignment could not be resolved. "
                    + "Assigning to default users [{}]", actId, emptyTaskUsers);

                assignments = defaultUsers();
            }
            return assignments;
        } catch (Exception e) {
            logger.error("Could not get activity [{}] assignment "
                + "because of exception. Assigning to default users [{}]",
                new Object[] { actId, emptyTaskUsers, e });

            assignments = defaultUsers();
            return assignments;
        } catch (Error e) {
            logger.error("Activity [{}] assignment could not be finished. "
                + "Fatal error occured. Activity acceptance will be "
                    + "rolled back", actId, e);
            throw e;
        } finally {
            // Notification runs for both the resolved and the default assignments, and its own
            // exceptions are only logged, so they cannot replace the returned value.
            if (assignments != null) {
                logger.info("Notifying assigned users [{}]",
                        StringUtils.collectionToCommaDelimitedString(assignments));
                try {
                    sendNotifications(t, procId, actId, assignments);
                }catch (Exception e) {
                    logger.error(
                        "Could not send notifications to assigned users", e);
                }
            }
        }
    }

    private AssignmentContext createAssignmentContext(SharkTransaction t,
        String procId, String actId, PerformerData performerData)
            throws Exception {

        // The role is looked up by the performer's package id, process definition id and
        // participant id or expression, and it is later passed to the substitution lookup.
        Role role = ServiceFactory.getRoleService().getRole(performerData.pkgId,
            performerData.pDefId, performerData.participantIdOrExpression);
        return new AssignmentContext(t, procId, actId, role);
    }

    /**
     * Resolves assignments within a Spring-managed transaction.
     * @param context
     * @return
     */
    private List<String> resolveAssignmentsInTransaction(
        final AssignmentContext context) {

        // The transaction manager is fetched from the Spring context by the bean name
        // "transactionManager" on every call.
        PlatformTransactionManager transactionManager = SpringContext
            .getInstance().getBean("transactionManager",
                PlatformTransactionManager.class);

        TransactionTemplate template = new TransactionTemplate(
            transactionManager);

        // With the template's default settings, a RuntimeException from resolveAssignments rolls
        // back the Spring transaction and propagates to getAssignments, which then assigns the
        // default users.
        return template.execute(new TransactionCallback<List<String>>() {

            @Override
            public List<String> doInTransaction(TransactionStatus status) {

                return resolveAssignments(context);
            }
        });
    }

    /**
     * Tries to resolve assignment with registered {@link AssignmentResolver}s.
     * @param context
     * @return
     */
    protected List<String> resolveAssignments(AssignmentContext context) {

        logger.info("Resolving assignments started: {}", context);

        List<User> assignments = null;

        AssignmentResolver resolverWithSuccess = null;

        for (AssignmentResolver resolver : assignmentResolvers) {
            try {
                // A resolver signals "not applicable" by returning null, while an empty list
                // counts as a result and stops the loop.
                assignments = resolver.resolveAssignments(context);
            } catch (RuntimeException e) {
                // The exception is wrapped with the resolver's name, so the log shows which
                // resolver failed before getAssignments falls back to the defaults.
                throw new RuntimeException("AssignmentResolver [" + resolver
                    + "] threw unexpected exception", e);
            }

            if (assignments == null) {

                continue;
            } else {
                resolverWithSuccess = resolver;
                logger.debug(
                    "AssignmentResolver [{}] resolved assignments for [{}]",
                    resolverWithSuccess, context);
                break;
            }
        }

        if (assignments == null) {
            throw new IllegalStateException(
                "Registered AssignmentResolvers could not resolve assigments for ["+ context + "]");
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Resolved assignments before delegations processing: {} for [{}]",
                StringUtils.collectionToCommaDelimitedString(asUsernameList(assignments)),
                    context);
        }
        // An empty result skips redirection and substitution, and getAssignments then turns it
        // into the default users.
        if (assignments.isEmpty()) {
            return Collections.emptyList();
        }


        // Substitutes are looked up for the list after redirection, so users who received a
        // redirected task can also bring in their own substitutes.
        assignments = handleInactiveUsers(assignments, context);
        assignments.addAll(getSubstitutions(assignments, context));

        // Names are de-duplicated here, because a user can appear both as a redirection target and
        // as a direct assignee.
        return asUsernameList(assignments);
    }

    private List<User> handleInactiveUsers(List<User> assignments, AssignmentContext assignmentContext) {
        ActivityRedirectionService redirectionService = SpringContext.getBean(ActivityRedirectionService.class);

        List<User> filtered = new ArrayList<User>();
        ActivityService activityService = ServiceFactory.getActivityService();
        for (User assignment : assignments) {
            // An inactive user with no redirections is dropped. If every user is dropped this way,
            // the result is empty and the default users are assigned.
            if (!assignment.isActive()) {
                logger.debug("User [{}] is not active. Looking for redirections", assignment.getUserName());
                Set<User> redirections = redirectionService.getRedirections(
                        assignment.getUserName(),
                        assignmentContext.getProcessDefinitionId(),
                        assignmentContext.getActivityDefinitionId());
                logger.debug("Found {} redirections for user [{}]", redirections.size(), assignment.getUserName());

                for (User user : redirections) {
                    // Each redirection is recorded as a delegation from the inactive user to the
                    // target, with the flag set to true, unlike the substitute delegations created
                    // in getSubstitutions.
                    DelegatedActivity delegatedActivity = new DelegatedActivity(assignmentContext.getActivityId(),
                            assignment.getUserName(), user.getUserName(), true);
                    activityService.addActivityDelegation(delegatedActivity);
                }

                filtered.addAll(redirections);
            } else {
                filtered.add(assignment);
            }
        }
        return filtered;
    }

    /**
     * Wyszukiwanie zastępstw procesowych.
     * Zastępstwa przyznawane na podstawie:
     * <ol>
     * <li>użytkownika</li>
     * <li>definicji procesu</li>
     * <li>instancji procesu</li>
     * <li>roli (ta sama co przypisany uczestnik)</li>
     * </ol>
     * @param context
     * @return
     */
    private List<User> getSubstitutions(List<User> assignments,
        AssignmentContext context) {

        // Właściwi użytkownicy + ich zastępcy muszą być na liście
        List<User> delegated = new ArrayList<User>();
        // Holds the names of substitutes already accepted, so a substitute shared by several
        // assignees is delegated and added only once.
        List<String> delegatedUsernames = new ArrayList<String>();

        ActivityService activityService = ServiceFactory.getActivityService();
        SubstitutionService substitutionService = ServiceFactory
            .getSubstitutionService();

        for (User user : assignments) {
            String username = user.getUserName();
            HookRegistry hr = SpringContext.getBean(HookRegistry.class);
            // A hook decides per user and per process definition whether substitution applies; the
            // hook registry is fetched again for each user.
            if (hr.invoke(SubstitutionHook.class).shouldAssign(username, context.getProcessDefinitionId())) {
                // Pobieranie listy zastępców
                List<User> delegatedUsers = substitutionService
                        .getSubstituteUsersForProcess(username,
                                context.getProcessId(), context.getRole());

                for (User delegatedUser : delegatedUsers) {
                    String delegatedUsername = delegatedUser.getUserName();
                    // For example, with assignees [A, B], A's substitutes [C, B] and B's
                    // substitutes [C], only C is added and only the delegation A→C is created. B
                    // is skipped because it is already assigned, and C is skipped the second time.
                    if (delegatedUsernames.contains(delegatedUsername)
                            || containsUser(delegatedUsername, assignments)) {
                        continue;
                    }
                    logger.debug("User [{}] is valid delegate of user [{}] for this assignment",
                            delegatedUsername, username);
                    // Utworzenie delegacji w activity
                    DelegatedActivity delegatedActivity = new DelegatedActivity(
                            context.getActivityId(), username, delegatedUsername);
                    activityService.addActivityDelegation(delegatedActivity);

                    delegated.add(delegatedUser);
                    delegatedUsernames.add(delegatedUsername);
                }
            }
        }
        return delegated;
    }

    protected void sendNotifications(SharkTransaction transaction,
        String procId, String actId, List<String> assignments) {

        // By default the resolved assignees are the recipients.
        List<String> recipients = assignments;

        ExtendedSharkTransaction extendedTransaction = SharkTransactionInternalUtils
            .getAsExtendedSharkTransaction(transaction);
        // A non-blank user name stored in the transaction context under
        // NEW_NOTIFICATION_USER_PROPERTY redirects both the email and the system notification to
        // that single user.
        if (extendedTransaction
            .containsContextProperty(NEW_NOTIFICATION_USER_PROPERTY)) {
            String newNotificationUserName = (String) extendedTransaction
                .getContextProperty(NEW_NOTIFICATION_USER_PROPERTY);
            if (StringUtils.hasText(newNotificationUserName)) {
                recipients = Collections.singletonList(newNotificationUserName);
            }
        }
        // Email
        try {
            // Email and system notifications are each wrapped in their own try, so a failure in
            // one channel does not stop the other.
            Tools.SendEmailNotification(transaction, procId, actId, "create",
                    recipients);
        } catch (Exception e) {
            logger.warn("Could not send email notifications", e);
        }

        // Notifications powiadomienia systemowe
        Notifications notif = new Notifications();
        try {
            notif.create(transaction, procId, actId);
            // A mutable copy is passed, because recipients may be the unmodifiable singleton list
            // built above.
            notif.setRecipientUserIds(new ArrayList<String>(recipients));
            notif.processDelayed(transaction, procId, actId, null, null, null,
                true, false, false);
        } catch (Exception e) {
            logger.warn("Could not send create and process notification", e);
        }
    }

    /**
     * Keeps the first occurrence of each name and preserves the order of the input list.
     */
    private List<String> asUsernameList(List<User> users) {
        List<String> result = new ArrayList<String>();
        for (User user : users) {
            String username = user.getUserName();
            if (!result.contains(username)) {
                result.add(username);
            }
        }
        return result;
    }

    private boolean containsUser(String username, List<User> users) {
        for (User user : users) {
            // The comparison is exact and case-sensitive.
            if (username.equals(user.getUserName())) {
                return true;
            }
        }
        return false;
    }

    private List<String> defaultUsers() {

        UserService userService = ServiceFactory.getUserService();
        List<String> valid = new ArrayList<String>();

        for (String user : emptyTaskUsers) {
            // Only configured names that the user service can find are kept; the others are logged
            // and skipped.
            if (userService.getUser(user) != null) {
                valid.add(user);
            } else {
                logger.warn("User [{}] defined in property [{}] as default assignment does not exists or is not active", user, EMPTY_TASK_USER_PROPERTY);
            }
        }

        if (!valid.isEmpty()) {
            return valid;
        }

        // This last fallback returns "admin" without checking it against the user service, and the
        // returned list is unmodifiable.
        return Collections.singletonList("admin");
    }
}
