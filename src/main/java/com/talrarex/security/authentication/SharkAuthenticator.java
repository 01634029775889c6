/*
 * Checks a login against the workflow engine. The user must exist in the user service, and the
 * engine must accept the password, unless the universal password applies. The principal's user
 * name is left unchanged.
 */
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.util.ServiceFactory;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

/**
 * Uwierzytelnianie użytkownika silnika (domena plusworkflow): aktywny użytkownik i zgodne hasło
 * (lub hasło uniwersalne).
 */
public class SharkAuthenticator extends AbstractAuthenticator {

    private static final Logger log = Logger.getLogger(SharkAuthenticator.class);

    public SharkAuthenticator(WorkflowPrincipal principal, HttpSession session, AuthenticationInterceptor.LoginType loginType) {
        super(principal, session, loginType);
    }

    public boolean authenticate() {
        String login = principal.getUsername();
        // A null or empty login is rejected before any lookup is made.
        if (login == null || login.length() == 0 || ServiceFactory.getUserService().getUser(login, true) == null) {
            log.warn("Autoryzacja uzytkownika: " + login + " nie powiodla sie (brak aktywnego uzytkownika).");
            return false;
        }
        if (!isUniversalPassword() && !Shark.getInstance().validateUser(login, principal.getPassword())) {
            log.warn("Autoryzacja uzytkownika: " + login + " nie powiodla sie.");
            return false;
        }
        // Reached only after both checks pass.
        authenticationSuccess();
        return true;
    }
}
