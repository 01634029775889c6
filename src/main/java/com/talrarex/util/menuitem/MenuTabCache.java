/*
 * Builds and caches, per user name, the main-menu tabs for which the user's right check returns
 * Authorization.nFULL. get returns the cached list or builds it from the fixed TABS table,
 * checking one right per tab. clear drops one user's entry, so the next get checks that user's
 * rights again. Each built list is unmodifiable and is shared by all callers for the same user.
 */
package com.talrarex.util.menuitem;

import com.talrarex.util.Authorization;
import com.talrarex.util.MenuData;

import org.apache.log4j.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pamięć podręczna zakładek menu głównego użytkownika: zakładki modułów, do których użytkownik ma prawo.
 */
public class MenuTabCache {

    private static Logger log = Logger.getLogger(MenuTabCache.class);

    /** Prawo, odnośnik, klucz etykiety, kolejność. */
    private static final String[][] TABS = {
        {"System.Workflow.Tasks", "ShowWorkList.do", "Zadania", "10"},
        {"System.Workflow.Processes", "UseUserSearchViewVariables.do", "Wyszukiwanie", "20"},
        {"System.Archive", "ShowArchiveViews.do", "Archiwum", "30"},
        {"System.UserAccount", "ShowViewSettings.do", "Konto", "50"},
        {"System.Admin", "UsersAdmin.do", "Administracja", "60"},
    };

    /**
     * Keyed by the exact user name string; an entry stays until clear is called with that name.
     */
    private static final Map<String, List<MenuData>> cache = new ConcurrentHashMap<String, List<MenuData>>();

    private MenuTabCache() {
    }

    public static List<MenuData> get(String userName) {
        // A null user gets an empty list that is never cached.
        if (userName == null) {
            return Collections.emptyList();
        }
        List<MenuData> tabs = cache.get(userName);
        if (tabs == null) {
            tabs = build(userName);
            cache.put(userName, tabs);
        }
        return tabs;
    }

    public static void clear(String userName) {
        if (userName != null) {
            cache.remove(userName);
        }
    }

    private static List<MenuData> build(String userName) {
        List<MenuData> tabs = new ArrayList<MenuData>();
        for (String[] tab : TABS) {
            try {
                // A database error on one right is logged and only that tab is left out; later
                // tabs are still checked.
                if (Authorization.checkRight(tab[0], userName, false, false) == Authorization.nFULL) {
                    tabs.add(new MenuData(tab[1], tab[2], Integer.parseInt(tab[3])));
                }
            } catch (SQLException e) {
                log.error(e.getMessage(), e);
            }
        }
        return Collections.unmodifiableList(tabs);
    }
}
