/*
 * Service contract for substitutions. It covers creating, updating, deleting and reading them, and
 * listing a user's substitutions as the substituted person or as the substitute. It also resolves
 * substitute users overall, per process, per process definition or per role, checks a substitution
 * for overlap, and moves one user's substitute duties to another user.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;

import java.util.List;

public interface SubstitutionService {

	void createSubstitution(Substitution substitution);

	void updateSubstitution(Substitution substitution);

	void deleteSubstitution(Long substitutionId);

	void deleteSubstitution(Substitution substitution);

	Substitution getSubstitution(Long substitutionId);

	/** Zastępstwa obowiązujące teraz. */
	List<Substitution> getSubstitutions();

	List<Substitution> getSubstitutions(String userName);

	List<Substitution> getSubstitutionsForSubstituted(String userName);

	List<Substitution> getSubstitutionsForSubstitute(String userName);

	/** Zastępcy użytkownika (także zastępcy zastępców). */
	List<User> getSubstituteUsers(String userName);

	List<User> getSubstituteUsersForProcess(String userName, String processId);

	List<User> getSubstituteUsersForProcess(String userName, String processId, Role role);

	List<User> getSubstituteUsersForProcessType(String userName, String processDefId);

	List<User> getSubstituteUsersForProcessType(String userName, String processDefId, Role role);

	boolean isSubstitutionOverlapping(Substitution substitution);

	/** Przekazuje zastępstwa pełnione przez sourceUserName użytkownikowi targetUserName. */
	void transferSubstitute(String sourceUserName, String targetUserName);
}
