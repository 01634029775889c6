// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfservice;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.common.DeadlineInfo;

public interface DeadlineAdministration {
	void checkDeadlines() throws BaseException;

	DeadlineInfo[] getDeadlineInfo(SharkTransaction t, String procId, String actId) throws BaseException;

	DeadlineInfo[] getDeadlineInfo(String procId, String actId) throws BaseException;
}
