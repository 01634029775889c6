package com.talrarex.database;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;
import com.valdador.pwfl.persistence.comments.CommentDAO;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;

public class DBManagement {
    public static Logger log = Logger.getLogger(DBManagement.class);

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
}
