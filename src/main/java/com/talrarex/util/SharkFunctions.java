/*
 * Wraps calls to the Shark workflow engine: running processes and activities, their definitions in
 * XPDL packages, their assignments and their context maps. Most lookups come in pairs. One variant
 * takes a SharkTransaction and passes the engine's exceptions on unchanged. The other runs that
 * variant through inTransaction, which commits on success and, on any failure, logs, rolls back
 * and returns null. Methods that connect an ExecutionAdministration themselves also disconnect it
 * in a finally block, and every transaction opened here is released through ClearSharkTransaction.
 */
package com.talrarex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Skróty do silnika Shark: procesy, zadania, ich definicje w pakietach XPDL i konteksty (zmienne).
 * Metody bez transakcji otwierają własną transakcję silnika; metody z transakcją działają w podanej.
 */
public class SharkFunctions {

    private static Logger log = Logger.getLogger(SharkFunctions.class);

    /**
     * Passed as the engine name whenever an ExecutionAdministration is connected.
     */
    private static final String ENGINE_NAME = "KlientTestowy";

    private SharkFunctions() {
    }

    public static XpdlPackageManager getPackageManager() {
        return XpdlPackageManager.getInstance();
    }

    /**
     * A unit of work run inside a transaction that inTransaction opens. It may throw any
     * exception, since inTransaction catches all of them.
     */
    private interface InTransaction<T> {
        T run(SharkTransaction tx) throws Exception;
    }

    /**
     * The steps run in order: create the transaction, run the work, commit. On failure the engine
     * caches are emptied before the rollback, and an error during that cleanup is only logged.
     */
    private static <T> T inTransaction(InTransaction<T> work) {
        SharkTransaction tx = null;
        try {
            tx = Shark.getInstance().createTransaction();
            T result = work.run(tx);
            tx.commit();
            return result;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            if (tx != null) {
                try {
                    Shark.getInstance().emptyCaches(tx);
                    tx.rollback();
                } catch (Exception re) {
                    log.error(re.getMessage(), re);
                }
            }
            // A failure is reported only as null, which cannot be told apart from work that
            // returned null itself.
            return null;
        } finally {
            // This runs after both a commit and a rollback, so processes are always unlocked and
            // the transaction released.
            if (tx != null) {
                ClearSharkTransaction(tx);
            }
        }
    }

