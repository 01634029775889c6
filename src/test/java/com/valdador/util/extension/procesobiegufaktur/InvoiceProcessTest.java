/*
 * Integration test that runs the invoice workflow package end to end against the workflow database
 * named by the db.url system property and the database behind the IFSResource config. Before each
 * test the license singleton is replaced with a Mockito stub. Only the first setup in a JVM also
 * seeds supplier and rate rows, virtual-table rows, users, roles and positions, then loads or
 * updates the XPDL package. Tests start processes through the process service and move activities
 * on by dispatching mock HTTP requests that open and accept forms as the assigned user. Results
 * are checked with direct JDBC queries, and every varargs helper reads its arguments as key/value
 * pairs, so each list must have even length.
 */
package com.valdador.util.extension.procesobiegufaktur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talrarex.PlusWorkflowTestBase;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.cuf.database.config.OracleConfig;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;
import com.valdador.util.extension.procesobiegufaktur.automatictasks.KsiegowanieWSystemieIFS;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.enhydra.shark.utilities.MiscUtilities;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Obieg faktury (pakiet proc_ob_fakt z repozytorium): dane klienta w tabelach wirtualnych i w zastępstwie IFS,
 * użytkownicy pof_* w rolach kancelaria (jednostka DEP1) i ksiegowosc; licencja podmieniona na wątku testu.
 */
public class InvoiceProcessTest extends PlusWorkflowTestBase {

	/**
	 * Used both for the digest stored with every seeded user and for every login, including the
	 * process creator's.
	 */
	private static final String PASSWORD = "haslo";
	/**
	 * Static because JUnit builds a new instance per test; an instance field would repeat the
	 * seeding before every test.
	 */
	private static boolean prepared;
	/** Numery faktur tego przebiegu (baza może mieć procesy z poprzednich). */
	private static final String RUN = "/" + System.currentTimeMillis() % 1000000;
	/**
	 * Opened in openLicenceAndPrepare and closed in closeLicence; a static mock stays active on
	 * its thread until closed, and opening a second one for the same class while it is active
	 * fails.
	 */
	private MockedStatic<LicenseAccessor> licence;

