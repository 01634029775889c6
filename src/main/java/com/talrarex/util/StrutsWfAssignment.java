/*
 * Presents a Shark workflow assignment's process and activity data through string getters, in one
 * of two modes fixed by the constructor. In live mode it holds a WfAssignment and lazily fetches
 * and caches its WfActivity and WfProcess. In query mode it holds values read by
 * getWfAssignmentByQuerr from the processes and activities tables, or passed in by a caller. Most
 * getters branch on bQuerry to pick the source. The localized getters map instance ids to
 * definition ids through SharkFunctions and XpdlPackageManager, then look up keys in an I18Nxpdl
 * built for the locale current at construction.
 */
package com.talrarex.util;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.i18n.MessageHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfEventAudit;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.common.DeadlineInfo;
import org.springframework.context.i18n.LocaleContextHolder;

public class StrutsWfAssignment
{
    /**
     * Created from LocaleContextHolder's locale in every constructor, so the localized getters use
     * the locale of the creating thread unless setXpdl replaces it.
     */
    private I18Nxpdl xpdl;

    static public Logger log = Logger.getLogger(StrutsWfAssignment.class);

    private WfAssignment wfAssignment;

    /**
     * This field and the other three *Val fields are only read and written through their own
     * getter and setter; no other method in the class uses them.
     */
    public String procesNameVal;

    public String processDescrVal;

    public String activityNameVal;

    public String activityStartTimeVal;

    /**
     * Lazily filled cache; in query mode getActivity also stores its result here.
     */
    private WfActivity wfActivity = null;

    /**
     * Lazily filled cache; in live mode getProcess returns the container without storing it, so
     * only its callers fill this field.
     */
    private WfProcess wfProcess = null;

    public String procid;

    public String activid;

    public String procname;

    public String procdescr;

    public long procpriority;

    public String procCreator;

    public String actname;

    /**
     * Passed to new Date in the formatting getters, so it is read as milliseconds since the epoch.
     */
    public long actstarttime;

    public long actendtime;

    public long actlaststatetime;

    public long actlimittime;

    /**
     * Kept as text and parsed to a long by getActivityFinishTime.
     */
    public String actstate;

    public String sUserName;

    public String sPassword;

    /**
     * False only for the WfAssignment constructor; it selects live Shark lookups over stored
     * values in most getters.
     */
    private boolean bQuerry = false;

    /**
     * Live mode: no Shark call happens here, and procid and activid stay null until loadIds fills
     * them.
     */
    public StrutsWfAssignment(WfAssignment wfa)
    {
        wfAssignment = wfa;
        bQuerry = false;
        xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
    }

    /**
     * Query mode with credentials; fields not set here keep Java defaults, 0 for the longs and
     * null for procCreator and actstate.
     */
    public StrutsWfAssignment(String procid, String activid, String procname,
    						  String procdescr, String actname,
    						  long actstarttime, String username,
    						  String password)
    {
        this.procid = procid;
        this.activid = activid;
        this.sUserName = username;
        this.sPassword = password;
        this.procname = procname;
        this.procdescr = procdescr;
        this.actname = actname;
        this.actstarttime = actstarttime;
        bQuerry = true;
        xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
    }
    
	/**
	 * Query mode used by getWfAssignmentByQuerr, carrying one joined row of process and activity
	 * columns.
	 */
	public StrutsWfAssignment(String procId, String activityId, String procname, String procdescr, long procpriority,
			String creator, String actname, final long actstarttime, final long actendtime,
			final long actlaststatetime, final long actlimittime, final String actstate) {
		procid = procId;
		activid = activityId;
		this.procname = procname;
		this.procdescr = procdescr;
		this.procpriority = procpriority;
		procCreator = creator;
		this.actname = actname;
		this.actstarttime = actstarttime;
		this.actendtime = actendtime;
		this.actlaststatetime = actlaststatetime;
		this.actlimittime = actlimittime;
		this.actstate = actstate;
		bQuerry = true;
		xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
	}

    /**
     * Live mode asks the assignment for its activity once and caches it; query mode returns the
     * stored activid.
     */
    public String getActivityKey() throws BaseException
    {
        if (!bQuerry)
        {
            if (wfActivity == null)
            {
                wfActivity = wfAssignment.activity();

            }
            return wfActivity.key();

        }
        return activid;
    }

