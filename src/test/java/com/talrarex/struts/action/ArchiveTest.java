/*
 * Drives the document archive end to end. Each test sends mock servlet requests through dispatch
 * as a named user, then checks the forwarded page, request attributes, response bytes and database
 * rows read back over plain JDBC. Every test builds its own device, directory, document class and
 * users, with System.nanoTime suffixes so names stay distinct across tests and runs. The license
 * check is replaced by a static mock before each test and released after it. The XPDL message
 * bundle path points at a temporary directory for the whole class, because startTask opens
 * packages that write to it. The helpers at the bottom build the requests, including multipart
 * bodies and the form-token handshake used for uploads.
 */
package com.talrarex.struts.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.talrarex.PlusWorkflowTestBase;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.struts.form.AddDocClassesForm;
import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.struts.Globals;
import org.apache.struts.taglib.html.Constants;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.SharkConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Archiwum dokumentów: katalogi, klasy dokumentów z indeksami, prawa, dodawanie, podgląd, wersje, wyszukiwanie i
 * usuwanie - przez żądania do programu jak użytkownik.
 */
public class ArchiveTest extends PlusWorkflowTestBase {

	/**
	 * Separates the multipart parts built in multipart. It must not occur inside any parameter
	 * value or file content.
	 */
	private static final String BOUNDARY = "----archiveTestBoundary";

	private MockedStatic<LicenseAccessor> license;

	/** Pakiety otwierane w testach dopisują tłumaczenia do paczki xpdlMessages: w czasie testów paczka leży poza src. */
	private static String xpdlBundlePath;

	@BeforeClass
	public static void moveXpdlBundle() throws Exception {
		// The original path is kept so restoreXpdlBundle can put it back after the last test.
		xpdlBundlePath = I18Nxpdl.PATH_TO_XPDL_BUNDLE;
		I18Nxpdl.PATH_TO_XPDL_BUNDLE = Files.createTempDirectory("xpdl").toString();
	}

	@AfterClass
	public static void restoreXpdlBundle() {
		I18Nxpdl.PATH_TO_XPDL_BUNDLE = xpdlBundlePath;
	}

	@Before
	public void openLicence() {
		LicenseAccessor accessor = mock(LicenseAccessor.class);
		// A license answering "not blocked" keeps the dispatched actions from refusing requests.
		when(accessor.isAllBlocked()).thenReturn(false);
		license = Mockito.mockStatic(LicenseAccessor.class);
		license.when(LicenseAccessor::getInstance).thenReturn(accessor);
	}

	@After
	public void closeLicence() {
		license.close();
	}

	@Test
	public void addDirectoryCreatesItOnTheDevice() throws Exception {
		File device = new File(System.getProperty("java.io.tmpdir"), "pwfl-device-" + System.nanoTime());
		device.mkdirs();
		long deviceId = insertDevice(device);

		MockHttpServletRequest request = addDirectory(deviceId, "faktury");

		assertEquals("success", request.getAttribute("messageType"));
		assertTrue(new File(device, "faktury").isDirectory());
		// count returns the first column as a long, so it also reads single ids.
		long dirId = count("select id from pm_directories where deviceid = " + deviceId + " and directoryname = 'faktury'");
		assertEquals(1, ((List<?>) request.getAttribute("alDirectories")).stream()
				.filter(d -> ((Directory) d).getId() == dirId).count());

		assertEquals("error", addDirectory(deviceId, "faktury").getAttribute("messageType"));
		assertEquals(1L, count("select count(*) from pm_directories where deviceid = " + deviceId));
	}

