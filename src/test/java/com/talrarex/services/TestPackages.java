package com.talrarex.services;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.talrarex.PlusWorkflowTestBase;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.license.LicenseAccessor;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Helpers of the engine tests: the test package (src/test/resources/xpdl/test_pkg.xpdl) placed in the XPDL repository
 * under an id of its own per run, the admin's session, a licence verdict replaced on the test's thread, SOAP calls of the
 * Release service and reads of the engine tables.
 */
public abstract class TestPackages extends PlusWorkflowTestBase {

    protected static final String MANAGEMENT = "/com.talrarex.servlet.packages.PackageManagementServlet.customServlet";

    /** Loading a package rewrites the webapp's XPDL translations; the tests put the file back as it was. */
    private static final File TRANSLATIONS = new File("src/main/webapp/bundles/xpdl/xpdlMessages.i18n");
    private static byte[] translations;

    @BeforeClass
    public static void keepTranslations() throws Exception {
        translations = Files.readAllBytes(TRANSLATIONS.toPath());
    }

    @AfterClass
    public static void restoreTranslations() throws Exception {
        Files.write(TRANSLATIONS.toPath(), translations);
    }

    /**
     * Writes the test package with the given id, its process with id packageId_p (process ids are unique across
     * packages), optionally with an extra process variable, into the repository.
     */
    protected static File writePackage(String packageId, boolean withUwagi) throws Exception {
        String xpdl = new String(Files.readAllBytes(new File("src/test/resources/xpdl/test_pkg.xpdl").toPath()), "UTF-8")
                .replace("Id=\"test_pkg\"", "Id=\"" + packageId + "\"").replace("Id=\"test_proc\"", "Id=\"" + packageId + "_p\"");
        if (withUwagi) {
            xpdl = xpdl.replace("<DataFields>", "<DataFields><DataField Id=\"uwagi\" Name=\"Uwagi\"><DataType>"
                    + "<BasicType Type=\"STRING\"/></DataType><InitialValue>brak</InitialValue></DataField>");
        }
        File file = new File(XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH, packageId + ".xpdl");
        Files.write(file.toPath(), xpdl.getBytes("UTF-8"));
        return file;
    }

    /** The performer of the tests' activities: user jan. */
    protected static void ensureUserJan() throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            connection.createStatement().execute("insert into usertable (userid, firstname, lastname, passwd, email, active)"
                    + " select 'jan', 'Jan', 'Kowalski', 'x', 'jan@localhost', true where not exists"
                    + " (select 1 from usertable where userid = 'jan')");
        } finally {
            connection.close();
        }
    }

    /** A licence that lets everything in, or only the listed processes. */
    protected static MockedStatic<LicenseAccessor> licence(String... allowedProcesses) {
        LicenseAccessor accessor = mock(LicenseAccessor.class);
        when(accessor.isAllBlocked()).thenReturn(false);
        when(accessor.getAllowedProcesses()).thenReturn(allowedProcesses.length == 0 ? null : Arrays.asList(allowedProcesses));
        MockedStatic<LicenseAccessor> licence = Mockito.mockStatic(LicenseAccessor.class);
        licence.when(LicenseAccessor::getInstance).thenReturn(accessor);
        return licence;
    }

    protected static MockHttpServletRequest asAdmin(String method, String path) {
        MockHttpSession session = new MockHttpSession(servletContext);
        session.setAttribute("username", "admin");
        session.setAttribute("originalusername", "admin");
        session.setAttribute("domain", "plusworkflow");
        MockHttpServletRequest request = request(method, path);
        request.setSession(session);
        return request;
    }

    /** Loads the package from the repository through the package management servlet (licence allowed). */
    protected static String managePackage(String action, String packageId) throws Exception {
        MockHttpServletRequest request = asAdmin("POST", MANAGEMENT);
        request.setParameter("actionType", action);
        request.setParameter("packageId", packageId);
        request.setParameter("fileName", packageId + ".xpdl");
        MockedStatic<LicenseAccessor> licence = licence();
        try {
            return dispatch(request).getContentAsString();
        } finally {
            licence.close();
        }
    }

    /** Calls an operation of the Release service through its SOAP endpoint (rpc/encoded, arguments by position). */
    public static String soap(String operation, Object... args) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String[]) {
                String[] values = (String[]) args[i];
                body.append("<arg").append(i).append(" soapenc:arrayType=\"xsd:string[").append(values.length).append("]\" xsi:type=\"soapenc:Array\">");
                for (String value : values) {
                    body.append("<item>").append(value).append("</item>");
                }
                body.append("</arg").append(i).append(">");
            } else {
                body.append("<arg").append(i).append(" xsi:type=\"xsd:string\">").append(args[i]).append("</arg").append(i).append(">");
            }
        }
        MockHttpServletRequest request = request("POST", "/services/ReleaseService");
        request.setContentType("text/xml; charset=UTF-8");
        request.addHeader("SOAPAction", "\"\"");
        request.setContent(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
                + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<soapenv:Body><ns:" + operation + " xmlns:ns=\"urn:ReleaseService\""
                + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + body + "</ns:" + operation + ">"
                + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8"));
        MockHttpServletResponse response = dispatch(request);
        return response.getContentAsString();
    }

    /** Creates a process of the test package through the SOAP endpoint; returns its id. */
    protected static String createProcess(String packageId, String... variables) throws Exception {
        soap("CreateProcess", "admin", packageId, packageId + "_p", variables);
        return string("select p.id from processes p join processdefinitions d on d.oid = p.processdefinition"
                + " where d.packageid = ? order by p.oid desc limit 1", packageId);
    }

    protected static List<List<String>> rows(String sql, Object... params) throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            PreparedStatement ps = connection.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            List<List<String>> rows = new ArrayList<List<String>>();
            while (rs.next()) {
                List<String> row = new ArrayList<String>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i));
                }
                rows.add(row);
            }
            return rows;
        } finally {
            connection.close();
        }
    }

    protected static String string(String sql, Object... params) throws Exception {
        List<List<String>> rows = rows(sql, params);
        return rows.isEmpty() ? null : rows.get(0).get(0);
    }
}
