/*
 * Kinds of receiver stored in NotificationReceiver's type, which tells how its id is read.
 */
package com.talrarex.util.notifications;

public enum NotificationReceiverType {
	USER, GROUP
}
