/*
 * Reacts to an assignment transfer by sending notifications for the process and activity to the
 * given recipients, inside a Shark transaction opened by SharkTransactionTemplate. Any exception
 * from opening the transaction or sending is caught and logged as a warning, so the transfer hook
 * itself never fails because of notifications.
 */
package com.valdador.pwfl.workflow.assignment.internal;

import com.talrarex.util.Tools;
import com.valdador.pwfl.hook.annotation.Hook;
import com.valdador.pwfl.transaction.support.SharkTransactionCallbackWithoutResult;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.workflow.assignment.AssignmentHookAdapter;

import java.util.ArrayList;
import java.util.Set;

import org.enhydra.shark.api.SharkTransaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

@Hook
public class AssignmentTransferEmailNotification extends AssignmentHookAdapter {
	private final Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public void assignmentTransferred(final String processId, final String activityId, final Set<String> recipients) {
		try {
			SharkTransactionTemplate stt = new SharkTransactionTemplate();
			// The callback runs inside the transaction the template opens and receives that
			// transaction to pass on to the sender.
			stt.execute(new SharkTransactionCallbackWithoutResult() {
				@Override
				public void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status) throws Exception {
					// The recipient set is copied into a new ArrayList before it is handed over.
					Tools.sendNotifications(transaction, processId, activityId, new ArrayList<String>(recipients));
				}
			});
		}
		catch (Exception e) {
			// The hook returns normally after logging, whatever failed above.
			log.warn("Could not send create and process email notification", e);
		}

	}
}