	@Test
	public void docClassIsCreatedWithTwoIndexesAndItsTable() throws Exception {
		long dcId = createDocClass("Umowy", false);
		long numberId = addIndex(dcId, "numer", "string");
		long amountId = addIndex(dcId, "kwota", "float");

		List<String> columns = new ArrayList<String>();
		try (Connection c = connect(); ResultSet rs = c.getMetaData().getColumns(null, null, "pm_idx000" + dcId, null)) {
			while (rs.next()) {
				columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
			}
		}
		assertTrue(columns.toString(), columns.contains("idx000" + numberId + ":varchar"));
		assertTrue(columns.toString(), columns.contains("idx000" + amountId + ":float8"));

		MockHttpServletRequest request = get("/EditDocClass.do", "admin");
		request.addParameter("docClassId", String.valueOf(dcId));
		assertEquals("/WEB-INF/jsp/archive/docClass.jsp", dispatch(request).getForwardedUrl());
		AddDocClassesForm form = (AddDocClassesForm) request.getAttribute("addDocClassesForm");
		assertTrue(form.getDocclassName().startsWith("Umowy"));

		request = post("/AddDocClass.do", "admin");
		docClassParams(request, form.getDocclassName(), directoryId(dcId), false);
		dispatch(request);
		assertNotNull(request.getAttribute("errorMessage"));
		assertEquals(1L, count("select count(*) from pm_docclasses where docclassname = '" + form.getDocclassName() + "'"));
	}

	@Test
	public void rightGrantedOnDocClassIsReadBack() throws Exception {
		long dcId = createDocClass("Pisma", false);
		String user = createUser("anna");
		grant(dcId, user, "modify", true, false);

		MockHttpServletRequest request = get("/EditDocClassProtection.do", "admin");
		request.addParameter("docclassId", String.valueOf(dcId));
		request.addParameter("userId", user);
		request.addParameter("isGroup", "false");
		assertEquals("/WEB-INF/jsp/archive/docClassProtection.jsp", dispatch(request).getForwardedUrl());
		ProtectionForm form = (ProtectionForm) request.getAttribute("protectionForm");
		assertEquals("modify", form.getRightLevel());
		assertTrue(form.getAddDocumentInArchive());
		assertFalse(form.getAddDocumentInProcess());

		request = get("/api/rights/partial", "admin");
		request.addParameter("resourceName", user);
		request.addParameter("isGroup", "false");
		String json = dispatch(request).getContentAsString();
		assertTrue(json, json.contains("\"docclasses\"") && json.contains("Pisma"));

		request = post("/ChangeDocClassProtection.do", "admin");
		protectionParams(request, dcId, user, "read", false, false);
		dispatch(request);
		assertEquals(Authorization.NO_RIGHT,
				Authorization.CheckRight("System.Archive.DocClasses." + dcId + ".modify", user, false));
		assertEquals(Authorization.NO_RIGHT,
				Authorization.CheckRight("System.Archive.DocClasses." + dcId + ".release.archive", user, false));
		assertEquals(Authorization.nFULL, Authorization.CheckRight("System.Archive.DocClasses." + dcId + ".read", user, false));
	}

	@Test
	public void uploadedFileIsIndexedAndStreamedBackByteForByte() throws Exception {
		long dcId = createDocClass("Faktury", true);
		long numberId = addIndex(dcId, "numer", "string");
		byte[] content = "Faktura VAT numer FV/1/2026 dla firmy Kowalski".getBytes(StandardCharsets.UTF_8);

		long fileId = upload("admin", dcId, numberId + "%3DFV/1/2026", "faktura.txt", content);

		assertEquals(1L, count("select count(*) from pm_idx000" + dcId + " where fileid = " + fileId
				+ " and idx000" + numberId + " = 'FV/1/2026'"));
		IndexReader reader = IndexReader.open(ServiceFactory.getDocumentClassService().get(dcId).getIndexPath());
		assertEquals(1, reader.numDocs());
		reader.close();

		MockHttpServletRequest request = get("/ShowFile.do", "admin");
		request.addParameter("fileName", Base64.getEncoder().encodeToString(String.valueOf(fileId).getBytes()));
		assertEquals("/WEB-INF/jsp/archive/showFile.jsp", dispatch(request).getForwardedUrl());
		assertEquals("txt", request.getAttribute("extension"));
		request.addParameter("applet", "true");
		assertArrayEquals(content, dispatch(request).getContentAsByteArray());

		request = get("/com.talrarex.servlet.ShowFileServlet.customServlet", "admin");
		request.addParameter("fileId", String.valueOf(fileId));
		assertArrayEquals(content, dispatch(request).getContentAsByteArray());
	}

