/*
 * Finds a role by package, process definition and role id. When no role matches, it falls back to
 * the package-level role whose process definition is null.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.BaseDaoImpl;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class RoleDaoImpl extends BaseDaoImpl<Role, Long> implements RoleDao {

	public Role getRole(String packageId, String processDefId, String roleId) {
		Role role = findOne(roleCriteria(packageId, processDefId, roleId));
		// The fallback runs only when a process definition was given; with null, the first query
		// already asked for the package-level role.
		if (role == null && processDefId != null) {
			role = findOne(roleCriteria(packageId, null, roleId));
		}
		return role;
	}

	private DetachedCriteria roleCriteria(String packageId, String processDefId, String roleId) {
		DetachedCriteria dc = DetachedCriteria.forClass(Role.class);
		dc.add(Restrictions.eq("packageId", packageId));
		dc.add(processDefId == null ? Restrictions.isNull("processDefId") : Restrictions.eq("processDefId", processDefId));
		dc.add(Restrictions.eq("roleId", roleId));
		return dc;
	}
}
