package com.valdador.pwfl.administration.structure;

public interface RoleFinder {

	/** Rola wykonawcy (Performer) zadania z definicji procesu albo null. */
	Role findByActivity(String packageId, String processDefId, String activityDefId);
}
