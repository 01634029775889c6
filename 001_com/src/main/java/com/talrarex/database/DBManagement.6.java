package com.talrarex.database;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.ServiceFactory;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class DBManagement {

    // logger
    public static Logger log = Logger.getLogger(DBManagement.class);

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

}
