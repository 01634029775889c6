/*
 * Checked, message-only exception declared by both ActivityService.openActivity overloads.
 */
package com.valdador.pwfl.workflow.activity.exception;

public class UserIsNotAssignedToActivityException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserIsNotAssignedToActivityException(String message) {
		super(message);
	}
}
