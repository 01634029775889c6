/*
 * Tracks HTTP sessions and which session each logged-in user owns. The servlet context attribute
 * activeUsers maps session id to HttpSession, and onCreate and onDestroy fill and empty it. The
 * static activeUserSession maps username to session id, and registrateUser fills it from the
 * session's username attribute. Registering a user invalidates that user's earlier session when
 * the SingleSession property is on or the license sets a maximum of active sessions.
 */
package com.talrarex.util;

import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseVerificator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class SessionManager {
	
	private static Logger log = Logger.getLogger(SessionManager.class);
	
	private static Map<String, String> activeUserSession = new ConcurrentHashMap<String, String>();
	/**
	 * True only when SingleSession equals "true", ignoring case. Any other value, or a missing
	 * property, leaves it off.
	 */
	private static boolean enabled = false;
	
	static {
		String singleSession = Shark.getInstance().getProperties().getProperty("SingleSession");
		if (singleSession != null && singleSession.compareToIgnoreCase("true") == 0) {
			enabled = true;
			log.info("Utrzymywanie pojedynczej sesji dla jednego uzytkownika zostalo wlaczone");
		}
	}
	
	/**
	 * Metoda wywolywana przy tworzeniu nowej sesji
	 * @param event
	 */
	public static synchronized void onCreate(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		Map<String, HttpSession> activeUsers = getActiveUsers(session);
		// The first session created installs the shared map in the servlet context, and later
		// sessions reuse it.
		if(activeUsers == null ){
			setActiveUsers(session.getServletContext(), new HashMap <String,  HttpSession>());
			activeUsers = getActiveUsers(session);
		}
		activeUsers.put(session.getId(), session);
		log.info("Stworzylem sesje uzytkownika o id: ".concat(session.getId()));
	}
	
	/**
	 * Metoda wywolywana przy zamykaniu sesji
	 * @param event
	 */
	public static synchronized void onDestroy(HttpSessionEvent event) {
		HttpSession session = event.getSession();
		Map<String, HttpSession> activeUsers = getActiveUsers(session);
		if(activeUsers == null){
			activeUsers = new HashMap<String, HttpSession>();
		}
		HttpSession destroyedSession = activeUsers.remove(session.getId());
		
		String username = (String) session.getAttribute("username");
		// The two-argument remove deletes the user's entry only while it still points to this
		// session id. Ending an old session therefore does not unregister the user's newer one.
		if (username != null && destroyedSession != null) { //tylko dla sesji zarejestrowanej w activeUsers
			activeUserSession.remove(username, session.getId());
		}
		log.info("Usunąłem sesje uzytkownika o id: ".concat(session.getId()));
	}
	
	/**
	 * Kojarzy uzytkownika z biezaca sesja, uniewazniajac jego poprzednia sesje
	 * @param session
	 */
	public static void registrateUser(HttpSession session) {
		String username = (String) session.getAttribute("username");
		ServletContext servletContext = session.getServletContext();
		String sessionId = session.getId();
		
		// Only a different session id for the same user triggers invalidation. Registering the
		// current session again just overwrites the same entry.
		if (activeUserSession.containsKey(username) && !activeUserSession.get(username).equals(sessionId)) {
			invalidateSession(servletContext, username);
		}
		
		activeUserSession.put(username, sessionId);
		
		log.info("Skojarzono użytkownika z sesją: ".concat(username).concat("@").concat(sessionId));
	}
	
	/**
	 * Uniewaznia sesje skojarzona z podanym uzytkownikiem
	 * @param servletContext
	 * @param username
	 */
	public static void invalidateSession(ServletContext servletContext, String username) {
		Map<String, HttpSession> activeUsers = (Map<String, HttpSession>)servletContext.getAttribute("activeUsers");
		String sessionId = activeUserSession.get(username);
		
		// The user must already be registered; otherwise an IllegalArgumentException is thrown.
		if (sessionId == null) {
			throw new IllegalArgumentException("Podany uzytkownik nie zostal zarejestrowany w sesji");
		}
		
		// When there is no activeUsers map yet, an empty one is installed and no session is
		// invalidated.
		if(activeUsers == null){
			setActiveUsers(servletContext, new HashMap<String, HttpSession>());
			return;
		}
		
		HttpSession usersession=(HttpSession)activeUsers.get(sessionId);
		boolean isMaxActiveSessions = 
				!(LicenseVerificator.isParameterSkip(LicenseAccessor.getInstance().getMaxActiveSessions()));	
		// The old session is invalidated when single-session mode is on or when the license
		// maximum of active sessions is not a skip value. Otherwise it stays alive while the user
		// is registered to the new session.
		if(usersession!=null && (enabled || isMaxActiveSessions)){
			usersession.invalidate();
		}
	}
	
	/**
	 * pobranie uzytkownikow z sesji uzytkownika
	 * @param session
	 * @return Map[sessionId, session]
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, HttpSession> getActiveUsers(HttpSession session){
		ServletContext context = session.getServletContext();
		Map<String, HttpSession> activeUsers = (Map<String, HttpSession>)context.getAttribute("activeUsers");
		return activeUsers;
	}
	
	
	/**
	 * sprawdzenie czy uzytkownik jest zalogowany
	 * @param user
	 * @return
	 */
	public static boolean isLoggedIn(String user) {
		return activeUserSession.containsKey(user);
	}
	
	/**
	 * ustawienie uzytkownikow w sesji uzytkownika
	 * @param context
	 * @param activeUsers
	 */
	private static void setActiveUsers(ServletContext context, Map<String, HttpSession> activeUsers){
		context.setAttribute("activeUsers", activeUsers);
	}
	
	public static void invalidateAllSessions(ServletContext servletContext) {
		HashMap<String,HttpSession> activeUsers=(HashMap<String,HttpSession>)servletContext.getAttribute("activeUsers");
		Iterator<Entry<String, HttpSession>> i = activeUsers.entrySet().iterator();
		while(i.hasNext()) {
			i.next().getValue().invalidate();
		}
	}
	
	/**
	 * Returns the live key view of the concurrent map rather than a snapshot, so it reflects later
	 * registrations and removals.
	 */
	public static Set<String> getLoggedUsers() {
		return activeUserSession.keySet();
	}
}
