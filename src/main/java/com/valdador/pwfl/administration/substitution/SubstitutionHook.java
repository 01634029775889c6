package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.workflow.process.ProcessType;

import java.util.List;

/**
 * Punkt rozszerzeń zastępstw (beany @Hook); bez hooków HookRegistry daje brak ograniczeń.
 */
public interface SubstitutionHook {

	/** Typy procesów, dla których użytkownik może ustanawiać zastępstwa. */
	List<ProcessType> filterProcesses(String userName, List<ProcessType> processes);

	/** false - zastępstwo nie zostanie utworzone. */
	boolean confirmCreateSubstitution(String userName, Substitution substitution);

	/** Dozwoleni zastępcy użytkownika substitutedUserName; null - bez ograniczeń. */
	List<User> getSubstitutes(String userName, String substitutedUserName);

	/** Wywoływane po utworzeniu zastępstwa przez użytkownika. */
	void substitutionAdded(String userName, Substitution substitution);

	/** Czy zadania użytkownika w procesie danego typu przydzielać także jego zastępcom. */
	boolean shouldAssign(String userName, String processDefId);
}
