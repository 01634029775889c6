/*
 * Tests the position search screen. It inserts one unit holding two positions, plus one position
 * without a unit, then checks matching by name pattern and filtering by unit. It also checks the
 * displaytag sort request that reuses the criteria kept in the session.
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertEquals;

import com.talrarex.util.PositionInfo;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SearchPositionTest extends AdminScreensTestSupport {

    @SuppressWarnings("unchecked")
    @Test
    public void positionsAreSearchedByPatternsOfPositionAndUnitAndPagedBySortedList() throws Exception {
        // The tag keeps the inserted names apart from rows left by other tests.
        String tag = unique("");
        long ou = insert("insert into pm_organizationalunits (organizationalunitname, organizationalunitsymbol) values ('Dzial " + tag + "', 'D" + tag + "')");
        long boss = insert("insert into pm_positions (positionname, positionsymbol, organizationalunitid) values ('Szef " + tag + "', 'S1" + tag + "', " + ou + ")");
        // The referent is placed under the boss in the same unit; the second referent below has no
        // unit at all.
        insert("insert into pm_positions (positionname, positionsymbol, higherpositionid, organizationalunitid) values ('Referent " + tag + "', 'R1" + tag + "', " + boss + ", " + ou + ")");
        insert("insert into pm_positions (positionname, positionsymbol) values ('Referent " + tag + " bez', 'R2" + tag + "')");

        MockHttpServletRequest search = asAdmin("POST", "/SearchPosition.do");
        // The lowercase pattern matches both capitalized referent names, so matching ignores case
        // and the trailing * acts as a wildcard; iMaxPageSize reports the 2 hits.
        search.addParameter("searchPositionName", "referent " + tag + "*");
        assertEquals("/jsp/users/positions.jsp", dispatch(search).getForwardedUrl());
        assertEquals("2", search.getAttribute("iMaxPageSize"));

        MockHttpServletRequest inUnit = asAdmin("POST", "/SearchPosition.do");
        inUnit.addParameter("searchPositionName", "*" + tag + "*");
        // "*tag*" matches all three positions, and the unit filter drops the one without a unit,
        // leaving 2.
        inUnit.addParameter("searchPositionOrganizationalUnit", "dzial " + tag);
        dispatch(inUnit);
        List<PositionInfo> found = (List<PositionInfo>) inUnit.getAttribute("positionsInfo");
        assertEquals(2, found.size());

        // displaytag paging/sorting reuses the criteria kept in the session: sorted by symbol descending, page size 1
        MockHttpServletRequest page = asAdmin("GET", "/SearchPosition.do");
        page.setSession(inUnit.getSession());
        page.addParameter("sourceDisplayTag", "true");
        // ParamEncoder builds displaytag's parameter names for the table with id "group".
        page.addParameter(new org.displaytag.util.ParamEncoder("group").encodeParameterName("s"), "2");
        page.addParameter(new org.displaytag.util.ParamEncoder("group").encodeParameterName("o"), "1");
        dispatch(page);
        found = (List<PositionInfo>) page.getAttribute("positionsInfo");
        // Both rows still come back; the page size of 1 doesn't shorten the list the action
        // exposes.
        assertEquals(2, found.size());
        // The symbols "S1..." and "R1..." sorted descending put the boss first.
        assertEquals(boss, Long.parseLong(found.get(0).getM_sPositionId()));
    }
}
