/*
 * Declares transfers of a user's assignments to other users or groups, either all of them or only
 * those of one activity definition in one process definition. It also lists matching assignments
 * as maps. The group variants that move all assignments declare GroupNotFoundException; the
 * per-activity group variants do not.
 */
package com.valdador.pwfl.workflow.assignment;

import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;

import java.util.List;
import java.util.Map;

/**
 * Przepisywanie zadań (przypisań) między użytkownikami i grupami
 */
public interface AssignmentService {

	void transferAllToUser(String oldUser, String newUser);

	void transferAllToUsers(String oldUser, List<String> newUsers);

	void transferAllToGroup(String oldUser, String newGroup) throws GroupNotFoundException;

	void transferAllToGroups(String oldUser, List<String> newGroups) throws GroupNotFoundException;

	void transferToGroup(String processDefId, String activityDefId, String oldUser, String newGroup);

	void transferToGroups(String processDefId, String activityDefId, String oldUser, List<String> newGroups);

	void transferToUser(String processDefId, String activityDefId, String oldUser, String newUser);

	void transferToUsers(String processDefId, String activityDefId, String oldUser, List<String> newUsers);

	List<Map<String, Object>> getAssignments(String processDefId, String activityDefId, String userName);
}
