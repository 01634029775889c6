/*
 * Counts and pages the open activities assigned to a user, using native SQL over the workflow
 * engine tables. Activities whose newest status row has status_type 1 are excluded. Both public
 * methods build their statement through query, which appends optional filters on start time,
 * process definition and activity definition and binds only the parameters it added. The listing
 * method also appends a validated ORDER BY, maps six columns to typed scalars and returns each row
 * as a map.
 */
package com.talrarex.database.workflow.activities;

import com.talrarex.database.HibernateTx;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * Otwarte zadania przydzielone uzytkownikowi (tabele silnika: assignmentstable, activities, processes), bez
 * zadan, ktorych akceptacja trwa (najnowszy status PROCESSING).
 */
public class ActivityMisc {

	/**
	 * Whitelist for the caller's sort text, which is inserted into the SQL as it is. It accepts
	 * empty or whitespace-only text, or "order by" followed by one of the six output aliases and
	 * an optional asc or desc, ignoring case. For example, "ORDER BY procname desc" passes and
	 * "order by 1" fails.
	 */
	private static final Pattern ORDER_BY = Pattern.compile(
			"(?i)\\s*(order\\s+by\\s+(activid|procid|procname|procdescr|actname|actstarttime)(\\s+(asc|desc))?)?\\s*");

	/**
	 * The LEFT JOIN keeps activities that have no newest status row, and the IS NULL test admits
	 * them. Only activities whose newest status_type is 1 are dropped. The isvalid and LIKE
	 * 'open%' conditions restrict the result to valid assignments in open states.
	 */
	private static final String FROM = " FROM assignmentstable s JOIN activities a ON (s.activity = a.oid)"
			+ " JOIN processes p ON (a.process = p.oid) JOIN activitystates st ON (a.state = st.oid)"
			+ " JOIN processdefinitions pd ON (p.processdefinition = pd.oid)"
			+ " LEFT OUTER JOIN pm_activity_status pma ON (pma.process_id = p.id AND pma.activity_id = a.id AND pma.status_is_newest = true)"
			+ " WHERE s.resourceid = :userName AND s.isvalid = 1 AND st.keyvalue LIKE 'open%'"
			+ " AND (pma.status_type IS NULL OR pma.status_type <> 1)";

	public static int countActivitiesAssignedToUser(String userName, long startDate, String processDefId,
			String activityDefId) {
		// count(*) is read as a Number, whose concrete class depends on the JDBC driver, and then
		// converted with intValue. The empty orderBy leaves the count unsorted.
		Number count = HibernateTx.execute(session -> (Number) query(session, "SELECT count(*)", userName, startDate,
				processDefId, activityDefId, "").uniqueResult());
		return count.intValue();
	}

	/**
	 * Wiersze z kluczami activid, procid, procname, procdescr, actname, actstarttime (ms).
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getActivitiesAssignedToUser(String userName, String orderBy, int offset,
			int pageSize, long startDate, String processDefId, String activityDefId) {
		// A null orderBy skips both the check and the sorting. Text that does not match is
		// rejected before any session is used.
		if (orderBy != null && !ORDER_BY.matcher(orderBy).matches()) {
			throw new IllegalArgumentException("Nieprawidlowe sortowanie: " + orderBy);
		}
		return HibernateTx.execute(session -> {
			SQLQuery q = query(session, "SELECT a.id AS activid, p.id AS procid, p.name AS procname,"
					+ " p.description AS procdescr, a.name AS actname, a.activated AS actstarttime", userName, startDate,
					processDefId, activityDefId, orderBy == null ? "" : orderBy);
			// The scalars fix the result types, with actstarttime read as a long. The alias-to-map
			// transformer then turns each row into a map keyed by these aliases.
			q.addScalar("activid", StandardBasicTypes.STRING).addScalar("procid", StandardBasicTypes.STRING)
					.addScalar("procname", StandardBasicTypes.STRING).addScalar("procdescr", StandardBasicTypes.STRING)
					.addScalar("actname", StandardBasicTypes.STRING).addScalar("actstarttime", StandardBasicTypes.LONG);
			q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			// An offset or page size of zero or less is ignored, so offset 0 with pageSize 0
			// returns every row.
			if (offset > 0) {
				q.setFirstResult(offset);
			}
			if (pageSize > 0) {
				q.setMaxResults(pageSize);
			}
			return q.list();
		});
	}

	private static SQLQuery query(Session session, String select, String userName, long startDate,
			String processDefId, String activityDefId, String orderBy) {
		boolean byProcess = processDefId != null && processDefId.length() > 0;
		boolean byActivity = activityDefId != null && activityDefId.length() > 0;
		// Each filter is appended only when it is active: startDate above 0, or a non-empty id.
		// The space before orderBy keeps it apart from the last condition.
		SQLQuery q = session.createSQLQuery(select + FROM + (startDate > 0 ? " AND a.activated >= :startDate" : "")
				+ (byProcess ? " AND pd.processdefinitionid = :processDefId" : "")
				+ (byActivity ? " AND a.activitydefinitionid = :activityDefId" : "") + " " + orderBy);
		q.setString("userName", userName);
		// These bindings must follow the same conditions as the appended clauses, because each
		// bound name has to appear in the SQL.
		if (startDate > 0) {
			q.setLong("startDate", startDate);
		}
		if (byProcess) {
			q.setString("processDefId", processDefId);
		}
		if (byActivity) {
			q.setString("activityDefId", activityDefId);
		}
		return q;
	}
}
