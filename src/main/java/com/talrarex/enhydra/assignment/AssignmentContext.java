/*
 * Holds the engine transaction, process id, activity id and performer role of one activity being
 * assigned, and is handed to AssignmentResolver implementations. The process and activity
 * definition ids are looked up through SharkFunctions on first request and then cached. Both
 * lookups use the stored transaction, so it must still be usable when either getter is first
 * called.
 */
package com.talrarex.enhydra.assignment;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.administration.structure.Role;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

/**
 * Dane przypisywanego zadania: transakcja silnika, proces, zadanie i rola wykonawcy.
 */
public class AssignmentContext {

    private final SharkTransaction transaction;
    private final String processId;
    private final String activityId;
    /**
     * May be null. DefaultAssignmentResolver then returns no users, and toString prints null for
     * it.
     */
    private final Role role;
    private String processDefinitionId;
    private String activityDefinitionId;

    public AssignmentContext(SharkTransaction transaction, String processId, String activityId, Role role) {
        this.transaction = transaction;
        this.processId = processId;
        this.activityId = activityId;
        this.role = role;
    }

    public SharkTransaction getTransaction() {
        return transaction;
    }

    public String getProcessId() {
        return processId;
    }

    public String getActivityId() {
        return activityId;
    }

    public Role getRole() {
        return role;
    }

    /**
     * Lazy lookup. A null result is not cached, so the next call queries again. BaseException is
     * wrapped in the unchecked IllegalStateException, so callers need no checked handling.
     */
    public String getProcessDefinitionId() {
        if (processDefinitionId == null) {
            try {
                processDefinitionId = SharkFunctions.getProcessDefId(transaction, processId);
            } catch (BaseException e) {
                throw new IllegalStateException("Brak definicji procesu " + processId, e);
            }
        }
        return processDefinitionId;
    }

    public String getActivityDefinitionId() {
        // Same lazy pattern as the process definition id: the lookup takes both the process id and
        // the activity id.
        if (activityDefinitionId == null) {
            try {
                activityDefinitionId = SharkFunctions.getActivityDefId(transaction, processId, activityId);
            } catch (BaseException e) {
                throw new IllegalStateException("Brak definicji zadania " + activityId, e);
            }
        }
        return activityDefinitionId;
    }

    @Override
    public String toString() {
        // Prints only the role id, not the whole Role.
        return "AssignmentContext[processId=" + processId + ", activityId=" + activityId + ", role="
                + (role != null ? role.getRoleId() : null) + "]";
    }
}
