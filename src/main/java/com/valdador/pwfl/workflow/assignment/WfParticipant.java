/*
 * Value holder for a process participant; equality and hash code depend on id alone, so the name
 * plays no part.
 */
package com.valdador.pwfl.workflow.assignment;

/**
 * Uczestnik (rola) procesu
 */
public class WfParticipant {

	private String id;
	private String name;

	public WfParticipant(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, consistent with equals treating two null ids as equal.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof WfParticipant)) {
			return false;
		}
		WfParticipant other = (WfParticipant) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}
}
