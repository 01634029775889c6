/*
 * The static maps filled by start hold every filter, servlet and URL mapping, and all subclasses
 * and tests in the JVM share them. Listeners run first, then filters and servlets are created and
 * initialised, and then mappings are recorded, all in web.xml order. That order later fixes the
 * filter chain order and which servlet pattern wins in dispatch. query and update bypass the
 * application and open their own JDBC connection on each call.
 */
package com.talrarex;

import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.Servlet;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the program once per test run as WEB-INF/web.xml joins it (context params, listener, filters, servlets)
 * on a mock servlet context over src/main/webapp, against the test database (system property db.url), and
 * dispatches requests on the test's thread.
 */
public abstract class PlusWorkflowTestBase {

    /**
     * Created once by start and shared by every test, since the static initializer runs only when
     * the class is first loaded.
     */
    protected static MockServletContext servletContext;
    /**
     * Keyed by filter-name; the LinkedHashMap keeps web.xml order.
     */
    private static final Map<String, Filter> filters = new LinkedHashMap<String, Filter>();
    /**
     * Maps each url-pattern to filter names in mapping order; a pattern listed twice collects all
     * its names in one list.
     */
    private static final Map<String, List<String>> filterMappings = new LinkedHashMap<String, List<String>>();
    private static final Map<String, Servlet> servlets = new LinkedHashMap<String, Servlet>();
    /**
     * If a pattern is mapped twice, the later servlet-name replaces the earlier one but the entry
     * keeps its first position.
     */
    private static final Map<String, String> servletMappings = new LinkedHashMap<String, String>();

    static {
        try {
            start();
        } catch (Exception e) {
            // Once this is thrown, later uses of the class in the same JVM fail with
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static void start() throws Exception {
        File webapp = new File("src/main/webapp");
        // The file: base path makes resource lookups resolve against the webapp directory on disk.
        servletContext = new MockServletContext("file:" + webapp.getAbsolutePath(), new FileSystemResourceLoader());
        Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(webapp, "WEB-INF/web.xml"));
        for (Element p : elements(webXml.getDocumentElement(), "context-param")) {
            servletContext.addInitParameter(text(p, "param-name"), text(p, "param-value"));
        }
        // Listeners are initialised before any filter or servlet, so whatever a listener puts into
        // the context already exists when they init.
        for (Element l : elements(webXml.getDocumentElement(), "listener")) {
            ((ServletContextListener) newInstance(text(l, "listener-class")))
                    .contextInitialized(new ServletContextEvent(servletContext));
        }
        for (Element f : elements(webXml.getDocumentElement(), "filter")) {
            MockFilterConfig config = new MockFilterConfig(servletContext, text(f, "filter-name"));
            for (Element p : elements(f, "init-param")) {
                config.addInitParameter(text(p, "param-name"), text(p, "param-value"));
            }
            // Loaded by name through newInstance, so each filter and servlet class needs a public
            // no-argument constructor.
            Filter filter = (Filter) newInstance(text(f, "filter-class"));
            filter.init(config);
            filters.put(text(f, "filter-name"), filter);
        }
        for (Element m : elements(webXml.getDocumentElement(), "filter-mapping")) {
            if (!filterMappings.containsKey(text(m, "url-pattern"))) {
                filterMappings.put(text(m, "url-pattern"), new ArrayList<String>());
            }
            filterMappings.get(text(m, "url-pattern")).add(text(m, "filter-name"));
        }
        for (Element s : elements(webXml.getDocumentElement(), "servlet")) {
            MockServletConfig config = new MockServletConfig(servletContext, text(s, "servlet-name"));
            for (Element p : elements(s, "init-param")) {
                config.addInitParameter(text(p, "param-name"), text(p, "param-value"));
            }
            Servlet servlet = (Servlet) newInstance(text(s, "servlet-class"));
            // Every servlet is initialised here at startup, whatever load-on-startup web.xml gives
            // it.
            servlet.init(config);
            servlets.put(text(s, "servlet-name"), servlet);
        }
        for (Element m : elements(webXml.getDocumentElement(), "servlet-mapping")) {
            servletMappings.put(text(m, "url-pattern"), text(m, "servlet-name"));
        }
    }

    /** A request to a path of the application, e.g. "/Login.do" or "/api/activities/my". */
    protected static MockHttpServletRequest request(String method, String path) {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, path);
        for (String pattern : servletMappings.keySet()) {
            if (pattern.endsWith("/*") && path.startsWith(pattern.substring(0, pattern.length() - 2) + "/")) {
                request.setServletPath(pattern.substring(0, pattern.length() - 2));
                request.setPathInfo(path.substring(pattern.length() - 2));
                return request;
            }
        }
        // Any other path, including extension mappings, becomes the whole servlet path with no
        // pathInfo.
        request.setServletPath(path);
        return request;
    }

