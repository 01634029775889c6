/*
 * Posts two number-generation requests for one department symbol and list code 1234, then checks
 * the JSON replies: the first gives sequence 00001 and the second 00002, each with a prefix that
 * follows the process definition. Every request runs as admin inside the static licence mock from
 * validLicence(), which is closed when the request returns.
 */
package com.valdador.pwfl.tools;

import static org.junit.Assert.assertEquals;

import com.talrarex.SessionTestBase;

import java.util.Calendar;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.springframework.mock.web.MockHttpServletRequest;

import com.valdador.pwfl.license.LicenseAccessor;

/**
 * Numer korespondencji z /tools/generateno: kolejne numery dla działu i wykazu akt w roku (pm_box_next_process_id).
 */
public class GenerateNoTest extends SessionTestBase {

	@Test
	public void numberGeneratedTwiceInARowGrowsByOne() throws Exception {
		// A fresh symbol per run (D followed by at most five digits, e.g. D48213) lets the
		// sequence for it start at 00001.
		String dzial = "D" + System.nanoTime() % 100000;
		int year = Calendar.getInstance().get(Calendar.YEAR);

		assertEquals("{\"response\":\"KW/" + dzial + "/1234/" + year + "/00001\"}", generate(dzial, "box_kor_wyc"));
		assertEquals("{\"response\":\"KP/" + dzial + "/1234/" + year + "/00002\"}", generate(dzial, "box_kor_prz"));
	}

	private static String generate(String dzial, String processDefId) throws Exception {
		try (MockedStatic<LicenseAccessor> licence = validLicence()) {
			MockHttpServletRequest request = request("POST", "/api/tools/generateno/generateno");
			request.setSession(sessionOf("admin"));
			request.addParameter("sSymbolDzialu", dzial);
			request.addParameter("sWykazAkt", "1234");
			request.addParameter("sProcessDefId", processDefId);
			return dispatch(request).getContentAsString();
		}
	}
}
