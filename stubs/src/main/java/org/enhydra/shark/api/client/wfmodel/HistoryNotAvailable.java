// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import org.enhydra.shark.api.client.wfbase.BaseException;

public class HistoryNotAvailable extends BaseException {
	public HistoryNotAvailable() { super(); }
	public HistoryNotAvailable(String msg) { super(msg); }
	public HistoryNotAvailable(Throwable cause) { super(cause); }
	public HistoryNotAvailable(String msg, Throwable cause) { super(msg, cause); }
}
