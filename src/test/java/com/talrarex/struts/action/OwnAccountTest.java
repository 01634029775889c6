/*
 * Tests the own-account screens of a logged-in user: password change on /ShowUserInfo.do and view
 * settings on /ShowViewSettings.do. Each test creates a unique group and user, sends requests as
 * that user, and checks request attributes, the engine's password validation and the
 * pm_user_settings table.
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrarex.struts.form.UserDataForm;

import org.enhydra.shark.Shark;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class OwnAccountTest extends AdminScreensTestSupport {

    /**
     * Always authenticates with "stare", the password the user is created with, so only the form
     * fields differ between calls. Every attempt, refused or accepted, must forward back to
     * userInfo.jsp.
     */
    private static MockHttpServletRequest changePassword(String login, String old, String password, String confirm) throws Exception {
        MockHttpServletRequest request = as(login, "stare", "POST", "/ShowUserInfo.do");
        request.addParameter("change", "1");
        request.addParameter("userOldPassword", old);
        request.addParameter("userPassword", password);
        request.addParameter("userConfPassword", confirm);
        assertEquals("/jsp/users/userInfo.jsp", dispatch(request).getForwardedUrl());
        return request;
    }

    @Test
    public void passwordChangeChecksOldPasswordAndConfirmation() throws Exception {
        String group = unique("grp");
        createGroup(group);
        String login = unique("own");
        addUser(login, "stare", group);

        // Three refusals follow: wrong old password, a confirmation that does not match, and a
        // blank new password. After all three the original password must still validate.
        MockHttpServletRequest wrongOld = changePassword(login, "zle", "nowe", "nowe");
        assertEquals("error", wrongOld.getAttribute("messageType"));
        MockHttpServletRequest mismatch = changePassword(login, "stare", "nowe", "inne");
        assertEquals("error", mismatch.getAttribute("messageType"));
        MockHttpServletRequest empty = changePassword(login, "stare", " ", " ");
        assertEquals("error", empty.getAttribute("messageType"));
        assertTrue(Shark.getInstance().validateUser(login, "stare"));

        MockHttpServletRequest ok = changePassword(login, "stare", "nowe", "nowe");
        assertEquals("success", ok.getAttribute("messageType"));
        // A successful change also replaces the password kept in the session.
        assertEquals("nowe", ok.getSession().getAttribute("password"));
        assertTrue(Shark.getInstance().validateUser(login, "nowe"));
        assertFalse(Shark.getInstance().validateUser(login, "stare"));
        // After saving, the form is refilled with the user's stored data, whose last name is
        // expected to be "Kowalski".
        assertEquals("Kowalski", ((UserDataForm) ok.getAttribute("userDataForm")).getUserLastName());
    }

    @Test
    public void viewSettingsAreSavedAndShown() throws Exception {
        String group = unique("grp");
        createGroup(group);
        String login = unique("view");
        addUser(login, "a", group);

        MockHttpServletRequest save = as(login, "a", "POST", "/ShowViewSettings.do");
        save.addParameter("change", "1");
        save.addParameter("language", "en");
        save.addParameter("pageSize", "7");
        // defaultView is sent empty, yet the stored value must be "task", so the action writes a
        // default in its place.
        save.addParameter("defaultView", "");
        assertEquals("/WEB-INF/jsp/search/message.jsp", dispatch(save).getForwardedUrl());
        assertEquals("success", save.getAttribute("messageType"));
        // Settings are stored as one row per setting name, keyed by user name.
        assertEquals("7", queryOne("select value from pm_user_settings where username = '" + login + "' and name = 'pageSize'"));
        assertEquals("task", queryOne("select value from pm_user_settings where username = '" + login + "' and name = 'defaultView'"));

        MockHttpServletRequest show = as(login, "a", "GET", "/ShowViewSettings.do");
        assertEquals("/jsp/users/viewSettings.jsp", dispatch(show).getForwardedUrl());
        com.talrarex.struts.form.UserViewConfForm form = (com.talrarex.struts.form.UserViewConfForm) show.getAttribute("userViewConfForm");
        assertEquals("en", form.getLanguage());
        assertEquals("7", form.getPageSize());
        // The shown form resolves a non-empty default view name from the saved setting.
        assertFalse(form.getDefaultViewName().isEmpty());
    }
}
