/*
 * Builds the task history of one workflow process by reading its activity rows from the database
 * and marking which open tasks the user of the current session may execute. getProcessHistory runs
 * one ordered query that joins activities with their state names and owning process, and turns
 * each row into an instance with formatted times. Only when a session user name exists does it
 * then probe the assignment table once per open activity, on the same connection. On any failure
 * it logs the error and returns whatever rows were read before it.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.dbspecific.NativeDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class HistoryVariable {

    private static Logger log = Logger.getLogger(HistoryVariable.class);

    private String processKey;
    private String activityKey;
    private String activityName;
    private String activityDefId;
    private String activityState;
    private String performer;
    private String startTime;
    private String lastStateTime;
    private String processName;
    /**
     * Stays false unless getProcessHistory finds an assignment row for the session user, because
     * neither constructor sets it.
     */
    private boolean bCanUserExecute;

    public HistoryVariable() {
    }

    /**
     * Times arrive here as already formatted strings, and bCanUserExecute is not a parameter, so
     * it starts false.
     */
    public HistoryVariable(String processKey, String activityKey, String activityName, String activityDefId, String activityState,
            String performer, String startTime, String lastStateTime, String processName) {
        this.processKey = processKey;
        this.activityKey = activityKey;
        this.activityName = activityName;
        this.activityDefId = activityDefId;
        this.activityState = activityState;
        this.performer = performer;
        this.startTime = startTime;
        this.lastStateTime = lastStateTime;
        this.processName = processName;
    }

    /**
     * Historia procesu: wszystkie zadania procesu wg czasu aktywacji. bCanUserExecute jest ustawiane dla otwartych
     * zadań przypisanych do użytkownika zalogowanego w bieżącym żądaniu.
     */
    public static HistoryVariable[] getProcessHistory(String processId) {
        List<HistoryVariable> result = new ArrayList<HistoryVariable>();
        // A null id returns an empty array without opening a connection.
        if (processId == null) {
            return new HistoryVariable[0];
        }
        // The state key column name is fetched per database and spliced into the join, while
        // processId itself is bound as a parameter below.
        String oid = NativeDatabase.getSharkObjectIdColumnName();
        // Sorting by activation time and then by last state change puts the history in
        // chronological order; rows equal in both columns have no defined order.
        String sql = "select a.id, a.name, a.activitydefinitionid, s.name as statename, a.resourceid, a.activated, a.laststatetime, p.name as procname"
                + " from activities a join activitystates s on s." + oid + " = a.state join processes p on p.id = a.processid"
                + " where a.processid = ? order by a.activated, a.laststatetime";
        // The user name is read before connecting; outside a web request it is null and the
        // assignment check below is skipped.
        String userName = getCurrentUserName();
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // this method is static.
        SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
        Connection con = null;
        try {
            con = DBManagement.ConnectToDB();
            PreparedStatement ps = con.prepareStatement(sql);
            try {
                ps.setString(1, processId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Times are epoch milliseconds and getLong returns 0 for SQL NULL, so any
                    // value of zero or less becomes an empty string instead of a 1970 date.
                    long activated = rs.getLong("activated");
                    long last = rs.getLong("laststatetime");
                    // The resourceid column becomes the performer field.
                    HistoryVariable hv = new HistoryVariable(processId, rs.getString("id"), rs.getString("name"),
                            rs.getString("activitydefinitionid"), rs.getString("statename"), rs.getString("resourceid"),
                            activated > 0 ? sdf.format(new Date(activated)) : "", last > 0 ? sdf.format(new Date(last)) : "",
                            rs.getString("procname"));
                    result.add(hv);
                }
            } finally {
                // Closing the statement also closes its result set, per JDBC.
                ps.close();
            }
            if (userName != null) {
                PreparedStatement as = con.prepareStatement("select 1 from assignmentstable where activityid = ? and resourceid = ?");
                try {
                    for (HistoryVariable hv : result) {
                        // Only states whose name starts with "open" are probed, one query per such
                        // activity; every other task keeps false.
                        if (hv.activityState != null && hv.activityState.startsWith("open")) {
                            as.setString(1, hv.activityKey);
                            as.setString(2, userName);
                            // True when at least one assignment row matches; re-executing the
                            // statement closes the previous probe's result set.
                            hv.bCanUserExecute = as.executeQuery().next();
                        }
                    }
                } finally {
                    as.close();
                }
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        } finally {
            // Runs on every path, including when ConnectToDB failed and con is still null.
            DBManagement.CloseConnection(con);
        }
        return result.toArray(new HistoryVariable[result.size()]);
    }

    /**
     * Reads the "username" attribute from the session of the request bound to the current thread,
     * returning null when no request is bound or the attribute is absent.
     */
    private static String getCurrentUserName() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes == null) {
            return null;
        }
        return (String) attributes.getAttribute("username", RequestAttributes.SCOPE_SESSION);
    }

    public String getProcessKey() {
        return processKey;
    }

    public void setProcessKey(String processKey) {
        this.processKey = processKey;
    }

    public String getActivityKey() {
        return activityKey;
    }

    public void setActivityKey(String activityKey) {
        this.activityKey = activityKey;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityDefId() {
        return activityDefId;
    }

    public void setActivityDefId(String activityDefId) {
        this.activityDefId = activityDefId;
    }

    public String getActivityState() {
        return activityState;
    }

    public void setActivityState(String activityState) {
        this.activityState = activityState;
    }

    public String getPerformer() {
        return performer;
    }

    public void setPerformer(String performer) {
        this.performer = performer;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLastStateTime() {
        return lastStateTime;
    }

    public void setLastStateTime(String lastStateTime) {
        this.lastStateTime = lastStateTime;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public boolean isBCanUserExecute() {
        return bCanUserExecute;
    }

    public void setBCanUserExecute(boolean bCanUserExecute) {
        this.bCanUserExecute = bCanUserExecute;
    }

}
