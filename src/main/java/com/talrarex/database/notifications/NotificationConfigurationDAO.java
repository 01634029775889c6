/*
 * Reads notification configurations by query-by-example in the caller's session and does no
 * transaction handling of its own.
 */
package com.talrarex.database.notifications;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Order;

/**
 * Konfiguracje powiadomien (pm_notification_configuration).
 */
public class NotificationConfigurationDAO {

	/**
	 * Konfiguracje zgodne z niepustymi polami wzorca; maxResults 0 - bez ograniczenia.
	 */
	@SuppressWarnings("unchecked")
	public static List<NotificationConfiguration> get(Session session, NotificationConfiguration example,
			int firstResult, int maxResults) {
		// Example.create matches only non-null properties and ignores the identifier, so a blank
		// example returns every row. Ordering by id keeps pages stable between calls.
		Criteria criteria = session.createCriteria(NotificationConfiguration.class)
				.add(Example.create(example)).addOrder(Order.asc("id"));
		if (firstResult > 0) {
			criteria.setFirstResult(firstResult);
		}
		if (maxResults > 0) {
			criteria.setMaxResults(maxResults);
		}
		return criteria.list();
	}
}