	@Before
	public void openLicenceAndPrepare() throws Exception {
		// Registered before the package load below, so that code also sees the stubbed instance
		// from getInstance.
		licence = mockStatic(LicenseAccessor.class);
		LicenseAccessor open = mock(LicenseAccessor.class);
		// The stub answers getAllowedProcesses with null; its other methods return Mockito
		// defaults.
		when(open.getAllowedProcesses()).thenReturn(null);
		licence.when(LicenseAccessor::getInstance).thenReturn(open);
		// The license stub is renewed for every test, but seeding happens once; if seeding throws,
		// prepared stays false and the next test tries again.
		if (prepared) {
			return;
		}
		String ifs = new OracleConfig("IFSResource").getUrl();
		// The schema script comes first, read from a path relative to the working directory.
		// Deleting the company's supplier and rate rows before inserting them lets a database from
		// an earlier run be reused. EUR gets two rows, 4.2 from an earlier effective date and 4.3
		// from a later one, so a date between them selects 4.2 and a date after both selects 4.3.
		sql(ifs, new String(Files.readAllBytes(new File("stubs/src/main/resources/ifs/ifs-standin.sql").toPath()),
				StandardCharsets.UTF_8), "DELETE FROM ifsapp.supplier_info WHERE company = 'FIN1'",
				"DELETE FROM ifsapp.currency_rate WHERE company = 'FIN1'",
				"INSERT INTO ifsapp.supplier_info VALUES ('FIN1', 'D100', 'Papiernik Sp. z o.o.', '5250001009', 'PL', 'Warszawa',"
						+ " '00-001', 'ul. Prosta 1', NULL, '14', 'AUT1')",
				"INSERT INTO ifsapp.currency_rate VALUES ('FIN1', 'PLN', '2000-01-01', 1), ('FIN1', 'EUR', '2026-11-01', 4.2),"
						+ " ('FIN1', 'EUR', '2026-12-01', 4.3)");
		// Every pof_ virtual record is dropped and rebuilt. Two pof_mpk rows: MPK1, owned by
		// pof_opisujacy with user pof_kancelaria, and MPK2, owned by pof_akceptant under O2/D2/W2.
		// Two pof_akceptujacy rows: level P1 for MPK1 up to 5000 gives pof_akceptant, and level
		// FIN for any mpk gives pof_finanse. Positions, roles and units are removed before being
		// inserted again, so reruns don't add duplicates.
		String db = System.getProperty("db.url");
		sql(db, "DELETE FROM pm_vrecord WHERE vtable_id IN (SELECT id FROM pm_vtable WHERE name LIKE 'pof_%')",
				vrow("pof_katalog", "katalog", "RECEPCJA", "firma_ifs", "FIN1", "departament", "DEP1", "miejsce_skanowania", "Warszawa"),
				vrow("pof_katalog", "katalog", "KAT1", "firma_ifs", "FIN1", "departament", "DEP1", "miejsce_skanowania", "Warszawa"),
				vrow("pof_mpk", "firma_ifs", "FIN1", "departament", "DEP1", "oddzial", "O1", "dzial", "D1", "wydzial", "W1", "mpk",
						"MPK1", "poziom_1", "1", "poziom_2", "0", "wlasciciel_linii", "pof_opisujacy", "uzytkownik", "pof_kancelaria"),
				vrow("pof_projekt", "departament", "DEP1", "mpk", "MPK1", "projekt", "PRJ1"),
				vrow("pof_akceptujacy", "rodzaj_dokumentu", "*", "departament", "DEP1", "mpk", "MPK1", "poziom", "P1", "kwota_od", "0",
						"kwota_do", "5000", "akceptujacy", "pof_akceptant"),
				vrow("pof_mpk", "firma_ifs", "FIN1", "departament", "DEP1", "oddzial", "O2", "dzial", "D2", "wydzial", "W2", "mpk",
						"MPK2", "poziom_1", "1", "poziom_2", "1", "wlasciciel_linii", "pof_akceptant"),
				vrow("pof_domyslne_konto", "departament", "DEP1", "mpk", "MPK1", "rodzaj_dokumentu", "*", "domyslne_konto", "4010"),
				vrow("pof_akceptujacy", "rodzaj_dokumentu", "*", "departament", "DEP1", "mpk", "*", "poziom", "FIN", "kwota_od", "0",
						"kwota_do", "1000000", "akceptujacy", "pof_finanse"),
				"DELETE FROM pm_positions WHERE positionsymbol LIKE 'pof_%'", "DELETE FROM pm_roles WHERE roleid IN ('kancelaria', 'ksiegowosc')",
				"DELETE FROM pm_organizationalunits WHERE organizationalunitsymbol IN ('DEP1', 'recepcja')",
				"INSERT INTO pm_organizationalunits (organizationalunitname, organizationalunitsymbol) VALUES ('Departament 1', 'DEP1'),"
						+ " ('Recepcja', 'recepcja')",
				"INSERT INTO pm_roles (roleid, processdefid, packageid) VALUES ('kancelaria', 'proc_ob_fak', 'proc_ob_fakt'),"
						+ " ('ksiegowosc', 'proc_ob_fak', 'proc_ob_fakt')");
		// The user table is not cleared, so ON CONFLICT keeps users from an earlier run instead of
		// failing on them.
		for (String user : new String[] { "pof_recepcja", "pof_kancelaria", "pof_opisujacy", "pof_akceptant", "pof_finanse", "pof_ksiegowa" }) {
			sql(db, "INSERT INTO usertable (userid, firstname, lastname, passwd, active) VALUES ('" + user + "', '" + user
					+ "', 'Testowy', '" + MiscUtilities.passwordDigest(PASSWORD) + "', true) ON CONFLICT (userid) DO NOTHING");
		}
		// Only pof_kancelaria and pof_ksiegowa get positions in DEP1 tied to a role; pof_recepcja
		// gets a role-less position in the recepcja unit. The other three users are reached only
		// through virtual-table rows and process variables.
		sql(db, position("pof_kancelaria", "kancelaria"), position("pof_ksiegowa", "ksiegowosc"),
				"INSERT INTO pm_positions (positionsymbol, organizationalunitid, userid) SELECT 'pof_recepcja', ou.id, u.oid"
						+ " FROM pm_organizationalunits ou, usertable u WHERE ou.organizationalunitsymbol = 'recepcja' AND u.userid = 'pof_recepcja'");
		String path = new File("src/main/webapp/WEB-INF/conf/repository/proc_ob_fakt.xpdl").getAbsolutePath();
		// A missing package is loaded; an existing one is replaced so edits to the XPDL file reach
		// a reused database.
		if (XpdlPackageManager.getInstance().getPackage("proc_ob_fakt") == null) {
			XpdlPackageManager.getInstance().loadPackage(path);
		} else { // baza z poprzedniego przebiegu: nowa wersja pakietu
			Shark.getInstance().getAdminInterface().getPackageAdministration().updatePackage("proc_ob_fakt", path);
		}
		// Set last, so an exception anywhere above leaves the seeding to be retried.
		prepared = true;
	}

	@After
	public void closeLicence() {
		// Without this the next test's mockStatic on the same thread would fail.
		licence.close();
	}

