/*
 * Holds two static user-maintenance routines built on the platform's user finder and user service.
 * One deletes accounts that have no position, and the other adds every member of one group to
 * another group. They share only the logger, and each can be called on its own.
 */
package com.valdador.util.extension.P9001.planedTask;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CustPlanedTaskTools {

    private static Logger log = Logger.getLogger(CustPlanedTaskTools.class);

    /***
     * Wyszukuje userów bez przypisanej pozycji, deaktywuje ich i usuwa
     */
    public static void deleteUsersWithoutPosition() {
	UserFinder userFinder = FinderFactory.getUserFinder();
	// Loads every user, passing "positions" to the finder because the filter below reads each
	// user's positions. It keeps accounts with zero positions, except the one named exactly
	// "admin".
	List<User> users = userFinder.getAll("positions");
	List<User> usersWithoutPositions = new ArrayList<User>();
	for (User user : users) {
	    String userName = user.getUserName();
	    if (user.getPositions().size() == 0
		    && !userName.equals("admin")) {
		log.debug("User without Position " + userName);
		usersWithoutPositions.add(user);
	    }
	}
	UserService userService = ServiceFactory.getUserService();
	// All candidates are collected before any is touched. Each one is then deactivated and
	// deleted. Nothing here is caught, so a failure on one user stops the remaining deletions and
	// reaches the caller.
	for (User user : usersWithoutPositions) {
	    String userName = user.getUserName();
	    userService.deactivateUser(userName);
	    userService.deleteUser(userName);
	    log.debug("User " + userName + " was deleted");
	}
    }

    /***
     * Przypisywanie wszystkich użytkowników jednej grupy do drugiej grupy
     * 
     * @param sFromGroupName
     * @param sToGroupName
     */
    public static void addAllUsersFromGrouToGroup(String sFromGroupName,
	    String sToGroupName) {
	UserService userService = ServiceFactory.getUserService();
	UserFinder userFinder = FinderFactory.getUserFinder();
	// An exception partway through the loop ends the copy. Users already added stay in the target
	// group, the rest are skipped, and only a log entry remains.
	try {
	    List<User> users = userFinder.findByGroup(sFromGroupName);
	    for (User user : users) {
		String sUserName = user.getUserName();
		log.debug("Przypisuję użytkownika: " + sUserName
			+ " do grupy " + sToGroupName);
		userService.addUserToGroup(sUserName, sToGroupName);
		log.debug("Przypisałem użytkownika: " + sUserName
			+ " do grupy " + sToGroupName);
	    }
	} catch (Exception ex) {
	    log.error("Nie powiodło się przypisanie do grupy ", ex);
	}
    }

}
