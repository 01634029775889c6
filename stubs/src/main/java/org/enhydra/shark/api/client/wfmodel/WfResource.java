// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfResource {
	String resource_key(SharkTransaction t) throws BaseException;

	String resource_key() throws BaseException;

	boolean is_member_of_work_items(SharkTransaction t, WfAssignment assignment) throws BaseException;

	boolean is_member_of_work_items(WfAssignment assignment) throws BaseException;
}
