/*
 * Gathers the activity acceptances registered during one engine transaction, keyed by process id
 * and then by activity id. When the transaction finishes, it writes one status row per acceptance
 * in a separate Hibernate transaction. A commit records SUCCESSFUL, while a commit error or a
 * rollback records FAILED with a stack trace. The statusesSet flag lets only the first of these
 * outcomes write anything. Acceptances and their fail reasons must therefore be registered before
 * the transaction ends.
 */
package com.talrarex.enhydra.shark.transaction;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.workflow.activities.ActivityStatusManager;
import com.talrarex.database.workflow.activities.ActivityStatusType;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.support.SharkTransactionSynchronization;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.TransactionException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class WfActivityTransactionSynchronization implements
    SharkTransactionSynchronization {

    private static final Logger logger = Logger.getLogger(WfActivityTransactionSynchronization.class);

    /**
     * Holds the data for one accepted activity; acceptanceStart must be non-null, because both
     * writers subtract it to compute the duration.
     */
    private class ActivityStatusData {
        /**
         * When set, this per-activity reason overrides the transaction-level throwable in
         * setStatusesFailed.
         */
        private Throwable acceptanceFailReason;
        private Date acceptanceStart;
        private String authorUserName;
        private Boolean checkFormAccept;

        ActivityStatusData(String authorUserName, Date acceptanceStart, Boolean checkFormAccept) {

            this.authorUserName = authorUserName;
            this.acceptanceStart = acceptanceStart;
            this.checkFormAccept = checkFormAccept;
        }

        Throwable getAcceptanceFailReason() {

            return acceptanceFailReason;
        }

        Date getAcceptanceStart() {

            return acceptanceStart;
        }

        String getAuthorUserName() {

            return authorUserName;
        }

        void setAcceptanceFailReason(Throwable acceptanceFailReason) {

            this.acceptanceFailReason = acceptanceFailReason;
        }
    }

    /**
     * Maps process id to activity id to acceptance data, so each activity is kept at most once per
     * process. The map is a plain HashMap and is not synchronized.
     */
    private final Map<String, Map<String, ActivityStatusData>> activitiesStatusesPool = new HashMap<String, Map<String, ActivityStatusData>>();
    /**
     * Flipped once by compareAndSet, so only whichever of setStatusesSuccessful or
     * setStatusesFailed runs first writes rows, and any later callback does nothing.
     */
    private final AtomicBoolean statusesSet = new AtomicBoolean();

    @Override
    public void afterCommit() {

        setStatusesSuccessful();
    }

    @Override
    public void afterCommitError(Throwable commitError) {

        setStatusesFailed(commitError);
    }

    /**
     * Left empty because beforeRollback has already recorded the failure.
     */
    @Override
    public void afterRollback() {

    }

    @Override
    public void beforeCommit(ExtendedSharkTransaction transaction) {

    }

    @Override
    public void beforeRollback() {

        // The generic reason says that rollback was called on a transaction in which a task was
        // being accepted. It is used only for activities without their own fail reason.
        setStatusesFailed(new TransactionException(
            "Wywołano rollback() na transakcji, w której akceptowano zadanie."));
    }

    /**
     * Registers activity acceptance.
     *
     * @param processId
     * @param activityId
     * @param authorUserName
     * @param acceptanceStart
     * @param checkFormAccept
     */
    public void registerActivityAcceptance(String processId,
        String activityId, String authorUserName, Date acceptanceStart, Boolean checkFormAccept) {

        // Creates the inner map on first use for a process.
        if (!activitiesStatusesPool.containsKey(processId)) {

            activitiesStatusesPool.put(processId,
                new HashMap<String, ActivityStatusData>());
        }
        // Registering the same activity again replaces its earlier data, including any fail reason
        // that was already set.
        activitiesStatusesPool.get(processId).put(activityId,
            new ActivityStatusData(authorUserName, acceptanceStart, checkFormAccept));
    }

    /**
     * Registers acceptance fail reason.
     *
     * @param processId
     * @param activityId
     * @param acceptanceFailReason
     * @throws TransactionException
     */
    public void registerActivityAcceptanceFailReason(String processId,
        String activityId, Throwable acceptanceFailReason)
        throws TransactionException {

        // A fail reason can only be attached to an acceptance registered earlier in the same
        // transaction; otherwise a TransactionException is thrown.
        if (activitiesStatusesPool.containsKey(processId)
            && activitiesStatusesPool.get(processId).containsKey(activityId)) {

            activitiesStatusesPool.get(processId).get(activityId)
                .setAcceptanceFailReason(acceptanceFailReason);
            return;
        }
        throw new TransactionException("Zadanie: [" + activityId
            + "] z procesu: [" + processId
            + "] nie zostało zarejestrowane w tej transakcji.");
    }

    /**
     * Returns the stack trace of given throwable as a string.
     *
     * @param throwable
     * @return
     */
    private String getStackTrace(Throwable throwable) {

        // Returns the printed stack trace, or null if printing fails; that null is then stored as
        // the status text.
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter, true);
            throwable.printStackTrace(printWriter);
            return stringWriter.toString();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Sets registered statuses as fail with stack trace of given throwable.
     *
     * @param throwable
     */
    private void setStatusesFailed(Throwable throwable) {

        if (statusesSet.compareAndSet(false, true)) {
            Session session;
            Transaction selfTransaction = null;
            try {
                session = HibernateUtil.getSession();
                // All rows are written in one Hibernate transaction, so any failure rolls all of
                // them back. The flag stays set, so no second attempt is made.
                selfTransaction = session.beginTransaction();
                for (String processId : activitiesStatusesPool.keySet()) {

                    Map<String, ActivityStatusData> pool = activitiesStatusesPool
                        .get(processId);
                    for (String activityId : pool.keySet()) {

                        ActivityStatusData statusData = pool.get(activityId);
                        String stackTrace = getStackTrace(statusData
                            .getAcceptanceFailReason() != null ? statusData
                            .getAcceptanceFailReason() : throwable);
                        // The end time is taken separately for each activity, so the duration is
                        // in milliseconds; for example, a start at 10:00:00.000 and an end at
                        // 10:00:02.500 give 2500.
                        Date acceptanceEnd = new Date();
                        ActivityStatusManager.addActivityStatus(session,
                            processId, activityId,
                            statusData.getAuthorUserName(), acceptanceEnd,
                            ActivityStatusType.FAILED, stackTrace,
                            acceptanceEnd.getTime()
                                - statusData.getAcceptanceStart().getTime(), 
                                statusData.checkFormAccept);
                    }
                }
                // only if successful
                selfTransaction.commit();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                try {
                    // rollback
                    selfTransaction.rollback();
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Sets registered statuses as successful.
     */
    private void setStatusesSuccessful() {

        // Mirrors setStatusesFailed, except that every row is SUCCESSFUL with no stack trace.
        if (statusesSet.compareAndSet(false, true)) {
            Session session;
            Transaction selfTransaction = null;
            try {
                session = HibernateUtil.getSession();
                selfTransaction = session.beginTransaction();
                for (String processId : activitiesStatusesPool.keySet()) {

                    Map<String, ActivityStatusData> pool = activitiesStatusesPool
                        .get(processId);
                    for (String activityId : pool.keySet()) {

                        ActivityStatusData statusData = pool.get(activityId);
                        // The duration is computed here the same way as in setStatusesFailed, as
                        // the end time minus the registered start in milliseconds.
                        Date acceptanceEnd = new Date();
                        ActivityStatusManager.addActivityStatus(session,
                            processId, activityId,
                            statusData.getAuthorUserName(), acceptanceEnd,
                            ActivityStatusType.SUCCESSFUL,
                            null,
                            acceptanceEnd.getTime()
                                - statusData.getAcceptanceStart().getTime(), 
                                statusData.checkFormAccept);
                    }
                }
                // only if successful
                selfTransaction.commit();
            } catch (Exception e) {
                // Failures are only logged, so the surrounding commit callback does not fail
                // because status recording failed.
                logger.error(e.getMessage(), e);
                try {
                    // rollback
                    selfTransaction.rollback();
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        }
    }
}
