/*
 * Static helpers to record, look up and remove task delegations; each one runs inside
 * HibernateTx.execute.
 */
package com.valdador.pwfl.persistence.delegations;

import com.talrarex.database.DelegatedActivitiesTable;
import com.talrarex.database.HibernateTx;

import java.util.List;

/**
 * Zadania przekazane innemu uzytkownikowi (pm_delegated_activities).
 */
@SuppressWarnings("unchecked")
public class DalegatedActivityDAO {

	public static long addDelegatedActivities(DelegatedActivitiesTable delegatedActivity) {
		// Returns the identifier generated on save, cast to Long.
		return HibernateTx.execute(session -> (Long) session.save(delegatedActivity));
	}

	/**
	 * Zwraca najnowsze przekazanie zadania activityId uzytkownikowi delegatedUser
	 * (getUserId() - uzytkownik, ktory zadanie przekazal).
	 */
	public static DelegatedActivitiesTable getActivityDelegationForActivity(String activityId, String delegatedUser) {
		List<DelegatedActivitiesTable> list = HibernateTx.execute(session -> session
				.createQuery("from DelegatedActivitiesTable where activityId = :activityId"
						+ " and delegatedUser = :delegatedUser order by id desc")
				.setString("activityId", activityId).setString("delegatedUser", delegatedUser).list());
		// The descending id order puts the highest id first; no match gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	public static void deleteDelegatedActivities(String id) {
		HibernateTx.execute(session -> {
			// The id string must parse as a long or NumberFormatException is thrown; an unknown id
			// deletes nothing.
			Object delegation = session.get(DelegatedActivitiesTable.class, Long.valueOf(id));
			if (delegation != null) {
				session.delete(delegation);
			}
			return null;
		});
	}
}
