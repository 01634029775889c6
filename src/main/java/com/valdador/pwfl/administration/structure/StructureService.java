/*
 * Assigns positions in the organizational structure to users and removes a user from all
 * positions.
 */
package com.valdador.pwfl.administration.structure;

import java.util.List;

public interface StructureService {

	void addPositionToUser(String userName, Long positionId);

	void addPositionsToUser(String userName, List<Long> positionIds);

	/** Odłącza użytkownika od wszystkich jego stanowisk. */
	void detachAllPositions(String userName);
}
