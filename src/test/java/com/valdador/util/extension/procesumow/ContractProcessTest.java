/*
 * Integration tests that drive the box_umowy process through the shared test support. Each test
 * seeds users (and, where needed, a company registrar through direct SQL), starts processes either
 * with startProcess or a SOAP CreateProcess call, and then accepts the rejestracja_umowy activity
 * with a form built by contract(). Assertions read the process context, activity states, the
 * pm_idx_box_umowy index table and, for annexes, the archive index table of class Umowy. The
 * registrar inserts are guarded, so repeating them with the same user and symbol adds no second
 * unit, role or position.
 */
package com.valdador.util.extension.procesumow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrarex.services.TestPackages;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.util.extension.BoxProcessTestSupport;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/**
 * Proces umów (box_umowy): numeracja i wykonawca rejestracji (RozpoczecieProcesu), walidatory formularza rejestracji
 * (Validator, ValidateNotificationDate), zarejestrowanie umowy.
 */
public class ContractProcessTest extends BoxProcessTestSupport {

	/** Rejestrujący umowy spółki: użytkownik na stanowisku w jednostce o symbolu spółki z rolą um_rejestrujacy_umowe. */
	private static void addRegistrar(String user, String companySymbol) throws Exception {
		// The user must exist before the position insert, which looks up its oid in usertable by
		// login.
		addUser(user, null);
		// The unit uses the company symbol as both name and symbol and is inserted only if no unit
		// has that symbol yet.
		update("INSERT INTO pm_organizationalunits (organizationalunitname, organizationalunitsymbol) SELECT ?, ?"
				+ " WHERE NOT EXISTS (SELECT 1 FROM pm_organizationalunits WHERE organizationalunitsymbol = ?)", companySymbol,
				companySymbol, companySymbol);
		// The registrar role is shared by all companies, so it is created only once.
		update("INSERT INTO pm_roles (roleid, rolename, processdefid, packageid) SELECT 'um_rejestrujacy_umowe', 'Rejestrujący',"
				+ " 'box_umowy', 'box_umowy' WHERE NOT EXISTS (SELECT 1 FROM pm_roles WHERE roleid = 'um_rejestrujacy_umowe')");
		// The position symbol is the user login; the subselects resolve the unit id and the user
		// oid, and an existing position with that symbol blocks a second insert.
		update("INSERT INTO pm_positions (positionname, positionsymbol, organizationalunitid, userid) SELECT ?, ?,"
				+ " (SELECT id FROM pm_organizationalunits WHERE organizationalunitsymbol = ?), (SELECT oid FROM usertable WHERE userid = ?)"
				+ " WHERE NOT EXISTS (SELECT 1 FROM pm_positions WHERE positionsymbol = ?)", user, user, companySymbol, user, user);
		// The cross join is filtered down to the one position and the registrar role; with
		// PostgreSQL, ON CONFLICT DO NOTHING skips a row that conflicts instead of failing.
		update("INSERT INTO pm_positions_roles (positionid, roleid) SELECT p.id, r.id FROM pm_positions p, pm_roles r"
				+ " WHERE p.positionsymbol = ? AND r.roleid = 'um_rejestrujacy_umowe' ON CONFLICT DO NOTHING", user);
	}

	/**
	 * Returns the registration form as a flat array of alternating field names and values. Changes
	 * must come in name/value pairs whose names appear in the defaults.
	 */
	private static String[] contract(String number, String contractor, String... changes) {
		// The default dates are ordered (signed 2026-01-05, valid 2026-02-01 to 2027-01-31), and
		// notification and status are empty, so an unchanged form passes the date validators.
		String[] fields = { "rodzaj_dokumentu", "umowa", "numer_umowy", number, "kontrahent", contractor, "numer_aneksu", "",
				"numer_umowy_pierwotnej", "", "sposob_zamkniecia_umowy", "z określonym terminem", "data_rejestracji", today(),
				"data_zawarcia", "2026-01-05", "data_obowiazywania_od", "2026-02-01", "data_obowiazywania_do", "2027-01-31",
				"data_wyslania_powiadomi", "", "status_umowy", "", "osoba_odpowiedzialna_lo", "admin" };
		// Each name is found and the value after it is replaced. For example,
		// ("data_obowiazywania_do", "2026-01-31") finds the name at index 18 and writes index 19.
		for (int i = 0; i < changes.length; i += 2) {
			fields[Arrays.asList(fields).indexOf(changes[i]) + 1] = changes[i + 1];
		}
		return fields;
	}

