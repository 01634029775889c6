/*
 * Operations on roles: attaching them to positions and detaching them from positions or users,
 * checking a user's role, lookups by id or by package definition, and syncing roles with process
 * packages.
 */
package com.valdador.pwfl.administration.structure;

import java.util.List;

public interface RoleService {

	void addRole(Long positionId, Long roleId);

	void addRoles(Long positionId, List<Long> roleIds);

	boolean doesUserHasRole(String userName, Long roleId);

	void detachRole(Long positionId, Long roleId);

	void detachRole(String userName, Long roleId);

	void detachAllRoles(Long positionId);

	Role getRole(String packageId, String processDefId, String roleId);

	Role getRole(Long roleId);

	void syncRolesWithPackage(String packageId);

	void deleteRolesFromPackage(String packageId);

	void syncAllRoles();
}
