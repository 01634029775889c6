package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.support.BaseDao;

public interface RoleDao extends BaseDao<Role, Long> {

	/**
	 * Rola pakietu / procesu o identyfikatorze z definicji; gdy nie ma roli procesu - rola pakietu
	 * (processDefId pusty). Null, gdy brak.
	 */
	Role getRole(String packageId, String processDefId, String roleId);
}
