/*
 * Value object for one task assignment: the process it belongs to, the task itself, when the task
 * started and a redirect string. The constructor fills all seven fields at once, and setters allow
 * each one to be changed afterwards.
 */
package com.talrarex.util;

import java.util.Date;

public class ActivityAssignment {

    private String processId;
    private String processName;
    private String processDescription;
    private String activityId;
    private String activityName;
    /**
     * The Date reference is stored as given, not copied, so changing that Date object later also
     * changes what getActivityStarted returns.
     */
    private Date activityStarted;
    private String redirect;

    /**
     * Arguments are stored without null checks, so any of them, including activityStarted, may be
     * null.
     */
    public ActivityAssignment(String processId, String processName, String processDescription, String activityId,
            String activityName, Date activityStarted, String redirect) {
        this.processId = processId;
        this.processName = processName;
        this.processDescription = processDescription;
        this.activityId = activityId;
        this.activityName = activityName;
        this.activityStarted = activityStarted;
        this.redirect = redirect;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        this.processId = processId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getProcessDescription() {
        return processDescription;
    }

    public void setProcessDescription(String processDescription) {
        this.processDescription = processDescription;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public Date getActivityStarted() {
        return activityStarted;
    }

    public void setActivityStarted(Date activityStarted) {
        this.activityStarted = activityStarted;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

}
