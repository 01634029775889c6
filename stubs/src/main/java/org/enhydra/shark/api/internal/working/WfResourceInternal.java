// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.working;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfResource;

public interface WfResourceInternal extends WfResource {
	WfAssignmentInternal getAssignment(SharkTransaction t, String procId, String actId) throws RootException;
}
