// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;

public interface WfAssignment {
	WfActivity activity(SharkTransaction t) throws BaseException;

	WfActivity activity() throws BaseException;

	WfResource assignee(SharkTransaction t) throws BaseException;

	WfResource assignee() throws BaseException;

	void set_assignee(SharkTransaction t, WfResource resource) throws BaseException, InvalidResource;

	void set_assignee(WfResource resource) throws BaseException, InvalidResource;

	boolean get_accepted_status(SharkTransaction t) throws BaseException;

	void set_accepted_status(SharkTransaction t, boolean accept) throws BaseException, CannotAcceptSuspended;
}
