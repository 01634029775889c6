/*
 * Holds the credentials of a login attempt: user name, password and the domain id and name. The
 * two-argument constructor puts the user in the default domain. The user name is the only mutable
 * field, so an authenticator can replace it after a successful check.
 */
package com.talrarex.security;

import java.security.Principal;

/**
 * Logujący się użytkownik: login, hasło i domena (domyślna "plusworkflow" - użytkownicy silnika).
 */
public class WorkflowPrincipal implements Principal {

    public static final String DEFAULT_DOMAIN = "plusworkflow";

    private String username;
    private final String password;
    private final String domainId;
    private final String domainName;

    public WorkflowPrincipal(String username, String password) {
        this(username, password, DEFAULT_DOMAIN, DEFAULT_DOMAIN);
    }

    public WorkflowPrincipal(String username, String password, String domainId, String domainName) {
        this.username = username;
        // A null password is stored as an empty string, so getPassword() never returns null.
        this.password = password != null ? password : "";
        this.domainId = domainId;
        this.domainName = domainName;
    }

    public String getName() {
        return username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String toString() {
        // Users of the default domain print as the bare login; any other domain prints as
        // "domainName/username", e.g. "corp/jan".
        return DEFAULT_DOMAIN.equals(domainId) ? username : domainName + "/" + username;
    }
}