	@Test
	public void contractStartedByAdminIsNumberedGivenToTheCompanysRegistrarAndRegistered() throws Exception {
		addRegistrar("um_rejestrator", "SPU");
		// Passing symbol_spolki SPU makes the started process choose its first performer from the
		// registrars of unit SPU.
		String processId = startProcess("box_umowy", "admin", "symbol_spolki", "SPU");

		Map<String, Object> started = context(processId);
		// The identifier has the form "99 ddd ddd", for example "99 000 123".
		assertTrue(started.toString(), started.get("identyfikator_umowy").toString().matches("99 \\d{3} \\d{3}"));
		assertEquals(today(), started.get("data_rejestracji"));
		assertEquals("um_rejestrator", started.get("wyk_pierwsz_et"));
		// The identifier is also written to the index table, where it maps back to this process.
		assertEquals(processId, query("SELECT processid FROM pm_idx_box_umowy WHERE identyfikator_umowy = ?",
				started.get("identyfikator_umowy")).get(0)[0]);

		// The number includes the process id, so it does not clash with contracts registered by
		// other tests.
		Map<String, Object> result = accept("um_rejestrator", processId, "rejestracja_umowy", "zarejestruj",
				contract("U/" + processId, "Kontrahent A"));

		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));
		assertEquals(Arrays.asList("closed.completed"), states(processId, "zarejestrowanie_umowy"));
		// Registration finishes zarejestrowanie_umowy but leaves the data-change activity created
		// and not yet started.
		assertEquals(Arrays.asList("open.not_running.not_started"), states(processId, "zmiana_danych_rejestrac"));
		assertEquals("zarejestrowana w systemie", query("SELECT status_umowy_w_procesie FROM pm_idx_box_umowy WHERE processid = ?",
				processId).get(0)[0]);
	}

	@Test
	public void contractCreatedOverSoapIsNumberedAndGivenToTheCompanysRegistrar() throws Exception {
		addRegistrar("um_rejestrator", "SPU");
		TestPackages.soap("CreateProcess", "admin", "box_umowy", "box_umowy", new String[] { "symbol_spolki=SPU" });
		// The SOAP result is not read, so the process id is taken as the newest box_umowy process
		// by oid.
		String processId = query("SELECT id FROM processes WHERE pdefname LIKE 'box_umowy#%' ORDER BY oid DESC LIMIT 1").get(0)[0];

		Map<String, Object> started = context(processId);
		assertTrue(started.toString(), started.get("identyfikator_umowy").toString().matches("99 \\d{3} \\d{3}"));
		assertEquals(today(), started.get("data_rejestracji"));
		assertEquals("um_rejestrator", started.get("wyk_pierwsz_et"));
		assertNotNull(activityId(processId, "rejestracja_umowy", "um_rejestrator"));
	}

	@Test
	public void secondContractNumberedNextAndTheSameContractForTheSameContractorRefused() throws Exception {
		addUser("um_jan", null);
		String first = startProcess("box_umowy", "um_jan");
		String second = startProcess("box_umowy", "um_jan");
		// Spaces are removed so the identifiers parse as numbers: "99 000 041" becomes 99000041,
		// and the second must then be 99000042.
		String firstId = context(first).get("identyfikator_umowy").toString().replace(" ", "");
		String secondId = context(second).get("identyfikator_umowy").toString().replace(" ", "");
		assertEquals(Long.parseLong(firstId) + 1, Long.parseLong(secondId));

		assertEquals(Boolean.TRUE, accept("um_jan", first, "rejestracja_umowy", "zarejestruj", contract("D/" + first, "Kontrahent B"))
				.get("success"));
		// Same number and same contractor as the first, already registered contract, so this one
		// must be refused.
		Map<String, Object> duplicate = accept("um_jan", second, "rejestracja_umowy", "zarejestruj", contract("D/" + first, "Kontrahent B"));

		assertEquals(Boolean.FALSE, duplicate.get("success"));
		assertTrue(duplicate.toString(), duplicate.get("messages").toString()
				.contains("Dla kontrahenta Kontrahent B w systemie jest już zarejestrowana umowa o numerze D/" + first));
		// A refused registration leaves the activity running, which is what allows the retry
		// below.
		assertEquals(Arrays.asList("open.running"), states(second, "rejestracja_umowy"));
		// The same number with a different contractor is accepted, so the check covers the pair
		// and not the number alone.
		assertEquals(Boolean.TRUE, accept("um_jan", second, "rejestracja_umowy", "zarejestruj", contract("D/" + first, "Kontrahent C"))
				.get("success"));
	}

	@Test
	public void datesOutOfOrderAndNotificationDateInThePastRefused() throws Exception {
		addUser("um_anna", null);
		String processId = startProcess("box_umowy", "um_anna");

		// Each attempt changes one field. Here the end date 2026-01-31 falls before the start date
		// 2026-02-01. The failed attempts keep the activity open, so one process serves all four
		// attempts.
		Map<String, Object> endBeforeStart = accept("um_anna", processId, "rejestracja_umowy", "zarejestruj",
				contract("E/" + processId, "Kontrahent E", "data_obowiazywania_do", "2026-01-31"));
		// The start date 2026-01-04 is one day before the signing date 2026-01-05.
		Map<String, Object> startBeforeSigning = accept("um_anna", processId, "rejestracja_umowy", "zarejestruj",
				contract("E/" + processId, "Kontrahent E", "data_obowiazywania_od", "2026-01-04"));
		Map<String, Object> pastNotification = accept("um_anna", processId, "rejestracja_umowy", "zarejestruj",
				contract("E/" + processId, "Kontrahent E", "data_wyslania_powiadomi", "2020-01-01"));
		// The same past notification date is accepted once the status is archiwalna.
		Map<String, Object> archived = accept("um_anna", processId, "rejestracja_umowy", "zarejestruj",
				contract("E/" + processId, "Kontrahent E", "data_wyslania_powiadomi", "2020-01-01", "status_umowy", "archiwalna"));

		assertEquals("Data obowiązywania do nie może być wcześniejsza od daty obowązywania od",
				((Map<?, ?>) endBeforeStart.get("errors")).get("data_obowiazywania_do"));
		assertEquals("Data obowiązywania od nie może być wcześniejsza od daty zawarcia",
				((Map<?, ?>) startBeforeSigning.get("errors")).get("data_obowiazywania_od"));
		assertEquals("Data wysłania powiadomienia nie może być wcześniejsza od obecnej",
				((Map<?, ?>) pastNotification.get("errors")).get("data_wyslania_powiadomi"));
		assertEquals(archived.toString(), Boolean.TRUE, archived.get("success"));
	}

	@Test
	public void registeredAnnexCopiesItsContractDocumentIndexesOntoTheDocumentsOfTheContract() throws Exception {
		addUser("um_aneks", null);
		// Looks up the id of the kontrahent index of class Umowy; the documents below set only
		// this index.
		Long index = documentClassIndex("Umowy", "kontrahent");
		String contract = startProcess("box_umowy", "um_aneks");
		assertEquals(Boolean.TRUE, accept("um_aneks", contract, "rejestracja_umowy", "zarejestruj",
				contract("A/" + contract, "Kontrahent A")).get("success"));
		Long contractFile = addDocument(contract, index, "Kontrahent A");
		// A second contract with the same number but another contractor checks that the annex is
		// matched by the contractor as well as the number.
		String otherContract = startProcess("box_umowy", "um_aneks");
		assertEquals(Boolean.TRUE, accept("um_aneks", otherContract, "rejestracja_umowy", "zarejestruj",
				contract("A/" + contract, "Kontrahent B")).get("success"));
		Long otherContractFile = addDocument(otherContract, index, "Kontrahent B");
		String annex = startProcess("box_umowy", "um_aneks");
		addDocument(annex, index, "Kontrahent A (nowy adres)");

		// The annex points to A/ + contract as its original and names Kontrahent A, so only the
		// first contract's documents should be updated.
		Map<String, Object> result = accept("um_aneks", annex, "rejestracja_umowy", "zarejestruj", contract("A/" + contract,
				"Kontrahent A", "rodzaj_dokumentu", "aneks", "numer_aneksu", "1", "numer_umowy_pierwotnej", "A/" + contract));

		assertEquals(result.toString(), Boolean.TRUE, result.get("success"));
		assertEquals(Arrays.asList("closed.completed"), states(annex, "zarejestrowanie_umowy"));
		DocumentClass dc = ServiceFactory.getDocumentClassService().getDocumentClass("Umowy");
		// The index table and column names are built from the class id and the index id. The first
		// contract's document now carries the annex document's value, while the other contract's
		// document keeps its own.
		assertEquals("Kontrahent A (nowy adres)", query("SELECT idx000" + index + " FROM pm_idx000" + dc.getId() + " WHERE fileid = ?",
				contractFile).get(0)[0]);
		assertEquals("Kontrahent B", query("SELECT idx000" + index + " FROM pm_idx000" + dc.getId() + " WHERE fileid = ?",
				otherContractFile).get(0)[0]);
	}

	/** Dokument klasy "Umowy" z wartością indeksu, dołączony do procesu; zwraca id pliku. */
	private static Long addDocument(String processId, Long index, String value) {
		DocumentDefinition definition = new DocumentDefinition();
		definition.setFileName("umowa.txt");
		// The owner is always um_aneks, whichever process the document is attached to.
		definition.setUserName("um_aneks");
		definition.setDocumentClassId(ServiceFactory.getDocumentClassService().getDocumentClass("Umowy").getId());
		definition.setInputStream(new ByteArrayInputStream("umowa".getBytes()));
		// Only the given index gets a value; any other index of the class is left unset.
		definition.setIndexes(Collections.<Long, Object> singletonMap(index, value));
		definition.setProcessId(processId);
		// Only the new file's id is returned, because the assertions query the index table by
		// fileid.
		return ServiceFactory.getDocumentService().addDocument(definition).getFile().getId();
	}
}
