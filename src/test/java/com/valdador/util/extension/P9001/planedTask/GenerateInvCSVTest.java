/*
 * Tests the CSV export of invoices waiting in oczekiwanie_na_generowa, both through the scheduled
 * GenerateInvCSV.generateCSV and through the generowanie_csv step of generowanie_pliku_csv.
 * Invoices come from FakturyTest.waitingInvoice. The output file is looked up in pm_files, read
 * from disk and checked line by line. Afterwards each exported invoice must have left the waiting
 * step with a status that depends on its payment status.
 */
package com.valdador.util.extension.P9001.planedTask;

import static com.talrarex.util.NotificationsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.scheduledTasks.DueTasks;
import com.talrarex.util.scheduledTasks.ScheduledTaskService;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.util.extension.P9001.P9001TestSupport;
import com.valdador.util.extension.P9001.faktury.FakturyTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Zaplanowane zadanie GenerateInvCSV.generateCSV i krok generowanie_csv procesu generowanie_pliku_csv (procadm GenerateInvCSV):
 * plik CSV do SAP z faktur czekających na generowanie, zapisany w archiwum.
 */
public class GenerateInvCSVTest extends P9001TestSupport {

	/**
	 * Reuses FakturyTest.setUp for the invoice package and users, then adds the Pliki CSV class
	 * with a date attribute and the administrative package.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		FakturyTest.setUp();
		docClass("Pliki CSV", "Data wygenerowania:date");
		loadPackage("box_procedury_adm", "box_procedury_adm.xpdl");
	}

	@Test
	public void csvOfTwoWaitingInvoicesIsArchivedAndTheInvoicesMoveOn() throws Exception {
		// One paid and one unpaid invoice, because the status each reaches after export depends on
		// statusPlatnosci.
		String paid = FakturyTest.waitingInvoice("FV/" + System.nanoTime(), "Zapłacono");
		String unpaid = FakturyTest.waitingInvoice("FV/" + System.nanoTime(), "Do zapłaty");
		// The file count is taken before the run so that exactly one new file can be expected.
		String files = value("select count(*) from pm_files");

		ScheduledTasksTable task = new ScheduledTasksTable("Plik CSV do SAP", "", true, GenerateInvCSV.class.getName(), "generateCSV",
				new Date(System.currentTimeMillis() - 1000), null, null, null);
		task.setScheduled_tasks_parameters(Arrays.asList(new ScheduledTasksParametersTable(task, String.class.getName(), "", 0)));
		assertTrue(DueTasks.run(ScheduledTaskService.addScheduledTask(task)).getStatus().isSuccess());

		assertEquals(Integer.parseInt(files) + 1, Integer.parseInt(value("select count(*) from pm_files")));
		// The newest file of class Pliki CSV by id is taken as the one just written.
		String path = value("select f.path || f.name from pm_files f join pm_docclasses c on c.id = f.docclassid where c.docclassname = 'Pliki CSV'"
				+ " order by f.id desc limit 1");
		String csv = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		assertEquals(6, csv.trim().split("\\r?\\n").length);
		// Decree line two from waitingInvoice: booking code 31, account 202, amount 23,00, MPK2,
		// bank PKO and account id K1.
		assertTrue(csv, csv.contains("\n;;;;;;;;;;31;;202;23,00;;MPK2;;;;PKO;K1;"));
		for (String processId : new String[] { paid, unpaid }) {
			String numer = (String) ServiceFactory.getProcessService().getProcessContext(processId).get("numer_faktury");
			// Each invoice's header line carries the currency, the description Faktura plus its
			// number, and the date fields without separators.
			assertTrue(csv, csv.contains("X;PLN;1;Faktura " + numer + ";30112026;"));
			// null means the invoice no longer waits for CSV generation.
			assertEquals(null, openActivity(processId, "oczekiwanie_na_generowa"));
		}
		assertEquals("w potwierdzeniu płatności", ServiceFactory.getProcessService().getProcessContext(paid).get("status_faktury_w_proces"));
		assertEquals("zarejestrowana w systemie", ServiceFactory.getProcessService().getProcessContext(unpaid).get("status_faktury_w_proces"));
	}

	@Test
	public void csvStepOfTheAdministrativeProcessArchivesTheCsvOfTheWaitingInvoices() throws Exception {
		String numer = "FV/" + System.nanoTime();
		// EUR with kwota_brutto_w_pln 529,90 replaces the registration defaults.
		String invoice = FakturyTest.waitingInvoice(numer, "Zapłacono", "waluta", "EUR", "kwota_brutto_w_pln", "529,90");

		String processId = startProcess("box_procedury_adm", "generowanie_pliku_csv", new HashMap<String, Object>());

		Map<String, Object> context = ServiceFactory.getProcessService().getProcessContext(processId);
		// Expecting only this number assumes no other invoice is still waiting when the step runs.
		assertEquals("wygenerowano|" + numer, context.get("status_generownaia") + "|" + context.get("numery_wygenerowanych_f"));
		String path = value("select f.path || f.name from pm_files f join pm_activity_document d on d.fileid = f.id"
				+ " join processes p on p.oid = d.process where p.id = ?", processId);
		String csv = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		assertEquals(csv, 5, csv.trim().split("\\r?\\n").length);
		// In this layout the second line carries D1 and the PLN amount 529,90 in place of the
		// account and line amount.
		assertTrue(csv, csv.contains("X;EUR;1;Faktura " + numer + ";30112026;") && csv.contains("\n;;;;;;;;;;31;;D1;529,90;;;;;;;PKO;K1;"));
		assertEquals(null, openActivity(invoice, "oczekiwanie_na_generowa"));
		assertEquals("w potwierdzeniu płatności", ServiceFactory.getProcessService().getProcessContext(invoice).get("status_faktury_w_proces"));
	}
}