	/**
	 * Follows one invoice from registration through description, content acceptance, finance
	 * acceptance and accounting verification to a completed process and a recorded booking call.
	 */
	@Test
	public void invoiceGoesFromScanToBookingInIfs() throws Exception {
		String processId = startInvoice("FV/1" + RUN);
		Map<String, Object> context = ServiceFactory.getProcessService().getProcessContext(processId);
		// The context is the failure message so a wrong lookup shows every variable; the number
		// must be 99 followed by two groups of three digits.
		assertTrue(context.toString(), ((String) context.get("numer_dokumentu")).matches("99 \\d{3} \\d{3}"));
		assertEquals("FIN1", context.get("firma_ifs"));
		assertEquals("DEP1", context.get("departament"));
		// The supplier row holds the nip without dashes, yet the process started with
		// 525-000-10-09 finds it, so the lookup disregards that formatting.
		assertEquals("D100", context.get("id_dostawcy"));
		assertEquals("Papiernik Sp. z o.o.", context.get("dostawca"));
		assertEquals("PLN", context.get("waluta"));
		// The PLN rate row is 1, stored in the context as a Double.
		assertEquals(1.0, (Double) context.get("kurs"), 0.0);
		// Expected to be 14 days after the issue date set in startInvoice, 14 being the payment
		// condition of the seeded supplier.
		assertEquals("2026-12-15", context.get("termin_platnosci"));
		// pof_kancelaria is the only user whose position carries the kancelaria role.
		assertEquals("pof_kancelaria", assignee(processId, "kancelaria"));

		// registration copies the lookup results from the context, as the form would send them
		// back.
		assertAccepted(processId, "kancelaria", "pof_kancelaria", "przekaz_do_osoby_mer_kanc", registration(context));
		assertEquals("pof_opisujacy", assignee(processId, "opis_merytoryczny"));

		// One decree line of net 1000 at 100% on MPK1, and one acceptance row with a single level
		// whose only acceptor is pof_akceptant; the empty acceptor fields stand for levels two and
		// three.
		assertAccepted(processId, "opis_merytoryczny", "pof_opisujacy", "przekaz_do_akceptacji", "kwota_netto", "1000",
				"wlasciciel_linii", "pof_opisujacy", "departament_tab_dek", "DEP1", "oddzial", "O1", "mpk_tab_dek", "MPK1",
				"procent", "100", "opis_linii", "Papier", "grupa", "G01", "wartosc_netto_tab_dek", "1000", "status_tab_dek",
				"Zatwierdzona", "departament_tab_akc", "DEP1", "mpk_tab_akc", "MPK1", "wartosc_netto_tab_akc", "1000",
				"poziomy_akc", "1", "akceptujacy_1", "pof_akceptant", "akceptujacy_2", "", "akceptujacy_3", "",
				"status_tab_akc", "Do akceptacji");
		// Re-read because the accept step wrote new variables into the process.
		context = ServiceFactory.getProcessService().getProcessContext(processId);
		// Strips ".0" so a Double and an integer serialize alike, e.g. {"pof_opisujacy":1000.0}
		// becomes {"pof_opisujacy":1000}.
		assertEquals("{\"pof_opisujacy\":1000}", context.get("wart_dla_wlasc_linii").toString().replace(".0", ""));
		// 4010 comes from the pof_domyslne_konto row for DEP1/MPK1; pof_finanse from the FIN row
		// with mpk "*"; pof_ksiegowa is the only user with the ksiegowosc role.
		assertEquals("4010", context.get("konto"));
		assertEquals("pof_finanse", context.get("akc_fin"));
		assertEquals("pof_ksiegowa", context.get("weryf_ksieg_real"));
		assertEquals("pof_akceptant", assignee(processId, "akceptacja_merytoryczna"));

		assertAccepted(processId, "akceptacja_merytoryczna", "pof_akceptant", "akceptuj", "status_tab_akc", "Akceptacja 1",
				"akceptujacy_1_dodatkowa", "pof_akceptant");
		// Gross 1230 equals net 1000 plus VAT 230, which passes the check that
		// grossAmountOtherThanNetPlusVatIsRefused breaks. The map is extended step by step, so the
		// verification step resends everything the finance step sent.
		Map<String, String> amounts = amounts("1000", "230", "1230");
		amounts.put("faktura_korygujaca", "Faktura");
		amounts.put("rodzaj_faktury", "Faktura Magazynowa");
		amounts.put("departament", "DEP1");
		String[] decree = { "wlasciciel_linii", "pof_opisujacy", "wartosc_netto_tab_dek", "1000", "procent", "100", "oddzial",
				"O1", "mpk_tab_dek", "MPK1", "opis_linii", "Papier", "grupa", "G01", "podatekwaluta", "PLN", "status_tab_dek",
				"Zatwierdzona" };
		// with flattens the map and then appends the decree pairs; none of the decree keys are in
		// amounts, so nothing is overwritten.
		assertAccepted(processId, "akceptacja_finansowa", "pof_finanse", "akceptuj", with(amounts, decree));

		// Adds one VAT-table row matching the 230 of VAT on 1000 net.
		amounts.putAll(pairs("departament_tab_vat", "DEP1", "id_typu_dostawy", "T1", "kod_podatku_vat", "23", "kw_podatku", "230",
				"kwota_netto_tab_vat", "1000"));
		assertAccepted(processId, "weryfikacja_ksiegowa", "pof_ksiegowa", "ksieguj", with(amounts, decree));

		// assertAccepted has already waited for the last activity to close, so the process must be
		// finished by now.
		assertEquals("closed.completed", processState(processId));
		assertEquals("koniec_procesu", ServiceFactory.getProcessService().getProcessContext(processId).get("Action"));
		// The RUN suffix in the LIKE pattern keeps calls from earlier runs out; ordered by id, the
		// first call must create the invoice head.
		List<String[]> calls = query(new OracleConfig("IFSResource").getUrl(), "SELECT procedure_name FROM"
				+ " ifsapp.c_man_supp_invoice_ex_api_call WHERE arguments::text LIKE '%FV/1" + RUN + "%' ORDER BY id");
		assertEquals("Create_Invoice_Head", calls.get(0)[0]);
	}

