/*
 * Maps the six engine state names to enum constants; any name beginning with "open" counts as
 * open.
 */
package com.valdador.pwfl.workflow.activity;

/**
 * Stan zadania; nazwy stanów silnika Shark (open.running, closed.completed, ...)
 */
public enum ActivityState {
	NOT_STARTED("open.not_running.not_started"),
	SUSPENDED("open.not_running.suspended"),
	RUNNING("open.running"),
	COMPLETED("closed.completed"),
	TERMINATED("closed.terminated"),
	ABORTED("closed.aborted");

	private final String sharkState;

	private ActivityState(String sharkState) {
		this.sharkState = sharkState;
	}

	public String getSharkState() {
		return sharkState;
	}

	/**
	 * Searches the constants in order; null gives null, "closed.completed" gives COMPLETED, and an
	 * unrecognised name throws IllegalArgumentException.
	 */
	public static ActivityState getState(String sharkState) {
		if (sharkState == null) {
			return null;
		}
		for (ActivityState s : values()) {
			if (s.sharkState.equals(sharkState)) {
				return s;
			}
		}
		throw new IllegalArgumentException("Nieznany stan zadania: " + sharkState);
	}

	/**
	 * A prefix test, so NOT_STARTED, SUSPENDED and RUNNING are open, while null is not.
	 */
	public static boolean isOpen(ActivityState state) {
		return state != null && state.sharkState.startsWith("open");
	}
}
