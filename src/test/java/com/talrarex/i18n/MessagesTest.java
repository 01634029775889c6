package com.talrarex.i18n;

import static org.junit.Assert.assertEquals;

import com.talrarex.SessionTestBase;

import java.util.Locale;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class MessagesTest extends SessionTestBase {

    private static String loginError(Locale locale) throws Exception {
        MockHttpServletRequest request = forwardingRequest("POST", "/Login.do");
        request.addPreferredLocale(locale);
        request.setParameter("userName", "admin");
        request.setParameter("password", "zle");
        dispatch(request);
        return (String) request.getAttribute("message");
    }

    @Test
    public void loginErrorIsShownInTheBrowsersLanguage() throws Exception {
        assertEquals("Nieprawid\u0142owa nazwa u\u017cytkownika lub has\u0142o", loginError(new Locale("pl")));
        assertEquals("Invalid user name or password", loginError(Locale.ENGLISH));
    }
}