    public String getActivityName() throws Exception
    {
        if ((!bQuerry))
        {
            if (wfActivity == null)
            {
                log.debug("Start");

                wfActivity = getActivity();
                log.debug("End");
            }
            String name = wfActivity.name();

            return name;
        }
        return actname;
    }

    /**
     * Live mode loads the activity before the process because getProcess derives the process from
     * the activity's container.
     */
    public String getProcessDescr() throws Exception
    {
        if ((!bQuerry))
        {
            if (wfActivity == null)
            {
                wfActivity = getActivity();
            }
            if (wfProcess == null)
            {
                wfProcess = getProcess();
            }
            String descr = wfProcess.description();
            return descr;
        }
        return procdescr;
    }

    /**
     * No mode check: in query mode getActivity and getProcess resolve the stored ids through
     * SharkFunctions and cache the results.
     */
    public String getActivityContainerName() throws Exception
    {
        if (wfActivity == null)
        {
            wfActivity = getActivity();
        }
        if (wfProcess == null)
        {
            wfProcess = getProcess();
        }
        String name = wfProcess.name();
        return name;
    }

    /**
     * Always asks Shark for the state, even in query mode where actstate is also stored.
     */
    public String getActivityState() throws Exception
    {
        if (wfActivity == null)
        {
            wfActivity = getActivity();
        }
        return wfActivity.state();
    }

    public String getProcessKey() throws Exception
    {
        if (!bQuerry)
        {
            if (wfProcess == null)
            {
                wfProcess = getProcess();
            }
            return wfProcess.key();
        }

        return procid;
    }

    /**
     * A null array gives null; otherwise each element is wrapped in live mode with no Shark call,
     * so lookup cost moves to the getters. Progress is logged at indexes 0, 100, 200 and so on.
     */
    static public StrutsWfAssignment[] convert(WfAssignment[] collection) throws BaseException
    {
        if (collection == null)
        {
            return null;
        }

        StrutsWfAssignment[] retCollection = new StrutsWfAssignment[collection.length];

        for (int i = 0; i < collection.length; i++)
        {
            retCollection[i] = new StrutsWfAssignment(collection[i]);
            if ((i % 100) == 0)
            {
                log.debug("I:" + i);
            }
        }

        return retCollection;

    }


    /**
     * A failure while loading the activity is logged and yields an empty string instead of an
     * exception.
     */
    public String getLastStateTime() throws BaseException
    {
        if (wfActivity == null)
        {
            try
            {
                wfActivity = getActivity();
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
                return "";
            }
        }
        return wfActivity.last_state_time().toString();
    }


    public String getProcesName() throws Exception
    {
        if ((!bQuerry))
        {
            if (wfActivity == null)
            {
                log.debug("Start");
                wfActivity = getActivity();
                log.debug("End");
            }
            if (wfProcess == null)
            {
                wfProcess = getProcess();
            }
            String name = wfProcess.name();
            return name;
        }
        return procname;
    }
    
    /**
     * Only acts in live mode while procid is still null, filling both ids from Shark. On failure
     * it logs, and the ids may stay null.
     */
    private void loadIds()
    {
        if (!bQuerry && procid == null)
        {
            try
            {
                procid = getProcessKey();
                activid = getActivityKey();
            }
            catch (Exception e)
            {
                log.error(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * A process name that contains the literal "process_name_mask" has each occurrence replaced by
     * the translated mask text. For example, "process_name_mask 42" with mask text "Order" gives
     * "Order 42". Any other name is ignored and the translation of the process key is returned. If
     * reading the name fails, procName stays "" and the key lookup is used.
     */
    public String getLocalizedProcessName(){
    	loadIds();
    	String procDefId = SharkFunctions.getProcessDefId(procid);
    	String procName = "";
		try {
			procName = getProcess().name();
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
		}
    	String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
    	if (procName.contains("process_name_mask")){
    		String actName = procName;
    		String mainPart = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).forProcessNameMask().getKey());
    		actName = actName.replace("process_name_mask", mainPart);
    		return actName;
    	}
	    return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).getKey());
    }
    
