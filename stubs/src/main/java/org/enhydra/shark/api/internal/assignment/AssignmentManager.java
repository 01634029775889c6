// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.internal.assignment;

import java.util.List;

import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.working.CallbackUtilities;

public interface AssignmentManager {
	void configure(CallbackUtilities cus) throws RootException;

	List getAssignments(SharkTransaction t, String pkgId, String procId, String actId, List possibleUserIds,
			List possibleUsersAuthorizationNeeded, String userAssignmentInformation, PerformerData pd, List relatedPerformers)
			throws RootException;
}
