package com.talrarex.database;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class DBManagement  {

    public static Logger log = Logger.getLogger(DBManagement.class);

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
            List<Substitution> substitutions = (List<Substitution>) sf.getAll();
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
        List<Substitution> substitutions = (List<Substitution>) sf.getAll();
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

}
