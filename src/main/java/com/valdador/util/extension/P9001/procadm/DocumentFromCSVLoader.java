/*
 * Loads contract rows from CSV files attached to a process and starts one contract process per
 * row. The constructor reads and validates at once, filling rows and errors, and createProcesses
 * starts nothing while any error is recorded, so one bad row blocks the whole batch. Each row maps
 * trimmed header names to trimmed cells, plus a "#" entry with file name and line number. That
 * entry is used in error messages and dropped before variables are built. Number columns and login
 * lists are checked in validate and converted again in toVariables.
 */
package com.valdador.util.extension.P9001.procadm;

import au.com.bytecode.opencsv.CSVReader;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;
import com.valdador.util.extension.P9001.tools.Tools;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

/**
 * Zakładanie procesów umów (box_umowy) z plików CSV dołączonych do procesu.
 * <p>
 * Plik: UTF-8, separator ";", pierwszy wiersz to identyfikatory zmiennych procesu umowy, każdy następny wiersz to jedna
 * umowa. Kolumny specjalne: wartosc_umowy (liczba), warunek_wyslania_powiad (liczba całkowita),
 * osoba_odpowiedzialna_lo (loginy rozdzielone ",", uzupełnia też osoba_odpowiedzialna). numer_umowy jest wymagany i
 * unikalny. Proces zakłada admin; pierwsze zadanie jest akceptowane akcją "zarejestruj".
 */
public class DocumentFromCSVLoader {

	private static Logger log = Logger.getLogger(DocumentFromCSVLoader.class);

	private static final String PACKAGE_ID = "box_umowy";
	private static final String PROCESS_DEF_ID = "box_umowy";
	private static final char SEPARATOR = ';';

	private final String processId;
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private final List<String> errors = new ArrayList<String>();

	public DocumentFromCSVLoader(String processId) {
		this.processId = processId;
		read();
		validate();
	}

	/** Błędy plików i wierszy (puste, gdy wszystkie umowy można założyć). */
	public List<String> getErrors() {
		return errors;
	}

