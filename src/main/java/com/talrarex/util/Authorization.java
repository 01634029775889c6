/*
 * Grants, checks, lists and deletes dotted, hierarchical rights for users and groups, and builds
 * SQL filters that limit which documents a user may see. A level such as "A.B.C" is lowercased and
 * split into its prefixes by getRightSubLevels, and every read or write walks those prefixes. A
 * FULL right on any prefix covers everything below it, and intermediate nodes are stored as PART.
 * Writes run in one Hibernate transaction that is rolled back and rethrown on HibernateException,
 * while checks read rights through a JDBC connection and also consult the user's groups.
 * GetDocClassConditionProtection turns document-protection rows for the user and each of the
 * user's groups into SQL fragments appended with " and ".
 */
package com.talrarex.util;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightsManager;
import com.talrarex.database.authorization.RightsManagerJdbc;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SharkUtils;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.ServiceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class Authorization
{
	public static final int nCHECK_DISABLED = -651234;

	/**
	 * Right types as stored in a Right's type: FULL covers the level and all its descendants, PART
	 * only marks a node on the path to a deeper right.
	 */
	public static final byte nFULL = 0;
	public static final byte NO_RIGHT = -1;
	public static final byte nPART = 1;
	
	private static final Logger LOG = Logger.getLogger(Authorization.class);	

	public Authorization()
	{
	}

	/**
	 * Walks the prefixes from root to leaf. A missing prefix is created as PART, or as FULL when
	 * it is the leaf. An existing FULL intermediate is downgraded to PART. An existing leaf has
	 * its whole subtree deleted and is re-added as FULL. For example, "a.b" with nothing stored
	 * creates "a" as PART and "a.b" as FULL.
	 */
	public static void addRight(String rightLevel, String resourceId, boolean isResourceAGroup)
	{
		String[] rightSubLevels = getRightSubLevels(rightLevel);
		
		// The wildcard resource "*" is always treated as a user, never as a group.
		if (resourceId.compareTo("*") == 0)
		{
			isResourceAGroup = false;
		}

		Transaction transaction = null;
		try {
			Session session = HibernateUtil.getSession();
			transaction = session.beginTransaction();
			
			for (int i = 0; i < rightSubLevels.length; i++) {				
				Right right = RightsManager.getRight(session, resourceId, isResourceAGroup,
						rightSubLevels[i]);
				if (right != null) {
					if (i+1 == rightSubLevels.length) {
						// Removes the old leaf and its descendants first, so that finer rights
						// under a newly granted FULL right don't linger.
						deleteRight(session, right.getLevel(), resourceId, isResourceAGroup);
						RightsManager.addRight(session, resourceId, isResourceAGroup, 
								rightSubLevels[i], nFULL);
					} else if (right.getType().byteValue() == nFULL) {
						right.setType(nPART);
						RightsManager.changeRight(session, right);
					}
				} else {
					byte type = (i+1 == rightSubLevels.length) ? nFULL : nPART;
					RightsManager.addRight(session, resourceId, isResourceAGroup, rightSubLevels[i],
							type);
				}						
			}

			transaction.commit();
		}
		catch (HibernateException he) {
			try {
				transaction.rollback();
			} catch (HibernateException he1) {
				LOG.error(he1.getMessage(), he1);
			}
			throw he;
		}
	}

	/**
	 * Kept for old callers; the active flag is ignored.
	 */
	@Deprecated
	public static void AddRight(
			String rightLevel, 
			String resourceId,
			boolean isResourceAGroup, 
			boolean active) 
	{
		addRight(rightLevel, resourceId, isResourceAGroup);
	}

	/**
	 * Returns FULL as soon as any prefix is FULL for the resource or, unless skipped, any of its
	 * groups. Otherwise it returns the leaf's type, or NO_RIGHT. Example: level "a.b" with {"a.b":
	 * PART} gives PART (1), and adding {"a": FULL} gives FULL (0).
	 */
	public static int checkRight(Connection connection,
			String rightLevel,
			String resourceId,
			boolean isResourceAGroup,
			boolean skipGroupsCheck) throws SQLException 
    {		
		int result = NO_RIGHT;

		if (resourceId.compareTo("*") == 0)
		{
			isResourceAGroup = false;
		}

		String[] rightSubLevels = getRightSubLevels(rightLevel);
		Map<String, Right> rights = getResourceRights(connection, resourceId, isResourceAGroup);
		for (int i = 0; i < rightSubLevels.length; i++) 
		{
			Right right = rights.get(rightSubLevels[i]);
			if (right != null) 
			{
				if (right.getType().byteValue() == nFULL) 
				{
					return nFULL;
				}
				if (i == rightSubLevels.length - 1) 
				{
					result = right.getType().byteValue();
				}
			}
		}
		
		// Group rights apply only to users. A group's leaf type overwrites the result, so the last
		// group with a leaf entry decides between PART and NO_RIGHT.
		if (!isResourceAGroup && !skipGroupsCheck)
		{
			Vector<String> userGroups = GetGroups(connection, resourceId);
			for (String userGroup : userGroups) 
			{
				rights = getResourceRights(connection, userGroup, true);
				for (int i = 0; i < rightSubLevels.length; i++) 
				{
					Right right = rights.get(rightSubLevels[i]);
					if (right != null) {
						if (right.getType().byteValue() == nFULL) {
							return nFULL;
						} else {
							if (i == rightSubLevels.length - 1) {
								result = right.getType().byteValue();
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Keys by level; if two rights share a level, the later one in the list wins.
	 */
	private static Map<String, Right> getRightsMap(List<Right> rights) {
		Map<String, Right> map = new HashMap<String, Right>();
		for (Right right : rights)
			map.put(right.getLevel(), right);
		return map;
	}

	public static Map<String, Right> getResourceRights(Connection connection,
			String resource, boolean group) throws SQLException {
		return getRightsMap(RightsManagerJdbc.getRights(connection, resource, group));
	}

	/**
	 * Combines rights that were already loaded. A FULL answer from the user or any group wins at
	 * once, and a PART answer from a group lifts NO_RIGHT to PART.
	 */
	public static int checkRight(String level, Map<String, Right> userRights,
			List<Map<String,Right>> userGroupRights) {

		int result = checkRight(level, userRights);
		if (result == nFULL)
			return result;

		for (Map<String, Right> groupRight : userGroupRights) {
			int groupResult = checkRight(level, groupRight);
			if (groupResult == nFULL)
				return groupResult;
			if (groupResult == nPART)
				result = groupResult;
		}
		return result;
	}

	/**
	 * Same prefix walk as the JDBC variant, but with no group lookup.
	 */
	public static int checkRight(String level, Map<String, Right> rights) {
		String rightSubLevels[] = getRightSubLevels(level);
		int result = NO_RIGHT;
		for (int i = 0; i < rightSubLevels.length; i++) {
			Right right = rights.get(rightSubLevels[i]);
			if (right != null) {
				if (right.getType().byteValue() == nFULL) {
					return nFULL;
				}
				if (i == rightSubLevels.length - 1) {
					result = right.getType().byteValue();
				}
			}
		}
		return result;
	}

	/**
	 * Opens its own connection and always closes it, even when the check throws.
	 */
	public static int checkRight(String rightLevel, String resourceId, boolean isResourceAGroup,
			boolean skipGroupsCheck) throws SQLException {
		Connection connection = null;
		try {
			connection = DBUtils.connectToDB();
			return checkRight(connection, rightLevel, resourceId, isResourceAGroup, skipGroupsCheck);
		}
		finally
		{
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Czy uzytkownik ma prawo odczytu klasy dokumentow, do ktorej nalezy plik
	 */
	public static boolean hasRightsToReadFile(String userName, Long fileId) {
		// A file's read right is the read right on its document class.
		Long docClassId = ServiceFactory.getFileService().getFile(fileId, "documentClass").getDocumentClass().getId();
		// PART counts as access here, since any result other than NO_RIGHT passes.
		return CheckRight("System.Archive.DocClasses." + docClassId + ".read", userName, false) != NO_RIGHT;
	}

	/**
	 * Deprecated wrappers turn SQLException into NO_RIGHT after logging it, so a database failure
	 * reads as "no right".
	 */
	@Deprecated
	public static int CheckRight(
			String sRightType, 
			String sWho,
			boolean bGroup) {
		try {
			return checkRight(sRightType, sWho, bGroup, false);
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			return NO_RIGHT;
		}
	}

	@Deprecated
	public static int CheckRight(
			String sRightType, 
			String sWho,
			boolean bGroup,
			boolean bSkipGroupsCheck) {
		try {
			return checkRight(sRightType, sWho, bGroup, bSkipGroupsCheck);
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			return NO_RIGHT;
		}
	}

	@Deprecated
	public static int CheckRight(
			String sRightType, 
			String sWho,
			boolean bGroup, 
			Connection con) {
		try {
			return checkRight(con, sRightType, sWho, bGroup, false);
		} catch (SQLException e) {
			LOG.error(e.getMessage(), e);
			return NO_RIGHT;
		}
	}
	
	/**
	 * An empty exclusion list deletes the whole hierarchy under the level.
	 */
	public static boolean deleteRight(String rightLevel, String resourceId,
			boolean isResourceAGroup) {
		return deleteRight(rightLevel, resourceId, isResourceAGroup, new String[0]);
	}

	public static boolean deleteRight(String rightLevel, String resourceId,
			boolean isResourceAGroup, String... excludedRightLevels) {
		
		Transaction transaction = null;
		try {
			Session session = HibernateUtil.getSession();	
			transaction = session.beginTransaction();		
			deleteRight(session, rightLevel, resourceId, isResourceAGroup, excludedRightLevels);			
			transaction.commit();			
		} catch (HibernateException he) {
			try {
				transaction.rollback();
			} catch (HibernateException he1) {
				LOG.error(he1.getMessage(), he1);
			}
			throw he;
		}
	
		return true;
	}
    
    /**
     * The user's own conditions are appended first, then one " and (...)" block for each group
     * with a non-empty condition, so every block must hold for a row to match. sDocClass must
     * parse as a Long.
     */
    public static String GetDocClassConditionProtection(String sQuerry, String sUser, String sDocClass)
    {
        String sDocClassCondition = "";
        
        DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);

		
		List<DocumentProtection> userConditions = dps.getDocumentProtectionForUser(sUser, false,new Long(sDocClass));
		sDocClassCondition= generateDocClassConditionQuery( userConditions,sUser);
		
        if(!sDocClassCondition.isEmpty())
        {
            sQuerry = sQuerry + " and  ("+sDocClassCondition+" ) ";
           
        }
        
        Connection con = null;
        Vector<String> vGroups = null;
        try
        {
        	con = DBUtils.connectToDB();
        	// The connection is closed before the group loop, because the group conditions come
        	// from the service and not from this connection.
        	vGroups = GetGroups (con, sUser);
        }
        finally
        {
        	DBUtils.closeConnection(con);
        }
        for(int nCnt = 0; nCnt < vGroups.size(); nCnt++)
        {
        	String sGroup = vGroups.get(nCnt);   		
			List<DocumentProtection> groupConditions = dps.getDocumentProtectionForGroup(sGroup, new Long(sDocClass));
			sDocClassCondition = generateDocClassConditionQuery(groupConditions,sUser);
        	if(!sDocClassCondition.isEmpty())
        	{
                sQuerry = sQuerry + " and  ("+sDocClassCondition+" ) ";
        	}
        } 
        return sQuerry;
    }
	
	/**
	 * Builds an IN-subquery of files attached to processes in which any of the given users has an
	 * activity. Names are escaped by doubling quotes. For an empty set it returns the fixed clause
	 * "pm_files.id in (-1)" instead of an empty string.
	 */
	private static String getUserDocumentsQuery(Set<String> users)
	{
		if(users.size() < 1)
		{
			return " pm_files.id in (-1)";
		}
		StringBuilder builder = new StringBuilder();
		
		for (String user : users) {
			if(builder.length() > 0)
			{
				builder.append(" OR ");
			}
			
			builder.append("a.resourceid = '");
			builder.append(escapeSqlLiteral(user));
			builder.append("'");
			
		}
		
		builder.insert(0, "(");
		builder.append(")");
		
		return " "
				+ " pm_files.id in ( "
				+ "select d.fileid from processes p "
				+ "join activities a on (a.process = p." + NativeDatabase.getSharkObjectIdColumnName() + " ) "
				+ "join pm_activity_document d on (p." + SharkUtils.getSharkIdColumn() + " = d.process) "
				+ "where " 
				+ builder.toString()
				+ ")";
	}
	/**
	 * Stored compareValues conditions are raw SQL, and only the <USERNAME> placeholder is filled,
	 * with the escaped user name.
	 */
	private static String getCompareValuesQuery(DocumentProtection conditionTable, String username)
	{
		String condition = conditionTable.getCondition();
		if(condition.contains("<USERNAME>")){
            condition = StringUtils.replace(condition, "<USERNAME>", escapeSqlLiteral(username));
        }
		return condition; 
	}

	private static String escapeSqlLiteral(String value)
	{
		return StringUtils.replace(value, "'", "''");
	}
	
	 private static Logger log = Logger.getLogger(Authorization.class);
	 /**
	  * ORs together one fragment per protection row. compareValues rows add their SQL. The
	  * userOu/userSubOu document rows add "(column='ou')" alternatives, or "column is NULL" when
	  * the user has no units. The process-based rows only collect user names, which become one
	  * shared IN-subquery at the end. An empty or null list yields "".
	  */
	 private static String generateDocClassConditionQuery(List<DocumentProtection> conditionTables, String username)
	 {
		 if (conditionTables == null || conditionTables.size() == 0)
			 return "";
		 
		 String conditionQuery = "";

		 Set<String> activityUsers = new HashSet<String>();
		 
		 for(int p = 0; p < conditionTables.size(); p++)
		 {
			 DocumentProtection conditionTable = conditionTables.get(p);
			 String conditionType = conditionTable.getConditionType();
			
			 if("compareValues".equalsIgnoreCase(conditionType)) 
			 {
				 String condition = getCompareValuesQuery(conditionTable, username);
				 conditionQuery = conditionQuery.isEmpty() ? condition : conditionQuery + " OR " +  condition ;
			 }else if("userProcessesDocuments".equalsIgnoreCase(conditionType))
			 {
				 activityUsers.add(username);
			 }
			 else if("userOuProcessesDocuments".equalsIgnoreCase(conditionType))
			 {
				 List<User> ouUsers = null;
				try {
					ouUsers = getAllUsersInUserOu(username);
				} catch (UserNotFoundException e) {
					// A missing user for the OU-process rule is only logged, so that rule adds no
					// users.
					log.error(e, e);
				}
				 if(ouUsers != null)
				 {
					 for(User user : ouUsers)
					 {
						 activityUsers.add(user.getUserName());
					 }
				 }
			 }
			 else if( conditionTable.getConditionType().compareToIgnoreCase("userOuDocuments")==0 || conditionTable.getConditionType().compareToIgnoreCase("userSubOuDocuments")==0 )
			 {        			 		        					
				 StringBuffer sbSubQuery = new StringBuffer();
				 String condition = conditionTable.getCondition();

				 List<OrganizationalUnit> alUserOus = null;
				 OrganizationalUnitFinder ous = FinderFactory.getOrganizationalUnitFinder();
				 if(conditionTable.getConditionType().compareToIgnoreCase("userOuDocuments")==0)
				 {
					 try {
						 alUserOus = ous.findByUserName(username);
	    				}
					 catch (UserNotFoundException e) {
						 log.error(e, e);
						 // For OU-based document rules a missing user aborts the whole query build
						 // with a ServiceException.
						 throw new ServiceException(e);
					 }
				 }
				 if(conditionTable.getConditionType().compareToIgnoreCase("userSubOuDocuments")==0)
				 {
					 try {
						 alUserOus = ous.getSubOrganizationalUnitsForUser(username);
	    				}
					 catch (UserNotFoundException e) {
						 log.error(e, e);
						 throw new ServiceException(e);
					 }
				 }
				 // alUserOus is set because this branch is entered only for the two types tested
				 // just above.
				 if(alUserOus.size() > 0) {

					 for (OrganizationalUnit sUserOu : alUserOus) {
						 if (sbSubQuery.length() > 0) {
							 sbSubQuery.append(" OR ");
						 }
						 sbSubQuery.append("(");
						 sbSubQuery.append(condition);
						 sbSubQuery.append("=");
						 sbSubQuery.append("'"+escapeSqlLiteral(sUserOu.getName())+"'");
						 sbSubQuery.append(")");
					 }
				 } else {
					 sbSubQuery.append("(");
					 sbSubQuery.append(condition);
					 sbSubQuery.append(" is NULL )");
				 }
				 sbSubQuery.insert(0, "(");
				 sbSubQuery.append(")");
				 
				 conditionQuery = conditionQuery.isEmpty() ? sbSubQuery.toString() : conditionQuery + " OR " + sbSubQuery.toString() ;
			 }
		 }
		
		 
		
		 String usersQuery = getUserDocumentsQuery(activityUsers);
		 // getUserDocumentsQuery never returns blank, so this clause is always ORed in, even when
		 // no user was collected.
		 if(StringUtils.isNotBlank(usersQuery))
		 {
			 conditionQuery = conditionQuery.isEmpty() ? usersQuery : conditionQuery + " OR " +  usersQuery ;
		 }
		
		 return conditionQuery;
	 }
	 
	 /**
	  * Collects the symbols of every unit the user belongs to and returns all users in those
	  * units, the user included if the finder lists them.
	  */
	 private static List<User> getAllUsersInUserOu(String username) throws UserNotFoundException {
		 OrganizationalUnitFinder ous = FinderFactory.getOrganizationalUnitFinder();
		 List<OrganizationalUnit> ouList = ous.findByUserName(username);
		 UserFinder userFinder = FinderFactory.getUserFinder();
		
		 List<String> ouSymbols = new ArrayList<String>();
    		 
		 for(OrganizationalUnit ou : ouList)
		 {
			 ouSymbols.add(ou.getSymbol());
		 }
		
		 return userFinder.findByOUs(ouSymbols);
	 }
    
	/**
	 * Returns the group ids the user belongs to by joining the user, membership and group tables
	 * on the database's object-id column.
	 */
	public static Vector<String> GetGroups(Connection con, String sUser)
	{
		Vector<String> vGroups = new Vector<>();

		PreparedStatement stmt = null;
		String sQueryString = null;
		ResultSet rset = null;

		sQueryString = "SELECT grouptable.groupid FROM usergrouptable, usertable, grouptable "
				+ "WHERE usertable.userid = ?";
		sQueryString = sQueryString + " AND usertable." + NativeDatabase.getSharkObjectIdColumnName() + " = usergrouptable.userid " +
				"AND grouptable." + NativeDatabase.getSharkObjectIdColumnName() + " = usergrouptable.groupid";
		try 
		{
			stmt = con.prepareStatement(sQueryString);
			stmt.setString(1, sUser);
			rset = stmt.executeQuery();
			while (rset.next()) 
			{
				vGroups.add(rset.getString(1));
			}
		}
		catch (SQLException e) 
		{
			LOG.error(sQueryString);
			LOG.error(e.getMessage(), e);
			// SQL failures are logged with the query text and rethrown unchecked.
			throw new ServiceException(e);
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					LOG.error(sqle.getMessage(), sqle);
				}
			}
		}

		return vGroups;
	}
	
	/**
	 * Each resource maps to 0, which equals nFULL, because listRights returns only holders of FULL
	 * rights.
	 */
	@Deprecated
	public static Map<String,Integer> ListRight(Session session,String rightLevel, boolean bGroup){
		Set<String> resources = listRights(session, rightLevel, bGroup);
		Map<String,Integer> result = new HashMap<String,Integer>();
		for (String resource : resources)
			result.put(resource, 0);
		return result;
	}

	@Deprecated
	public static Map<String,Integer> ListRight(String sRightType, boolean bGroup) {
		Set<String> resources = listRights(sRightType, bGroup);
		Map<String,Integer> result = new HashMap<String,Integer>();
		for (String resource : resources)
			result.put(resource, 0);
		return result;
	}

	/**
	 * Lists resources holding FULL on any prefix of the level, since such a right covers the
	 * level. The set removes duplicates across prefixes.
	 */
	public static Set<String> listRights(Session session, String rightLevel, boolean forGroups) {
		String[] rightSubLevels = getRightSubLevels(rightLevel);
		Set<String> result = new HashSet<String>();
		for (String rightFullLevel : rightSubLevels) {
			List<Right> rights = RightsManager.getRights(session, forGroups, rightFullLevel, nFULL);
			for (Right right : rights) {
				result.add(right.getResourceId());
			}
		}
		return result;
	}
	
	public static Set<String> listRights(String rightLevel, boolean forGroups)
	{		
		Transaction transaction = null;
		try {
			Session session = HibernateUtil.getSession();	
			transaction = session.beginTransaction();
			
			Set<String> result = listRights(session, rightLevel, forGroups);
			
			transaction.commit();
			return result;
		}
		catch (HibernateException he) {
			try {
				transaction.rollback();
			} catch (HibernateException he1) {
				LOG.error(he1.getMessage(), he1);
			}
			throw he;
		}
		
	}
	
	private static void deleteRight(Session session, String rightLevel, String resourceId,
			boolean isResourceAGroup) {
		deleteRight(session, rightLevel, resourceId, isResourceAGroup, new String[0]);
	}

	private static void deleteRight(Session session, String rightLevel, String resourceId,
			boolean isResourceAGroup, String... excludedRightLevels) {
		List<Right> rightsToDelete = RightsManager.getRightHierarchy(session, resourceId,
				isResourceAGroup, rightLevel, excludedRightLevels);
		for (Right right : rightsToDelete) {
			RightsManager.deleteRight(session, right);
		}
		session.flush();
	}
	
	/**
	 * Prunes every group and then every user in one transaction. If the user or group list can't
	 * be fetched from Shark, the error is logged and nothing is pruned.
	 */
	public static void clearRightsTree() 
	{
		try {
			String[] allUsers = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getAllUsers();
			String[] allGroups = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getAllGroupnames();
			
			Session session = HibernateUtil.getSession();	
			try {
				session.beginTransaction();
				for (String group : allGroups)
				{
					LOG.debug("Czyszcze drzewo grupy: " + group);
					clearRightsTree(session, group);
				}
				for (String user : allUsers)
				{
					LOG.debug("Czyszcze drzewo uzytkownika: " + user);
					clearRightsTree(session, user);
				}
				session.getTransaction().commit();
			}
			catch (HibernateException he) {
				try {
					session.getTransaction().rollback();
				} catch (HibernateException he1) {
					LOG.error(he1.getMessage(), he1);
				}
				throw he;
			}
			
		} catch (BaseException e) {
			LOG.error("Nie udało się pobrać wszystkich użytkowników", e);
		}
	}
	
	/**
	 * Starts a DFS from every right of the resource, so each node gets a chance to be marked even
	 * when a sibling subtree stops a search early. Marked rights are deleted in the current
	 * session without a commit.
	 */
	public static void clearRightsTree(Session session, String resourceId)
	{
		LOG.debug("clearRightsTree started");
		List<Right> allRights = RightsManager.getAllRightForUser(session, resourceId);
		Set<Right> rightsToDelete = new HashSet<Right>();
		for (Right right : allRights)
		{			
			doDFS(right, allRights, rightsToDelete);
		}
		LOG.debug("clearRightTree done. Nodes to delete: " + rightsToDelete.size());
		
		for(Right right: rightsToDelete){
			RightsManager.deleteRight(session, right);
		}

	}		
	
	/**
	 * Standalone version for one resource, wrapped in its own transaction.
	 */
	public static void clearRightsTree(String resourceId)
	{		
		Transaction transaction = null;
		try {
			Session session = HibernateUtil.getSession();	
			transaction = session.beginTransaction();
			
			clearRightsTree(session, resourceId);
			
			transaction.commit();
		}
		catch (HibernateException he) {
			try {
				transaction.rollback();
			} catch (HibernateException he1) {
				LOG.error(he1.getMessage(), he1);
			}
			throw he;
		}
	}
	
	// Marks for deletion every node whose subtree contains no full right
	private static boolean doDFS(Right right, List<Right> rights, Set<Right> rightsToDelete)
	{
		boolean deleteNode = true;
		if (right.getType().byteValue() == nFULL)
		{
			deleteNode = false;
			return false;
		}
		List<Right> childs = findChilds(right, rights);
		for (Right r : childs)
		{
			if (!doDFS(r, rights, rightsToDelete))
			{
				deleteNode = false;
				return false;
			}
		}
		
		rightsToDelete.add(right);
		deleteNode = true;
		return true;
	}
	
	/**
	 * A child is any right whose level is the parent's level plus exactly one more dot-free
	 * segment, such as "a.b" to "a.b.c" but not "a.b.c.d".
	 */
	private static List<Right> findChilds(Right right, List<Right> rights)
	{
		List<Right> children = new ArrayList<Right>();
		
		for(Right r: rights){
			if(r.getLevel().matches(right.getLevel() + "[.][^.]+"))
			{
				children.add(r);
			}
		}
		
		return children;
	}
	
	/**
	 * Lowercases the level and returns its prefixes from root to leaf, such as "Sys.Arch.Read"
	 * giving ["sys", "sys.arch", "sys.arch.read"]. Lowercasing means stored levels must be
	 * lowercase to match.
	 */
	public static String[] getRightSubLevels(String rightLevel) {
		String[] rightLevels = rightLevel.toLowerCase().split("\\.");
		String[] rightSubLevels = new String[rightLevels.length];
		for (int i = 0; i < rightLevels.length; i++) {
			StringBuilder rightFullLevel = new StringBuilder(rightLevels[0]);
			for (int j = 0; j < i; j++) {
				rightFullLevel.append('.');
				rightFullLevel.append(rightLevels[j + 1]);
			}
			rightSubLevels[i] = rightFullLevel.toString().toLowerCase();
		}
		return rightSubLevels;
	}
}