	@Test
	public void bookingRefusedForOneDepartmentLeavesNoneOfTheInvoicesInIfs() throws Exception {
		String processId = startInvoice("FV/8" + RUN);
		// The kancelaria activity id is only passed to the automatic task as its activityId
		// argument.
		String activityId = query(System.getProperty("db.url"), "SELECT id FROM activities WHERE processid = ?"
				+ " AND activitydefinitionid = 'kancelaria'", processId).get(0)[0];
		Map<String, Object> context = ServiceFactory.getProcessService().getProcessContext(processId);
		// Semicolon-separated values describe two lines: DEP1 with VAT code XX and DEP2 with code
		// 23. They are written back to the process before the task runs.
		context.putAll(pairs("departament_tab_dek", "DEP1;DEP2", "konto", "4010;4010", "departament_tab_vat", "DEP1;DEP2",
				"id_typu_dostawy", "T1;T1", "kod_podatku_vat", "XX;23"));
		ServiceFactory.getProcessService().setProcessContext(processId, context);
		String ifs = new OracleConfig("IFSResource").getUrl();
		// IFS odmawia pozycji z nieznanym kodem VAT: DEP1 jest księgowany po DEP2
		sql(ifs, "ALTER TABLE ifsapp.c_man_supp_invoice_ex_api_call ADD CONSTRAINT nieznany_kod_vat"
				+ " CHECK (arguments->>'VAT_CODE' IS DISTINCT FROM 'XX') NOT VALID");
		// NOT VALID leaves existing rows unchecked; dropping the constraint in finally keeps it
		// from lingering when execute throws.
		try {
			// The booking task is called directly, with a null transaction parameter, instead of
			// through the workflow.
			KsiegowanieWSystemieIFS.execute(new AppParameter("processId", "processId", "IN", processId, String.class),
					new AppParameter("activityId", "activityId", "IN", activityId, String.class),
					new AppParameter("transaction", "transaction", "IN", null, SharkTransaction.class));
		} finally {
			sql(ifs, "ALTER TABLE ifsapp.c_man_supp_invoice_ex_api_call DROP CONSTRAINT nieznany_kod_vat");
		}
		assertEquals("blad_podczas_ksiegowania", ServiceFactory.getProcessService().getProcessContext(processId).get("Action"));
		// count(*) comes back as the string "0"; no invoice row for the number means the accepted
		// DEP2 line was not left behind either.
		assertEquals("0", query(ifs, "SELECT count(*) FROM ifsapp.man_supp_invoice WHERE invoice_no = ?", "FV/8" + RUN).get(0)[0]);
	}

	@Test
	public void receptionInvoiceOfAnUnknownSupplierGoesToReceptionWithACommentThenToTheOffice() throws Exception {
		// Catalog RECEPCJA together with a nip that has no supplier row.
		String processId = startInvoice("FV/4" + RUN, "RECEPCJA", "999-999-99-99");
		assertEquals("pof_recepcja", assignee(processId, "recepcja"));
		// The failed supplier lookup leaves an empty string, not null, and the comment records why
		// conditions could not be checked.
		assertEquals("", ServiceFactory.getProcessService().getProcessContext(processId).get("id_dostawcy"));
		assertEquals("Zmienna: < id_dostawcy > jest pusta. Sprawdzenie warunków jest niemożliwe.", query(System.getProperty("db.url"),
				"SELECT comment FROM pm_comments WHERE processid = ?", processId).get(0)[0]);

		// Forwarding from reception needs no form fields; the Action variable then routes to
		// kancelaria.
		assertAccepted(processId, "recepcja", "pof_recepcja", "przekaz_do_kancelarii");
		assertEquals("kancelaria", ServiceFactory.getProcessService().getProcessContext(processId).get("Action"));
		assertEquals("pof_kancelaria", assignee(processId, "kancelaria"));
	}

	@Test
	public void grossAmountOtherThanNetPlusVatIsRefused() throws Exception {
		String processId = startInvoice("FV/2" + RUN);
		Map<String, String> form = registration(ServiceFactory.getProcessService().getProcessContext(processId));
		// Gross 1300 differs from 1000 + 230 = 1230, so the form must be refused.
		form.putAll(amounts("1000", "230", "1300"));
		Map<String, Object> result = accept(processId, "kancelaria", "pof_kancelaria", "przekaz_do_osoby_mer_kanc", form);
		assertEquals(Boolean.FALSE, result.get("success"));
		assertTrue(result.toString(), result.toString().contains("nie jest równa"));
		// Running rather than not started because accept opened the activity before the refused
		// submit.
		assertEquals("open.running", activityState(processId, "kancelaria"));
	}

