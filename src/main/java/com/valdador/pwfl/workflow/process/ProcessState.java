/*
 * Enumerates six process states, each paired with the Shark engine's state string. getState maps
 * an engine string back to the enum, and isOpen tests for the "open" prefix.
 */
package com.valdador.pwfl.workflow.process;

/**
 * Stan procesu; nazwy stanów silnika Shark
 */
public enum ProcessState {
	NOT_STARTED("open.not_running.not_started"),
	SUSPENDED("open.not_running.suspended"),
	RUNNING("open.running"),
	COMPLETED("closed.completed"),
	TERMINATED("closed.terminated"),
	ABORTED("closed.aborted");

	private final String sharkState;

	private ProcessState(String sharkState) {
		this.sharkState = sharkState;
	}

	public String getSharkState() {
		return sharkState;
	}

	/**
	 * Null gives null, "open.running" gives RUNNING, and any string not listed throws
	 * IllegalArgumentException.
	 */
	public static ProcessState getState(String sharkState) {
		if (sharkState == null) {
			return null;
		}
		for (ProcessState s : values()) {
			if (s.sharkState.equals(sharkState)) {
				return s;
			}
		}
		throw new IllegalArgumentException("Nieznany stan procesu: " + sharkState);
	}

	/**
	 * True for NOT_STARTED, SUSPENDED and RUNNING; false for the closed states and for null.
	 */
	public static boolean isOpen(ProcessState state) {
		return state != null && state.sharkState.startsWith("open");
	}
}
