/*
 * Carries the process-level permissions of one user or group for a process type, as plain mutable
 * fields with no validation. Each permission except the global flag is held as a String and stored
 * exactly as given, so what counts as granted is left to the code that reads it.
 */
package com.talrarex.util;

public class ProcessProtection {

    private String userName;
    private String isGroupVar;
    private String procTypeId;
    private boolean global;
    private String processView;
    private String processCreate;
    private String processDelete;
    private String processStats;

    /**
     * Only the user name and the group marker are set here: isGroupVar starts as the string
     * "false" and global as false. procTypeId and the four permission strings stay null until
     * their setters are called.
     */
    public ProcessProtection(String userName) {
        this.userName = userName;
        this.isGroupVar = "false";
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsGroupVar() {
        return isGroupVar;
    }

    public void setIsGroupVar(String isGroupVar) {
        this.isGroupVar = isGroupVar;
    }

    public String getProcTypeId() {
        return procTypeId;
    }

    public void setProcTypeId(String procTypeId) {
        this.procTypeId = procTypeId;
    }

    public boolean isGlobal() {
        return global;
    }

    public void setGlobal(boolean global) {
        this.global = global;
    }

    public String getProcessView() {
        return processView;
    }

    public void setProcessView(String processView) {
        this.processView = processView;
    }

    public String getProcessCreate() {
        return processCreate;
    }

    public void setProcessCreate(String processCreate) {
        this.processCreate = processCreate;
    }

    public String getProcessDelete() {
        return processDelete;
    }

    public void setProcessDelete(String processDelete) {
        this.processDelete = processDelete;
    }

    public String getProcessStats() {
        return processStats;
    }

    public void setProcessStats(String processStats) {
        this.processStats = processStats;
    }

}
