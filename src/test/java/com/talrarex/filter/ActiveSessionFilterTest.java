package com.talrarex.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talrarex.SessionTestBase;
import com.valdador.pwfl.administration.user.UserContext;
import com.valdador.pwfl.license.LicenseAccessor;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ActiveSessionFilterTest extends SessionTestBase {

    @Test
    public void withoutSessionPagesGoToLoginAndXhrGets401() throws Exception {
        MockHttpServletRequest page = request("GET", "/ShowWorkList.do");
        page.setParameter("viewId", "7");
        MockHttpServletResponse response = dispatch(page);
        assertEquals("/Login.do", response.getForwardedUrl());
        assertEquals("/ShowWorkList.do?viewId=7", page.getAttribute("redirectUrl"));

        MockHttpServletRequest xhr = request("GET", "/ShowWorkList.do");
        xhr.addHeader("X-Requested-With", "XMLHttpRequest");
        response = dispatch(xhr);
        assertEquals(401, response.getStatus());
        assertNull(response.getForwardedUrl());
    }

    @Test
    public void withoutLicenceAdminReachesOnlyTheLicencePageAndOthersAreLoggedOut() throws Exception {
        MockHttpServletRequest admin = request("GET", "/ShowWorkList.do");
        admin.setSession(sessionOf("admin"));
        assertEquals("License.do", dispatch(admin).getForwardedUrl());

        MockHttpServletRequest licencePage = request("GET", "/License.do");
        licencePage.setSession(sessionOf("admin"));
        assertEquals("/WEB-INF/jsp/License.jsp", dispatch(licencePage).getForwardedUrl());
        assertEquals(true, ((LicenseAccessor) licencePage.getAttribute("license")).isAllBlocked());

        MockHttpServletRequest user = request("GET", "/License.do");
        user.setSession(sessionOf("jan"));
        assertEquals("Logout.do", dispatch(user).getForwardedUrl());
    }

    @Test
    public void withLicenceTheRequestRunsInTheUserContext() throws Exception {
        ActiveSessionFilter filter = new ActiveSessionFilter();
        filter.init(new MockFilterConfig(servletContext));
        MockHttpServletRequest request = request("GET", "/ShowWorkList.do");
        request.setSession(sessionOf("admin"));
        final AtomicReference<String> userInRequest = new AtomicReference<String>();
        MockedStatic<LicenseAccessor> licence = validLicence();
        try {
            filter.doFilter(request, new MockHttpServletResponse(), (req, resp) -> userInRequest.set(UserContext.getUserName()));
        } finally {
            licence.close();
        }
        assertEquals("admin", userInRequest.get());
        assertNull(UserContext.getUser());
    }
}
