/*
 * Checks a directory-domain login in two steps. First, a system user must exist under the combined
 * "domainName/login" name. Second, the directory must accept the bare login and password in the
 * domain given by domainId. Only when both checks pass does it rewrite the principal's user name
 * and report success.
 */
package com.talrarex.security.authentication;

import com.talrarex.ldap.LDAPManager;
import com.talrarex.security.WorkflowPrincipal;
import com.valdador.pwfl.util.ServiceFactory;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Uwierzytelnianie użytkownika domeny katalogowej (LDAP): hasło sprawdza serwer domeny, użytkownik systemu
 * "domena/login" musi być aktywny.
 */
public class LdapAuthenticator extends AbstractAuthenticator {

    private static final Logger log = Logger.getLogger(LdapAuthenticator.class);

    public LdapAuthenticator(WorkflowPrincipal principal, HttpSession session) {
        super(principal, session, AuthenticationInterceptor.LoginType.LDAP);
    }

    public boolean authenticate() {
        String login = principal.getUsername();
        // For example, domain name "corp" and login "jan" give "corp/jan".
        String systemUserName = principal.getDomainName() + "/" + login;
        if (ServiceFactory.getUserService().getUser(systemUserName, true) == null) {
            log.warn("Autoryzacja uzytkownika: " + systemUserName + " nie powiodla sie (brak aktywnego uzytkownika).");
            return false;
        }
        // The directory check uses the bare login and the domain id, not the combined name; a
        // universal password skips it entirely.
        if (!isUniversalPassword() && !new LDAPManager().AuthorizeUserInDomain(login, principal.getPassword(), principal.getDomainId())) {
            log.warn("Autoryzacja uzytkownika: " + systemUserName + " w domenie nie powiodla sie.");
            return false;
        }
        // Renamed only after both checks pass, so a failed attempt leaves the principal unchanged.
        principal.setUsername(systemUserName);
        authenticationSuccess();
        return true;
    }
}
