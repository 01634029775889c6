/*
 * Runs the advanced process search end to end. Processes are started through the process service
 * with two variables, the search form is posted, and the redirect target is fetched in the same
 * session to get the result list. The session is the shared state: the POST stores the criteria,
 * and later GETs from page reuse them for paging, sorting and CSV or Excel export through
 * displaytag parameters of the "task" table. loadTestPackage runs before every test so the package
 * exists before startProcess is called.
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.ActivityVariable;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.displaytag.properties.MediaTypeEnum;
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

    /**
     * Static, so the package is loaded or updated at most once while the class stays loaded,
     * however many test instances JUnit creates.
     */
    private static boolean packageLoaded;

    @Before
    public void loadPackage() throws Exception {
        loadTestPackage();
    }

    /** Pakiet test_szukanie, wczytany kodem programu (licencja bez ograniczenia procesów, na wątku testu). */
    static void loadTestPackage() throws Exception {
        // Stubbed outside the guard, so getAllowedProcesses returns null on every call, even after
        // the package has been loaded.
        when(LicenseAccessor.getInstance().getAllowedProcesses()).thenReturn(null);
        if (!packageLoaded) {
            String path = new File("src/test/resources/com/talrarex/struts/action/test_szukanie.xpdl").getAbsolutePath();
            // A package the manager already knows is updated from the same file instead of being
            // loaded a second time.
            if (XpdlPackageManager.getInstance().getPackage("test_szukanie") == null) {
                XpdlPackageManager.getInstance().loadPackage(path);
            } else {
                Shark.getInstance().getAdminInterface().getPackageAdministration().updatePackage("test_szukanie", path);
            }
            packageLoaded = true;
        }
    }

    /**
     * Starts test_wniosek as admin with the two index variables and returns the new process id,
     * which the tests compare with the search rows.
     */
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
        // Indices 0 to 17 are the standard criteria; each row gets a name and a viewname even when
        // unused. Index 6 is procStart, index 9 is taskName, and index 17 is procDefId.
        String[] names = { "processType", "procName", "procDescr", "procInitiator", "procStateSelect", "realizationPercent",
                "procStart", "procFinish", "processDeadline", "taskName", "taskStateSelect", "taskUser", "taskStart",
                "taskFinish", "taskDeadline", "onlyActiveTask", "onlyLoggedUserTask", "procDefId" };
        for (int i = 0; i < names.length; i++) {
            post.addParameter("variable[" + i + "].name", names[i]);
            post.addParameter("variable[" + i + "].viewname", names[i]);
        }
        // procDefId is given test_wniosek.
        post.addParameter("variable[17].value", "test_wniosek");
        // Rows 18 and 19 are the process variables, marked active; their view names appear as
        // result columns in the exports.
        post.addParameter("variable[18].name", "nr_wniosku");
        post.addParameter("variable[18].viewname", "Numer wniosku");
        post.addParameter("variable[18].active", "on");
        post.addParameter("variable[19].name", "data_wniosku");
        post.addParameter("variable[19].viewname", "Data wniosku");
        post.addParameter("variable[19].active", "on");
        // criteria are read as name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < criteria.length; i += 2) {
            post.addParameter(criteria[i], criteria[i + 1]);
        }
        MockHttpServletResponse redirect = dispatch(post);
        // The POST only stores the search and redirects; the results come from the follow-up GET
        // with an empty viewId and source=displaytag.
        assertEquals("AdvanceProcessSearch.do?viewId=&source=displaytag", redirect.getRedirectedUrl());
        MockHttpServletRequest get = asAdmin("GET", "/AdvanceProcessSearch.do");
        get.setSession(session);
        get.addParameter("viewId", "");
        get.addParameter("source", "displaytag");
        // The forward target is kept as a request attribute, so a caller gets both the results and
        // the chosen view from one object.
        get.setAttribute("forwardedUrl", dispatch(get).getForwardedUrl());
        return get;
    }

    static MockHttpSession adminSession() {
        // Tests pass the returned session to both search and page, so criteria stored by the POST
        // carry over to later requests.
        return (MockHttpSession) asAdmin("GET", "/").getSession();
    }

    @SuppressWarnings("unchecked")
    static List<String> processIds(MockHttpServletRequest result) {
        List<String> ids = new ArrayList<String>();
        // Keeps the row order of alResult. Throws NullPointerException when no list was stored, as
        // in the malformed-date case, so that case reads the attribute directly.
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

        // Only the exact number is searched, so the second process must be absent. iMaxPageSize
        // holds the total match count as a string, here "1".
        MockHttpServletRequest result = search(adminSession(), "variable[18].value", number);

        assertEquals("/WEB-INF/jsp/search/advanceSearchResult.jsp", result.getAttribute("forwardedUrl"));
        assertEquals("[" + matching + "]", processIds(result).toString());
        assertEquals("1", result.getAttribute("iMaxPageSize"));
        assertTrue(!processIds(result).contains(other));
    }

    @Test
    public void taskCriteriaSearchTheProcessesOpenTasks() throws Exception {
        String number = unique("T/");
        String processId = startProcess(number, "2026-03-01");

        // Activating index 9 (taskName) switches to an activity search whose rows also carry an
        // activity id.
        MockHttpServletRequest result = search(adminSession(), "variable[18].value", number, "variable[9].value",
                "Rozpatrzenie", "variable[9].active", "on");

        assertEquals("TRUE", result.getAttribute("activitiesSearch"));
        @SuppressWarnings("unchecked")
        List<AdvanceSearchResult> rows = (List<AdvanceSearchResult>) result.getAttribute("alResult");
        assertEquals(1, rows.size());
        assertEquals(processId, rows.get(0).getProcessId());
        // The expected activity id is read directly from the activities table for this process.
        assertEquals(queryOne("SELECT id FROM activities WHERE processid = '" + processId + "'"), rows.get(0).getActivityId());

        // A task name that matches no task leaves no rows.
        assertEquals(0, processIds(search(adminSession(), "variable[18].value", number, "variable[9].value", "Inne")).size());
    }

    @Test
    public void resultIsPagedByTheUsersPageSize() throws Exception {
        String prefix = unique("S/");
        for (int i = 0; i < 3; i++) {
            startProcess(prefix + "/" + i, "2026-03-01");
        }
        // Page size 2 with three matches: the first page holds 2 rows, iMaxPageSize reports "3",
        // and page 2 holds the remaining 1 with offset 2 stored in the session. The finally block
        // resets the setting to empty so other tests keep the default.
        ServiceFactory.getUserSettingsService().setUserSetting("admin", "pageSize", "2");
        try {
            MockHttpSession session = adminSession();
            // Every number starts with the prefix, so the trailing "*" matches all three.
            MockHttpServletRequest first = search(session, "variable[18].value", prefix + "*");
            assertEquals(2, processIds(first).size());
            assertEquals("3", first.getAttribute("iMaxPageSize"));

            MockHttpServletRequest second = page(session, "p", "2");
            assertEquals(1, processIds(second).size());
            assertEquals(2, session.getAttribute("iOffset"));
        } finally {
            ServiceFactory.getUserSettingsService().setUserSetting("admin", "pageSize", "");
        }
    }

    @Test
    public void resultIsSortedByTheClickedColumn() throws Exception {
        String prefix = unique("O/");
        String first = startProcess(prefix + "/1", "2026-03-01");
        String second = startProcess(prefix + "/2", "2026-03-01");
        MockHttpSession session = adminSession();
        search(session, "variable[18].value", prefix + "*");

        MockHttpServletRequest descending = asAdmin("GET", "/AdvanceProcessSearch.do");
        descending.setSession(session);
        descending.addParameter("source", "displaytag");
        // ParamEncoder("task") gives displaytag's encoded parameter names for that table: s names
        // the sort column and o=1 the order. The expected result puts the later process first.
        descending.addParameter(new ParamEncoder("task").encodeParameterName("s"), "nr_wniosku");
        descending.addParameter(new ParamEncoder("task").encodeParameterName("o"), "1");
        dispatch(descending);
        assertEquals("[" + second + ", " + first + "]", processIds(descending).toString());

        // Requesting page 1 without sort parameters still returns the descending order.
        MockHttpServletRequest nextPage = page(session, "p", "1");
        assertEquals("sorting kept in the session", "[" + second + ", " + first + "]", processIds(nextPage).toString());
    }

    /** Następne żądanie tabeli wyniku (displaytag "task": strona p, eksport e, sortowanie s/o) w tej samej sesji. */
    static MockHttpServletRequest page(MockHttpSession session, String parameter, String value) throws Exception {
        MockHttpServletRequest get = asAdmin("GET", "/AdvanceProcessSearch.do");
        get.setSession(session);
        get.addParameter("source", "displaytag");
        // p selects a page, e an export type, s and o the sorting.
        get.addParameter(new ParamEncoder("task").encodeParameterName(parameter), value);
        MockHttpServletResponse response = dispatch(get);
        // The response is attached because the export tests need its headers and body, while the
        // other callers read only the result attributes.
        get.setAttribute("response", response);
        return get;
    }

    @Test
    public void csvExportHoldsTheFoundRows() throws Exception {
        String prefix = unique("E/");
        startProcess(prefix + "/1", "2026-03-01");
        startProcess(prefix + "/2", "2026-03-02");
        MockHttpSession session = adminSession();
        search(session, "variable[18].value", prefix + "*");

        MockHttpServletResponse csv = (MockHttpServletResponse) page(session, "e",
                String.valueOf(MediaTypeEnum.CSV.getCode())).getAttribute("response");

        assertEquals("attachment; filename=\"eksport.csv\"", csv.getHeader("Content-Disposition"));
        // substring(1) drops one leading character, then the text is split on the platform line
        // separator. One header plus two rows gives three lines.
        String[] lines = new String(csv.getContentAsByteArray(), "UTF-8").substring(1).split(System.getProperty("line.separator"));
        assertEquals(3, lines.length);
        // Each value is wrapped in single quotes and values are separated by commas; the first
        // column is the row ordinal.
        assertEquals("'Lp.','Numer wniosku','Data wniosku'", lines[0]);
        assertTrue(lines[1], lines[1].startsWith("'1',") && lines[1].contains("'" + prefix + "/"));
        assertTrue(lines[2], lines[2].startsWith("'2',") && lines[2].contains("'" + prefix + "/"));
    }

    @Test
    public void csvExportKeepsAValueWithACommaInOneColumn() throws Exception {
        String prefix = unique("C/");
        // The number itself contains a comma.
        startProcess(prefix + "/1, aneks", "2026-03-01");
        MockHttpSession session = adminSession();
        search(session, "variable[18].value", prefix + "*");

        MockHttpServletResponse csv = (MockHttpServletResponse) page(session, "e",
                String.valueOf(MediaTypeEnum.CSV.getCode())).getAttribute("response");

        String[] lines = new String(csv.getContentAsByteArray(), "UTF-8").substring(1).split(System.getProperty("line.separator"));
        // A value containing a comma is further enclosed in double quotes around its single-quoted
        // form, so it stays in one column.
        assertTrue(lines[1], lines[1].startsWith("'1',\"'" + prefix + "/1, aneks'\","));
    }

    @Test
    public void excelExportHoldsTheFoundRows() throws Exception {
        String prefix = unique("X/");
        startProcess(prefix + "/1", "2026-03-01");
        MockHttpSession session = adminSession();
        search(session, "variable[18].value", prefix + "*");

        MockHttpServletResponse xlsx = (MockHttpServletResponse) page(session, "e",
                String.valueOf(MediaTypeEnum.EXCEL.getCode())).getAttribute("response");

        assertEquals("attachment; filename=\"eksport.xlsx\"", xlsx.getHeader("Content-Disposition"));
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(xlsx.getContentAsByteArray())).getSheetAt(0);
        // getLastRowNum is zero-based, so 1 means one header row plus one data row.
        assertEquals(1, sheet.getLastRowNum());
        assertEquals("Lp.", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("Numer wniosku", sheet.getRow(0).getCell(1).getStringCellValue());
        assertEquals(prefix + "/1", sheet.getRow(1).getCell(1).getStringCellValue());
    }

    @Test
    public void malformedDateFindsNothing() throws Exception {
        startProcess(unique("D/"), "2026-03-01");
        // Index 6 is procStart. An unparseable value still forwards to the result page, but leaves
        // alResult unset and the count at "0".
        MockHttpServletRequest result = search(adminSession(), "variable[6].value", "1-lutego", "variable[6].active", "on");
        assertEquals("/WEB-INF/jsp/search/advanceSearchResult.jsp", result.getAttribute("forwardedUrl"));
        assertEquals(null, result.getAttribute("alResult"));
        assertEquals("0", result.getAttribute("iMaxPageSize"));
    }

    @Test
    public void processIndexesListTheArchiveIndexVariables() throws Exception {
        // The archive index screen for test_wniosek must show one variable with its view name. The
        // list is stored in the session, while the archive name is stored on the request.
        MockHttpServletRequest request = asAdmin("GET", "/ShowProcessIndexesForArchiveSearch.do");
        request.addParameter("procId", "test_wniosek");
        assertEquals("/WEB-INF/jsp/search/processIndexes.jsp", dispatch(request).getForwardedUrl());
        assertEquals("Wnioski", request.getAttribute("archiveName"));
        List<?> variables = (List<?>) request.getSession().getAttribute("variableList");
        assertEquals(1, variables.size());
        assertEquals("Numer", ((ActivityVariable) variables.get(0)).getM_sVariableViewName());
    }
}
