/*
 * Stores an uploaded document under a document class and can link it to workflow process
 * activities. Saving checks the definition, passes the stream through encryption and then
 * compression, writes it to a uniquely named file in the class directory, and persists a WfFile.
 * The new file either becomes the next version of an existing file or gets its own row in the
 * class index table. When the class has indexing on, a full-text index entry follows. Linking to a
 * process goes through the active Shark transaction if there is one, and through the
 * Hibernate-backed services otherwise.
 */
package com.valdador.pwfl.archive;

import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ObjectIdException;
import com.talrarex.util.FullTextSearch.IndexFiles;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.archive.exception.IllegalExpirationTypeException;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.shark.ActivityDocumentDo;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.InternalSharkTransactionManager;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityDocument;
import com.valdador.pwfl.workflow.activity.ActivityDocumentService;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.archiver.ZipArchiverManager;
import com.valdador.pwfl.workflow.cipher.CipherManager;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FileSaverImpl implements FileSaver {

	private static final Logger log = LoggerFactory.getLogger(FileSaverImpl.class);

	@Autowired
	private InternalSharkTransactionManager txManager;

	@Autowired
	private WfFileVersionDao fileVersionDao;

	@Autowired
	private QueryExecutor queryExecutor;

	@Autowired
	private FileService fileService;

	@Autowired
	private FileFinder fileFinder;

	@Autowired
	private DocumentClassService documentClassService;

	@Autowired
	private WfFileDao wfFileDao;

	@Autowired
	private ProcessService processService;

	@Autowired
	private ActivityService activityService;

	@Autowired
	private UserService userService;

	@Autowired
	private ActivityDocumentService activityDocumentService;

	@Autowired
	private ActivityFinder activityFinder;

	/**
	 * This finder is used only on the Shark transaction path; the autowired activityFinder serves
	 * the Hibernate path.
	 */
	@Resource(name = "sharkActivityFinder")
	private ActivityFinder sharkActivityFinder;

	/**
	 * Writes to disk before saving the entity, so the path, system name and final size are set
	 * when wfFileDao.save runs. The size from is.available() is only provisional and is later
	 * replaced by the on-disk length. Returns the saved WfFile, whether it was chained as a new
	 * version or saved as a standalone file.
	 */
	private WfFile saveFile(DocumentDefinition definition) throws Exception {
		InputStream cleanIs = null;
		InputStream transformed = null;
		ByteArrayOutputStream baos = null;
		try {
			validate(definition);
			Long docClassId = definition.getDocumentClassId();
			Map<Long, Object> indexes = definition.getIndexes();
			String description = definition.getDescription();
			InputStream is = definition.getInputStream();
			String fileName = definition.getFileName();
			String uploaderUserName = definition.getUserName();
			boolean saveAsNewVersion = definition.isSaveAsNewVersion();

			DocumentClass dc = documentClassService.get(docClassId, "indexes");
			indexes = fileService.convertIndexTypes(indexes, docClassId, true);
			description = readDescription(description, dc.getName());
			WfFile file = buildWfFile(fileName, description, dc, uploaderUserName, is.available());

			// Buffers the whole upload in memory so that two copies exist: one goes through the
			// encrypt and compress transforms, and the untouched one feeds full-text indexing.
			// Without indexing cleanIs stays null, and saveFullTextSearchIndex never reads it in
			// that case.
			if (dc.isIndexing()) {
				baos = new ByteArrayOutputStream();
				IOUtils.copy(is, baos);
				is = new ByteArrayInputStream(baos.toByteArray());
				cleanIs = new ByteArrayInputStream(baos.toByteArray());
			}
			transformed = makeAdditionalTransforms(is, dc, file);
			saveFileOnDisc(transformed, dc, fileName, file);

			// Versioning happens only when exactly one existing file in the class has the same
			// index values. With zero or, for example, two matches the upload falls through and is
			// saved as an independent file with its own index row.
			if (saveAsNewVersion) {
				List<WfFile> filesWithSameIndexes = fileFinder.findByIndexes(indexes, dc.getId());

				if (filesWithSameIndexes.size() == 1) {
					WfFile parentFile = filesWithSameIndexes.get(0);
					// createNewVersion saves the new file and moves the parent's index row onto
					// it, so no new index row is inserted here. The document id is then looked up
					// by the new file id.
					createNewVersion(file, parentFile, uploaderUserName, null);
					updateAttachedFileToProcess(file.getId(), parentFile.getId(), uploaderUserName);
					WfDocument document = ServiceFactory.getDocumentService().getDocument(file.getId());
					saveFullTextSearchIndex(file, dc, document.getId(), definition, cleanIs);
					return file;
				}
			}
			// Standalone path: the file gets its own version object, and its index row is inserted
			// only after the save, so that file.getId() can be written into that row.
			WfFileVersion ver = new WfFileVersion(file, file.getUploader());
			file.setVersion(ver);
			wfFileDao.save(file);
			Long documentId = saveFileIndexes(file.getId(), indexes);
			saveFullTextSearchIndex(file, dc, documentId, definition, cleanIs);
			return file;
		} finally {
			IOUtils.closeQuietly(transformed);
			IOUtils.closeQuietly(cleanIs);
			IOUtils.closeQuietly(baos);
		}
	}

	/**
	 * Non-blank OCR text from the definition takes priority over the file bytes, so the stored
	 * content is not read at all in that case. The per-class sequence is advanced only when the
	 * class has indexing on.
	 */
	private void saveFullTextSearchIndex(WfFile file, DocumentClass dc, Long documentId, DocumentDefinition definition,
			InputStream is) {
		if (dc.isIndexing()) {
			log.debug("Klasa {} ma ustawione indeksowanie", dc.getName());
			if (StringUtils.isBlank(definition.getOCRContent())) {
				setFullIndexSearch(is, file, dc, documentId);
			} else {
				setFullIndexSearchWithOCR(file.getId(), documentId, dc, definition.getOCRContent());
			}

			// zwieksz licznik sekwencji dla klasy
			SequenceUtils.nextValue("ssequencer_indexedfiles_" + dc.getId());
		}
	}

	/**
	 * The file id, document id and class id all reach the indexer as strings.
	 */
	private void setFullIndexSearchWithOCR(Long fileId, Long documentId, DocumentClass dc, String OCRContent) {
		String sDocClassId = dc.getId().toString();

		// Tworzenie indeksu z uzyciem tresci OCR
		IndexFiles.addFileOCR(dc.getIndexPath(), OCRContent, String.valueOf(fileId), String.valueOf(documentId),
				sDocClassId);
	}

	private void setFullIndexSearch(InputStream is, WfFile file, DocumentClass dc, Long documentId) {
		IndexFiles.addFile(is, file, dc, String.valueOf(documentId));
	}

	/**
	 * Checks run in this order: the stream is present, the user name is not blank, and the user
	 * exists. The file name and document class are not validated here.
	 */
	private void validate(DocumentDefinition definition) {
		if (definition.getInputStream() == null) {
			throw new IllegalArgumentException("Nie podano strumienia danych");
		}
		if (StringUtils.isBlank(definition.getUserName())) {
			throw new IllegalArgumentException("Nie podano użytkownika dodającego dokument");
		}
		if (userService.getUser(definition.getUserName()) == null) {
			throw new IllegalArgumentException("Podany użytkownik nie istnieje w systemie: " + definition.getUserName());
		}

	}

	/**
	 * Marks the parent's version as checked out and replaced at the same instant, and makes the
	 * new file its newest file. The new version number is one above the parent's; for example,
	 * parent version 3 gives version 4. The parent version is updated before the new file is
	 * saved, because changeNewestFileVersion needs the new file's id.
	 */
	private void createNewVersion(WfFile newFile, WfFile parentFile, String checkOutUser, String comment) {
		WfFileVersion parentFileVersion = parentFile.getVersion();
		Date currentDate = new Date();
		parentFileVersion.setCheckOutDate(currentDate);
		parentFileVersion.setCheckOutUserName(checkOutUser);
		parentFileVersion.setReplaceDate(currentDate);
		parentFileVersion.setNewestFile(newFile);
		WfFileVersion fileVersion = new WfFileVersion();
		fileVersion.setFile(newFile);
		fileVersion.setNewestFile(newFile);
		fileVersion.setParentFile(parentFile);
		fileVersion.setCheckInDate(currentDate);
		fileVersion.setVersion(parentFileVersion.getVersion() + 1);
		fileVersion.setState(WfFileVersion.State.STATE_READY.toString());
		fileVersion.setComment(comment);

		fileVersionDao.update(parentFileVersion);
		newFile.setVersion(fileVersion);
		wfFileDao.save(newFile);

		changeNewestFileVersion(parentFile.getId(), newFile.getId(), newFile.getDocumentClass().getId());
	}

	/**
	 * The stored path ends with a file separator. When the original name has no extension, the
	 * generated system name also replaces the display file name. The size becomes the length of
	 * the written file, which means it is measured after encryption and compression.
	 */
	private File saveFileOnDisc(InputStream is, DocumentClass dc, String fileName, WfFile file)
			throws IOException, Exception {
		File f = saveFileOnDisc(is, dc, fileName);

		// bez rozszerzenia w nazwie pliku przyjmij nazwe systemowa
		String ext = FilenameUtils.getExtension(fileName);
		boolean nameDefined = true;
		if (StringUtils.isBlank(ext)) {
			nameDefined = false;
		}
		file.setPath(f.getParentFile().getAbsolutePath() + File.separator);
		file.setSystemFileName(f.getName());
		if (!nameDefined) {
			file.setFileName(f.getName());
		}
		file.setSize(f.length());
		return f;
	}

	/**
	 * Without an extension the whole file name serves as the suffix, so "report" gives a suffix of
	 * ".report". Compression appends ".zip", so "scan.pdf" gives ".pdf.zip".
	 */
	private File saveFileOnDisc(InputStream is, DocumentClass dc, String fileName) throws IOException, Exception {
		String ext = FilenameUtils.getExtension(fileName);

		if (StringUtils.isBlank(ext)) {
			ext = fileName;
		}
		String docClassDir = documentClassService.getFullPathForDocClass(dc.getId());

		if (dc.isCompressing()) {
			ext = ext + ".zip";
		}

		log.debug("docClassDir: " + docClassDir);
		// createTempFile picks a unique name made of the "IMG" prefix plus generated characters,
		// inside the class directory. The file is not deleted automatically.
		File f = File.createTempFile("IMG", "." + ext, new File(docClassDir));
		FileOutputStream fos = new FileOutputStream(f);
		IOUtils.copy(is, fos);
		fos.close();
		log.debug("Ścieżka do pliku: " + f.getAbsolutePath());
		return f;
	}

	/**
	 * The file date is the moment of building, not of upload.
	 */
	private WfFile buildWfFile(String fileName, String description, DocumentClass dc, String userName, int size) {
		String desc = readDescription(description, dc.getName());
		WfFile file = new WfFile();
		file.setFileDate(new Date());
		file.setDocumentClass(dc);
		file.setDescription(desc);
		file.setUploader(userName);
		file.setFileName(fileName);
		file.setSize(size);
		return file;
	}

	/**
	 * Uses isEmpty rather than isBlank, so a description of only spaces is kept, while null or ""
	 * falls back to the class name.
	 */
	private String readDescription(String sDescr, String docClassName) {
		if (!StringUtils.isEmpty(sDescr)) {
			return sDescr;
		} else {
			return docClassName;
		}
	}

	/**
	 * Inserts one row into the class's index table, whose name is the class id appended to
	 * "pm_idx000"; class 7 gives pm_idx0007. The file id and index values are bound as parameters.
	 * The returned value is that row's id, which the caller uses as the document id for full-text
	 * indexing.
	 */
	private long saveFileIndexes(long fileId, Map<Long, Object> indexes)
			throws ParseException, IllegalExpirationTypeException {
		WfFile file = fileService.getFile(fileId, "documentClass");
		DocumentClass dc = file.getDocumentClass();

		Map<Long, IndexType> indexTypes = DocumentIndexQueryUtils.getIndexTypeMap(dc.getIndexes());

		String insert = buildInsertIdxQuery(indexes, fileId, dc);

		String query = "insert into pm_idx000" + dc.getId() + " " + insert;
		log.debug(query);

		Session session = queryExecutor.getSession();
		SQLQuery sql = session.createSQLQuery(query);
		sql.setParameter("fileId", fileId);

		DocumentIndexQueryUtils.setIdxParams(sql, indexes, indexTypes);

		sql.executeUpdate();
		log.debug("zapisano indeksy w klasie dokumentów");

		// Pobierz id rekordu tabeli pm_idx z nowo dodanymi indeksami, do ktorego
		// odwoluje sie obiekt wfFile
		Long idxId = getIdxId(fileId, dc.getId());

		return idxId;
	}

	/**
	 * uniqueResult fails if more than one row matches, so each file id may appear in at most one
	 * row of a class's index table.
	 */
	private Long getIdxId(long fileId, long dcId) {
		String query = "select id from pm_idx000" + dcId + " where fileid=:fileId";
		Session session = queryExecutor.getSession();
		SQLQuery sql = session.createSQLQuery(query);
		sql.setParameter("fileId", fileId);
		sql.addScalar("id", StandardBasicTypes.LONG);
		Long idxId = (Long) sql.uniqueResult();
		return idxId;
	}

	@Transactional
	private void changeNewestFileVersion(long oldNewestFileId, long newestFileId, Long docClassId) {
		// Flushing first pushes pending Hibernate writes, such as the new file and the parent
		// version, to the database before the raw SQL below runs against the same tables.
		Session session = queryExecutor.getSession();
		session.flush();

		// Moves the parent's index row to the new file, so the index values now resolve to the
		// latest version.
		String q = "update pm_idx000" + docClassId + " set fileid=:newFileId where fileid=:oldFileId ";
		SQLQuery sql = session.createSQLQuery(q);
		sql.setParameter("newFileId", newestFileId);
		sql.setParameter("oldFileId", oldNewestFileId);
		sql.executeUpdate();

		// Repoints every version row that named the old file as newest. With a chain A then B,
		// adding C moves rows pointing at B to C, so the whole chain leads to the newest file.
		q = "update pm_file_versions set newest_fileid=:newFileId where newest_fileid=:oldFileId ";
		sql = session.createSQLQuery(q);
		sql.setParameter("newFileId", newestFileId);
		sql.setParameter("oldFileId", oldNewestFileId);
		sql.executeUpdate();

	}

	/**
	 * The expiration date is inlined as a literal, while the file id and index values stay named
	 * parameters. Keys 3 and 5 with no expiration give (fileid,expiretion_date,idx0003,idx0005)
	 * values (:fileId,null,:val3,:val5). An empty map still yields the two fixed columns.
	 */
	private String buildInsertIdxQuery(Map<Long, Object> idx, Long fileId, DocumentClass dc)
			throws ParseException, IllegalExpirationTypeException {
		String cols = "fileid,expiretion_date,";
		String expirationDate = readTimeStamp(dc.getExpirationDate());
		String values = ":fileId," + expirationDate;

		for (Long key : idx.keySet()) {
			cols += "idx000" + key + ",";
			values += ":val" + key + ",";
		}
		// Both lists end with a comma after the loop, or after readTimeStamp when the map is
		// empty, so one character is always trimmed.
		cols = cols.substring(0, cols.length() - 1);
		values = values.substring(0, values.length() - 1);

		return " (" + cols + ") values (" + values + ") ";
	}

	/**
	 * The returned value ends with a comma so the caller can keep appending. Timestamp.toString
	 * gives the JDBC escape form yyyy-mm-dd hh:mm:ss.fffffffff inside quotes.
	 */
	private String readTimeStamp(Date expirationDate) {
		if (expirationDate == null) {
			return "null,";
		}
		Timestamp timestamp = new java.sql.Timestamp(expirationDate.getTime());

		return "'" + timestamp.toString() + "',";
	}

	private void attachFileToProcess(WfFile file, User user, String processId, String activityId) {
		log.debug("Dodaje dokument do procesu. FileId={} processId={} activityId={}", file.getId(), processId,
				activityId);

		// The two paths store links differently: Shark data objects queued on the transaction, or
		// ActivityDocument entities saved through the service.
		if (!txManager.isSharkTransactionActive()) {
			attachFileInHibernateTransaction(file, user, processId, activityId);
		} else {
			attachFileInSharkTransaction(file, user, processId, activityId, txManager.getSharkTransaction());
		}

	}

	/**
	 * Wraps any failure, including the checked Shark lookup exceptions, in ServiceException after
	 * logging it.
	 */
	private void attachFileInSharkTransaction(WfFile file, User user, String processId, String activityId,
			ExtendedSharkTransaction tx) {
		try {
			if (StringUtils.isBlank(activityId)) {
				attachFileToOpenedActivies(file, user, processId, tx);
			} else {
				attachFileToActivity(file, user, processId, activityId, tx);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new ServiceException(e);
		}
	}

	/**
	 * Both the process and activity object ids are resolved through the current Shark transaction
	 * before the record is queued with addEntity.
	 */
	private void attachFileToActivity(WfFile file, User user, String processId, String activityId,
			ExtendedSharkTransaction tx) throws ObjectIdException, DatabaseManagerException {
		ActivityDocumentDo add = buildActivityDocumentDo(processId, activityId, user, file);
		add.setProcId(SharkTransactionInternalUtils.getProcessObjectId(processId, tx));
		add.setActId(SharkTransactionInternalUtils.getActivityObjectId(processId, activityId, tx));
		tx.addEntity(add);
	}

	/**
	 * Reads file.getVersion().getId(), so the file must already have its version set; both save
	 * paths set it before attaching.
	 */
	private ActivityDocumentDo buildActivityDocumentDo(String processId, String activityId, User user, WfFile file)
			throws ObjectIdException, DatabaseManagerException {
		ActivityDocumentDo add = new ActivityDocumentDo(processId, activityId, user.getObjectId(), file.getId(),
				file.getVersion().getId(), new Date(), true);
		return add;
	}

	/**
	 * With no open activities this path does not fail; it queues a single record tied only to the
	 * process with a null activity, unlike the Hibernate path, which throws.
	 */
	private void attachFileToOpenedActivies(WfFile file, User user, String processId, ExtendedSharkTransaction tx)
			throws ObjectIdException, DatabaseManagerException {
		List<Activity> opened = sharkActivityFinder.findOpenedActivities(processId);
		if (opened.isEmpty()) {
			ActivityDocumentDo add = buildActivityDocumentDo(processId, null, user, file);
			add.setProcId(SharkTransactionInternalUtils.getProcessObjectId(processId, tx));
			tx.addEntity(add);
		} else {
			for (Activity activity : opened) {
				ActivityDocumentDo add = buildActivityDocumentDo(processId, activity.getActivityId(), user, file);
				add.setProcId(SharkTransactionInternalUtils.getProcessObjectId(processId, tx));
				add.setActId(SharkTransactionInternalUtils.getActivityObjectId(processId, activity.getActivityId(), tx));
				tx.addEntity(add);
			}
		}
	}

	/**
	 * A missing process aborts with a RuntimeException before any link is saved.
	 */
	private void attachFileInHibernateTransaction(WfFile file, User user, String processId, String activityId) {
		Process process = processService.getProcess(processId);
		checkProcess(process, processId);

		if (StringUtils.isBlank(activityId)) {
			attachFileToOpenedActivies(file, user, process);
		} else {
			attachFileToActivity(file, user, process, activityId);
		}
	}

	private void attachFileToActivity(WfFile file, User user, Process process, String activityId) {
		Activity activity = activityService.getActivity(process.getProcessId(), activityId);
		if (activity == null) {
			throw new RuntimeException("Nie znaleziono zadania: " + activityId);
		}
		ActivityDocument ad = buildActivityDocument(activity, process, file, user);
		activityDocumentService.save(ad);
	}

	/**
	 * The casts require the services to return ActivityEntity and ProcessEntity implementations;
	 * any other implementation would fail with ClassCastException.
	 */
	private ActivityDocument buildActivityDocument(Activity activity, Process process, WfFile file, User user) {
		ActivityDocument ad = new ActivityDocument();
		ad.setActivity((ActivityEntity) activity);
		ad.setProcess((ProcessEntity) process);
		ad.setDate(new Date());
		ad.setFile(file);
		ad.setVersion(file.getVersion());
		ad.setUser(user);
		ad.setAddedHere(true);
		return ad;
	}

	/**
	 * Saves one link for each open activity, and throws when the process has none.
	 */
	private void attachFileToOpenedActivies(WfFile file, User user, Process process) {
		List<Activity> opened = activityFinder.findOpenedActivities(process.getProcessId());
		if (opened.isEmpty()) {
			throw new RuntimeException("Nie znaleziono zadań dla procesu: " + process.getProcessId());
		}
		for (Activity activity : opened) {
			ActivityDocument ad = buildActivityDocument(activity, process, file, user);
			activityDocumentService.save(ad);
		}
	}

	private void checkProcess(Process process, String processId) {
		if (process == null) {
			throw new RuntimeException("Nie znaleziono procesu: " + processId);
		}
	}

	@Transactional
	@Override
	public WfFile attachFileToProcess(Long fileId, String userName, String processId, String activityId) {
		WfFile file = fileService.getFile(fileId);
		User user = userService.getUser(userName);
		attachFileToProcess(file, user, processId, activityId);

		return file;
	}

	/**
	 * Moves every activity link of the parent file to the new file, replacing the version and
	 * recording the given user as the one who added it.
	 */
	@Transactional
	@Override
	public WfFile updateAttachedFileToProcess(Long fileId, Long parentFileId, String userName) {
		List<ActivityDocument> adocs = activityDocumentService.getActivityDocuments(parentFileId);

		WfFile file = fileService.getFile(fileId, "version");
		User user = userService.getUser(userName);
		for (ActivityDocument ad : adocs) {
			ad.setFile(file);
			ad.setUser(user);
			ad.setVersion(file.getVersion());
			activityDocumentService.update(ad);
		}
		return file;
	}

	/**
	 * Attaches only when a process id is given; a blank activity id means all open activities of
	 * that process. Any failure is logged and rethrown as ServiceException.
	 */
	@Transactional
	@Override
	public WfFile addFile(DocumentDefinition definition) {
		try {
			WfFile file = saveFile(definition);
			User user = userService.getUser(definition.getUserName());

			String processId = definition.getProcessId();
			String activityId = definition.getActivityId();

			if (StringUtils.isNotBlank(processId)) {
				attachFileToProcess(file, user, processId, activityId);
			}

			return file;
		} catch (Exception e) {
			log.error("Błąd podczas dodawania dokumentu", e);
			throw new ServiceException(e);
		}

	}

	/**
	 * Like saveFile, but always versions against the given parent and takes the document class
	 * from the parent rather than from the definition. The comment is stored on the new version.
	 * The file is saved before versioning and again inside createNewVersion once its version is
	 * set. Returns the new file's id.
	 */
	@Transactional
	@Override
	public Long checkIn(DocumentDefinition fileDefinition, Long parentFileId, String comment) throws IOException,
			Exception {
		InputStream cleanIs = null;
		InputStream transformed = null;
		ByteArrayOutputStream baos = null;
		try {
			validate(fileDefinition);

			String fileName = fileDefinition.getFileName();
			String description = fileDefinition.getDescription();
			String userName = fileDefinition.getUserName();
			InputStream is = fileDefinition.getInputStream();

			WfFile parentFile = wfFileDao.get(parentFileId);
			Long docClassId = parentFile.getDocumentClass().getId();
			DocumentClass dc = documentClassService.get(docClassId, "indexes");
			WfFile file = buildWfFile(fileName, description, dc, userName, is.available());
			if (dc.isIndexing()) {
				baos = new ByteArrayOutputStream();
				IOUtils.copy(is, baos);
				is = new ByteArrayInputStream(baos.toByteArray());
				cleanIs = new ByteArrayInputStream(baos.toByteArray());
			}
			transformed = makeAdditionalTransforms(is, dc, file);
			saveFileOnDisc(transformed, dc, fileName, file);
			wfFileDao.save(file);
			createNewVersion(file, parentFile, userName, comment);
			updateAttachedFileToProcess(file.getId(), parentFileId, userName);

			DocumentService ds = ServiceFactory.getDocumentService();
			WfDocument document = ds.getDocument(file.getId());

			saveFullTextSearchIndex(file, dc, document.getId(), fileDefinition, cleanIs);

			return file.getId();
		} finally {
			IOUtils.closeQuietly(cleanIs);
			IOUtils.closeQuietly(transformed);
			IOUtils.closeQuietly(baos);
		}
	}

	/**
	 * Encryption runs first, and its output is handed to compression, so the archive holds the
	 * encrypted bytes.
	 */
	private InputStream makeAdditionalTransforms(InputStream is, DocumentClass dc, WfFile file)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
		is = CipherManager.encryptFile(is, dc, file);
		is = ZipArchiverManager.compress(is, dc, file);
		return is;
	}

}
