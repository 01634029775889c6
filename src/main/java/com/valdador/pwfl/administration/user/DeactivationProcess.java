/*
 * Groups, under one process definition id, the participants whose activities involve the
 * deactivated user; each DeactivationParticipant in turn lists its DeactivationActivity entries.
 */
package com.valdador.pwfl.administration.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Typ procesu, w którym dezaktywowany użytkownik ma zadania.
 */
public class DeactivationProcess {

	private String processDefId;
	private List<DeactivationParticipant> participants = new ArrayList<DeactivationParticipant>();

	public DeactivationProcess(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public List<DeactivationParticipant> getParticipants() {
		return participants;
	}
}
