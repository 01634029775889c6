/*
 * Holds one process participant's id together with the activity definitions, as
 * DeactivationActivity entries, in which the deactivated user appears.
 */
package com.valdador.pwfl.administration.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Uczestnik procesu, w którego zadaniach występuje dezaktywowany użytkownik.
 */
public class DeactivationParticipant {

	private String id;
	private List<DeactivationActivity> activities = new ArrayList<DeactivationActivity>();

	public DeactivationParticipant(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<DeactivationActivity> getActivities() {
		return activities;
	}
}
