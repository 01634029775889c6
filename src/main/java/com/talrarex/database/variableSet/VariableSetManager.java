/*
 * Reads, writes and deletes the saved variable values of one activity in pm_variable_set, keyed by
 * process, activity and variable ids. Each method runs its work in HibernateTx.execute. The bulk
 * read and the bulk delete share the WHERE fragment and the private query helper, which binds the
 * ids and an optional IN list of variable ids.
 */
package com.talrarex.database.variableSet;

import com.talrarex.database.HibernateTx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

/**
 * Wartosci zmiennych zapisane dla zadania (pm_variable_set).
 */
@SuppressWarnings("unchecked")
public class VariableSetManager {

	/**
	 * The paths go through the embedded id, as in id.processId, because the key fields live in
	 * VariableSetPrimaryKey.
	 */
	private static final String WHERE = " where id.processId = :processId and id.activityId = :activityId";

	/**
	 * Zwraca wartosci zmiennych zadania: id zmiennej - wartosc (variableIds null - wszystkie).
	 */
	public static Map<String, Object> getVariableSetValues(String processId, String activityId, String[] variableIds) {
		// An empty array means no variables were requested, so an empty map is returned without
		// running a query. A null array drops the IN clause and reads every variable.
		if (variableIds != null && variableIds.length == 0) {
			return new HashMap<String, Object>();
		}
		List<VariableSetTable> rows = HibernateTx.execute(session -> query(session.createQuery(
				"from VariableSetTable" + WHERE + (variableIds == null ? "" : " and id.variableId in (:variableIds)")),
				processId, activityId, variableIds).list());
		Map<String, Object> result = new HashMap<String, Object>();
		for (VariableSetTable row : rows) {
			// Within one process and activity, the composite key makes each variable id unique, so
			// no entry is overwritten. For example, rows for ids x and y give a map with two
			// entries.
			result.put(row.getId().getVariableId(), row.getSVariableValue());
		}
		return result;
	}

	public static VariableSetTable getVariableSetValue(VariableSetPrimaryKey key) {
		return HibernateTx.execute(session -> (VariableSetTable) session.get(VariableSetTable.class, key));
	}

	public static void addVariableSetValue(String processId, String activityId, String variableId, String value) {
		// merge inserts the row when the key is new and overwrites the value when the key already
		// exists, so the call behaves as an upsert.
		HibernateTx.execute(session -> session.merge(
				new VariableSetTable(new VariableSetPrimaryKey(processId, activityId, variableId), value)));
	}

	/**
	 * Usuwa wartosci zmiennych zadania (variableIds null - wszystkie).
	 */
	public static void deleteVariableSetValues(String processId, String activityId, String[] variableIds) {
		// An empty array deletes nothing and sends no statement. A null array deletes every value
		// of the activity.
		if (variableIds != null && variableIds.length == 0) {
			return;
		}
		HibernateTx.execute(session -> query(session.createQuery("delete from VariableSetTable" + WHERE
				+ (variableIds == null ? "" : " and id.variableId in (:variableIds)")), processId, activityId, variableIds)
				.executeUpdate());
	}

	/**
	 * Binds the two ids, and binds the IN list only when variableIds is set. The HQL must contain
	 * :variableIds exactly when variableIds is non-null, since every bound name has to appear in
	 * the query.
	 */
	private static Query query(Query query, String processId, String activityId, String[] variableIds) {
		query.setString("processId", processId).setString("activityId", activityId);
		if (variableIds != null) {
			query.setParameterList("variableIds", Arrays.asList(variableIds));
		}
		return query;
	}
}