	@Test
	public void fileOfCompressingAndCipheringClassIsStoredTransformedAndStreamedBackPlain() throws Exception {
		long dirId = directoryId(createDocClass("Pomocnicza", false));
		MockHttpServletRequest request = post("/AddDocClass.do", "admin");
		String name = "Szyfrowane" + System.nanoTime();
		docClassParams(request, name, dirId, false);
		request.setParameter("docclassEncoding", "true");
		request.setParameter("docclassComperssing", "true");
		request.addParameter("cipherAlgorithm", "AES");
		request.addParameter("keyLenght", "128");
		dispatch(request);
		assertEquals("success", request.getAttribute("messageType"));
		long dcId = count("select id from pm_docclasses where docclassname = '" + name + "'");
		byte[] content = "poufna tresc umowy".getBytes(StandardCharsets.UTF_8);

		long fileId = upload("admin", dcId, "", "umowa.txt", content);

		String stored = string("select path || name from pm_files where id = " + fileId);
		assertTrue(stored, stored.endsWith(".txt.zip"));
		// ISO-8859-1 maps every byte to one character, so any stored bytes decode and the check
		// shows the plain text is not visible on disk.
		assertFalse(new String(Files.readAllBytes(new File(stored).toPath()), StandardCharsets.ISO_8859_1)
				.contains("poufna"));
		assertEquals("AES", string("select cipheralgorithm from pm_files where id = " + fileId));
		request = get("/com.talrarex.servlet.ShowFileServlet.customServlet", "admin");
		request.addParameter("fileId", String.valueOf(fileId));
		MockHttpServletResponse response = dispatch(request);
		assertArrayEquals(content, response.getContentAsByteArray());
		// The content length must equal the plain length, not the stored compressed and ciphered
		// length.
		assertEquals(content.length, response.getContentLength());
	}

	@Test
	public void uploadWithoutReleaseRightIsRefusedAndReadWithoutRightDenied() throws Exception {
		long dcId = createDocClass("Tajne", false);
		String user = createUser("piotr");
		grant(dcId, user, "read", false, true);

		upload(user, dcId, "", "tajne.txt", "x".getBytes());
		assertEquals(0L, count("select count(*) from pm_files where docclassid = " + dcId));

		long fileId = upload("admin", dcId, "", "tajne.txt", "x".getBytes());
		String other = createUser("ewa");
		MockHttpServletRequest request = get("/ShowFile.do", other);
		request.addParameter("fileName", Base64.getEncoder().encodeToString(String.valueOf(fileId).getBytes()));
		request.addParameter("applet", "true");
		MockHttpServletResponse response = dispatch(request);
		assertEquals("/WEB-INF/jsp/archive/message.jsp", response.getForwardedUrl());
		assertEquals(0, response.getContentAsByteArray().length);
	}

	@Test
	public void newVersionIsCheckedOutAndIn() throws Exception {
		long dcId = createDocClass("Projekty", false);
		long fileId = upload("admin", dcId, "", "projekt.txt", "wersja 1".getBytes());

		MockHttpServletRequest request = get("/api/form/documents/checkOut", "admin");
		request.addParameter("fileId", String.valueOf(fileId));
		assertTrue(dispatch(request).getContentAsString().contains("\"success\":true"));
		assertEquals("admin", string("select checkout_user from pm_file_versions where fileid = " + fileId));

		request = get("/api/form/documents/undoCheckOut", "admin");
		request.addParameter("fileId", String.valueOf(fileId));
		dispatch(request);
		assertNull(string("select checkout_user from pm_file_versions where fileid = " + fileId));

		request = get("/api/form/documents/checkOut", "admin");
		request.addParameter("fileId", String.valueOf(fileId));
		dispatch(request);
		request = multipart("/CheckInFileSubmit.do", "admin", "theFile", "projekt.txt", "wersja 2".getBytes(),
				"fileId", String.valueOf(fileId), "comment", "poprawki");
		assertEquals("/WEB-INF/jsp/archive/archive.jsp", dispatch(request).getForwardedUrl());

		long newId = count("select max(id) from pm_files where docclassid = " + dcId);
		assertTrue(newId > fileId);
		assertEquals(2L, count("select version from pm_file_versions where fileid = " + newId));
		assertEquals(newId, count("select newest_fileid from pm_file_versions where fileid = " + fileId));
		assertEquals(newId, count("select fileid from pm_idx000" + dcId));
		request = get("/com.talrarex.servlet.ShowFileServlet.customServlet", "admin");
		request.addParameter("fileId", String.valueOf(newId));
		assertEquals("wersja 2", dispatch(request).getContentAsString());

		request = get("/api/form/documents/checkOut", "admin");
		request.addParameter("fileId", String.valueOf(newId));
		dispatch(request);
		request = multipart("/api/form/documents/checkIn", "admin", "file", "projekt.txt", "wersja 3".getBytes(),
				"parentFileId", String.valueOf(newId), "comment", "z formularza");
		assertTrue(dispatch(request).getRedirectedUrl().startsWith("/ProcesActivity.do"));
		long thirdId = count("select max(id) from pm_files where docclassid = " + dcId);
		assertEquals(3L, count("select version from pm_file_versions where fileid = " + thirdId));
		assertEquals(2L, count("select count(*) from pm_file_versions where newest_fileid = " + thirdId + " and fileid <> " + thirdId));
	}

