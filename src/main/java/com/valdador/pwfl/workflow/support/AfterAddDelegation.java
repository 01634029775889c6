package com.valdador.pwfl.workflow.support;

import com.talrarex.database.UserDelegationsTable;

/**
 * Wywoływane po dodaniu zastępstwa; klasę wskazuje właściwość Shark "AfterAddDelegation"
 */
public interface AfterAddDelegation {

	void execute(UserDelegationsTable delegation);
}
