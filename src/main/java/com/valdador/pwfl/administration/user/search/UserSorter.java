/*
 * Adds a setter taking a UserSortProperty, which stores that constant's property name.
 */
package com.valdador.pwfl.administration.user.search;

import com.valdador.pwfl.search.Sorter;

public class UserSorter extends Sorter {

	public void setProperty(UserSortProperty property) {
		setProperty(property.getProperty());
	}
}
