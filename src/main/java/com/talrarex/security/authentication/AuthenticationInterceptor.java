/*
 * Runs an after-login hook. It creates a single shared instance when the class is first loaded,
 * either from the class named in the engine properties or as this default class, which only logs
 * the event.
 */
package com.talrarex.security.authentication;

import com.talrarex.security.WorkflowPrincipal;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

/**
 * Czynności po udanym logowaniu. Wdrożenie może podać własną podklasę w ustawieniu
 * AuthenticationInterceptor.Class; domyślnie logowanie zdarzenia.
 */
public class AuthenticationInterceptor {

    private static Logger log = Logger.getLogger(AuthenticationInterceptor.class);

    public static final String CLASS_PROPERTY = "AuthenticationInterceptor.Class";

    public enum LoginType {
        PLUSWORKFLOW, LDAP
    }

    /**
     * Created during class initialisation, so Shark.getInstance() must be usable before any code
     * first touches this class.
     */
    public static final AuthenticationInterceptor interceptor = create();

    private static AuthenticationInterceptor create() {
        String className = Shark.getInstance().getProperties().getProperty(CLASS_PROPERTY);
        // A missing or blank property keeps the default; surrounding whitespace in the class name
        // is ignored.
        if (className != null && className.trim().length() > 0) {
            try {
                // The class needs a public no-argument constructor and must extend this class; any
                // failure, including a failed cast, is logged and falls back to the default.
                return (AuthenticationInterceptor) Class.forName(className.trim()).newInstance();
            } catch (Exception e) {
                log.error("Nie udalo sie utworzyc interceptora logowania " + className, e);
            }
        }
        return new AuthenticationInterceptor();
    }

    public void afterLogin(WorkflowPrincipal principal, LoginType loginType) {
        log.info("Zalogowano uzytkownika " + principal + " (" + loginType + ")");
    }
}
