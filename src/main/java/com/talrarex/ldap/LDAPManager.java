package com.talrarex.ldap;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DomainTable;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

/**
 * Sprawdzanie haseł w domenach katalogowych (LDAP / Active Directory) przez JNDI: powiązanie (bind) jako
 * login@domena z serwerem ldap://domena (DNS domeny wskazuje kontrolery) albo z adresem z ustawienia
 * LDAP.&lt;nazwa domeny&gt;.Url.
 */
public class LDAPManager {

    private static Logger log = Logger.getLogger(LDAPManager.class);

    public static final String URL_PROPERTY_PREFIX = "LDAP.";
    public static final String URL_PROPERTY_SUFFIX = ".Url";

    /**
     * @param domainId identyfikator domeny (pm_domains)
     * @return true, gdy serwer domeny przyjął login i hasło
     */
    public boolean AuthorizeUserInDomain(String userName, String password, String domainId) {
        DomainTable domain = new DBManagement().getDomain(domainId);
        if (domain == null) {
            log.warn("Brak domeny o id " + domainId);
            return false;
        }
        return authorize(userName, password, domain.getDomainName());
    }

    public boolean authorize(String userName, String password, String domainName) {
        if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
            // pusty login lub hasło to w LDAP anonimowe powiązanie - nie jest uwierzytelnieniem
            return false;
        }
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, getUrl(domainName));
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, userName.contains("@") || userName.contains("=") ? userName : userName + "@" + domainName);
        env.put(Context.SECURITY_CREDENTIALS, password);
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        DirContext ctx = null;
        try {
            ctx = new InitialDirContext(env);
            return true;
        } catch (NamingException e) {
            log.warn("Logowanie " + userName + " w domenie " + domainName + " nie powiodlo sie: " + e.getMessage());
            return false;
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                    log.debug(e.getMessage(), e);
                }
            }
        }
    }

    private String getUrl(String domainName) {
        return Shark.getInstance().getProperties().getProperty(URL_PROPERTY_PREFIX + domainName + URL_PROPERTY_SUFFIX, "ldap://" + domainName);
    }
}
