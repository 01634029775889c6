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
import com.talrarex.util.UserDelegationsView;
import com.valdador.pwfl.administration.substitution.Substitution;
import com.valdador.pwfl.administration.substitution.SubstitutionFinder;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.persistence.delegations.DalegatedActivityDAO;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.process.ProcessDataService;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Example;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.valdador.pwfl.persistence.docclasses.DocClassDAO;
import java.util.HashMap;
import org.hibernate.type.Type;
import com.valdador.pwfl.persistence.comments.CommentDAO;
import com.talrarex.util.Authorization;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import org.hibernate.criterion.Restrictions;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import org.springframework.transaction.PlatformTransactionManager;
import com.talrarex.util.documents.DocumentEventTypes;
import java.sql.ResultSet;
import com.talrarex.database.hibernate.DatabaseVendor;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.persistence.links.LinkDAO;
import com.talrarex.database.files.Files;
import com.talrarex.database.files.FilesManager;
import com.talrarex.struts.form.AdvanceVariableForm;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.DocumentData;
import com.talrarex.util.FullTextSearch.IndexFiles;
import java.io.File;
import com.talrarex.database.authorization.Right;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.AdvanceVariableListComp;
import com.talrarex.util.Notifications;
import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.XpdlPackageManager;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import org.apache.commons.lang.StringUtils;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataType;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcesses;
import com.talrarex.util.IndexData;
import com.talrarex.util.ReportResult;
import com.talrarex.util.reports.Report;
import com.talrarex.util.reports.ReportResults;
import com.valdador.pwfl.language.LanguageUtils;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSetMetaData;
import java.util.LinkedHashMap;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.VariableListForm;
import java.util.concurrent.atomic.AtomicInteger;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import org.hibernate.NonUniqueResultException;
import com.talrarex.database.files.FileVersions;
import com.talrarex.database.files.FileVersionsAccess;
import com.talrarex.util.GroupInfo;
import com.talrarex.util.HistoryVariable;

/**
 * @description This class includes all methods leading access to database.
 */
