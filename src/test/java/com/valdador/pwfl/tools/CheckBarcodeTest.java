/*
 * Tests /api/tools/checkNo. Three invoice processes are started, two sharing a unique barcode
 * number and one with a different number. Checking the second process must name only the other
 * invoice with that number, and checking the unique one must return an empty body. Requests run as
 * an admin with a mocked valid licence.
 */
package com.valdador.pwfl.tools;

import static org.junit.Assert.assertEquals;

import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.util.extension.P9001.P9001TestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * /tools/checkNo: komunikat o innych procesach faktur z tym samym numerem kodu kreskowego (indeks procesu).
 */
public class CheckBarcodeTest extends P9001TestSupport {

	@Test
	public void otherInvoicesWithTheSameBarcodeAreNamed() throws Exception {
		loadPackage("box_faktury", "box_faktury.xpdl");
		// The nanoTime suffix keeps invoices from earlier runs off the same barcode.
		String kod = "TT" + System.nanoTime();
		invoice(kod, "F/1");
		String second = invoice(kod, "F/2");
		String alone = invoice(kod + "x", "F/3");

		// Only F/1 is listed, because the checked process (F/2) is left out of its own message.
		assertEquals("W systemie PlusWorkflow jest utworzony proces/procesy faktur z tym samym numerem kodu kreskowego"
				+ " o identyfikatorach: F/1", check(second, "box_faktury"));
		// A barcode no other process uses gives an empty response.
		assertEquals("", check(alone, "box_faktury"));
	}

	private static String invoice(String kod, String identyfikator) {
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("numer_kodu_kreskowego", kod);
		variables.put("identyfikator_faktury", identyfikator);
		return startProcess("box_faktury", "box_faktury", variables);
	}

	private static String check(String processId, String procDefId) throws Exception {
		try (MockedStatic<LicenseAccessor> licence = validLicence()) {
			MockHttpServletRequest request = request("POST", "/api/tools/checkNo");
			request.setSession(sessionOf("admin"));
			request.addParameter("sProcessId", processId);
			// Only the process id and the process definition are filled in; the activity id is
			// sent empty.
			request.addParameter("sActivityId", "");
			request.addParameter("sProcDefId", procDefId);
			return dispatch(request).getContentAsString();
		}
	}
}
