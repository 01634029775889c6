package com.talrarex.util.notifications;

import com.talrarex.database.notifications.NotificationConfiguration;

import org.apache.commons.lang3.StringUtils;

/**
 * Rozstrzyga, czy dla definicji procesu są skonfigurowane powiadomienia systemowe.
 */
public class NotificationsResolver {

	private final NotificationConfiguration configuration;
	private final String processDefId;

	public NotificationsResolver(NotificationConfiguration configuration, String processDefId) {
		this.configuration = configuration;
		this.processDefId = processDefId;
	}

	/**
	 * true, gdy konfiguracja ma treść któregoś z powiadomień (zakończenie zadania, procesu, dostarczenie zadania).
	 */
	public boolean resolve() {
		// Blank means null, empty or only whitespace. A null configuration or a null processDefId
		// always gives false, and processDefId is checked for null only.
		return configuration != null && processDefId != null
				&& (StringUtils.isNotBlank(configuration.getActivityEnd()) || StringUtils.isNotBlank(configuration.getProcessEnd())
						|| StringUtils.isNotBlank(configuration.getActivityDeliver()));
	}
}