@SuppressWarnings({"deprecation"})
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


    private static final Pattern ORDER_BY_CLAUSE = Pattern.compile(
            "(?i)\\s*(order\\s+by\\s+)?[\\w.\"`\\[\\]]+(\\s+(asc|desc))?(\\s*,\\s*[\\w.\"`\\[\\]]+(\\s+(asc|desc))?)*\\s*");

    private static String checkOrderBy(String sOrderBy)
    {
        if (sOrderBy.trim().length() == 0 || ORDER_BY_CLAUSE.matcher(sOrderBy).matches()) {
            return sOrderBy;
        }
        throw new IllegalArgumentException("Invalid order by clause: " + sOrderBy);
    }
    // ####################################################
    // EmailNotificationTable
    // ####################################################
    public EmailNotificationTable getEmailNotificationByDate(String sProcessTypeName, String sTaskName,
            String sUserName, String sNotificationType)
    {
        log.trace("******************** getEmailNotificationByDate( String processTypeName, String taskName, String userName, String notificationType ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            String sQuerry = "select z from EmailNotificationTable as z where " +
                    "SProcessTypeName = (:processTypeName)" +
                    " and  STaskName  = (:taskName)" +
                    " and SUserName = (:userName)" +
                    " and SNotificationType = (:notificationType)";

            log.debug("sQuerry: " + sQuerry);

            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setParameter("processTypeName", sProcessTypeName);
            query.setParameter("taskName", sTaskName);
            query.setParameter("userName", sUserName);
            query.setParameter("notificationType", sNotificationType);
            List records = query.list();


            EmailNotificationTable emailNotificationTable = null;
            if( records.size() > 0 )
            {
                emailNotificationTable = (EmailNotificationTable)records.get(0);
            }

            session.flush();
            tx.commit( );

            return emailNotificationTable;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch( HibernateException he )
            {
                log.error(he.getMessage(), he);
            }
            return null;
        }
    }

    public EmailNotificationTable getEmailNotification(String sId)
    {
        log.trace("******************** getEmailNotification( String id ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            EmailNotificationTable emailNotificationTable = (EmailNotificationTable)session.get(EmailNotificationTable.class, new Long(sId));
            session.flush();
            tx.commit( );
            return emailNotificationTable;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return null;
        }
    }
    // ####################################################
    // ProcessFields
    // ####################################################
    @Deprecated
    public void saveProcessData(String sProcessTypeName, String sTaskName,
            String sFieldName, String sValue)
    {
        ProcessDataService pds = SpringContext.getBean(ProcessDataService.class);
        pds.saveProcessData(sProcessTypeName, sTaskName, sFieldName, sValue);
    }

    @Deprecated
    public String GetProcessData(String sProcessTypeName, String sTaskName, String sFieldName)
    {
        ProcessDataService pds = SpringContext.getBean(ProcessDataService.class);
        return pds.getProcessData(sProcessTypeName, sTaskName, sFieldName);
    }


    // ####################################################
    // UserFields
    // ####################################################
    @Deprecated
    public void saveUserData(String sUserName, String sFieldName, String sValue)
    {
        log.trace("******************** saveUserData( String userName, String userFieldName, String userFieldValue ) ********************");
        try {
            ServiceFactory.getUserSettingsService().setUserSetting(sUserName, sFieldName, sValue);
        } catch (UserNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Deprecated
    public String GetUserData(String sUserName, String sFieldName)
    {
        log.trace("*************************GetUserData********************");
        String result = ServiceFactory.getUserSettingsService().getSetting(sUserName, sFieldName);
        return result;
    }
    // ####################################################
    // DelegatedActivities
    // ####################################################

    @Deprecated
    public long addDelegatedActivities(DelegatedActivitiesTable delegatedActivities)
    {
        return DalegatedActivityDAO.addDelegatedActivities(delegatedActivities);
    }

    @Deprecated
    public DelegatedActivitiesTable GetActivityDelegationForActivity(String sActivityId, String sSessionUserIdAsString)
    {
        return DalegatedActivityDAO.getActivityDelegationForActivity(sActivityId, sSessionUserIdAsString);
    }

    public void deleteDelegatedActivities(String id)
    {
        DalegatedActivityDAO.deleteDelegatedActivities(id);
    }

    // ####################################################
    // UserDelegationsTable
    // ####################################################
    @Deprecated
    public long addUsersDelegation(UserDelegationsTable userDelegationsTable)
    {
        log.trace("******************** addUsersDelegation( UserDelegationsTable userDelegationsTable ) ********************");
        return addUsersDelegation(null, userDelegationsTable);
    }

    @Deprecated
    public long addUsersDelegation(final Session session, final UserDelegationsTable userDelegationsTable )
    {
        try {
            Substitution substitution = userDelegationsTable.convertToSubstitution();
            SubstitutionService ss = ServiceFactory.getSubstitutionService();
            ss.createSubstitution(substitution);
            return substitution.getId();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return -1;
        }
    }

    @Deprecated
    public long changeUsersDelegation(UserDelegationsTable userDelegationsTable)
    {
        try {
            final UserDelegationsTable delegation = userDelegationsTable;
            TransactionTemplate tt = new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager());
            return tt.execute(new TransactionCallback<Long>(){
                @Override
                public Long doInTransaction(TransactionStatus status) {
                    SubstitutionService ss = ServiceFactory.getSubstitutionService();
                    Substitution substitution = ss.getSubstitution(delegation.getId());
                    Substitution substitutionTemp = delegation.convertToSubstitution();
                    substitution.setSubstitute(substitutionTemp.getSubstitute());
                    substitution.setSubstituted(substitutionTemp.getSubstituted());
                    substitution.setProcessDefId(substitutionTemp.getProcessDefId());
                    substitution.setRole(substitutionTemp.getRole());
                    substitution.setStartDate(substitutionTemp.getStartDate());
                    substitution.setFinishDate(substitutionTemp.getFinishDate());
                    ss.updateSubstitution(substitution);
                    return substitution.getId();
                }
            });
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return -1;
        }
    }

    @Deprecated
    public void transferUserDelegations(String sUserSource, String sUserDestinationId) throws Exception
    {
        log.trace("******************** replaceUserDelegations( String sourceUser, String targetUser) ********************");
        transferUserDelegations(null, sUserSource, sUserDestinationId);
    }

    @Deprecated
    public void transferUserDelegations(Session hs, String sUserSource, String sUserDestinationId) throws Exception
    {
        SubstitutionService ss = ServiceFactory.getSubstitutionService();
        ss.transferSubstitute(sUserSource, sUserDestinationId);
    }

    @Deprecated
    public void deleteDelegation(String sId)
    {
        log.trace("******************** deleteDelegation( String id ) ********************");
        SubstitutionService ss = ServiceFactory.getSubstitutionService();
        ss.deleteSubstitution(new Long(sId));
    }

    @Deprecated
    public ArrayList GetUsersDelegations(String sProcId, String sUserId, String sDelegatedId)
    {
        log.trace("*************** GetUsersDelegations( String sProcId, String sUserId, String sDelegatedUserId ) ***************");
        try {
            SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
            List<Substitution> substitutions = sf.getAll();
            ArrayList<UserDelegationsTable> udvs = new ArrayList<UserDelegationsTable>();
            for (Substitution substitution : substitutions) {
                udvs.add(UserDelegationsTable.convertToDelegation(substitution));
            }
            return udvs;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    @Deprecated
    public List<UserDelegationsView> getUsersDelegations()
    {
        log.trace("*************** GetUsersDelegations() ***************");
        SubstitutionFinder sf = FinderFactory.getSubstitutionFinder();
        List<Substitution> substitutions = sf.getAll();
        List<UserDelegationsView> udvs = new ArrayList<UserDelegationsView>();
        for (Substitution substitution : substitutions) {
            udvs.add(UserDelegationsView.convertToDelegation(substitution));
        }
        return udvs;
    }

    @Deprecated
    public ArrayList GetUsersDelegationForProcess(String sProcId, String sUserId)
    {
        log.trace("*************** GetUsersDelegationForProcess( String sProcId, String sUserId ) ***************");
        Session session = null;
        Transaction tx = null;
        try
        {
            log.debug("sProcId: " + sProcId);
            String sQuerry = "select z from Substitution as z ";
            boolean bAdd = false;
            if( sProcId.compareToIgnoreCase("") != 0 ) {
                if( bAdd == false ) { sQuerry += " where "; bAdd = true; }
                else { sQuerry += " and "; }
                sQuerry += " ( processDefId = (:sProcId) OR processDefId is null )";
            }
            if( sUserId.compareToIgnoreCase("") != 0 ) {
                if( bAdd == false ) { sQuerry += " where "; bAdd = true; }
                else { sQuerry += " and "; }
                sQuerry += " substituted = (:sUserId)";
            }

            Date dt = new Date();
            long currentTime = dt.getTime();

            if( bAdd == false ) { sQuerry += " where "; bAdd = true; }
            else { sQuerry += " and "; }

            sQuerry += " (lStartDate < " + currentTime + ")";
            sQuerry += " and ((lFinishDate > " + currentTime + ") OR (lFinishDate is null ))";

            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            Query query = session.createQuery(sQuerry);

            if (sProcId.compareToIgnoreCase("") != 0) {
                query.setParameter("sProcId", sProcId);
            }
            if (sUserId.compareToIgnoreCase("") != 0) {
                query.setParameter("sUserId", ServiceFactory.getUserService().getUser(sUserId));
            }

            log.debug("sQuerry:" + query.getQueryString());
            List<Substitution> substitutions = (List<Substitution>) query.list();

            session.flush();
            tx.commit( );

            ArrayList<UserDelegationsTable> udt = new ArrayList<UserDelegationsTable>();
            for (Substitution substitution : substitutions) {
                udt.add(UserDelegationsTable.convertToDelegation(substitution));
            }
            return udt;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return null;
        }
    }

    @Deprecated
    public ArrayList GetDelegationsForParentId(String sParentId)
    {
        log.trace("*************** GetDelegationsForParentId( String id ) ***************");
        return null;
    }

    @Deprecated
    public void ChangeDelegationActiveState(String sPkgId)
    {
    }

    // ####################################################
    // CalendarShareTable
    // ####################################################

    public long addUserCalendarShare(CalendarShareTable calendarShareTable)
    {
        log.trace("********************* addUserCalendarShare( CalendarShareTable calendarShareTable ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            session.save(calendarShareTable);
            session.flush();
            tx.commit( );

            return calendarShareTable.getId();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }

    public void deleteUserCalendarShare(String sId)
    {
        log.trace("******************** deleteUserCalendarShare( String id ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            String sQuerry = "select z from CalendarShareTable as z where id = (:id)";
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            Query query = session.createQuery(sQuerry);
            query.setParameter("id", Long.valueOf(sId));
            List records = query.list();
            for( Iterator i = records.iterator(); i.hasNext();)
            {
                CalendarShareTable calendarShareTable = (CalendarShareTable)i.next();
                session.delete(calendarShareTable);
            }
            session.flush();
            tx.commit( );
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

    public void deleteUserCalendarShareByShareUserId(String sShareUserId)
    {
        log.trace("******************** deleteUserCalendarShareByShareUserId( String shareUserId ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            String sQuerry = "select z from CalendarShareTable as z where shareUserId = (:shareuser)";
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            Query query = session.createQuery(sQuerry);
            query.setParameter("shareuser", sShareUserId);
            List records = query.list();
            for( Iterator i = records.iterator(); i.hasNext();)
            {
                CalendarShareTable calendarShareTable = (CalendarShareTable)i.next();
                session.delete(calendarShareTable);
            }
            session.flush();
            tx.commit( );
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

    public ArrayList GetUserSharedCalendars(String sUserName)
    {
        log.trace("******************** GetUserSharedCalendars( String sUserName ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            Query query = session.createQuery("select z from CalendarShareTable as z where shareUserId = (:user)");
            query.setParameter("user", sUserName);

            List records = query.list();

            session.flush();
            tx.commit( );

            return (ArrayList)records;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return null;
        }
    }

    public ArrayList GetAllUserCalendarShare(String sUserName)
    {
        log.trace("******************** GetAllUserCalendarShare( String sUserName ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            String sQuerry = "select z from CalendarShareTable as z where ownerId = (:ownerid)";
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            Query query = session.createQuery(sQuerry);
            query.setParameter("ownerid", sUserName);
            List records = query.list();

            session.flush();
            tx.commit( );

            return (ArrayList)records;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return null;
        }
    }

    public boolean isCalendarShareExists(String sOwnerId, String sShareUserId,
            String sIsGroup)
    {
        log.trace("******************** isCalendarShareExists( String ownerId, String shareUser, String isGroup ) ********************");
        Session session = null;
        Transaction tx = null;
        boolean bIsExists = true;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            Query query = session.createQuery("select z from CalendarShareTable as z where ownerId = (:ownerid) and shareUserId = (:shareuser) and isGroup = (:isgroup)");
            query.setParameter("ownerid", sOwnerId);
            query.setParameter("shareuser", sShareUserId);
            query.setParameter("isgroup", sIsGroup);

            List records = query.list();

            session.flush();
            tx.commit( );

            if( records.isEmpty() )
            {
                bIsExists = false;
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
        return bIsExists;
    }

    public ArrayList<String[]> getUsersIdsFromGroup(String sGroupId, String sOrderBy, int firstResult, int maxResults)
    {
        log.trace("******************** getUsersIdsFromGroup(String sGroupId, String sOrderBy, int firstResult, int maxResults) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {

        	String selectStatement = "select ";
        	selectStatement += "ut.userid as \"username\", ut.firstname as \"firstname\", ut.lastname as \"lastname\" ";
        	String fromStatement = "from usertable ut join usergrouptable ugt on ";
        	fromStatement += "(ut."+NativeDatabase.getSharkObjectIdColumnName() + "=ugt.userid) ";
        	fromStatement += "join grouptable gt on ";
        	fromStatement += "(gt."+NativeDatabase.getSharkObjectIdColumnName() + "=ugt.groupid) ";
        	String whereStatement = "where gt.groupid=:group_id ";
        	String sQuerry = selectStatement + fromStatement + whereStatement + checkOrderBy(sOrderBy);

            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            SQLQuery sqlQuery = session.createSQLQuery(sQuerry);


    		sqlQuery.setString("group_id", sGroupId);
            sqlQuery.addScalar("username", StandardBasicTypes.STRING);
            sqlQuery.addScalar("firstname", StandardBasicTypes.STRING);
            sqlQuery.addScalar("lastname", StandardBasicTypes.STRING);
            sqlQuery.setReadOnly(true);

            if (firstResult!=0)
                sqlQuery.setFirstResult(firstResult);

            if (maxResults!=0)
            	sqlQuery.setMaxResults(maxResults);

            List queryResult = sqlQuery.list();

            ArrayList<String[]> result = null;
            if (queryResult!=null) {
            	result = new ArrayList<String[]>(queryResult.size());
            	for (int i=0; i<queryResult.size(); i++){
            		Object[] row = (Object[])queryResult.get(i);
            		String[] sRow = new String[row.length];
            		for (int j=0; j<row.length; j++){
            			if (row[j]==null)
            				sRow[j]="";
            			else
            			    sRow[j]=row[j].toString();
            		}
            		result.add(sRow);
            	}
            }

            session.flush();
            tx.commit( );
            return result;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
           return null;
        }
    }

    public Long getCountUsersIdsFromGroup(String sGroupId)
    {
        log.trace("******************** getCountUsersIdsFromGroup( String sGroupId ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {

         String selectStatement = "select ";
         selectStatement += "count(*) as \"count\" ";
         String fromStatement = "from usertable ut join usergrouptable ugt on ";
         fromStatement += "(ut."+NativeDatabase.getSharkObjectIdColumnName() + "=ugt.userid) ";
         fromStatement += "join grouptable gt on ";
         fromStatement += "(gt."+NativeDatabase.getSharkObjectIdColumnName() + "=ugt.groupid) ";
         String whereStatement = "where gt.groupid=:group_id ";
         String sQuerry = selectStatement + fromStatement + whereStatement;

            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            SQLQuery sqlQuery = session.createSQLQuery(sQuerry);

         sqlQuery.setString("group_id", sGroupId);
            sqlQuery.addScalar("count", StandardBasicTypes.LONG);
            sqlQuery.setReadOnly(true);

            Long result = (Long) sqlQuery.uniqueResult();

            session.flush();
            tx.commit( );
            return result;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
           return null;
        }
    }

    // ####################################################
    // DocClassTable
    // ####################################################
    public long addDocClass(DocClassTable docClassTable)
    {
        log.trace("******************** addDocClass( DocClassTable docClassTable ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            Criteria criteria = session.createCriteria(DocClassTable.class);
            criteria.add( Example.create( new DocClassTable(
            docClassTable.getDocClassName(),null,null,null,null,null,null) ) );
            if( criteria.list().size() <= 0 )
            {
                session.save(docClassTable);
            }
            session.flush();
            tx.commit( );

            Long lId = docClassTable.getId();

            CreateDocClassTable(lId.toString());

            return lId;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }

    public long changeDocClass(DocClassTable docClassTable)
    {
        log.trace("******************** changeDocClass( DocClassTable docClassTable ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            session.update(docClassTable);
            session.flush();
            tx.commit( );

            return docClassTable.getId();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try
            {
                tx.rollback( );
            }
            catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }

	
	
    public boolean moveDocClassUp(Long nDocClassId){
    	
		log.trace("************** moveDocClassUp(Long nDocClassId) **************"); 
    	
    	Session session = null;
    	Transaction transaction = null;
    	boolean bSuccessMove = false;
    	try{
    		
    		session = HibernateUtil.getSession();
    		transaction = session.beginTransaction();
    		
    		DocClassTable docClassToMoveUp = (DocClassTable)session.get(DocClassTable.class, nDocClassId);
    		
    		//tworzenie zapytania
    		//1. pobranie nastêpnego DocClass do zamiany
    		String sHqlQuery1 = "select max(docClassOrderId) as maxOrderId from DocClassTable where docClassOrderId < :docClassOrderId_ToMoveUp ";  
    		Query query1 = session.createQuery(sHqlQuery1.toString());
    		query1.setLong("docClassOrderId_ToMoveUp", docClassToMoveUp.getDocClassOrderId().longValue());
    		Long nDocClassOrderId_ToMoveDown = (Long)query1.uniqueResult();
    		if(nDocClassOrderId_ToMoveDown!=null){
	    		//2. pobranie nastêpnego DocClass do zamiany
	    		//tworzenie zapytania
	    		String sHqlQuery2 = "from DocClassTable where docClassOrderId = :docClassOrderId_ToMoveDown ";
	    		Query query2 = session.createQuery(sHqlQuery2.toString());
	    		query2.setLong("docClassOrderId_ToMoveDown", nDocClassOrderId_ToMoveDown.longValue());
	    		DocClassTable docClassToMoveDown = (DocClassTable)query2.uniqueResult();
	    		
	    		//zamiana
	    		docClassToMoveDown.setDocClassOrderId(docClassToMoveUp.getDocClassOrderId());
	    		docClassToMoveUp.setDocClassOrderId(nDocClassOrderId_ToMoveDown);
	    		
	    		session.update(docClassToMoveUp);
	    		session.update(docClassToMoveDown);
	    		
	    		bSuccessMove = true;
    		}
    		
    		session.flush();
    		transaction.commit();

    	} catch (Exception e) {
    		bSuccessMove = false;
    		log.error(e.getMessage(), e);
    		try{
    			transaction.rollback();
    		} catch(HibernateException he){
    			log.error(he.getMessage(), he);
    		}
    	}
    	
    	return bSuccessMove;
    }
    
    @Deprecated 
    public ArrayList<DocClassTable> GetAllDocClasses()
    {
        return DocClassDAO.getAllDocClasses();
    }
    
    public ArrayList GetAllDocClassesForDirectory( String directoryId )
    {
    	log.trace("******************** GetAllDocClassesForDirectory( String directoryId ) ********************"); 
     
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select z from DocClassTable as z WHERE docClassDirectoryId = '" + String.valueOf(directoryId).replace("'", "''") + "'";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<DocClassTable> records = (List<DocClassTable>)session.createQuery(sQuerry).list();

			session.flush();
			tx.commit();

			return (ArrayList)records;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		} 

		return null;
    }

	@Deprecated 
    public static DocClassTable getDocClass(String id){
		return DocClassDAO.getDocClass(id);
    }

    public Long getMaxOrderDocClass() {
    	log.trace("******************** getMaxOrderDocClass() ********************"); 
		Long id = null; 
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select max(z.docClassOrderId) from DocClassTable as z ";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<Long> records = (List<Long>)session.createQuery(sQuerry).list();
			if(records.size()>0){
				id = records.get(0);
			}
			
			session.flush();
			tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		} 

		return id;
    }

	public DocClassTable getPrevOrderDocClass(String orderId) {
		log.trace("******************** getPrevOrderDocClass( String orderId ) ********************"); 
		Long id = null; 
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select max(z.docClassOrderId) from DocClassTable as z " 
							+ "where docClassOrderId < '" + String.valueOf(orderId).replace("'", "''") + "'";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<Long> records = (List<Long>)session.createQuery(sQuerry).list();
			if(records.size()>0){
				id = records.get(0);
			}
			
			session.flush();
			tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		
		if(id!=null){
			return getDocClassByOrderId(id.toString());
			
		}else{
			return null;
		}
	}

	public DocClassTable getDocClassByOrderId(String orderId) {
		log.trace("******************** getDocClassByOrderId( String orderId ) ********************"); 
		DocClassTable docClassTable = null; 
		Session session = null;
		Transaction tx = null;

		try {
			String sQuerry = "select z from DocClassTable as z " 
							+ "where docClassOrderId = '" + String.valueOf(orderId).replace("'", "''") + "'";
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<DocClassTable> records = (List<DocClassTable>)session.createQuery(sQuerry).list();
			if(records.size()>0){
				docClassTable = records.get(0);
			}
			session.flush();
			tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		
		return docClassTable;
	}
	
	public DocClassTable getDocClassByName(String sDocClassName) {
		log.trace("******************** getDocClassByName( String sDocClassName ) ********************"); 
		DocClassTable docClassTable = null; 
		Session session = null;
		Transaction tx = null;

		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			String sQuerry = "select z from DocClassTable as z where  ";
			Query query = session.createQuery(sQuerry + " docClassName = (:docClassName)");
			query.setParameter("docClassName", sDocClassName);

			List<DocClassTable> records = (List<DocClassTable>)query.list();
			if(records.size()>0){
				docClassTable = records.get(0);
			}
			session.flush();
			tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		
		return docClassTable;
	}
	
	public void deleteDocClass( String id ) {
		log.trace("******************** deleteDocClass( String id ) ********************"); 
		Session session = null;
		Transaction tx = null;

		try {
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
    		
    			//usuniêcie powi¹zanych indexów, akcji docClass
    			deleteIndeciesForDocClass( session, id );
    			deleteActionsForDocClass( session, id );
    			deleteLinkConnectionForDocClass( session, id );
    			
    			//pobranie rekordu
    			String sQuerry = "select z from DocClassTable as z where id = '" + String.valueOf(id).replace("'", "''") + "'";
    			List<DocClassTable> records = (List<DocClassTable>)session.createQuery(sQuerry).list();
    			for(DocClassTable docClassTable:records){
    				session.delete(docClassTable);
    			}
    			session.flush();
        		tx.commit();
        		//usuniêcie docklasstabela
        		DeleteDocClassTable( id );

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
	}
	
	public List<Map<String,Object>> getAllPositionsList( boolean bExport, String sOrderBy, int iOffset, int iPageSize ){
		
		log.trace("******************** getAllPositionsList() ********************"); 
		
		try{
			Map<String,Type> scalars = new HashMap<String,Type>();
			
			String selectStatement = "select ";
			selectStatement += "pos.id as id, pos.positionname as name, pos.positionsymbol as symbol, ";
			scalars.put( "id", StandardBasicTypes.LONG );
			scalars.put( "name", StandardBasicTypes.STRING );
			scalars.put( "symbol", StandardBasicTypes.STRING );
			
			selectStatement += "hp.id as hpId, hp.positionsymbol as hpSymbol, hp.positionname as hpName, ";
			scalars.put( "hpId", StandardBasicTypes.LONG );
			scalars.put( "hpSymbol", StandardBasicTypes.STRING );
			scalars.put( "hpName", StandardBasicTypes.STRING );
			
			selectStatement += "ou.id as ouId, ou.organizationalunitsymbol as ouSymbol, ou.organizationalunitname as ouName ";
			scalars.put( "ouId", StandardBasicTypes.LONG );
			scalars.put( "ouSymbol", StandardBasicTypes.STRING );
			scalars.put( "ouName", StandardBasicTypes.STRING );
			
			String fromStatement = "from pm_positions pos left outer join pm_positions hp on ";
			fromStatement += "(pos.higherpositionid = " + NativeDatabase.getImplementation().convertedToCharStatement("hp.id") + ") ";
			fromStatement += "left outer join pm_organizationalunits ou on ";
			fromStatement += "(pos.organizationalunitid = " + NativeDatabase.getImplementation().convertedToCharStatement("ou.id") + ") ";
			
			String sQuerry = selectStatement + fromStatement + sOrderBy;
			
			SimpleQuery posSQ = new SimpleQuery(sQuerry, scalars);
			
			List<Map<String,Object>> usersResultList = null;
			if( false == bExport ){
				usersResultList = posSQ.list(iOffset,iPageSize);
			}
			else{
				usersResultList = posSQ.list(-1,-1);
			}
			
			return usersResultList;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return null;
	}

	public int getCountPositionsByParams(String positionName, String positionSymbol, ArrayList<String> positionHigherPositionIds
			, ArrayList<String> positionOrganizationalUnitIds ) {
		
		log.trace("******************** GetCountPositionsByParams( String positionName, "
				+ "String positionSymbol, ArrayList<String> positionHigherPositionIds, ArrayList<String> positionOrganizationalUnitIds ) ********************"); 
		
		try{
			ArrayList<String> sQuerryWhere = new ArrayList<String>();
			
			if(positionName!=null && positionName.trim().compareToIgnoreCase("")!=0){
				//obs³uga gwiazdek
				positionName = positionName.trim().replace("'", "''");
				if(positionName.startsWith("*") && positionName.endsWith("*")){
					positionName = positionName.replaceAll("\\*", "");
					positionName = "%"+positionName.toUpperCase()+"%";
					sQuerryWhere.add("upper(pos.positionname) LIKE '"+positionName+"'");
				}else if(positionName.startsWith("*")){
					positionName = positionName.replaceAll("\\*", "");
					positionName = "%"+positionName.toUpperCase();
					sQuerryWhere.add("upper(pos.positionname) LIKE '"+positionName+"'");
				}else if(positionName.endsWith("*")){
					positionName = positionName.replaceAll("\\*", "");
					positionName = positionName.toUpperCase()+"%";
					sQuerryWhere.add("upper(pos.positionname) LIKE '"+positionName+"'");
				}else{
					positionName = positionName.replaceAll("\\*", "");
					positionName = positionName.toUpperCase();
					sQuerryWhere.add("upper(pos.positionname) = '"+positionName+"'");
				}	
			}
			
			if(positionSymbol!=null && positionSymbol.trim().compareToIgnoreCase("")!=0){
				//obs³uga gwiazdek
				positionSymbol = positionSymbol.trim().replace("'", "''");
				if(positionSymbol.startsWith("*") && positionSymbol.endsWith("*")){
					positionSymbol = positionSymbol.replaceAll("\\*", "");
					positionSymbol = "%"+positionSymbol.toUpperCase()+"%";
					sQuerryWhere.add("upper(pos.positionsymbol) LIKE '"+positionSymbol+"'");
				}else if(positionSymbol.startsWith("*")){
					positionSymbol = positionSymbol.replaceAll("\\*", "");
					positionSymbol = "%"+positionSymbol.toUpperCase();
					sQuerryWhere.add("upper(pos.positionsymbol) LIKE '"+positionSymbol+"'");
				}else if(positionSymbol.endsWith("*")){
					positionSymbol = positionSymbol.replaceAll("\\*", "");
					positionSymbol = positionSymbol.toUpperCase()+"%";
					sQuerryWhere.add("upper(pos.positionsymbol) LIKE '"+positionSymbol+"'");
				}else{
					positionSymbol = positionSymbol.replaceAll("\\*", "");
					positionSymbol = positionSymbol.toUpperCase();
					sQuerryWhere.add("upper(pos.positionsymbol) = '"+positionSymbol+"'");
				}	
			}
			
			if(positionHigherPositionIds!=null && positionHigherPositionIds.size()>0){
				String tmp = "(";
				for(int i = 0; i < positionHigherPositionIds.size(); i++){
					if(i!=positionHigherPositionIds.size()-1){
						tmp += NativeDatabase.getImplementation().convertedToCharStatement("hp.id") 
									+ " = '" + String.valueOf(positionHigherPositionIds.get(i)).replace("'", "''")+"' or ";
					}else{
						tmp += NativeDatabase.getImplementation().convertedToCharStatement("hp.id") 
									+ " = '" + String.valueOf(positionHigherPositionIds.get(i)).replace("'", "''")+"'";
					}
				}
				tmp += ")";
				sQuerryWhere.add(tmp);
			}
			
			if(positionOrganizationalUnitIds!=null && positionOrganizationalUnitIds.size()>0){
				String tmp = "(";
				for(int i = 0; i < positionOrganizationalUnitIds.size(); i++){
					if(i!=positionOrganizationalUnitIds.size()-1){
						tmp += NativeDatabase.getImplementation().convertedToCharStatement("ou.id") 
									+ " = '" + String.valueOf(positionOrganizationalUnitIds.get(i)).replace("'", "''")+"' or ";
					}else{
						tmp += NativeDatabase.getImplementation().convertedToCharStatement("ou.id") 
									+ " = '" + String.valueOf(positionOrganizationalUnitIds.get(i)).replace("'", "''")+"'";
					}
				}
				tmp += ")";
				sQuerryWhere.add(tmp);
			}
			
			String selectStatement = "select count(*) as count ";
			String fromStatement = "from pm_positions pos left outer join pm_positions hp on ";
			fromStatement += "(pos.higherpositionid = " + NativeDatabase.getImplementation().convertedToCharStatement("hp.id") + ") ";
			fromStatement += "left outer join pm_organizationalunits ou on ";
			fromStatement += "(pos.organizationalunitid = " + NativeDatabase.getImplementation().convertedToCharStatement("ou.id") + ") ";
			
			String sQuerry = selectStatement + fromStatement;
			
			if(sQuerryWhere!=null && sQuerryWhere.size()>0){
				sQuerry+="where ";
				for(int i = 0; i < sQuerryWhere.size(); i++){
					if(i!=sQuerryWhere.size()-1){
						sQuerry += sQuerryWhere.get(i)+"and ";
					}else{
						sQuerry += sQuerryWhere.get(i)+" ";
					}
				}
			}
			SimpleQuery query = new SimpleQuery(sQuerry, new Object[][]{{"count", StandardBasicTypes.INTEGER}});
			
			log.debug("sQuerry: " + sQuerry);
			
			int count = ((Integer)query.uniqueResult()).intValue();
			
			log.debug("cunt: " + count);
			
			return count;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return 0;
		}
	}
	
	public long addNotificationDef( NotificationDefTable notificationDefTable ){
		
		log.trace("******************** addNotificationDef( NotificationDefTable notificationDefTable ) ********************"); 
		
		Session session = null;
		Transaction tx = null;

		try {
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			session.save(notificationDefTable);
			long id = notificationDefTable.getId();
			
			session.flush();
			tx.commit();
			
			return id;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}
	
	public long changeNotificationDef( NotificationDefTable notificationDefTable ){
		
		log.trace("******************** changeNotificationDef( NotificationDefTable notificationDefTable ) ********************"); 
		
		Session session = null;
		Transaction tx = null;

		try {
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			session.merge(notificationDefTable);

			session.flush();
			tx.commit();
			
			return notificationDefTable.getId();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}
	
	public  ArrayList<NotificationDefTable> GetAllNotificationDefs(){
		
		log.trace("******************** GetAllNotificationDefs() ********************"); 
	     
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select z from NotificationDefTable as z ORDER BY name ";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<NotificationDefTable> records = (List<NotificationDefTable>)session.createQuery(sQuerry).list();
			
			log.debug("size: " + records.size());
			
			session.flush();
			tx.commit();

			return (ArrayList)records;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		} 

		return null;

	}
	
	public NotificationDefTable getNotificationDefById( String notificationDefId ){
	    
		log.trace("******************** getNotificationDefById( String notificationDefId ) ********************"); 
	    
		Session session = null;
		Transaction tx = null;
		NotificationDefTable notificationDefTable = null;

		try {
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			
			notificationDefTable = (NotificationDefTable)session.get(NotificationDefTable.class, new Long(notificationDefId));

    		session.flush();
    		tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		return notificationDefTable;
	}
	
	public ArrayList<NotificationDefTable> getNotificationDefByProcessDefId( String processDefId ){
	    
		log.trace("******************** getNotificationDefByProcessDefId( String processDefId ) ********************"); 
		
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select DISTINCT z.notificationDefId from NotificationProcActTable as z where processDefId = '"+String.valueOf(processDefId).replace("'", "''")+"'";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<String> records = (List<String>)session.createQuery(sQuerry).list();
			log.debug("size: " + records.size());
			
			String notificationDefIds = "";
			for(int i = 0; i < records.size(); i++){
				if(i==records.size()-1){
					notificationDefIds += records.get(i);
				}else{
					notificationDefIds += records.get(i)+", ";
				}
			}
			List<NotificationDefTable> records2 = new ArrayList<NotificationDefTable>();
			if(!notificationDefIds.equals("")){
				String sQuerry2 = "select z from NotificationDefTable as z ";
				
				sQuerry2 += "  WHERE z.id IN ("+notificationDefIds+") ";
				
				log.debug("sQuerry2: " + sQuerry2);	
				records2 = (List<NotificationDefTable>)session.createQuery(sQuerry2).list();
				log.debug("size:"+records2.size());
			}
			session.flush();
			tx.commit();

			return (ArrayList)records2;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}

		return null;
	}


	public ArrayList<NotificationDefTable> getNotificationDefByProcessDefIdAndActivityDefId( String processDefId, String activityDefId ){
		log.trace( "******************** getNotificationDefByProcessDefIdAndActivityDefId( String processDefId, String activityDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select DISTINCT z.notificationDefId from NotificationProcActTable as z where processDefId = :processDefId ";
			if( activityDefId == null ){
				sQuerry += "and (activityDefId = '' or activityDefId is null)";
			}else{
				sQuerry += "and activityDefId = :activityDefId";
			}
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "processDefId", processDefId );
			if( activityDefId != null ){
				query.setParameter( "activityDefId", activityDefId );
			}
			List<String> records = query.list();
			log.debug( "size: " + records.size() );
			List<NotificationDefTable> records2 = null;
			if ( records.size() > 0 ) {
				String sQuerry2 = "select z from NotificationDefTable as z WHERE z.id IN (:notificationDefIds) ";
				log.debug( "sQuerry2: " + sQuerry2 );
				Query query2 = session.createQuery( sQuerry2 );
				query2.setParameterList( "notificationDefIds", records );
				records2 = query2.list();
				log.debug( "size: " + records2.size() );
			}
			session.flush();
			tx.commit();
			return (ArrayList<NotificationDefTable>) records2;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			
			return null;
		}
	}
	
	public void deleteNotificationDef( String notificationDefId ){
		log.trace( "******************** deleteNotificationDef( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			String sQuerry = "select z from NotificationDefTable as z where id = :id";
			Query query = session.createQuery( sQuerry );
			query.setParameter( "id", notificationDefId );
			List<NotificationDefTable> records = query.list();
			if ( records.size() > 0 ) {
				for ( NotificationDefTable notificationDefTable : records ){
					deleteNotificationProcActByNotificationDefId( session, notificationDefId );
					deleteNotificationRecipientByNotificationDefId( session, notificationDefId );
					deleteNotificationsByNotificationDefId( session, notificationDefId );
					session.delete( notificationDefTable );
				}
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	/******************** NotificationProcAct ********************/
	
	public long addNotificationProcAct( NotificationProcActTable notificationProcActTable ){
		log.trace( "******************** addNotificationProcAct( NotificationProcActTable notificationProcActTable ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( notificationProcActTable );
			long id = notificationProcActTable.getId();
			session.flush();
			tx.commit();
			
			return id;
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return -1;
		} 
	}

    public void transferNotifications( Session hs, String sourceUser, String targetUser ) throws Exception
    {
    	final String hql = "update NotificationRecipientTable set recipientVal=:targetUser where recipientVal=:sourceUser";

        Query q = hs.createQuery( hql );
        q.setParameter("sourceUser", sourceUser);
        q.setParameter("targetUser", targetUser);
        q.executeUpdate();
    }

	@SuppressWarnings( "unchecked" )
	public ArrayList<NotificationProcActTable> GetAllNotificationProcAct(){
		log.trace( "******************** GetAllNotificationProcAct() ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationProcActTable as z ORDER BY notificationDefId ";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<NotificationProcActTable> records = session.createQuery( sQuerry ).list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationProcActTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			
			return null;
		}
	}
	
	@SuppressWarnings( "unchecked" )
	public ArrayList<NotificationProcActTable> getNotificationProcActByNotificationDefId( String notificationDefId ){
		log.trace( "******************** getNotificationProcActByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationProcActTable as z where notificationDefId = :notificationDefId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "notificationDefId", notificationDefId );
			List<NotificationProcActTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationProcActTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			
			return null;
		}
	}
	
	@SuppressWarnings( "unchecked" )
	public ArrayList<NotificationProcActTable> getNotificationProcActByProcessDefId( String processDefId ){
		log.trace( "******************** getNotificationProcActByProcessDefId( String processDefId )********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationProcActTable as z where processDefId = :processDefId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "processDefId", processDefId );
			List<NotificationProcActTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationProcActTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			
			return null;
		}
	}
	
	public void deleteNotificationProcActByNotificationDefId( Session session, String notificationDefId ){
		log.trace( "************************* deleteNotificationProcActByNotificationDefId( Session session, String notificationDefId ) ********************" );
		
		String sQuerry = "select z from NotificationProcActTable as z where notificationDefId = :notificationDefId";
		Query query = session.createQuery( sQuerry );
		query.setParameter( "notificationDefId", notificationDefId );
		List<NotificationProcActTable> records = query.list();
		if ( records.size() > 0 ) {
			for ( NotificationProcActTable notificationProcActTable : records ){
				session.delete( notificationProcActTable );
			}
		}
	}
	
	public void deleteNotificationProcActByNotificationDefId( String notificationDefId ){
		log.trace( "******************** deleteNotificationProcActByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteNotificationProcActByNotificationDefId( session, notificationDefId );
			session.flush();
			tx.commit();
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	public void deleteNotificationProcActById( String notificationProcActId ){
		log.trace( "******************** deleteNotificationProcActById( String notificationProcActId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationProcActTable as z where id = :id";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "id", notificationProcActId );
			List<NotificationProcActTable> records = query.list();
			for ( NotificationProcActTable notificationProcActTable : records ){
				session.delete( notificationProcActTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	
	/******************** NotificationRecipient ********************/
	
	public long addNotificationRecipient( NotificationRecipientTable notificationRecipientTable ){
		log.trace( "******************** addNotificationRecipient( NotificationRecipientTable notificationRecipientTable ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( notificationRecipientTable );
			long id = notificationRecipientTable.getId();
			session.flush();
			tx.commit();
			
			return id;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return -1;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationRecipientTable> GetAllNotificationRecipient(){
		log.trace( "******************** GetAllNotificationRecipient() ********************" );
		
		Session session = null;
		Transaction tx = null;
		try{
			String sQuerry = "select z from NotificationRecipientTable as z ORDER BY notificationDefId ";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<NotificationRecipientTable> records = session.createQuery( sQuerry ).list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationRecipientTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationRecipientTable> getNotificationRecipientByNotificationDefId( String notificationDefId ){
		log.trace( "******************** getNotificationRecipientByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationRecipientTable as z where notificationDefId = :notificationDefId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "notificationDefId", notificationDefId );
			List<NotificationRecipientTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationRecipientTable>) records;
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		}
	}
	
	public void deleteNotificationRecipientByNotificationDefId( Session session, String notificationDefId ){
		log.trace( "************************* deleteNotificationRecipientByNotificationDefId( Session session, String notificationDefId ) ********************" );
		
		String sQuerry = "select z from NotificationRecipientTable as z where notificationDefId = :notificationDefId";
		Query query = session.createQuery( sQuerry );
		query.setParameter( "notificationDefId", notificationDefId );
		List<NotificationRecipientTable> records = query.list();
		if ( records.size() > 0 ) {
			for ( NotificationRecipientTable notificationRecipientTable : records ){
				session.delete( notificationRecipientTable );
			}
		}
	}
	
	public void deleteNotificationRecipientByNotificationDefId( String notificationDefId ){
		log.trace( "******************** deleteNotificationRecipientByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteNotificationRecipientByNotificationDefId( session, notificationDefId );
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	public void deleteNotificationRecipientById( String notificationRecipientId ){
		log.trace( "******************** deleteNotificationRecipientById( String notificationRecipientId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationRecipientTable as z where id = :id";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "id", notificationRecipientId );
			List<NotificationRecipientTable> records = query.list();
			for ( NotificationRecipientTable notificationRecipientTable : records ){
				session.delete( notificationRecipientTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	public void deleteNotificationRecipientById( String notificationRecipientType, String notificationRecipientVal ){
		log.trace( "******************** deleteNotificationRecipientById( String notificationRecipientType, String notificationRecipientVal ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationRecipientTable as z where recipientType = :recipientType and recipientVal = :recipientVal";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "recipientType", notificationRecipientType );
			query.setParameter( "recipientVal", notificationRecipientVal );
			List<NotificationRecipientTable> records = query.list();
			for ( NotificationRecipientTable notificationRecipientTable : records ){
				session.delete( notificationRecipientTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	
	/******************** Notifications ********************/
	
	public long addNotification( NotificationsTable notificationsTable ){
		log.trace( "******************** addNotification( NotificationsTable notificationsTable ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( notificationsTable );
			long id = notificationsTable.getId();
			session.flush();
			tx.commit();
			
			return id;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return -1;
		} 
	}
	
	public long changeNotification( NotificationsTable notificationsTable ){
		log.trace( "******************** changeNotification( NotificationsTable notificationsTable ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.update( notificationsTable );
			session.flush();
			tx.commit();
			return notificationsTable.getId();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return -1;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationsTable> GetAllNotifications(){
		log.trace( "******************** GetAllNotifications() ********************" );
		
		Session session = null;
		Transaction tx = null;
		try{
			String sQuerry = "select z from NotificationsTable as z ORDER BY notificationDefId ";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<NotificationsTable> records = session.createQuery( sQuerry ).list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationsTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationsTable> getNotificationsByProcessId( String processId ){
		log.trace( "******************** getNotificationsByProcessId( String processId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationsTable as z where processId = :processId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "processId", processId );
			List<NotificationsTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationsTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationsTable> getNotificationsByActivityId( String activityId ){
		log.trace( "******************** getNotificationsByActivityId( String activityId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationsTable as z where activityId = :activityId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "activityId", activityId );
			List<NotificationsTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationsTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		} 
	}
	
	public void deleteNotificationsById( String notificationId ){
		log.trace( "******************** deleteNotificationsById( String notificationId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationsTable as z where id = :id";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "id", notificationId );
			List<NotificationsTable> records = query.list();
			for ( NotificationsTable notificationsTable : records ){
				session.delete( notificationsTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	public void deleteNotificationsByProcessId( String processId ){
		log.trace( "******************** deleteNotificationsByProcessId( String processId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationsTable as z where processId = :processId and activityId = ''";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "processId", processId );
			List<NotificationsTable> records = query.list();
			for ( NotificationsTable notificationsTable : records ){
				session.delete( notificationsTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	public void deleteNotificationsByActivityId( String activityId ){
		log.trace( "******************** deleteNotificationsByActivityId( String activityId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try  {
			String sQuerry = "select z from NotificationsTable as z where activityId = :activityId";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "activityId", activityId );
			List<NotificationsTable> records = query.list();
			for ( NotificationsTable notificationsTable : records ){
				session.delete( notificationsTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	public void deleteNotificationsByNotificationDefId( Session session, String notificationDefId ){
		log.trace( "************************* deleteNotificationsByNotificationDefId( Session session, String notificationDefId ) ********************" );
		
		String sQuerry = "select z from NotificationsTable as z where notificationDefId = :notificationDefId";
		Query query = session.createQuery( sQuerry );
		query.setParameter( "notificationDefId", notificationDefId );
		List<NotificationsTable> records = query.list();
		if ( records.size() > 0 ){
			for ( NotificationsTable notificationsTable : records ){
				session.delete( notificationsTable );
			}
		}
	}
	
	public void deleteNotificationsByNotificationDefId( String notificationDefId ){
		log.trace( "******************** deleteNotificationsByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteNotificationsByNotificationDefId( session, notificationDefId );
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	/******************** Comments ***********************/
	
	@Deprecated
	public long addComments( CommentsTable commentsTable ){
		return CommentDAO.addComment(commentsTable);
	}
	@Deprecated
	public long changeComment( CommentsTable commentsTable ){
		return CommentDAO.changeComment(commentsTable);
	}
	@Deprecated
	public ArrayList GetAllCommentsForProcess( String sProcessId ){
		return CommentDAO.getAllCommentsForProcess(sProcessId);
	}
	@Deprecated
	public CommentsTable getComment( String id ){
		return CommentDAO.getComment(id);
	}
	@Deprecated
	public CommentsTable getCommentForTime( String sProcessId, Long LTime ){
		return CommentDAO.getCommentForTime(sProcessId, LTime);
	}
	@Deprecated
	public void deleteComment( String id ){
		CommentDAO.deleteComment(Long.valueOf(id));
	}

    @Deprecated
    public void deleteAllCommentsForProcess(String sProcessId)
    {
    	CommentDAO.deleteAllCommentsForProcess(sProcessId);
    }

    /******************************************************************* USER SEARCH VIEW */

    public long addUserSearchView(UserSearchViewTable userSearchViewTable)
    {
        log.trace("******************** addUserSearchView( UserSearchViewTable userSearchViewTable ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            session.save(userSearchViewTable);
            long id = userSearchViewTable.getId();
            session.flush();
            tx.commit();
            return id;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }

    public long changeUserSearchView(UserSearchViewTable userSearchViewTable)
    {
        log.trace("******************** changeUserSearchView( UserSearchViewTable userSearchViewTable ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            session.update(userSearchViewTable);
            session.flush();
            tx.commit();
            return userSearchViewTable.getId();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }

    /**
     * Changes the owner of the search views of {@code sourceUser} to {@code targetUser}.
     *
     * @param hs
     * @param sourceUser
     * @param targetUser
     */
    public void transferUserSearchView(Session hs, String sourceUser, String targetUser)
		throws Exception
    {
        Query q = hs.createQuery(
			"update UserSearchViewTable "
			+ "set userName=:targetUser "
			+ "where userName=:sourceUser");
		q.setParameter("sourceUser", sourceUser);
		q.setParameter("targetUser", targetUser);
		q.executeUpdate();
    }

    public ArrayList<UserSearchViewTable> GetAllUserSearchViews()
    {
        log.trace("******************** GetAllUserSearchViews() ********************");
        Session session = null;
        Transaction tx = null;
        Criteria criteria  = null;

        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            criteria = session.createCriteria(UserSearchViewTable.class);
            criteria.add(Restrictions.ne("source", "SQLQuery"));
            List<UserSearchViewTable> records = criteria.list();
            session.flush();
            tx.commit();
            return (ArrayList) records;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
            return null;
        }
    }

    public ArrayList<UserSearchViewTable> FilterUserSearchViews(
                                String userViewName,
                                String userViewDescr,
                                String userViewOwner,
                                boolean bKeyupFiltering)
    {
        log.trace("******************** FilterUserSearchViews( userViewName=" + userViewName + ", userViewDescr=" + userViewDescr + ", userViewOwner=" + userViewOwner + ", bKeyupFiltering=" + bKeyupFiltering + " ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Criteria criteria = session.createCriteria(UserSearchViewTable.class);
            if ((userViewName != null) && !Tools.isNullOrEmpty(userViewName)) {
                if (bKeyupFiltering) {
                    criteria.add(Restrictions.ilike("viewName", "%" + userViewName + "%"));
                } else {
                    if (userViewName.contains("*")) {
                        userViewName = userViewName.replaceAll("[*]", "%");
                        criteria.add(Restrictions.ilike("viewName", userViewName));
                    } else {
                        criteria.add(Restrictions.eq("viewName", userViewName).ignoreCase());
                    }
                }
            }
            if ((userViewDescr != null) && !Tools.isNullOrEmpty(userViewDescr)) {
                if (bKeyupFiltering) {
                    criteria.add(Restrictions.ilike("viewDescr", "%" + userViewDescr + "%"));
                } else {
                    if (userViewDescr.contains("*")) {
                        userViewDescr = userViewDescr.replaceAll("[*]", "%");
                        criteria.add(Restrictions.ilike("viewDescr", userViewDescr));
                    } else {
                        criteria.add(Restrictions.eq("viewDescr", userViewDescr).ignoreCase());
                    }
                }
            }
            if ((userViewOwner != null) && !Tools.isNullOrEmpty(userViewOwner)) {
                if (bKeyupFiltering) {
                    criteria.add(Restrictions.ilike("userName", "%" + userViewOwner + "%"));
                } else {
                    if (userViewOwner.contains("*")) {
                        userViewOwner = userViewOwner.replaceAll("[*]", "%");
                        criteria.add(Restrictions.ilike("userName", userViewOwner));
                    } else {
                        criteria.add(Restrictions.eq("userName", userViewOwner).ignoreCase());
                    }
                }
            }
            criteria.add(Restrictions.ne("source", "SQLQuery"));
            List<UserSearchViewTable> records = criteria.list();
            session.flush();
            tx.commit();

            return (ArrayList) records;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
            return null;
        }
    }

    public ArrayList GetAllUserSearchViewsForUser(String sUserName)
    {
        log.trace("******************** GetAllUserSearchViewsForUser( String sUserName ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            String sQuerry = "select z from UserSearchViewTable as z where ( userName = (:userName)) order by viewName";
            log.debug("sQuerry: " + sQuerry);
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setParameter("userName", sUserName);
            List<UserSearchViewTable> records = query.list();
            session.flush();
            tx.commit();

            return (ArrayList) records;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
            return null;
        }
    }

    public ArrayList GetAllUserSearchViewsForUserWithType(String sUserName,String sType)
    {
        log.trace("*************************GetAllUserSearchViewsForUserWithType********************");
        Date dt = new Date();
        Session session = null;
        Transaction tx = null;
        Vector<Long> vViewsId = new Vector();
        try
        {
        	 Connection con = null;
             Vector vGroups = null;
             try
             {
               con = DBManagement.ConnectToDB();
               vGroups = Authorization.GetGroups(con, sUserName);
             }
             finally
             {
               DBManagement.CloseConnection(con);
             }
            boolean bAdd = true;
            String sQuerry="";
            ArrayList alResult = new ArrayList();
            Vector<UserSearchViewTable> vUsv = new Vector<UserSearchViewTable>();
            List records = null;
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            if((sType).compareToIgnoreCase("public") == 0)
            {
                sQuerry = "select x from UserSearchViewProtectionTable as x where (shareUserId = (:shareUserId))";
                Query userQuery = session.createQuery(sQuerry);
                userQuery.setParameter("shareUserId", sUserName);
                records = userQuery.list();
                Iterator iter = records.iterator();
                while (iter.hasNext())
                {
                    UserSearchViewProtectionTable userSearchViewProtectionTable = (UserSearchViewProtectionTable) iter.next();
                    UserSearchViewTable usv = getUserSearchView(session,userSearchViewProtectionTable.getViewId());

                    if(usv != null)
                    {
                        vViewsId.add(usv.getId());
                        alResult.add(usv);
                    }
                }
                for (int k = 0;k < vGroups.size();k++)
                {
                    String sGroup = (String)vGroups.get(k);
                    Query query = session.createQuery("select x from UserSearchViewProtectionTable as x where (shareUserId = (:group) and (isGroup = 'true'))");
                    query.setParameter("group", sGroup);
                    sQuerry = query.getQueryString();
                    records = query.list();
                    Iterator iter1 = records.iterator();
                    while (iter1.hasNext())
                    {
                        UserSearchViewProtectionTable userSearchViewProtectionTable = (UserSearchViewProtectionTable) iter1.next();
                        UserSearchViewTable usv = getUserSearchView(session,userSearchViewProtectionTable.getViewId());
                        if(usv != null)
                        {
                            if(!vViewsId.contains(usv.getId()))
                            {
                                alResult.add(usv);
                                vViewsId.add(usv.getId());
                            }
                        }
                    }
                    //posortuj wedlug nazwy
                    Collections.sort(alResult, new Comparator<UserSearchViewTable>() {
                        public int compare(UserSearchViewTable s1, UserSearchViewTable s2) {
                            if ((s1 != null) && (s2 != null)) {
                                String viewName1 = s1.getViewName();
                                String viewName2 = s2.getViewName();
                                return viewName1.compareToIgnoreCase(viewName2);
                            } else {
                                if (s1 != null) {
                                    return 1;
                                } else {
                                    if (s2 != null) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                            }
                        }
                    });
                }
            }
            else
            {
                if((sType).compareToIgnoreCase("private") == 0)
                {
                    sQuerry = "select z from UserSearchViewTable as z where ( userName = (:userName)) ORDER BY viewName";
                }
                if ((sType).compareToIgnoreCase("all") == 0)
                {
                    sQuerry = "select z from UserSearchViewTable as z where ( userName = (:userName)) ORDER BY viewName";
                }
                log.debug("sQuerry:" + sQuerry);
                Query query = session.createQuery(sQuerry);
                query.setParameter("userName", sUserName);
                alResult = (ArrayList)query.list();
            }
            session.flush();
            tx.commit();

            Date dt2 = new Date();
            log.debug("GetAllUserSearchViewsForUserWithType execute in:"+(dt2.getTime()-dt.getTime()));
            return alResult;

        }
        catch (Exception e)
        {
            log.debug("wyjatek w GetAllUserSearchViewsForUserWithType");
            log.error(e.getMessage(), e);
            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
            return null;
        }

    }

    public ArrayList GetAllUserSearchViewsForUserSource(String sUserName,String sSource)
    {
        log.trace("*************************GetAllUserSearchViewsForUserSource********************");
        Date dt = new Date();
        Session session = null;
        Transaction tx = null;
        try
        {
        	Connection con = null;
			Vector vGroups = null;
			try {
				con = ConnectToDB();
				vGroups = Authorization.GetGroups(con, sUserName);
			}
			finally {
				boolean bConnectionSuccessfullyClosed = CloseConnection(con);
				if (!bConnectionSuccessfullyClosed)
				{
					throw new Exception("Nie udalo sie poprawnie zamknac polaczenia z baza danych.");
				}
			}
            boolean bAdd = true;
            String sQuerry="";
            Vector<Long> vViewsId = new Vector();
            Vector<UserSearchViewTable> vUsv = new Vector<UserSearchViewTable>();
            Set<UserSearchViewTable> resultSet = new HashSet<UserSearchViewTable>();
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            sQuerry = "select x from UserSearchViewProtectionTable as x where (shareUserId = (:shareUserId))";
            Query userQuery = session.createQuery(sQuerry);
            userQuery.setParameter("shareUserId", sUserName);
            List<UserSearchViewProtectionTable> records = userQuery.list();
            for (UserSearchViewProtectionTable userSearchViewProtectionTable : records)
            {
            	UserSearchViewTable usv = getUserSearchView(session,userSearchViewProtectionTable.getViewId());
                vViewsId.add(usv.getId());
                resultSet.add(usv);
            }
            for (int k = 0;k < vGroups.size();k++)
            {
                String sGroup = (String)vGroups.get(k);
                Query query = session.createQuery("select x from UserSearchViewProtectionTable as x where (shareUserId = (:group) and (isGroup = 'true'))");
                query.setParameter("group", sGroup);
                records = query.list();
                for( UserSearchViewProtectionTable userSearchViewProtectionTable : records)
                {
                    UserSearchViewTable usv = getUserSearchView(session,userSearchViewProtectionTable.getViewId());
                    if(!vViewsId.contains(usv.getId()))
                    {
                    	resultSet.add(usv);
                        vViewsId.add(usv.getId());
                    }
                }
            }
            //uzyskuje teraz widoki uzytkowika
            sQuerry = "select z from UserSearchViewTable as z where ( userName = (:userName)) ORDER BY viewName";

            log.debug("sQuerry:" + sQuerry);
            Query ownQuery = session.createQuery(sQuerry);
            ownQuery.setParameter("userName", sUserName);
            List<UserSearchViewTable> lTempResult = ownQuery.list();
            resultSet.addAll(lTempResult);
            ArrayList<UserSearchViewTable> alResult = new ArrayList<UserSearchViewTable>(resultSet);
            session.flush();
            tx.commit();
            //posortuj wedlug nazwy
            Collections.sort(alResult, new Comparator<UserSearchViewTable>() {
                public int compare(UserSearchViewTable s1, UserSearchViewTable s2) {
                    if ((s1 != null) && (s2 != null)) {
                        String viewName1 = s1.getViewName();
                        String viewName2 = s2.getViewName();
                        return viewName1.compareToIgnoreCase(viewName2);
                    } else {
                        if (s1 != null) {
                            return 1;
                        } else {
                            if (s2 != null) {
                                return -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                }
            });

            Date dt2 = new Date();
            log.debug("GetAllUserSearchViewsForUserWithType execute in:"+(dt2.getTime()-dt.getTime()));
            return alResult;

        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            return null;
        }

    }

    public UserSearchViewTable getUserSearchView(Session hibernateSession,String id)
    {
        log.trace("************************* getUserSearchView( Session hibernateSession, String id ) ********************");
        Query query = hibernateSession.createQuery("select z from UserSearchViewTable as z where id = (:id)");
        query.setParameter("id",new Long(id));
        String sQuerry = query.getQueryString();// for logging
        List records = query.list();
        log.debug("sQuerry:" +sQuerry);
        UserSearchViewTable userSearchViewTable = null;
        if(records.size() > 0)
        {
            Iterator iter = records.iterator();
            userSearchViewTable = (UserSearchViewTable)iter.next();
        }

        return userSearchViewTable;
    }

    public UserSearchViewTable getUserSearchView(String id)
    {
        log.trace("*************************UserSearchViewTable********************");
        UserSearchViewTable userSearchViewTable = null;
        Session session = null;
        Transaction tx = null;

        try
        {
            session = HibernateUtil.getSession();
            if(session == null)
            {
                throw new Exception("Session is null");
            }
            tx = session.beginTransaction();
            userSearchViewTable = getUserSearchView(session,id);
            session.flush();
            tx.commit();
        }
        catch (Exception e)
        {
            log.debug("wyjatek w UserSearchViewTable");
            log.error(e.getMessage(), e);

            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
        }

        return userSearchViewTable;
    }

    public boolean CheckUserSearchViews(String sUserName,String sViewId)
    {
        log.trace("******************** CheckUserSearchViews( String sUserName, String sViewId ) ********************");
        Date dt = new Date();
        boolean bResult = false;
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            UserSearchViewTable usv = getUserSearchView(session,sViewId);
            if(usv != null && usv.getUserName().compareTo(sUserName) == 0)
            {

                Date dt2 = new Date();
                log.debug("CheckUserSearchViews execute in:"+(dt2.getTime()-dt.getTime()));
                bResult = true;
            }
            if(!bResult)
            {
                String sQuerry = "select x from UserSearchViewProtectionTable as x where (shareUserId = (:shareUserId)) and viewId = (:viewId)";
                Query query = session.createQuery(sQuerry);
                query.setParameter("shareUserId",sUserName);
                query.setParameter("viewId",sViewId);
                sQuerry = query.getQueryString();
                log.debug("sQuerry:" + sQuerry);
                List<UserSearchViewProtectionTable> records = query.list();
                Date dt2 = new Date();
                log.debug("CheckUserSearchViews execute in:"+(dt2.getTime()-dt.getTime()));
                if(records.size() > 0)
                    bResult = true;
            }
            session.flush();
            tx.commit();
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);

            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
        }
        if(!bResult)
        {
            try
            {
                Connection con = null;
                Vector vGroups = null;
                try
                {
                  con = DBManagement.ConnectToDB();
                  vGroups = Authorization.GetGroups(con, sUserName);
                }
                finally
                {
                  DBManagement.CloseConnection(con);
                }
                session = HibernateUtil.getSession();
                tx = session.beginTransaction();
                for (int k = 0;k < vGroups.size();k++)
                {
                    String sGroup = (String)vGroups.get(k);
                    String sQuerry = "select x from UserSearchViewProtectionTable as x where (shareUserId = (:shareUserId)) and (viewId = (:viewId)) and (isGroup = 'true')";
                    Query query = session.createQuery(sQuerry);
                    query.setParameter("shareUserId",sGroup);
                    query.setParameter("viewId",sViewId);
                    List<UserSearchViewProtectionTable> records = query.list();
                    Date dt3 = new Date();
                    log.debug("CheckUserSearchViews execute3 in:"+(dt3.getTime()-dt.getTime()));
                    if(records.size() > 0)
                    {
                        bResult = true;
                        break;
                    }
                }
                session.flush();
                tx.commit();
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);

                try {
                    tx.rollback();
                } catch (HibernateException he) {
                    log.error(he.getMessage(), he);
                }
            }
        }

        return bResult;
    }
    public ArrayList getUserSearchViewProtection(String viewId)
    {
        log.trace("******************** getUserSearchViewProtection( String viewId ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            Query query = session.createQuery("select z from UserSearchViewProtectionTable as z where viewId = (:viewId)");
            query.setParameter("viewId",viewId);
            log.debug("sQuerry: "+query.getQueryString());
            List<UserSearchViewProtectionTable> records = query.list();

            session.flush();
            tx.commit();

            return (ArrayList) records;

        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
            return null;
        }
    }
    public long addUserSearchViewProtection(UserSearchViewProtectionTable userSearchViewProtectionTable)
    {
        log.trace("******************** addUserSearchViewProtection( UserSearchViewProtectionTable userSearchViewProtectionTable ) ********************");
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            session.save(userSearchViewProtectionTable);
            long id = userSearchViewProtectionTable.getId();
            session.flush();
            tx.commit();
            return id;
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }
    
    public boolean isSearchViewShareExists(String viewId, String shareUser, String isGroup) {
        log.trace("******************** isSearchViewShareExists( String viewId, String shareUser, String isGroup ) ********************");
        Session session = null;
        Transaction tx = null;
        boolean isExists = true;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();

            Query query = session.createQuery("select z from UserSearchViewProtectionTable as z where viewId = (:viewId) and shareUserId = (:shareuser) and isGroup = (:isgroup)");
            query.setParameter("viewId",viewId);
            query.setParameter("shareuser",shareUser);
            query.setParameter("isgroup",isGroup);
            log.debug("sQuerry: "+query.getQueryString());
            List<UserSearchViewProtectionTable> records = query.list();

            session.flush();
            tx.commit();
            if (records.isEmpty()) {
            	isExists = false;
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            try {
                tx.rollback();
            } catch (HibernateException he) {
                log.error(he.getMessage(), he);
            }
        }        
        return isExists;
    }

    public void deleteUserSearchView(String id) {
        log.trace("******************** deleteUserSearchView( String id ) ********************");
        inTransaction(
 			new SessionAwareTransactionCallbackWithoutResult() {
 				@Override
 				public void doWithSession(Session session) {
		    		String sQuerry = "select z from UserSearchViewTable as z where id = (:id)";
		            Query query = session.createQuery(sQuerry);
		            query.setParameter("id", new Long(id));
		            List<UserSearchViewTable> records = query.list();
		            for (UserSearchViewTable userSearchViewTable : records)
		            {
		                session.delete(userSearchViewTable);
		            }
		            
		            Example viewsProtections = Example.create(
		            		new UserSearchViewProtectionTable(id, null, null));
		            Criteria criteria = session.createCriteria(
		            		UserSearchViewProtectionTable.class).
		            		add(viewsProtections);
					List<UserSearchViewProtectionTable> result = criteria.list();
		            
		            for (UserSearchViewProtectionTable userSearchViewProtectionTable : result)
		            {
		                session.delete(userSearchViewProtectionTable);
		            }
			    }
 		    }
    	);
    }

    // logger

	private <T> T inTransaction(TransactionCallback<T> transactionCallback) {
		PlatformTransactionManager transactionManager = TransactionManagerFactory
				.getHibernateTransactionManager();
		TransactionTemplate tx = new TransactionTemplate(transactionManager);
		return tx.execute(transactionCallback);
	}

	/************************************************************************
	 * Query protection user management
	 ************************************************************************/

	public void deleteUserSearchViewProtection(final String id) {
		log.trace("******************** deleteUserSearchViewProtection( String id ) ********************");

		inTransaction(new SessionAwareTransactionCallbackWithoutResult() {

			@SuppressWarnings("unchecked")
			@Override
			public void doWithSession(Session session) {

				String sQuerry = "select z from UserSearchViewProtectionTable as z "
						+ "where id = (:id)";
				List<UserSearchViewProtectionTable> records = (List<UserSearchViewProtectionTable>) session
						.createQuery(sQuerry).setParameter("id", id).list();

				for (UserSearchViewProtectionTable userSearchViewProtectionTable : records) {
					session.delete(userSearchViewProtectionTable);
				}
				session.flush();
			}
		});
	}

	public void deleteUserSearchViewProtectionByShareUserId(
			String shareUserId, boolean bIsGroup) {

		log.trace("******************** deleteUserSearchViewProtectionByShareUserId( String shareUserId, boolean bIsGroup ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from UserSearchViewProtectionTable as z "
					+ "where shareUserId = (:shareUserId) "
					+ "and isGroup = '" + String.valueOf(bIsGroup) + "'";

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			@SuppressWarnings("unchecked")
			List<UserSearchViewProtectionTable> records = (List<UserSearchViewProtectionTable>) session.createQuery(sQuerry)
					.setParameter("shareUserId", shareUserId).list();

			for (UserSearchViewProtectionTable userSearchViewProtectionTable : records) {
				session.delete(userSearchViewProtectionTable);
			}
			session.flush();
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

	/************************************************************************
	 * RAPORTY
	 ************************************************************************/

	public long addReport(ReportsTable report) {
		log.trace("******************** addReport( ReportsTable report ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save(report);
			long id = report.getId();
			session.flush();
			tx.commit();

			return id;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}

	/**
	 * Updates report in the database.
	 */
	public long changeReport(ReportsTable report) {
		log.trace("******************** changeReport( ReportsTable report ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.update(report);
			session.flush();
			tx.commit();

			return report.getId();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}

	public void transferReports(Session hs, String sourceUser, String targetUser) throws Exception {
		Query q = hs.createQuery("update ReportsTable set userName=:targetUser where userName=:sourceUser");
		q.setParameter("sourceUser", sourceUser);
		q.setParameter("targetUser", targetUser);
		q.executeUpdate();
	}
	
	public long addReportVariable(ReportVariableTable reportVariableTable) {
		log.trace("******************** addReportVariable( ReportVariableTable reportVariableTable ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save(reportVariableTable);
			long id = reportVariableTable.getId();
			session.flush();
			tx.commit();

			return id;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}

	public void updateReportVariable(ReportVariableTable reportVariableTable) {
		log.trace("******************** updateReportVariable( ReportVariableTable reportVariableTable ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.saveOrUpdate(reportVariableTable);
			session.flush();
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

	public long addReportListVariableValue(ReportListVariableValueTable reportListVariableValueTable) {
		log.trace("******************** addReportListVariableValue( ReportListVariableValueTable reportListVariableValueTable ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save(reportListVariableValueTable);
			long id = reportListVariableValueTable.getId();
			session.flush();
			tx.commit();

			return id;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}

	public void updateReportListVariableValue(ReportListVariableValueTable reportListVariableValueTable) {
		log.trace("******************** updateReportListVariableValue( ReportListVariableValueTable reportListVariableValueTable ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.saveOrUpdate(reportListVariableValueTable);
			session.flush();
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

	public ReportsTable getReport(org.hibernate.Session hibernateSession, String id) {
		log.trace("************************* getReport( Session hibernateSession, String id ) ********************");

		Query query = hibernateSession.createQuery("select z from ReportsTable as z where id = (:id)");
		query.setParameter("id", new Long(id));
		log.debug("query: " + query.getQueryString());

		@SuppressWarnings("unchecked")
		List<ReportsTable> records = query.list();

		ReportsTable reportsTable = null;
		if (records.size() > 0) {
			// bierzemy pierwszy znaleziony - nie powinno byc wiecej zapytan o
			// tym samym id
			// Hibernate po id jest pewny ze to 1
			Iterator iter = records.iterator();
			reportsTable = (ReportsTable) iter.next();
		}
		return reportsTable;
	}

	public ReportsTable getReport(String id) {
		log.trace("*************************getReport********************");
		ReportsTable reportsTable = null;
		Session session = null;
		Transaction tx = null;
		try {

			session = HibernateUtil.getSession();

			if (session == null) {
				throw new Exception("Session is null");
			}
			tx = session.beginTransaction();

			Query query = session.createQuery("select z from ReportsTable as z where id = (:id)");
			query.setParameter("id", new Long(id));

			String sQuerry = query.getQueryString();

			@SuppressWarnings("unchecked")
			List records = query.list();

			log.debug("sQuerry:" + sQuerry);
			if (records.size() > 0) {
				Iterator iter = records.iterator();
				reportsTable = (ReportsTable) iter.next();

			}
			session.flush();

			tx.commit();
		} catch (Exception e) {
			log.debug("wyjatek w getReport");
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return reportsTable;
	}

	public void deleteReport(String id) {
		log.trace("******************** deleteReport( String id ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from ReportsTable as z "
					+ "where id = (:id)";
			
			String deleteView = "delete from UserSearchViewTable where source = 'SQLQuery' and id = ";

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			@SuppressWarnings("unchecked")
			List<ReportsTable> records = session.createQuery(sQuerry).setParameter("id", new Long(id)).list();

			for (ReportsTable table : records) {
				if (table.getViewId() != null) {
					Query qView = session.createQuery(deleteView + table.getViewId().toString());
					qView.executeUpdate();
				}
				
				Query qVar = session.createQuery("select z from ReportVariableTable as z where reportid = '" + table.getId().toString() + "'");				
				@SuppressWarnings("unchecked")
				List<ReportVariableTable> variables = qVar.list();
				for (ReportVariableTable t : variables) {
					session.delete(t);
				}
				
				Query qProt = session.createQuery("select z from ReportsProtectionTable as z where reportid = '" + table.getId().toString() + "'");
				@SuppressWarnings("unchecked")
				List<ReportsProtectionTable> protections = qProt.list();
				for (ReportsProtectionTable t : protections) {
					session.delete(t);
				}
				session.delete(table);
			}
			session.flush();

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

	public void deleteReportVariables(String reportid) {
		log.trace("******************** deleteReportVariables( String reportid ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from ReportsTable as z "
					+ "where id = (:id)";

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			@SuppressWarnings("unchecked")
			List<ReportsTable> records = session.createQuery(sQuerry).setParameter("id", new Long(reportid)).list();

			for (ReportsTable table : records) {
				Query qVar = session.createQuery("select z from ReportVariableTable as z where reportid = '" + table.getId().toString() + "'");				
				@SuppressWarnings("unchecked")
				List<ReportVariableTable> variables = qVar.list();
				for (ReportVariableTable t : variables) {
					session.delete(t);
				}
			}
			session.flush();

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
	
	public List<ReportVariableTable> GetAllVariableInReport(String sReportId) {

		log.trace("******************** GetAllVariableInReport( String sReportId ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from ReportVariableTable as z "
				+ "where reportid = (:reportid) order by id";

			log.debug("sQuerry: " + sQuerry);

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			@SuppressWarnings("unchecked")
			List<ReportVariableTable> records = session.createQuery(sQuerry)
					.setParameter("reportid", sReportId).list();

			session.flush();
			tx.commit();
			
			return records;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return null;
	}

	public List<ReportListVariableValueTable> GetAllListVariableValues(
			Long lVariableId) {

		log.trace("******************** GetAllListVariableValues( Long sVariableId ) ********************");

		Session session = null;
		Transaction tx = null;
		try {

			String sQuerry = "select z from ReportListVariableValueTable as z "
					+ "where variableId = " + lVariableId + " order by id";

			log.debug("sQuerry: " + sQuerry);

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			@SuppressWarnings("unchecked")
			List<ReportListVariableValueTable> records = session.createQuery(
					sQuerry).list();
			session.flush();
			tx.commit();
			return records;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return null;
	}

	public List<ReportsTable> getUserJasperReports(String sUserName) throws Exception {

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			
			User user = ServiceFactory.getUserService().getUser(sUserName, new String[] { "groups" });					
			Query query = session.createQuery("from ReportsTable where username=:username and reporttype='jasper'");
			query.setString("username", user.getUserName());
			List<ReportsTable> reports = query.list();
			
			Query sharedQuery = session.createQuery("from ReportsProtectionTable where shareUserId=:username or (isGroup='true' and shareUserId in (:groups))");
			List<String> groups = new ArrayList<String>();
			for (UserGroup group : user.getGroups()) {
				groups.add(group.getName());
			}
			Set<Long> reportsId = new HashSet<Long>();
			for (ReportsTable report : reports) {
				reportsId.add(report.getId());
			}
			sharedQuery.setString("username", user.getUserName());
			sharedQuery.setParameterList("groups", groups);
			
			List<ReportsProtectionTable> sharedReports = sharedQuery.list();
						
			for (ReportsProtectionTable protection : sharedReports) {
				if (reportsId.contains(protection.getReportId())) {
					continue;
				}
				ReportsTable report = this.getReport(session, protection.getReportId());
				if ("jasper".equals(report.getReportType())) {
					reports.add(report);
				}
			}
			
			tx.commit();
			return reports;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
			throw e;
		}
	}
		
	public ArrayList GetAllReportsForUserWithType(String sUserName,
			String sType) {
		log.trace("*************************GetAllReportsForUserWithType********************");

        Date dt = new java.util.Date();

		Session session = null;
		Transaction tx = null;
		try {
			// if sType == public
			// 1. pobieramy wszystkie udostepnione raporty daymowi userowi
			// 2. pobieramy wszystkie udostepnione raporty jego grupom
			// 3. usuwamy ze zbioru punktu 2 duble z punktu 1

			Connection con = null;
			Vector vGroups = null;
			try {
				con = ConnectToDB();
				vGroups = Authorization.GetGroups(con, sUserName);

			} finally {
				CloseConnection(con);
			}

			ArrayList alResult = new ArrayList();

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			ReportsTable report = null;
			if (sType.compareToIgnoreCase("public") == 0) {
				String sQuerry = "select x from ReportsProtectionTable as x "
						+ "where (shareUserId = (:userName))";

				List<ReportsProtectionTable> records = session.createQuery(
						sQuerry).setParameter("userName", sUserName).list();

				for (Iterator iter = records.iterator(); iter.hasNext();) {
					ReportsProtectionTable reportProtectionTable = (ReportsProtectionTable) iter
							.next();

					report = getReport(session, reportProtectionTable
							.getReportId());

					alResult.add(report);
				}

				// punkt 2 i 3
				for (int k = 0; k < vGroups.size(); k++) {
					String sGroup = (String) vGroups.get(k);
					Query query = session
							.createQuery("select x from ReportsProtectionTable as x "
									+ "where (shareUserId = (:group) and (isGroup = 'true'))");
					query.setParameter("group", sGroup);
					List<ReportsProtectionTable> records1 = query.list();
					for (Iterator iter1 = records1.iterator(); iter1.hasNext();) {
						ReportsProtectionTable reportProtectionTable = (ReportsProtectionTable) iter1
								.next();

						boolean isDuplicate = false;
						for (ReportsTable r : (ArrayList<ReportsTable>) alResult) {
							if (r.getId().equals(Long.valueOf(reportProtectionTable.getReportId()))) {
								isDuplicate = true;
								break;
							}
						}
						if (!isDuplicate) {
							report = getReport(session,
									reportProtectionTable.getReportId());

							alResult.add(report);
						}
					}
				}
			} else {

				String sQuerry = "";
				if (sType.compareToIgnoreCase("private") == 0) {
					sQuerry = "select z from ReportsTable as z "
							+ "where ( userName = (:userName))";

				} else if (sType.compareToIgnoreCase("all") == 0) {
					sQuerry = "select z from ReportsTable as z "
							+ "where ( userName = (:userName)) ";

				}

				log.debug("sQuerry:" + sQuerry);

				if (!Tools.isNullOrEmpty(sQuerry)) {
					alResult = (ArrayList) session.createQuery(sQuerry).setParameter("userName", sUserName).list();

				}
			}

			session.flush();

			tx.commit();

            java.util.Date dt2 = new java.util.Date();
            log.debug("GetAllReportsForUserWithType execute in:" + (dt2.getTime() - dt.getTime()));

			return alResult;

		} catch (Exception e) {
			log.debug("wyjatek w GetAllReportsForUserWithType");
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		} finally {
			session = null;
			tx = null;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public ArrayList getUserReportProtection(String reportId) {

		log.trace("******************** getUserReportProtection( String reportId ) ********************");

		Session session = null;
		Transaction tx = null;
		try {

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			Query query = session.createQuery("select z from ReportsProtectionTable as z "
					+ "where reportId = (:reportId)");
			query.setParameter("reportId", reportId);
			log.debug("sQuerry: " + query.getQueryString());
			List<ReportsProtectionTable> records = query.list();

			session.flush();
			tx.commit();

			return (ArrayList) records;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return null;
	}

	public long addReportProtection(ReportsProtectionTable reportsProtectionTable) {
		log.trace("******************** addReportProtection( ReportsProtectionTable reportsProtectionTable ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save(reportsProtectionTable);
			long id = reportsProtectionTable.getId();
			session.flush();
			tx.commit();

			return id;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}

	public void deleteReportProtection(String id) {
		log.trace("******************** deleteReportProtection( String id ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from ReportsProtectionTable as z "
					+ "where id = (:id)";

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			@SuppressWarnings("unchecked")
			List<ReportsProtectionTable> records = session.createQuery(sQuerry)
					.setParameter("id", new Long(id)).list();

			for (ReportsProtectionTable reportsProtectionTable : records) {
				session.delete(reportsProtectionTable);
			}
			session.flush();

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

	public void deleteReportProtectionByShareUserId(String shareUserId,
			boolean bIsGroup) {
		log.trace("******************** deleteReportProtectionByShareUserId( String shareUserId, boolean bIsGroup ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from ReportsProtectionTable as z "
					+ "where shareUserId = (:shareUserId)"
					+ " and isGroup = '" + String.valueOf(bIsGroup) + "'";

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			@SuppressWarnings("unchecked")
			List<ReportsProtectionTable> records = session.createQuery(sQuerry)
					.setParameter("shareUserId", shareUserId).list();

			for (ReportsProtectionTable reportsProtectionTable : records) {
				session.delete(reportsProtectionTable);
			}
			session.flush();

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

	public boolean isReportShareExists(String reportId, String shareUser,
			String isGroup) {
		log.trace("******************** isReportShareExists( String reportId, String shareUser, String isGroup ) ********************");

		Session session = null;
		Transaction tx = null;
		boolean isExists = true;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery("select z from ReportsProtectionTable as z "
					+ "where reportId = (:reportId) and shareUserId = (:shareuser) and isGroup = (:isgroup)");
			query.setParameter("reportId", reportId);
			query.setParameter("shareuser", shareUser);
			query.setParameter("isgroup", isGroup);
			log.debug("sQuerry: " + query.getQueryString());
			@SuppressWarnings("unchecked")
			List<ReportsProtectionTable> records = query.list();
			session.flush();
			tx.commit();

			if (records.isEmpty()) {
				isExists = false;
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return isExists;
	}


	/************************************************************************
	 * INDEKSY
	 ************************************************************************/

	public long addIndex(IndexTable indexTable) {
		log.trace("******************** addIndex( IndexTable indexTable ) ********************");

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save(indexTable);
			session.flush();
			tx.commit();

			AddIndexToDocClassTable(indexTable);

			return indexTable.getId();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try {
				tx.rollback();
			} catch (HibernateException he) {
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}



    /**
     * zmiana indeksu
     * @param indexTable indeks
     * @return identyfikator zmienionego indeksu
     */
    public long changeIndex( IndexTable indexTable )
    {
        log.trace( "******************** changeIndex( IndexTable indexTable ) ********************" );
        Session session = null;
        Transaction tx = null;
    	try
        {
        	session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            session.update( indexTable );
            session.flush();
            tx.commit();
    		return indexTable.getId();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }

    public boolean moveDocClassIndexUp( Long nDocClassId, Long nIndexId )
    {
        log.trace( "************** moveDocClassIndexUp( Long nDocClassId, Long nIndexId ) **************" );
        Session session = null;
        Transaction transaction = null;
        boolean bSuccessMove = false;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            IndexTable indexToMoveUp = (IndexTable)session.get( IndexTable.class, nIndexId );

            String sHqlQuery = "select max(indexOrderId) as maxOrderId from IndexTable where docclassId = :docclassId_ToMove and indexOrderId < :indexOrderId_ToMoveUp";
            Query query = session.createQuery( sHqlQuery.toString() );
            query.setLong( "docclassId_ToMove", nDocClassId );
            query.setLong( "indexOrderId_ToMoveUp", indexToMoveUp.getIndexOrderId() );

            Long nIndexOrderId_ToMoveDown = (Long)query.uniqueResult();
            if ( nIndexOrderId_ToMoveDown != null )
            {
                sHqlQuery = "from IndexTable where docclassId = :docclassId_ToMove and indexOrderId = :indexOrderId_ToMoveDown ";
                query = session.createQuery( sHqlQuery.toString() );
                query.setLong( "docclassId_ToMove", nDocClassId );
                query.setLong( "indexOrderId_ToMoveDown", nIndexOrderId_ToMoveDown );

                IndexTable indexToMoveDown = (IndexTable)query.uniqueResult();
                indexToMoveDown.setIndexOrderId( indexToMoveUp.getIndexOrderId() );
                indexToMoveUp.setIndexOrderId( nIndexOrderId_ToMoveDown );
                session.update( indexToMoveDown );
                session.update( indexToMoveUp );
                bSuccessMove = true;
            }
            session.flush();
            transaction.commit();
        }
        catch(Exception e) {
            bSuccessMove = false;
            log.error(e.getMessage(), e);

            try {
                transaction.rollback();
            }
            catch(HibernateException he) {
                log.error(he.getMessage(), he);
            }
        }

        return bSuccessMove;
    }

    public static ArrayList GetAllIndecies(String docClassId)
    {
        return CoreTools.GetAllIndecies(docClassId);
    }

    /**
     * pobiera indeks o wskazanym, identyfikatorze indeksu
     * @param id identyfikator szukanego indeksu
     * @return obiekt indeksu lub null
     */
    public static IndexTable getIndex( String id )
    {
        return CoreTools.getIndex(id);
    }

    /**
     * pobiera indeks o wskazanej nazwie
     * @param name nazwa szukanego indeksu
     * @return obiekt indeksu lub null
     */
    public IndexTable getIndexByName( String name )
    {
        log.trace( "******************** getIndexByName( String name ) ********************" );
        IndexTable indexTable = null;
        Session session = null;
        Transaction tx = null;
    	try
        {
    		String sQuerry = "select z from IndexTable as z where indexName = :indexName";
	        session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
		    Query query = session.createQuery(sQuerry);
		    query.setParameter("indexName", name);
		    List<IndexTable> records = query.list();
		    if (records.size() > 0)
		    {
		    	indexTable = records.get(0);
		    }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return indexTable;
    }

    /**
     * pobiera indeks o wskazanej nazwie
     * @param sDocClassId identyfikator klasy
     * @param indexName nazwa szukanego indeksu
     * @return obiekt indeksu lub null
     */
    public IndexTable getIndexByNameInDocClass( String sDocClassId, String indexName )
    {
        log.trace( "********************getIndexByNameInDocClass( String sDocClassId, String indexName ) ********************" );
        log.debug( "sDocClassId: " + sDocClassId + " indexName: " + indexName );

        IndexTable indexTable = null;
        Session session = null;
        Transaction tx = null;
        try
        {
            String sQuerry = "select z from IndexTable as z where indexName = (:indexName)";
            if ( sDocClassId != null && sDocClassId.compareToIgnoreCase("") != 0 )
            {
                sQuerry += " and docclassId = (:docclassId)";
            }
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Query query = session.createQuery( sQuerry );
            query.setParameter("indexName", indexName);
            if ( sDocClassId != null && sDocClassId.compareToIgnoreCase("") != 0 )
            {
                query.setParameter("docclassId",new Long(sDocClassId));
            }
            List<IndexTable> records = query.list();
            if (records.size() > 0)
            {
                indexTable = records.get(0);
            }
            session.flush();
            tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);

            try{
                tx.rollback();

            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);

            }
        }
        return indexTable;
    }
    
    public Long getMaxOrderIndex( String sDocClassId )
    {
        log.trace( "******************** getMaxOrderIndex( String sDocClassId ) ********************" );
        Long id = null;
        Session session = null;
        Transaction tx = null;
    	try
        {
    		String sQuerry = "select max(z.indexOrderId) from IndexTable as z where docclassId = :docclassId ";
    		log.debug(  "sQuerry: "+sQuerry  );
	        session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("docclassId", sDocClassId);
            List<Long> records = query.list();
		    if (records.size() > 0)
		    {
		    	id = records.get(0);
		    }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
        return id;
    }
    
    public IndexTable getPrevOrderIndex( String orderId, String sDocClassId )
    {
        log.trace( "******************** getPrevOrderIndex( String orderId, String sDocClassId ) ********************" );
        Long id = null;
        Session session = null;
        Transaction tx = null;
    	try
        {
    		String sQuerry = "select max(z.indexOrderId) from IndexTable as z where indexOrderId < :indexOrderId and docclassId = :docclassId ";
    		log.debug(  "sQuerry: "+sQuerry  );
	        session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("indexOrderId", orderId);
            query.setString("docclassId", sDocClassId);
            List<Long> records = query.list();
		    if (records.size() > 0)
		    {
		    	id = records.get(0);
		    }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    	if(id != null)
        	return getIndexByOrderId(id.toString(),sDocClassId);
    	else return null;
    }

    /**
     * pobiera indeks o wskazanym identyfikatorze kolejności
     * @param orderId identyfikator kolejnosci indeksu
     * @param sDocClassId identyfikator klasy
     * @return obiekt indeksu lub null
     */
    public IndexTable getIndexByOrderId( String orderId, String sDocClassId )
    {
        log.trace( "******************** getIndexByOrderId( String orderId, String sDocClassId ) ********************" );
        IndexTable indexTable = null;
        Session session = null;
        Transaction tx = null;
    	try
        {
    		String sQuerry = "select z from IndexTable as z where indexOrderId = :indexOrderId and docclassId = :docclassId";
	        session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
		    Query query = session.createQuery(sQuerry);
		    query.setString("indexOrderId", orderId);
		    query.setString("docclassId", sDocClassId);
		    List<IndexTable> records = query.list();
		    if (records.size() > 0)
		    {
		    	indexTable = records.get(0);
		    }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return indexTable;
    }

    /**
     * usuwa indeks
     * @param id identyfikator indeksu do usunięcia
     */
    public void deleteIndex( String id )
    {
        log.trace( "******************** deleteIndex( String id ) ********************" );
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            String sQuerry = "select z from IndexTable as z where id = :id";
            Query query = session.createQuery(sQuerry);
            query.setString("id", id);
            List<IndexTable> records = query.list();
            for (IndexTable indexTable : records)
            {
            	session.delete(indexTable);
            }
            session.flush();
            tx.commit();

            //usuwanie kolumn z tabel indeksowych danych wartości odpowiadających indeksom
            for (IndexTable indexTable : records)
            {
            	DeleteIndexFromDocClassTable(indexTable.getDocclassId().toString(), id);
            }
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

    /**
	 * usuwa indeksy danej klasy
	 * @param session bieżąca sesja
	 * @param docClassId identyfikator klasy dokumentów
	 */
    public void deleteIndeciesForDocClass( Session session, String docClassId )
    {
        log.trace( "************************* deleteIndeciesForDocClass( Session session, String docClassId ) ********************" );
        String sQuerry = "select z from IndexTable as z where docclassId = :docclassId";
        Query query = session.createQuery(sQuerry);
        query.setString("docclassId", docClassId);
        List<IndexTable> records = query.list();
        for (IndexTable indexTable : records)
        {
        	session.delete(indexTable);
        }
    }

    /**
	 * usuwa indeksy danej klasy
	 * @param docClassId identyfikator klasy dokumentów
	 */
    public void deleteIndeciesForDocClass( String docClassId )
    {
        log.trace( "******************** deleteIndeciesForDocClass( String docClassId ) ********************" );
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            deleteIndeciesForDocClass( session, docClassId );
            session.flush();
            tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

    /**
     * dodawanie akcji
     * @param actionTable akcja
     * @return identyfikator akcji jesli metoda zakonczyla sie sukcesem lub -1 w przeciwnym razie
     */
    public long addAction( ActionTable actionTable )
    {
        log.trace( "******************** addAction( ActionTable actionTable ) ********************" );
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            session.save( actionTable );
            session.flush();
            tx.commit();
    		return actionTable.getId();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }

    /**
     * zmiana akcji
     * @param actionTable akcja
     * @return identyfikator zmienionej akcji lub -1 w razie niepowodzenia
     */
    public long changeAction( ActionTable actionTable )
    {
        log.trace( "******************** changeAction( ActionTable actionTable ) ********************" );
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            session.update( actionTable );
            session.flush();
            tx.commit();
    		return actionTable.getId();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return -1;
        }

    }


    /**
     * pobiera akcje danej klasy dokumentów o źródle odpowiadającym typowi zdarzenia
     * @param docClassId identyfikator klasy dokumentów
     * @param docType typ zdarzenia dokumentu
     * @return lista obiektów akcji lub null w razie niepowodzenia
     */
    public static ArrayList<ActionTable> GetActionsByType(String docClassId, DocumentEventTypes docType)
    {
        Session session = null;
		Transaction tx = null;
		ArrayList< ActionTable > records = null;

        try
        {
            String sQuerry = "select z from ActionTable as z where docclassId = :docclassId and actionsource = :actionsource";
			log.debug("sQuerry: "+sQuerry);
			session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("docclassId", docClassId);
            query.setParameter("actionsource", ActionTable.getSourceName(docType));
            records = ( ArrayList< ActionTable > )query.list();
		    session.flush();
		    tx.commit();
            log.debug("Znaleziono: " + records.size() + " akcji");
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return null;
        }
        return records;
    }

    /**
     * pobiera wszystkie akcje dla danej klasy dokumentów
     * @param docClassId identyfikator klasy dokumentów
     * @return lista obiektów akcji dla klasy dokumentów
     */
    public static ArrayList<ActionTable> GetAllActions(String docClassId)
    {
        return CoreTools.GetAllActions(docClassId);
    }

    /**
     * pobiera obiekt akcji o wskazanym identyfikatorze
     * @param id id akcji
     * @return obiekt akcji lub null
     */
    public ActionTable getAction( String id )
    {
        log.trace( "******************** getAction( String id ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

    	try
        {
    		session = HibernateUtil.getSession();
    		tx = session.beginTransaction();
    		actionTable = ( ActionTable )session.get( ActionTable.class, new Long( id ) );
    		session.flush();
    		tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return actionTable;
    }

    /**
     * pobiera obiekt akcji o wskazanej nazwie
     * @param docClassId identyfikator klasy dokumentów
     * @param actionName nazwa akcji
     * @return obiekt akcji lub null
     */
    public ActionTable getActionInDocClassByName( String docClassId, String actionName )
    {
        log.trace( "******************** getActionInDocClassByName( String docClassId, String actionName ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

        try
        {
            String sQuerry = "select z from ActionTable as z where docclassId = :docclassId and actionName = :actionName";
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Query query = session.createQuery( sQuerry );
            query.setString( "docclassId", docClassId );
            query.setParameter( "actionName", actionName );
            actionTable = (ActionTable)query.uniqueResult();
            session.flush();
            tx.commit();

            return actionTable;
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }

            return null;
        }
    }

    /**
     * pobiera obiekt akcji wskazanej definicji dla wskazanej klasy dokumentów
     * @param docClassId id klasy dokumentów
     * @param sActionSource źródło wyzwalania akcji
     * @param sActionType typ akcji
     * @param sValue pierwsza wartość akcji
     * @param sValue2 druga wartość akcji
     * @return obiekt akcji lub null
     */
    public ActionTable getActionInDocClassByDef( String docClassId, String sActionSource, String sActionType, String sValue, String sValue2 )
    {
        log.trace( "******************** getActionInDocClassByName( String docClassId, String sActionSource, String sActionType, String sValue, String sValue2 ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

        try
        {
            String sQuerry = "select z from ActionTable as z where docclassId = :docclassId and actionSource = :actionSource" +
                    " and actionType = :actionType" + " and actionValue = :actionValue" + " and actionValue2 = :actionValue2";
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Query query = session.createQuery( sQuerry );
            query.setString( "docclassId", docClassId );
            query.setString( "actionSource", sActionSource );
            query.setString( "actionType", sActionType );
            query.setString( "actionValue", sValue );
            query.setString( "actionValue2", sValue2 );
            actionTable = (ActionTable)query.uniqueResult();
            session.flush();
            tx.commit();

            return actionTable;
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }

            return null;
        }
    }

    /**
     * pobiera listę akcji o wskazanym identyfikatorze procesu i źródle odpowiadającym typowi zdarzenia
     * @param id id procesu
     * @param docType typ zdarzenia dokumentu
     * @return lista akcji lub null w razie niepowodzenia
     */
    @SuppressWarnings( "unchecked" )
    public static List<ActionTable> getActionByProcessId( String id, DocumentEventTypes docType )
    {
        log.trace( "******************** getActionByProcessId( String id ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

    	try
        {
            String sQuerry = "select z from ActionTable as z where actionValue = :actionValue and actionsource = :actionsource";
			session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("actionValue", id);
            query.setParameter("actionsource", ActionTable.getSourceName(docType));
            List<ActionTable> records = query.list();
		    session.flush();
		    tx.commit();
            return records;
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return null;
    }

    /**
     * pobiera listę akcji o wskazanym identyfikatorze procesu
     * @param id id procesu
     * @return lista akcji lub null w razie niepowodzenia
     */
    @SuppressWarnings( "unchecked" )
    public static List<ActionTable> getActionByProcessId( String id )
    {
        log.trace( "******************** getActionByProcessId( String id ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

    	try
        {
            String sQuerry = "select z from ActionTable as z where actionValue = :actionValue";
			session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("actionValue", id);
            List<ActionTable> records = query.list();
		    session.flush();
		    tx.commit();
            return records;
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return null;
    }

    /**
     * usuwa akcję
     * @param id identyfikator akcji do usunięcia
     */
    public void deleteAction( String id )
    {
        log.trace( "******************** deleteAction( String id ) ********************" );
        Session session = null;
        Transaction tx = null;
    	try
        {
            String sQuerry = "select z from ActionTable as z where id = :id";
			session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("id", id);
            List<ActionTable> records = query.list();
            for (ActionTable actionTable : records)
            {
            	session.delete(actionTable);
            }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

    /**
     * usuwanie wszystkich akcji danej klasy
     * @param session bieżąca sesja
     * @param docClassId identyfikator klasy dokumentów
     */
    public void deleteActionsForDocClass( Session session, String docClassId )
    {
        log.trace( "************************* deleteActionsForDocClass( Session session, String docClassId ) ********************" );
        String sQuerry = "select z from ActionTable as z where docclassId = :docclassId";
        Query query = session.createQuery(sQuerry);
        query.setString("docclassId", docClassId);
        List<ActionTable> records = query.list();
        for (ActionTable actionTable : records)
        {
        	session.delete(actionTable);
        }
    }

    /**
     * usuwanie wszystkich akcji danej klasy
	 * @param docClassId identyfikator klasy dokumentów
     */
    public void deleteActionsForDocClass( String docClassId )
    {
        log.trace( "******************** deleteActionsForDocClass( String docClassId ) ********************" );
        Session session = null;
        Transaction tx = null;
    	try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            deleteActionsForDocClass( session, docClassId );

            session.flush();
            tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

	/**
	 * stworzenie nowej dedykowanej tabeli indeksów
	 * @param sDocClassId identyfikator klasy dokumentów dla której ma powstać nowa tabela
	 * @return true jeśli operacja się powiodła i false w przeciwnym razie
	 */
	private boolean CreateDocClassTable( String sDocClassId )
    {
        Connection connection = null;
        Statement statement = null;

        try {
            connection = ConnectToDB();
            statement = connection.createStatement();

            String[] batchQueries = NativeDatabase.getImplementation().getCreateDocumentsClassTableQueries(sDocClassId);
            if (batchQueries.length > 1) {
                for (String createQuery : batchQueries) {
                    statement.addBatch(createQuery);
                    log.info("Query: " + createQuery);
                }

                statement.executeBatch();
            }
            else {
                log.info("Query: " + batchQueries[0]);

                statement.executeUpdate(batchQueries[0]);
            }

        } catch (SQLException sqle) {
            log.error(sqle.getMessage(),sqle);

            return false;
        } finally {

            try {
                statement.close();
            } catch (SQLException sqle) {
                log.error(sqle.getMessage(),sqle);
            }
            CloseConnection(connection);
        }

        return true;
    }

	/**
	 * usuwa tabelę zmiennych indeksów dla podanej klasy dokumentów
	 * @param sDocClassId identyfikator klasy dokumentów
	 * @return true jeśli operacja się powiodła i false w przeciwnym razie
	 */
    private boolean DeleteDocClassTable( String sDocClassId )
    {
        boolean bRet = false;
        String sIndecesTable = "pm_idx000"+sDocClassId;
        String sQuerry = null;
        Connection con = null;
        Statement st = null;
        try
        {
            con = ConnectToDB();
            if ( con.isClosed() == false )
            {
                st = con.createStatement();
                ResultSet rs = null;

                log.debug( "Start querry" );
                sQuerry = "DROP TABLE " + sIndecesTable;
                log.debug( "Querry: " + sQuerry );
                st.execute( sQuerry );
                bRet = true;
                log.debug( "End Querry" );
            }
        }catch ( Exception e )
        {
            log.error(e.getMessage(), e);
        }
        finally
        {
            if ( st != null )
            {
                try{
                    st.close();
                }catch(SQLException sqle)
                {
                    log.error(sqle.getMessage(),sqle);
                }
            }
            CloseConnection( con );
            st = null;
            con = null;
        }

        //  deleting sequence
        SimpleQuery simpleQuery = new SimpleQuery( NativeDatabase.getImplementation().
                getDropSequenceQuery( sIndecesTable + "_id_seq" ) );
        simpleQuery.executeUpdate();

        return bRet;
    }

    /**
     * dodaje do tabeli pm_idx000<sDocClassId> kolumnę odpowiadającą zmiennej<br>
     * wykorzystywane przy dodawaniu lub zapisywaniu indeksu
     * @param indexTable obiekt indeksu dla którego ma zostać dodana kolumna
     * @return true jeśli metoda zakończyła się powodzeniem i false w przeciwnym razie
     */
    private boolean AddIndexToDocClassTable( IndexTable indexTable )
    {
        StringBuilder alterQuery = new StringBuilder( "ALTER TABLE pm_idx000" );
        alterQuery.append( indexTable.getDocclassId() );
        alterQuery.append( ' ' );
        alterQuery.append( HibernateUtil.getDialect().getAddColumnString() );
        alterQuery.append( " idx000" );
        alterQuery.append( indexTable.getId() );
        alterQuery.append( ' ' );
        if(indexTable.getIndexType().compareTo("float") == 0){

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName(java.sql.Types.DOUBLE) );

        }else if(indexTable.getIndexType().compareTo("integer") == 0){

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName(java.sql.Types.BIGINT ) );

        }else if(indexTable.getIndexType().compareTo("date") == 0){

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName(java.sql.Types.DATE) );

        }else if(indexTable.getIndexType().compareTo("dateTime") == 0){

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName(java.sql.Types.TIMESTAMP) );

        }else{

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName( java.sql.Types.VARCHAR,
                    NativeDatabase.getImplementation().getVarcharLength(),
                    0, 0 ) );
        }

        SimpleQuery simpleQuery = new SimpleQuery( alterQuery.toString() );
        int result = simpleQuery.executeUpdate();

        if ( result < 0 )
            return false;
        return true;
    }


        
	/**
	 * Drops the index column from the index table of the given document class.
	 * @param sDocClassId document class id
	 * @param sIndexId index id
	 * @return result of closing the connection
	 */
	private boolean DeleteIndexFromDocClassTable( String sDocClassId, String sIndexId ){
		boolean bRet = false;
		String sColumnName = "idx000" + sIndexId;
		final String sIndecesTable = "pm_idx000" + sDocClassId;
		final String sQuerry = "ALTER TABLE " + sIndecesTable +
				" DROP COLUMN " + sColumnName;
		Connection con = null;
		Statement st = null;
		try{
			
			con = ConnectToDB();
			st = con.createStatement();
			log.debug("Start querry" );
			log.debug("Querry: " + sQuerry);
			st.execute( sQuerry );
			if(HibernateUtil.getDatabaseVendor() == DatabaseVendor.DB2) {
				st.execute("CALL SYSPROC.ADMIN_CMD('REORG TABLE " + sIndecesTable +"')");
			}
			bRet = true;
			log.debug("End Querry" );

		}catch( Exception e ){
			log.error( e.getMessage(), e );
		}
		finally{
			try { if (st != null) st.close(); } catch (SQLException sqle) { log.error(sqle.getMessage(), sqle); }
			bRet = CloseConnection( con );
		}
		return bRet;
	}

	public long addLink( LinkTable linkTable ){
		log.trace( "******************** addLink( LinkTable linkTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		long id = 0;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( linkTable );

			id = linkTable.getId();

			session.flush();
			tx.commit();
			return id;
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}

	}

	public long changeLink( LinkTable linkTable ){
		log.trace( "******************** changeLink( LinkTable linkTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.update( linkTable );
			session.flush();
			tx.commit();
			return linkTable.getId();
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}
	}

	public ArrayList GetAllLinks(){
		log.trace( "******************** GetAllLinks() ********************" );
		Session session = null;
		Transaction tx =  null;
		ArrayList array = null;
		String sQuerry ="";
		try{
			sQuerry = "select z from LinkTable as z  " ;
			log.debug( "sQuerry: "  + sQuerry);
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<LinkTable> records = session.createQuery(sQuerry).list();
			session.flush();
	        tx.commit();
			array = (ArrayList) records;
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return array;
	}

	
	@Deprecated
	public LinkTable getLink( String id ) {
		return LinkDAO.getLink(id);

	}

	public LinkTable getLinkByName( String sLinkName ){
		log.trace( "******************** getLinkByName( String sLinkName ) ********************" );
		LinkTable linkTable	= null;
		Session session = null;
		Transaction tx =  null;
		String sQuerry ="";
		try{
			sQuerry = "select z from LinkTable as z where linkName = (:linkName)";

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkName", sLinkName );
			List<LinkTable> records = query.list();
			if( records.size() > 0 ){
				linkTable = records.get( 0 );
			}
			session.flush();
			tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}


		return linkTable;
	}


	public void deleteLink( String id ) {
		log.trace( "******************** deleteLink( String id ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			String sQuerry = "select z from LinkTable as z where id = (:id)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "id", id );
			List<LinkTable> records = query.list();

			for( LinkTable linkTable : records ){
				session.delete( linkTable );
			}
			//deleting indecies for link
			deleteIndeciesForLink( session, id );
			//deleting connections for link
			deleteConnectionsForLink( session, id );
			
			session.flush();
	        tx.commit();

		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}

	//***************************************LINK INDEXES FUNCTIONS **************************************
	public long addLinkIndex( LinkIndexTable linkIndexTable ){
		log.trace( "******************** addLinkIndex( LinkIndexTable linkIndexTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( linkIndexTable );


			session.flush();
			tx.commit();
			return linkIndexTable.getId();
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}

	}
	public long changeLinkIndex( LinkIndexTable linkIndexTable ){
		log.trace( "******************** changeLinkIndex( LinkIndexTable linkIndexTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.update( linkIndexTable );
			session.flush();
			tx.commit();
			return linkIndexTable.getId();
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}
	}

	public ArrayList GetAllLinkIndecies( String linkId ){
		log.trace( "******************** GetAllLinkIndecies( String linkId ) ********************" );
		Session session = null;
		Transaction tx =  null;
		ArrayList array = null;
		String sQuerry ="";
		try{
			sQuerry = "select z from LinkIndexTable as z" +
						" where linkId = (:linkId) " +
						"order by indexOrder";
			log.debug( "sQuerry: "  + sQuerry);
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkId", linkId );
			List<LinkIndexTable> records = query.list();
			session.flush();
	        tx.commit();
			array = (ArrayList) records;
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return array;
	}

	public LinkIndexTable getLinkIndex( String id ) {

		log.trace( "******************** getLinkIndex( String id ) ********************" );
		LinkIndexTable indexTable = null;


		Session session = null;
		Transaction tx =  null;
		try{

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			indexTable = (LinkIndexTable) session.get( LinkIndexTable.class, new Long( id )  );


			session.flush();
			tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}


		return indexTable;
	}

	@SuppressWarnings("unchecked")
	public LinkIndexTable getLinkIndexByName( String sLinkId, String sLinkIndexName ){
		log.trace( "******************** getLinkIndexByName( String sLinkId, String sLinkIndexName ) ********************" );
		LinkIndexTable indexTable = null;
		Session session = null;
		Transaction tx =  null;
		try{
			final String sQuerry = "select z from LinkIndexTable as z " +
									"where linkId = (:linkId) " +
									"and indexName = (:indexName) ";


			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkId", new Long( sLinkId ) );
			query.setParameter( "indexName", sLinkIndexName );
			List<LinkIndexTable> records = query.list();
			if ( records.size() > 0 ){
				indexTable = records.get( 0 );
			}

			session.flush();
			tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
		return indexTable;
	}

	public void deleteLinkIndex( String id ) {
		log.trace( "******************** deleteLinkIndex( String id ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			final String sQuerry = "select z from LinkIndexTable as z where id = (:id)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "id", id );
			List<LinkIndexTable> records = query.list();
			for( LinkIndexTable linkIndexTable : records ){
				session.delete( linkIndexTable );
			}
			//deleting link connections
			deleteLinkConnectionForLinkIndex( session, id );

			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}

	/**
	 * Deletes given indecies for link. It works in given session.
	 * @param session session to work in
	 * @param linkId id of link which indecies we want to delete
	 */
	public void deleteIndeciesForLink( Session session, String linkId ){
		log.trace( "************************* deleteIndeciesForLink( Session session, String linkId ) ********************" );
			String sQuerry = "select z from LinkIndexTable as z" +
			" where linkId = (:linkId)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkId", linkId );
			List<LinkIndexTable> records = query.list();
			for( LinkIndexTable linkIndexTable : records ){
				session.delete( linkIndexTable );
			}
	}
	/**
	 * Deletes given indecies for link. Works with own session.
	 * @param linkId id of link which indecies we want to delete
	 */
	public void deleteIndeciesForLink( String linkId ){
		log.trace( "******************** deleteIndeciesForLink( String linkId ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteIndeciesForLink( session , linkId );
			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}


	//***************************************LINK CONNECTION FUNCTIONS ****************************************************
	public long addLinkConnection( LinkConnectionTable LinkConnectionTable ){
		log.trace( "******************** addLinkConnection( LinkConnectionTable LinkConnectionTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		long id = 0;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( LinkConnectionTable );

			id = LinkConnectionTable.getId();

			session.flush();
			tx.commit();
			return id;
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}

	}
	public long changeLinkConnection( LinkConnectionTable LinkConnectionTable ){
		log.trace( "******************** changeLinkConnection( LinkConnectionTable LinkConnectionTable ) ********************" );
		Session session = null;
		Transaction tx =  null;

		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.update( LinkConnectionTable );
			session.flush();
			tx.commit();
		return LinkConnectionTable.getId();
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
		return -1l;
	}

	public ArrayList GetAllLinkConnections(){
		log.trace( "******************** GetAllLinkConnections() ********************" );
		Session session = null;
		Transaction tx = null;
		String sQuerry ="";
		try
		{
			sQuerry = "select z from LinkConnectionTable as z  " ;
			log.debug( "sQuerry: "  + sQuerry);

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<LinkConnectionTable> records = session.createQuery(sQuerry).list();

			session.flush();
	        tx.commit();
			return ( ArrayList<LinkConnectionTable> )records;
		}
		catch( Exception e )
		{
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return null;
	}
	
	@Deprecated
	public ArrayList GetAllLinkConnectionForLink( String linkId ) {
		return LinkDAO.GetAllLinkConnectionForLink(linkId);
		
	}


	public LinkConnectionTable getLinkConnection( String id ) {
		log.trace( "******************** getLinkConnection( String id ) ********************" );
		LinkConnectionTable linkConnectionTable = null;
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			Object o = session.get( LinkConnectionTable.class, new Long( id )  );
			linkConnectionTable = (LinkConnectionTable)o;

			session.flush();
			tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}


		return linkConnectionTable;
	}
	public LinkConnectionTable getLinkConnectionByName( String sLinkConnectionName ){
		log.trace( "******************** getLinkConnectionByName( String sLinkConnectionName ) ********************" );
		LinkConnectionTable linkConnectionTable = null;
		Session session = null;
		Transaction tx =  null;
		String sQuerry ="";
		try{
			sQuerry = "select z from LinkConnectionTable as z where LinkConnectionName = (:linkConnectionName)";

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkConnectionName", sLinkConnectionName );
			List<LinkConnectionTable> records = query.list();
			if( records.size() > 0 ){
				linkConnectionTable = records.get( 0 );
			}

			session.flush();
			tx.commit();

		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return linkConnectionTable;
	}
	
	public ArrayList getLinkConnectionByLinkIndex( String linkIndexId ){
		log.trace( "******************** getLinkConnectionByLinkIndex( String linkIndexId ) ********************" );
		Session session = null;
		Transaction tx = null;
		String sQuerry ="";
		try
		{
			sQuerry = "select z from LinkConnectionTable as z where linkIndexId = (:linkIndexId)";
			log.debug( "sQuerry: "  + sQuerry);

			session = HibernateUtil.getSession();

			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkIndexId", linkIndexId );
			List<LinkConnectionTable> records = query.list();
	        session.flush();
	        tx.commit();
	        return ( ArrayList<LinkConnectionTable> )records;
		}
		catch( Exception e )
		{
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return null;
	}
	
	public List<LinkConnectionTable> getLinkConnectionByDocumentClassIndex( String indexId ){
		log.trace( "******************** getLinkConnectionByDocumentClassIndex( String indexId ) ********************" );
		Session session = null;
		Transaction tx = null;
		String sQuerry ="";
		try
		{
			sQuerry = "select z from LinkConnectionTable as z where indexId = (:indexId)";
			log.debug( "sQuerry: "  + sQuerry);

			session = HibernateUtil.getSession();

			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "indexId", indexId );
			List<LinkConnectionTable> records = query.list();
	        session.flush();
	        tx.commit();
	        return records;
		}
		catch( Exception e )
		{
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return null;
	}


	public void deleteLinkConnection( String id ) {
		log.trace( "******************** deleteLinkConnection( String id ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			String sQuerry = "select z from LinkConnectionTable as z where id = (:id)";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "id", id );
			List<LinkConnectionTable> records = query.list();
			for( LinkConnectionTable linkConnectionTable : records ){
				session.delete( linkConnectionTable );
			}
			session.flush();
	        tx.commit();
		}catch( Exception e ){
		log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

	}

	/**
	 * Deletes given link connections from link. Works in given session.
	 * @param session session to works in
	 * @param linkId link id which connections we want to delete
	 */
	public void deleteConnectionsForLink( Session session, String linkId ){
		log.trace( "************************* deleteConnectionsForLink( Session session, String linkId ) ********************" );
		String sQuerry = "select z from LinkConnectionTable as z" +
			" where linkId = (:linkId)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkId", linkId );
			List<LinkConnectionTable> records = query.list();
			for( LinkConnectionTable linkConnectionTable : records ){
				session.delete( linkConnectionTable );
			}
	}

	/**
	 * Deletes connections from link. Works with own session.
	 * @param linkId link id which connections we want to delete
	 */
	public void deleteConnectionsForLink( String linkId ){
		log.trace( "******************** deleteConnectionsForLink( String linkId ) ********************" );
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteConnectionsForLink( session , linkId );
			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}

	/**
	 * Deletes link connections from document class. Works in given session.
	 * @param session session to works in
	 * @param docclassId document class id
	 */
	public void deleteLinkConnectionForDocClass( Session session, String docclassId ){
		log.trace( "************************* deleteLinkConnectionForDocClass( Session session, String docclassId ) ********************" );
			final String sQuerry = "select z from LinkConnectionTable as z" +
			" where docClassId = (:docClassId)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "docClassId", docclassId );
			List<LinkConnectionTable> records = query.list();
			for( LinkConnectionTable linkConnectionTable : records ){
				session.delete( linkConnectionTable );
			}
	}

	/**
	 * Deletes link connections from document class. Works in its own session.
	 * @param docclassId document class id which connections we want to delete.
	 */
	public void deleteLinkConnectionForDocClass( String docclassId ){
		log.trace( "******************** deleteLinkConnectionForDocClass( String docclassId ) ********************" );
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteLinkConnectionForDocClass( session , docclassId );
			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}

	/**
	 * Deletes given link connections from link index. Works in given session.
	 * @param session session to works in
	 * @param linkIndexId link index id which connections we want to delete
	 */
	public void deleteLinkConnectionForLinkIndex( Session session, String linkIndexId ){
		log.trace( "******************** deleteLinkConnectionForLinkIndex( Session session, String linkIndexId ) ********************" );
			final String sQuerry = "select z from LinkConnectionTable as z where linkIndexId = (:linkIndexId)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkIndexId", linkIndexId );
			List<LinkConnectionTable> records = query.list();
			if( records.size() > 0 ){
				for( LinkConnectionTable linkConnectionTable : records ){
					session.delete( linkConnectionTable );
				}
			}
	}
	/**
	 * Deletes link connections from link index. Works in its own session.
	 * @param linkIndexId link index id which connections we want to delete.
	 */
	public void deleteLinkConnectionForLinkIndex( String linkIndexId ){
		log.trace( "******************** deleteLinkConnectionForLinkIndex( String linkIndexId ) ********************" );
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteLinkConnectionForLinkIndex( session , linkIndexId );
			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}
	
	//***************************************DOC CLASS CONDITION PROTECTION FUNCTIONS **********************************

	/**
	 * Function is obsolete.     	 
	 * @deprecated   
	 */
	@Deprecated
	public long addDocClassConditionProtection( DocClassConditionProtectionTable docClassConditionProtectionTable ){
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		DocumentProtection dp = this.buildDocumentProtection(docClassConditionProtectionTable);
		dps.createDocumentProtection(dp);
		return dp.getId();
	}
		
	private DocumentProtection buildDocumentProtection(DocClassConditionProtectionTable docClassConditionProtectionTable) {
		@SuppressWarnings("unused")
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		DocumentProtection dp = new DocumentProtection();
		dp.setCondition(docClassConditionProtectionTable.getCondition());
		dp.setConditionType(docClassConditionProtectionTable.getConditionType());
		DocumentClass dc = new DocumentClass(Long.valueOf(docClassConditionProtectionTable.getDocClassId()));
		dp.setDocumentClass(dc);
		dp.setIsGroup(Boolean.valueOf(docClassConditionProtectionTable.getIsGroup()));
		dp.setProtector(docClassConditionProtectionTable.getProtector());
		dp.setUserId(docClassConditionProtectionTable.getUserId());
		return dp;

	}


	//zmienne globalne

	/**
	 *
	 * @param docClassConditionProtectionTable
	 * @return
	 * @deprecated Użyj {@link DocumentProtectionService}
	 */
	@Deprecated
    public long changeDocClassConditionProtection(DocClassConditionProtectionTable docClassConditionProtectionTable)
    {
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		DocumentProtection dp = buildDocumentProtection(docClassConditionProtectionTable);
		dps.updateDocumentProtection(dp);

		return dp.getId();
    }

	/**
     * Metoda usuwa z BD zabezpieczenie klasy dokumentow o podanym id
     *
     * @param docClassConditionProtectionId
     * @return
     * @deprecated Użyj {@link DocumentProtectionService}
     */
	@Deprecated
    public boolean deleteDocClassConditionProtection(String docClassConditionProtectionId)
    {
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		dps.deleteDocumentProtection(Long.valueOf(docClassConditionProtectionId));

		return true;
    }

	@Deprecated
    public int deleteDocClassConditionProtection(String resourceId, boolean isGroup) {
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		return dps.deleteByResource(resourceId, isGroup);
    }

	/**
	 * Metoda zwraca informacje o zabezpieczeniach danego użytkownika w danej klasie dokumentów
	 * @param userId id użytkownika
	 * @param isGroup czy jest to grupa
	 * @param docClassId identyfikator klasy dokumentów
	 * @return lista zabezpieczeń danego użytkownika
	 * @deprecated Użyj {@link DocumentProtectionService}
	 */
	@Deprecated
	public ArrayList GetDocClassConditionProtectionForUser(String userId, String isGroup, String docClassId)
	{
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		List<DocumentProtection> prots = dps.getDocumentProtectionForUser(userId, Boolean.valueOf(isGroup), Long.valueOf(docClassId));
		List<DocClassConditionProtectionTable> records = new ArrayList<>();

		for (DocumentProtection documentProtection : prots) {
			DocClassConditionProtectionTable dcpt = new DocClassConditionProtectionTable(documentProtection);
			records.add(dcpt);
		}

		return (ArrayList) records;
	}

	/**
     * Metoda zwraca wszystkie zabezpieczenia danej klasy dokumentu
     *
     * @param docClassId
     * @return
     * @deprecated Użyj {@link DocumentProtectionService}
     */
	@Deprecated
    public ArrayList GetAllDocClassConditionProtection(String docClassId)
    {
		DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
		List<DocumentProtection> prots = dps.getDocumentProtection(Long.valueOf(docClassId));
		List<DocClassConditionProtectionTable> records = new ArrayList<>();
		for (DocumentProtection documentProtection : prots) {
			DocClassConditionProtectionTable dcpt = new DocClassConditionProtectionTable(documentProtection);
			records.add(dcpt);
		}

		return (ArrayList) records;
    }

	/***********************************************************************************************/
                                    //TABELA Document Template Table//
    /**
     * Metoda zapisuje nowa obiekt typu DocumentTemplateTable do BD
     *
     * @param documentTemplateTable
     * @return
     */

    public long addDocumentTemplate(DocumentTemplateTable documentTemplateTable)
    {
      log.trace( "******************** addDocumentTemplate( DocumentTemplateTable documentTemplateTable ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.save( documentTemplateTable );

        session.flush();
        tx.commit();
        return documentTemplateTable.getId();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda aktualizuje obiekt typu DocumentTemplateTable w BD
     *
     * @param documentTemplateTable
     * @return
     */

    public long changeDocumentTemplate(DocumentTemplateTable documentTemplateTable)
    {
      log.trace( "******************** changeDocumentTemplate( DocumentTemplateTable documentTemplateTable ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.update( documentTemplateTable );

        session.flush();
        tx.commit();
        return documentTemplateTable.getId();

      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda zwraca wszystkie szablony dla wskazanego procesu
     *
     * @param processId
     * @return ArrayList
     */
    public ArrayList GetAllDocumentTemplates(String processId )
    {
      log.trace( "******************** GetAllDocumentTemplates( String processId ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from DocumentTemplateTable as z where processId = (:processId)";
        log.debug( "sQuerry: " + sQuerry );
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("processId", processId);
        List<DocumentTemplateTable> records = query.list();
        session.flush();
        tx.commit();
        return (ArrayList) records;
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return null;
      }
    }

    public DocumentTemplateTable getDocumentTemplate(String id)
    {
      log.trace( "******************** getDocumentTemplate( String id ) ********************" );

      DocumentTemplateTable documentTemplateTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        documentTemplateTable = (DocumentTemplateTable) session.get
                ( DocumentTemplateTable.class, new Long( id ) );
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return documentTemplateTable;
    }

    public DocumentTemplateTable getDocumentTemplateByName(String name)
    {
      log.trace( "******************** getDocumentTemplateByName( String name ) ********************" );

      DocumentTemplateTable documentTemplateTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
    	  String sQuerry = "select z from DocumentTemplateTable as z "
                        + "where ";
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry + " templateName = (:templateName)");
        query.setParameter("templateName", name);
        List<DocumentTemplateTable> records = query.list();

        if( records.size() > 0 ){
          documentTemplateTable = records.get( 0 );
        }
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return documentTemplateTable;
    }

    public void deleteDocumentTemplate(String id)
    {
      log.trace( "******************** deleteDocumentTemplate( String id ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from DocumentTemplateTable as z "
                        + "where id = (:id)";
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("id", id);
        List<DocumentTemplateTable> records = query.list();

        for( DocumentTemplateTable documentTemplateTable : records )
        {
          session.delete( documentTemplateTable );
        }
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
    }

	/***********************************************************************************************/
                                    //TABELA Domain Table//
    /**
     * Metoda zapisuje nowa obiekt typu DomainTable do BD
     *
     * @param domainTable
     * @return
     */

    public long addDomain(DomainTable domainTable)
    {
      log.trace( "******************** addDomain( DomainTable domainTable ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.save( domainTable );

        session.flush();
        tx.commit();
        return domainTable.getId();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda aktualizuje obiekt typu DomainTable w BD
     *
     * @param domainTable
     * @return
     */

    public long changeDomain(DomainTable domainTable)
    {
      log.trace( "******************** changeDomain( DomainTable domainTable ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.update( domainTable );

        session.flush();
        tx.commit();
        return domainTable.getId();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda zwraca listę wszystkich domen
     *
     * @return ArrayList
     */
    public ArrayList GetAllDomains( )
    {
      log.trace( "******************** GetAllDomains() ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from DomainTable as z ";

        log.debug( "sQuerry: " + sQuerry );
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        List<DomainTable> records = session.createQuery(sQuerry).list();

        session.flush();
        tx.commit();
        return (ArrayList) records;
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return null;
      }
    }

    public DomainTable getDomain(String id)
    {
      log.trace( "******************** getDomain( String id ) ********************" );

    	DomainTable domainTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        domainTable = (DomainTable) session.get
                ( DomainTable.class, new Long( id ) );
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return domainTable;
    }

    public DomainTable getDomainByName(String domainName)
    {
      log.trace( "******************** getDomainByName( String domainName ) ********************" );

      	DomainTable domainTable = null;
        Session session = null;
        Transaction tx = null;
        try
        {
          domainName = domainName.toUpperCase();
          String sQuerry = "select z from DomainTable as z "
                          + "where upper(domainName) = (:domainName)";
          session = HibernateUtil.getSession();
          tx = session.beginTransaction();
          Query query = session.createQuery(sQuerry);
          query.setParameter("domainName", domainName);
          List<DomainTable> records = query.list();

          if( records.size() > 0 ){
            domainTable = records.get( 0 );
          }
          session.flush();
          tx.commit();
        }
        catch( Exception e )
        {
          log.error( e.getMessage(), e );
          try
          {
            tx.rollback();
          }
          catch( org.hibernate.HibernateException he )
          {
            log.error( he.getMessage(), he );
          }
        }
        return domainTable;
    }

    public DomainTable getDomainBySpnego(String domainSpnego)
    {
      log.trace( "******************** getDomainByName( String domainName ) ********************" );

      	DomainTable domainTable = null;
        Session session = null;
        Transaction tx = null;
        try
        {
          domainSpnego = domainSpnego.toUpperCase();
          String sQuerry = "select z from DomainTable as z "
                          + "where upper(domainSpnego) = (:domainSpnego)";
          session = HibernateUtil.getSession();
          tx = session.beginTransaction();
          Query query = session.createQuery(sQuerry);
          query.setParameter("domainSpnego", domainSpnego);
          List<DomainTable> records = query.list();

          if( records.size() > 0 ){
            domainTable = records.get( 0 );
          }
          session.flush();
          tx.commit();
        }
        catch( Exception e )
        {
          log.error( e.getMessage(), e );
          try
          {
            tx.rollback();
          }
          catch( org.hibernate.HibernateException he )
          {
            log.error( he.getMessage(), he );
          }
        }
        return domainTable;
    }

    public void deleteDomain(String id)
    {
      log.trace( "******************** deleteDomain( String id ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from DomainTable as z "
                        + "where id = (:id)";
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("id", id);
        List<DomainTable> records = query.list();

        for( DomainTable domainTable : records )
        {
          session.delete( domainTable );
        }
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
    }

    /*****************************************************************************************/
    //obsluga tabeli AdvanceSearchVariableTable
    /**
     * Metoda zapisuje nowa obiekt typu AdvanceSearchVariableTable do BD
     *
     * @param advanceSearchVariableTable
     * @return
     */

    public long addAdvanceSearchVariable(AdvanceSearchVariableTable advanceSearchVariableTable)
    {
      log.trace( "******************** addAdvanceSearchVariable( AdvanceSearchVariableTable advanceSearchVariableTable ) ********************" );
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.save( advanceSearchVariableTable );

        session.flush();
        tx.commit();
        return advanceSearchVariableTable.getId();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    /**
     * Metoda aktualizuje w bazie danych tabele AdvanceSearchVariableTable
     *
     * @param advanceSearchVariableTable
     * @return
     */

    public long changeAdvanceSearchVariable(AdvanceSearchVariableTable advanceSearchVariableTable)
    {
      log.trace( "******************** changeAdvanceSearchVariable( AdvanceSearchVariableTable advanceSearchVariableTable ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();

        session.update( advanceSearchVariableTable );

        session.flush();
        tx.commit();
        return advanceSearchVariableTable.getId();


      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return -1;
      }
    }

    public ArrayList<AdvanceSearchVariableTable> GetAllAdvanceSearchVariableInView(String sViewId)
    {
      log.trace( "******************** GetAllAdvanceSearchVariableInView( String sViewId ) ********************" );

      Session session = null;
      Transaction tx = null;
      try
      {
        String sQuerry = "select z from AdvanceSearchVariableTable as z "
                        + "where viewid = (:viewid) ORDER BY id";

        log.debug( "sQuerry:" + sQuerry );

        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("viewid", sViewId);
        List<AdvanceSearchVariableTable> records = query.list();

        session.flush();
        tx.commit();
        return (ArrayList<AdvanceSearchVariableTable>) records;
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
        return null;
      }
    }

    /**
     * Pobiera z bazy obiekt typu AdvanceSearchVariableTable o danym Id
     *
     * @param id
     * @return
     */
    public AdvanceSearchVariableTable getAdvanceSearchVariable(String id)
    {
      log.trace( "******************** getAdvanceSearchVariable( String id ) ********************" );

      AdvanceSearchVariableTable advanceSearchVariableTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        advanceSearchVariableTable = (AdvanceSearchVariableTable) session.get
                ( AdvanceSearchVariableTable.class, new Long( id ) );
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return advanceSearchVariableTable;
    }

    /**
     * Pobiera z bazy obiekt typu AdvanceSearchVariableTable
     * o danym name i viewId
     *
     * @param sName
     * @param sViewId
     */
    public AdvanceSearchVariableTable getAdvanceSearchVariableByNameAndViewId(String sName, String sViewId)
    {
      log.trace( "******************** getAdvanceSearchVariableByNameAndViewId( String sName, String sViewId ) ********************" );

      AdvanceSearchVariableTable advanceSearchVariableTable = null;
      Session session = null;
      Transaction tx = null;
      try
      {
        if( Tools.isNullOrEmpty(sName) ||
            Tools.isNullOrEmpty(sViewId))
                    throw new Exception("Brak sName lub sViewId");

        String sQuerry = "select z from AdvanceSearchVariableTable as z "
                        + "where name = (:name) and viewid = (:viewid)";
        session = HibernateUtil.getSession();
        tx = session.beginTransaction();
        Query query = session.createQuery(sQuerry);
        query.setParameter("name", sName );
        query.setParameter("viewid", sViewId );
        List<AdvanceSearchVariableTable> records = query.list();
        log.debug( "Ilosc wynikow: " + String.valueOf(records.size()) );

        if( records.size() > 0 ){
          advanceSearchVariableTable = records.get( 0 );
        }
        session.flush();
        tx.commit();
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
        try
        {
          tx.rollback();
        }
        catch( org.hibernate.HibernateException he )
        {
          log.error( he.getMessage(), he );
        }
      }
      return advanceSearchVariableTable;
    }

    /**
     * Usuwa z bazy wszystkie pola
     * zaasocjowane z widokiem o podanym viewId
     *
     * @param viewId
     */
    public void deleteAdvanceSearchVariableForView(final String viewId)
    {
      log.trace( "******************** deleteAdvanceSearchVariableForView( String viewId ) ********************" );
      
      inTransaction(new SessionAwareTransactionCallbackWithoutResult() {
        @Override
		public void doWithSession( Session session ) {
          String sQuerry = "select z from AdvanceSearchVariableTable as z "
        	  + "where viewid = (:viewid)";
          Query query = session.createQuery(sQuerry);
          query.setParameter("viewid", viewId);
          List<AdvanceSearchVariableTable> records = query.list();

          for( AdvanceSearchVariableTable advanceSearchVariableTable : records )
          {
            session.delete( advanceSearchVariableTable );
          }
          session.flush();
        }
      });
    }

    /*****************************************************************************************/
    /**
     * Usuwa dokument z całego archiwum
     * Dokument jest usuwany z tabel indeksowych, z systemu plików oraz z indeksu Lucene
     *
     * @param request
     * @param docClassId
     * @param documentId
     * @return 0 - jeśli wszystko poszło OK <br>
     *         -1 - jeśli nie można pobrać dokumentu
     */
    public int DeleteDocumentFromArchive(HttpServletRequest request, String docClassId, String documentId)
    {
      log.debug( "DeleteDocumentFromArchive(" + docClassId + "," + documentId + ")" );

      //pobranie DocumentData
      DocumentData document = GetDocument( docClassId, documentId );
      if( document == null )
      {
        log.debug( "Document = null; return" );
        return -1;
      }

      //usunięcie wiersza dokumentu z tabeli indeksowej
      if( docClassId == null || !docClassId.matches( "\\d+" ) )
      {
        log.debug( "Invalid docClassId; return" );
        return -1;
      }
      String sIndecesTable = "pm_idx000" + docClassId;
      String sQuerry = "delete from " + sIndecesTable+" where id = ?";

      Connection con = null;
      PreparedStatement st = null;
      try
      {
        con = ConnectToDB();
        if( !con.isClosed() )
        {
          st = con.prepareStatement( sQuerry );
          ResultSet rs = null;
          st.setString( 1, documentId );

          log.debug( "Querry: " + sQuerry );
          st.execute();
          log.debug( "End Querry" );
        }
      }
      catch( Exception e )
      {
        log.error( e.getMessage(), e );
      }
      finally
      {
    	  if(st != null) {
		      try {
		    	  st.close();
		      } catch (SQLException sqle) {
		    	  log.error(sqle.getMessage(), sqle);
		      }	     
    	  }
        
  	    CloseConnection(con);
      }

      //usunięcie plików usuwanego dokumentu z procesów (lista procesów jest pusta)
      ArrayList alAllProcessToChange = new ArrayList();
      for( int j = 0; j < alAllProcessToChange.size(); j++ )
      {
        String sProcessId = (String) alAllProcessToChange.get( j );
        ArrayList alFileIDs = new ArrayList();
        alFileIDs.add(new Long(document.getLFileId()).toString());
        
        Tools.DeleteFileIdsFromProcess(request, alFileIDs, sProcessId);
      }

      Long LFileId = new Long(document.getLFileId());
      FilesManager fm = new FilesManager();
      Files file = fm.GetFile(LFileId);
      //usunięcie z Lucene
      IndexFiles.deleteFile( getDocClass( docClassId ).getDocClassIndexPath(), String.valueOf(LFileId) );

      //usunięcie z systemu plików
      File f = new File(file.getPath() + file.getName());
      f.delete();
      
      //usunięcie z tabeli plików
      fm.deleteFile(file);

      log.debug( "DeleteDocumentFromArchive(" + docClassId + "," + documentId + ") OK" );
      return 0;
    }

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vCountQuery, boolean checkRights )
    {
      return AdavanceProcessSearch(searchVariable,
              sUserName,  limit,   offset,  iSortOrderType,  sSortColumnName,
              vCountQuery,  checkRights,  false, null);
    }//AdavanceProcessSearch

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vCountQuery, boolean checkRights,
                                            boolean isExport )
    {
      return AdavanceProcessSearch(searchVariable,
              sUserName,  limit,   offset,  iSortOrderType,  sSortColumnName,
              vCountQuery,  checkRights, false, null);
    }//AdavanceProcessSearch

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vCountQuery, boolean checkRights,
                                            HttpServletRequest request)
    {
      return AdavanceProcessSearch(searchVariable, sUserName, limit, offset,  iSortOrderType,  sSortColumnName,
              vCountQuery,  checkRights, false,  request);
    }//AdavanceProcessSearch

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vCountQuery, boolean checkRights, boolean isExport,
                                            HttpServletRequest request)
    {
      return AdavanceProcessSearch(searchVariable,
              sUserName,  limit,   offset,  iSortOrderType,  sSortColumnName,
              vCountQuery,  checkRights, false,
              request,  false,  false);

    }//AdavanceProcessSearch

    //advance search process
    public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable,
                                            String sUserName, int limit, int offset, int iSortOrderType,
                                            String sSortColumnName, Vector vQuery, boolean checkRights,
                                            boolean isExport, HttpServletRequest request, 
                                            boolean onlyCount, boolean onlyQuery )
    {
    	return AdavanceProcessSearch(searchVariable,
                sUserName,  limit,   offset, 
                iSortOrderType,  sSortColumnName,
                vQuery,  checkRights, isExport, 
                request,  onlyCount,  onlyQuery, true);
    }//AdavanceProcessSearch

	
	/**
	 * Funkcja analizuje zmienne z listy searchVariable i tworzy
	 * odpowiednie zapytanie SQL.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList<AdvanceSearchResult> AdavanceProcessSearch(AdvanceVariableForm[] searchVariable, String sUserName, int limit, int offset, int iSortOrderType, String sSortColumnName, Vector vQuery, boolean checkRights, boolean isExport, HttpServletRequest request,
			boolean onlyCount, boolean onlyQuery, boolean bSortResults)
	{

		log.trace("********************* AdavanceProcessSearch *********************");

		UserTransaction ut = null;

		try
		{
			ut = Shark.getInstance().createUserTransaction();

			I18N oMessage = new I18N(LocaleContextHolder.getLocale());

			Date dtStart = new Date();

			// mapa typów każdej ze zmiennych
			Map<String, Type> scalars = new HashMap<String, Type>();

			String selectStatement = " processes.id as procid, processdefinitions.processdefinitionid as procDefId ";
			scalars.put("procid", StandardBasicTypes.STRING);
			scalars.put("procDefId", StandardBasicTypes.STRING);

			String nolock = NativeDatabase.getImplementation().getNolock();

			String fromStatement = " processes " + nolock + " ,processdefinitions " + nolock;
			String whereStatment = " processes.processdefinition =  processdefinitions." + NativeDatabase.getSharkObjectIdColumnName() + " ";

			String whereStatment2 = "";
			String sQuery = "";
			String sProcessDefId = "";
			String sIdxProcessTable = "";
			boolean bProcessTableUse = false;
			boolean bTaskTableUse = false;
			boolean bVariableTableUse = false;
			boolean bLoggedUser = false;
			boolean bAcitiveTask = false;
			boolean localeSet = false;
			String locale = LocaleContextHolder.getLocale().getLanguage();

			ArrayList alVariableList = new ArrayList();
			HashMap<String, String> hmProcessVariables = new HashMap<String, String>();
			HashMap<String, String> hmTaskVariables = new HashMap<String, String>();
			HashMap<String, String> hmSubTypeVariables = new HashMap<String, String>();
			HashMap<String, String> hmExTypeVariables = new HashMap<String, String>();
			HashMap<String, String> hmTypeVariables = new HashMap<String, String>();
			Vector<String> vSubProcesses = new Vector<String>();

			hmProcessVariables.put("processType", "processdefinitions.processdefinitionid");
			hmProcessVariables.put("procName", "pm_process_translation.name");
			hmProcessVariables.put("procDescr", "processes.description");
			hmProcessVariables.put("procInitiator", "processes.resourcerequesterid");
			hmProcessVariables.put("procStateSelect", "processstates.name");
			hmProcessVariables.put("procStart", "processes.created");
			hmProcessVariables.put("procFinish", "processes.laststatetime");

			hmTaskVariables.put("taskName", "activities.name");
			hmTaskVariables.put("taskStateSelect", "activitystates.name");
			hmTaskVariables.put("taskUser", "activities.resourceid");
			hmTaskVariables.put("taskStart", "activities.activated");
			hmTaskVariables.put("taskFinish", "activities.laststatetime");

			Map<String, Right> userRights = null;
			List<Map<String, Right>> userGroupRights = new ArrayList<Map<String, Right>>();

			Connection connection = null;
			try {
				connection = DBUtils.connectToDB();
				userRights = Authorization.getResourceRights(connection, sUserName, false);
				List<String> groups = Authorization.GetGroups(connection, sUserName);
				for (String group: groups) {
					userGroupRights.add(Authorization.getResourceRights(connection, group, true));
				}
			} finally {
				DBUtils.closeConnection(connection);
			}

			boolean bAdmin = Authorization.checkRight("System", userRights, userGroupRights) == 0;

			searchVariable = AdvanceSearchVariableTable.withoutExtras(searchVariable);
			String sTaskActive = searchVariable[15].getValue();
			if (sTaskActive != null && sTaskActive.compareToIgnoreCase("on") == 0)
				bAcitiveTask = true;

			sTaskActive = searchVariable[16].getValue();
			if (sTaskActive != null && sTaskActive.compareToIgnoreCase("on") == 0)
				bLoggedUser = true;

			for (int i = 0; i < searchVariable.length; i++)
			{
				if (searchVariable[i] == null)
					break;

				alVariableList.add(searchVariable[i]);

				String sName = searchVariable[i].getName();
				String sValue = searchVariable[i].getValue();
				String sValue2 = searchVariable[i].getValue2();
				String sActive = searchVariable[i].getActive();
				String sSortType = searchVariable[i].getSortType();
				String sUpperCase = searchVariable[i].getUpperCase();
				boolean bUpperCase = false;
				if (!Tools.isNullOrEmpty(sUpperCase))
				{
					if (sUpperCase.compareToIgnoreCase("on") == 0)
						bUpperCase = true;
				}

				if ((sActive != null && sActive.compareToIgnoreCase("on") == 0) || (sValue != null && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null && sValue2.compareToIgnoreCase("") != 0))
				{
					if (i != 5 && i != 15 && i != 16 && selectStatement.compareToIgnoreCase("") != 0)
					{
						String sTemp = selectStatement.trim();
						if (sTemp.endsWith(",") == false)
						{
							selectStatement += " , ";
						}
					}
					if (i <= 8)
					{
						if (bProcessTableUse == false)
						{
							if (! selectStatement.contains("procTempState")) {
								selectStatement += " processstates.name as procTempState, ";
								scalars.put("procTempState", StandardBasicTypes.STRING);
							}
							fromStatement += ", processstates " + nolock;
							whereStatment += " and processes.state = processstates." + NativeDatabase.getSharkObjectIdColumnName() + " ";
							bProcessTableUse = true;
						}
						if (i != 5)
						{

							if (sName.compareToIgnoreCase("procStart") == 0 || sName.compareToIgnoreCase("procFinish") == 0)
							{
								hmTypeVariables.put(sName, "date");

								selectStatement += hmProcessVariables.get(sName) + " as " + sName;
								scalars.put(sName, StandardBasicTypes.LONG);

								sValue = Tools.SetValuesForDefaults(sValue, sUserName);
								sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);

								whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2, hmProcessVariables.get(sName), sValue, sValue2);

							}
							else if (sName.compareToIgnoreCase("processDeadline") == 0)
							{
								String sStateValue = searchVariable[4].getValue();
								if (sStateValue != null && sStateValue.startsWith("open"))
								{
									selectStatement += " " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-processes.limittime as " + sName;
									scalars.put(sName, StandardBasicTypes.LONG);
									whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2, NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()
											+ "-processes.limittime", sValue, sValue2);
								}
								else if (sStateValue != null && sStateValue.startsWith("closed"))
								{
									selectStatement += " processes.laststatetime-processes.limittime " + " as " + sName;
									scalars.put(sName, StandardBasicTypes.LONG);
									whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2, "processes.laststatetime-processes.limittime", sValue, sValue2);
								}
								else
								// niezdefiniowany stan procesu.
								{
									selectStatement += " " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-processes.limittime as " + sName
											+ ", processes.state as deadlineprocstate ";
									scalars.put(sName, StandardBasicTypes.LONG);
									scalars.put("deadlineprocstate", StandardBasicTypes.LONG);
									selectStatement += ", processes.laststatetime-processes.limittime " + " as " + sName + "_close";
									scalars.put(sName + "_close", StandardBasicTypes.LONG);

									if (sValue != null && sValue.compareToIgnoreCase("") != 0)
									{
										whereStatment2 += " and (( processes.laststatetime-processes.limittime > " + sValue + "  AND  processes.state < 1000006 ) OR " + "( processes.laststatetime-processes.limittime > "
												+ sValue + "  AND  processes.state >= 1000006 ))";
									}
									if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0)
									{
										whereStatment2 += " and (( processes.laststatetime-processes.limittime < " + sValue2 + "  AND  processes.state < 1000006 ) OR "
												+ "( processes.laststatetime-processes.limittime < " + sValue2 + "  AND  processes.state >= 1000006 ))";
									}
								}
							}
							else if (sName.equalsIgnoreCase("procName") || sName.equalsIgnoreCase("procDescr"))
							{

								selectStatement += hmProcessVariables.get(sName) + " as " + sName;
								scalars.put(sName, StandardBasicTypes.STRING);

								if (localeSet == false)
								{
									fromStatement += ", pm_process_translation " + nolock;
									whereStatment2 += " and pm_process_translation.processid=processes.id";
									whereStatment2 += " and pm_process_translation.language='" + locale + "' ";
									localeSet = true;
								}

								if (sValue != null && sValue.compareToIgnoreCase("") != 0)
								{
									whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmProcessVariables.get(sName), sValue, bUpperCase);
								}
							}
							else
							{
								if (sName.equalsIgnoreCase("procInitiator"))
								{
									sValue = Tools.SetValuesForDefaults(sValue, sUserName);
								}
								selectStatement += hmProcessVariables.get(sName) + " as " + sName;
								scalars.put(sName, StandardBasicTypes.STRING);
								if (sValue != null && sValue.compareToIgnoreCase("") != 0)
									whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmProcessVariables.get(sName), sValue, bUpperCase);
							}
						}
					}
					else if (i < 15)
					{
						if (bTaskTableUse == false)
						{
							selectStatement += " activities.id as activityid, activities.activitydefinitionid as activitydefinitionid, activities.state as taskState , activities.resourceid as taskTempUser,";
							scalars.put("activityid", StandardBasicTypes.STRING);
							scalars.put("activitydefinitionid", StandardBasicTypes.STRING);
							scalars.put("taskState", StandardBasicTypes.LONG);
							scalars.put("taskTempUser", StandardBasicTypes.STRING);
							fromStatement += " ,activities " + nolock + ",activitystates " + nolock;
							if (whereStatment.compareToIgnoreCase("") != 0)
								whereStatment += " and ";
							whereStatment += " activitystates." + NativeDatabase.getSharkObjectIdColumnName() + " = activities.state and processes.id = activities.processid ";
							bTaskTableUse = true;
						}

						if (sName.compareToIgnoreCase("taskStart") == 0 || sName.compareToIgnoreCase("taskFinish") == 0)
						{
							hmTypeVariables.put(sName, "date");

							selectStatement += hmTaskVariables.get(sName) + " as " + sName;
							scalars.put(sName, StandardBasicTypes.LONG);

							sValue = Tools.SetValuesForDefaults(sValue, sUserName);
							sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);

							whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2, hmTaskVariables.get(sName), sValue, sValue2);

						}
						else if (sName.compareToIgnoreCase("taskDeadline") == 0)
						{
							String timeQuery = "";

							fromStatement += " , deadlines " + nolock;
							whereStatment += " and deadlines.activity = activities." + NativeDatabase.getSharkObjectIdColumnName() + " ";

							String sStateValue = searchVariable[10].getValue();
							if ((sStateValue != null && sStateValue.startsWith("open")) || bAcitiveTask == true)
							{
								selectStatement += " " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-deadlines.timelimit as " + sName;
								scalars.put(sName, StandardBasicTypes.LONG);
								timeQuery = NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-deadlines.timelimit";
							}
							else if (sStateValue != null && sStateValue.startsWith("closed"))
							{
								selectStatement += " activities.laststatetime-deadlines.timelimit " + " as " + sName;
								scalars.put(sName, StandardBasicTypes.LONG);
								timeQuery = "activities.laststatetime-deadlines.timelimit";
							}
							else
							// niezdefiniowany stan zadania
							// akutalnego wystepuacego w procesie
							{
								selectStatement += " " + NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-deadlines.timelimit as " + sName
										+ ", activities.state as deadlinetaskstate ";
								scalars.put(sName, StandardBasicTypes.LONG);
								scalars.put("deadlinetaskstate", StandardBasicTypes.LONG);
								selectStatement += ", activities.laststatetime-deadlines.timelimit " + " as " + sName + "_close";
								scalars.put(sName + "_close", StandardBasicTypes.LONG);
								
								timeQuery = NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart() + "-deadlines.timelimit";
							}
							whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2, timeQuery, sValue, sValue2);
						} else {
							if (i == 11 && bLoggedUser == true) {
								sValue = sUserName;
							}
							if (bAcitiveTask != true || i != 11) {
								if (sName.equalsIgnoreCase("taskUser")) {
									sValue = Tools.SetValuesForDefaults(sValue, sUserName);
								}
								selectStatement += hmTaskVariables.get(sName) + " as " + sName;
								scalars.put(sName, StandardBasicTypes.STRING);
								
								if ("taskStateSelect".equals(sName) && "open%".equals(sValue)) {
									whereStatment2 += " and activities.state <= 1000005 ";
								} else if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
									whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmTaskVariables.get(sName), sValue, bUpperCase);
								}
							}
						}
					}
					else if (i == 17)
					{
						if (bProcessTableUse == false)
						{
							fromStatement += ", processstates " + nolock;
							if (whereStatment.compareToIgnoreCase("") != 0)
								whereStatment += " and ";
							whereStatment += " processes.state = processstates." + NativeDatabase.getSharkObjectIdColumnName() + " ";
							bProcessTableUse = true;
						}
						sIdxProcessTable = GetProcessTypesTable(sValue);
						sProcessDefId = sValue;
						fromStatement += " , " + sIdxProcessTable + " " + nolock;

						if (! selectStatement.contains("procTempState")) {
							selectStatement += " processstates.name as procTempState, ";
							scalars.put("procTempState", StandardBasicTypes.STRING);
						}

						while(selectStatement.trim().endsWith(","))
						{
							selectStatement = selectStatement.substring(0, selectStatement.length()-1);
						}
						
						whereStatment += " and " + sIdxProcessTable + ".processId = processes.id ";
						whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "processdefinitions.processdefinitionid", sValue, bUpperCase);

						WorkflowProcess wp1 = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
						Activities activities = wp1.getActivities();
						for (int p = 0; p < activities.size(); p++)
						{
							Activity act = (Activity) activities.get(p);
							int iType = act.getActivityType();
							String sId = act.getId();
							// typ 3 - podproces
							if (iType == 3)
							{
								log.debug("id = " + sId + "is a subflow");
								vSubProcesses.add(sId);
							}
						}
					}
					else if (i > 17)
					{
						selectStatement += sIdxProcessTable + "." + sName;

						WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
						DataField dataField = wp.getDataField(sName);
						if (dataField != null)
						{
							DataType dtType = dataField.getDataType();
							if (dtType != null)
							{
								String sType = dtType.getDataTypes().getBasicType().getType().toString();
								String sSubType = "";
								ExtendedAttributes variableExtendedAttributes = dataField.getExtendedAttributes();

								hmTypeVariables.put(sName, sType);

								if (variableExtendedAttributes.containsElement("SUBTYPE"))
								{
									ExtendedAttribute ea = variableExtendedAttributes.getFirstExtendedAttributeForName("SUBTYPE");
									sSubType = ea.getVValue();
									log.debug("SubType: " + sSubType);
									hmSubTypeVariables.put(sName, sSubType);
								}

								if (variableExtendedAttributes.containsElement("EXTYPE"))
								{
									ExtendedAttribute ea = variableExtendedAttributes.getFirstExtendedAttributeForName("EXTYPE");
									hmExTypeVariables.put(sName, ea.getVValue());
								}

								sValue = Tools.SetValuesForDefaults(sValue, sUserName);
								sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);

								if (sType.compareToIgnoreCase("STRING") == 0)
								{
									scalars.put(sName, StandardBasicTypes.STRING);
									if (sSubType.compareToIgnoreCase("DATE") == 0)
									{
										if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
											whereStatment2 = Tools.CreatWhere2DateValuesStatement(whereStatment2, sName, sValue, sValue2);
									}
									else if (StringUtils.isNotBlank(sValue))
										whereStatment2 = Tools.CreatWhereStatement(whereStatment2, sName, sValue, bUpperCase);
								}
								else if (sType.compareToIgnoreCase("DATETIME") == 0)
								{
									scalars.put(sName, StandardBasicTypes.STRING);
									if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
										whereStatment2 = Tools.CreatWhere2DateValuesStatement(whereStatment2, sName, sValue, sValue2);
								}
								else if (sType.compareToIgnoreCase("FLOAT") == 0)
								{
									scalars.put(sName, StandardBasicTypes.DOUBLE);
									if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
										whereStatment2 = Tools.CreatWhere2NumericValuesStatement(whereStatment2, sName, sValue, sValue2);
								}
								else if (sType.compareToIgnoreCase("INTEGER") == 0)
								{
									scalars.put(sName, StandardBasicTypes.LONG);
									if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
										whereStatment2 = Tools.CreatWhere2NumericValuesStatement(whereStatment2, sName, sValue, sValue2);
								}
								else
								{
									scalars.put(sName, StandardBasicTypes.STRING);
									if (StringUtils.isNotBlank(sValue) || StringUtils.isNotBlank(sValue2))
										whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2, hmProcessVariables.get(sName), sValue, sValue2);
								}
							}
						}
					}
				}
			}

			if (searchVariable[11] != null)
			{
				String sActive = searchVariable[11].getActive();

				if (bLoggedUser == true && bAcitiveTask != true)
				{
					String sUserFieldValue = sUserName;
					String sName = searchVariable[11].getName();
					if (bTaskTableUse == false)
					{
						bTaskTableUse = true;
						String sTemp = selectStatement.trim();
						if (sTemp.endsWith(",") == false)
							selectStatement += " , ";
						selectStatement += " activities.id as activityid , activities.activitydefinitionid as activitydefinitionid, activities.state as taskState , activities.resourceid as taskTempUser,";
						scalars.put("activityid", StandardBasicTypes.STRING);
						scalars.put("activitydefinitionid", StandardBasicTypes.STRING);
						scalars.put("taskState", StandardBasicTypes.LONG);
						scalars.put("taskTempUser", StandardBasicTypes.STRING);
						fromStatement += " ,activities " + nolock + ", activitystates " + nolock;
						sTemp = whereStatment.trim();
						if (sTemp.compareTo("") != 0)
							whereStatment += " and ";
						whereStatment += " processes.id = activities.processid and activitystates." + NativeDatabase.getSharkObjectIdColumnName() + " = activities.state ";
					}
					if (selectStatement.contains(hmTaskVariables.get(sName) + " as " + sName) == false)
					{
						if (selectStatement.trim().endsWith(",") == false)
							selectStatement += " , ";
						selectStatement += hmTaskVariables.get(sName) + " as " + sName;
						scalars.put(sName, StandardBasicTypes.STRING);
					}
					if (sUserFieldValue != null && sUserFieldValue.compareToIgnoreCase("") != 0)
						whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmTaskVariables.get(sName), sUserFieldValue, false);
				}
				
			}

			if (bAcitiveTask == true)
			{
				if (bTaskTableUse == false)
				{
					bTaskTableUse = true;
					String sTemp = selectStatement.trim();
					if (sTemp.endsWith(",") == false)
						selectStatement += " , ";
					selectStatement += " activities.id as activityid , activities.activitydefinitionid as activitydefinitionid, activities.state as taskState,  ";
					scalars.put("activityid", StandardBasicTypes.STRING);
					scalars.put("activitydefinitionid", StandardBasicTypes.STRING);
					scalars.put("taskState", StandardBasicTypes.LONG);
					fromStatement += " ,activities " + nolock + ", activitystates " + nolock;
					whereStatment += " and processes.id = activities.processid and activitystates." + NativeDatabase.getSharkObjectIdColumnName() + " = activities.state and activities.state < 1000004";
				}
				else
				{
					if (whereStatment.contains("and activities.state < 1000004") == false)
						whereStatment += " and activities.state < 1000004 ";
				}
				String sTemp = selectStatement.trim();
				if (sTemp.endsWith(",") == false)
					selectStatement += " , ";
				selectStatement += " assignmentstable.resourceid as taskUser ";
				scalars.put("taskUser", StandardBasicTypes.STRING);
				fromStatement += ", assignmentstable " + nolock;

				whereStatment += " and assignmentstable.activityid = activities.id  ";

				if (bLoggedUser == true)
				{
					String sName = "taskUser";
					if (sUserName != null && sUserName.compareToIgnoreCase("") != 0)
						whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "assignmentstable.resourceid", sUserName, false);
				}
				else
				{
					String sValue = searchVariable[11].getValue();
					String sUpperCase = searchVariable[11].getUpperCase();
					boolean bUpperCase = false;
					if (!Tools.isNullOrEmpty(sUpperCase))
					{
						if (sUpperCase.compareToIgnoreCase("on") == 0)
							bUpperCase = true;
					}

					if (sValue != null && sValue.compareToIgnoreCase("") != 0)
						whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "assignmentstable.resourceid", sValue, bUpperCase);
				}
			}

			String sTemp = selectStatement.trim();
			if (sTemp.endsWith(","))
				sTemp = sTemp.substring(0, sTemp.length() - 1);

			selectStatement = sTemp;

			if (true == checkRights) {
				StringBuilder accessibleProcesses = new StringBuilder();
				List<org.enhydra.shark.xpdl.elements.Package> packages = SharkFunctions.getPackageManager().getPackages();
				for (org.enhydra.shark.xpdl.elements.Package pack : packages) {
					WorkflowProcesses workflowProcesses = pack.getWorkflowProcesses();
					for (int i = 0; i < workflowProcesses.size(); i++) {
						WorkflowProcess workflowProcess = (WorkflowProcess) workflowProcesses.get(i);
						if (-1 < Authorization.checkRight("System.Workflow.Processes.view." + workflowProcess.getId(), userRights, userGroupRights)) {
							accessibleProcesses.append("'");
							accessibleProcesses.append(workflowProcess.getId());
							accessibleProcesses.append("',");
						}
					}
				}
				if (accessibleProcesses.length() > 0) {
					whereStatment += " and processdefinitions.processdefinitionid in (" + accessibleProcesses.deleteCharAt(accessibleProcesses.length() - 1).toString() + ")";
				}
			}

			if (whereStatment.compareToIgnoreCase("") == 0 && whereStatment2.compareToIgnoreCase("") == 0)
			{
				sQuery = "SELECT '<nr>', count(*) as count FROM ( SELECT Distinct " + selectStatement + " FROM " + fromStatement + " ) sQ1";
			}
			else
			{
				sQuery = "SELECT '<nr>', count(*) as count FROM ( SELECT Distinct " + selectStatement + " FROM " + fromStatement + "WHERE " + whereStatment + whereStatment2
						 + " ) sQ1";
			}
			if (sQuery.contains("activities.id as activityid")) {
				sQuery += " left outer join pm_activity_status pma1 on(sQ1.procid=pma1.process_id and sQ1.activityid=pma1.activity_id) where (pma1.status_is_newest is null or pma1.status_is_newest=";
				sQuery += HibernateUtil.getDialect().toBooleanValueString(true);
				sQuery += ") and (pma1.status_type is null or pma1.status_type<>1)";
			}
			String sSubQuery = sQuery;
			for (int j = 0; j < vSubProcesses.size(); j++)
			{
				String sSubProc = vSubProcesses.get(j);
				String sNewSubQuery = sSubQuery.replace(sProcessDefId, sSubProc);
				sNewSubQuery = sNewSubQuery.replace("<nr>", j + "");
				sQuery += " UNION " + sNewSubQuery;
			}

			
			if (vSubProcesses.size() > 0)
			{
				sQuery = "select sum(count) as count from ( " + sQuery + " ) subQuery ";
			}

			vQuery.add(sQuery);

			if (onlyCount == true)
			{
				return null;
			}

			if (whereStatment.compareToIgnoreCase("") == 0 && whereStatment2.compareToIgnoreCase("") == 0)
			{
				sQuery = "SELECT Distinct " + selectStatement + " FROM " + fromStatement;
			}
			else
			{
				sQuery = "SELECT Distinct " + selectStatement + " FROM " + fromStatement + "WHERE " + whereStatment + whereStatment2;
			}

			AdvanceVariableListComp avc = new AdvanceVariableListComp();
			Collections.sort(alVariableList, avc);

			sSubQuery = sQuery;
			for (int j = 0; j < vSubProcesses.size(); j++)
			{
				String sSubProc = vSubProcesses.get(j);
				String sNewSubQuery = sSubQuery.replace(sProcessDefId, sSubProc);
				sQuery += " UNION " + sNewSubQuery;
			}

			if (sQuery.contains("activities.id as activityid")) {
				sQuery = "select v1.* from ("+sQuery+") v1 left outer join pm_activity_status pma1 on(v1.procid=pma1.process_id and v1.activityid=pma1.activity_id) where (pma1.status_is_newest is null or pma1.status_is_newest=";
				sQuery += HibernateUtil.getDialect().toBooleanValueString(true);
				sQuery += ") and (pma1.status_type is null or pma1.status_type<>1)";
			}

			////////////////////// order by
			List<String> basicSort = new ArrayList<String>();
			boolean bAddOrder = false;
			if (iSortOrderType != 0)
			{
				String sOrderBy = " ORDER BY " + sSortColumnName + " ";
				if (iSortOrderType == 2)
					sOrderBy += "ASC ";
				if (iSortOrderType == 1)
					sOrderBy += "DESC ";

				sQuery += sOrderBy;
				bAddOrder = true;
				basicSort.add(sSortColumnName);
			}

			List<String> additionalSort = new ArrayList<>();
			additionalSort.add("procid");
			
			for (int i = 0; i < alVariableList.size(); i++)
			{
				AdvanceVariableForm var = (AdvanceVariableForm) alVariableList.get(i);
				String sName = var.getName();
				String sSortType = var.getSortType();
				String sActive = var.getActive();
				int iSortPos = var.getPosition();

				if (sSortType != null && sSortType.compareTo("") != 0 && sActive != null && sActive.equals("on"))
				{
					if (basicSort.contains(sName))
						continue;
					
					if (bAddOrder == false)
					{
						sQuery += " ORDER BY ";
						bAddOrder = true;
					}
					else
					{
						sQuery += " , ";
					}

					sQuery += sName + " " + sSortType + " ";
					basicSort.add(sName);
				} else if (StringUtils.isNotBlank(sName) && sActive != null && sActive.equals("on")) {
					additionalSort.add(sName);
				}
			}

			if (bSortResults) {
				for (String order : additionalSort) {
					if (basicSort.contains(order)) {
						continue;
					}
					if (bAddOrder == false) {
						sQuery += " ORDER BY " + order;
						bAddOrder = true;
					} else {
						sQuery += ", " + order;
					}
				}
			}

			log.debug("Query: " + sQuery);

			if (onlyQuery == true)
			{
				vQuery.add(sQuery);
				return null;
			}

			SimpleQuery simpleQuery = new SimpleQuery(sQuery, scalars);

			List<Map<String, Object>> resultList = simpleQuery.list(offset, limit);

			ArrayList<AdvanceSearchResult> alResult = new ArrayList<AdvanceSearchResult>();

			SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
			I18Nxpdl xpdl = null;
			xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
			/**
			 * Cache rights
			 */
			HashMap<String, Integer> processRemovalRights = new HashMap<>(); 

			Map<String, String> usersFullName = new HashMap<>();

			for (Map<String, Object> resultRow : resultList)
			{
				AdvanceSearchResult advanceSearchResult = new AdvanceSearchResult();
				String procid = (String) resultRow.get("procid");
				String procDefId = (String) resultRow.get("procDefId");
				String activityid = "";
				String activityDefId = "";
				String sProcessTaskState = (String) resultRow.get("taskStateSelect");
				if (sProcessTaskState == null) {
					sProcessTaskState = (String) resultRow.get("procStateSelect");
				}
				if (sProcessTaskState == null) {
					sProcessTaskState = "";
				}

				advanceSearchResult.setProcessId(procid);
				advanceSearchResult.setProcessDefinitionId(procDefId);
				if (bTaskTableUse)
				{
					activityid = (String) resultRow.get("activityid");

					advanceSearchResult.setActivityId(activityid);
					activityDefId = (String) resultRow.get("activitydefinitionid");
					advanceSearchResult.setActivityDefinitionId(activityDefId);
				}

				advanceSearchResult.setUserName(sUserName);

				for (int i = 0; i < alVariableList.size(); i++)
				{
					AdvanceSearchResult.AdvanceVariable variable = null;
					AdvanceVariableForm var = (AdvanceVariableForm) alVariableList.get(i);
					String sName;
					if (var.getActive() != null && var.getActive().compareToIgnoreCase("on") == 0)
					{
						sName = var.getName();
						String displayValue = "";
						String sType = "text";
						String sSubType2 = hmSubTypeVariables.get(sName);
						if (!Tools.isNullOrEmpty(sSubType2))
						{
							if (sSubType2.equalsIgnoreCase("DATE"))
							{
								sType = "date";
							}
							else if (sSubType2.equalsIgnoreCase("AMOUNT"))
							{
								sType = "amount";
							}
						}
						else
						{
							String sType2 = hmTypeVariables.get(sName);
							if (!Tools.isNullOrEmpty(sType2))
							{
								if (sType2.equalsIgnoreCase("INTEGER") || sType2.equalsIgnoreCase("FLOAT"))
								{
									sType = "number";
								}
								else if (sType2.equalsIgnoreCase("DATE"))
								{
									sType = "date";
								}
							}
						}

						try
						{
							Object value = resultRow.get(sName);
							String sValue = String.valueOf(value);

							if (value instanceof Long)
							{
								if (sName.compareTo("taskDeadline") == 0 || sName.compareTo("processDeadline") == 0)
								{
									float fTime = ((Long) value).floatValue();
									if (fTime < -4E12 || fTime > 4E12)
									{
										displayValue = "brak";
									}
									else
									{
										Notifications notification = new Notifications();
										Date currTime = new Date();
										float fDeadline = (currTime.getTime() - fTime);
										long lFreeDay = 0;
										lFreeDay = notification.getFreeDayCnt((long) fDeadline, currTime.getTime());

										float fTime1 = 0;
										fTime1 = ((fTime / 1000) / 3600 / 24);
										fTime1 = (float) Math.round(fTime1 * 100) / 100;
										sValue = String.valueOf(fTime1);
										fTime = ((fTime - (86400000 * lFreeDay)) / 1000 / 3600 / 24);
										fTime = (float) Math.round(fTime * 100) / 100;
										sValue = String.valueOf(fTime);
										displayValue = sValue + " (" + fTime + ")";

									}
								}
								else if (sName.compareTo("procStart") == 0 || sName.compareTo("procFinish") == 0 || sName.compareTo("taskStart") == 0 || sName.compareTo("taskFinish") == 0)
								{
									String sState = "closed";
									if (sName.compareToIgnoreCase("taskFinish") == 0)
									{
										if (sProcessTaskState != null)
										{
											sState = sProcessTaskState;
										} else {
											Object state = resultRow.get("taskState");
											if (state != null) {
												sState = state.toString();
											}
										}
									}
									else if (sName.compareToIgnoreCase("procFinish") == 0)
									{
										sState = resultRow.get("procTempState").toString();
									}
									boolean bNoDate = false;
									try
									{
										long lState = new Long(sState);
										if (lState < 1000006)
										{
											displayValue = "n/a";
											sValue = null;
											bNoDate = true;
										}
									}
									catch (Exception e)
									{
										if (sState.startsWith("open"))
										{
											displayValue = "n/a";
											sValue = null;
											bNoDate = true;
										}

									}

									if (bNoDate == false)
									{
										displayValue = sdf.format(new Date((Long) value));
									}
								}
								else
								{
									displayValue = ((Long) value).toString();
								}
							}
							else if (value instanceof Double || "AMOUNT".equals(hmSubTypeVariables.get(sName)) || "FLOAT".equals(hmSubTypeVariables.get(sName)))
							{
								String tempValue = String.valueOf(value).replaceAll(" ", "").replace(PlusWorkflow.decimalSeparator, '.').replace(",", ".");

								if (value == null || StringUtils.isBlank(tempValue))
								{
									tempValue = "0";
								}

								String sSubType = hmSubTypeVariables.get(sName);
								DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(oMessage.getBundle().getLocale());
								decimalFormatSymbols.setDecimalSeparator(PlusWorkflow.decimalSeparator);
								decimalFormatSymbols.setGroupingSeparator(' ');
								Format floatFormat = null;

								if (!Tools.isNullOrEmpty(sSubType) && sSubType.compareTo("AMOUNT") == 0)
								{
									floatFormat = new DecimalFormat("#,##0.00", decimalFormatSymbols);
								}
								else
								{
									floatFormat = new DecimalFormat("#,##0.00#################", decimalFormatSymbols);
								}

								displayValue = floatFormat.format(Double.valueOf(tempValue));
							} else if (value instanceof String) {
								displayValue = (String) value;
							}

							if (displayValue == null)
							{
								displayValue = "";
							}
							else if (sName.compareToIgnoreCase("procStateSelect") == 0)
							{
								displayValue = Tools.ChangeStateName(displayValue, true, oMessage);
							}
							else if (sName.compareToIgnoreCase("taskStateSelect") == 0)
							{
								sProcessTaskState = displayValue;
								displayValue = Tools.ChangeStateName(displayValue, false, oMessage);
							}
							else if (sName.compareToIgnoreCase("processType") == 0)
							{
								String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(displayValue);
								displayValue = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(displayValue).getKey());
							}
							else if (sName.compareToIgnoreCase("procName") == 0)
							{
								if (displayValue.contains("process_name_mask")) {
									String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
									String mainPart = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).forProcessNameMask().getKey());
									displayValue = displayValue.replace("process_name_mask", mainPart);
								}
							}
							else if (sName.compareToIgnoreCase("procDescr") == 0)
							{
								String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
								displayValue = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).getKeyDesc());
							}
							else if (sName.compareToIgnoreCase("taskName") == 0)
							{
								String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(procDefId);
								displayValue = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(procDefId).forActivity(activityDefId).getKey());
							}

							if ("USERNAME".equals(hmExTypeVariables.get(sName)) && StringUtils.isNotBlank(sValue)) {
								try {
									String fullName = usersFullName.get(sValue);
									if (fullName == null) {
										fullName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(ut, sValue);
										usersFullName.put(sValue, fullName);
									}
									displayValue = fullName;
								} catch (BaseException e) {
									log.error(e.getMessage(), e);
								}
							}

							variable = advanceSearchResult.new AdvanceVariable(sName, sValue);
							variable.setPosition(String.valueOf(var.getPosition()));
							variable.setDisplayValue(displayValue);
							variable.setViewname(var.getViewname());
							variable.setType(sType);
						}
						catch (Exception e)
						{
							log.error(e.getMessage(), e);
						}
					}
					if (variable != null)
					{
						String sVarName = variable.getName();
						if (sVarName.compareTo("taskUser") == 0){
							variable.getValue();
						}
						advanceSearchResult.getAlVariables().add(variable);
					}
				}
				if (isExport == false)
				{
					String sLink = "Process";
					if (bTaskTableUse)
					{
						long lState = (Long) resultRow.get("taskState");
						/** jeśli zadanie jest aktywne */
						if (bAcitiveTask == true)
						{
							String sValue = (String) resultRow.get("taskUser");
							if (sValue.compareTo(sUserName) == 0 && lState < 1000004)
							{
								sLink = "<a href=\"ProcesActivity.do?activityId=" + activityid + "&processKey=" + procid + "\">" + oMessage.getString("Wykonaj") + "</a>";
								sLink += " | " + "<a href=\"ShowDetailHistory.do?histActivityId=" + activityid
										+ "&ProcessId=" + procid + "\">" + oMessage.getString("Szczegoly") + "</a>";
							}
							else
							{
								sLink = "<a href=\"ShowDetailHistory.do?histActivityId=" + activityid + "&ProcessId=" + procid + "\">" + oMessage.getString("Szczegoly") + "</a>";
							}
							if (bAdmin == true)
							{
								if (lState < 1000006)
								{
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_anulowac")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"AbortActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
											+ oMessage.getString("Anuluj_zadanie") + "</a>";
								}
								if (lState < 1000004)
								{
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_zawiesic")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"SuspendActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
											+ oMessage.getString("Zawies_zadanie") + "</a>";

								}
								else
								{
									// zadanie (nie proces) jest wstrzymane
									if (lState == 1000005)
									{
										sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\""
												+ oMessage.getString("Czy_na_pewno_chcesz_przywrocic") + "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"ResumeActivity.do?ActivityId="
												+ activityid + "&ProcessId=" + procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>" + oMessage.getString("Przywroc_zadanie")
												+ "</a>";
									}
								}
							}
						}
						else /** Jeśli zadanie nie jest aktywne, czyli przypisane do aktywnego procesu */
						{
							String taskTempUser = (String) resultRow.get("taskTempUser");
							/** jeśli zadanie jest przypisane do zalogowanego użytkownika */
							if (lState < 1000006 && taskTempUser != null && taskTempUser.compareTo(sUserName) == 0 && lState != 1000005)
							{
								sLink = "<a href=\"ProcesActivity.do?activityId=" + activityid + "&processKey=" + procid + "\">" + oMessage.getString("Wykonaj") + "</a>";
								sLink += " | " + "<a href=\"ShowDetailHistory.do?histActivityId=" + activityid
										+ "&ProcessId=" + procid + "\">" + oMessage.getString("Szczegoly") + "</a>";
								if (bAdmin == true)
								{
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_anulowac")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"AbortActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
											+ oMessage.getString("Anuluj_zadanie") + "</a>";
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_zawiesic")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"SuspendActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
											+ oMessage.getString("Zawies_zadanie") + "</a>";
								}
							}
							else
							{
								sLink = "<a href=\"ShowDetailHistory.do?histActivityId=" + activityid + "&ProcessId=" + procid + "\">" + oMessage.getString("Szczegoly") + "</a>";
								/**
								 * Dla wstrzymanych zadan dodajemy link do wznawiania
								 */
								if (lState == 1000005)
								{
									sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_przywrocic")
											+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"ResumeActivity.do?ActivityId=" + activityid + "&ProcessId="
											+ procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>" + oMessage.getString("Przywroc_zadanie")
											+ "</a>";
								}
							}
						}
					}
					else
					{
						String processTempType = (String) resultRow.get("procDefId");
						String procTempState = (String) resultRow.get("procTempState");

						int iRight = -1;

						if (processRemovalRights.get(processTempType) != null) {
							iRight = processRemovalRights.get(processTempType);
						} else {
							iRight = Authorization.checkRight("System.Workflow.Processes.delete." + processTempType, userRights, userGroupRights);
							processRemovalRights.put(processTempType, iRight);
						}

						sLink = "<a href=\"ShowProcessHistory.do?ProcessId=" + procid + "\">" + oMessage.getString("Historia") + "</a>";
						if (iRight == 0)
						{
							if (procTempState != null && procTempState.startsWith("open"))
							{
								sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_anulowac")
										+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"AbortProcess.do?ProcessId=" + procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
										+ oMessage.getString("Anuluj") + "</a>";
							}
							sLink += " | <a href=\"javascript://nop/\" onclick='javascript:return (confirm(\"" + oMessage.getString("Czy_na_pewno_chcesz_usunac")
									+ "?\"))?(new AjaxJspTag.PreFunctionUpdateInvoke({href: \"DeleteProcess.do?ProcessId=" + procid + "\",  preFunction:FreezeScreen(), postFunction: FreezeScreenAndClose(), id: \"page_bg\", evalScripts: true })):(false)'>"
									+ oMessage.getString("Usun") + "</a>";
						}
					}
					advanceSearchResult.setSearchLink(sLink);
				}
				alResult.add(advanceSearchResult);
			}

			ut.commit();

			Date dtEnd = new Date();

			log.debug("AdavanceProcessSearch execute in:" + (dtEnd.getTime() - dtStart.getTime()));

			log.trace("********************** Finish AdavanceProcessSearch **********************");
			return alResult;

		}
		catch (Exception e)
		{
			log.error("Exception: " + e.getLocalizedMessage(), e);
			try
			{
				if (ut != null)
				{
					ut.rollback();
				}
				return null;
			}
			catch (Exception ex)
			{
				log.error(ex.getLocalizedMessage(), ex);
				return null;
			}
		}
		finally
		{
			if (ut != null)
				try
				{
					ut.release();
				}
				catch (Exception e)
				{
					log.error(e.getLocalizedMessage(), e);
				}
		}
	}




    /*Returns the select query built by AdavanceProcessSearch
     **/          
    public String getAdavanceProcessSearchQuery(AdvanceVariableForm[] searchVariable, String sUserName){
        return getAdavanceProcessSearchQuery( searchVariable,  sUserName, true);
        
    }
    public String getAdavanceProcessSearchQuery(AdvanceVariableForm[] searchVariable, String sUserName, boolean bSortResults){
        Vector vQuery=new Vector();
        AdavanceProcessSearch(searchVariable, sUserName, 0, 0, 0 , "", vQuery, false, false, null, false, true, bSortResults);  
        String sQuery = (String)vQuery.get(1);                
        return sQuery;
    }
    
    /*Return size of the result by the same criteria as in AdavanceProcessSearch
     *
     *  
     **/
    public int getSizeAdavanceProcessSearch(AdvanceVariableForm[] searchVariable, String sUserName){    
        Vector vQuery=new Vector();
        /*call query maker with only count vector*/
        AdavanceProcessSearch(searchVariable, sUserName, 0, 0, 0 , "", vQuery, false, false, null, true, false);  
        String sCountQuery = (String)vQuery.get(0);                
        int count = getSizeAdavanceProcessSearch(searchVariable, sUserName, sCountQuery);
        return count;
    }
    
    /**
     * This method allow to count the rows,
     * it uses directly the count query
     * @param searchVariable
     * @param sUserName
     * @param sCountQuery
     * @return number of rows
     */
    public int getSizeAdavanceProcessSearch(AdvanceVariableForm[] searchVariable, String sUserName, String sCountQuery){    
        Logger testlog=Logger.getLogger("TestLog");
        log.trace("******************************getSizeAdavanceProcessSearch********************");
        Connection con=null;
        Statement st=null;
        try
        { 
                Date dtStart=new Date();
                ResultSet rs;                    
                int iCount=0;
                String sQuery=sCountQuery;        
                con=ConnectToDB();            
                List<String> returnList = new ArrayList<String>();

                if(con.isClosed()==false)
                {
                     st=con.createStatement();
                     rs=null;
                     SimpleDateFormat sd=new SimpleDateFormat(CONST_DATEFORMAT);            

                    log.debug("Start querry");
                    log.debug("Querry: "+sQuery);
                     rs= ExecuteQuery(sQuery, st);
                     log.debug("End Querry");


                    while(rs.next())
                    {  
                        iCount=rs.getInt("count");
                    }
                    rs.close();	
                    st.close();		
                }
                Date dtEnd=new Date();

                testlog.debug("getSizeAdavanceProcessSearch execute in:"+(dtEnd.getTime()-dtStart.getTime()));
                log.trace("****************************** Finish getSizeAdavanceProcessSearch**********************");
                return iCount;

        }
        catch(Exception e)
        {
            log.error("Exception:"+e.getLocalizedMessage());
        }
        finally
        {
            if (st != null){
                try {
                    st.close();
                } catch (SQLException sqle) {
                    log.error(sqle.getMessage(), sqle);
                }
            }
            CloseConnection(con);    	
        }
        return 0;
     }

@Deprecated
	public String GetQueryForUserView(AdvanceVariableForm[] searchVariable,
			String sUserName,int limit,int offset,int iSortOrderType,String sSortColumnName, Vector vCountQuery) {
            return GetQueryForUserView(searchVariable,sUserName,limit,offset,iSortOrderType,sSortColumnName,vCountQuery,false);
        }	
        

    @Deprecated
    public String GetQueryForUserView(AdvanceVariableForm[] searchVariable,
            String sUserName,
            int limit, int offset,
            int iSortOrderType,
            String sSortColumnName,
            Vector vCountQuery,
            boolean checkRights)
    {
        log.trace("******************************GetQueryForUserView********************");

        try
        {
            I18N i18n;
            Date dCurrentDate;

            String selectStatement = " processes.id as procid ";
            String nolock = NativeDatabase.getImplementation().getNolock();
            String fromStatement = " processes " + nolock;
            String whereStatment = ""; /* ROOT_CONDITION */
            String whereStatment2 = ""; /* ONLY USER INPUT CONDITION`S*/
            String sQuery = ""; /* FINAL QUERY */
            String sProcessDefId=""; /* Process DEFINITION ID */
            String sIdxProcessTable=""; /*  DataTable IDX*/
            String sTemp = "";
            boolean bProcessTableUse = false;
            boolean bTaskTableUse = false;
            boolean bVariableTableUse = false;
            boolean bLoggedUser = false;
            boolean bAcitiveTask = false;
            ArrayList alVariableList = new ArrayList();
            HashMap<String,String> hmProcessVariables = new HashMap<String,String>();
            HashMap<String,String> hmTaskVariables = new HashMap<String,String>();
            Vector<String> vSubProcesses = new Vector<String>();

            i18n = new I18N(LocaleContextHolder.getLocale());
            dCurrentDate = new Date();

            hmProcessVariables.put("processType", "processdefinitions.processdefinitionid");
            hmProcessVariables.put("procName", "processes.name");
            hmProcessVariables.put("procDescr", "processes.description");
            hmProcessVariables.put("procInitiator", "processes.resourcerequesterid");
            hmProcessVariables.put("procStateSelect", "processstates.name");
            hmProcessVariables.put("procStart", "processes.created");
            hmProcessVariables.put("procFinish", "processes.laststatetime");

            hmTaskVariables.put("taskName", "activities.name");
            hmTaskVariables.put("taskStateSelect", "activitystates.name");
            hmTaskVariables.put("taskUser", "activities.resourceid");
            hmTaskVariables.put("taskStart", "activities.activated");
            hmTaskVariables.put("taskFinish", "activities.laststatetime");

            boolean bAdmin = false;
            String sSystemRight = "System";
            int iAdmRight = Authorization.CheckRight(sSystemRight, sUserName, false);
            if(iAdmRight == 0)
                bAdmin = true;

            String sTaskActive = searchVariable[15].getValue();
            if (sTaskActive != null
                    && sTaskActive.compareToIgnoreCase("on") == 0)
            {
                bAcitiveTask = true;
            }

            sTaskActive = searchVariable[16].getValue();
            if (sTaskActive != null
                    && sTaskActive.compareToIgnoreCase("on") == 0)
            {
                bLoggedUser = true;
            }

            for(int i = 0; i < searchVariable.length; i++)
            {
                if(searchVariable[i] == null)
                    break;

                alVariableList.add(searchVariable[i]);
                String sName = searchVariable[i].getName();
                String sValue = searchVariable[i].getValue();
                String sValue2 = searchVariable[i].getValue2();
                String sActive = searchVariable[i].getActive();
                String sSortType = searchVariable[i].getSortType();
                String sUpperCase = searchVariable[i].getUpperCase();
                boolean bUpperCase = false;
                if(!Tools.isNullOrEmpty(sUpperCase) &&
                    sUpperCase.compareToIgnoreCase("on") == 0)
                    bUpperCase = true;
                if((sActive != null
                        && sActive.compareToIgnoreCase("on") == 0)
                        || (sValue != null
                        && sValue.compareToIgnoreCase("") != 0)
                        || (sValue2 != null
                        && sValue2.compareToIgnoreCase("") != 0))
                {
                    if(i != 5
                            && i != 15
                            && i != 16
                            && selectStatement.compareToIgnoreCase("") != 0)
                    {
                        sTemp = selectStatement.trim();

                        if(!sTemp.endsWith(","))
                            selectStatement += " , ";
                    }

                    if(i <= 8)
                    {
                        if(!bProcessTableUse)
                        {
                            if(!selectStatement.contains("procDefId")) {
                                selectStatement += " processdefinitions.processdefinitionid as procDefId , processstates.name as procTempState, ";
                            }
                            fromStatement += " ," +
                                    "processdefinitions "
                                    + nolock + ", " +
                                    "processstates " + nolock ;
                            whereStatment += " processes.state = processstates."+NativeDatabase.getSharkObjectIdColumnName()
                                    + " and processes.processdefinition =  processdefinitions."
                                    + NativeDatabase.getSharkObjectIdColumnName() + " ";
                            bProcessTableUse = true;
                        }

                        if(i == 5)
                        {
                            //do nothing
                        }
                        else if(sName.compareToIgnoreCase("procStart") == 0 || sName
                                .compareToIgnoreCase("procFinish") == 0)
                        {
                            sValue = Tools.SetValuesForDefaults(sValue, sUserName);
                            sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);
                            selectStatement += hmProcessVariables.get(sName) + " as " + sName;
                            whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2,
                                    hmProcessVariables.get(sName), sValue, sValue2);
                        }
                        else if(sName.compareToIgnoreCase("processDeadline") == 0) {
                            // musimy sprawdzic jaki stan procesu
                            String sStateValue = searchVariable[4].getValue();
                            
                            
                            if(sStateValue != null
                                && sStateValue.startsWith("open") )
                        	{
                        		selectStatement += " " +
                        				NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                        				"-processes.limittime as " + sName;
                        		whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2,
                                    NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                    "-processes.limittime", sValue, sValue2);
                        	}
                            else if(sStateValue != null
        		                      && sStateValue.startsWith("closed"))
                            {
                        		selectStatement += " " +
                        				"processes.laststatetime-processes.limittime " +
                        				" as " + sName;
                        		whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2,
                        				"processes.laststatetime-processes.limittime", sValue, sValue2);
                            }
                            else {// wszystkie || active i nie end
                                selectStatement += " " +
                                        NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                        "-processes.limittime as " + sName+", processes.state as deadlineprocstate ";
                                // teraz dla processow zakmnietych
                                selectStatement += ", " +
                                        "processes.laststatetime-processes.limittime " +
                                        " as " + sName+"_close";
                                // dopiszemy jeszcze warunki, ale bez mieszania ifow
                                if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
                                    whereStatment2 += " and ((" + " processes.laststatetime-processes.limittime > "+ sValue+"  AND  processes.state < 1000006" + " ) OR ("+" processes.laststatetime-processes.limittime > "+ sValue+"  AND  processes.state >= 1000006 ))";
                                }
                                if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0) {
                                    whereStatment2 += " and ((" + " processes.laststatetime-processes.limittime < "+ sValue2 + "  AND  processes.state < 1000006" + " ) OR ("+" processes.laststatetime-processes.limittime < "+ sValue2 +"  AND  processes.state >= 1000006 ))";
                                }

                            }
                        }
                        else
                        {
                            selectStatement += hmProcessVariables.get(sName) + " as " + sName;
                            if(sValue != null && sValue.compareToIgnoreCase("") != 0)
                                whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmProcessVariables.get(sName), sValue, bUpperCase);
                        }
                    }
                    else if(i < 15)
                    {
                        if(!bTaskTableUse)
                        {
                            selectStatement += " activities.id as activityid , activities.state as taskState , activities.resourceid as taskTempUser,";
                            fromStatement += " ," +
                                    "activities " + nolock + "," +
                                    "activitystates " + nolock ;
                            if(whereStatment.compareToIgnoreCase("") != 0)
                                whereStatment += " and ";
                            whereStatment += " activitystates."+NativeDatabase.getSharkObjectIdColumnName()
                                    + " = activities.state and processes.id = activities.processid ";
                            bTaskTableUse = true;
                        }

                        if(sName.compareToIgnoreCase("taskStart") == 0 || sName
                                .compareToIgnoreCase("taskFinish") == 0)
                        {
                            sValue = Tools.SetValuesForDefaults(sValue, sUserName);
                            sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);
                            selectStatement += hmTaskVariables.get(sName) + " as " + sName;
                            whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2,
                                    hmTaskVariables.get(sName), sValue, sValue2);
                        }
                        else if(sName.compareToIgnoreCase("taskDeadline") == 0) {
                            fromStatement += " , " + "deadlines " + nolock;
                            whereStatment += " and deadlines.activity = activities."+NativeDatabase.getSharkObjectIdColumnName() + " ";
                            // musimy sprawdzic jaki stan procesu
                            String sStateValue = searchVariable[10].getValue();
                            if ((sStateValue != null && sStateValue.startsWith("open")) || bAcitiveTask) {
                                selectStatement += " " +
                                        NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                        "-deadlines.timelimit as " + sName;
                                whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2,
                                        NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                                "-deadlines.timelimit", sValue, sValue2);
                            }
                            else if (sStateValue != null
                                    && sStateValue.startsWith("closed"))
                            {
                                selectStatement += " " +
                                        "activities.laststatetime-deadlines.timelimit " +
                                        " as " + sName;
                                whereStatment2 = Tools.CreatWhere2DeadlineValuesStatement(whereStatment2,
                                        "activities.laststatetime-deadlines.timelimit", sValue, sValue2);
                            }
                            else {// wszystkie || active i nie end
                                selectStatement += " " +
                                        NativeDatabase.getImplementation().getCurrentTimestampInMillisecondsQueryPart()+
                                        "-deadlines.timelimit as " + sName+", activities.state as deadlinetaskstate ";
                                // teraz dla taskow z bieżących zakmnietych
                                selectStatement += ", " +
                                        "activities.laststatetime-deadlines.timelimit " +
                                        " as " + sName+"_close";
                                // dopiszemy jeszcze warunki, ale bez mieszania ifow
                                if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
                                    whereStatment2 += " and ((" + " activities.laststatetime-deadlines.timelimit > "+ sValue+"  AND  activities.state < 1000006" + " ) OR ("+" activities.laststatetime-deadlines.timelimit > "+ sValue+"  AND  activities.state >= 1000006 ))";
                                }
                                if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0) {
                                    whereStatment2 += " and ((" + " activities.laststatetime-deadlines.timelimit < "+ sValue2 + "  AND  activities.state < 1000006" + " ) OR ("+" activities.laststatetime-deadlines.timelimit < "+ sValue2 +"  AND  activities.state >= 1000006 ))";
                                }

                            }
                        }
                        else
                        {
                            if(i == 11
                                    && bLoggedUser)
                                sValue = sUserName;

                            if(!bAcitiveTask
                                    || i != 11)
                            {
                                selectStatement += hmTaskVariables.get(sName) + " as " + sName;
                                if(sValue != null && sValue.compareToIgnoreCase("") != 0)
                                    whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmTaskVariables.get(sName), sValue, bUpperCase);
                            }
                        }
                    }
                    else if(i == 17) // kolumna procDefId
                    {
                        // musimy poszukać databases id
                        if(!bProcessTableUse)
                        {
                            fromStatement += " ," +
                                    "processdefinitions "
                                    + nolock + ", "+
                                    "processstates " + nolock ;
                            if(whereStatment.compareToIgnoreCase("") != 0)
                                whereStatment += " and ";
                            whereStatment += " processes.state = processstates."+NativeDatabase.getSharkObjectIdColumnName()
                                    + " and processes.processdefinition =  processdefinitions."
                                    + NativeDatabase.getSharkObjectIdColumnName() + " ";
                            bProcessTableUse = true;
                        }
                        sIdxProcessTable = GetProcessTypesTable(sValue);
                        sProcessDefId=sValue;
                        fromStatement += " , "+sIdxProcessTable +" "+ nolock;
                        if(!selectStatement.contains("procDefId")) {
                            selectStatement += " processdefinitions.processdefinitionid as procDefId , processstates.name as procTempState, ";
                        }
                        while (selectStatement.trim().endsWith(",")) {
                            selectStatement = selectStatement.substring(0, selectStatement.length()-1);
                        }

                        whereStatment += " and "+sIdxProcessTable+".processId = processes.id ";
                        whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "processdefinitions.processdefinitionid",
                                sValue, bUpperCase);
                        // trzebaby sprawdzic przeszukiwanie subprocessow, czy zadziala
                        WorkflowProcess wp1 = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
                        Activities activities = wp1.getActivities();
                        for(int p = 0; p < activities.size(); p++) {
                            Activity act =  (Activity)activities.get(p);
                            int iType = act.getActivityType();
                            String sId = act.getId();
                            // activity type 3 is a subflow
                            if (iType == 3) {
                                log.debug("id = " + sId + "is a subflow");
                                vSubProcesses.add(sId);
                            }
                        }
                    }
                    else if(i > 17)
                    {
                        selectStatement += sIdxProcessTable + "."+ sName;
                        WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(sProcessDefId);
                        DataField dataField  =  wp.getDataField(sName);
                        if (dataField != null) {
                            DataType dtType = dataField.getDataType();
                            if (dtType != null) {

                                //Type
                                String sType = dtType.getDataTypes().getBasicType().getType().toString();
                                String sSubType = "";
                                ExtendedAttributes variableExtendedAttributes = dataField.getExtendedAttributes();
                                if ( variableExtendedAttributes.containsElement( "SUBTYPE" ) ) {
                                    ExtendedAttribute ea = variableExtendedAttributes.getFirstExtendedAttributeForName( "SUBTYPE" );
                                    sSubType = ea.getVValue();
                                    log.debug("SubType: "+sSubType);
                                }

                                sValue = Tools.SetValuesForDefaults(sValue, sUserName);
                                sValue2 = Tools.SetValuesForDefaults(sValue2, sUserName);
                                if(sType.compareToIgnoreCase("STRING")==0) {
                                    if(sSubType.compareToIgnoreCase("DATE")==0) {
                                        if ((sValue != null
                                                && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null
                                                && sValue2.compareToIgnoreCase("") != 0)) {
                                            whereStatment2 = Tools.CreatWhere2DateValuesStatement(whereStatment2, sName, sValue, sValue2);
                                        }
                                    }
                                    else {
                                        if (sValue != null
                                                && sValue.compareToIgnoreCase("") != 0)
                                            whereStatment2 = Tools.CreatWhereStatement(whereStatment2, sName, sValue, bUpperCase);
                                    }
                                }else if(sType.compareToIgnoreCase("FLOAT")==0){
                                    if ((sValue != null
                                            && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null
                                            && sValue2.compareToIgnoreCase("") != 0)) {
                                        whereStatment2 = Tools.CreatWhere2NumericValuesStatement(whereStatment2, sName, sValue, sValue2);
                                    }
                                }
                                else if(sType.compareToIgnoreCase("INTEGER")==0){
                                    if ((sValue != null
                                            && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null
                                            && sValue2.compareToIgnoreCase("") != 0)) {
                                        whereStatment2 = Tools.CreatWhere2NumericValuesStatement(whereStatment2, sName, sValue, sValue2);
                                    }
                                }
                                else{
                                    if ((sValue != null
                                            && sValue.compareToIgnoreCase("") != 0) || (sValue2 != null
                                            && sValue2.compareToIgnoreCase("") != 0)) {
                                        whereStatment2 = Tools.CreatWhere2ValuesStatement(whereStatment2, hmProcessVariables.get(sName), sValue, sValue2);
                                    }

                                }
                            }
                        }
                    }
                }
            }
            //jeśli użytkownik loguje się dodatkowo wyświetlamy tylko jemu przypisane Taski o ile wcześniej nie zostało
            //przypisane przez użytkownika wyswietlanie uzytkownika
            if (searchVariable[11] != null) {
                String sActiveUserField = searchVariable[11].getActive();
                if (bLoggedUser &&
                        !bAcitiveTask) {
                    String sUserFieldValue = sUserName;
                    String sName = searchVariable[11].getName();
                    if (!bTaskTableUse) {
                        bTaskTableUse = true;
                        sTemp = selectStatement.trim();
                        if (!sTemp.endsWith(",")) {
                            selectStatement += " , ";
                        }
                        selectStatement += " activities.id as activityid , activities.state as taskState , activities.resourceid as taskTempUser,";
                        fromStatement += " ," +
                                "activities " + nolock + ", " +
                                "activitystates " + nolock;
                        sTemp = whereStatment.trim();
                        if (sTemp.compareTo("") != 0) {
                            whereStatment += " and ";
                        }
                        whereStatment += " processes.id = activities.processid and activitystates."+NativeDatabase.getSharkObjectIdColumnName()
                                + " = activities.state ";
                    }
                    if (!selectStatement.trim().endsWith(","))
                        selectStatement +=" , ";
                    selectStatement += hmTaskVariables.get(sName) + " as " + sName;
                    if (sUserFieldValue != null
                            && sUserFieldValue.compareToIgnoreCase("") != 0)
                        whereStatment2 = Tools.CreatWhereStatement(whereStatment2, hmTaskVariables.get(sName), sUserFieldValue, false);
                }
            }

            if(bAcitiveTask)
            {
                if(!bTaskTableUse) {
                    bTaskTableUse = true;
                    sTemp = selectStatement.trim();
                    if (!sTemp.endsWith(",")) {
                        selectStatement += " , ";
                    }
                    selectStatement += " activities.id as activityid , activities.state as taskState,  ";
                    fromStatement += " ," + "activities " + nolock + ", " +
                            "activitystates " + nolock;
                    whereStatment += " and processes.id = activities.processid and activitystates."+NativeDatabase.getSharkObjectIdColumnName()
                            + " = activities.state ";
                }
                sTemp = selectStatement.trim();
                if (!sTemp.endsWith(",")) {
                    selectStatement += " , ";
                }
                selectStatement += " assignmentstable.resourceid as taskUser ";
                fromStatement += ", "+"assignmentstable " + nolock;
                whereStatment += " and assignmentstable.activityid = activities.id  ";
                if(bLoggedUser) {
                    String sName = "taskUser";
                    if (sUserName != null
                            && sUserName.compareToIgnoreCase("") != 0)
                        whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "assignmentstable.resourceid", sUserName, false);
                }
                else {
                    String sValue = searchVariable[11].getValue();
                    String sUpperCase = searchVariable[11].getUpperCase();
                    boolean bUpperCase = false;
                    if(!Tools.isNullOrEmpty(sUpperCase) &&
                        sUpperCase.compareToIgnoreCase("on") == 0)
                        bUpperCase = true;

                    if (sValue != null
                            && sValue.compareToIgnoreCase("") != 0) {
                        whereStatment2 = Tools.CreatWhereStatement(whereStatment2, "assignmentstable.resourceid", sValue, bUpperCase);
                    }
                }
            }

            sTemp = selectStatement.trim();
            if(sTemp.endsWith(","))
                sTemp = sTemp.substring(0, sTemp.length() - 1);
            selectStatement = sTemp;

            if(true == checkRights)
            {
                Connection connection = null;
                try
                {
                    connection = ConnectToDB();

                    StringBuilder accessibleProcesses = new StringBuilder();

                    /** Get list of all processes */
                    List<org.enhydra.shark.xpdl.elements.Package> packages = SharkFunctions.getPackageManager().getPackages();
                    for (org.enhydra.shark.xpdl.elements.Package pack : packages) {
                        /** Get list of processes from specific package */
                        WorkflowProcesses workflowProcesses = pack.getWorkflowProcesses();
                        for(int i = 0; i < workflowProcesses.size(); i++)
                        {
                            /** Access rights for specific process are checked every time :( */
                            WorkflowProcess workflowProcess = (WorkflowProcess) workflowProcesses.get(i);
                            if(-1 < Authorization.CheckRight("System.Workflow.Processes.view." + workflowProcess.getId(), sUserName, false, connection))
                            {
                                accessibleProcesses.append("'");
                                accessibleProcesses.append(workflowProcess.getId());
                                accessibleProcesses.append("',");
                            }
                        }
                    }

                    if (accessibleProcesses.length() > 0)
                    {
                        whereStatment += " and "+ "processdefinitions.processdefinitionid" + " in (" +
                                (accessibleProcesses.deleteCharAt(accessibleProcesses.length()-1)).toString() + ")";
                        if (false == fromStatement.contains("processdefinitions"))
                        {
                            fromStatement += ", "+"processdefinitions " + nolock;
                        }

                        if (false == whereStatment.contains("processes.processdefinition =  processdefinitions." + NativeDatabase.getSharkObjectIdColumnName()))
                        {
                            whereStatment += " and processes.processdefinition =  processdefinitions."
                                    + NativeDatabase.getSharkObjectIdColumnName() + " ";
                        }
                    }
                }
                finally
                {
                    CloseConnection(connection);
                    connection = null;
                }
            }

            if(whereStatment.compareToIgnoreCase("") == 0 &&
               whereStatment2.compareToIgnoreCase("") == 0)
               sQuery = "SELECT " + "'<nr>'" + ", count(*) as count FROM ( SELECT Distinct " + selectStatement + " FROM " + fromStatement + " ) sQ1";
            else
               sQuery = "SELECT " + "'<nr>'" + ", count(*) as count FROM ( SELECT Distinct " + selectStatement + " FROM " + fromStatement + "WHERE " + whereStatment + whereStatment2 + " ) sQ1";
            if (sQuery.contains("activities.id as activityid")) {
                sQuery += " left outer join pm_activity_status pma1 "+nolock+" " +
                "on(sQ1.procid=pma1.process_id and sQ1.activityid=pma1.activity_id) " +
                "where (pma1.status_is_newest is null or pma1.status_is_newest="+ HibernateUtil.getDialect().toBooleanValueString(true) + ") " +
                "and (pma1.status_type is null or pma1.status_type<>1)";
            }

            String sSubQuery = sQuery;
            for (int j=0; j < vSubProcesses.size(); j++) {
                 String sSubProc = vSubProcesses.get(j);
                 String sNewSubQuery = sSubQuery.replace(sProcessDefId, sSubProc); // easiest way
                 sNewSubQuery = sNewSubQuery.replace("<nr>", j+"");
                 sQuery += " UNION " + sNewSubQuery;

            }
            if (vSubProcesses.size() > 0)  {
                sQuery = "select sum(count) as count from ( "+sQuery+" ) subQuery ";
            }
            vCountQuery.add(sQuery);

            if(whereStatment.compareToIgnoreCase("") == 0 &&
               whereStatment2.compareToIgnoreCase("") == 0)
               sQuery = "SELECT Distinct " + selectStatement + " FROM " + fromStatement;
            else
               sQuery = "SELECT Distinct " + selectStatement + " FROM " + fromStatement + "WHERE " + whereStatment + whereStatment2;

            AdvanceVariableListComp avc = new AdvanceVariableListComp();
            Collections.sort(alVariableList,avc);

            sSubQuery = sQuery;
            for (int j=0; j < vSubProcesses.size(); j++) {
                String sSubProc = vSubProcesses.get(j);
                String sNewSubQuery = sSubQuery.replace(sProcessDefId, sSubProc);
                sQuery += " UNION " + sNewSubQuery;
            }

            String sOrderBy = "";

            if(iSortOrderType != 0)
            {
                sOrderBy = " ORDER BY " + sSortColumnName + " ";

                if(iSortOrderType == 2)
                    sOrderBy += "ASC ";
                if(iSortOrderType == 1)
                    sOrderBy += "DESC ";

                sQuery += sOrderBy;
            }

            if (sQuery.contains("activities.id as activityid")) {
                sQuery = "select * from ("+ sQuery;
            }

            boolean bAddOrder = false;
            for(int i = 0; i < alVariableList.size(); i++)
            {
                AdvanceVariableForm var = (AdvanceVariableForm)alVariableList.get(i);
                String sName = var.getName();
                String sSortType = var.getSortType();
                String sActive = var.getActive();
                var.getPosition();
                if(sSortType != null && sSortType.compareTo( "" ) != 0 && sActive.equals( "on" ) )
                {
                    if(!bAddOrder)
                    {
                        sQuery += " ORDER BY ";
                        bAddOrder = true;
                    }
                    else
                    {
                        sQuery += " , ";
                    }

                    sQuery += sName + " " + sSortType + " ";
                }
            }

            if (sQuery.contains("activities.id as activityid")) {
                sQuery +=") v1 "+
                "left outer join pm_activity_status pma1 on(v1.procid=pma1.process_id " +
                "and v1.activityid=pma1.activity_id) where (pma1.status_is_newest is null " +
                "or pma1.status_is_newest="+ HibernateUtil.getDialect().toBooleanValueString(true) +") " +
                "and (pma1.status_type is null or pma1.status_type<>1)";
            }

            log.debug("prepare Query:" + sQuery);

            return sQuery;
        }
        catch(Exception e)
        {
            log.error("Exception:"+e.getLocalizedMessage());
            return null;
        }
    }
	
	public ReportResults ReportCreate(Report report, String sUserName, int iiLimit, int iSkip, int iSortOrderType, String sSortColumnName)
	{
		log.debug("Creating report...");
		String sQuery = report.query(iSortOrderType, sSortColumnName);
		log.debug("Report query: "+sQuery);
		SimpleQuery simpleQuery = new SimpleQuery(sQuery);
		List<Map<String, Object>> reportResult = simpleQuery.list(iSkip, iiLimit);
		ArrayList<ReportResult> results = new ArrayList<ReportResult>();
		List<String> vars = report.names();
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
		DecimalFormat df = new DecimalFormat("#");
		df.setMaximumFractionDigits(16);
		
		for (Map<String, Object> resultRow: reportResult) {
			ReportResult r = new ReportResult();
			for (String name: vars) {
				name = name.toLowerCase();
				String sValue = "";
				Object value = resultRow.get(name);
				// the case of the returned column names is not fixed, so try upper case too
				if (value == null)
					value = resultRow.get(name.toUpperCase());
				
				if (value != null)
					sValue = value.toString();
				try { 
					if (value instanceof String) {
						sValue = (String)value;
						if (StringUtils.equals(name, "processtype")) {
							String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(sValue);
							sValue = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(sValue).getKey());
						} else if (StringUtils.equals(name, "procname")) {
							if (sValue.contains("process_name_mask") && (resultRow.containsKey("procdefid")||resultRow.containsKey("PROCDEFID"))) {
								String processDefId = (String) resultRow.get("procdefid");
								if (processDefId == null)
									processDefId = (String) resultRow.get("PROCDEFID");
								
								if (StringUtils.isNotBlank(processDefId)) {
									String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
									String mainPart = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forProcessNameMask().getKey());
									sValue = sValue.replace("process_name_mask", mainPart);
								}
							}
						} else if (name.equals("procstateselect")) {
							sValue = LanguageUtils.changeStateName(sValue, true);
						} else if (name.equals("taskstateselect")) {
							sValue = LanguageUtils.changeStateName(sValue, false);
						}
					} else if (value instanceof BigInteger || value instanceof Long) {
						Long lValue;
						if (value instanceof BigInteger)
							lValue = ((BigInteger)value).longValue();
						else
							lValue = (Long)value;
						
						if (lValue.longValue() != 0) {
							if (name.contains("taskdeadline") || name.contains("processdeadline")) {
								if (name.contains("_count_") == false) {
									float fTime = lValue.floatValue();
									// values outside -4E12..4E12 are shown as no deadline
									if (fTime < -4E12 || fTime > 4E12) {
										sValue = "brak";
									} else {
										Notifications notification = new Notifications();
										Date currTime = new Date();
										float fDeadline = currTime.getTime() - fTime;
										long lFreeDay = notification.getFreeDayCnt((long)fDeadline, currTime.getTime());
										float fTime1 = fTime / 1000 / 3600 / 24;
										fTime = (fTime - (86400000L * lFreeDay)) / 1000 / 3600 / 24;
										fTime = Math.round(fTime*100) / (float)100.0;
										sValue = fTime+"";
									}
									
								}
							} else if (name.contains("procstart") || name.contains("procfinish") || 
									   name.contains("taskstart") || name.contains("taskfinish")) {
								if (name.contains("_count_") == false)
									sValue = sdf.format(new Date(lValue));
								else
									sValue = lValue.toString();
							}
						}
					} else if (value instanceof Double || value instanceof BigDecimal || value instanceof Float)
						sValue = df.format(value);
				} catch (Exception e) {
					log.debug("Exception:" +e.getLocalizedMessage());
				}
				r.addVariable(name, sValue, report.variableViewName(name));
			}
			results.add(r);
		}
		int records = getSizeReportCreate(sUserName, report.countQuery());
		return new ReportResults(results, records);
	}

	public Map<String, String> variableNamesAndTypes(String query) {
		
		Connection con = null;
		Statement st = null;
		try {
			con = DBUtils.connectToDB();
			st = con.createStatement();
			ResultSet rs = ExecuteQuery(NativeDatabase.getImplementation().getLimitQuery(query, 0), st);
						
			// the metadata tells which columns the query returns; column names
			// are lowered because databases differ in the case they return
			ResultSetMetaData resultSetMetaData = rs.getMetaData();
			
			Map<String, String> visibleVars = new LinkedHashMap<String, String>();
			for (int i = 1; i < resultSetMetaData.getColumnCount() + 1; i++) {
				String name = resultSetMetaData.getColumnName(i).toLowerCase();
				String type = resultSetMetaData.getColumnTypeName(i);
				visibleVars.put(name, type);
			}
			return visibleVars;
			
		} catch (Exception e) {
			log.error("Error: " + e.getLocalizedMessage(), e);
		} finally {
			if (st != null)
			{
				try
					{ st.close(); } 
				catch (SQLException sqle)
					{ log.error(sqle.getMessage(), sqle); }
			}
			DBUtils.closeConnection(con);
		}
		return null;
	}

	
	public int getSizeReportCreate(String sUserName, String sCountQuery)
	{
		log.trace("******************************getSizeReportCreate********************");
		Connection con = null;
		Statement st = null;
		try
		{
			int iCount = 0;
			String sQuery = sCountQuery;
			con = DBManagement.ConnectToDB();
			ArrayList<DocClassList> alDocClasses = new ArrayList<DocClassList>();
			if(!con.isClosed())
			{
				st = con.createStatement();
				ResultSet rs = null;
				SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
				log.debug("Query: " + sQuery);
				rs = ExecuteQuery(sQuery, st);
				ResultSetMetaData resultSetMetaData = rs.getMetaData();
				while(rs.next())
				{
					iCount = rs.getInt("count");
				}
				rs.close();
				st.close();
			}
			log.trace("****************************** Finish getSizeReportCreate**********************");
			return iCount;
		} catch (Exception e) {
			log.error("Exception:" +e.getLocalizedMessage());
		} finally {
			if (st != null) 
			{
				try
				 	{ st.close(); } 
				catch (SQLException sqle) 
					{ log.error(sqle.getMessage(), sqle); }
			}
			DBManagement.CloseConnection(con);
		}
		return 0;
	}

	
	public static ArrayList<String> SearchProcess(HashMap hmIndecies, String sProcessId)
	{
		ArrayList<String> alProcessIds = new ArrayList<String>();
		Connection con = null;
		Statement st = null;
		try
		{
			con = DBManagement.ConnectToDB();
			if(!con.isClosed())
			{
				String procTable = "pm_idx_"+ sProcessId;
				st = con.createStatement();
				ResultSet rs = null;
				SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
				log.debug("Start querry");
				String sQuerry = "select processid from " + procTable;
				Object[] aObj = hmIndecies.keySet().toArray();
				for(int y=0; y < aObj.length; y++)
				{
					if(y != 0)
					sQuerry += " and ";
					else
						sQuerry += " where ";
					String sVariable = (String)aObj[y];
					String sValue  = (String) hmIndecies.get(sVariable);
					sQuerry += sVariable +" = '" + StringUtils.replace(sValue, "'", "''") + "' ";
				}
				log.debug("Querry: " +sQuerry);
				rs = ExecuteQuery(sQuerry, st);
				
				while(rs.next())
				{
					String processid = rs.getString("processid");
					alProcessIds.add(processid);
				}
				rs.close();
				st.close();
			}
    	}
		
		catch (SQLException e)
		{
			log.error(e.getMessage(), e);
		} finally {
			if (st != null) 
			{
				try
				 	{ st.close(); } 
				catch (SQLException sqle) 
					{ log.error(sqle.getMessage(), sqle); }
			}
			DBManagement.CloseConnection(con);
		}
		return alProcessIds;
	}

	
	public static ArrayList<DocumentData> SearchDocClass(HashMap hmIndecies, String sDocClassId, String sUserName, 
			String sDateStartFrom, String sDateStartTo, int limit, int skip, int iSortOrderType, int iSortColumnNr, long lRights)
	{
		ArrayList<DocumentData> alDocuments = new ArrayList <DocumentData>();
		String sColumnNamePrefix = "idx000";
		String sIndecesTable = "pm_idx000"+ sDocClassId;		
		SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
		SimpleDateFormat sdfsmall = new SimpleDateFormat(CONST_ONLYDATEFORMAT);
		
		String sDocClassName = DBManagement.getDocClass(sDocClassId).getDocClassName();
		String sQuerry = "SELECT itab.*, ftab.file_date AS file_date FROM " + sIndecesTable + " itab JOIN pm_files ftab ON (itab.fileid=ftab.id)";
		if(sDateStartFrom.compareTo("") != 0)
		{
			sDateStartFrom = Tools.FormatDateString(sDateStartFrom);
			
			long time = Date.parse(sDateStartFrom);
			String data = sdf.format(new Date(time));
			sQuerry +=  " and ftab.file_date >= '" + data + "' ";
		}
		if(sDateStartTo.compareTo("") != 0)
		{
			sDateStartTo = Tools.FormatDateString(sDateStartTo);
			
			long time = Date.parse(sDateStartTo);
			String data = sdf.format(new Date(time));
			sQuerry +=  " and ftab.file_date <= '" + data + "' ";
		}
		int iShownVar = 0;
		String sSortIndexId = "";
		Object[] aObj = hmIndecies.keySet().toArray();	
		for(int y=0; y < aObj.length; y++)
		{
			IndexTable index = (IndexTable)aObj[y];
			String  sValue  = (String)hmIndecies.get(index);
			String sName		= index.getId().toString(); //	index id
			String sType	= index.getIndexType();
			String  sShow  = "on";
			String  sOperator  = "=";

			
			if (sShow != null && sShow.compareToIgnoreCase("on")==0)
			{
				if (iShownVar == iSortColumnNr - 2)
					sSortIndexId = sName;
				
				iShownVar++;
			}
			
			if(sValue != null && sValue.compareTo("") != 0)
	    	{
				if(sType.compareToIgnoreCase("string")==0 || sType.compareToIgnoreCase("list")==0)
				{
					sValue = sValue.replaceAll("\\\\", "\\\\\\\\");
					sQuerry = Tools.CreatWhereStatement(sQuerry, sColumnNamePrefix+sName, sValue, true);
				}
				if(sType.compareToIgnoreCase("integer")==0 || sType.compareToIgnoreCase("float")==0 || sType.compareToIgnoreCase("date")==0)
				{
					sQuerry += " and " + sColumnNamePrefix+sName + " " +sOperator + " '" + sValue.replace("'", "''") +"' ";
				}
	    	}
		}
		sQuerry = Authorization.GetDocClassConditionProtection(sQuerry, sUserName, sDocClassId);
		
		// Add order by condition to querry
		String sOrderBy = "";
		if(iSortOrderType != 0)
		{
			sOrderBy = " ORDER BY "+ sColumnNamePrefix + sSortIndexId;
		}
		if(iSortOrderType == 2)
			sOrderBy += " ASC ";
		if(iSortOrderType == 1)
			sOrderBy += " DESC ";
		
		sQuerry += sOrderBy;
		
		Map<String, Type> scalars = new HashMap<String, Type>();
		scalars.put("id", StandardBasicTypes.LONG);
		scalars.put("fileid", StandardBasicTypes.LONG);
		scalars.put("expired", StandardBasicTypes.INTEGER);
		scalars.put("expiretion_date", StandardBasicTypes.TIMESTAMP);
		scalars.put("file_date", StandardBasicTypes.TIMESTAMP);
		for(int y=0; y < aObj.length; y++) {
			IndexTable index = (IndexTable)aObj[y];
			String sName = index.getId().toString(); //	index id
			String sType = index.getIndexType();
			String sValue = "";
			if (sName == null || sType == null)
				break; // no further index definitions
			if(sType.compareToIgnoreCase("string") == 0 || sType.compareToIgnoreCase("list") == 0)
				scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.STRING);
			else if (sType.compareToIgnoreCase("float") == 0)
				scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.DOUBLE);
			else if (sType.compareToIgnoreCase("integer") == 0)
				scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.LONG);
			else if (sType.compareToIgnoreCase("date") == 0)
				scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.TIMESTAMP);
		}
		
		SimpleQuery simpleQuery = new SimpleQuery(sQuerry, scalars);
		List<Map<String, Object>> resultList = simpleQuery.list(skip, limit);
		for (Map<String, Object> resultRow: resultList) {
			long id = (Long)resultRow.get("id");
			long fileId = (Long)resultRow.get("fileid");
			Date expiretionDate = (Date)resultRow.get("expiretion_date");
			String sExpiretionDate = (expiretionDate != null) ? sdf.format(expiretionDate) : "";
			int expired = (Integer) resultRow.get("expired");
			Date date = (Date)resultRow.get("file_date");
			String sDocumentDate = (date != null) ? sdf.format(date) : "";
			DocumentData documentData = new DocumentData(id, fileId, sExpiretionDate, sDocumentDate, expired);
			documentData.setLDocClassId(new Long(sDocClassId));
			documentData.setLDocClassName(sDocClassName);
			documentData.setLDocumentRights(lRights);
			for(int y=0; y < aObj.length; y++) {
				IndexTable index = (IndexTable)aObj[y];
				String sName = index.getId().toString(); //	index id
				String sType = index.getIndexType();
				String sValue = "";
				if (sName == null || sType == null)
					break; // no further index definitions
				Object value = resultRow.get(sColumnNamePrefix + sName);
				if(sType.compareToIgnoreCase("string") == 0 || sType.compareToIgnoreCase("list") == 0)
					sValue = value != null ? (String)value : "";
				else if (sType.compareToIgnoreCase("float") == 0)
					sValue = value != null ? ((Double)value).toString() : "";
				else if (sType.compareToIgnoreCase("integer") == 0)
					sValue = value != null ? ((Long)value).toString() : "";
				else if (sType.compareToIgnoreCase("date") == 0)
					sValue = value != null ? sdfsmall.format((Date)value) : "";
				IndexData indexData = new IndexData(new Long(sName), sValue);
				documentData.getAlIndecies().add(indexData);
			}
			alDocuments.add(documentData);
		}
		
		return alDocuments;
		
	}



    public ArrayList SearchLink(
            VariableListForm[] variableListForm,
            String sUserName, String sDateStartFrom,
            String sDateStartTo, int limit, int offset, int iSortOrderType, int iSortColumnNr,
            ArrayList<String> alSearchedDocClasses, boolean showDate) {

        int sum = 0;

        ArrayList alDocuments = new ArrayList();

        //get docClass and list of indecies which should be shown in search result
        HashMap hmDocClassMap = new HashMap();
        HashMap<String, String> hmShowIndicesMap = new HashMap<>();

        String linkId = "";
        if (variableListForm.length > 0) {
            if (variableListForm[0].VarName.compareToIgnoreCase("linkId") == 0) {
                linkId = variableListForm[0].VarValue;

                //count duplicated indecies aliases
                Map<Long, AtomicInteger> duplicatedAliasses = new HashMap<>();

                for (int i = 1; i < variableListForm.length; i++) {//link id is variableListForm[0] so we skip it
                    if (variableListForm[i].VarID == null) {
                        break;
                    }

                    if ((variableListForm[i].VarShow != null && variableListForm[i].VarShow.compareToIgnoreCase("on") == 0)
                            || !Tools.isNullOrEmpty(variableListForm[i].VarValue)) {
                        String linkIndexId = variableListForm[i].VarID;

                        ArrayList alConnections = getLinkConnectionByLinkIndex(linkIndexId);
                        LinkConnectionTable linkConnectionTable;

                        for (int j = 0; j < alConnections.size(); j++) {
                            linkConnectionTable = ((LinkConnectionTable) alConnections.get(j));

                            if (alSearchedDocClasses == null ||
                                    alSearchedDocClasses.contains(linkConnectionTable.getDocClassId().toString())) { //docclass is searched
                                if (hmDocClassMap.containsKey(linkConnectionTable.getDocClassId())) {
                                    Vector vDocClassIndecies = (Vector) hmDocClassMap.get(linkConnectionTable.getDocClassId());

                                    if (vDocClassIndecies.contains(linkConnectionTable.getIndexId())) { //index duplication - new aliasses are needed
                                        duplicatedAliasses.put(linkConnectionTable.getIndexId(), new AtomicInteger());
                                    }
                                    vDocClassIndecies.add(linkConnectionTable.getIndexId());
                                } else {
                                    Vector vDocClassIndecies = new Vector();
                                    vDocClassIndecies.add(linkConnectionTable.getIndexId());
                                    hmDocClassMap.put(linkConnectionTable.getDocClassId(), vDocClassIndecies);
                                }

                                //mark if index should be shown in doc class
                                if (variableListForm[i].VarShow != null && variableListForm[i].VarShow.compareToIgnoreCase("on") == 0) {
                                    hmShowIndicesMap.put(linkConnectionTable.getIndexId().toString(), "TRUE");
                                } else {
                                    hmShowIndicesMap.put(linkConnectionTable.getIndexId().toString(), "FALSE");
                                }
                            }
                        }
                    }
                }


                int iShownVar = 0;
                String sSortIndexId = "";
                boolean bSortDone = false;

                String sColumnNamePrefix = "idx000";
                String sIndecesTablePrefix = "pm_idx000";

                SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
                SimpleDateFormat sdfsmall = new SimpleDateFormat(CONST_ONLYDATEFORMAT);

                String sQuerry = "";
                //if hmDocClassMap is empty - add searched doc classes to hmDocClassMap
                if (hmDocClassMap.isEmpty()) {
                    for (String docClassId : alSearchedDocClasses) {
                        hmDocClassMap.put(Long.valueOf(docClassId), new Vector());
                    }
                }

                //for every doc class add part of UNION querry
                Object[] aObj = hmDocClassMap.keySet().toArray();
                int iUsedIndexNo = 0;
                for (int y = 0; y < aObj.length; y++) {

                    //check access
                    Connection connection = null;
                    Long LDocClassName = null;
                    try {
                        connection = DBManagement.ConnectToDB();

                        LDocClassName = (Long) aObj[y];
                        int iConection = Authorization.CheckRight("System.Archive.DocClasses." + LDocClassName.toString(),
                                sUserName, false, connection);
                        if (iConection == 0 || iConection == 1) {

                            if (sQuerry.compareToIgnoreCase("") != 0)
                                sQuerry += " UNION ";
                            String sIndecesTable = sIndecesTablePrefix + LDocClassName.toString();
                            sQuerry += "select pm_docclasses.docclassorderid, " + sIndecesTable + ".id as idxid, fileid, expiretion_date, file_date, expired, ";

                            sQuerry += " '" + LDocClassName.toString() + "' as docClassId ,";

                            //get all showed indecies
                            Vector vDocClassIndecies = ((Vector) hmDocClassMap.get(LDocClassName));

                            for (int z = 0; z < vDocClassIndecies.size(); z++) {
                                Long indexIdLong = (Long) vDocClassIndecies.get(z);
                                String indexId = indexIdLong.toString();
                                if (((hmShowIndicesMap.get(indexId)).compareTo("TRUE")) == 0) {
                                    String sColumnName = sColumnNamePrefix + indexId;

                                    //if index is duplicated create new alias for its column (eg. table1.idx0052 as idx0052_1)

                                    if (duplicatedAliasses.containsKey(indexIdLong)) {
                                        String alias = sColumnName + "_" + duplicatedAliasses.get(indexIdLong).getAndIncrement();
                                        sColumnName = sColumnName + " as " + alias;
                                    }

                                    sQuerry += sColumnName;

                                    if (z != (vDocClassIndecies.size() - 1)) {
                                        sQuerry += " , ";
                                    }
                                }
                            }

                            sQuerry = sQuerry.trim();

                            if (sQuerry.endsWith(",")) {
                                sQuerry = sQuerry.substring(0, sQuerry.length() - 1);
                            }

                            sQuerry += " from " + sIndecesTable + ", pm_files, pm_docclasses where pm_files.id = fileid and pm_docclasses.id = " + LDocClassName + " ";

                            if (sDateStartFrom.compareTo("") != 0) {
                                sDateStartFrom = Tools.FormatDateString(sDateStartFrom);
                                long time = Date.parse(sDateStartFrom);
                                String data = sdf.format(new java.util.Date(time));
                                sQuerry += "and pm_files.file_date >= '" + data + "'";
                            }
                            if (sDateStartTo.compareTo("") != 0) {
                                sDateStartTo = Tools.FormatDateString(sDateStartTo);
                                long time = Date.parse(sDateStartTo);
                                String data = sdf.format(new java.util.Date(time));
                                sQuerry += "and pm_files.file_date <= '" + data + "'";
                            }

                            iUsedIndexNo = 0;
                            for (int i = 1; i < variableListForm.length; i++) {

                                String sName = variableListForm[i].getVarName(),
                                        sValue = variableListForm[i].getVarValue(), //value
                                        sType = variableListForm[i].getVarType(); //index type
                                /*
                                 * dla kazdej klasy dopisuje tylko czesc indeksow, ale potrzebuje
                                 * powiazac comboboxy z cechami ktore wyszukiwalen linkow,
                                 * wiec id kolejnego indeksu jest sateowane
                                 */
                                if (sName == null || sType == null || (iUsedIndexNo + 1) > vDocClassIndecies.size())
                                    break;

                                String indexId = (((Long) vDocClassIndecies.get(iUsedIndexNo))).toString();

                                //dopisuje tylko jak wartosc nie jest pusta
                                if (sValue != null && sValue.compareTo("") != 0) {
                                    if (sType.compareToIgnoreCase("string") == 0
                                            || sType.compareToIgnoreCase("list") == 0) {
                                        sValue = sValue.replaceAll("\\\\", "\\\\\\\\"); // escape backslashes ( \ = \\ )
                                        sQuerry = Tools.CreatWhereStatement(sQuerry, (sColumnNamePrefix + indexId), sValue, true);
                                    }

                                    if (sType.compareToIgnoreCase("integer") == 0
                                            || sType.compareToIgnoreCase("float") == 0
                                            || sType.compareToIgnoreCase("date") == 0
                                            || sType.compareToIgnoreCase("dateTime") == 0) {
                                        if (sType.compareToIgnoreCase("float") == 0) {
                                            sValue = sValue.replace(",", ".");
                                        }
                                        String sOperator = variableListForm[i].VarOperator;
                                        if (Tools.isNullOrEmpty(sOperator)) {
                                            sOperator = "=";
                                        }

                                        sQuerry += " and " + sColumnNamePrefix + indexId + " " + sOperator + " " + "'" + sValue.replace("'", "''") + "' ";
                                    }
                                    iUsedIndexNo++; //increment only if value is non empty string
                                }

                                //if index should be order by but is also "emptyshown"
                                String sShow = variableListForm[i].getVarShow();
                                if (sName == null || sType == null)
                                    break;
                                if (sShow != null && sShow.compareToIgnoreCase("on") == 0) {
                                    if (Tools.isNullOrEmpty(sValue)) {
                                        iUsedIndexNo++;
                                    }
                                }

                                //sortowanie
                                if (!bSortDone) {
                                    if ((sShow != null && sShow.compareToIgnoreCase("on") == 0)) {
                                        if (iShownVar == (iSortColumnNr - 3)) {
                                            sSortIndexId = indexId;
                                            bSortDone = true;
                                        }

                                        iShownVar++;
                                    }
                                }
                            }
                        }

                    } finally {
                        DBManagement.CloseConnection(connection);
                    }

                    sQuerry = Authorization.GetDocClassConditionProtection(sQuerry, sUserName, LDocClassName.toString());
                }

                String sOrderBy = "ORDER BY docclassorderid, file_date";
                if (iSortOrderType != 0) {
                    if (iSortColumnNr == 2) {//iSortColumnNr == 2 is name column
                        sOrderBy = " ORDER BY docClassId ";
                    } else if (iSortColumnNr == (iUsedIndexNo + 3) && showDate) {
                        sOrderBy = " ORDER BY file_date";
                    } else {
                        sOrderBy = " ORDER BY " + sColumnNamePrefix + sSortIndexId;
                    }
                    if (iSortOrderType == 2) {//ascending order
                        sOrderBy += " ASC ";
                    } else if (iSortOrderType == 1) {//descending order
                        sOrderBy += " DESC ";
                    }
                }

                switch (HibernateUtil.getDatabaseVendor()) {
                    case Oracle10g:
                        sQuerry = "select * from ( " + sQuerry + " ) " + sOrderBy; //oracle sorting
                        break;
                    default:
                        sQuerry += sOrderBy;
                        break;
                }

                Long LDocClassName = (Long) aObj[0];
                Vector vDocClassIndecies = ((Vector) hmDocClassMap.get(LDocClassName));

                //creating list of indexData
                for (AtomicInteger counter : duplicatedAliasses.values()) {
                    counter.set(0);
                }

                Map<String, Type> scalars = new HashMap<>();
                scalars.put("idxid", StandardBasicTypes.LONG);
                scalars.put("fileid", StandardBasicTypes.LONG);
                scalars.put("expired", StandardBasicTypes.INTEGER);
                scalars.put("expiretion_date", StandardBasicTypes.TIMESTAMP);
                scalars.put("file_date", StandardBasicTypes.TIMESTAMP);
                scalars.put("docClassId", StandardBasicTypes.STRING);

                iShownVar = 0;
                for (int i = 1; i < variableListForm.length; i++) { //first index is link id so skip it
                    String sName = variableListForm[i].getVarName(),
                            sType = variableListForm[i].getVarType();
                    if (sName == null || sType == null)
                        break;
                    if (variableListForm[i].VarShow != null && variableListForm[i].VarShow.compareToIgnoreCase("on") == 0) {

                        if (vDocClassIndecies.size() > iShownVar) {
                            Long indexIdLong = (Long) vDocClassIndecies.get(iShownVar++);
                            String indexId = indexIdLong.toString();
                            if (((hmShowIndicesMap.get(indexId)).compareTo("TRUE") == 0)) {
                                String columnName = sColumnNamePrefix + indexId;
                                if (duplicatedAliasses.containsKey(indexIdLong)) {
                                    columnName = columnName + "_" + duplicatedAliasses.get(indexIdLong).getAndIncrement();
                                }
                                if (sType.compareToIgnoreCase("string") == 0 || sType.compareToIgnoreCase("list") == 0) {
                                    scalars.put(columnName, StandardBasicTypes.STRING);
                                } else if (sType.compareToIgnoreCase("float") == 0) {
                                    scalars.put(columnName, StandardBasicTypes.DOUBLE);
                                } else if (sType.compareToIgnoreCase("integer") == 0) {
                                    scalars.put(columnName, StandardBasicTypes.LONG);
                                } else if (sType.compareToIgnoreCase("date") == 0 || sType.compareToIgnoreCase("dateTime") == 0) {
                                    scalars.put(columnName, StandardBasicTypes.TIMESTAMP);
                                }
                            }
                        }
                    } else if (!Tools.isNullOrEmpty(variableListForm[i].VarValue)) {
                        iShownVar++;
                    }
                }

                for (AtomicInteger counter : duplicatedAliasses.values()) {
                    counter.set(0);
                }

                SimpleQuery simpleQuery = new SimpleQuery(sQuerry, scalars);
                List<Map<String, Object>> resultList = simpleQuery.list(offset, limit);

                I18NCustom i18nCustom = new I18NCustom(LocaleContextHolder.getLocale());

                for (Map<String, Object> resultRow : resultList) {
                    //fill general fields
                    long id = (Long) resultRow.get("idxid");
                    long fileId = (Long) resultRow.get("fileid");
                    Integer iTmp = (Integer) resultRow.get("expired");
                    int expired = 0;
                    if (iTmp != null) {
                        expired = iTmp.intValue();
                    }

                    String sDocClassId = (String) resultRow.get("docClassId");
                    Date expiretionDate = (Date) resultRow.get("expiretion_date");
                    String sExpiretionDate = expiretionDate != null ? sdf.format(expiretionDate) : "";
                    Date date = (Date) resultRow.get("file_date");
                    String sDocumentDate = date != null ? sdf.format(date) : "";

                    DocumentData documentData = new DocumentData(id, fileId, sExpiretionDate, sDocumentDate, expired);
                    documentData.setLDocClassId(new Long(sDocClassId));
                    documentData.setDocClassViewName(i18nCustom.getString(documentData.getLDocClassName()));

                    //fill indecies
                    iShownVar = 0;
                    for (int i = 1; i < variableListForm.length; i++) { //first index is link id so skip it
                        String sName = variableListForm[i].getVarName(), sType = variableListForm[i].getVarType();
                        IndexData indexData = null;
                        String sValue = "";
                        boolean bAddIndex = true;
                        if (sName == null || sType == null)
                            break;

                        if (variableListForm[i].VarShow != null && variableListForm[i].VarShow.compareToIgnoreCase("on") == 0) {

                            if (vDocClassIndecies.size() <= iShownVar) {
                                indexData = new IndexData(new Long(sName), "");
                            } else {
                                Long indexIdLong = (Long) vDocClassIndecies.get(iShownVar++);
                                String indexId = indexIdLong.toString();
                                if (((hmShowIndicesMap.get(indexId)).compareTo("TRUE") == 0)) {
                                    String columnName = sColumnNamePrefix + indexId;
                                    if (duplicatedAliasses.containsKey(indexIdLong)) {
                                        columnName = columnName + "_" + duplicatedAliasses.get(indexIdLong).getAndIncrement();
                                    }
                                    Object value = resultRow.get(columnName);

                                    if (sType.compareToIgnoreCase("string") == 0 || sType.compareToIgnoreCase("list") == 0) {
                                        sValue = value != null ? (String) value : "";
                                    } else if (sType.compareToIgnoreCase("float") == 0) {
                                        if (value != null) {
                                            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(LocaleContextHolder.getLocale());
                                            decimalFormatSymbols.setDecimalSeparator(PlusWorkflow.decimalSeparator);
                                            DecimalFormat decimalFormat = new DecimalFormat("0.###################", decimalFormatSymbols);
                                            sValue = decimalFormat.format(value);
                                        } else {
                                            sValue = "";
                                        }
                                    } else if (sType.compareToIgnoreCase("integer") == 0) {
                                        sValue = value != null ? ((Long) value).toString() : "";
                                    } else if (sType.compareToIgnoreCase("date") == 0) {
                                        sValue = value != null ? sdfsmall.format((Date) value) : "";
                                    } else if (sType.compareToIgnoreCase("dateTime") == 0) {
                                        sValue = value != null ? sdf.format((Date) value) : "";
                                    }
                                    indexData = new IndexData(new Long(sName), sValue);
                                } else {
                                    bAddIndex = false;
                                }
                            }

                            if (bAddIndex) {
                                documentData.getAlIndecies().add(indexData);
                            }
                        } else if (!Tools.isNullOrEmpty(variableListForm[i].VarValue)) {
                            iShownVar++;
                        }
                    }
                    alDocuments.add(documentData);

                    //reset aliases counters
                    for (AtomicInteger counter : duplicatedAliasses.values()) {
                        counter.set(0);
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return alDocuments;
    }


    public int getSizeSearchLink(VariableListForm variableListForm[], String sUserName, String sDateStartFrom, String sDateStartTo, ArrayList<String> alSearchedDocClasses) {
        int iCount = 0;
        HashMap hmDocClassMap = new HashMap();
        String linkId = "";
        if (variableListForm.length > 0) {

            if (variableListForm[0].VarName.compareToIgnoreCase("linkId") == 0) {
                linkId = variableListForm[0].VarValue;
                // wyciągam te dokumenty, które mają wspólny atrybut, a następnie będę po nich szukał
                for (int i = 1; i < variableListForm.length; i++) {
                    if (variableListForm[i].VarID == null) {
                        break;
                    }
                    String linkIndexId = variableListForm[i].VarID;
                    ArrayList alConnections = getLinkConnectionByLinkIndex(linkIndexId);

                    // iteruję po wcześniej wybranych dokumentach,
                    // chcę pobrać id klasy dokumentu - będę odpytywał tabelę 
                    // z dokumentami tej klasy po atrybutach
                    for (int j = 0; j < alConnections.size(); j++) {
                        LinkConnectionTable linkConnectionTable = (LinkConnectionTable) alConnections.get(j);
                        // jeśli nie mam tablicy wspułzielonych klas, to dodaję
                        // jeśli klasa dokuemntu jest na liście wspołużytkowanych kas, również ją dodaję
                        if (alSearchedDocClasses == null
                                || alSearchedDocClasses.contains(linkConnectionTable.getDocClassId().toString())) {
                            if (hmDocClassMap.containsKey(linkConnectionTable.getDocClassId())) {

                                Vector vDocClassIndecies = (Vector) hmDocClassMap.get(linkConnectionTable.getDocClassId());
                                vDocClassIndecies.add(linkConnectionTable.getIndexId());

                            } else {

                                Vector vDocClassIndecies = new Vector();
                                vDocClassIndecies.add(linkConnectionTable.getIndexId());
                                hmDocClassMap.put(linkConnectionTable.getDocClassId(), vDocClassIndecies);

                            }
                        }
                    }
                }

                String sColumnNamePrefix = "idx000";
                String sIndecesTablePrefix = "pm_idx000";
                SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
                SimpleDateFormat sdfsmall = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);

                // zliczam dokumenty ze wszystkich powiązanych klas (UNION zapytań dla każdej klasy)
                String sQuerry = "SELECT count(*) AS count FROM (";

                Object aObj[] = hmDocClassMap.keySet().toArray();
                for (int y = 0; y < aObj.length; y++) {
                    if (y != 0) {
                        sQuerry += " UNION ";
                    }

                    Long LDocClassName = (Long) aObj[y];
                    String sIndecesTable = sIndecesTablePrefix + LDocClassName.toString();
                    sQuerry += "select " + sIndecesTable + ".id , fileid from " + sIndecesTable + ", pm_files where pm_files.id = fileid ";
                    Vector vDocClassIndecies = (Vector) hmDocClassMap.get(LDocClassName);

                    if (sDateStartFrom.compareTo("") != 0) {
                        sDateStartFrom = Tools.FormatDateString(sDateStartFrom);
                        long time = Date.parse(sDateStartFrom);
                        String data = sdf.format(new Date(time));
                        sQuerry = sQuerry + "and pm_files.file_date >= '" + data + "'";
                    }
                    if (sDateStartTo.compareTo("") != 0) {
                        sDateStartTo = Tools.FormatDateString(sDateStartTo);
                        long time = Date.parse(sDateStartTo);
                        String data = sdf.format(new Date(time));
                        sQuerry = sQuerry + "and pm_files.file_date <= '" + data + "'";
                    }

                    for (int i = 1; i < variableListForm.length; i++) {
                        String sName = variableListForm[i].getVarName();
                        String sValue = variableListForm[i].getVarValue();
                        String sType = variableListForm[i].getVarType();
                        if (sName == null || sType == null) {
                            break;
                        }
                        if (vDocClassIndecies.size() < i) {
                            break;
                        }
                        String indexId = ((Long) vDocClassIndecies.get(i - 1)).toString();

                        if ((sValue == null) || (sValue.compareTo("") == 0)) {
                            continue;
                        }

                        if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                            sQuerry = Tools.CreatWhereStatement(sQuerry, sColumnNamePrefix + indexId, sValue, true);
                        }

                        if ((sType.compareToIgnoreCase("integer") == 0) || (sType.compareToIgnoreCase("float") == 0) || (sType.compareToIgnoreCase("date") == 0)) {
                            if (sType.compareToIgnoreCase("float") == 0) {
                                sValue = sValue.replace(",", ".");
                            }
                            String sOperator = variableListForm[i].VarOperator;
                            if (Tools.isNullOrEmpty(sOperator)) {
                                sOperator = "=";
                            }
                            sQuerry += " and " + sColumnNamePrefix + indexId + " " + sOperator + " '" + sValue + "' ";
                        }
                    }

                    sQuerry = Authorization.GetDocClassConditionProtection(sQuerry, sUserName, LDocClassName.toString());
                }
                sQuerry += " ) sel1 ";

                Connection con = DBManagement.ConnectToDB();
                Statement st = null;
                try {
                    if (!con.isClosed()) {

                        Long LDocClassName = (Long) aObj[0];
                        Vector vDocClassIndecies = (Vector) hmDocClassMap.get(LDocClassName);

                        st = con.createStatement();
                        ResultSet rs = null;

                        log.debug("Querry: " + sQuerry);
                        rs = ExecuteQuery(sQuerry, st);

                        while (rs.next()) {
                            iCount += rs.getInt("count");
                        }
                        log.debug("Count:" + iCount);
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
                    DBManagement.CloseConnection(con);
                }

            }
        }
        return iCount;
    }

    /**
     * Zapisuje indeksy w nowej transakcji Shark.
     * Zobacz {@link #SaveIndeciesToDB(org.enhydra.shark.api.SharkTransaction, HashMap, com.talrarex.database.DocClassTable, long)}
     */
    public static long SaveIndeciesToDB(HashMap hmIndecies, DocClassTable docClassTable, long fileId) {

        SharkTransaction sharkTransaction = null;
        try {
            sharkTransaction = Shark.getInstance().createTransaction();
            long result = SaveIndeciesToDB(sharkTransaction, hmIndecies, docClassTable, fileId);
            sharkTransaction.commit();
            return result;
        } catch (Throwable throwable) {
            log.error(throwable.getMessage(), throwable);
            try {
                Shark.getInstance().emptyCaches(sharkTransaction);
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
            }
            try {
                sharkTransaction.rollback();
            } catch (Exception re) {
                log.error(re.getMessage(), re);
            }
        } finally {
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

        return 0L;
    }

    public static long SaveIndeciesToDB(SharkTransaction sharkTransaction, HashMap<String, Object> hmIndecies, DocClassTable docClassTable, long fileId) throws Exception {
    	return CoreTools.SaveIndeciesToDB(sharkTransaction, hmIndecies, docClassTable, fileId);
    }

    /**
     * @deprecated Use {@link com.valdador.pwfl.database.sequence.SequenceUtils#getNextSequenceValue(String)}
     */
    @Deprecated
    public static long getNextSequenceValue(String sequenceName) {
        return SequenceUtils.getNextSequenceValue(sequenceName);
    }

    public static long getCurrentSequenceValue(String sequenceName) {
        Session session = null;
        Transaction transaction = null;

        Long currVal = 0L;

        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            SimpleQuery simpleQuery = new SimpleQuery(NativeDatabase.getImplementation().getSequenceExistsQuery(sequenceName));
            Object sequenceExists = simpleQuery.uniqueResult(session);
            if (sequenceExists == null) {
                simpleQuery = new SimpleQuery(NativeDatabase.getImplementation().getCreateSequenceQuery(sequenceName, 1, 1));
                simpleQuery.executeUpdate(session);

                transaction.commit();
                return 1;
            }

            Object[][] scalars = new Object[][] {{"currval", StandardBasicTypes.LONG}};
            simpleQuery = new SimpleQuery(NativeDatabase.getImplementation().getCurrentSequenceValueQuery(sequenceName), scalars);
            currVal = (Long) simpleQuery.uniqueResult(session);
            if (currVal == null) {
                currVal = new Long(0L);
            }
            transaction.commit();
            return currVal;
        } catch (HibernateException he) {
            log.error(he.getMessage(), he);

            try {
                transaction.rollback();
            } catch (HibernateException re) {
                log.error(re.getMessage(), re);
            }
        }
        return -1;
    }

    public static void resetSequenceValue(String sequenceName) {
        SimpleQuery simpleQuery = new SimpleQuery(NativeDatabase.getImplementation().getResetSequenceValueQuery(sequenceName));

        if (!NativeDatabase.getImplementation().isResetSequenceValueQueryAnUpdate()) {
            simpleQuery.list(-1, -1);
        } else {
            simpleQuery.executeUpdate();
        }
    }

    /**
     * Ustawia dokumentowi przekazanemu jako parametr pole expired na wartość 1
     * co oznacza że dokument jest przeterminowany.
     * @param dd - dokument który ma zostać uznany za przeterminowany
     */
    public static void markAsExpiredDocument(DocumentData dd) {
       StringBuilder query = new StringBuilder();
       long classId = dd.getLDocClassId();
       long docId = dd.getLDocumentId();
       query.append("update pm_idx000")
            .append(classId)
            .append(" set expired=1 where id=")
            .append(docId);
       log.debug("Zmieniam status dokumentu o id: "+docId+" na 'przedawniony'");
       Connection connection = null;
       PreparedStatement statement = null;
       try {
           connection = DBManagement.ConnectToDB();
           statement = connection.prepareStatement(query.toString());
           statement.executeUpdate();
       } catch (SQLException sqle) {
            log.error(sqle.getLocalizedMessage(), sqle);
       } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
       } finally {
           DBManagement.CloseConnection(connection);
       }
   }

    /**
     * Zapisuje indeksy dokumentu o podanym id w klasie dokumentów o podanym id.
     */
    public static boolean UpdateIndeciesToDB(HashMap<String, Object> hmIndecies, String sDocClassId, String sDocumentId) {
    	return CoreTools.UpdateIndeciesToDB(hmIndecies, sDocClassId, sDocumentId);
    }

    public DocumentData GetDocument(String sDocClassId, String sDocumentId) {
        return GetDocument(sDocClassId, sDocumentId, null);
    }

    public DocumentData GetDocument(String sDocClassId, String sDocumentId, String conditionQuery) {
        log.debug("GetDocument (" + sDocClassId + "," + sDocumentId + ")");
        DocumentData documentData = null;
        String sColumnNamePrefix = "idx000";
        String sIndecesTable = "pm_idx000" + sDocClassId;
        SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
        SimpleDateFormat sdfsmall = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        decimalFormatSymbols.setDecimalSeparator(PlusWorkflow.decimalSeparator);
        DecimalFormat decimalFormat = new DecimalFormat( "0.###################", decimalFormatSymbols );


        //pobieram atrybuty dla klasy
        ArrayList alIndecies = DBManagement.GetAllIndecies(sDocClassId);
        String sQuerry = "select " + sIndecesTable + ".id as idxid, pm_files.*, " + sIndecesTable + ".* from " + sIndecesTable + ", pm_files where pm_files.id = fileid and " + sIndecesTable + ".id = '" + sDocumentId + "'";
        if (StringUtils.isNotBlank(conditionQuery)) {
            sQuerry += conditionQuery;
        }

        Map<String, Type> scalars = new HashMap<>();
        scalars.put("idxid", StandardBasicTypes.LONG);
        scalars.put("fileid", StandardBasicTypes.LONG);
        scalars.put("expiretion_date", StandardBasicTypes.TIMESTAMP);
        scalars.put("expired", StandardBasicTypes.INTEGER);
        scalars.put("file_date", StandardBasicTypes.TIMESTAMP);
        //Uzupełniamy mapę typami dla poszczególnych indeksów
        for (int i = 0; i < alIndecies.size(); i++) {
            IndexTable indexTable = (IndexTable) alIndecies.get(i);
            String sName = indexTable.getId().toString();
            String sType = indexTable.getIndexType();
            if ((sName == null) || (sType == null)) {
                break;
            }

            if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.STRING);
            } else if (sType.compareToIgnoreCase("float") == 0) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.DOUBLE);
            } else if (sType.compareToIgnoreCase("integer") == 0) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.LONG);
            } else if ((sType.compareToIgnoreCase("date") == 0) || (sType.compareToIgnoreCase("dateTime") == 0)) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.TIMESTAMP);
            }
        }

        SimpleQuery simpleQuery = new SimpleQuery(sQuerry, scalars);
        //Pobieramy dokumenty
        List<Map<String, Object>> resultList = simpleQuery.list(-1, -1);

        if(resultList.size() > 1){
            throw new NonUniqueResultException(resultList.size());
        }
        if(resultList.isEmpty()){
            return null;
        }
        Map<String, Object> resultRow = resultList.get(0);

        //Tworzymy obiekt dokumentu
        long id = (Long) resultRow.get("idxid");
        long fileId = (Long) resultRow.get("fileid");
        int expired = (Integer) resultRow.get("expired");
        Date expiretionDate = (Date) resultRow.get("expiretion_date");
        String sExpiretionDate = (expiretionDate != null ? sdf.format(expiretionDate) : "");
        Date date = (Date) resultRow.get("file_date");
        String sDocumentDate = (date != null ? sdf.format(date) : "");

        documentData = new DocumentData(id, fileId, sExpiretionDate, sDocumentDate, expired);
        documentData.setLDocClassId(Long.valueOf(sDocClassId));

        //Uzupełniamy dane wartościami dla atrybutów dokumentu
        for (int i = 0; i < alIndecies.size(); i++) {
            IndexTable indexTable = (IndexTable) alIndecies.get(i);
            String sName = indexTable.getId().toString();
            String sType = indexTable.getIndexType();
            String sValue = "";
            if ((sName == null) || (sType == null)) {
                break;
            }

            Object value = resultRow.get(sColumnNamePrefix + sName);
            if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                sValue = (value != null ? (String) value : "");
            } else if (sType.compareToIgnoreCase("float") == 0) {
                sValue = (value != null ? decimalFormat.format(value) : "");
            } else if (sType.compareToIgnoreCase("integer") == 0) {
                sValue = (value != null ? ((Long) value).toString() : "");
            } else {
                if (sType.compareToIgnoreCase("date") == 0) {
                    sValue = (value != null ? sdfsmall.format((Date) value) : "");
                } else if (sType.compareToIgnoreCase("dateTime") == 0) {
                    sValue = (value != null ? sdf.format((Date) value) : "");
                }
            }

            IndexData indexData = new IndexData(new Long(sName), sValue);
            indexData.setName(indexTable.getIndexName());
            documentData.getAlIndecies().add(indexData);
        }
        return documentData;
    }

    /**
     * Pobiera z bazy danych nieprzeterminowane dokumenty danej klasy.
     * @param docClassTable - klasa dokumentowa z której chcemy pobrać dokumenty
     * @return lista nieprzeterminowanych dokumentów
     */
    @SuppressWarnings("unchecked")
    public static List<DocumentData> getNotExpiredDocuments(DocClassTable docClassTable) {

        long docClassId = docClassTable.getId();
        DocumentData documentData = null;

        String sColumnNamePrefix = "idx000";
        String sIndecesTable = "pm_idx000" + docClassTable.getId();
        SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
        SimpleDateFormat sdfsmall = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);

        //pobieram atrybuty do dokumentu
        ArrayList alIndecies = DBManagement.GetAllIndecies(String.valueOf(docClassId));
        String sQuerry = "select "+sIndecesTable+".id as idxid, "+sIndecesTable+".* from " + sIndecesTable + " where expired = 0";

        Map<String, Type> scalars = new HashMap<String, Type>();
        scalars.put("idxid", StandardBasicTypes.LONG);
        scalars.put("fileid", StandardBasicTypes.LONG);
        scalars.put("expiretion_date", StandardBasicTypes.TIMESTAMP);
        scalars.put("expired", StandardBasicTypes.INTEGER);
        //Uzupełniamy mapę typami dla poszczególnych indeksów
        for (int i = 0; i < alIndecies.size(); i++) {
            IndexTable indexTable = (IndexTable) alIndecies.get(i);
            String sName = indexTable.getId().toString();
            String sType = indexTable.getIndexType();
            if ((sName == null) || (sType == null)) {
                break;
            }

            if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.STRING);
            } else if (sType.compareToIgnoreCase("float") == 0) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.DOUBLE);
            } else if (sType.compareToIgnoreCase("integer") == 0) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.LONG);
            } else if ((sType.compareToIgnoreCase("date") == 0) || (sType.compareToIgnoreCase("dateTime") == 0)) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.TIMESTAMP);
            }
        }
        SimpleQuery simpleQuery = new SimpleQuery(sQuerry, scalars);
        //Pobieramy dokumenty
        List<Map<String, Object>> resultList = simpleQuery.list(-1, -1);

        List<DocumentData> ddList = new ArrayList<DocumentData>();

        for(Map<String, Object> resultRow : resultList) {

            //Tworzymy obiekt dokumentu
            long id = (Long) resultRow.get("idxid");
            long fileId = (Long) resultRow.get("fileid");
            Date expiretionDate = (Date) resultRow.get("expiretion_date");
            int expired = (Integer) resultRow.get("expired");
            String sExpiretionDate = (expiretionDate != null ? sdf.format(expiretionDate) : "");

            documentData = new DocumentData(id, fileId, sExpiretionDate, "", expired);
            documentData.setLDocClassId(docClassId);

            //Uzupełniamy dane wartościami dla atrybutów dokumentu
            for (int i = 0; i < alIndecies.size(); i++) {
                IndexTable indexTable = (IndexTable) alIndecies.get(i);
                String sName = indexTable.getId().toString();
                String sType = indexTable.getIndexType();
                String sValue = "";
                if ((sName == null) || (sType == null)) {
                    break;
                }

                Object value = resultRow.get(sColumnNamePrefix + sName);
                if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                    sValue = (value != null ? (String) value : "");
                } else if (sType.compareToIgnoreCase("float") == 0) {
                    sValue = (value != null ? ((Double) value).toString() : "");
                } else if (sType.compareToIgnoreCase("integer") == 0) {
                    sValue = (value != null ? ((Long) value).toString() : "");
                } else {
                    if (sType.compareToIgnoreCase("date") == 0) {
                        sValue = (value != null ? sdfsmall.format((Date) value) : "");
                    } else if (sType.compareToIgnoreCase("dateTime") == 0) {
                        sValue = (value != null ? sdf.format((Date) value) : "");
                    }
                }

                IndexData indexData = new IndexData(new Long(sName), sValue);
                indexData.setName(indexTable.getIndexName());
                documentData.getAlIndecies().add(indexData);
            }
            ddList.add(documentData);
        }
        return ddList;
    }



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
