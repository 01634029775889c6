// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import java.util.Map;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfProcess {
	String key(SharkTransaction t) throws BaseException;

	String key() throws BaseException;

	String name() throws BaseException;

	String description() throws BaseException;

	String state() throws BaseException;

	Map process_context() throws BaseException;

	String name(SharkTransaction t) throws BaseException;

	String description(SharkTransaction t) throws BaseException;

	String state(SharkTransaction t) throws BaseException;

	int priority() throws BaseException;

	Map process_context(SharkTransaction t) throws BaseException;

	void set_process_context(SharkTransaction t, Map context) throws BaseException, InvalidData, UpdateNotAllowed;

	void set_process_context(Map context) throws BaseException, InvalidData, UpdateNotAllowed;

	void start(SharkTransaction t) throws BaseException, CannotStart, AlreadyRunning;

	void start() throws BaseException, CannotStart, AlreadyRunning;

	void abort(SharkTransaction t) throws BaseException, CannotStop, NotRunning;

	void abort() throws BaseException, CannotStop, NotRunning;

	WfProcessMgr manager(SharkTransaction t) throws BaseException;

	WfRequester requester(SharkTransaction t) throws BaseException;

	WfActivityIterator get_activities_in_state(SharkTransaction t, String state) throws BaseException, InvalidState;

	WfActivityIterator get_activities_in_state(String state) throws BaseException, InvalidState;
}
