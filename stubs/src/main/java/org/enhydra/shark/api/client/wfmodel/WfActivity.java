// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import java.util.Date;
import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfActivity {
	String key(SharkTransaction t) throws BaseException;

	String key() throws BaseException;

	String name() throws BaseException;

	String state() throws BaseException;

	WfProcess container() throws BaseException;

	Map process_context() throws BaseException;

	String name(SharkTransaction t) throws BaseException;

	String description(SharkTransaction t) throws BaseException;

	String state(SharkTransaction t) throws BaseException;

	Date last_state_time(SharkTransaction t) throws BaseException;

	Date last_state_time() throws BaseException;

	WfProcess container(SharkTransaction t) throws BaseException;

	Map process_context(SharkTransaction t) throws BaseException;

	void set_process_context(SharkTransaction t, Map context) throws BaseException, InvalidData, UpdateNotAllowed;

	void set_result(SharkTransaction t, Map result) throws BaseException, InvalidData;

	void set_result(Map result) throws BaseException, InvalidData;

	void change_state(SharkTransaction t, String newState) throws BaseException, InvalidState, TransitionNotAllowed;

	void change_state(String newState) throws BaseException, InvalidState, TransitionNotAllowed;

	void complete(SharkTransaction t) throws BaseException, CannotComplete;

	void complete() throws BaseException, CannotComplete;

	WfAssignmentIterator get_iterator_assignment(SharkTransaction t) throws BaseException;

	WfAssignmentIterator get_iterator_assignment() throws BaseException;

	WfAssignment[] get_sequence_assignment(SharkTransaction t, int maxNumber) throws BaseException;

	WfEventAudit[] get_sequence_history(int maxNumber) throws BaseException, HistoryNotAvailable;
}