	@Test
	public void documentFoundByIndexValueIsDeleted() throws Exception {
		long dcId = createDocClass("Zamowienia", false);
		long numberId = addIndex(dcId, "numer", "string");
		long fileId = upload("admin", dcId, numberId + "%3DZ-7", "z7.txt", "zamowienie 7".getBytes());
		upload("admin", dcId, numberId + "%3DZ-8", "z8.txt", "zamowienie 8".getBytes());

		MockHttpServletRequest request = get("/api/form/documents/searchInArchive", "admin");
		request.addParameter("documentClassId", String.valueOf(dcId));
		request.addParameter("indexes[" + numberId + "]", "Z-7");
		String json = dispatch(request).getContentAsString();
		assertTrue(json, json.contains("\"total\":1") && json.contains("\"fileId\":" + fileId));

		request = post("/DeleteSearchedDocuments.do", "admin");
		request.addParameter("lines[0].varName", "DocClassId");
		request.addParameter("lines[0].varValue", String.valueOf(dcId));
		request.addParameter("lines[1].varID", String.valueOf(numberId));
		request.addParameter("lines[1].varValue", "Z-7");
		assertEquals("/WEB-INF/jsp/archive/deleted.jsp", dispatch(request).getForwardedUrl());
		assertEquals("1", request.getAttribute("DocDeletedCnt"));
		assertEquals(0L, count("select count(*) from pm_files where id = " + fileId));
		assertEquals(1L, count("select count(*) from pm_idx000" + dcId));
	}

	@Test
	public void conditionalRightLimitsTheUsersDocuments() throws Exception {
		long dcId = createDocClass("Kontrakty", false);
		long numberId = addIndex(dcId, "numer", "string");
		upload("admin", dcId, numberId + "%3DK-1", "k1.txt", "kontrakt 1".getBytes());
		upload("admin", dcId, numberId + "%3DK-2", "k2.txt", "kontrakt 2".getBytes());
		String user = createUser("marek");

		MockHttpServletRequest request = post("/AddDocClassProtection.do", "admin");
		protectionParams(request, dcId, user, "delete", false, false);
		request.setParameter("conditionRight", "true");
		request.addParameter("conditionType", "compareValues");
		request.addParameter("indexId", String.valueOf(numberId));
		request.addParameter("varOperator", "=");
		request.addParameter("indexValues", "K-2");
		dispatch(request);
		assertEquals("success", request.getAttribute("messageType"));

		request = get("/EditDocClassProtection.do", "admin");
		request.addParameter("docclassId", String.valueOf(dcId));
		request.addParameter("userId", user);
		request.addParameter("isGroup", "false");
		dispatch(request);
		List<?> conditions = (List<?>) request.getAttribute("lConditionalProtectionTables");
		assertEquals(1, conditions.size());
		assertEquals("numer = 'K-2'", ((DocumentProtection) conditions.get(0)).getCondition());
		assertEquals("idx000" + numberId + " = 'K-2'", string("select condition from pm_docclassconditionprotection where userid = '" + user + "'"));

		request = post("/DeleteSearchedDocuments.do", user);
		request.addParameter("lines[0].varName", "DocClassId");
		request.addParameter("lines[0].varValue", String.valueOf(dcId));
		dispatch(request);
		assertEquals("1", request.getAttribute("DocDeletedCnt"));
		assertEquals("k1.txt", string("select filename from pm_files where docclassid = " + dcId));

		request = post("/AddDocClassProtection.do", "admin");
		protectionParams(request, dcId, user, "read", false, false);
		request.setParameter("conditionRight", "true");
		request.addParameter("conditionType", "compareValues");
		dispatch(request);
		assertEquals("error", request.getAttribute("messageType"));
		assertEquals(1L, count("select count(*) from pm_docclassconditionprotection where userid = '" + user + "'"));
	}

