/*
 * Reads and writes single text values in pm_process_data, keyed by process type name, task name
 * and field name. The shared WHERE clause and bind helper keep the same three key parameters
 * across select, update and insert, and saving is an update that falls back to an insert.
 */
package com.valdador.pwfl.workflow.process.internal;

import com.valdador.pwfl.workflow.process.ProcessDataService;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("processDataService")
public class ProcessDataServiceImpl implements ProcessDataService {

	/**
	 * Shared by the select and the update so both match rows by the same three keys.
	 */
	private static final String WHERE = " where processtypename = :type and taskname = :task and fieldname = :field";

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	@Transactional(readOnly = true)
	public String getProcessData(String processTypeName, String taskName, String fieldName) {
		Query q = bind(sessionFactory.getCurrentSession().createSQLQuery("select value from pm_process_data" + WHERE),
				processTypeName, taskName, fieldName);
		// Capping at one row keeps uniqueResult from throwing when the same key occurs in several
		// rows.
		q.setMaxResults(1);
		Object value = q.uniqueResult();
		// A missing row gives null; any other column value is returned via toString.
		return value == null ? null : value.toString();
	}

	@Override
	@Transactional
	public void saveProcessData(String processTypeName, String taskName, String fieldName, String value) {
		Session session = sessionFactory.getCurrentSession();
		Query update = bind(session.createSQLQuery("update pm_process_data set value = :value" + WHERE),
				processTypeName, taskName, fieldName);
		update.setParameter("value", value);
		// When the update changed no rows the key is new and a row is inserted; otherwise every
		// row matching the key now holds the value.
		if (update.executeUpdate() == 0) {
			Query insert = bind(session.createSQLQuery("insert into pm_process_data (processtypename, taskname, fieldname, value) "
					+ "values (:type, :task, :field, :value)"), processTypeName, taskName, fieldName);
			insert.setParameter("value", value);
			insert.executeUpdate();
		}
	}

	/**
	 * Binds only the three keys; :value is set by the caller because the select has no such
	 * parameter.
	 */
	private Query bind(Query q, String processTypeName, String taskName, String fieldName) {
		q.setParameter("type", processTypeName);
		q.setParameter("task", taskName);
		q.setParameter("field", fieldName);
		return q;
	}
}
