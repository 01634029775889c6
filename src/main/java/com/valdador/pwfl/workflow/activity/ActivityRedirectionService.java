package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.administration.user.User;

import java.util.List;
import java.util.Set;

/**
 * Przekierowania zadań nieaktywnych użytkowników
 */
public interface ActivityRedirectionService {

	void createActivityRedirection(ActivityRedirection redirection);

	void deleteActivityRedirection(ActivityRedirection redirection);

	void deleteRedirectionsForUser(String userName);

	List<ActivityRedirection> getRedirections(String userName);

	/**
	 * @return użytkownicy (wprost i z grup), do których trafiają zadania activityDefId procesu processDefId użytkownika
	 */
	Set<User> getRedirections(String userName, String processDefId, String activityDefId);
}
