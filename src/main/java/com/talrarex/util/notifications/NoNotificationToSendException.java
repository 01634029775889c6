package com.talrarex.util.notifications;

/**
 * Checked exception with no detail message, so callers must catch or declare it.
 */
public class NoNotificationToSendException extends java.lang.Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>NoNotificationToSendException</code> without detail message.
	 */
	public NoNotificationToSendException() {
	}
}