    /** Rethrows the engine's checked exception unchanged (callers catch the engine's own types). */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged rather than wrapped. The RuntimeException return type only lets callers write
        // "throw rethrow(e)", so the compiler sees that the branch ends.
        throw (T) t;
    }

    /** Zwalnia transakcję silnika (odblokowanie procesów i zwolnienie zasobów). */
    public static void ClearSharkTransaction(SharkTransaction sharkTransaction) {
        // Accepts null so that cleanup code can call this even when creating the transaction
        // failed.
        if (sharkTransaction == null) {
            return;
        }
        // Unlocking and releasing are attempted separately, so a failed unlock still lets the
        // release run.
        try {
            Shark.getInstance().unlockProcesses(sharkTransaction);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        try {
            sharkTransaction.release();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /** ExecutionAdministration połączone w transakcji jako użytkownik systemowy silnika. */
    public static ExecutionAdministration getExecutionAdministration(SharkTransaction tx) throws BaseException, ConnectFailed, NotConnected {
        try {
            // A new administration object is connected on every call. The caller owns it and has
            // to disconnect it, as getWfProcess and getWfActivity do.
            ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
            // The user name and password come from the engine's SchedulerToolAgent properties.
            ea.connect(tx, getAdminUserName(), getAdminPassword(), ENGINE_NAME, null);
            return ea;
        } catch (Exception e) {
            throw SharkFunctions.<RuntimeException>rethrow(e);
        }
    }

    private static String getAdminUserName() {
        // Double quotes are stripped, so a property written with quotes around admin yields admin.
        // If the property is absent, "admin" is used.
        return Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername", "admin").replaceAll("[\"]", "");
    }

    private static String getAdminPassword() {
        return Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword", "").replaceAll("[\"]", "");
    }

    private static void disconnect(SharkTransaction tx, ExecutionAdministration ea) {
        try {
            // Disconnect failures are logged only at debug level, so they never replace the result
            // or the exception of the lookup that used the connection.
            ea.disconnect(tx);
        } catch (Exception e) {
            log.debug(e.getMessage(), e);
        }
    }

    public static String getProcessDefId(SharkTransaction tx, String processId) throws BaseException {
        try {
            // Asks the engine which process definition a running process instance belongs to. Any
            // exception, checked or not, is passed on as thrown.
            return Shark.getInstance().getAdminInterface().getAdminMisc().getProcessDefinitionId(tx, processId);
        } catch (Exception e) {
            throw SharkFunctions.<RuntimeException>rethrow(e);
        }
    }

    public static String getProcessDefId(final String processId) {
        // Runs in a transaction of its own, and a failed lookup returns null.
        return inTransaction(new InTransaction<String>() {
            public String run(SharkTransaction tx) throws Exception {
                return getProcessDefId(tx, processId);
            }
        });
    }

    public static String getActivityDefId(SharkTransaction tx, String processId, String activityId) throws BaseException {
        try {
            // Same as the process lookup, but resolves which activity definition an activity
            // instance of that process was created from.
            return Shark.getInstance().getAdminInterface().getAdminMisc().getActivityDefinitionId(tx, processId, activityId);
        } catch (Exception e) {
            throw SharkFunctions.<RuntimeException>rethrow(e);
        }
    }

    public static String getActivityDefId(final String processId, final String activityId) {
        return inTransaction(new InTransaction<String>() {
            public String run(SharkTransaction tx) throws Exception {
                return getActivityDefId(tx, processId, activityId);
            }
        });
    }

    /** Definicja procesu z najnowszego pakietu, który ją zawiera. */
    public static WorkflowProcess getWorkflowProcessByDefId(String processDefId) {
        // The package manager chooses the package by definition id. If there is no package, or the
        // package has no process with that id, the result is null.
        org.enhydra.shark.xpdl.elements.Package pack = getPackageManager().getPackageByProcessDefinitionId(processDefId);
        return pack != null ? pack.getWorkflowProcess(processDefId) : null;
    }

    public static WorkflowProcess getWorkflowProcessByDefId(String processDefId, String packageId) {
        // A null packageId falls back to the package that the package manager finds for the
        // definition id.
        if (packageId == null) {
            return getWorkflowProcessByDefId(processDefId);
        }
        org.enhydra.shark.xpdl.elements.Package pack = getPackageManager().getPackage(packageId);
        return pack != null ? pack.getWorkflowProcess(processDefId) : null;
    }

    /** Definicja procesu w wersji pakietu, w której działa instancja procesu. */
    public static WorkflowProcess getWorkflowProcessById(final String processId) {
        return inTransaction(new InTransaction<WorkflowProcess>() {
            public WorkflowProcess run(SharkTransaction tx) throws Exception {
                // The instance's package and its definition id are both read in the same
                // transaction.
                org.enhydra.shark.xpdl.elements.Package pack = getPackageManager().getPackageByProcessId(tx, processId);
                return pack != null ? pack.getWorkflowProcess(getProcessDefId(tx, processId)) : null;
            }
        });
    }

    public static Activity getActivityDefinition(SharkTransaction tx, String processId, String activityId) throws BaseException, ConnectFailed, NotConnected {
        // Makes three lookups in the caller's transaction: the package of the running instance,
        // the process definition id and the activity definition id. It returns null if the package
        // or the process definition is not found.
        org.enhydra.shark.xpdl.elements.Package pack = getPackageManager().getPackageByProcessId(tx, processId);
        if (pack == null) {
            return null;
        }
        WorkflowProcess wp = pack.getWorkflowProcess(getProcessDefId(tx, processId));
        return wp != null ? wp.getActivity(getActivityDefId(tx, processId, activityId)) : null;
    }

    public static WfProcess getWfProcess(SharkTransaction tx, String processId) throws BaseException, ConnectFailed, NotConnected {
        // The connect happens outside the try, so a connect failure propagates directly and no
        // disconnect is attempted.
        ExecutionAdministration ea = getExecutionAdministration(tx);
        try {
            return ea.getProcess(tx, processId);
        } catch (Exception e) {
            throw SharkFunctions.<RuntimeException>rethrow(e);
        } finally {
            disconnect(tx, ea);
        }
    }

    public static WfProcess getWfProcess(final String processId) {
        return inTransaction(new InTransaction<WfProcess>() {
            public WfProcess run(SharkTransaction tx) throws Exception {
                return getWfProcess(tx, processId);
            }
        });
    }

    public static WfActivity getWfActivity(SharkTransaction tx, String processId, String activityId) throws BaseException, ConnectFailed, NotConnected {
        // Follows the same connect, look up and disconnect pattern as getWfProcess, keyed by
        // process and activity id.
        ExecutionAdministration ea = getExecutionAdministration(tx);
        try {
            return ea.getActivity(tx, processId, activityId);
        } catch (Exception e) {
            throw SharkFunctions.<RuntimeException>rethrow(e);
        } finally {
            disconnect(tx, ea);
        }
    }

    public static WfActivity getWfActivity(final String processId, final String activityId) {
        return inTransaction(new InTransaction<WfActivity>() {
            public WfActivity run(SharkTransaction tx) throws Exception {
                return getWfActivity(tx, processId, activityId);
            }
        });
    }

    /** Otwarte zadanie procesu (null, jeśli zostało już zamknięte). */
    public static WfActivity GetWfActivity(SharkTransaction tx, ExecutionAdministration ea, String processId, String activityId) throws Exception {
        WfActivity activity = ea.getActivity(tx, processId, activityId);
        // Returns null for an activity whose state does not start with "open", such as
        // "closed.completed". It uses the caller's already connected administration and neither
        // connects nor disconnects it.
        if (activity == null || !activity.state(tx).startsWith("open")) {
            return null;
        }
        return activity;
    }

    /** Przypisanie zadania do użytkownika (null, jeśli użytkownik nie jest do niego przypisany). */
    public static WfAssignment GetWfAssignment(SharkTransaction tx, ExecutionAdministration ea, String processId, String activityId,
            String userName) throws Exception {
        // Uses the caller's connection. The result comes straight from the engine for that
        // process, activity and user.
        return ea.getAssignment(tx, processId, activityId, userName);
    }

    /** Zadania procesu w podanych stanach (np. "open.running"). */
    public static WfActivity[] getWfActivities(SharkTransaction tx, String processId, String[] states) throws Exception {
        // getWfProcess connects and disconnects its own administration object. A process that
        // cannot be found gives an empty array.
        WfProcess process = getWfProcess(tx, processId);
        List<WfActivity> result = new ArrayList<WfActivity>();
        if (process != null) {
            // States are queried in the given order and their results concatenated. The iterator's
            // count is read first, and exactly that many objects are then fetched.
            for (String state : states) {
                WfActivityIterator it = process.get_activities_in_state(tx, state);
                int count = it.how_many(tx);
                for (int i = 0; i < count; i++) {
                    result.add(it.get_next_object(tx));
                }
            }
        }
        return result.toArray(new WfActivity[result.size()]);
    }

    /**
     * Kolejne otwarte zadanie procesu (inne niż activityId) przypisane do zasobu; gdy activityDefId nie jest
     * null, tylko zadanie o tej definicji.
     */
    public static WfActivity getNextWfActivityForUser(SharkTransaction tx, WfResource resource, String processId, String activityId,
            String activityDefId) throws BaseException, ConnectFailed, NotConnected {
        try {
            // Not-started activities are listed before running ones, so when several activities
            // match, a not-started one is returned first.
            WfActivity[] open = getWfActivities(tx, processId, new String[] {"open.not_running.not_started", "open.running"});
            for (WfActivity activity : open) {
                String key = activity.key(tx);
                // The caller's current activity is skipped, so only a different open activity can
                // be returned.
                if (key.equals(activityId)) {
                    continue;
                }
                // The definition filter costs one extra engine lookup for each candidate activity.
                if (activityDefId != null && !activityDefId.equals(getActivityDefId(tx, processId, key))) {
                    continue;
                }
                WfAssignment[] assignments = activity.get_sequence_assignment(tx, -1);
                for (WfAssignment assignment : assignments) {
                    // Assignees are matched by resource key. The first activity with any
                    // assignment to the resource is returned, and null is returned if none
                    // matches.
                    if (assignment.assignee(tx).resource_key(tx).equals(resource.resource_key(tx))) {
                        return activity;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            // Checked exceptions from the engine reach the caller unchanged.
            throw SharkFunctions.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static Map GetProcessContext(SharkTransaction tx, WfProcess process) throws Exception {
        return process.process_context(tx);
    }

    @SuppressWarnings("unchecked")
    public static Map GetActivityContext(SharkTransaction tx, WfActivity activity) throws Exception {
        return activity.process_context(tx);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getActivityContext(final String processId, final String activityId) {
        Map<String, Object> context = inTransaction(new InTransaction<Map<String, Object>>() {
            public Map<String, Object> run(SharkTransaction tx) throws Exception {
                WfActivity activity = getWfActivity(tx, processId, activityId);
                // The context is copied into a new HashMap while the transaction is still open.
                return activity != null ? new HashMap<String, Object>(activity.process_context(tx)) : null;
            }
        });
        // A missing activity and a failed lookup both give an empty map, so this method never
        // returns null.
        return context != null ? context : new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    public static void SetProcessContext(SharkTransaction tx, WfProcess process, Map context) throws Exception {
        // Writes through the caller's transaction, so whether the change is committed is up to
        // that caller.
        process.set_process_context(tx, context);
    }

    @SuppressWarnings("unchecked")
    public static void SetActivityResult(SharkTransaction tx, WfActivity activity, Map result) throws Exception {
        activity.set_result(tx, result);
    }
}
