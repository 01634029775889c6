package com.valdador.pwfl.administration.structure;

import java.util.List;

public interface OrganizationalUnitFinder {

	/** Jednostki, w których użytkownik ma stanowisko. */
	List<OrganizationalUnit> findByUserName(String userName, String... joins);

	/** Jednostki użytkownika wraz ze wszystkimi jednostkami podrzędnymi. */
	List<OrganizationalUnit> getSubOrganizationalUnitsForUser(String userName);

	List<OrganizationalUnit> findByName(String name, String... joins);

	OrganizationalUnit findBySymbol(String symbol, String... joins);
}
