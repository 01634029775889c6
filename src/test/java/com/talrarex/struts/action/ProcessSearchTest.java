package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.displaytag.util.ParamEncoder;
import org.enhydra.shark.Shark;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * Wyszukiwanie procesów (formularz, wynik, strony, eksport) na procesach pakietu test_szukanie.xpdl uruchomionych
 * kodem programu (zmienne w tabeli indeksów pm_idx_test_wniosek).
 */
public class ProcessSearchTest extends AdminScreensTestSupport {

    private static boolean packageLoaded;

    @Before
    public void loadPackage() throws Exception {
        when(LicenseAccessor.getInstance().getAllowedProcesses()).thenReturn(null);
        if (!packageLoaded) {
            String path = new File("src/test/resources/com/talrarex/struts/action/test_szukanie.xpdl").getAbsolutePath();
            if (XpdlPackageManager.getInstance().getPackage("test_szukanie") == null) {
                XpdlPackageManager.getInstance().loadPackage(path);
            } else {
                Shark.getInstance().getAdminInterface().getPackageAdministration().updatePackage("test_szukanie", path);
            }
            packageLoaded = true;
        }
    }

    static String startProcess(String number, String date) {
        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("nr_wniosku", number);
        variables.put("data_wniosku", date);
        ProcessBuilderDefinition pbd = new ProcessBuilderDefinition();
        pbd.setVariables(variables);
        pbd.setPackageId("test_szukanie");
        pbd.setProcessDefId("test_wniosek");
        pbd.setCreator("admin");
        pbd.setCreatorPassword("enhydra");
        return ServiceFactory.getProcessService().createProcess(pbd);
    }

    /** Wysyła formularz wyszukiwania (POST) i wykonuje wyszukiwanie, na które przekierowuje; zwraca żądanie wyniku. */
    static MockHttpServletRequest search(MockHttpSession session, String... criteria) throws Exception {
        MockHttpServletRequest post = asAdmin("POST", "/AdvanceProcessSearch.do");
        post.setSession(session);
        String[] names = { "processType", "procName", "procDescr", "procInitiator", "procStateSelect", "realizationPercent",
                "procStart", "procFinish", "processDeadline", "taskName", "taskStateSelect", "taskUser", "taskStart",
                "taskFinish", "taskDeadline", "onlyActiveTask", "onlyLoggedUserTask", "procDefId" };
        for (int i = 0; i < names.length; i++) {
            post.addParameter("variable[" + i + "].name", names[i]);
        }
        post.addParameter("variable[17].value", "test_wniosek");
        post.addParameter("variable[18].name", "nr_wniosku");
        post.addParameter("variable[18].active", "on");
        post.addParameter("variable[19].name", "data_wniosku");
        post.addParameter("variable[19].active", "on");
        for (int i = 0; i < criteria.length; i += 2) {
            post.addParameter(criteria[i], criteria[i + 1]);
        }
        MockHttpServletResponse redirect = dispatch(post);
        assertEquals("AdvanceProcessSearch.do?viewId=&source=displaytag", redirect.getRedirectedUrl());
        MockHttpServletRequest get = asAdmin("GET", "/AdvanceProcessSearch.do");
        get.setSession(session);
        get.addParameter("viewId", "");
        get.addParameter("source", "displaytag");
        get.setAttribute("forwardedUrl", dispatch(get).getForwardedUrl());
        return get;
    }

    static MockHttpSession adminSession() {
        return (MockHttpSession) asAdmin("GET", "/").getSession();
    }

    @SuppressWarnings("unchecked")
    static List<String> processIds(MockHttpServletRequest result) {
        List<String> ids = new ArrayList<String>();
        for (AdvanceSearchResult row : (List<AdvanceSearchResult>) result.getAttribute("alResult")) {
            ids.add(row.getProcessId());
        }
        return ids;
    }

    @Test
    public void searchByVariableValueFindsTheMatchingProcessOnly() throws Exception {
        String number = unique("W/");
        String matching = startProcess(number, "2026-03-01");
        String other = startProcess(unique("W/"), "2026-03-01");

        MockHttpServletRequest result = search(adminSession(), "variable[18].value", number);

        assertEquals("/WEB-INF/jsp/search/advanceSearchResult.jsp", result.getAttribute("forwardedUrl"));
        assertEquals("[" + matching + "]", processIds(result).toString());
        assertEquals("1", result.getAttribute("iMaxPageSize"));
        assertTrue(!processIds(result).contains(other));
    }
}
