/*
 * Tests the contractor endpoints under /api/tools/addcontactor: each call sends the same set of
 * form fields from an admin session with a mocked valid licence and compares the JSON response.
 * One test adds a contractor, checks it with matching and changed data, then updates it. The other
 * inserts a contractor straight into pm_box_kontrahent and checks the answers for matching,
 * differing and unknown data. For box_kor the address is compared; for box_umowy the fourth value
 * is sent as both address and REGON/PESEL.
 */
package com.valdador.pwfl.tools;

import static com.talrarex.util.NotificationsTest.sql;
import static org.junit.Assert.assertEquals;

import com.talrarex.SessionTestBase;
import com.valdador.pwfl.license.LicenseAccessor;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Kontrahenci umów i korespondencji z /tools/addcontactor: dodanie, sprawdzenie (własna lista, potem SAP), zmiana.
 */
public class AddingContractorTest extends SessionTestBase {

	@Test
	public void addedContractorExistsAndDiffersWhenTheFormDoes() throws Exception {
		// The nanoTime suffix keeps the name unique, so no earlier contractor matches.
		String name = "Firma " + System.nanoTime();
		call("POST", "addContarctor", name, "K1", "111", "", "box_umowy");

		assertEquals("{\"response\":\"exist\"}", call("GET", "checkContarctor", name, "K1", "111", "", "box_umowy"));
		// The same name and number with another NIP is reported as different_exist.
		assertEquals("{\"response\":\"different_exist\"}", call("GET", "checkContarctor", name, "K1", "222", "", "box_umowy"));

		// After the update the changed NIP is the stored one, so the check reports exist.
		call("POST", "updateContarctor", name, "K1", "222", "", "box_umowy");
		assertEquals("{\"response\":\"exist\"}", call("GET", "checkContarctor", name, "K1", "222", "", "box_umowy"));
	}

	@Test
	public void contractorOnlyInSapIsReportedWithItsDifferences() throws Exception {
		// The apostrophe checks that the name is matched correctly when it holds a quote
		// character.
		String name = "Dostawca O'Brien " + System.nanoTime();
		sql("insert into pm_box_kontrahent (kontrahent, numer_kontrahenta, nip_kontrahenta, adres_kontrahenta) values (?, 'S9', '999', 'Toruń')",
				name);

		assertEquals("{\"response\":\"exist\"}", call("GET", "checkContarctor", name, "S9", "999", "", "box_umowy"));
		// A contractor found only in pm_box_kontrahent with a different NIP is reported as
		// exist_in_sap.
		assertEquals("{\"response\":\"exist_in_sap\"}", call("GET", "checkContarctor", name, "S9", "000", "", "box_umowy"));
		// For an unknown name a non-empty REGON/PESEL value gives not_exist_pesel_krs, while an
		// empty one gives not_exist.
		assertEquals("{\"response\":\"not_exist_pesel_krs\"}", call("GET", "checkContarctor", name + "x", "S9", "999", "123", "box_umowy"));
		assertEquals("{\"response\":\"not_exist\"}", call("GET", "checkContarctor", name + "x", "S9", "999", "", "box_umowy"));
		// For box_kor the number and NIP are empty and the address decides: the stored address
		// gives exist, another one gives exist_in_sap.
		assertEquals("{\"response\":\"exist\"}", call("GET", "checkContarctor", name, "", "", "Toruń", "box_kor"));
		assertEquals("{\"response\":\"exist_in_sap\"}", call("GET", "checkContarctor", name, "", "", "Bydgoszcz", "box_kor"));
	}

	private static String call(String method, String action, String name, String number, String nip, String peselOrAddress,
			String procDefId) throws Exception {
		try (MockedStatic<LicenseAccessor> licence = validLicence()) {
			MockHttpServletRequest request = request(method, "/api/tools/addcontactor/" + action);
			request.setSession(sessionOf("admin"));
			request.addParameter("sKontrahent", name);
			request.addParameter("sNumerKontrahenta", number);
			request.addParameter("sNipKontrahenta", nip);
			request.addParameter("sAdresKontrahenta", peselOrAddress);
			// For box_kor the fourth argument fills only the address; for other processes it fills
			// both the address and the REGON/PESEL field.
			request.addParameter("sRegonPeselKontrahenta", "box_kor".equals(procDefId) ? "" : peselOrAddress);
			request.addParameter("sKrsZdgKontrahenta", "");
			request.addParameter("sProcDefId", procDefId);
			request.addParameter("sDaneKontaktoweKontrahenta", "");
			return dispatch(request).getContentAsString();
		}
	}
}
