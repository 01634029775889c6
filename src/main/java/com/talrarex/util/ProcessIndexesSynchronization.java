/*
 * Delays syncing one process's index table until its Shark transaction has committed. beforeCommit
 * reads the id of the last changed activity from the transaction context property
 * LAST_CHANGED_ACTIVITY, which must be set before commit. afterCommit then opens a separate
 * transaction through SharkTransactionTemplate and calls
 * Tools.SynchronizeArchiveAndProcessVariable for that process and activity. The rollback hooks do
 * nothing, so syncing happens only on a successful commit.
 */
package com.talrarex.util;

import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.support.SharkTransactionCallbackWithoutResult;
import com.valdador.pwfl.transaction.support.SharkTransactionSynchronization;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;

import java.util.HashMap;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.enhydra.shark.api.SharkTransaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.Assert;

public class ProcessIndexesSynchronization implements SharkTransactionSynchronization {

	public static final String LAST_CHANGED_ACTIVITY = ProcessIndexesSynchronization.class.getName() + ".CHANGED_ACTIVITY";
	private static final Logger logger = LoggerFactory.getLogger(ProcessIndexesSynchronization.class);
	private final String processId;
	private String lastChangedActivity;

	public ProcessIndexesSynchronization(final String processId) {
		// Assert.hasText rejects null, empty and whitespace-only ids with an
		// IllegalArgumentException.
		Assert.hasText(processId, "Process key must not be null");
		this.processId = processId;
	}

	@Override
	public void beforeCommit(final ExtendedSharkTransaction transaction) {
		lastChangedActivity = (String) transaction.getContextProperty(LAST_CHANGED_ACTIVITY);
	}

	@Override
	public void afterCommit() {
		if (lastChangedActivity == null) {
			logger.error("There is no [{}] property in transaction with registered transaction synchronization [{}]. Process [{}] will not be synchronized with index table!",
					new Object[] {LAST_CHANGED_ACTIVITY, (this.getClass().getName()), processId});
			return;
		}
		SharkTransactionTemplate template = new SharkTransactionTemplate();
		// The original transaction has already committed, so a failure here is logged and not
		// rethrown. The process data stays committed without an updated index.
		try {
			template.execute(new SharkTransactionCallbackWithoutResult() {
				@Override
				public void doInSharkTransactionWithoutResult(final SharkTransaction transaction, final TransactionStatus status)
						throws Exception {
					logger.debug("Synchronizing process [{}] index table with activity [{}] data.", processId, lastChangedActivity);
					Tools tools = new Tools();
					tools.SynchronizeArchiveAndProcessVariable(transaction, processId, lastChangedActivity, new HashMap<String, String>());
				}
			});
		} catch (Exception e) {
			logger.error("Error synchronizing process [{}] index table with activity [{}] data.", new Object[] {processId, lastChangedActivity, e});
		}
	}

	@Override
	public void beforeRollback() {
	}

	@Override
	public void afterRollback() {
	}

	@Override
	public void afterCommitError(final Throwable error) {
	}
	
	@Override
	public boolean equals(final Object obj) {
		// Equality and hashCode depend only on processId, so two synchronizations for the same
		// process compare equal whatever activity each one captured.
		if (obj == this) {
			return true;
		} else if (!(obj instanceof ProcessIndexesSynchronization)) {
			return false;
		}
		ProcessIndexesSynchronization other = (ProcessIndexesSynchronization) obj;
		return processId.equals(other.processId);
	}
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(processId).toHashCode();
	}
}
