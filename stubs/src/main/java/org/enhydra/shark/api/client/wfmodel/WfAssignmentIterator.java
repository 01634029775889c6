// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfAssignmentIterator {
	int how_many(SharkTransaction t) throws BaseException;

	int how_many() throws BaseException;

	WfAssignment get_next_object(SharkTransaction t) throws BaseException;

	WfAssignment get_next_object() throws BaseException;

	WfAssignment[] get_next_n_sequence(int maxNumber) throws BaseException;
}
