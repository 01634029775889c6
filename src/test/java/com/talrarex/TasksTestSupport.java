package com.talrarex;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.io.File;
import java.util.List;

import org.enhydra.shark.Shark;
import org.enhydra.shark.utilities.MiscUtilities;
import org.junit.After;
import org.junit.Before;
import org.mockito.MockedStatic;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Zadania użytkowników w testach: pakiet src/test/resources/xpdl/test_zadania.xpdl (proces test_zgloszenie:
 * zadanie "zgloszenie" z walidatorem i setterem akcji "wyslij", potem "realizacja"), użytkownicy jan i anna,
 * licencja podmieniona na czas testu (na wątku testu).
 */
public abstract class TasksTestSupport extends PlusWorkflowTestBase {

	protected static final String PASSWORD = "haslo";
	/**
	 * Static, so users and the package are set up once per JVM and shared by all subclasses.
	 */
	private static boolean packageLoaded;
	private MockedStatic<LicenseAccessor> licence;

	@Before
	public void openLicenceAndLoadPackage() throws Exception {
		// Static mock on the test's thread. closeLicence must run after each test, or the next
		// test's mockStatic fails.
		licence = mockStatic(LicenseAccessor.class);
		LicenseAccessor open = mock(LicenseAccessor.class);
		when(open.getAllowedProcesses()).thenReturn(null);
		licence.when(LicenseAccessor::getInstance).thenReturn(open);
		if (!packageLoaded) {
			for (String user : new String[] { "jan", "anna" }) {
				// ON CONFLICT lets reruns against the same database reset the password to
				// PASSWORD.
				update("INSERT INTO usertable (userid, firstname, lastname, passwd, active) VALUES (?, ?, 'Testowy', ?, true)"
						+ " ON CONFLICT (userid) DO UPDATE SET passwd = EXCLUDED.passwd", user, user, MiscUtilities.passwordDigest(PASSWORD));
			}
			String path = new File("src/test/resources/xpdl/test_zadania.xpdl").getAbsolutePath();
			// A database left from an earlier run already holds the package, so a new version is
			// loaded instead.
			if (XpdlPackageManager.getInstance().getPackage("test_zadania") == null) {
				XpdlPackageManager.getInstance().loadPackage(path);
			} else { // baza z poprzedniego przebiegu: nowa wersja pakietu
				Shark.getInstance().getAdminInterface().getPackageAdministration().updatePackage("test_zadania", path);
			}
			// Set only after every step succeeded, so a failure is retried by the next test.
			packageLoaded = true;
		}
	}

	@After
	public void closeLicence() {
		licence.close();
	}

	/** Nowy proces (test_zgloszenie albo test_haslo); pierwsze zadanie dostaje użytkownik podany w zmiennej wykonawca (domyślnie jan). */
	protected static String startProcess() {
		return startProcess("test_zgloszenie");
	}

	protected static String startProcess(String processDefId) {
		return startProcess(processDefId, "jan");
	}

	protected static String startProcess(String processDefId, String performer) {
		ProcessBuilderDefinition pbd = new ProcessBuilderDefinition();
		// The first activity goes to the user named in variable "wykonawca".
		pbd.setVariables(java.util.Collections.<String, Object> singletonMap("wykonawca", performer));
		pbd.setPackageId("test_zadania");
		pbd.setProcessDefId(processDefId);
		// The process is always created as jan, whoever performs it.
		pbd.setCreator("jan");
		pbd.setCreatorPassword(PASSWORD);
		return ServiceFactory.getProcessService().createProcess(pbd);
	}

	/** Żądanie zalogowanego użytkownika: atrybuty sesji, które ustawia AbstractAuthenticator. */
	protected static MockHttpServletRequest request(String method, String path, String user) {
		// Overload with a user. The two-argument request from the base class gives a request with
		// no session.
		return as(user, PASSWORD, method, path);
	}

	/** Użytkownik otwiera zadanie z listy (ProcesActivity.do); zwraca żądanie z atrybutami ustawionymi przez akcję. */
	protected static MockHttpServletRequest open(String processId, String activityId, String user) throws Exception {
		MockHttpServletRequest request = request("GET", "/ProcesActivity.do", user);
		request.setParameter("processKey", processId);
		request.setParameter("activityId", activityId);
		// The action's forwarded URL is kept on the request as attribute "forwardedUrl".
		request.setAttribute("forwardedUrl", dispatch(request).getForwardedUrl());
		return request;
	}

	/** Identyfikator zadania procesu o danej definicji. */
	protected static String activityId(String processId, String activityDefId) throws Exception {
		List<String[]> rows = query("SELECT id FROM activities WHERE processid = ? AND activitydefinitionid = ?", processId,
				activityDefId);
		// null when no such activity exists; the first row when there are several.
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	/** Czeka, aż zadanie zaakceptowane w puli akceptacji zostanie zamknięte (najwyżej 20 s). */
	protected static String waitForClosed(String processId, String activityDefId) throws Exception {
		String state = null;
		// 100 polls 200 ms apart, about 20 s. Returns the last state seen even if the activity
		// never closed.
		for (int i = 0; i < 100; i++) {
			List<String[]> rows = query("SELECT s.keyvalue FROM activities a JOIN activitystates s ON s.oid = a.state"
					+ " WHERE a.processid = ? AND a.activitydefinitionid = ?", processId, activityDefId);
			// Throws IndexOutOfBoundsException when the activity does not exist.
			state = rows.get(0)[0];
			if (state.startsWith("closed")) {
				break;
			}
			Thread.sleep(200);
		}
		return state;
	}
}
