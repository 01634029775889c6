package com.talrarex.database;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.servlet.packages.filter.Filter;
import com.talrarex.servlet.packages.filter.ListFilter;
import com.talrarex.servlet.packages.filter.SimpleFilter;
import com.talrarex.util.CoreTools;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.Tools;
import com.valdador.pwfl.database.DBUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.context.i18n.LocaleContextHolder;

public class DBManagement{
    public static Logger log = Logger.getLogger(DBManagement.class);
    @Deprecated
    public static String CONST_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    @Deprecated
    public static String CONST_DATETIMEFORMAT = "yyyy-MM-dd HH:mm";
    @Deprecated
    public static String CONST_YEARFORMAT = "yyyy";
    @Deprecated
    public static String CONST_YEARMONTHFORMAT = "yyyy-MM";
    @Deprecated
    public static String CONST_TIMEFORMAT = "HH:mm:ss";
    @Deprecated
    public static String CONST_ONLYDATEFORMAT = "yyyy-MM-dd";
    public static final String CONST_ONLYDATEFORMAT_FINAL = "yyyy-MM-dd";
    @Deprecated
    public static String CONST_SHORTTIMEFORMAT = "HH:mm";
    public static String sRepositoryPath;
    public static String sXPDLFile;
    public static String sSharkConf;
    
    public HttpServletRequest request = null;
        
    public static boolean bSetMSSQLDate = false;
    
    public DBManagement()
    {
        
    }

    
    public DBManagement(HttpServletRequest request_)
    {
        request = request_;
        
    }
    
    @Deprecated
    public static boolean CloseConnection(Connection dbConnectionWfemsys)
    {
    	return DBUtils.closeConnection(dbConnectionWfemsys);	
    }
    
    
    @Deprecated
    public static Connection ConnectToDB()
    {
    	
    	return DBUtils.connectToDB();  	
    }
    
    
    public static boolean SaveAcceptedTime(String sActivityId_, boolean bUpdateExist)
    {     
    	return CoreTools.SaveAcceptedTime(sActivityId_, bUpdateExist);
    }
    
