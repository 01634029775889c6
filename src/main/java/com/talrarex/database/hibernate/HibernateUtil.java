/*
 * Holds the session factory, dialect, vendor and configuration set through init, and hands out the
 * thread's current session. Every getter returns null until init has run, and getSession fails
 * without it. Before returning a session, getSession checks the current one. A closed session is
 * unbound from the thread-local context. An open session whose JDBC transaction still holds a
 * connection while not active is closed through Spring's SessionFactoryUtils.
 */
package com.talrarex.database.hibernate;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.query.SimpleQuery;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.context.internal.ThreadLocalSessionContext;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.transaction.internal.jdbc.JdbcTransaction;
import org.hibernate.engine.transaction.spi.LocalStatus;
import org.springframework.orm.hibernate4.SessionFactoryUtils;

public class HibernateUtil {

    private static Logger log = Logger.getLogger(HibernateUtil.class);

    private static Configuration configuration;
    private static DatabaseVendor databaseVendor;
    private static Dialect dialect;

    private static SessionFactory sessionFactory;

    /**
     * Call this at startup before any getter is used. A later call replaces all four values at
     * once.
     */
    public static void init(SessionFactory sessionFactory, Dialect dialect, DatabaseVendor vendor,
                             Configuration configuration) {
        HibernateUtil.sessionFactory = sessionFactory;
        HibernateUtil.dialect = dialect;
        HibernateUtil.databaseVendor = vendor;
        HibernateUtil.configuration = configuration;
    }

    public static DatabaseVendor getDatabaseVendor() {
        return databaseVendor;
    }

    public static Dialect getDialect() {
        return dialect;
    }

    public static Session getSession() {
        validateCurrentSession();
        return sessionFactory.getCurrentSession();
    }

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public static boolean tableExists(String tableName) throws HibernateException {
        SimpleQuery tableExistsQuery = new SimpleQuery(
                NativeDatabase.getImplementation().getTableExistsQuery(tableName)
        );
        Object teqResult = tableExistsQuery.uniqueResult();
        // Only whether the vendor query's unique result is null decides the answer, whatever value
        // the row holds.
        return teqResult != null;
    }

    /**
     * Nie wykonuje zadnej operacji.
     *
     * @deprecated
     */
    @Deprecated
    public static void closeSession() {}

    public static Configuration getConfiguration() {
        return configuration;
    }

    private static void validateCurrentSession() {
        //workaround for HHH-9472 problem
        try {
            Session session = sessionFactory.getCurrentSession();
            // Unbinding the closed session lets the following getCurrentSession open a new one
            // instead of returning the closed one.
            if (!session.isOpen()) {
                ThreadLocalSessionContext.unbind(sessionFactory);
            } else {
                // If the session is not a JDK proxy, or its handler has no realSession field, an
                // exception is thrown here and caught below, and the connection check is skipped.
                InvocationHandler handler = Proxy.getInvocationHandler(session);
                Field realSession = handler.getClass().getDeclaredField("realSession");
                realSession.setAccessible(true);
                JdbcTransaction transaction = (JdbcTransaction) session.getTransaction();
                if (transaction != null) {
                    // Reads JdbcTransaction's private managedConnection field by reflection. A
                    // transaction of another type fails the cast above and also ends up in the
                    // catch.
                    Field field = JdbcTransaction.class.getDeclaredField("managedConnection");
                    field.setAccessible(true);
                    Connection managedConnection = (Connection) field.get(transaction);
                    if (managedConnection != null && transaction.getLocalStatus() == LocalStatus.NOT_ACTIVE) {
                        SessionFactoryUtils.closeSession(session);
                    }
                }
            }
        } catch (Exception e) {
            // A failure in this check is only logged, so getSession still goes on to call
            // getCurrentSession.
            log.error("Workaround for HHH-9472 threw unexpected exception:", e);
        }
    }
}
