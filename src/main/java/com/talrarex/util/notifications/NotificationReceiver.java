package com.talrarex.util.notifications;

/**
 * Odbiorca powiadomienia w systemie: użytkownik albo wszyscy członkowie grupy.
 */
public class NotificationReceiver {

	private final NotificationReceiverType type;
	private final String id;

	/**
	 * Both fields are final, so a receiver never changes after it is built.
	 */
	public NotificationReceiver(NotificationReceiverType type, String id) {
		this.type = type;
		this.id = id;
	}

	public NotificationReceiverType getType() {
		return type;
	}

	public String getId() {
		return id;
	}
}
