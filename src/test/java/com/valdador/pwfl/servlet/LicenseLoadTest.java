/*
 * Tests the licence upload servlet: a multipart request with the file under the part "licenseFile"
 * is forwarded as an admin session with Polish locale. A file that is not a licence, and a licence
 * encrypted with a key pair made in the test, must both end with an error message and no row in
 * pm_license. The licence accessor is not mocked here, so the real locked state is checked.
 */
package com.valdador.pwfl.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.SessionTestBase;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.internal.LicenseServiceImpl;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPart;

public class LicenseLoadTest extends SessionTestBase {

    private static MockHttpServletRequest upload(byte[] file) {
        MockHttpServletRequest request = forwardingRequest("POST", "/com.valdador.pwfl.servlet.LicenseLoad.customServlet");
        request.setSession(sessionOf("admin"));
        // The Polish locale selects the Polish message asserted in the first test.
        request.addPreferredLocale(new Locale("pl"));
        // A multipart content type makes the request be handled as a file upload; the part itself
        // is added below.
        request.setContentType("multipart/form-data; boundary=x");
        request.addPart(new MockPart("licenseFile", "licencja.lic", file));
        return request;
    }

    private static long licenceRows() throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            ResultSet rs = connection.createStatement().executeQuery("select count(*) from pm_license");
            rs.next();
            return rs.getLong(1);
        } finally {
            connection.close();
        }
    }

    @Test
    public void aFileThatIsNotALicenceIsRefused() throws Exception {
        MockHttpServletRequest request = upload("to nie jest licencja".getBytes(StandardCharsets.UTF_8));
        MockHttpServletResponse response = dispatch(request);

        assertEquals("/WEB-INF/jsp/License.jsp", response.getForwardedUrl());
        assertEquals("error", request.getAttribute("messageType"));
        assertEquals("Plik nie jest prawid\u0142ow\u0105 licencj\u0105 systemu", request.getAttribute("message"));
        assertEquals(0, licenceRows());
    }

    @Test
    public void aLicenceSignedWithAnyOtherKeyThanTheIssuersIsRefusedAndTheSystemStaysLocked() throws Exception {
        LicenseServiceImpl issuer = new LicenseServiceImpl();
        // A new key pair is generated, so the file is signed with a key other than the issuer's.
        issuer.generateKeys();
        String data = issuer.encrypt("Firma;-1;-1;-1;-1;process-search-documents-preview;-1;2026-01-01");
        // The file is the encrypted data, the separator of the service and the hex-encoded public
        // key of the same new pair.
        byte[] file = (data + issuer.getCipkerSep() + Hex.encodeHexString(issuer.getKeypair().getPublic().getEncoded()))
                .getBytes(StandardCharsets.UTF_8);
        MockHttpServletRequest request = upload(file);
        dispatch(request);

        assertEquals("error", request.getAttribute("messageType"));
        assertEquals(0, licenceRows());
        // A refused licence leaves the system fully blocked.
        assertTrue(LicenseAccessor.getInstance().isAllBlocked());
    }
}
