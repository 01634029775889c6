/*
 * Holds the process and activity instance ids for an audit record and resolves their definition
 * ids and display names. The two-argument constructor reads the definition ids through a Shark
 * transaction, then asks the activity service for names. If that lookup fails, the definition ids
 * are used as names.
 */
package com.valdador.pwfl.audit.object;

import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfservice.AdminMisc;

public class ActivityDef {

	public static final Logger log = Logger.getLogger(ActivityDef.class);

	private String processId;
	private String activityId;
	private String processDefId;
	private String activityDefId;
	private String processName;
	private String activityName;

	/**
	 * Leaves every field null; nothing is resolved until the setters or
	 * resolveProcessAndActivityNames fill it in.
	 */
	public ActivityDef() {
	}

	/**
	 * Definition ids must be set first, because the name lookup falls back to them when it fails.
	 */
	public ActivityDef(String processId, String activityId) {
		this.processId = processId;
		this.activityId = activityId;
		setProcessAndActivityDefIds();
		setProcessAndActivityNames();
	}

	/**
	 * Metoda ustawiajaca identyfikatory (definicji) procesu i aktywnosci<br>
	 * na podstawie identyfikatorow procesu i aktywnosci
	 */
	private void setProcessAndActivityDefIds() {
		// If the transaction or either lookup throws, the error is logged and any definition id
		// not yet assigned keeps its previous value, which is null from the constructor.
		AdminMisc am = null;
		SharkTransaction st = null;

		try {
			st = Shark.getInstance().createTransaction();
			am = Shark.getInstance().getAdminInterface().getAdminMisc();
			processDefId = am.getProcessDefinitionId(st, processId);
			activityDefId = am.getActivityDefinitionId(st, processId, activityId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			// The transaction is cleared whenever it was created, whether or not the lookups
			// succeeded.
			if (st != null) {
				SharkFunctions.ClearSharkTransaction(st);
			}
		}
	}

	/**
	 * The given definition ids are stored, but names are still looked up by the current processId
	 * and activityId fields. The definition ids serve only as the fallback names.
	 */
	public void resolveProcessAndActivityNames(String processDefId, String activityDefId) {
		this.processDefId = processDefId;
		this.activityDefId = activityDefId;
		setProcessAndActivityNames();
	}

	/**
	 * Ustawia nazwy procesu i aktywnosci na podstawie identyfikatorow.
	 */
	private void setProcessAndActivityNames() {
		try {
			Activity activity = ServiceFactory.getActivityService().getActivity(processId, activityId, "process");
			processName = activity.getProcess().getName();
			activityName = activity.getName();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// On any failure the definition ids become the names. These can be null if the
			// definition lookup also failed.
			processName = processDefId;
			activityName = activityDefId;
		}
	}

	public String getProcessId() {
		return processId;
	}

	/**
	 * Setters only store values; they do not re-resolve definition ids or names.
	 */
	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getActivityDefId() {
		return activityDefId;
	}

	public void setActivityDefId(String activityDefId) {
		this.activityDefId = activityDefId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}
}
