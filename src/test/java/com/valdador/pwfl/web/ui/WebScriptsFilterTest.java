/*
 * Checks that a plugin web-scripts module puts its script into a JS fragment served by
 * WebScriptsFilter under /resources/fragments/. The module is built from an XML descriptor by the
 * Spring ModuleFactory, enabled and registered with the ModuleAccessor. The script is served
 * minified by default, served as written with ?debug, and gone once the module is disabled.
 * Descriptors with no resource, a resource that cannot be found, or an invalid fragment name are
 * refused. The filter is created lazily once and shared by the tests.
 */
package com.valdador.pwfl.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrarex.PlusWorkflowTestBase;
import com.valdador.plugin.framework.Module;
import com.valdador.plugin.framework.ModuleAccessor;
import com.valdador.plugin.framework.ModuleFactory;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.framework.PluginsException;
import com.valdador.plugin.framework.config.ModuleDefinition;
import com.valdador.pwfl.util.SpringContext;

import java.io.ByteArrayInputStream;

import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Element;

public class WebScriptsFilterTest extends PlusWorkflowTestBase {

    /** Włącza moduł web-scripts wtyczki tak, jak deskryptor wtyczki go opisuje. */
    private static Module<?> enableModule(String xml) throws Exception {
        // The root element of the descriptor, e.g. <web-scripts key="hello"
        // fragment="plugin-test">, becomes the module definition.
        Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        Module<?> module = SpringContext.getBean(ModuleFactory.class).createModule(
                new ModuleDefinition("test-plugin", element), new Plugin("test-plugin", WebScriptsFilterTest.class.getClassLoader()));
        // If createModule or enable throws, addModule is never reached, so a refused module is not
        // registered.
        module.enable();
        SpringContext.getBean(ModuleAccessor.class).addModule(module);
        return module;
    }

    /**
     * Initialised once against the base class's servletContext and reused by all tests through the
     * synchronized filter().
     */
    private static WebScriptsFilter filter;

    private static synchronized WebScriptsFilter filter() throws Exception {
        if (filter == null) {
            filter = new WebScriptsFilter();
            filter.init(new MockFilterConfig(servletContext, "WebScriptsFilter"));
        }
        return filter;
    }

    private static String fragment(String path) throws Exception {
        MockHttpServletRequest request = request("GET", path);
        if (path.contains("?")) {
            request.setRequestURI(path.substring(0, path.indexOf('?')));
            request.setServletPath(path.substring(0, path.indexOf('?')));
            request.setQueryString(path.substring(path.indexOf('?') + 1));
            // The whole query string becomes one parameter name with an empty value, e.g. ?debug
            // gives parameter debug with value "".
            request.setParameter(path.substring(path.indexOf('?') + 1), "");
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // żaden serwlet web.xml nie obsługuje /resources/fragments/* (w kontenerze: serwlet domyślny)
        new MockFilterChain(new HttpServlet() {
            private static final long serialVersionUID = 1L;
        }, filter()).doFilter(request, response);
        assertEquals(200, response.getStatus());
        return response.getContentAsString();
    }

    @Test
    public void injectedScriptIsServedMinifiedAndUnminifiedWithDebug() throws Exception {
        Module<?> module = enableModule("<web-scripts key=\"hello\" fragment=\"plugin-test\">"
                + "<resource>com/valdador/pwfl/web/ui/hello.js</resource></web-scripts>");

        String minified = fragment("/resources/fragments/plugin-test.js");
        // Minified output drops spaces and comments: the declaration loses its spacing and the
        // comment word powitanie disappears, while the catch clause is kept.
        assertTrue(minified, minified.contains("var greeting=\"witaj\";window.pluginGreeting=greeting"));
        assertTrue(minified, minified.contains("catch(error)"));
        assertFalse(minified, minified.contains("powitanie"));

        // With debug the script keeps its comment, spacing and try block as written.
        String debug = fragment("/resources/fragments/plugin-test.js?debug");
        assertTrue(debug, debug.contains("// powitanie wtyczki"));
        assertTrue(debug, debug.contains("var greeting = \"witaj\";"));
        assertTrue(debug, debug.contains("try {"));

        // After disable the fragment is still served with 200, but without the script.
        module.disable();
        assertFalse(fragment("/resources/fragments/plugin-test.js").contains("witaj"));
    }

    @Test
    public void moduleWithoutScriptWithMissingScriptOrBadFragmentIsRefused() throws Exception {
        // Each descriptor is refused for its own reason: the first two with PluginsException, the
        // bad fragment name with IllegalArgumentException.
        try {
            enableModule("<web-scripts key=\"none\" fragment=\"plugin-test\"/>");
            fail("module without resource accepted");
        } catch (PluginsException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("resource"));
        }
        try {
            // Here the message checked is the one for a resource path that cannot be found.
            enableModule("<web-scripts key=\"missing\" fragment=\"plugin-test\" resource=\"com/valdador/pwfl/web/ui/none.js\"/>");
            fail("missing resource accepted");
        } catch (PluginsException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("does not exists"));
        }
        try {
            // The resource is the one served in the first test, so the refusal comes from the
            // fragment name.
            enableModule("<web-scripts key=\"bad\" fragment=\"Bad Fragment\" resource=\"com/valdador/pwfl/web/ui/hello.js\"/>");
            fail("bad fragment accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Fragment identifier is not valid"));
        }
    }
}