	@Test
	public void invoiceNumberAlreadyBookedForTheSupplierIsRefused() throws Exception {
		String first = startInvoice("FV/3" + RUN);
		// Same invoice number and, from the same nip, the same supplier D100.
		String second = startInvoice("FV/3" + RUN);
		Map<String, Object> result = accept(second, "kancelaria", "pof_kancelaria", "przekaz_do_osoby_mer_kanc",
				registration(ServiceFactory.getProcessService().getProcessContext(second)));
		assertEquals(Boolean.FALSE, result.get("success"));
		assertTrue(result.toString(), result.toString().contains("Nr faktury: FV/3" + RUN + " istnieje już dla dostawcy o id: D100"));
		assertEquals("open.running", activityState(second, "kancelaria"));
		// The first process was never opened, so the refusal does not depend on the first invoice
		// having been registered or booked.
		assertEquals("open.not_running.not_started", activityState(first, "kancelaria"));
	}

	@Test
	public void exchangeRateIsOneForPlnAndReadFromIfsForOtherCurrencies() throws Exception {
		// PLN is fixed at 1 and formatted with a decimal comma and four places.
		assertEquals("1,0000", exchangeRate("PLN", "2026-12-05").get("exchangeRate"));
		assertEquals("kurs", exchangeRate("PLN", "2026-12-05").get("exchangeRateFieldId"));
		// The comma is turned into a point before parsing; the later date picks the newer EUR row,
		// the earlier date the older one.
		assertEquals(4.3, Double.parseDouble(exchangeRate("EUR", "2026-12-05").get("exchangeRate").replace(',', '.')), 0.0);
		assertEquals(4.2, Double.parseDouble(exchangeRate("EUR", "2026-11-30").get("exchangeRate").replace(',', '.')), 0.0);
	}

	@Test
	public void verificationTakesTheRateOfTheInvoiceDateOrOfTodayWithoutADate() throws Exception {
		// The issue date falls between the two EUR rows, so the rate is the older 4.2.
		Map<String, Object> context = ServiceFactory.getProcessService().getProcessContext(startInvoice("FV/5" + RUN, "KAT1",
				"525-000-10-09", "waluta", "EUR", "data_wystawienia_faktur", "2026-11-15"));
		assertEquals("EUR 4.2", context.get("waluta") + " " + context.get("kurs"));
		// With an empty issue date the rate must resolve to the newest EUR row, 4.3.
		context = ServiceFactory.getProcessService().getProcessContext(startInvoice("FV/6" + RUN, "KAT1", "525-000-10-09", "waluta",
				"EUR", "data_wystawienia_faktur", ""));
		assertEquals("EUR 4.3", context.get("waluta") + " " + context.get("kurs"));
	}

	@Test
	public void invoiceInACurrencyUnknownToIfsGetsACommentSayingSo() throws Exception {
		// USD has no rate row for FIN1; the expected comment ends with a space.
		String processId = startInvoice("FV/7" + RUN, "KAT1", "525-000-10-09", "waluta", "USD");
		assertEquals("W IFS nie istnieje waluta: USD. ", query(System.getProperty("db.url"),
				"SELECT comment FROM pm_comments WHERE processid = ?", processId).get(0)[0]);
	}

	@Test
	public void choosersOfTheInvoiceFormAnswerFromVirtualTablesAndIfs() throws Exception {
		// Only the MPK2 row is owned by pof_akceptant, so exactly one record is returned, carrying
		// its oddzial O2.
		Map<String, Object> mpk = choose("MpkTabDek", "mpk", "", "firma_ifs", "FIN1", "rodzaj_faktury", "Faktura Magazynowa",
				"wlasciciel_linii", "pof_akceptant");
		assertEquals(1, ((Number) mpk.get("total")).intValue());
		assertEquals("MPK2", ((Map<?, ?>) ((List<?>) mpk.get("records")).get(0)).get("mpk"));
		assertEquals("O2", ((Map<?, ?>) ((List<?>) mpk.get("records")).get(0)).get("oddzial"));

		// With "e" typed, only EUR of the two seeded currencies is returned, with the rate for the
		// given date.
		Map<String, Object> currencies = choose("Waluta", "waluta", "e", "firma_ifs", "FIN1", "data_wystawienia_faktur", "2026-11-15");
		assertEquals(1, ((Number) currencies.get("total")).intValue());
		Map<?, ?> eur = (Map<?, ?>) ((List<?>) currencies.get("records")).get(0);
		assertEquals("EUR", eur.get("waluta"));
		assertEquals(4.2, Double.parseDouble(eur.get("kurs").toString().replace(',', '.')), 0.0);
	}

	@Test
	public void chooserWithNoMatchingRowsReportsNoTotal() throws Exception {
		String[] criteria = { "firma_ifs", "FIN1", "rodzaj_faktury", "Faktura Magazynowa", "wlasciciel_linii", "pof_akceptant" };
		// The same criteria return one row with nothing typed and none with a typed text no row
		// contains.
		assertEquals(1, ((Number) choose("MpkTabDek", "mpk", "", criteria).get("total")).intValue());
		assertEquals(0, ((Number) choose("MpkTabDek", "mpk", "nie ma takiego", criteria).get("total")).intValue());
		assertEquals(1, ((Number) choose("FirmaIfs", "firam_ifs", "", criteria).get("total")).intValue());
		assertEquals(0, ((Number) choose("FirmaIfs", "firam_ifs", "nie ma takiej", criteria).get("total")).intValue());
	}

