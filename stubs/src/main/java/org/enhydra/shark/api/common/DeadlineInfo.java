// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.common;

public class DeadlineInfo {
	public String procId;
	public String actId;
	public long timeLimit;
	public String exceptionName;
	public boolean isSynchronous;
	public boolean isExecuted;
}