	@Test
	public void uploadFromFormApiStoresTheFiles() throws Exception {
		long dcId = createDocClass("Zalaczniki", false);
		long numberId = addIndex(dcId, "numer", "string");
		MockHttpServletRequest request = multipart("/api/form/documents/upload/json", "admin", "files", "a.txt",
				"zalacznik".getBytes(), "documentClassId", String.valueOf(dcId), "indexes[" + numberId + "]", "A-1");
		String json = dispatch(request).getContentAsString();
		assertTrue(json, json.contains("\"fileName\":\"a.txt\""));
		assertEquals(1L, count("select count(*) from pm_idx000" + dcId + " where idx000" + numberId + " = 'A-1'"));

		String reader = createUser("ewa");
		request = post("/AddDocClassProtection.do", "admin");
		protectionParams(request, dcId, reader, "read", false, false);
		dispatch(request);
		request = get("/api/form/documents/getDocumentClasses", reader);
		request.addParameter("documentClassRight", "read");
		json = dispatch(request).getContentAsString();
		assertTrue(json, json.contains("\"id\":" + dcId + ","));
		request = get("/api/form/documents/showAddFromDiscForm", reader);
		request.addParameter("processId", "");
		request.addParameter("activityId", "");
		json = dispatch(request).getContentAsString();
		assertFalse(json, json.contains("id\\\":" + dcId + ","));
	}

	@Test
	public void documentUploadedFromTaskFormIsAttachedToTheTask() throws Exception {
		long dcId = createDocClass("Procesowe", false);
		String[] task = startTask();
		MockHttpServletRequest request = multipart("/api/form/documents/upload", "admin", "files", "p.txt",
				"z zadania".getBytes(), "documentClassId", String.valueOf(dcId), "processId", task[0], "activityId", task[1]);
		assertEquals("/ProcesActivity.do?activityId=" + task[1] + "&processKey=" + task[0],
				dispatch(request).getRedirectedUrl());
		assertEquals(1L, count("select count(*) from pm_activity_document d join pm_files f on f.id = d.fileid"
				+ " join activities a on a.oid = d.activity where f.docclassid = " + dcId + " and a.id = '" + task[1] + "'"));

		MockHttpServletRequest form = get("/AddingDocumentFromDisk.do", "admin");
		form.addParameter("processId", task[0]);
		form.addParameter("activityId", task[1]);
		dispatch(form);
		request = multipart("/UploadFile.do", "admin", "theFile", "q.txt", "z formularza".getBytes(), "docclassId",
				String.valueOf(dcId), "processKey", task[0], "activityId", task[1], Constants.TOKEN_KEY,
				(String) form.getSession().getAttribute(Globals.TRANSACTION_TOKEN_KEY));
		request.setSession(form.getSession());
		dispatch(request);
		assertEquals(task[0], request.getAttribute("processId"));
		assertEquals(2L, count("select count(*) from pm_activity_document d join activities a on a.oid = d.activity"
				+ " where a.id = '" + task[1] + "'"));
	}

	// ---- helpers ----

