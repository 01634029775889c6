/*
 * Holds the system permissions of one user or group, flattened into one object with a String field
 * for each module area. This lets a whole row of flags be read or written at once. Only the
 * constructor sets a value, the user name; the group marker and every module flag stay null until
 * set. Values are stored exactly as given and never parsed here.
 */
package com.talrarex.util;

public class SystemProtectionFlat {

    private String userName;
    private String isGroup;
    private String system;
    private String admin;
    private String archive;
    private String docclasses;
    private String links;
    private String workflow;
    private String createprocess;
    private String tasks;
    private String searchprocess;
    private String stats;
    private String calendar;
    private String reports;
    private String useraccount;
    private String plugins;

    /**
     * The group marker and all module fields are left null here.
     */
    public SystemProtectionFlat(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the same isGroup field as getIsGroup, so an isGroupVar property reads the same value
     * that ProcessProtection and SystemProtection expose under that name. There is no setter under
     * this name, so writes go through setIsGroup.
     */
    public String getIsGroupVar() {
        return isGroup;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getDocclasses() {
        return docclasses;
    }

    public void setDocclasses(String docclasses) {
        this.docclasses = docclasses;
    }

    public String getLinks() {
        return links;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public String getWorkflow() {
        return workflow;
    }

    public void setWorkflow(String workflow) {
        this.workflow = workflow;
    }

    public String getCreateprocess() {
        return createprocess;
    }

    public void setCreateprocess(String createprocess) {
        this.createprocess = createprocess;
    }

    public String getTasks() {
        return tasks;
    }

    public void setTasks(String tasks) {
        this.tasks = tasks;
    }

    public String getSearchprocess() {
        return searchprocess;
    }

    public void setSearchprocess(String searchprocess) {
        this.searchprocess = searchprocess;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }

    public String getReports() {
        return reports;
    }

    public void setReports(String reports) {
        this.reports = reports;
    }

    public String getUseraccount() {
        return useraccount;
    }

    public void setUseraccount(String useraccount) {
        this.useraccount = useraccount;
    }

    public String getPlugins() {
        return plugins;
    }

    public void setPlugins(String plugins) {
        this.plugins = plugins;
    }

}
