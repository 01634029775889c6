/*
 * Finds the users behind a role, a group, a process or organizational units. It also reads a
 * user's page size setting, searches active users and renames a user's login in the stored tables.
 * Lookups go through finder and service factories and return names with duplicates removed,
 * keeping the order in which they were first seen. A process lookup reads the definition's
 * activities to find their performer roles, then gathers each role's users. The user search opens
 * its own Hibernate session. A login change runs as one HibernateTx unit of work, with existence
 * checks before any update.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.HibernateTx;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserSettingsService.UserSetting;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Użytkownicy ról, grup, procesów i jednostek organizacyjnych oraz ustawienia użytkownika.
 */
public class UsersManagement {

    private static Logger log = Logger.getLogger(UsersManagement.class);

    /**
     * Used when the user has no usable page size setting.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * When set, process lookups resolve roles in this package instead of the package found by
     * definition id.
     */
    private String packageId;

    public UsersManagement() {
    }

    /**
     * @param packageId pakiet XPDL, w którym szukane są role procesów
     */
    public UsersManagement(String packageId) {
        this.packageId = packageId;
    }

    /** Rozmiar strony list ustawiony przez użytkownika (ustawienie PAGE_SIZE). */
    public static int getUserDefinedPageSize(String userName) {
        try {
            Map<String, String> settings = ServiceFactory.getUserSettingsService().getSettings(userName);
            String pageSize = settings != null ? settings.get(UserSetting.PAGE_SIZE.getName()) : null;
            // An absent or blank setting falls back to DEFAULT_PAGE_SIZE. Surrounding spaces are
            // trimmed, so " 50 " gives 50.
            if (StringUtils.isNotBlank(pageSize)) {
                return Integer.parseInt(pageSize.trim());
            }
        } catch (Exception e) {
            // Any failure, including a non-numeric value such as "abc", is only logged as a
            // warning and the default is returned. A value that parses is returned as it is,
            // including 0 and negatives.
            log.warn("Brak rozmiaru strony dla uzytkownika " + userName + ": " + e.getMessage());
        }
        return DEFAULT_PAGE_SIZE;
    }

    /** Nazwy jednostek organizacyjnych, do których należą stanowiska użytkownika. */
    public ArrayList<String> getUserOUs(String userName) {
        // Turns the units the finder returns for the user into a list of unique names.
        return ouNames(FinderFactory.getOrganizationalUnitFinder().findByUserName(userName, new String[0]));
    }

    /** Nazwy jednostek organizacyjnych użytkownika i wszystkich im podległych. */
    public ArrayList<String> getUserSubOUs(String userName) {
        return ouNames(FinderFactory.getOrganizationalUnitFinder().getSubOrganizationalUnitsForUser(userName));
    }

    private static ArrayList<String> ouNames(List<OrganizationalUnit> ous) {
        // The LinkedHashSet drops repeated unit names while keeping the finder's order. A null
        // list gives an empty result.
        Set<String> names = new LinkedHashSet<String>();
        if (ous != null) {
            for (OrganizationalUnit ou : ous) {
                names.add(ou.getName());
            }
        }
        return new ArrayList<String>(names);
    }

    /** Loginy użytkowników zajmujących stanowiska z daną rolą. */
    public ArrayList<String> GetAllUsersForRole(Long roleId) {
        Set<String> names = new LinkedHashSet<String>();
        // A null role id returns an empty list without querying.
        if (roleId != null) {
            for (User user : FinderFactory.getUserFinder().findByRoleId(roleId)) {
                names.add(user.getUserName());
            }
        }
        return new ArrayList<String>(names);
    }

    /** Loginy członków grupy. */
    public ArrayList<String> GetAllUsersForGroup(String groupName) {
        Set<String> names = new LinkedHashSet<String>();
        // Repeated logins are dropped, and each keeps the position of its first occurrence.
        for (User user : FinderFactory.getUserFinder().findByGroup(groupName)) {
            names.add(user.getUserName());
        }
        return new ArrayList<String>(names);
    }

    /** Loginy użytkowników wszystkich ról (wykonawców zadań) procesu. */
    public ArrayList<String> GetAllUsersForProcess(String processDefId) {
        Set<String> names = new LinkedHashSet<String>();
        // Uses the constructor's packageId if one was given, otherwise the package that the
        // package manager finds for the definition.
        String pkgId = packageId != null ? packageId : SharkFunctions.getPackageManager().getPackageIdByProcessDefinitionId(processDefId);
        WorkflowProcess wp = SharkFunctions.getWorkflowProcessByDefId(processDefId, pkgId);
        // An unknown process definition gives an empty list.
        if (wp == null) {
            return new ArrayList<String>();
        }
        Set<String> performers = new LinkedHashSet<String>();
        Activities activities = wp.getActivities();
        // Performers are gathered first, so each distinct performer is resolved to a role only
        // once. Activities performed by A, A and B lead to two role lookups, one for A and one for
        // B. Blank performers are ignored.
        for (int i = 0; i < activities.size(); i++) {
            String performer = ((Activity) activities.get(i)).getPerformer();
            if (StringUtils.isNotBlank(performer)) {
                performers.add(performer);
            }
        }
        for (String performer : performers) {
            Role role = ServiceFactory.getRoleService().getRole(pkgId, processDefId, performer);
            // Performers with no matching role for this package and process are skipped.
            if (role != null) {
                // Users of several roles are merged, so a user holding two of the process's roles
                // appears once.
                names.addAll(GetAllUsersForRole(role.getId()));
            }
        }
        return new ArrayList<String>(names);
    }

