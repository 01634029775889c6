/*
 * Runs database-specific sequence SQL through SimpleQuery, with the statement text supplied by the
 * current native database implementation. A sequence counts as existing when its lookup query
 * returns a row. nextValue creates a missing sequence, starting at 1 with step 1, and then reads
 * the sequence's next value.
 */
package com.valdador.pwfl.database.sequence;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.query.SimpleQuery;

import org.hibernate.type.StandardBasicTypes;

/**
 * Sekwencje bazy danych (tworzone przy pierwszym użyciu).
 */
public class SequenceUtils {

	public static boolean sequenceExists(String sequenceName) {
		return new SimpleQuery(NativeDatabase.getImplementation().getSequenceExistsQuery(sequenceName)).uniqueResult() != null;
	}

	public static void createSequence(String sequenceName, long start, long increment) {
		new SimpleQuery(NativeDatabase.getImplementation().getCreateSequenceQuery(sequenceName, start, increment))
				.executeUpdate();
	}

	/**
	 * Kolejna wartość sekwencji; nieistniejąca sekwencja jest tworzona (od 1).
	 */
	public static synchronized long nextValue(String sequenceName) {
		// The existence check and the creation run under the class lock, so two threads in this
		// JVM cannot both try to create the same missing sequence.
		if (!sequenceExists(sequenceName)) {
			createSequence(sequenceName, 1, 1);
		}
		Object value = new SimpleQuery(NativeDatabase.getImplementation().getNextSequenceValueQuery(sequenceName),
				new Object[][] { { "nextval", StandardBasicTypes.LONG } }).uniqueResult();
		// The value is cast to Number rather than Long, so any numeric result type can be unboxed.
		return ((Number) value).longValue();
	}

	/**
	 * Same as nextValue, including creation of a missing sequence.
	 */
	public static long getNextSequenceValue(String sequenceName) {
		return nextValue(sequenceName);
	}
}
