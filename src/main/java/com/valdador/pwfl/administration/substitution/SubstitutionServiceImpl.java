/*
 * Manages time-bounded substitutions, in which a substitute user stands in for a substituted user,
 * optionally limited to one process definition and one role. Create and update run validation of
 * users, role, dates and overlap before persisting through the dao. Reads build Hibernate criteria
 * that keep only substitutions active at the current moment and eagerly join both users and the
 * role. Substitute lookups follow chains transitively, sharing a list of visited user names to
 * stop cycles. For a process instance, the Shark engine maps it to the definition of its topmost
 * parent process before the lookup runs.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.substitution.exception.SubstitutionException;
import com.valdador.pwfl.administration.substitution.exception.SubstitutionOverlappingException;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkUtilities;
import org.enhydra.shark.WfActivityWrapper;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfRequester;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.joda.time.LocalDateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

@Service("substitutionService")
public class SubstitutionServiceImpl implements SubstitutionService {

    @Autowired
    SubstitutionDao dao;

    @Autowired
    SubstitutionFinder finder;

    @Autowired
    UserService us;

    @Autowired
    SharkTransactionManager sharkTxManager;

    @Override
    @Transactional
    public void createSubstitution(Substitution substitution) {
        // Validation can move a missing or past start date to now, so the entity saved may differ
        // from the one passed in.
        validateSubstitution(substitution);
        dao.save(substitution);
    }

    @Override
    @Transactional
    public void deleteSubstitution(Long substitutionId) {
        // Loads the entity with its associations and then hands it to the entity-based overload,
        // all inside one transaction.
        Substitution substitution = getSubstitution(substitutionId);
        deleteSubstitution(substitution);
    }

    @Transactional
    public void deleteSubstitution(final Substitution substitution) {
        dao.delete(substitution);
    }

    @Override
    @Transactional
    public void updateSubstitution(Substitution substitution) {
        validateSubstitution(substitution);
        dao.update(substitution);
    }

    @Override
    @Transactional
    public Substitution getSubstitution(Long substitutionId) {
        // The array names the substitute, substituted and role associations to load together with
        // the entity.
        return dao.get(substitutionId, new String[]{"substitute", "substituted", "role"});
    }

    @Transactional
    public List<Substitution> getSubstitutions() {
        DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
        // Keeps only rows active now, that is start at or before now and finish null or at or
        // after now; ordering by descending id puts the newest records first.
        addCurrentDateRestrictions(dc);
        dc.addOrder(Order.desc("id"));
        addJoins(dc);
        return finder.findByCriteria(dc);
    }

    @Transactional
    public List<Substitution> getSubstitutions(String userName) {
        DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
        addCurrentDateRestrictions(dc);

        // The user may appear on either side, so both alias conditions go into one OR group rather
        // than being added to the criteria separately.
        Disjunction or = Restrictions.disjunction();

        dc.createAlias("substituted", "substituted");
        or.add(Restrictions.eq("substituted.userName", userName));

        dc.createAlias("substitute", "substitute");
        or.add(Restrictions.eq("substitute.userName", userName));

        dc.add(or);

        addJoins(dc);
        dc.addOrder(Order.desc("id"));

        return finder.findByCriteria(dc);
    }

    @Transactional
    public List<Substitution> getSubstitutionsForSubstituted(String userName) {
        // With null process and role, the criteria filter only by substituted user and current
        // date; a blank userName drops the user filter and returns every active substitution.
        DetachedCriteria dc = prepareCriteriaForUserSubstitutions(userName, null, null);
        dc.addOrder(Order.desc("id"));
        List<Substitution> substitutions = finder.findByCriteria(dc);
        return substitutions;
    }

    @Transactional
    public List<Substitution> getSubstitutionsForSubstitute(String userName) {
        DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
        dc.createAlias("substitute", "substitute");
        dc.add(Restrictions.eq("substitute.userName", userName));
        addCurrentDateRestrictions(dc);
        addJoins(dc);
        dc.addOrder(Order.desc("id"));

        List<Substitution> substitutions = finder.findByCriteria(dc);
        return substitutions;
    }

    /**
     * The starting user is marked as visited up front, so a chain that loops back to them is not
     * reported as their own substitute.
     */
    @Transactional
    public List<User> getSubstituteUsers(String userName) {
        List<String> findedUserNames = new ArrayList<String>();
        findedUserNames.add(userName);
        List<Substitution> substitutions = getRecurentSubstitutions(getSubstitutionsForSubstituted(userName),findedUserNames);
        return getSubstituteUsers(substitutions);
    }

    /**
     * Depth-first walk over substitution chains; findedUserNames is shared and mutated across
     * every recursive call, so each substitute user appears at most once in the result. Example:
     * active A to B, B to C and C to A, starting with [A]: A to B is added, then B to C, and C to
     * A is skipped because A is already listed, giving [A to B, B to C].
     */
    private List<Substitution> getRecurentSubstitutions(List<Substitution> substitutions, List<String> findedUserNames) {
        List<Substitution> subs = new ArrayList<Substitution>();

        for (Substitution substitution : substitutions) {
            List<Substitution> subSubstitutions = new ArrayList<Substitution>();
            String userName = substitution.getSubstitute().getUserName();
            // Also drops a second substitution to the same substitute, for example a second record
            // for another process, so the result holds distinct users rather than distinct
            // substitutions.
            if (findedUserNames.contains(userName)) {
                continue;
            } else {
                subs.add(substitution);
                findedUserNames.add(userName);

                subSubstitutions = getSubstitutionsForSubstituted(userName);

                if (CollectionUtils.isNotEmpty(subSubstitutions)) {
                    // Descendants are appended right after their parent substitution, so the
                    // output order is depth-first.
                    subs.addAll(getRecurentSubstitutions(subSubstitutions, findedUserNames));
                }
            }
        }
        return subs;
    }

    @Transactional
    public List<User> getSubstituteUsersForProcess(String userName, String processId) {
        // A subprocess instance resolves to the definition of its topmost parent, so substitutions
        // set up for the parent process type apply inside its subprocesses.
        String processDefId = findRequesterProcess(processId);
        return getSubstituteUsersForProcessType(userName, processDefId);
    }

    @Override
    @Transactional
    public List<User> getSubstituteUsersForProcess(String userName, String processId, Role role) {
        String processDefId = findRequesterProcess(processId);
        return getSubstituteUsersForProcessType(userName, processDefId, role);
    }

    @Override
    @Transactional
    public List<User> getSubstituteUsersForProcessType(String userName, String processDefId) {
        List<String> findedUserNames = new ArrayList<String>();
        findedUserNames.add(userName);
        DetachedCriteria dc = prepareCriteriaForUserSubstitutions(userName, processDefId, null);
        // The initial query and every recursive query use the same process and role filters, so
        // each link of the chain must match that process and role.
        List<Substitution> substitutions = getRecurentSubstitutionsForProcess(finder.findByCriteria(dc), processDefId, null, findedUserNames);
        return getSubstituteUsers(substitutions);
    }

    @Transactional
    public List<User> getSubstituteUsersForProcessType(String userName, String processDefId, Role role) {
        List<String> findedUserNames = new ArrayList<String>();
        findedUserNames.add(userName);
        DetachedCriteria dc = prepareCriteriaForUserSubstitutions(userName, processDefId, role);
        List<Substitution> substitutions = getRecurentSubstitutionsForProcess(finder.findByCriteria(dc), processDefId, role, findedUserNames);
        return getSubstituteUsers(substitutions);
    }

    @Transactional
    private List<Substitution> getRecurentSubstitutionsForProcess(List<Substitution> substitutions, String processDefId, Role role, List<String> findedUserNames) {
        List<Substitution> subs = new ArrayList<Substitution>();

        for (Substitution substitution : substitutions) {
            List<Substitution> subSubstitutions = new ArrayList<Substitution>();
            String userName = substitution.getSubstitute().getUserName();

            if (findedUserNames.contains(userName)) {
                continue;
            } else {
                subs.add(substitution);
                findedUserNames.add(userName);

                DetachedCriteria dc = prepareCriteriaForUserSubstitutions(userName, processDefId, role);
                subSubstitutions = finder.findByCriteria(dc);

                if (CollectionUtils.isNotEmpty(subSubstitutions)) {
                    subs.addAll(getRecurentSubstitutionsForProcess(subSubstitutions, processDefId, role, findedUserNames));
                }
            }
        }
        return subs;
    }

    /**
     * Runs in its own Shark transaction: it connects an execution administration session with the
     * administrator credentials from the Shark properties, resolves the definition, and
     * disconnects in finally whenever a session was obtained.
     */
    private String findRequesterProcess(String processId) {
        try {
            SharkTransactionTemplate tx = new SharkTransactionTemplate();
            return tx.execute(new SharkTransactionCallback<String>() {
                @Override
                public String doInSharkTransaction(SharkTransaction st, TransactionStatus status) throws Exception {
                    ExecutionAdministration ea = null;
                    try {
                        // Double-quote characters are stripped because the property values may be
                        // stored quoted.
                        String username = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME").replaceAll("[\"]", "");
                        String password = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD").replaceAll("[\"]", "");
                        ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
                        ea.connect(st, username, password, "KlientTestowy", null);

                        String processDefId = findRequesterProcess(st, ea, processId);

                        return processDefId;
                    } catch (Exception e) {
                        throw new ServiceException("Nie udało się pobrać nadrzędnego procesu", e);
                    } finally {
                        try {
                            if (st != null && ea != null)
                                ea.disconnect(st);
                        } catch (Exception e1) {
                            throw new ServiceException("Nieznany błąd", e1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            throw new ServiceException("Nie udało się pobrać nadrzędnego procesu", e);
        }
    }

    /**
     * Returns the process definition id of the topmost process in the requester chain by recursing
     * from each subprocess to the process that contains its requesting activity.
     */
    private String findRequesterProcess(SharkTransaction st, ExecutionAdministration ea, String processId)
            throws BaseException, NotConnected {
        WfProcess wp = ea.getProcess(st, processId);
        if (wp == null) {
            throw new SubstitutionException("Proces '" + processId + "' nie istnieje.");
        }
        // The manager name is converted to a definition id, which is the format stored in
        // Substitution.processDefId.
        String procDefId = SharkUtilities.getProcessMgrProcDefId(wp.manager(st).name(st));
        WfRequester requester = wp.requester(st);
        // a subprocess takes the definition of its topmost parent process
        if ((Object) requester instanceof WfActivityWrapper) {
            WfActivityWrapper req = (WfActivityWrapper) (Object) requester;
            WfProcess wfProcess = req.container(st);
            String parentProcessId = wfProcess.key(st);
            procDefId = findRequesterProcess(st, ea, parentProcessId);
        }
        return procDefId;
    }

    @Transactional
    public boolean isSubstitutionOverlapping(Substitution substitution) {
        List<Substitution> overlapped = finder.findOverlappedSubstitutions(substitution);
        // CollectionUtils.isEmpty treats both null and an empty list as no overlap.
        if (CollectionUtils.isEmpty(overlapped)) {
            return false;
        }
        return true;
    }

    /**
     * Moves the source user's substitute duty to the target: each active substitution is split at
     * this moment, and substitutions that start later are reassigned as they are.
     */
    @Override
    @Transactional
    public void transferSubstitute(String sourceUserName, String targetUserName) {
        // One timestamp is taken for the whole transfer, so every split uses the same boundary.
        LocalDateTime currentDate = new LocalDateTime();
        User targetUser = us.getUser(targetUserName);
        Assert.notNull(targetUser, "Target user '" + targetUserName + "' does not exist");

        List<Substitution> activeSubstitutions = getSubstitutionsForSubstitute(sourceUserName);

        for (Substitution substitution : activeSubstitutions) {
            LocalDateTime finishDate = substitution.getFinishDate();
            // Ending the old record one millisecond before the new one starts keeps the two from
            // both matching the inclusive date filter. Example: now 12:00:00.000 gives an old
            // finish of 11:59:59.999 and a new start of 12:00:00.000.
            substitution.setFinishDate(currentDate.minusMillis(1), false);
            dao.update(substitution);

            // The new record copies the scope and the substituted user and keeps the original
            // finish date, including null for open-ended; it is saved directly through the dao,
            // without validateSubstitution.
            Substitution newSubstitution = new Substitution();
            newSubstitution.setProcessDefId(substitution.getProcessDefId());
            newSubstitution.setRole(substitution.getRole());
            newSubstitution.setSubstitute(targetUser);
            newSubstitution.setSubstituted(substitution.getSubstituted());
            newSubstitution.setStartDate(currentDate);
            newSubstitution.setFinishDate(finishDate);

            dao.save(newSubstitution);
        }

        // A strictly greater start than now means these records never overlap the active set
        // queried above, so none is processed by both loops.
        List<Substitution> futureSubstitutions = getFutureSubstitutionsForSubstitute(sourceUserName);
        for (Substitution substitution : futureSubstitutions) {
            substitution.setSubstitute(targetUser);
            dao.update(substitution);
        }
    }

    private List<Substitution> getFutureSubstitutionsForSubstitute(String userName) {
        LocalDateTime currentDate = new LocalDateTime();
        DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);
        dc.createAlias("substitute", "substitute");
        dc.add(Restrictions.eq("substitute.userName", userName));
        // Compares the millisecond column lStartDate rather than the date property, matching
        // addDateRestrictions.
        dc.add(Restrictions.gt("lStartDate", currentDate.toDateTime().getMillis()));
        addJoins(dc);
        return finder.findByCriteria(dc);
    }

    /**
     * Each argument narrows the query only when given: a blank processDefId or null role adds no
     * filter, and a blank userName leaves every substituted user in.
     */
    private DetachedCriteria prepareCriteriaForUserSubstitutions(String userName, String processDefId, Role role) {
        DetachedCriteria dc = DetachedCriteria.forClass(Substitution.class);

        if (StringUtils.isNotBlank(processDefId)) {
            Disjunction or = Restrictions.disjunction();

            // A substitution with no process definition applies to all processes, so it matches
            // any requested one.
            or.add(Restrictions.isNull("processDefId"));
            or.add(Restrictions.eq("processDefId", processDefId));

            dc.add(or);
        }

        if (role != null) {
            Disjunction or = Restrictions.disjunction();
            // Left outer join keeps substitutions without a role; an inner join would drop them
            // before the isNull test.
            dc.createAlias("role", "role", JoinType.LEFT_OUTER_JOIN);
            or.add(Restrictions.isNull("role"));
            or.add(Restrictions.eq("role.id", role.getId()));
            dc.add(or);
        }

        if (StringUtils.isNotBlank(userName)) {
            dc.createAlias("substituted", "substituted");
            dc.add(Restrictions.eq("substituted.userName", userName));
        }

        addCurrentDateRestrictions(dc);
        addJoins(dc);

        return dc;
    }

    private List<User> getSubstituteUsers(List<Substitution> substitutions) {
        List<User> users = new ArrayList<User>();
        for (Substitution substitution : substitutions) {
            users.add(substitution.getSubstitute());
        }
        return users;
    }

    /**
     * Order matters: the date check can set the start date to now before the overlap query reads
     * it.
     */
    private void validateSubstitution(Substitution substitution) {
        validateSubstitutionUsers(substitution);
        validateSubstitutionRole(substitution);
        validateSubstitutionDate(substitution);
        validateSubstitutionOverlapping(substitution);
    }

    private void validateSubstitutionUsers(Substitution substitution) {
        User substitute = substitution.getSubstitute();
        Assert.notNull(substitute, "Substitute cannot be null");
        User substituted = substitution.getSubstituted();
        Assert.notNull(substituted, "Substituted cannot be null");
        // Users are compared by user name, so two distinct User objects for the same name are
        // rejected.
        Assert.isTrue(!substitute.getUserName().equals(substituted.getUserName()), "Substitute and substituted cannot be the same");
    }

    private void validateSubstitutionRole(Substitution substitution) {
        String processDefId = substitution.getProcessDefId();
        Role role = substitution.getRole();
        if (role != null) {
            // A role requires a process; a role whose own processDefId is null fits any process,
            // otherwise the two ids must be equal.
            if (processDefId == null || (role.getProcessDefId() != null && !processDefId.equals(role.getProcessDefId()))) {
                throw new IllegalArgumentException("Defined role is incorrect for defined process");
            }
        }
    }

    private void validateSubstitutionDate(Substitution substitution) {
        LocalDateTime startDate = substitution.getStartDate();
        LocalDateTime finishDate = substitution.getFinishDate();
        LocalDateTime currentDate = new LocalDateTime();
        // Checked before the start date is adjusted so that a finish in the past fails with its
        // own message.
        if (finishDate != null && finishDate.isBefore(currentDate)) {
            throw new IllegalArgumentException("Finish date cannot be erlier than current date");
        }
        // A missing or past start is moved to now and written back to the entity. Example: start
        // yesterday and finish tomorrow saves with start now.
        if (startDate == null || startDate.isBefore(currentDate)) {
            startDate = currentDate;
            substitution.setStartDate(startDate);
        }
        // Compared against the possibly adjusted start, so a finish between the old start and now
        // has already failed the first check.
        if (finishDate != null && finishDate.isBefore(startDate)) {
            throw new IllegalArgumentException("Finish date cannot be erlier than start date");
        }
    }

    private void validateSubstitutionOverlapping(Substitution substitution) {
        if (isSubstitutionOverlapping(substitution)) {
            throw new SubstitutionOverlappingException("Defined substitution overlaps existing one");
        }
    }

    private void addJoins(DetachedCriteria dc) {
        // Join fetch loads both users and the role in the same query, since callers read
        // getSubstitute and the role after the query.
        dc.setFetchMode("substituted", FetchMode.JOIN);
        dc.setFetchMode("substitute", FetchMode.JOIN);
        dc.setFetchMode("role", FetchMode.JOIN);
    }

    private void addCurrentDateRestrictions(DetachedCriteria dc) {
        LocalDateTime date = new LocalDateTime();
        addDateRestrictions(dc, date);
    }

    private void addDateRestrictions(DetachedCriteria dc, LocalDateTime date) {
        // Dates are compared as epoch milliseconds in the lStartDate and lFinishDate columns,
        // using the default time zone conversion of toDateTime.
        Long lDate = date.toDateTime().getMillis();
        // Both bounds are inclusive: a substitution starting or finishing exactly at lDate counts
        // as active, and a null finish means it never ends.
        dc.add(Restrictions.le("lStartDate", lDate));
        Disjunction or = Restrictions.disjunction();
        or = Restrictions.disjunction();
        or.add(Restrictions.isNull("lFinishDate"));
        or.add(Restrictions.ge("lFinishDate", lDate));
        dc.add(or);
    }

}
