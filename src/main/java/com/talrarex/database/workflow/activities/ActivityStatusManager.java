/*
 * Static helpers that read and write acceptance statuses in pm_activity_status through the
 * caller's Hibernate session, so transaction and session lifetime stay with the caller.
 * addActivityStatus first clears the newest flag on the pair's older rows and then saves a new row
 * flagged newest. The current-status count and list methods all build on the shared current()
 * criteria, which filters on that flag. The listing methods then run one SQL lookup per returned
 * status to attach process and activity names.
 */
package com.talrarex.database.workflow.activities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Statusy akceptacji zadan (pm_activity_status) w sesji wywolujacego. Najnowszy status zadania ma
 * status_is_newest = true.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityStatusManager {

	/**
	 * The allowed sort properties. getActivitiesCurrentStatusWithNames rejects any other name with
	 * IllegalArgumentException, so only these strings reach Order.asc or Order.desc.
	 */
	private static final List<String> ORDER_PROPERTIES = Arrays.asList("id", "processId", "activityId",
			"authorUserName", "createDate", "type", "acceptanceTime");

	public static Long addActivityStatus(Session session, String processId, String activityId, String authorUserName,
			Date createDate, ActivityStatusType type, String message, Long acceptanceTime, Boolean checkFormAccept) {
		// The bulk HQL update runs before the save so that the new row ends up as the only newest
		// one for this process and activity. Bulk updates bypass the session cache, so
		// ActivityStatus objects already loaded in the session keep their old newest value.
		session.createQuery("update ActivityStatus set newest = false where processId = :processId"
				+ " and activityId = :activityId and newest = true").setString("processId", processId)
				.setString("activityId", activityId).executeUpdate();
		ActivityStatus status = new ActivityStatus();
		status.setProcessId(processId);
		status.setActivityId(activityId);
		status.setAuthorUserName(authorUserName);
		status.setCreateDate(createDate);
		status.setType(type);
		status.setMessage(message);
		status.setAcceptanceTime(acceptanceTime);
		status.setCheckFormAccept(checkFormAccept);
		status.setNewest(Boolean.TRUE);
		// save returns the generated identifier, which here is the next sequence value.
		return (Long) session.save(status);
	}

	/**
	 * The row-count projection replaces the entity select, so uniqueResult yields a single Long. A
	 * null types array counts every type.
	 */
	public static Long countActivitiesCurrentStatus(Session session, String userName, ActivityStatusType[] types) {
		return (Long) current(session, userName, types).setProjection(Projections.rowCount()).uniqueResult();
	}

	public static Long countAllActivitiesCurrentStatus(Session session, String userName) {
		// Passing null types means current() adds no type filter. A null userName additionally
		// drops the author filter, so every newest row is counted.
		return countActivitiesCurrentStatus(session, userName, null);
	}

	public static List<ActivityStatusExtended> getActivitiesCurrentStatusWithNames(Session session, String userName,
			ActivityStatusType[] types, int firstResult, int maxResults, String orderPropertyName, boolean ascending) {
		Criteria criteria = current(session, userName, types);
		// A null property name skips the caller's ordering, and only the id ordering below
		// applies.
		if (orderPropertyName != null) {
			if (!ORDER_PROPERTIES.contains(orderPropertyName)) {
				throw new IllegalArgumentException("Nieznana wlasnosc sortowania: " + orderPropertyName);
			}
			criteria.addOrder(ascending ? Order.asc(orderPropertyName) : Order.desc(orderPropertyName));
		}
		// id descending is always added last as a tiebreaker, so paging over equal sort keys
		// returns a stable order. With no caller ordering, the most recently inserted rows come
		// first.
		criteria.addOrder(Order.desc("id"));
		// Zero or negative values mean no offset or no limit. For example, firstResult 20 and
		// maxResults 10 return the 21st to 30th matching rows.
		if (firstResult > 0) {
			criteria.setFirstResult(firstResult);
		}
		if (maxResults > 0) {
			criteria.setMaxResults(maxResults);
		}
		List<ActivityStatusExtended> result = new ArrayList<ActivityStatusExtended>();
		for (ActivityStatus status : (List<ActivityStatus>) criteria.list()) {
			// One native query per status. The left join keeps the process name even when no
			// activity matches, so names[1] can be null. setMaxResults(1) keeps uniqueResult from
			// failing if several rows match.
			Object[] names = (Object[]) session.createSQLQuery("select p.name as pname, a.name as aname from processes p"
					+ " left join activities a on (a.processid = p.id and a.id = :activityId) where p.id = :processId")
					.setString("activityId", status.getActivityId()).setString("processId", status.getProcessId())
					.setMaxResults(1).uniqueResult();
			result.add(new ActivityStatusExtended(status, names == null ? null : (String) names[0],
					names == null ? null : (String) names[1]));
		}
		return result;
	}

	public static List<ActivityStatusExtended> getAllActivitiesCurrentStatusWithNames(Session session, String userName,
			int firstResult, int maxResults, String orderPropertyName, boolean ascending) {
		return getActivitiesCurrentStatusWithNames(session, userName, null, firstResult, maxResults, orderPropertyName,
				ascending);
	}

	/**
	 * Returns null when no row of the pair is flagged newest, and throws NonUniqueResultException
	 * when more than one is.
	 */
	public static ActivityStatus getActivityCurrentStatus(Session session, String processId, String activityId)
			throws NonUniqueResultException {
		return (ActivityStatus) session.createCriteria(ActivityStatus.class)
				.add(Restrictions.eq("processId", processId)).add(Restrictions.eq("activityId", activityId))
				.add(Restrictions.eq("newest", Boolean.TRUE)).uniqueResult();
	}

	public static ActivityStatus getActivityStatus(Session session, Long id) {
		// Returns null when no row has this id.
		return (ActivityStatus) session.get(ActivityStatus.class, id);
	}

	public static List<ActivityStatus> getActivityStatuses(Session session, String processId, String activityId) {
		// The full history of the pair, oldest first. id breaks ties between rows with the same
		// createDate.
		return session.createCriteria(ActivityStatus.class).add(Restrictions.eq("processId", processId))
				.add(Restrictions.eq("activityId", activityId)).addOrder(Order.asc("createDate"))
				.addOrder(Order.asc("id")).list();
	}

	public static void removeActivityStatuses(Session session, String processId, String activityId) {
		// A bulk HQL delete, so ActivityStatus objects already loaded in the session are not
		// removed from it.
		session.createQuery("delete from ActivityStatus where processId = :processId and activityId = :activityId")
				.setString("processId", processId).setString("activityId", activityId).executeUpdate();
	}

	public static void removeAllActivitiesStatusesForProcess(Session session, String processId) {
		// Deletes the statuses of every activity of the process in one bulk statement, with the
		// same session-cache behaviour as the single-activity delete.
		session.createQuery("delete from ActivityStatus where processId = :processId")
				.setString("processId", processId).executeUpdate();
	}

	/**
	 * Zadania, ktorych akceptacja zostala przerwana (najnowszy status PROCESSING), dostaja status FAILED.
	 */
	public static void restoreProcessingTasks(Session session) {
		// Only newest rows are changed, and their newest flag stays true, so FAILED becomes the
		// current status that the listing and count queries see. Older PROCESSING rows in the
		// history are left as they are.
		session.createQuery("update ActivityStatus set type = :failed, message = :message"
				+ " where newest = true and type = :processing").setParameter("failed", ActivityStatusType.FAILED)
				.setString("message", "Akceptacja przerwana ponownym uruchomieniem systemu")
				.setParameter("processing", ActivityStatusType.PROCESSING).executeUpdate();
	}

	/**
	 * Shared base for the current-status queries. A null userName or null types adds no filter for
	 * that field.
	 */
	private static Criteria current(Session session, String userName, ActivityStatusType[] types) {
		Criteria criteria = session.createCriteria(ActivityStatus.class).add(Restrictions.eq("newest", Boolean.TRUE));
		if (userName != null) {
			criteria.add(Restrictions.eq("authorUserName", userName));
		}
		if (types != null) {
			criteria.add(Restrictions.in("type", types));
		}
		return criteria;
	}
}
