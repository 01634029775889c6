/*
 * Stores settings as username, name and value rows through native SQL on the current Hibernate
 * session. Reads run in read-only transactions. A write first checks through UserFinder that the
 * login exists, then updates the row, and inserts a row only when the update changed none. The map
 * variant repeats the single write inside one transaction, so a missing user stops it before any
 * row is written.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.user.exception.UserNotFoundException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Ustawienia trzymane w tabeli pm_user_settings (username, name, value).
 */
@Service("userSettingsService")
public class UserSettingsServiceImpl implements UserSettingsService {

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private UserFinder userFinder;

	@Transactional(readOnly = true)
	public String getSetting(String userName, UserSetting setting) {
		return getSetting(userName, setting.getName());
	}

	@Transactional(readOnly = true)
	public String getSetting(String userName, String name) {
		// uniqueResult gives null when the user has no such setting, and throws when more than one
		// row matches.
		return (String) session().createSQLQuery("select value from pm_user_settings where username = :u and name = :n")
				.setString("u", userName).setString("n", name).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	@Transactional(readOnly = true)
	public Map<String, String> getSettings(String userName) {
		Map<String, String> settings = new HashMap<String, String>();
		List<Object[]> rows = session().createSQLQuery("select name, value from pm_user_settings where username = :u")
				.setString("u", userName).list();
		for (Object[] row : rows) {
			// If a name repeats, the value from the last row read wins.
			settings.put((String) row[0], (String) row[1]);
		}
		return settings;
	}

	@Transactional
	public void setUserSetting(String userName, String name, String value) throws UserNotFoundException {
		// The check also accepts inactive users, because this findByUserName overload passes
		// onlyActive as false.
		if (userFinder.findByUserName(userName) == null) {
			throw new UserNotFoundException("Nie znaleziono użytkownika o loginie: " + userName);
		}
		Session session = session();
		// Update first, then insert: zero updated rows means the setting is new for this login.
		int updated = session.createSQLQuery("update pm_user_settings set value = :v where username = :u and name = :n")
				.setString("v", value).setString("u", userName).setString("n", name).executeUpdate();
		if (updated == 0) {
			session.createSQLQuery("insert into pm_user_settings (username, name, value) values (:u, :n, :v)")
					.setString("v", value).setString("u", userName).setString("n", name).executeUpdate();
		}
	}

	@Transactional
	public void setUserSetting(String userName, Map<String, String> settings) throws UserNotFoundException {
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			setUserSetting(userName, setting.getKey(), setting.getValue());
		}
	}

	@Transactional
	public void deleteUserSettings(String userName) {
		// Removes every setting of the login; an unknown login simply deletes nothing.
		session().createSQLQuery("delete from pm_user_settings where username = :u").setString("u", userName).executeUpdate();
	}

	private Session session() {
		return sessionFactory.getCurrentSession();
	}
}