	@Test
	public void invoiceFormAsksForDefaultMpkProjectAcceptersAndSupplier() throws Exception {
		// The default comes from the pof_mpk row whose user is pof_kancelaria, plus PRJ1 from the
		// pof_projekt row for DEP1/MPK1.
		Map<String, String> mpk = api("getDefaultMpk", "ifsCompany", "FIN1", "user", "pof_kancelaria", "rowIdx", "0", "projekt", "");
		assertEquals("MPK1/DEP1/O1/D1/W1/1/0/PRJ1", mpk.get("defaultMpk") + "/" + mpk.get("department") + "/" + mpk.get("branch")
				+ "/" + mpk.get("section") + "/" + mpk.get("division") + "/" + mpk.get("level1") + "/" + mpk.get("level2") + "/"
				+ mpk.get("projekt"));
		// A project that does not exist for the MPK is replaced by the stored PRJ1.
		assertEquals("PRJ1", api("getProjectBytMpk", "departament", "DEP1", "mpk", "MPK1", "project", "XXX", "rowIdx", "0").get("projekt"));
		// MPK2 has no project row, so the given PRJ1 is cleared to an empty string.
		assertEquals("", api("getProjectBytMpk", "departament", "DEP1", "mpk", "MPK2", "project", "PRJ1", "rowIdx", "0").get("projekt"));
		// Branch, section and division O2/D2/W2 identify the MPK2 row; rowIdx is echoed back
		// unchanged.
		Map<String, String> byDivision = api("getMpkByDivision", "ifsCompany", "FIN1", "branch", "O2", "section", "D2", "division", "W2",
				"rowIdx", "3");
		assertEquals("MPK2/DEP1/1/1/3", byDivision.get("mpk") + "/" + byDivision.get("department") + "/" + byDivision.get("level1")
				+ "/" + byDivision.get("level2") + "/" + byDivision.get("rowIdx"));
		// 1000 lies within the 0 to 5000 range of level P1 for MPK1, giving pof_akceptant; no
		// second-level row exists, so akceptujacy2 is empty.
		Map<String, String> acceptance = api("getDefaultAcceptance", "rodzajFaktury", "Faktura Magazynowa", "departament", "DEP1",
				"mpk", "MPK1", "wartosc", "1000", "maxPoziomAkceptacji", "2");
		assertEquals("pof_akceptant", acceptance.get("akceptujacy1"));
		assertEquals("", acceptance.get("akceptujacy2"));
		// 6000 exceeds the 5000 upper bound, so no acceptor is found.
		assertEquals("", api("getDefaultAcceptance", "rodzajFaktury", "Faktura Magazynowa", "departament", "DEP1", "mpk", "MPK1",
				"wartosc", "6000", "maxPoziomAkceptacji", "1").get("akceptujacy1"));
		// A PL prefix and dashes still match the stored 5250001009; the PRZELEW method yields the
		// supplier's condition 14.
		Map<String, String> byNip = api("getDataByNip", "firmaIfs", "FIN1", "nip", "PL525-000-10-09", "metodaPlatnosci", "PRZELEW");
		assertEquals("D100/Papiernik Sp. z o.o./14/AUT1", byNip.get("id_dostawcy") + "/" + byNip.get("dostawca") + "/"
				+ byNip.get("warunek_platnosci") + "/" + byNip.get("id_autoryzatora"));
		// Without a nip the lowercase id d100 finds the supplier; the KARTA method yields
		// condition 0 instead of 14.
		Map<String, String> byId = api("getDataByNip", "firmaIfs", "FIN1", "nip", "", "metodaPlatnosci", "KARTA", "idDostawcy", "d100");
		assertEquals("5250001009/Papiernik Sp. z o.o./0", byId.get("nip") + "/" + byId.get("dostawca") + "/" + byId.get("warunek_platnosci"));
		assertTrue(api("getDataByNip", "firmaIfs", "FIN1", "nip", "111", "metodaPlatnosci", "PRZELEW").isEmpty());
	}

	/** Formularz faktury pyta /api/invoiceProcess/... (parametry jak w żądaniu formularza). */
	private static Map<String, String> api(String method, String... params) throws Exception {
		// Every form call is made as pof_kancelaria; params alternate name and value.
		MockHttpServletRequest request = request("GET", "/api/invoiceProcess/" + method, "pof_kancelaria");
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		@SuppressWarnings("unchecked")
		Map<String, String> result = new ObjectMapper().readValue(dispatch(request).getContentAsString(), Map.class);
		return result;
	}

