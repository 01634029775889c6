/*
 * Runs each ActivityStatusManager operation in its own transaction on the thread's current session
 * from HibernateUtil. Each public method gets the session, begins a transaction, delegates with
 * that session, commits, and then returns what the delegate gave. On a HibernateException, any
 * other RuntimeException or an Error, the transaction is rolled back through
 * rollbackHibernateTransaction and the same throwable is rethrown. The one exception is
 * restoreProcessingTasks, which logs Hibernate errors instead of rethrowing them.
 */
package com.talrarex.database.workflow.activities;

import com.talrarex.database.hibernate.HibernateUtil;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Wykonuje operacje ActivityStatusManager we wlasnych transakcjach.
 *
 */
public abstract class ActivityStatusManagerExtended {

    public static final Logger LOG = Logger.getLogger(ActivityStatusManagerExtended.class);

    public static Long addActivityStatus(String processId, String activityId,
            String authorUserName, Date createDate, ActivityStatusType type,
            String message, Long acceptanceTime, Boolean checkFormAccept)
            throws HibernateException {
        // Stays null until beginTransaction succeeds, so if getSession or beginTransaction fails,
        // the rollback helper receives null and skips the rollback.
        Transaction transaction = null;
        Long id = -1L;
        try 
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            id = ActivityStatusManager.addActivityStatus(session, processId,
                    activityId, authorUserName, createDate, type, message,
                    acceptanceTime, checkFormAccept);
            // Commit flushes the session, so the new status is written here, and the returned id
            // is the one the delegate produced.
            transaction.commit();
        }
        catch (HibernateException he)
        {
            // HibernateException is a RuntimeException subclass, so its catch has to come before
            // the RuntimeException one. Both branches roll back and rethrow the same way.
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
        return id;
    }

    public static Long countActivitiesCurrentStatus(String userName,
            ActivityStatusType[] activityStatusTypes)
            throws NonUniqueResultException, HibernateException {
        Transaction transaction = null;
        try 
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            // activityStatusTypes is passed through unchanged, and any filtering by user or status
            // type happens in the delegate.
            Long result = ActivityStatusManager.countActivitiesCurrentStatus(
                    session, userName, activityStatusTypes);
            transaction.commit();
            return result;
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;

        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
    }

    public static Long countAllActivitiesCurrentStatus(String userName)
            throws NonUniqueResultException, HibernateException {
        Transaction transaction = null;
        Long result = null;
        try 
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            // Unlike countActivitiesCurrentStatus, no status-type array is passed to the delegate,
            // only the user name.
            result = ActivityStatusManager.countAllActivitiesCurrentStatus(
                    session, userName);
            transaction.commit();
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;

        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
        return result;
    }

    public static List<ActivityStatusExtended> getActivitiesCurrentStatusWithNames(
            String userName, ActivityStatusType[] activityStatusTypes,
            int firstResult, int maxResults, String orderPropertyName,
            boolean ascending) throws IllegalArgumentException,
            HibernateException {
        Transaction transaction = null;
        try 
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            // Paging and ordering arguments pass through unchanged. The declared
            // IllegalArgumentException can come only from the delegate, and since it is a
            // RuntimeException it also triggers the rollback.
            List<ActivityStatusExtended> result = 
            ActivityStatusManager.getActivitiesCurrentStatusWithNames(session, userName,
                    activityStatusTypes, firstResult, maxResults,
                    orderPropertyName, ascending);
            transaction.commit();
            return result;
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
    }

    /**
     * Zwraca najnowszy status aktywnosci
     */
    public static ActivityStatus getActivityCurrentStatus(String processId,
            String activityId) throws NonUniqueResultException,
            HibernateException {
        Transaction transaction = null;
        ActivityStatus activityStatus = null;
        try 
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            // NonUniqueResultException is a HibernateException, so if more than one current status
            // is found, it rolls back through the first catch.
            activityStatus = ActivityStatusManager.getActivityCurrentStatus(
                    session, processId, activityId);
            transaction.commit();
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
        return activityStatus;
    }

