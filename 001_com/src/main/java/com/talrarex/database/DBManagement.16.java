package com.talrarex.database;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.files.FileVersions;
import com.talrarex.database.files.FileVersionsAccess;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.talrarex.util.CoreTools;
import com.talrarex.util.DocumentData;
import com.talrarex.util.GroupInfo;
import com.talrarex.util.HistoryVariable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class DBManagement {

    public static Logger log = Logger.getLogger(DBManagement.class);

    public DocClassTable getDocClassNameForFileId(Long fileId) {
        ArrayList<DocClassTable> allDocClasses = GetAllDocClasses();
        String sColumnNamePrefix = "pm_idx000";
        FileVersionsAccess fva = new FileVersionsAccess();
        FileVersions version = fva.getFileVersionByFileId(fileId);
        if (version != null) {
            Session session = null;
            Transaction tx = null;
            String selectQuerry = "select count(1) as \"count\" from ";
            try {
                session = HibernateUtil.getSession();
                tx = session.beginTransaction();
                for (DocClassTable dc : allDocClasses) {
                    String sIndecesTable = sColumnNamePrefix + dc.getId().toString();
                    String query = selectQuerry + sIndecesTable + " where fileId=:fileId";
                    SQLQuery sqlQuery = session.createSQLQuery(query);
                    sqlQuery.setLong("fileId", version.getNewest_fileid());
                    sqlQuery.addScalar("count", StandardBasicTypes.LONG);
                    Long count = (Long) sqlQuery.uniqueResult();
                    if (count > 0) {
                        tx.commit();
                        return dc;
                    }
                }
                tx.commit();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                try {
                    tx.rollback();
                } catch (HibernateException he) {
                    log.error(he.getMessage(), he);
                }
            }
        }
        return null;
    }

    public static DocumentData GetDocumentByFileId(String sDocClassId, String sFileId) {
        return CoreTools.GetDocumentByFileId(sDocClassId, sFileId);
    }

    public ArrayList GetGruoupList() {
        Connection con = null;
        ArrayList alGroupList = new ArrayList();
        String sQuerry = "select * from grouptable ";

        Statement st = null;

        try {
            con = ConnectToDB();
            if (!con.isClosed()) {
                st = con.createStatement();
                ResultSet rs = null;
                log.debug("Querry: " + sQuerry);
                rs = ExecuteQuery(sQuerry, st);
                while (rs.next()) {
                    String objectid = rs.getString(NativeDatabase.getSharkObjectIdColumnName());
                    String groupId = rs.getString("groupId");
                    String description = rs.getString("description");
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.setId(new Long(objectid));
                    groupInfo.setM_sGroupName(groupId);
                    groupInfo.setM_sGroupDescription(description);
                    alGroupList.add(groupInfo);
                }
                log.debug("End Querry");
            }
        } catch (Exception e) {
            log.debug("Exception: " + e.getMessage());
            return alGroupList;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            CloseConnection(con);
        }
        return alGroupList;
    }

    public ArrayList GetDeadlineProcesses() {
        ArrayList alProcessList = new ArrayList();
        String sQuerry = "SELECT id FROM processes, processstates WHERE"
                + " processstates." + NativeDatabase.getSharkObjectIdColumnName() + "=state AND"
                + " limittime < " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + " AND"
                + " keyvalue LIKE 'open%'";
        Connection con = null;
        Statement st = null;
        try {
            con = ConnectToDB();
            if (!con.isClosed()) {
                st = con.createStatement();
                ResultSet rs = null;
                log.debug("Querry: " + sQuerry);
                rs = ExecuteQuery(sQuerry, st);
                while (rs.next()) {
                    String prcessid = rs.getString("id");
                    alProcessList.add(prcessid);
                }
                log.debug("End Querry");
            }
        } catch (Exception e) {
            log.debug("Exception: " + e.getMessage());
            return alProcessList;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            CloseConnection(con);
        }
        return alProcessList;
    }

    public ArrayList GetDeadlineActivities() {
        ArrayList alActivityList = new ArrayList();
        String sQuerry = "SELECT processid, id FROM activities, deadlines"
                + " WHERE deadlines.activity=activities." + NativeDatabase.getSharkObjectIdColumnName() + " AND"
                + " timelimit < " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + " AND activities.id IN"
                + " (select activityid from assignmentstable)";
        Connection con = null;
        Statement st = null;
        try {
            con = ConnectToDB();
            if (!con.isClosed()) {
                st = con.createStatement();
                ResultSet rs = null;
                log.debug("Querry: " + sQuerry);
                rs = ExecuteQuery(sQuerry, st);
                while (rs.next()) {
                    String activityid = rs.getString("id");
                    String processid = rs.getString("processid");
                    HistoryVariable historyVariable = new HistoryVariable(processid, activityid, "", "", "", "", "", "", "");
                    alActivityList.add(historyVariable);
                }
                log.debug("End Querry");
            }
        } catch (Exception e) {
            log.debug("Exception: " + e.getMessage());
            return alActivityList;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            CloseConnection(con);
        }
        return alActivityList;
    }

    public void DeleteAssignmentForResourcer(String sActivityId, String sResourcer) {
        Connection con = null;
        PreparedStatement st = null;
        ArrayList alResult = new ArrayList();
        String sQuerry = "DELETE FROM assignmentstable WHERE activityid = ? and resourceid = ?";

        try {
            con = ConnectToDB();
            if (!con.isClosed()) {
                st = con.prepareStatement(sQuerry);
                st.setString(1, sActivityId);
                st.setString(2, sResourcer);
                log.debug("Querry: " + sQuerry);
                st.execute();
                log.debug("End Querry");
            }
        } catch (Exception e) {
            log.debug("Exception: " + e.getMessage());
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            CloseConnection(con);
        }
    }

    public ArrayList<String> GetAllUserForActivity(String sProcessId, String sActivityId) {
        Connection con = null;
        PreparedStatement st = null;
        ArrayList<String> alResult = new ArrayList<String>();
        String sQuerry = "select resourceid from assignmentstable where activityid LIKE ? ";

        try {
            con = ConnectToDB();
            if (!con.isClosed()) {
                st = con.prepareStatement(sQuerry);
                st.setString(1, sActivityId);
                ResultSet rs = null;
                log.debug("Querry: " + sQuerry);
                rs = st.executeQuery();
                while (rs.next()) {
                    String resourceid = rs.getString("resourceid");
                    alResult.add(resourceid);
                }
                log.debug("End Querry");
            }
        } catch (Exception e) {
            log.debug("Exception: " + e.getMessage());
            return alResult;
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            CloseConnection(con);
        }
        return alResult;
    }

    private static ResultSet ExecuteQuery(String sQuery, Statement st) {
        ResultSet rs = null;
        try {
            Date dt = new Date();
            log.debug("Query:" + sQuery);
            rs = st.executeQuery(sQuery);
            Date dt2 = new Date();
            long lTime = dt2.getTime() - dt.getTime();
            log.debug("Execute in:" + lTime);
            if (lTime > 3000) {
                if (lTime > 60000) {
                    log.debug("WARNNING 5");
                } else if (lTime > 30000) {
                    log.debug("WARNNING 4");
                } else if (lTime > 10000) {
                    log.debug("WARNNING 3");
                } else if (lTime > 5000) {
                    log.debug("WARNNING 2");
                } else if (lTime > 3000) {
                    log.debug("WARNNING 1");
                }
            }
        } catch (Exception e) {
            log.error("Error in ExecuteQuery:" + e.getMessage(), e);
        }

        return rs;
    }

    /**
     * Return list of all users.
     *
     * @return list of String - userId
     */
    public static List<String> getAllUsers() {
        List<String> users = new ArrayList<String>();
        NativeDatabase.getImplementation();
        String sQuery = "select distinct usertable.userid from usertable";
        HashMap<String, Type> scalars = new HashMap<String, Type>();
        scalars.put("userid", StandardBasicTypes.STRING);
        SimpleQuery simpleQuery = new SimpleQuery(sQuery, scalars);
        List<Map<String, Object>> result = simpleQuery.list(-1, -1);
        for (Map<String, Object> map : result) {
            users.add((String) map.get("userid"));
        }
        return users;
    }
}
