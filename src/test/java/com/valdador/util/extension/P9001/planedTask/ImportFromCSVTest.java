/*
 * Tests ImportFromCSV.updateCsvData run as a scheduled task: a tab-separated file whose first four
 * lines are headers is loaded into box_import_mpk in place of its rows. Before each test the table
 * is created if needed and reset to a single STARY row, so whether that row survives shows whether
 * the import replaced the table.
 */
package com.valdador.util.extension.P9001.planedTask;

import static com.talrarex.util.NotificationsTest.sql;
import static com.talrarex.util.NotificationsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.PlusWorkflowTestBase;
import com.talrarex.database.scheduledTasks.ScheduledTasksParametersTable;
import com.talrarex.database.scheduledTasks.ScheduledTasksTable;
import com.talrarex.util.scheduledTasks.DueTasks;
import com.talrarex.util.scheduledTasks.ScheduledTaskService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Zaplanowane zadanie ImportFromCSV.updateCsvData: plik z tabulatorami (4 wiersze nagłówka) do tabeli bazy.
 */
public class ImportFromCSVTest extends PlusWorkflowTestBase {

	@Before
	public void table() throws Exception {
		sql("create table if not exists box_import_mpk (numer_mpk varchar(20), nazwa varchar(100), budzet numeric(12,2))");
		sql("delete from box_import_mpk");
		sql("insert into box_import_mpk values ('STARY', 'usuwany', 1)");
	}

	@Test
	public void scheduledImportReplacesTheTableWithTheFileRows() throws Exception {
		// Fields are code, ignored x, name and amount. The decimal comma in 12,50 is stored as
		// 12.50, and the padded " 3 " as 3.00.
		File file = file("MPK01\tx\tDział \"A\"\t12,50\nMPK02\tx\tDział B\t 3 \n");

		assertTrue(run(file, "string,string,number"));

		assertEquals("2", value("select count(*) from box_import_mpk"));
		assertEquals("Dział \"A\"|12.50", value("select nazwa || '|' || budzet from box_import_mpk where numer_mpk = 'MPK01'"));
		assertEquals("3.00", value("select budzet from box_import_mpk where numer_mpk = 'MPK02'"));
	}

	@Test
	public void fileWithAWrongNumberLeavesTheTableAsItWas() throws Exception {
		// dużo is not a number, so the whole import is expected to leave the table untouched; the
		// run result is not asserted here.
		File file = file("MPK01\tx\tDział A\t12,50\nMPK02\tx\tDział B\tdużo\n");

		run(file, "string,string,number");

		assertEquals("STARY", value("select string_agg(numer_mpk, ',') from box_import_mpk"));
	}

	@Test
	public void shortRowsAreSkipped() throws Exception {
		// A row with a single field is skipped while the full row is still imported.
		File file = file("MPK01\tx\tDział A\t12,50\nMPK02\n");

		run(file, "string,string,number");

		assertEquals("MPK01|12.50", value("select string_agg(numer_mpk || '|' || budzet, ',') from box_import_mpk"));
	}

	private static File file(String rows) throws Exception {
		File file = File.createTempFile("import", ".txt", new File("target"));
		// Title, blank line, column names and dashes form the four header lines placed before the
		// data rows.
		Files.write(file.toPath(), ("Zestawienie MPK\n\nMPK\tx\tNazwa\tBudżet\n----\n" + rows).getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Zadanie zaplanowane jak w pm_scheduled_tasks, uruchomione przez menedżera; true - zakończone bez błędu. */
	private static boolean run(File file, String types) throws Exception {
		ScheduledTasksTable task = new ScheduledTasksTable("Import MPK", "", true, ImportFromCSV.class.getName(), "updateCsvData",
				new Date(System.currentTimeMillis() - 1000), null, null, null);
		List<ScheduledTasksParametersTable> params = new ArrayList<ScheduledTasksParametersTable>();
		// The parameters are the file path, table, target columns, the file column indexes 0, 2
		// and 3 matched to those columns in order, and one type per column.
		String[] values = { file.getAbsolutePath(), "box_import_mpk", "numer_mpk,nazwa,budzet", "0,2,3", types };
		for (int i = 0; i < values.length; i++) {
			params.add(new ScheduledTasksParametersTable(task, String.class.getName(), values[i], i));
		}
		task.setScheduled_tasks_parameters(params);
		return DueTasks.run(ScheduledTaskService.addScheduledTask(task)).getStatus().isSuccess();
	}
}
