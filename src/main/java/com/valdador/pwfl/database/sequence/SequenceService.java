/*
 * Contract for checking whether a named sequence exists, creating one and reading its next value.
 */
package com.valdador.pwfl.database.sequence;

public interface SequenceService {

	boolean sequenceExist(String sequenceName);

	void createSequence(String sequenceName, long start, long increment);

	Long getNextSequenceValue(String sequenceName);
}
