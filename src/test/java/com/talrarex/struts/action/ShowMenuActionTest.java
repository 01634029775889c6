/*
 * Tests the menu built for the start page. A logged-in session is faked by setting username and
 * originalusername, Main.do is dispatched, and the MenuData links it leaves in alMenuItems are
 * compared in order. Before each test the licence accessor is replaced with a static mock that
 * reports nothing blocked, and the mock is closed after the test. One test checks the
 * administrator's tabs against the Struts configuration. The other grants a single right and adds
 * two plugin menu entries, one of them hidden by its condition.
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.talrarex.PlusWorkflowTestBase;
import com.talrarex.util.Authorization;
import com.talrarex.util.MenuData;
import com.valdador.plugin.framework.web.WebFragmentsManager;
import com.valdador.plugin.framework.web.support.MenuEntry;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.util.SpringContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.struts.Globals;
import org.apache.struts.config.ModuleConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class ShowMenuActionTest extends PlusWorkflowTestBase {

    private MockedStatic<LicenseAccessor> licence;

    @Before
    public void unlockLicence() {
        LicenseAccessor unlocked = mock(LicenseAccessor.class);
        // Reports the licence as not blocked.
        when(unlocked.isAllBlocked()).thenReturn(false);
        licence = Mockito.mockStatic(LicenseAccessor.class);
        licence.when(LicenseAccessor::getInstance).thenReturn(unlocked);
    }

    @After
    public void restoreLicence() {
        // Mockito static mocks stay registered on the thread until closed, so skipping this would
        // leak the stub into later tests.
        licence.close();
    }

    /** Odnośniki menu strony startowej wyświetlonej zalogowanemu użytkownikowi. */
    @SuppressWarnings("unchecked")
    private static List<String> menuLinks(String username) throws Exception {
        MockHttpServletRequest request = request("GET", "/Main.do");
        MockHttpSession session = new MockHttpSession(servletContext);
        session.setAttribute("username", username);
        session.setAttribute("originalusername", username);
        request.setSession(session);
        MockHttpServletResponse response = dispatch(request);

        assertEquals("/WEB-INF/jsp/layout.jsp", response.getForwardedUrl());
        List<String> links = new ArrayList<String>();
        // The cast relies on the action setting alMenuItems for the layout forward; the links keep
        // the action's order.
        for (MenuData item : (List<MenuData>) request.getAttribute("alMenuItems")) {
            links.add(item.getLink());
        }
        return links;
    }

    @Test
    public void layoutShowsAdministratorEveryTab() throws Exception {
        List<String> links = menuLinks("admin");
        // The administrator sees exactly these five tabs, in this order.
        assertEquals(Arrays.asList("ShowWorkList.do", "UseUserSearchViewVariables.do", "ShowArchiveViews.do",
                "ShowViewSettings.do", "UsersAdmin.do"), links);
        ModuleConfig struts = (ModuleConfig) servletContext.getAttribute(Globals.MODULE_KEY);
        for (String link : links) {
            // Each link maps to an action path, e.g. "UsersAdmin.do" to "/UsersAdmin", which must
            // exist in the loaded Struts module config.
            assertNotNull(link, struts.findActionConfig("/" + link.replace(".do", "")));
        }
    }

    @Test
    public void userSeesTabsOfItsRightsAndPluginEntriesWhoseConditionHolds() throws Exception {
        // Gives menu_user only the archive right, so the only built-in tab expected is
        // ShowArchiveViews.do.
        Authorization.addRight("System.Archive", "menu_user", false);
        WebFragmentsManager fragments = SpringContext.getBean(WebFragmentsManager.class);
        MenuEntry shown = new MenuEntry("plugin/shown.do", "Wtyczka", 25, null);
        // The hidden entry's condition returns false, while the shown entry has no condition.
        MenuEntry hidden = new MenuEntry("plugin/hidden.do", "Ukryta", 5, new Callable<Boolean>() {
            public Boolean call() {
                return false;
            }
        });
        fragments.addMenuEntry(ShowMenuAction.SYSTEM_MENU_SECTION, shown);
        fragments.addMenuEntry(ShowMenuAction.SYSTEM_MENU_SECTION, hidden);
        try {
            // The plugin entry comes before the archive tab, and the hidden entry is absent.
            assertEquals(Arrays.asList("plugin/shown.do", "ShowArchiveViews.do"), menuLinks("menu_user"));
        } finally {
            // The entries are removed even when the assertion fails, so they don't stay registered
            // in the Spring-held manager for other tests.
            fragments.removeMenuEntry(ShowMenuAction.SYSTEM_MENU_SECTION, shown);
            fragments.removeMenuEntry(ShowMenuAction.SYSTEM_MENU_SECTION, hidden);
        }
    }
}