    /**
     * Looks up the description key of the process definition that owns this instance.
     */
    public String getLocalizedProcessDesc(){
    	loadIds();
    	String procDefId = SharkFunctions.getProcessDefId(procid);
    	String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
	    return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).getKeyDesc());
    }
    
    /**
     * Needs both ids, since the activity definition is resolved from the process instance and the
     * activity instance together.
     */
    public String getLocalizedActivityName(){
    	loadIds();
    	String procDefId = SharkFunctions.getProcessDefId(procid);
    	String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
    	
    	String actDefId = SharkFunctions.getActivityDefId(procid,activid);
    	return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).forActivity(actDefId).getKey());
    }

    /**
     * Only query mode stores a creator; live mode returns the localized "n_a" message.
     */
    public String getProcessCreator() throws BaseException
    {
        if (bQuerry)
        {
            return procCreator;
        }
        return MessageHelper.getMessage("n_a");
    }

    /**
     * Query mode casts the stored long priority to int. Live mode fetches and caches the activity,
     * then its container, and reads the priority there. Either way the result is returned as a
     * decimal string.
     */
    public String getPriority() throws BaseException
    {
        int iPr = 0;
        if (bQuerry)
        {
            iPr = (int)procpriority;
        }
        else
        {
            if (wfProcess == null)
            {
                if (wfActivity == null)
                {
                    wfActivity = wfAssignment.activity();
                }
                wfProcess = wfActivity.container();
            }
            iPr = wfProcess.priority();
        }
        Integer iPr1 = new Integer(iPr);
        return iPr1.toString();
    }

    /**
     * Query mode formats actstarttime in the JVM default time zone. Live mode asks for up to 100
     * history events and uses the first one's timestamp, formatted by the JVM-locale
     * toLocaleString. An empty history or any exception gives "".
     */
    public String getActivityStartTime() throws BaseException
    {

        if (bQuerry)
        {
            Date date = new Date(actstarttime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sTime = sdf.format(date);
            return sTime;
        }

        try
        {
            WfEventAudit[] wfEventAdit = wfActivity.get_sequence_history(100);
            if (wfEventAdit.length <= 0)
            {
                return "";
            }
            int iInd = 0;
            String time = wfEventAdit[iInd].time_stamp().getTimestamp().toLocaleString();
            log.debug("End:getActivityStartTime");
            return time;


        }
        catch (Exception e2)
        {
            log.error(e2.getMessage(), e2);
            return "";
        }

    }

    /**
     * Only query mode yields a time. A state number above 1000006 formats actlaststatetime, so
     * "1000008" gives a date while "1000006" gives "n/a". Live mode always returns "".
     */
    public String getActivityFinishTime() throws BaseException
    {
        if (bQuerry)
        {
            long lState = new Long(actstate).longValue();
            log.debug("State:" + actstate + "long:" + lState);
            if (lState > 1000006)
            {
                Date date = new Date(actlaststatetime);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sTime = sdf.format(date);
                return sTime;
            }
            return "n/a";
        }

        return "";

    }


    /**
     * Same first-history-event rule as getActivityStartTime, but returns epoch milliseconds, with
     * 0 for an empty history or an error.
     */
    public long getActivityStartTimeLong() throws BaseException
    {
        try
        {
            WfEventAudit[] wfEventAdit = wfActivity.get_sequence_history(100);
            if (wfEventAdit.length <= 0)
            {
                return 0;
            }
            int iInd = 0;
            long time = wfEventAdit[iInd].time_stamp().getTimestamp().getTime();
            return time;
        }
        catch (Exception e2)
        {
            log.error(e2.getMessage(), e2);
            return 0;
        }

    }

    /**
     * Asks Shark's deadline administration for this process and activity. Only the first returned
     * entry is checked, and it is formatted only when its actId matches the activity key.
     * Otherwise, or on any exception, the result is "".
     */
    public String getDeadline() throws BaseException
    {

        try
        {
            String activityId = getActivityKey();
            String sProcKey = getProcessKey();
            DeadlineInfo[] dl = Shark.getInstance().getAdminInterface().getDeadlineAdministration().getDeadlineInfo(sProcKey, activityId);
            if (dl.length <= 0)
            {
                return "";
            }

            if (dl[0].actId.compareTo(activityId) == 0)
            {
                long time = dl[0].timeLimit;
                Date date = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String sTime = sdf.format(date);
                return sTime;


            }

        }
        catch (Exception e2)
        {
            log.error(e2.getMessage(), e2);

        }

        return "";

    }

    public String getActivityNameVal()
    {
        return activityNameVal;
    }

    public void setActivityNameVal(String activityNameVal)
    {
        this.activityNameVal = activityNameVal;
    }

    public String getActivityStartTimeVal()
    {
        return activityStartTimeVal;
    }

    public void setActivityStartTimeVal(String activityStartTimeVal)
    {
        this.activityStartTimeVal = activityStartTimeVal;
    }

    public String getProcesNameVal()
    {
        return procesNameVal;
    }

    public void setProcesNameVal(String procesNameVal)
    {
        this.procesNameVal = procesNameVal;
    }

    public String getProcessDescrVal()
    {
        return processDescrVal;
    }

    public void setProcessDescrVal(String processDescrVal)
    {
        this.processDescrVal = processDescrVal;
    }

    /**
     * Live mode asks the assignment on every call without caching, so callers store the result.
     * Query mode resolves procid and activid through SharkFunctions and caches the result in
     * wfActivity.
     */
    public WfActivity getActivity() throws Exception
    {
        if (!bQuerry)
        {
            return wfAssignment.activity();
        }
        WfActivity act = SharkFunctions.getWfActivity(procid, activid);
        wfActivity = act;
        return act;
    }

    /**
     * Live mode returns the container of the cached activity; query mode resolves procid through
     * SharkFunctions and caches the result in wfProcess.
     */
    public WfProcess getProcess() throws Exception
    {
        if (!bQuerry)
        {
            if (wfActivity == null)
            {
                wfActivity = getActivity();
            }
            return wfActivity.container();

        }
        WfProcess proc = SharkFunctions.getWfProcess(procid);
        wfProcess = proc;
        return proc;
    }

    /**
     * The SQL filters on the activity id alone; procId is not used in the query and is only copied
     * into the result. Returns null when no connection is obtained, no row matches, or any
     * exception is raised.
     */
    static public StrutsWfAssignment getWfAssignmentByQuerr(String procId, String activityId)
    {
        StrutsWfAssignment assignments = null;
        Connection con = null;
        PreparedStatement st = null;

        try
        {
            con = DBUtils.connectToDB();
            if (con != null)
            {
                ResultSet rs = null;
                log.debug("Start querry");
                String sQuerry = "select processes.name as procname, processes.description as description, processes.priority as priority ,resourcerequesterid as creator, activities.name as actname, activities.activated as activated, " +
                        "activities.accepted as accepted, activities.laststatetime as laststatetime, activities.limittime as limittime, activities.state as actstate from processes,  activities where processes.id = activities.processid  and  activities.id = ?";
                st = con.prepareStatement(sQuerry);
                st.setString(1, activityId);
                rs = st.executeQuery();
                log.debug(sQuerry);
                // Only the first matching row is used.
                if (rs.next())

                {
                    String activityid = activityId;
                    String procid = procId;
                    String procname = rs.getString("procname");
                    String procdescr = rs.getString("description");
                    long procpriority = rs.getLong("priority");
                    String creator = rs.getString("creator");

                    String actname = rs.getString("actname");
                    // The activated column becomes the start time and the accepted column the end
                    // time.
                    long actstarttime = rs.getLong("activated");
                    long actendtime = rs.getLong("accepted");
                    long actlaststatetime = rs.getLong("laststatetime");
                    long actlimittime = rs.getLong("limittime");
                    String actstate = rs.getString("actstate");
                    log.debug("assgid:" + activityid + "    procid:" + procid);
                    assignments = new StrutsWfAssignment(procId, activityId, procname, procdescr, procpriority, creator,
							actname, actstarttime, actendtime, actlaststatetime, actlimittime,
							actstate);
                }
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
        }
        finally
        {
            // The statement is closed before the connection, and a close failure is only logged so
            // the connection is still released.
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch (SQLException sqle)
                {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            DBUtils.closeConnection(con);
        }

        return assignments;
    }

    public I18Nxpdl getXpdl() {
		return xpdl;
	}

	/**
	 * Replacing this changes which locale the three localized getters translate into.
	 */
	public void setXpdl(I18Nxpdl xpdl) {
		this.xpdl = xpdl;
	}
}
