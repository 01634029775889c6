// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api.client.wfmodel;

import java.util.Date;

public interface WfEventAudit {
	TimeStamp time_stamp();

	class TimeStamp {
		private final Date timestamp;

		public TimeStamp(Date timestamp) { this.timestamp = timestamp; }

		public Date getTimestamp() { return timestamp; }
	}
}
