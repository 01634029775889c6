/*
 * Exercises the delegation (substitution) admin actions end to end: each test creates a fresh
 * group and two users, posts add or search requests through delegation, and reads the outcome from
 * request attributes and from the pm_substitutions table. The same parameter set serves both
 * /AddDelegation.do and /SearchDelegation.do, so between calls only the two user names and the two
 * dates vary. Status comes from "messageType", and found or stored rows from the list under
 * "alDelegations".
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valdador.pwfl.administration.substitution.SubstitutionDto;

import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class DelegationsTest extends AdminScreensTestSupport {

    /**
     * Returns the request rather than the response, because the actions publish their outcome as
     * request attributes. Dates are ISO strings from LocalDate.toString, and callers pass empty
     * strings to leave a user or date unset.
     */
    private static MockHttpServletRequest delegation(String path, String substituted, String substitute, String start, String finish)
            throws Exception {
        MockHttpServletRequest request = asAdmin("POST", path);
        // Both names are fixed to "*", so every call covers all processes and participants.
        request.addParameter("processName", "*");
        request.addParameter("participantName", "*");
        request.addParameter("usernameId", substituted);
        request.addParameter("delegatedUserName", substitute);
        request.addParameter("startDate", start);
        request.addParameter("finishDate", finish);
        dispatch(request);
        return request;
    }

    @SuppressWarnings("unchecked")
    private static List<SubstitutionDto> delegations(MockHttpServletRequest request) {
        // getAttribute yields null when the action stored no list, so a later size() or get(0) on
        // the result would throw NullPointerException.
        return (List<SubstitutionDto>) request.getAttribute("alDelegations");
    }

    @Test
    public void substitutionIsCreatedListedAndFound() throws Exception {
        String group = unique("grp");
        createGroup(group);
        String boss = unique("boss");
        String deputy = unique("deputy");
        addUser(boss, "a", group);
        addUser(deputy, "a", group);
        LocalDate today = new LocalDate();

        // The period runs from day 2 to day 9 ahead, so the later searches can probe inside it
        // (day 5), after it (day 10) and before it (a window ending on day 1).
        MockHttpServletRequest add = delegation("/AddDelegation.do", boss, deputy, today.plusDays(2).toString(), today.plusDays(9).toString());
        assertEquals("success", add.getAttribute("messageType"));
        assertEquals(deputy, delegations(add).get(0).getSubstitute());
        // Joins on the substituted user's oid, so the count covers only rows for this test's boss.
        assertEquals("1", queryOne("select count(*) from pm_substitutions s join usertable u on u.oid = s.substitutedid where u.userid = '" + boss + "'"));

        MockHttpServletRequest list = asAdmin("GET", "/UserDelegations.do");
        dispatch(list);
        assertEquals(boss, delegations(list).get(0).getSubstituted());
        // The listing is requested by an administrator, which the action reports through
        // adminMode.
        assertEquals(Boolean.TRUE, list.getAttribute("adminMode"));

        // Day 5 lies within days 2 to 9, so one match.
        MockHttpServletRequest inPeriod = delegation("/SearchDelegation.do", boss, "", today.plusDays(5).toString(), "");
        assertEquals(1, delegations(inPeriod).size());
        // Day 10 is past the finish on day 9, so no match.
        MockHttpServletRequest afterPeriod = delegation("/SearchDelegation.do", boss, "", today.plusDays(10).toString(), "");
        assertEquals(0, delegations(afterPeriod).size());
        // A window ending on day 1 closes before the start on day 2, so no match.
        MockHttpServletRequest beforePeriod = delegation("/SearchDelegation.do", "", deputy, "", today.plusDays(1).toString());
        assertEquals(0, delegations(beforePeriod).size());
    }

    @Test
    public void wrongSubstitutionsAreRefused() throws Exception {
        String group = unique("grp");
        createGroup(group);
        String boss = unique("boss");
        String deputy = unique("deputy");
        addUser(boss, "a", group);
        addUser(deputy, "a", group);
        LocalDate today = new LocalDate();
        // Each row is substituted, substitute, start, finish: a start after its finish (day 5 vs
        // day 3), a finish already past, a user substituting themselves, an unknown substitute
        // name, and a start that is not a valid calendar date (month 13).
        String[][] cases = { { boss, deputy, today.plusDays(5).toString(), today.plusDays(3).toString() },
                { boss, deputy, "", today.minusDays(1).toString() }, { boss, boss, "", "" }, { boss, "nikt", "", "" },
                { boss, deputy, "2026-13-45", "" } };
        for (String[] c : cases) {
            MockHttpServletRequest add = delegation("/AddDelegation.do", c[0], c[1], c[2], c[3]);
            // The assertion message joins substitute and dates, so a failing row can be
            // identified.
            assertEquals(c[1] + c[2] + c[3], "error", add.getAttribute("messageType"));
        }
        // None of the refused cases may have left a stored row for boss.
        assertEquals("0", queryOne("select count(*) from pm_substitutions s join usertable u on u.oid = s.substitutedid where u.userid = '" + boss + "'"));

        // Stores days 1 to 5; the next request starts on day 3, inside that period, with no
        // finish, and is refused as overlapping.
        delegation("/AddDelegation.do", boss, deputy, today.plusDays(1).toString(), today.plusDays(5).toString());
        MockHttpServletRequest overlapping = delegation("/AddDelegation.do", boss, deputy, today.plusDays(3).toString(), "");
        assertEquals("error", overlapping.getAttribute("messageType"));

        // A search whose start (day 5) follows its finish (day 3) is refused as well, and
        // auditSuccess stays unset.
        MockHttpServletRequest search = delegation("/SearchDelegation.do", boss, "", today.plusDays(5).toString(), today.plusDays(3).toString());
        assertEquals("error", search.getAttribute("messageType"));
        assertNull(search.getAttribute("auditSuccess"));
    }
}