    public static ActivityStatus getActivityStatus(Long id)
            throws HibernateException {
        Transaction transaction = null;
        ActivityStatus activityStatus = null;
        try
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            activityStatus = ActivityStatusManager.getActivityStatus(session,
                    id);
            transaction.commit();
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
        // Whatever the delegate gave is returned, null included. Nothing here checks for a missing
        // status.
        return activityStatus;
    }

    public static List<ActivityStatus> getActivityStatuses(String processId,
            String activityId) throws HibernateException {
        Transaction transaction = null;
        List<ActivityStatus> result = null;
        try
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            // The list is returned only after commit. A failure means no list at all, never a
            // partial one.
            result = ActivityStatusManager.getActivityStatuses(session,
                    processId, activityId);
            transaction.commit();
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
        return result;
    }

    public static List<ActivityStatusExtended> getAllActivitiesCurrentStatusWithNames(
            String userName, int firstResult, int maxResults,
            String orderPropertyName, boolean ascending)
            throws IllegalArgumentException, HibernateException {
        Transaction transaction = null;
        try 
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            // Same flow as getActivitiesCurrentStatusWithNames, but the delegate receives no
            // status-type filter.
            List<ActivityStatusExtended> result =
             ActivityStatusManager.getAllActivitiesCurrentStatusWithNames(session, userName,
                    firstResult, maxResults, orderPropertyName, ascending);
            transaction.commit();
            return result;
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
    }

    public static void removeActivityStatuses(String processId,
            String activityId) throws HibernateException {
        Transaction transaction = null;
        try
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            // The deletions take effect only at commit, and a failure before then rolls back the
            // whole batch, so no partial removal remains.
            ActivityStatusManager
                    .removeActivityStatuses(session, processId, activityId);
            transaction.commit();
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
    }
    /**
     * Usuwa statusy wszystkich aktywnosci instancji procesu.
     */
    public static void removeAllActivitiesStatusesForProcess(String processId)
            throws HibernateException {

        Transaction transaction = null;
        try 
        {
            Session session = HibernateUtil.getSession();
            transaction = session.beginTransaction();
            // All of the process's status removals share this one transaction and are kept or
            // undone together.
            ActivityStatusManager.removeAllActivitiesStatusesForProcess(session,
                    processId);
            transaction.commit();
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(transaction);
            throw he;
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        } catch (Error e)
        {
            rollbackHibernateTransaction(transaction);
            throw e;
        }
    }

    /**
     * Przywraca zadania pozostawione w statusie processing.
     * Bledy hibernate sa tylko logowane.
     */
    public static void restoreProcessingTasks() {
        Transaction t = null;
        try
        {
            Session session = HibernateUtil.getSession();
            t = session.beginTransaction();
            ActivityStatusManager.restoreProcessingTasks(session);
            t.commit();
        } catch (HibernateException he)
        {
            rollbackHibernateTransaction(t);
            // After the rollback, the caller returns normally, so a failed restore cannot be told
            // apart from a successful one by the return. Other runtime exceptions and errors below
            // still propagate.
            LOG.error(he.getMessage(), he);
        } catch (RuntimeException e)
        {
            rollbackHibernateTransaction(t);
            throw e;
        } catch (Error e)
        {
            rollbackHibernateTransaction(t);
            throw e;
        }
    }

    /**
     * Wykonuje rollback hibernate'owej transakcji
     */
    private static void rollbackHibernateTransaction(Transaction transaction) {
        // The null check covers failures that happen before beginTransaction returned. A rollback
        // failure is logged and swallowed, so the caller's rethrow carries the first exception.
        try {
            if (transaction != null) {
                transaction.rollback();
            }
        } catch (HibernateException he) {
            LOG.error(he.getMessage(), he);
        }
    }
}