	/**
	 * Zakłada procesy dla wszystkich wierszy. Numer paczki (identyfikator_paczki) to id procesu z plikami.
	 * 
	 * @return numery założonych umów
	 */
	public List<String> createProcesses() {
		List<String> created = new ArrayList<String>();
		if (!errors.isEmpty()) {
			log.error("Pliki CSV procesu " + processId + " zawierają błędy: " + errors);
			return created;
		}
		ProcessService processService = ServiceFactory.getProcessService();
		for (Map<String, String> row : rows) {
			Map<String, Object> variables = toVariables(row);
			variables.put("identyfikator_paczki", processId);
			ProcessBuilderDefinition pbd = new ProcessBuilderDefinition();
			// Creator credentials come from Shark's properties with double quotes stripped. Each
			// new process gets identyfikator_paczki set to the id of the process holding the CSV
			// files.
			Properties sharkProperties = Shark.getInstance().getProperties();
			pbd.setCreator(sharkProperties.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", ""));
			pbd.setCreatorPassword(sharkProperties.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", ""));
			pbd.setPackageId(PACKAGE_ID);
			pbd.setProcessDefId(PROCESS_DEF_ID);
			pbd.setVariables(variables);
			String newProcessId = processService.createProcess(pbd);
			// zadania nowego procesu widzi tylko silnik (proces nie jest jeszcze zatwierdzony)
			List<Activity> activities = ((ActivityFinder) SpringContext.getBean("sharkActivityFinder"))
					.findOpenedActivities(newProcessId);
			// Only the first opened activity is accepted, with the action "zarejestruj" as admin
			// and ownership ignored. If none is found, the process keeps its first step and is
			// still reported as created.
			if (!activities.isEmpty()) {
				AcceptationDefinition ad = new AcceptationDefinition(newProcessId, activities.get(0).getActivityId(), "admin",
						"zarejestruj");
				ad.setIgnoreOwnerShip(true);
				ServiceFactory.getActivityService().acceptActivity(ad);
			}
			// An exception from creation or acceptance propagates out of the loop, and processes
			// created for earlier rows remain.
			created.add(row.get("numer_umowy"));
		}
		return created;
	}

	private void read() {
		for (WfDocument document : FinderFactory.getDocumentFinder().getDocumentsFromProcess(processId)) {
			// Only documents with a file whose name ends in ".csv" (any case) are read.
			if (document.getFile() == null || !StringUtils.endsWithIgnoreCase(document.getFile().getFileName(), ".csv")) {
				continue;
			}
			String fileName = document.getFile().getFileName();
			try {
				// The file is read from its full path as UTF-8, with ";" as the separator.
				Reader reader = new InputStreamReader(new FileInputStream(document.getFile().getFullPath()), "UTF-8");
				CSVReader csv = new CSVReader(reader, SEPARATOR);
				try {
					String[] header = csv.readNext();
					if (header != null && header.length > 0) {
						// A leading byte order mark is removed from the first header cell so that
						// the first column name matches its variable id.
						header[0] = StringUtils.removeStart(header[0], "\uFEFF");
					}
					String[] line;
					// Records are counted from the header as 1, so the first data row is reported
					// as "wiersz 2".
					int lineNo = 1;
					while ((line = csv.readNext()) != null) {
						lineNo++;
						// Blank lines are skipped without an error. A line whose cell count
						// differs from the header is reported and left out of rows.
						if (line.length == 1 && StringUtils.isBlank(line[0])) {
							continue;
						}
						if (header == null || line.length != header.length) {
							errors.add(fileName + ", wiersz " + lineNo + ": liczba kolumn różni się od nagłówka");
							continue;
						}
						Map<String, String> row = new HashMap<String, String>();
						for (int i = 0; i < header.length; i++) {
							// If two header cells have the same name, the later column's value
							// wins.
							row.put(header[i].trim(), line[i].trim());
						}
						row.put("#", fileName + ", wiersz " + lineNo);
						rows.add(row);
					}
				} finally {
					csv.close();
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				errors.add(fileName + ": nie można odczytać pliku (" + e.getMessage() + ")");
			}
		}
		// When nothing was read and nothing failed, this error makes sure createProcesses does not
		// run on an empty batch.
		if (rows.isEmpty() && errors.isEmpty()) {
			errors.add("Brak umów do założenia (plik CSV nie został dołączony lub jest pusty)");
		}
	}

	private void validate() {
		// The set covers rows from every CSV file of the process, so duplicates are caught across
		// files. The lookup of existing processes runs only for the first occurrence of a number.
		Set<String> numbers = new HashSet<String>();
		UserFinder userFinder = FinderFactory.getUserFinder();
		for (Map<String, String> row : rows) {
			String where = row.get("#");
			String number = row.get("numer_umowy");
			if (StringUtils.isBlank(number)) {
				errors.add(where + ": nie podano numeru umowy");
			} else if (!numbers.add(number)) {
				errors.add(where + ": numer umowy " + number + " powtarza się w pliku");
			} else {
				Map<String, Object> indexes = new HashMap<String, Object>();
				indexes.put("numer_umowy", number);
				if (!FinderFactory.getProcessFinder().findByIndexes(PROCESS_DEF_ID, indexes).isEmpty()) {
					errors.add(where + ": w systemie istnieje już umowa o numerze " + number);
				}
			}
			// Both numbers are checked in one try, so a bad wartosc_umowy stops the check of
			// warunek_wyslania_powiad and gives one error for the row.
			try {
				toNumber(row, "wartosc_umowy", false);
				toNumber(row, "warunek_wyslania_powiad", true);
			} catch (NumberFormatException e) {
				errors.add(where + ": niepoprawna liczba (" + e.getMessage() + ")");
			}
			String logins = row.get("osoba_odpowiedzialna_lo");
			if (StringUtils.isNotBlank(logins)) {
				for (String login : logins.split(",")) {
					// Each comma-separated login is trimmed and must resolve to an existing user.
					if (userFinder.findByUserName(login.trim(), new String[] {}) == null) {
						errors.add(where + ": nie ma użytkownika " + login.trim());
					}
				}
			}
		}
	}

	private Map<String, Object> toVariables(Map<String, String> row) {
		Map<String, Object> variables = new HashMap<String, Object>();
		for (Map.Entry<String, String> cell : row.entrySet()) {
			if (!"#".equals(cell.getKey())) {
				variables.put(cell.getKey(), cell.getValue());
			}
		}
		// Conversions here cannot fail, because validate has already checked the same values
		// before createProcesses runs.
		if (row.containsKey("wartosc_umowy")) {
			variables.put("wartosc_umowy", toNumber(row, "wartosc_umowy", false));
		}
		if (row.containsKey("warunek_wyslania_powiad")) {
			variables.put("warunek_wyslania_powiad", toNumber(row, "warunek_wyslania_powiad", true));
		}
		// Logins are stored joined with ";". A login without a user adds an empty name, so the two
		// lists keep the same positions.
		String logins = row.get("osoba_odpowiedzialna_lo");
		if (logins != null) {
			List<String> loginList = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			UserFinder userFinder = FinderFactory.getUserFinder();
			for (String login : logins.split(",")) {
				User user = userFinder.findByUserName(login.trim(), new String[] {});
				loginList.add(login.trim());
				names.add(user != null ? user.getFullName() : "");
			}
			variables.put("osoba_odpowiedzialna_lo", StringUtils.join(loginList, ";"));
			variables.put("osoba_odpowiedzialna", Tools.getMPMList(names));
		}
		return variables;
	}

	private Object toNumber(Map<String, String> row, String column, boolean integer) {
		// A blank or missing value becomes "0", and commas become dots: "1234,50" gives 1234.5 as
		// a Double, and "3" in integer mode gives 3L. "1,5" in integer mode and "1.234,50" in
		// either mode throw NumberFormatException.
		String value = StringUtils.defaultIfBlank(row.get(column), "0").replace(",", ".");
		return integer ? (Object) Long.valueOf(value) : (Object) Double.valueOf(value);
	}
}