    public void deleteAcceptedTime(String sActivityId_)
    {
        log.trace("******************** deleteAcceptedTime( String sActivityId ) ********************");
        
        Session session = null;
        Transaction tx = null;
        
        try {
            String sQuerry = "";
            sQuerry += "delete from ActivatedTimeTable ";
            sQuerry += "where activityId = :activityId";
            
            log.debug("sQuerry: "+sQuerry);
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            
            int deleted = session.createQuery(sQuerry).setString("activityId", sActivityId_).executeUpdate();
            
            log.info("Ilosc usunietych informacji o zmianie stanu zadan: " + deleted);
            
            session.flush();
            tx.commit();
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
        
    }
    
    public static boolean setDateFormat(Connection con)
	{
        String sQuerry = "set dateformat ymd";
        Statement st = null;
		try{
		    st = con.createStatement();
		    log.debug("Querry: "+sQuerry);
		    st.execute(sQuerry);
		    bSetMSSQLDate = false;
		    
		    return true;
		}
        catch( Exception e )
        {
            log.error(e.getMessage(),e);
        	return false;
        }
        finally
        {
        	if( st != null )
        	{
        		try{
        			st.close();
        		}
        		catch( SQLException sqle )
        		{
        			log.error( sqle.getMessage() , sqle);
        		}
        	}
        }
	} 
	
	
    public boolean SaveVariableValuesToDB( HttpServletRequest request, WfActivity currentActivity, Map processContextMap ) 
        throws Exception
    {
    	return CoreTools.SaveVariableValuesToDB(request, currentActivity, processContextMap);
    }
    
	
	public boolean SaveVariableValuesToDB(SharkTransaction ti, HttpServletRequest request, WfActivity currentActivity, Map processContextMap ) 
        throws Exception
	{
		return CoreTools.SaveVariableValuesToDB(ti, request, currentActivity, processContextMap);
	}
    
    
    @Deprecated
    public boolean DeleteProcessVariableValuesFromDB(HttpServletRequest request , String sProcessId )
    {
    	return DeleteProcessVariableValuesFromDB(sProcessId);
    }
    
    
    public boolean DeleteProcessVariableValuesFromDB(String sProcessId)
    {
        log.debug("DeleteProcessVariableValuesFromDB");
        boolean bRet = false;
        if( sProcessId != null && sProcessId.compareTo("") != 0 )
        {
            try
            {
                String processDefId = SharkFunctions.getProcessDefId(sProcessId);
                String sIndecesTable = GetProcessTypesTable(processDefId);
                bRet = DeleteProcessVariableValuesFromDB(sIndecesTable, sProcessId);
            }
            catch( Exception e )
            {
                log.error(e.getMessage(),e);
            }
        }
        else
        {
            bRet = false;
        }
        log.debug("DeleteProcessVariableValuesFromDB OK");
        return bRet;
    }
    
    public boolean DeleteProcessVariableValuesFromDB(String sIndecesTable , String processID )
    {
        log.debug("DeleteProcessVariableValuesFromDB");
        boolean bRet = false;
        if( Tools.isNullOrEmpty(processID) || Tools.isNullOrEmpty(sIndecesTable) )
        {
            log.debug("DeleteProcessVariableValuesFromDB OK");
            return false;
        }
        try
        {
            
            
            String sQuerry = "Delete from "+ sIndecesTable +" where processId = ?";
            Connection con = null;
            PreparedStatement st = null;
            try
            {
                con = ConnectToDB();
                if( ! con.isClosed() )
                {
                    st = con.prepareStatement(sQuerry);
                    st.setString(1, processID);
                    log.debug("Start querry");
                    log.debug("Querry: "+sQuerry );
                    st.execute();
                    log.debug("Querry completed");
                    bRet = true;
                }
            }
            catch( Exception e )
            {
                log.error(e.getMessage(),e);
            }
            finally
            {
                if( st != null )
                {
                    try{
                        st.close();
                    }
                    catch( SQLException sqle )
                    {
                        log.error( sqle.getMessage() , sqle);
                    }
                }
                CloseConnection( con );
            }
        }
        catch( Exception e )
        {
            log.error(e.getMessage(),e);
        }
        log.debug("DeleteProcessVariableValuesFromDB OK");
        return bRet;
    }
    
    
    public boolean SaveVariableValuesToDB(org.enhydra.shark.xpdl.elements.Package pack,WfProcess wfProcess,Map processContextMap) 
        throws Exception
	{
	    SharkTransaction st =  Shark.getInstance().createTransaction();
	    boolean bRet = false;
	    try {
	    	bRet = SaveVariableValuesToDB(st,pack,wfProcess,processContextMap);
            st.commit();
	    } catch (Throwable t) {
	        Shark.getInstance().emptyCaches( st );
            st.rollback();
            if (t instanceof RootException) {
                throw (RootException)t;
            } else {
                throw new RootException (t);
            }
	    } finally {
	        SharkFunctions.ClearSharkTransaction(st);
	    }
	    
		return bRet;
	}

    public boolean SaveVariableValuesToDB(SharkTransaction ti,org.enhydra.shark.xpdl.elements.Package pack,WfProcess wfProcess,Map processContextMap) 
        throws Exception
	{
	   return CoreTools.SaveVariableValuesToDB(ti, pack, wfProcess, processContextMap);
	   
	}
    
    
    public String GetProcessTypesTable( String sProcId )
    {
        log.trace("******************** GetProcessTypesTable( String sProcId ) ********************");
        
        List<ProcessTypesTable> records = null;
		Session session = null;
		Transaction tx = null;
        
		try {
	        String sQuerry = "";
	        sQuerry += "select z from ProcessTypesTable as z ";
	        sQuerry += "where SProcessTypeName = :processTypeName";
	        
	        log.debug("sQuerry: "+sQuerry);
	        session = HibernateUtil.getSession();
	        tx =session.beginTransaction();
	        
	        

            records = session.createQuery(sQuerry).setString("processTypeName", sProcId).list();
            session.flush();
	        tx.commit();
	        
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
        
        ProcessTypesTable procesType = null;
        if( records.size() > 0 )
        {
            procesType = records.get(0);
        }
        
        String sProcessTypeTable = "";
        
		if( procesType != null )
		{
			sProcessTypeTable = procesType.getSProcessIndecesTable();
		}
		else
		{
			SaveProcessTapesTable( sProcId );
			sProcessTypeTable = "pm_idx_"+sProcId;
		}
        return sProcessTypeTable;
    }
    
    public ArrayList GetAllProcessTypes()
    {
        log.trace("******************** GetAllProcessTypes() ********************");
        
		Session session = null;
		Transaction tx = null;
        
		try {
	        String sQuerry = "";
	        sQuerry += "select z from ProcessTypesTable as z ";
	        
	        log.debug("sQuerry: "+sQuerry);
	        session = HibernateUtil.getSession();
	        tx =session.beginTransaction();
  
            List<ProcessTypesTable> processTypes = session.createQuery(sQuerry).list();
            session.flush();
	        tx.commit();
	        
	        return (ArrayList) processTypes;
	        
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
		return null;
    }
    
    public static List<Map<String, Object>> getCreatedProcessesForPackage(org.enhydra.shark.xpdl.elements.Package pack, 
    		Integer start, Integer limit) {
    	return getCreatedProcessesForPackage(pack, start, limit, "ASC", "created", null);
    }
    
    public static List<Map<String, Object>> getCreatedProcessesForPackage(org.enhydra.shark.xpdl.elements.Package pack, 
    		Integer start, Integer limit, String sortDir, String sortColumn, List<Filter> filters) {
    	log.trace("********************  getCreatedProcessesForPackage(Package pack) ********************");
		
    	List<WorkflowProcess> processes = SharkFunctions.getPackageManager().getAllWorkflowProcessesForPackage(pack);
    	List<String> procDefIds = new ArrayList<String>();
    	for (WorkflowProcess process : processes) {
    		procDefIds.add(process.getId());
    	}
        
        Session session = null;
        Transaction tx = null;
        
        try {
        	
	        session = HibernateUtil.getSession();
	        tx =session.beginTransaction();
	        String locale = LocaleContextHolder.getLocale().getLanguage();
	        String select = "select p.id as \"id\", pt.name as \"name\", ps.name as \"state\" , "
	        		+ "p.created as \"created\", p.started as \"started\", p.laststatetime as \"laststatetime\", "
	        		+ "pt.description as \"description\", pd.processdefinitionid as \"processdefinitionid\" ";
	        String from = "from processdefinitions pd join processes p on(p.processdefinition = pd." 
	        				+ NativeDatabase.getSharkObjectIdColumnName() + ") ";
	        from += "join processstates ps on(ps." + NativeDatabase.getSharkObjectIdColumnName() + " = p.state) ";
	        from += "left outer join pm_process_translation pt on (pt.processid = p.id and pt.language = :language) ";
	        String where = "where pd.packageid = :packageId and pd.processdefinitionversion = :version and pd.processdefinitionid IN (:procDefIds)";
	        String filter = getFilterQuery(filters);
	        String order = String.format(" ORDER BY %s %s", "pt.name", "ASC");
	        if (sortDir != null && sortColumn != null && isValidOrder(sortColumn, sortDir)) {
	        	order = String.format(" ORDER BY %s %s", sortColumn, sortDir);
	        }
	        
	        SQLQuery query = session.createSQLQuery(select + from + where + filter + order);
	        query.setString("language", locale);
	        query.setString("packageId", pack.getId());
	        query.setString("version", pack.getInternalVersion());
	        query.setParameterList("procDefIds", procDefIds);
	        setFilterParameters(query, filters);
	        
	        query.addScalar("id", StandardBasicTypes.STRING);
	        query.addScalar("name", StandardBasicTypes.STRING);
	        query.addScalar("state", StandardBasicTypes.STRING);
	        query.addScalar("created", StandardBasicTypes.LONG);
	        query.addScalar("started", StandardBasicTypes.LONG);
	        query.addScalar("laststatetime", StandardBasicTypes.LONG);
	        query.addScalar("description", StandardBasicTypes.STRING);
	        query.addScalar("processdefinitionid", StandardBasicTypes.STRING);
	        
	        if (start != null) {
	        	query.setFirstResult(start);
	        }
	        if (limit != null) {
	        	query.setMaxResults(limit);
	        }
	        query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
	        
	        List<Map<String, Object>> result = query.list();
	        
	        tx.commit();
	        
	        return result;
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
		return null;
    }

	private static boolean isValidOrder(String sortColumn, String sortDir) {
		return sortColumn.matches("[A-Za-z_][A-Za-z0-9_.]*")
				&& ("ASC".equalsIgnoreCase(sortDir) || "DESC".equalsIgnoreCase(sortDir));
	}

	private static String getFilterQuery(List<Filter> filters) {
		StringBuilder sql = new StringBuilder();
		if (filters != null && !filters.isEmpty()) {
			for (Filter filter : filters) {
				if (filter instanceof SimpleFilter) {
					SimpleFilter simpleFilter = (SimpleFilter) filter;
					if (simpleFilter.getField().equals("id")) {
						sql.append(getComparationQueryPart("p.id", "filterId"));
					}
					if (simpleFilter.getField().equals("name")) {
						sql.append(getComparationQueryPart("pt.name", "filterName"));
					}
				} else if (filter instanceof ListFilter) {
					ListFilter listFilter = (ListFilter) filter;
					if (listFilter.getField().equals("state")) {
						sql.append(" AND ps.name IN (:filterState)");
					}
				}
			}
		}
		return sql.toString();
	}
	
	private static String getComparationQueryPart(String field, String parameter) {
		return " AND " + NativeDatabase.getImplementation().getCaseInsensitiveComparisonQueryPart(field) + " LIKE :" + parameter;
	}
	
	private static void setFilterParameters(SQLQuery query, List<Filter> filters) {
		if (filters != null && !filters.isEmpty()) {
			for (Filter filter : filters) {
				if (filter instanceof SimpleFilter) {
					SimpleFilter simpleFilter = (SimpleFilter) filter;
					if (simpleFilter.getField().equals("id")) {
						query.setString("filterId", "%" + simpleFilter.getValue().toUpperCase() + "%");
					}
					if (simpleFilter.getField().equals("name")) {
						query.setString("filterName", "%" + simpleFilter.getValue().toUpperCase() + "%");
					}
				} else if (filter instanceof ListFilter) {
					ListFilter listFilter = (ListFilter) filter;
					if (listFilter.getField().equals("state")) {
						query.setParameterList("filterState", listFilter.getValues());
					}
				}
			}
		}
	}
    
    public static Long getCreatedProcessesForPackageCount(org.enhydra.shark.xpdl.elements.Package pack, List<Filter> filters) {
    	log.trace("********************  getCreatedProcessesForPackage(Package pack) ********************");
		
    	List<WorkflowProcess> processes = SharkFunctions.getPackageManager().getAllWorkflowProcessesForPackage(pack);
    	List<String> procDefIds = new ArrayList<String>();
    	for (WorkflowProcess process : processes) {
    		procDefIds.add(process.getId());
    	}
        
        Session session = null;
        Transaction tx = null;
        
        try {
        	
	        session = HibernateUtil.getSession();
	        tx =session.beginTransaction();
	        
	        String select = "select count(1) as \"count\" ";
	        String from = "from processdefinitions pd join processes p on(p.processdefinition = pd." 
	        				+ NativeDatabase.getSharkObjectIdColumnName() + ") ";
	        from += "join processstates ps on(ps." + NativeDatabase.getSharkObjectIdColumnName() + " = p.state) ";
	        String where = "where pd.packageid = :packageId and pd.processdefinitionversion = :version and pd.processdefinitionid IN (:procDefIds)";
	        String filter = getFilterQuery(filters);
	        
	        SQLQuery query = session.createSQLQuery(select + from + where + filter);
	        query.setString("packageId", pack.getId());
	        query.setString("version", pack.getInternalVersion());
	        query.setParameterList("procDefIds", procDefIds);
	        setFilterParameters(query, filters);
	        
	        query.addScalar("count", StandardBasicTypes.LONG);
	        
	        Long count = (Long) query.uniqueResult();
	        
	        tx.commit();
	        
	        return count;
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
		return null;
    }
    
    @Deprecated
    public boolean ExistTable( String sTable )
    {
    	return HibernateUtil.tableExists(sTable);
    }
    
    private void SaveProcessTapesTable( String processTypeName )
    {
        log.trace("******************** SaveProcessTapesTable( String processTypeName ) ********************");
        
		Session session = null;
		Transaction tx = null;
        
        try {
        	
	        ProcessTypesTable processType = new ProcessTypesTable();
	        processType.setSProcessTypeName(processTypeName);
	        processType.setSProcessIndecesTable("pm_idx_"+processTypeName);
	        
	        session = HibernateUtil.getSession();
	        tx =session.beginTransaction();
	        session.save(processType);
            session.flush();
            tx.commit();            
	        
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
        
    }
    
    private boolean CreateIndecesTable( HttpServletRequest request , String processDefId, String sIndecesTable )
    {
    	return CreateIndecesTable(SharkFunctions.getPackageManager().getPackageByProcessDefinitionId(processDefId), processDefId, sIndecesTable);
    }
    
    @Deprecated
    public boolean CreateIndecesTable( org.enhydra.shark.xpdl.elements.Package pack , String processDefId , String sIndecesTable )
    {		
    	return DBUtils.createIndecesTable(pack, processDefId, sIndecesTable);		
    		
     }
    
    
    public ArrayList GetUsersEmailNotification( String sProcId, String sActivityId )
    {
        log.trace(" GetUsersEmailNotification( String sProcId, String sActivityId ) ************************");
        
		Session session = null;
		Transaction tx = null;
        
		try {
	        String sQuerry = "";
	        sQuerry += "select z from EmailNotificationTable as z ";
	        sQuerry += "where SProcessTypeName = :processTypeName and STaskName = :taskName";
	        
	        log.debug("sQuerry: "+sQuerry);
	        session = HibernateUtil.getSession();
	        tx =session.beginTransaction();
	        
            List<EmailNotificationTable> records = session.createQuery(sQuerry)
                    .setString("processTypeName", sProcId)
                    .setString("taskName", sActivityId)
                    .list();
            session.flush();
	        tx.commit();
	        
	        ArrayList xList =  (ArrayList) records;
	        return xList;
	        
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
		return null;
    }
    
    public ArrayList GetUsersEmailNotificationByType( String sProcId, String sActivityId, String notificationType)
    {
        log.trace("***************** GetUsersEmailNotificationByType( String sProcId, String sActivityId, String notificationType ) *****************");
        
		Session session = null;
		Transaction tx = null;
        
		try {
	        String sQuerry = "";
	        sQuerry += "select z from EmailNotificationTable as z ";
	        sQuerry += "where SProcessTypeName = :processTypeName and SNotificationType = :notificationType and STaskName = :taskName";
	        
	        log.debug("sQuerry: "+sQuerry);
	        session = HibernateUtil.getSession();
	        tx =session.beginTransaction();
	        
            List<EmailNotificationTable> records = session.createQuery(sQuerry)
                    .setString("processTypeName", sProcId)
                    .setString("notificationType", notificationType)
                    .setString("taskName", sActivityId)
                    .list();
            session.flush();
	        tx.commit();
	        
	        ArrayList xList =  (ArrayList) records;
	        return xList;
	        
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
		return null;
    }
    
    
    public void addUsersEmailNotification( EmailNotificationTable uen )
    {
        log.trace("******************** addUsersEmailNotification( EmailNotificationTable uen ) ********************");
        
		Session session = null;
		Transaction tx = null;
        
		try {
	        session = HibernateUtil.getSession();
	        tx =session.beginTransaction();
	        
	        String sQuerry = "";
	        sQuerry += "select z from EmailNotificationTable as z ";
	        sQuerry += "where SProcessTypeName = :processTypeName"
	        			+" and  STaskName  = :taskName"
	        			+" and SUserName LIKE :userName"
	        			+" and SNotificationType = :notificationType";
	        
	        log.debug("sQuerry:"+sQuerry);
	        List<EmailNotificationTable> records = session.createQuery(sQuerry)
	                .setString("processTypeName", uen.getSProcessTypeName())
	                .setString("taskName", uen.getSTaskName())
	                .setString("userName", uen.getSUserName())
	                .setString("notificationType", uen.getSNotificationType())
	                .list();
	        if( records.size() == 0 )
	        {
	        	session.save(uen);
	        }
	        
	        session.flush();
	        tx.commit();
	        
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
    }
    
    public void deleteEmailNotification( String id )
    {
        log.trace("******************** deleteEmailNotification( String id ) ********************");
        
		Session session = null;
		Transaction tx = null;
        
        try {
	        String sQuerry = "";
	        sQuerry += "select z from EmailNotificationTable as z ";
	        sQuerry += "where id = :id";
	        
	        session = HibernateUtil.getSession();
	        tx =session.beginTransaction();

            List<EmailNotificationTable> records = session.createQuery(sQuerry).setString("id", id).list();
	        
	        for( EmailNotificationTable emailNotificationTable : records )
	        {
	        	session.delete( emailNotificationTable );
	        }
	        
	        session.flush();
	        tx.commit();
	        
        }
        catch( Exception e )
        {
            log.error( e.getMessage() , e );
            try {
                tx.rollback();
            } catch (HibernateException he){
                log.error( he.getMessage(), he );
            }
        }
    }
}
