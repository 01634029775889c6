package com.talrarex;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.valdador.pwfl.license.LicenseAccessor;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.struts.Globals;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * Helpers for tests of the login area: a session as the login sets it, a licence verdict replaced on the test's
 * thread, and requests whose forwards to Struts actions run as in the container.
 */
public abstract class SessionTestBase extends PlusWorkflowTestBase {

    /**
     * Sets only the username attribute, unlike as(), which also stores the user object and
     * password.
     */
    protected static MockHttpSession sessionOf(String username) {
        MockHttpSession session = new MockHttpSession(servletContext);
        session.setAttribute("username", username);
        return session;
    }

    /** A valid licence for the calling thread until close(). */
    protected static MockedStatic<LicenseAccessor> validLicence() {
        // isAllBlocked returns false. Other methods return Mockito defaults.
        LicenseAccessor accessor = mock(LicenseAccessor.class);
        when(accessor.isAllBlocked()).thenReturn(false);
        // A static mock is active only on the creating thread. The caller must close it, or the
        // next mockStatic of this class on that thread fails.
        MockedStatic<LicenseAccessor> licence = Mockito.mockStatic(LicenseAccessor.class);
        licence.when(LicenseAccessor::getInstance).thenReturn(accessor);
        return licence;
    }

    /**
     * A request whose forwards to *.do paths run the Struts action behind them within the same filter chain, as the
     * container does (other forwards are only recorded on the response).
     */
    protected static MockHttpServletRequest forwardingRequest(String method, String path) {
        // Built only to compute the servlet path and path info by the base rules.
        MockHttpServletRequest plain = request(method, path);
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, path) {
            @Override
            public RequestDispatcher getRequestDispatcher(final String url) {
                if (!url.endsWith(".do")) {
                    return super.getRequestDispatcher(url);
                }
                return new RequestDispatcher() {
                    public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException {
                        // Changes the servlet path of this request, not of the forwarded argument.
                        // A leading slash is added, so "Login.do" becomes "/Login.do". The action
                        // servlet is taken from the context attribute that Struts sets when the
                        // servlet is initialized in start().
                        setServletPath(url.startsWith("/") ? url : "/" + url);
                        ((Servlet) servletContext.getAttribute(Globals.ACTION_SERVLET_KEY)).service(request, response);
                    }

                    public void include(ServletRequest request, ServletResponse response) {
                        // Includes of .do paths are not supported.
                        throw new UnsupportedOperationException(url);
                    }
                };
            }
        };
        request.setServletPath(plain.getServletPath());
        request.setPathInfo(plain.getPathInfo());
        return request;
    }
}
