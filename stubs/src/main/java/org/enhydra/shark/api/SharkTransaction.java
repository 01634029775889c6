// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark.api;

public interface SharkTransaction {
	void commit() throws TransactionException;

	void rollback() throws TransactionException;

	void release();

	void setReadOnly(boolean readOnly);
}
