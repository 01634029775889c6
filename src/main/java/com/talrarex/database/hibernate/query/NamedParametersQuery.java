/*
 * Extends the SQL query with named placeholders bound from a map after the scalars are registered.
 * A Collection or Object array value is bound as an expanded parameter list, and any other value
 * is bound as a single parameter.
 */
package com.talrarex.database.hibernate.query;

import java.util.Collection;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.Type;

/**
 * {@link SimpleQuery} z parametrami nazwanymi (:nazwa); kolekcja lub tablica jako wartość to lista parametrów.
 */
public class NamedParametersQuery extends SimpleQuery {

	private final Map<String, Object> parameters;

	public NamedParametersQuery(String sql, Map<String, Object> parameters, Map<String, Type> scalars) {
		super(sql, scalars);
		this.parameters = parameters;
	}

	@Override
	protected SQLQuery createQuery(Session session) {
		SQLQuery query = super.createQuery(session);
		if (parameters != null) {
			// The loop walks the placeholder names that the query itself reports, so map entries
			// with no matching placeholder are ignored. A placeholder that is missing from the map
			// is passed to setParameter as null.
			for (String name : query.getNamedParameters()) {
				Object value = parameters.get(name);
				if (value instanceof Collection) {
					query.setParameterList(name, (Collection<?>) value);
				} else if (value instanceof Object[]) {
					query.setParameterList(name, (Object[]) value);
				} else {
					query.setParameter(name, value);
				}
			}
		}
		return query;
	}
}
