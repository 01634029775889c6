/*
 * Carries one process instance of a package as a row for a JSON list. Its values can be set only
 * through the full constructor, and it offers getters only, so an instance does not change after
 * it is built.
 */
package com.talrarex.servlet.packages;

import java.util.Date;

/**
 * Instancja procesu pakietu (wiersz listy procesów pakietu, JSON).
 */
public class ProcessInfo {

    private String id;
    private String procDefId;
    private String name;
    private String description;
    private String state;
    private Date created;
    private Date started;
    private Date laststatetime;

    /**
     * Leaves every field null.
     */
    public ProcessInfo() {
    }

    /**
     * Takes the values in declaration order, so callers must pass the three dates as created,
     * started, laststatetime.
     */
    public ProcessInfo(String id, String procDefId, String name, String description, String state, Date created, Date started,
            Date laststatetime) {
        this.id = id;
        this.procDefId = procDefId;
        this.name = name;
        this.description = description;
        this.state = state;
        this.created = created;
        this.started = started;
        this.laststatetime = laststatetime;
    }

    public String getId() {
        return id;
    }

    public String getProcDefId() {
        return procDefId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getState() {
        return state;
    }

    public Date getCreated() {
        return created;
    }

    public Date getStarted() {
        return started;
    }

    public Date getLaststatetime() {
        return laststatetime;
    }
}
