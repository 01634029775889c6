/*
 * add first resolves the receiver to user ids, then saves one new Notification per user inside a
 * single HibernateTx unit of work. A user receiver yields just its own id. A group receiver is
 * expanded by a query over the user-group link table. Only the sender, message, failure flag and
 * creation date are copied from the given notification.
 */
package com.talrarex.util.notifications;

import com.talrarex.database.HibernateTx;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.query.NamedParametersQuery;
import com.talrarex.database.notifications.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * Powiadomienia dla użytkowników systemu (tabela pm_user_notifications).
 */
public class NotificationManager {

	/**
	 * Zapisuje powiadomienie dla odbiorcy (dla grupy - kopię dla każdego jej członka).
	 */
	public static void add(final Notification notification, NotificationReceiver receiver) {
		// Resolved before the transaction starts; an empty group gives an empty list, so nothing
		// is saved.
		final List<String> users = getUsers(receiver);
		HibernateTx.execute(new HibernateTx.Work<Object>() {
			public Object run(Session session) {
				for (String user : users) {
					Notification copy = new Notification();
					copy.setReceiver(user);
					copy.setSender(notification.getSender());
					copy.setMessage(notification.getMessage());
					copy.setFailure(notification.isFailure());
					// A missing creation date is replaced by the current time, taken separately
					// for each copy.
					copy.setCreationDate(notification.getCreationDate() == null ? new Date() : notification.getCreationDate());
					session.save(copy);
				}
				return null;
			}
		});
	}

	private static List<String> getUsers(NotificationReceiver receiver) {
		if (receiver.getType() == NotificationReceiverType.USER) {
			return Collections.singletonList(receiver.getId());
		}
		// The join column name depends on the database and is taken from NativeDatabase; the group
		// is matched by its groupid value, bound as a parameter.
		String oid = NativeDatabase.getSharkObjectIdColumnName();
		Map<String, Object> params = Collections.<String, Object> singletonMap("groupId", receiver.getId());
		List<String> users = new ArrayList<String>();
		for (Map<String, Object> row : new NamedParametersQuery("select u.userid as userid from usergrouptable ug "
				+ "join usertable u on (u." + oid + " = ug.userid) join grouptable g on (g." + oid + " = ug.groupid) "
				+ "where g.groupid = :groupId", params, null).list(0, 0)) {
			users.add((String) row.get("userid"));
		}
		return users;
	}
}
