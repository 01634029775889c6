// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.working;

import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.SharkTransaction;

public interface ObjectFactory {
	WfAssignmentInternal createAssignment(SharkTransaction t, WfActivityInternal activity, WfResourceInternal resource) throws BaseException;

	WfResourceInternal createResource(SharkTransaction t, String username) throws BaseException;
}