	/** Otwiera jednozadaniowy pakiet XPDL i uruchamia proces; zwraca {id procesu, id zadania}. */
	private static String[] startTask() throws Exception {
		// A unique package id keeps the packages opened by different tests from clashing.
		String pkg = "archiwum" + System.nanoTime();
		File xpdl = File.createTempFile(pkg, ".xpdl");
		// A minimal package with one manual activity performed by admin, so the started process
		// has exactly one activity row.
		Files.write(xpdl.toPath(), ("<Package Id=\"" + pkg + "\"><WorkflowProcesses><WorkflowProcess Id=\"obieg\">"
				+ "<Activities><Activity Id=\"zadanie\" Name=\"Zadanie\"><Implementation><No/></Implementation>"
				+ "<Performer>admin</Performer></Activity></Activities></WorkflowProcess></WorkflowProcesses></Package>")
				.getBytes(StandardCharsets.UTF_8));
		Shark shark = Shark.getInstance();
		shark.getAdminInterface().getPackageAdministration().openPackage(xpdl.getAbsolutePath());
		SharkConnection connection = shark.getSharkConnection();
		connection.connect("admin", "enhydra", "", "");
		WfProcess process = connection.createProcess(pkg, "obieg");
		process.start();
		String processId = process.key();
		connection.disconnect();
		// The activity id is read from the database rather than from the engine API, and the
		// lookup relies on there being only one activity.
		return new String[] { processId, string("select id from activities where processid = '" + processId + "'") };
	}

	private long createDocClass(String prefix, boolean indexing) throws Exception {
		// Each call gets a fresh device, directory and unique class name, so no test sees another
		// test's classes.
		String name = prefix + System.nanoTime();
		File device = new File(System.getProperty("java.io.tmpdir"), "pwfl-device-" + System.nanoTime());
		device.mkdirs();
		long deviceId = insertDevice(device);
		addDirectory(deviceId, "dir");
		// The newest directory on this device is the one just added.
		long dirId = count("select max(id) from pm_directories where deviceid = " + deviceId);

		MockHttpServletRequest request = post("/AddDocClass.do", "admin");
		docClassParams(request, name, dirId, indexing);
		assertEquals("/WEB-INF/jsp/archive/docClasses.jsp", dispatch(request).getForwardedUrl());
		assertEquals("success", request.getAttribute("messageType"));
		return count("select id from pm_docclasses where docclassname = '" + name + "'");
	}

	private static MockHttpServletRequest addDirectory(long deviceId, String name) throws Exception {
		MockHttpServletRequest request = post("/AddDirectory.do", "admin");
		request.addParameter("deviceName", String.valueOf(deviceId));
		request.addParameter("directoryName", name);
		// The size and threshold values only have to pass the form. The request is returned so
		// callers can read its attributes.
		request.addParameter("directorySize", "1000");
		request.addParameter("directoryTreshold", "900");
		assertEquals("/WEB-INF/jsp/archive/directories.jsp", dispatch(request).getForwardedUrl());
		return request;
	}

	private void docClassParams(MockHttpServletRequest request, String name, long dirId, boolean indexing) {
		request.addParameter("docclassName", name);
		request.addParameter("docclassDescr", name);
		request.addParameter("directoryName", String.valueOf(dirId));
		// Defaults for a plain class. Callers switch options with setParameter so that each
		// parameter keeps a single value.
		request.addParameter("maxFileSize", "0");
		request.addParameter("expireDocumentType", "");
		request.addParameter("docclassEncoding", "false");
		request.addParameter("docclassComperssing", "false");
		request.addParameter("docclassIndexing", String.valueOf(indexing));
	}

	private long addIndex(long dcId, String name, String type) throws Exception {
		MockHttpServletRequest request = post("/AddIndex.do", "admin");
		request.addParameter("docclassId", String.valueOf(dcId));
		request.addParameter("indexName", name);
		request.addParameter("indexType", type);
		dispatch(request);
		assertEquals("success", request.getAttribute("messageType"));
		// The index id is looked up by class and name, which the duplicate check in AddIndex.do
		// keeps unique.
		return count("select id from pm_indexes where docclassid = " + dcId + " and indexname = '" + name + "'");
	}

	private void grant(long dcId, String user, String level, boolean archive, boolean process) throws Exception {
		// Fails the calling test unless the right was stored successfully.
		MockHttpServletRequest request = post("/AddDocClassProtection.do", "admin");
		protectionParams(request, dcId, user, level, archive, process);
		dispatch(request);
		assertEquals("success", request.getAttribute("messageType"));
	}

