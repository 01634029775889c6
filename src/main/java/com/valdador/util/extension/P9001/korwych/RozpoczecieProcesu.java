/*
 * Workflow tool step that gives a new process its identyfikator. It reads the process context,
 * builds the value from the initiator's unit symbol, the current year and a counter, and writes
 * the context back.
 */
package com.valdador.util.extension.P9001.korwych;

import com.valdador.pwfl.tools.NextProcessIdTools;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class RozpoczecieProcesu {

	public static Logger log = Logger.getLogger(RozpoczecieProcesu.class);

	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId) {
		log.debug("****** RozpoczecieProcesu void execute ******");
		String sProcessId = (String) processId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		String sInitiator = (String) mProcessMap.get("Initiator");

		NextProcessIdTools nextProcessIdTools = new NextProcessIdTools();

		// The counter is requested for the context's Initiator under the name "box_kor_wyc".
		int nextValue = nextProcessIdTools.generateNextNumber(sInitiator, "box_kor_wyc");
		String sNextValue = Integer.toString(nextValue);

		// The value has the form KW/<unit symbol>/<year>/<counter>, with the counter passed to
		// addZeroInString with width 5.
		String idProcessValue = "KW/" + nextProcessIdTools.getOUSeymbolByUserName(sInitiator) + "/"
				+ nextProcessIdTools.getCurrentYear() + "/" + NextProcessIdTools.addZeroInString(sNextValue, 5);

		mProcessMap.put("identyfikator", idProcessValue);

		// The put only changes the map in hand; this call stores it for the process.
		processService.setProcessContext(sProcessId, mProcessMap);
	}
}
