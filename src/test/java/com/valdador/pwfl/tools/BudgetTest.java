/*
 * Tests /api/tools/budget/getBudget. A budget process is started with a unique fiscal year,
 * account and cost centre, then the budget of that year and of an unknown year is fetched as an
 * admin with a mocked valid licence. The known year must return exactly its own account and cost
 * centre, and the unknown one a default list joined with ";".
 */
package com.valdador.pwfl.tools;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mockStatic;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.util.extension.P9001.P9001TestSupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Budżet roku z /tools/budget/getBudget: konta i MPK procesu zakończonego dla roku fiskalnego, bez niego lista domyślna.
 */
public class BudgetTest extends P9001TestSupport {

	@Test
	public void budgetOfAnEndedYearOrTheDefaultLists() throws Exception {
		// Licence verification is mocked only while the package loads, and the package is loaded
		// only once.
		try (MockedStatic<LicenseVerificator> licence = mockStatic(LicenseVerificator.class)) {
			if (!XpdlPackageManager.getInstance().getPackageIds().contains("budzet_test")) {
				XpdlPackageManager.getInstance().loadPackage(new File("src/test/resources/xpdl/budzet_test.xpdl").getAbsolutePath());
			}
		}
		// A unique year keeps budgets from other runs out of the result.
		String rok = "R" + System.nanoTime();
		Map<String, Object> budzet = new HashMap<String, Object>();
		budzet.put("rok_fiskalny", rok);
		budzet.put("konto", "401 Usługi IT");
		budzet.put("mpk", "501 Dział wsparcia");
		startProcess("budzet_test", "budzet", budzet);

		String budget = budget(rok);
		// The fiscal year of the started process returns its own account and cost centre.
		assertTrue(budget, budget.contains("\"konto\":\"401 Usługi IT\"") && budget.contains("\"mpk\":\"501 Dział wsparcia\""));
		String other = budget(rok + "x");
		// An unknown year returns the default lists, whose first entries are those shown in the
		// assertion.
		assertTrue(other, other.contains("\"konto\":\"401 Usługi IT;402 Zaopatrzenie;") && other.contains("\"mpk\":\"501 Dział wsparcia;501"));
	}

	private static String budget(String rok) throws Exception {
		try (MockedStatic<LicenseAccessor> licence = validLicence()) {
			MockHttpServletRequest request = request("GET", "/api/tools/budget/getBudget");
			request.setSession(sessionOf("admin"));
			request.addParameter("sRokFiskalny", rok);
			return dispatch(request).getContentAsString();
		}
	}
}
