/*
 * Tests that a saved advanced-search view can be rerun, reopened as a filled form, and is refused
 * to users it isn't shared with. The view is stored directly through DBManagement with one
 * process-definition criterion and one request-number criterion. Each test first loads the test
 * process package and builds its view with saveView. It then drives the Struts actions through
 * asAdmin or as and dispatch, and checks the forwarded JSP and the request or session attributes
 * the action leaves. saveView is package-visible and static, and returns the new view id as text
 * for use as the viewId request parameter.
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;

import com.talrarex.database.AdvanceSearchVariableTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.UserSearchViewProtectionTable;
import com.talrarex.database.UserSearchViewTable;
import com.talrarex.struts.form.AdvanceVariableForm;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Zapisane widoki wyszukiwania: formularz widoku, wyszukiwanie z widoku (SearchViewFromUserView.do), udostępnienie.
 */
public class SavedSearchViewTest extends AdminScreensTestSupport {

    @Before
    public void loadPackage() throws Exception {
        // Runs before every test so the test_wniosek process definition, which saved views select
        // by procDefId, is loaded.
        ProcessSearchTest.loadTestPackage();
    }

    /** Widok administratora: procesy test_wniosek o numerze number, kolumna numeru. */
    static String saveView(String number) {
        DBManagement dbm = new DBManagement();
        UserSearchViewTable view = new UserSearchViewTable();
        view.setViewName(unique("Wnioski "));
        view.setViewDescr("Wnioski o numerze " + number);
        view.setUserName("admin");
        view.setSource("advanceSearch");
        view.setShowFormOnResult("false");
        view.setShowSearchResultOnResult("true");
        view.setAcceptManyTasks("false");
        // The view is private and owned by admin; the sharing test adds a protection row on top of
        // this.
        view.setAccessLevel("private");
        // addUserSearchView returns the generated id, and the criterion rows below are linked to
        // the view only through it, so the view must be stored first.
        long viewId = dbm.addUserSearchView(view);
        addVariable(dbm, viewId, "procDefId", "test_wniosek", null);
        // Only the number criterion gets active "on", the value a checked HTML checkbox submits;
        // the procDefId criterion is stored with a null flag.
        addVariable(dbm, viewId, "nr_wniosku", number, "on");
        return String.valueOf(viewId);
    }

    private static void addVariable(DBManagement dbm, long viewId, String name, String value, String active) {
        AdvanceSearchVariableTable variable = new AdvanceSearchVariableTable();
        variable.setViewid(viewId);
        variable.setName(name);
        variable.setValue(value);
        variable.setActive(active);
        // Every criterion is stored at position 0, whatever its name.
        variable.setPosition(0);
        dbm.addAdvanceSearchVariable(variable);
    }

    @Test
    public void savedViewRunsAgainWithItsCriteria() throws Exception {
        // The number and the decoy's number share the "V/" prefix; the view searches for number
        // only, so just the first process must come back.
        String number = unique("V/");
        String matching = ProcessSearchTest.startProcess(number, "2026-04-01");
        ProcessSearchTest.startProcess(unique("V/"), "2026-04-01");
        String viewId = saveView(number);

        MockHttpServletRequest request = asAdmin("GET", "/SearchViewFromUserView.do");
        request.addParameter("viewId", viewId);
        // The view was saved to show results and not the form, and rerunning it forwards straight
        // to the result page.
        assertEquals("/WEB-INF/jsp/search/advanceSearchResult.jsp", dispatch(request).getForwardedUrl());
        // The bracketed string is the toString form of a one-element list, so exactly one process
        // id is found: the matching one.
        assertEquals("[" + matching + "]", ProcessSearchTest.processIds(request).toString());
        // The action also keeps the rerun view's id in the session.
        assertEquals(viewId, request.getSession().getAttribute("viewId"));
    }

    @Test
    public void savedViewFormHoldsItsCriteria() throws Exception {
        String number = unique("F/");
        String viewId = saveView(number);

        MockHttpServletRequest request = asAdmin("GET", "/UseUserSearchViewVariables.do");
        request.addParameter("viewId", viewId);
        assertEquals("/WEB-INF/jsp/search/advanceSearchForm.jsp", dispatch(request).getForwardedUrl());
        AdvanceVariableForm[] variables = (AdvanceVariableForm[]) request.getAttribute("searchVariable");
        // Both criteria were saved at position 0, yet they are read back at the fixed indexes 17
        // and 18 of the form array.
        assertEquals("test_wniosek", variables[17].getValue());
        assertEquals("nr_wniosku", variables[18].getName());
        assertEquals(number, variables[18].getValue());
        assertEquals("Wnioski o numerze " + number, request.getAttribute("viewDescription"));

        // Without a viewId parameter the same action opens an empty form: there is no criteria
        // array, and the show-results flag defaults to upper-case "TRUE".
        MockHttpServletRequest blank = asAdmin("GET", "/UseUserSearchViewVariables.do");
        assertEquals("/WEB-INF/jsp/search/advanceSearchForm.jsp", dispatch(blank).getForwardedUrl());
        assertEquals(null, blank.getAttribute("searchVariable"));
        assertEquals("TRUE", blank.getAttribute("showSearchResultOnResult"));
    }

    @Test
    public void formOfARemovedViewOpensBlank() throws Exception {
        String viewId = saveView(unique("R/"));
        // Deleting the view leaves a stale id, which the form action must handle like a missing
        // one.
        new DBManagement().deleteUserSearchView(viewId);

        MockHttpServletRequest request = asAdmin("GET", "/UseUserSearchViewVariables.do");
        request.addParameter("viewId", viewId);
        assertEquals("/WEB-INF/jsp/search/advanceSearchForm.jsp", dispatch(request).getForwardedUrl());
        // The form opens with no viewId attribute and the default "TRUE" flag, as in the blank
        // case above.
        assertEquals(null, request.getAttribute("viewId"));
        assertEquals("TRUE", request.getAttribute("showSearchResultOnResult"));
    }

    @Test
    public void onlyUsersTheViewIsSharedWithMayRunIt() throws Exception {
        String group = unique("szukajacy");
        // Both users join the same group, so the outcome can differ only through the per-user
        // protection row.
        createGroup(group);
        String shared = unique("ania");
        String other = unique("olek");
        addUser(shared, "haslo1", group);
        addUser(other, "haslo1", group);
        String viewId = saveView(unique("U/"));
        // Shares the view with one user only; the second user gets no protection row.
        new DBManagement().addUserSearchViewProtection(new UserSearchViewProtectionTable(viewId, shared, "false"));

        MockHttpServletRequest allowed = as(shared, "haslo1", "GET", "/SearchViewFromUserView.do");
        allowed.addParameter("viewId", viewId);
        assertEquals("/WEB-INF/jsp/search/advanceSearchResult.jsp", dispatch(allowed).getForwardedUrl());

        MockHttpServletRequest refused = as(other, "haslo1", "GET", "/SearchViewFromUserView.do");
        refused.addParameter("viewId", viewId);
        // The unshared user is sent to the message page with the text "No permission" instead of
        // the results.
        assertEquals("/WEB-INF/jsp/search/message.jsp", dispatch(refused).getForwardedUrl());
        assertEquals("No permission", refused.getAttribute("message"));
    }
}