    /** Loginy wszystkich użytkowników silnika. */
    public static List<String> getAllUsers() {
        return DBManagement.getAllUsers();
    }

    /**
     * Aktywni użytkownicy, których login, imię lub nazwisko zawiera query, posortowani wg orderField
     * (orderType "DESC" malejąco); limit 0 - bez ograniczenia.
     */
    @SuppressWarnings("unchecked")
    public static List<User> getUsers(int start, int limit, String query, String orderField, String orderType) {
        // Opens a new session on every call and closes it in finally. criteria.list() has already
        // loaded the results before the close.
        Session session = SpringContext.getBean(SessionFactory.class).openSession();
        try {
            // Inactive users are always excluded, whatever the other arguments.
            Criteria criteria = session.createCriteria(User.class).add(Restrictions.eq("active", true));
            if (StringUtils.isNotBlank(query)) {
                // Matches when any of the three fields contains the query, ignoring case, so the
                // query "ab" matches the login "xABy".
                criteria.add(Restrictions.or(Restrictions.ilike("userName", query, MatchMode.ANYWHERE),
                        Restrictions.ilike("firstName", query, MatchMode.ANYWHERE),
                        Restrictions.ilike("lastName", query, MatchMode.ANYWHERE)));
            }
            if (StringUtils.isNotBlank(orderField)) {
                // Any orderType other than DESC, compared ignoring case, sorts ascending.
                // orderField is passed to Hibernate as a property name of User.
                criteria.addOrder("DESC".equalsIgnoreCase(orderType) ? Order.desc(orderField) : Order.asc(orderField));
            }
            // A start of 0 or less reads from the first row.
            if (start > 0) {
                criteria.setFirstResult(start);
            }
            // A limit of 0 or less returns all matches.
            if (limit > 0) {
                criteria.setMaxResults(limit);
            }
            return criteria.list();
        } finally {
            session.close();
        }
    }

    /** Kolumny z nazwą użytkownika zmieniane przy zmianie loginu (tabela, kolumna). */
    private static final String[][] LOGIN_COLUMNS = { { "usertable", "userid" }, { "resourcestable", "username" },
            { "assignmentstable", "resourceid" }, { "activities", "resourceid" }, { "processes", "resourcerequesterid" },
            { "pm_user_settings", "username" }, { "pm_delegated_activities", "userid" },
            { "pm_delegated_activities", "delegateduser" }, { "pm_email_notifications", "susername" } };

    /**
     * Zaplanowana zmiana loginu użytkownika (zadanie dodawane przez ChangeUserAction): login zmieniany w tabelach
     * silnika i w ustawieniach, zastępstwach, powiadomieniach i prawach użytkownika.
     */
    public static void ChangeUserLogin(final String oldUserName, final String newUserName, String changedBy) {
        // Logged before the transaction starts, so the entry appears even when the change fails.
        log.info("Zmiana loginu użytkownika " + oldUserName + " na " + newUserName + " (zlecił " + changedBy + ")");
        HibernateTx.execute(new HibernateTx.Work<Void>() {
            public Void run(Session session) {
                // Both checks run inside the unit of work and before any update. A missing old
                // login or an already taken new login therefore throws before any row is changed.
                if (count(session, oldUserName) == 0) {
                    throw new IllegalStateException("Brak użytkownika " + oldUserName);
                }
                if (count(session, newUserName) > 0) {
                    throw new IllegalStateException("Użytkownik " + newUserName + " już istnieje");
                }
                // Each pair becomes one UPDATE of that table and column. Table and column names
                // come only from LOGIN_COLUMNS, while both logins are bound as parameters.
                // pm_delegated_activities is listed twice so that both of its user columns are
                // renamed.
                for (String[] column : LOGIN_COLUMNS) {
                    session.createSQLQuery("update " + column[0] + " set " + column[1] + " = :newName where " + column[1] + " = :oldName")
                            .setString("newName", newUserName).setString("oldName", oldUserName).executeUpdate();
                }
                // Rights rows are renamed only where isgroup is false, so a group whose name
                // equals the old login keeps its rights unchanged.
                session.createSQLQuery("update pm_rights set resourceid = :newName where resourceid = :oldName and isgroup = false")
                        .setString("newName", newUserName).setString("oldName", oldUserName).executeUpdate();
                return null;
            }
        });
    }

    private static long count(Session session, String userName) {
        // Counts rows in usertable whose userid equals the login exactly. The result is cast to
        // Number and converted, without assuming a specific numeric type.
        return ((Number) session.createSQLQuery("select count(*) from usertable where userid = :name").setString("name", userName)
                .uniqueResult()).longValue();
    }
}