	private void protectionParams(MockHttpServletRequest request, long dcId, String user, String level, boolean archive,
			boolean process) {
		request.addParameter("docclassId", String.valueOf(dcId));
		request.addParameter("protectionSource", "standardProtection");
		request.addParameter("userName", user);
		request.addParameter("isGroup", "false");
		request.addParameter("rightLevel", level);
		request.addParameter("addDocumentInArchive", String.valueOf(archive));
		request.addParameter("addDocumentInProcess", String.valueOf(process));
		// Conditional, printing and show-all rights default to off. The conditional tests turn
		// them on with setParameter.
		request.addParameter("conditionRight", "false");
		request.addParameter("printingRight", "false");
		request.addParameter("showAllDocumentsRight", "false");
	}

	/** Dodaje plik przez AddingDocumentFromDisk.do (token formularza) i UploadFile.do; zwraca id pliku albo 0. */
	private long upload(String user, long dcId, String values, String fileName, byte[] content) throws Exception {
		// The GET stores a transaction token in the session. UploadFile.do accepts the upload only
		// with that token and the same session.
		MockHttpServletRequest form = get("/AddingDocumentFromDisk.do", user);
		assertEquals("/WEB-INF/jsp/archive/addDocument.jsp", dispatch(form).getForwardedUrl());
		boolean listed = false;
		// The class must appear in the form's list, which shows that the user is offered it for
		// upload.
		for (Object dc : (List<?>) form.getAttribute("alDocClasses")) {
			listed |= ((DocumentClass) dc).getId() == dcId;
		}
		assertTrue("klasa na liscie formularza", listed);
		MockHttpServletRequest request = multipart("/UploadFile.do", user, "theFile", fileName, content, "docclassId",
				String.valueOf(dcId), "values", values, Constants.TOKEN_KEY,
				(String) form.getSession().getAttribute(Globals.TRANSACTION_TOKEN_KEY));
		request.setSession(form.getSession());
		assertEquals("/WEB-INF/jsp/archive/archive.jsp", dispatch(request).getForwardedUrl());
		// Returns 0 when the upload was refused. coalesce turns the null max into 0, and getLong
		// would also read SQL NULL as 0. When the same file name is uploaded twice, max picks the
		// latest.
		return count("select coalesce(max(id), 0) from pm_files where docclassid = " + dcId + " and filename = '" + fileName + "'");
	}

	private MockHttpServletRequest multipart(String path, String user, String fileField, String fileName, byte[] content,
			String... params) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// params holds name and value pairs, so its length must be even. Each value becomes a
		// form-data part, and the file part follows last, ended by the closing boundary.
		for (int i = 0; i < params.length; i += 2) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n"
					+ params[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
				+ fileName + "\"\r\nContent-Type: text/plain\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(content);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		MockHttpServletRequest request = post(path, user);
		request.setContentType("multipart/form-data; boundary=" + BOUNDARY);
		request.setContent(body.toByteArray());
		return request;
	}

	private static MockHttpServletRequest get(String path, String user) {
		return as(user, "", "GET", path);
	}

	private static MockHttpServletRequest post(String path, String user) {
		return as(user, "", "POST", path);
	}

	private static String createUser(String name) throws Exception {
		// The nanoTime suffix makes the user id unique. Only the id and the name columns are
		// filled.
		String user = name + System.nanoTime();
		execute("insert into usertable (userid, firstname, lastname) values ('" + user + "', '" + name + "', 'Test')");
		return user;
	}

	private static long insertDevice(File path) throws Exception {
		// The path ends with the separator, so stored directory paths are simply appended to it.
		// RETURNING lets executeQuery hand back the generated id.
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(
				"insert into pm_devices (id, devicename, devicepath) values (nextval('pm_devices_id_seq'), 'dysk', '"
						+ path.getAbsolutePath() + File.separator + "') returning id")) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static long directoryId(long dcId) throws Exception {
		return count("select docclassdirectoryid from pm_docclasses where id = " + dcId);
	}

	private static long count(String sql) throws Exception {
		// Opens a new connection per query and reads the first column of the first row. The query
		// is expected to return at least one row.
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	private static String string(String sql) throws Exception {
		// getString gives null for SQL NULL, which the check-out test relies on after an undo.
		try (Connection c = connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getString(1);
		}
	}

	private static void execute(String sql) throws Exception {
		try (Connection c = connect()) {
			c.createStatement().execute(sql);
		}
	}

	private static Connection connect() throws Exception {
		// The database URL comes from the db.url system property, which the test run has to
		// supply.
		return DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
	}
}
