/*
 * Spring bean that completes an activity with a chosen action inside the workflow engine
 * transaction held by SharkTransactionManager. It reads the engine's default administrator
 * credentials from the Shark properties and strips their double quotes. It then passes them, with
 * the definition's ids, user and action, to WfActivityManager, which performs the acceptance.
 */
package com.valdador.pwfl.workflow.activity;

import com.talrarex.enhydra.shark.WfActivityManager;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Akceptuje zadanie (wykonuje akcję zadania) w bieżącej transakcji silnika
 */
@Component
public class ActivityAcceptor {

	private static Logger log = Logger.getLogger(ActivityAcceptor.class);

	@Autowired
	private SharkTransactionManager sharkTxManager;

	public void acceptActivity(AcceptationDefinition definition) {
		try {
			// getProperty gives null for a missing key, and replaceAll on it then throws
			// NullPointerException, which the catch below turns into ServiceException.
			String adminUser = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME")
					.replaceAll("[\"]", "");
			String adminPassword = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD")
					.replaceAll("[\"]", "");
			WfActivityManager manager = new WfActivityManager(definition.getActivityId(), definition.getProcessId(),
					adminUser, adminPassword, definition.getUserName(), definition.getActionName());
			manager.setIgnoreOwnership(definition.isIgnoreOwnerShip());
			manager.acceptActivitySequentially(sharkTxManager.getSharkTransaction());
		} catch (Exception e) {
			// Any failure, checked or not, is logged with the activity and process ids and
			// rethrown as the unchecked ServiceException.
			log.error("Błąd akceptacji zadania " + definition.getActivityId() + " procesu " + definition.getProcessId(), e);
			throw new ServiceException(e);
		}
	}
}
