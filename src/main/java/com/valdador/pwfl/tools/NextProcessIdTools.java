/*
 * Hands out sequential numbers per key and year, backed by NextProcessId rows.
 * generateNextNumberBySymbol does a locked read, increment and write in its own session and
 * transaction. generateNextNumber first maps a user to an organizational unit symbol.
 * addZeroInString and getCurrentYear format the pieces that callers combine into a document
 * number.
 */
package com.valdador.pwfl.tools;

import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class NextProcessIdTools {

	public static Logger log = Logger.getLogger(NextProcessIdTools.class);
	public static final String selectQuery = "from NextProcessId as npi where npi.orgUnitSymbol = '%s' and npi.processDefId ='%s' and npi.yearNo = %d";

	public int generateNextNumberBySymbol(final String sUniqueSymbol,final String processDefId) {

		Session session = HibernateUtil.getSessionFactory().openSession();
		Transaction transaction = null;
		try {
			int currenYear = this.getCurrentYear();
			transaction = session.beginTransaction();
			String sQuery = "from NextProcessId as npi where npi.orgUnitSymbol = :orgUnitSymbol and npi.processDefId = :processDefId and npi.yearNo = :yearNo";
			Query query = session.createQuery(sQuery);
			query.setParameter("orgUnitSymbol", sUniqueSymbol);
			query.setParameter("processDefId", processDefId);
			query.setInteger("yearNo", currenYear);
			// UPGRADE locks the matched row for update, so concurrent callers with the same key
			// and year wait for each other and each receives a different number.
			query.setLockMode("npi", LockMode.UPGRADE);
			// uniqueResult expects at most one row per key and year.
			Object oNextProcessId = query.uniqueResult();
			NextProcessId nextProcessId = null;

			if (oNextProcessId == null) {
				// The first request of a year for a key starts at 1: it returns 1 and saves a new
				// row holding 2.
				nextProcessId = new NextProcessId(currenYear, sUniqueSymbol,1,processDefId);
			} else {
				nextProcessId = (NextProcessId) oNextProcessId;
			}

			int result = nextProcessId.getCurrentNo();
			nextProcessId.setCurrentNo(result + 1);

			session.saveOrUpdate(nextProcessId);
			
			transaction.commit();
			
			return result;

		} catch (RuntimeException e) {
			// On failure the transaction is rolled back and the exception rethrown, so no number
			// is consumed. The finally block closes the session either way.
			log.debug("Nie powiodło się generownaie numeru " + e.getMessage(), e);
			try {
				transaction.rollback();
			} catch (RuntimeException rbe) {
				log.error("Nie mogę wycofać tarnzakcji", rbe);
			}
			throw e;

		} finally {
			if (session != null) {
				session.close();
			}
		}

	}

	public int generateNextNumber(final String userName,final String processDefId) {
		String orgUnitSymbol = this.getOUSeymbolByUserName(userName);
		int result = this.generateNextNumberBySymbol(orgUnitSymbol,processDefId);
		return result;
	}

	public static String addZeroInString(String value, int noOfSign) {
		int valueLength = value.length();
		StringBuilder sb = new StringBuilder();
		// Left-pads with zeros to noOfSign characters, so 42 with 5 gives 00042. A value that is
		// already that long or longer is returned unchanged.
		for (int i = valueLength; i < noOfSign; i++) {
			sb.append("0");
		}
		return sb.toString() + value;
	}

	public String getOUSeymbolByUserName(final String userName) {
		OrganizationalUnitFinder organizationalUnitFinder = FinderFactory.getOrganizationalUnitFinder();
		List<OrganizationalUnit> orgUnits = organizationalUnitFinder.findByUserName(userName);

		// A user with no organizational unit yields an empty symbol. With several units, only the
		// first in the finder's order is used.
		if (orgUnits == null || orgUnits.size() == 0) {
			return "";
		}

		return orgUnits.get(0).getSymbol();
	} 
	
	public int getCurrentYear()
	{
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}
	
}