	/** Zapytanie pola formularza faktury o listę wyboru (GetDataChooserContentServlet, kryteria = wartości pól). */
	private static Map<String, Object> choose(String chooser, String column, String typed, String... criteria) throws Exception {
		// Sent as pof_opisujacy from the opis_merytoryczny activity, returning at most 10 records
		// from the first.
		MockHttpServletRequest request = request("POST", "/com.talrarex.servlet.GetDataChooserContentServlet.customServlet",
				"pof_opisujacy");
		// chooser is a simple class name resolved inside the datachoosers package.
		request.addParameter("sClassFullName", "com.valdador.util.extension.procesobiegufaktur.datachoosers." + chooser);
		request.addParameter("sDataChooserId", column);
		request.addParameter("sActivityId", "opis_merytoryczny");
		request.addParameter("sChooserElementIds", column);
		request.addParameter("query", typed);
		request.addParameter("start", "0");
		request.addParameter("limit", "10");
		// addParameter repeats the two names, so ids and values form parallel lists where position
		// i of one belongs to position i of the other.
		for (int i = 0; i < criteria.length; i += 2) {
			request.addParameter("sCriteriaReal_Ids", criteria[i]);
			request.addParameter("sCriteriaReal_Values", criteria[i + 1]);
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> result = new ObjectMapper().readValue(dispatch(request).getContentAsString(), Map.class);
		return result;
	}

	private static Map<String, String> exchangeRate(String currency, String date) throws Exception {
		return api("getExchangeRate", "ifsCompany", "FIN1", "currency", currency, "exchangeRateDate", date, "exchangeRateFieldId", "kurs");
	}

	/** Faktura zeskanowana do katalogu KAT1: proces startuje z danymi z rozpoznania skanu. */
	private static String startInvoice(String invoiceNo) {
		// Registration defaults: catalog KAT1 and the nip of the seeded supplier.
		return startInvoice(invoiceNo, "KAT1", "525-000-10-09");
	}

	private static String startInvoice(String invoiceNo, String catalog, String nip, String... more) {
		ProcessBuilderDefinition pbd = new ProcessBuilderDefinition();
		// Base variables every started invoice gets, including the describing person
		// pof_opisujacy.
		pbd.setVariables(new HashMap<String, Object>(pairs("katalog", catalog, "nip", nip, "nr_faktury", invoiceNo,
				"data_wystawienia_faktur", "2026-12-01", "osoba_merytoryczna", "pof_opisujacy")));
		// Added after the defaults, so extra pairs replace them, e.g. data_wystawienia_faktur ""
		// replaces the default date.
		pbd.getVariables().putAll(pairs(more));
		pbd.setPackageId("proc_ob_fakt");
		pbd.setProcessDefId("proc_ob_fak");
		pbd.setCreator("pof_kancelaria");
		pbd.setCreatorPassword(PASSWORD);
		// Returns the process id that every other helper takes.
		return ServiceFactory.getProcessService().createProcess(pbd);
	}

	/** Pola formularza kancelarii, jak je wysyła formularz (widoczne z kontekstu, kwoty wpisane). */
	private static Map<String, String> registration(Map<String, Object> context) {
		Map<String, String> form = pairs("termin_wplywu_faktury", "2026-12-02", "osoba_merytoryczna", "pof_opisujacy",
				"metoda_platnosci", "PRZELEW", "warunek_platnosci", "14", "rodzaj_faktury", "Faktura Magazynowa");
		// Copied from the context with a String cast, so these variables must hold strings or
		// null.
		for (String id : new String[] { "numer_dokumentu", "firma_ifs", "id_dostawcy", "nr_faktury", "data_wystawienia_faktur" }) {
			form.put(id, (String) context.get(id));
		}
		form.putAll(amounts("1000", "230", "1230"));
		return form;
	}

	private static Map<String, String> amounts(String net, String vat, String gross) {
		return pairs("kwota_netto", net, "kwota_vat", vat, "kwota_brutto", gross);
	}

	/**
	 * Entry order follows the map, which doesn't matter because pairs rebuilds a map; keys from
	 * more override map keys of the same name there.
	 */
	private static String[] with(Map<String, String> map, String... more) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			list.add(e.getKey());
			list.add(e.getValue());
		}
		for (String s : more) {
			list.add(s);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * An odd-length argument throws ArrayIndexOutOfBoundsException; for a repeated key the last
	 * value wins.
	 */
	private static Map<String, String> pairs(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	private static void assertAccepted(String processId, String activityDefId, String user, String action, Map<String, String> form)
			throws Exception {
		assertAccepted(processId, activityDefId, user, action, with(form));
	}

	private static void assertAccepted(String processId, String activityDefId, String user, String action, String... form)
			throws Exception {
		Map<String, Object> result = accept(processId, activityDefId, user, action, pairs(form));
		assertEquals(activityDefId + ": " + result, Boolean.TRUE, result.get("success"));
		// Polls up to 100 times at 200 ms, about 20 seconds, for the activity to close before the
		// final check.
		for (int i = 0; i < 100 && !activityState(processId, activityDefId).startsWith("closed"); i++) {
			Thread.sleep(200);
		}
		assertEquals(activityDefId, "closed.completed", activityState(processId, activityDefId));
	}

	/** Użytkownik otwiera zadanie (/api/activities/open) i zatwierdza je akcją formularza (/api/form/accept). */
	private static Map<String, Object> accept(String processId, String activityDefId, String user, String action,
			Map<String, String> form) throws Exception {
		// Newest instance of the definition by oid, so an activity visited again is taken at its
		// latest instance; get(0) throws if none exists.
		String activityId = query(System.getProperty("db.url"), "SELECT id FROM activities WHERE processid = ?"
				+ " AND activitydefinitionid = ? ORDER BY oid DESC", processId, activityDefId).get(0)[0];
		// Opening first, as the form does, puts the activity in open.running before the submit.
		MockHttpServletRequest open = request("GET", "/api/activities/open", user);
		open.setParameter("processId", processId);
		open.setParameter("activityId", activityId);
		dispatch(open);
		MockHttpServletRequest request = request("POST", "/api/form/accept", user);
		request.setParameter("processId", processId);
		request.setParameter("activityId", activityId);
		request.setParameter("actionName", action);
		for (Map.Entry<String, String> e : form.entrySet()) {
			request.setParameter(e.getKey(), e.getValue());
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> result = new ObjectMapper().readValue(dispatch(request).getContentAsString(), Map.class);
		return result;
	}

	/**
	 * All six seeded users share PASSWORD, so only the user name varies between requests.
	 */
	private static MockHttpServletRequest request(String method, String path, String user) {
		return as(user, PASSWORD, method, path);
	}

	private static String assignee(String processId, String activityDefId) throws Exception {
		// Joins the assignees of the newest instance with ";" in sorted order; PostgreSQL
		// string_agg yields null when there are none.
		return query(System.getProperty("db.url"), "SELECT string_agg(resourceid, ';' ORDER BY resourceid) FROM assignmentstable"
				+ " WHERE activityprocessid = ? AND activityid = (SELECT id FROM activities WHERE processid = ?"
				+ " AND activitydefinitionid = ? ORDER BY oid DESC LIMIT 1)", processId, processId, activityDefId).get(0)[0];
	}

	private static String activityState(String processId, String activityDefId) throws Exception {
		// State key of the newest instance, e.g. open.running or closed.completed.
		return query(System.getProperty("db.url"), "SELECT s.keyvalue FROM activities a JOIN activitystates s ON s.oid = a.state"
				+ " WHERE a.processid = ? AND a.activitydefinitionid = ? ORDER BY a.oid DESC", processId, activityDefId).get(0)[0];
	}

	private static String processState(String processId) throws Exception {
		return query(System.getProperty("db.url"), "SELECT s.keyvalue FROM processes p JOIN processstates s ON s.oid = p.state"
				+ " WHERE p.id = ?", processId).get(0)[0];
	}

	/**
	 * Builds one statement: the CTE inserts a record into the named virtual table and returns its
	 * id, then each pair becomes a value row joined to that table's column of the same name. A
	 * name with no matching column is dropped by the join, e.g. vrow("pof_projekt", "mpk", "MPK1")
	 * inserts one record with one value.
	 */
	private static String vrow(String table, String... kv) {
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			values.append(values.length() > 0 ? ", " : "").append("('").append(kv[i]).append("', '").append(kv[i + 1]).append("')");
		}
		return "WITH r AS (INSERT INTO pm_vrecord (vtable_id) SELECT id FROM pm_vtable WHERE name = '" + table + "' RETURNING id)"
				+ " INSERT INTO pm_vvalue (vrecord_id, vcolumn_id, value) SELECT r.id, c.id, v.value FROM r, (VALUES " + values
				+ ") v(name, value) JOIN pm_vcolumn c ON c.name = v.name JOIN pm_vtable t ON t.id = c.vtable_id AND t.name = '"
				+ table + "'";
	}

	/**
	 * Creates a DEP1 position for the user and links it to the role by roleid; with no matching
	 * role the position is left without a role link.
	 */
	private static String position(String user, String role) {
		return "WITH p AS (INSERT INTO pm_positions (positionsymbol, organizationalunitid, userid) SELECT '" + user
				+ "', ou.id, u.oid FROM pm_organizationalunits ou, usertable u WHERE ou.organizationalunitsymbol = 'DEP1'"
				+ " AND u.userid = '" + user + "' RETURNING id) INSERT INTO pm_positions_roles (positionid, roleid)"
				+ " SELECT p.id, r.id FROM p, pm_roles r WHERE r.roleid = '" + role + "'";
	}

	/**
	 * Statements run in order on one connection with the JDBC default autocommit, so those that
	 * succeeded stay applied when a later one throws.
	 */
	private static void sql(String url, String... statements) throws Exception {
		try (Connection connection = DriverManager.getConnection(url, "postgres", "")) {
			for (String s : statements) {
				connection.createStatement().execute(s);
			}
		}
	}

	/**
	 * Parameters bind by position from 1, and every column is read as a string; no rows gives an
	 * empty list, on which callers' get(0) throws.
	 */
	private static List<String[]> query(String url, String sql, Object... params) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "postgres", "")) {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			List<String[]> rows = new ArrayList<String[]>();
			while (rs.next()) {
				String[] row = new String[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
			return rows;
		}
	}
}
