/*
 * Spring bean named sequenceService that hands each call unchanged to the static SequenceUtils
 * method of the same purpose and adds no logic of its own.
 */
package com.valdador.pwfl.database.sequence;

import org.springframework.stereotype.Service;

@Service("sequenceService")
public class SequenceServiceImpl implements SequenceService {

	@Override
	public boolean sequenceExist(String sequenceName) {
		return SequenceUtils.sequenceExists(sequenceName);
	}

	@Override
	public void createSequence(String sequenceName, long start, long increment) {
		SequenceUtils.createSequence(sequenceName, start, increment);
	}

	@Override
	public Long getNextSequenceValue(String sequenceName) {
		// The primitive long from nextValue is boxed here, so this method never returns null.
		return SequenceUtils.nextValue(sequenceName);
	}
}