    /** A request of a user logged in as AbstractAuthenticator leaves the session. */
    protected static MockHttpServletRequest as(String userName, String password, String method, String path) {
        // The session attribute names match the ones SessionUtils reads, so getLoggedUserName and
        // getLoggedUserPassword return these values during the request.
        MockHttpServletRequest request = request(method, path);
        request.getSession().setAttribute("user", ServiceFactory.getUserService().getUser(userName));
        request.getSession().setAttribute("username", userName);
        request.getSession().setAttribute("originalusername", userName);
        request.getSession().setAttribute("domain", "plusworkflow");
        request.getSession().setAttribute("password", password);
        return request;
    }

    /** Runs the request through the filters and the servlet that web.xml maps to its path. */
    protected static MockHttpServletResponse dispatch(MockHttpServletRequest request) throws Exception {
        // Rebuilds the full path so that it can be matched against the web.xml patterns.
        String path = request.getServletPath() + (request.getPathInfo() != null ? request.getPathInfo() : "");
        List<Filter> chain = new ArrayList<Filter>();
        // Collects filters from every matching pattern, in pattern order and then name order; a
        // filter reached through two matching patterns is added twice.
        for (Map.Entry<String, List<String>> mapping : filterMappings.entrySet()) {
            if (matches(mapping.getKey(), path)) {
                for (String name : mapping.getValue()) {
                    chain.add(filters.get(name));
                }
            }
        }
        // The first matching servlet mapping in web.xml order is used.
        Servlet servlet = null;
        for (Map.Entry<String, String> mapping : servletMappings.entrySet()) {
            if (matches(mapping.getKey(), path)) {
                servlet = servlets.get(mapping.getValue());
                break;
            }
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        new MockFilterChain(servlet, chain.toArray(new Filter[chain.size()])).doFilter(request, response);
        return response;
    }

    private static boolean matches(String pattern, String path) {
        // "*.do" matches "/Login.do" because the test is endsWith(".do").
        if (pattern.startsWith("*.")) {
            return path.endsWith(pattern.substring(1));
        }
        if (pattern.endsWith("/*")) {
            return path.startsWith(pattern.substring(0, pattern.length() - 1));
        }
        // Any other pattern must equal the path exactly.
        return pattern.equals(path);
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).newInstance();
    }

    /**
     * getElementsByTagName returns matching descendants at any depth below parent, in document
     * order.
     */
    private static List<Element> elements(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static String text(Element parent, String name) {
        // Takes the first descendant with that name, trimmed; if it is missing, item(0) is null
        // and the call throws NullPointerException, which aborts start.
        return parent.getElementsByTagName(name).item(0).getTextContent().trim();
    }

    /** Rows of a query on the test database, each column as a String. */
    protected static List<String[]> query(String sql, Object... params) throws Exception {
        // Each call opens and closes its own connection, so it shares no transaction with the
        // application.
        Connection c = connection();
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                // Parameters are bound 1-based in the order given, and setObject lets the driver
                // choose the SQL type.
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            List<String[]> rows = new ArrayList<String[]>();
            while (rs.next()) {
                String[] row = new String[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Each column is read with getString, so numbers and dates come back as the
                    // driver's text form, and SQL NULL stays null.
                    row[i] = rs.getString(i + 1);
                }
                rows.add(row);
            }
            return rows;
        } finally {
            // Closed in finally, so the connection is released even when the query throws.
            c.close();
        }
    }

    protected static void update(String sql, Object... params) throws Exception {
        Connection c = connection();
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            // The affected row count is discarded; a DriverManager connection starts in
            // auto-commit mode, so the change is committed at once.
            ps.executeUpdate();
        } finally {
            c.close();
        }
    }

    private static Connection connection() throws Exception {
        // The URL is read from the db.url system property on every call, so the property must be
        // set before the first query or update.
        return DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
    }
}
