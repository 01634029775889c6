/*
 * Spring service behind the task form's document features. It turns uploaded multipart files into
 * archive documents, lists a process's documents as table rows, searches a document class by index
 * values, runs check-out and check-in of file versions, and serialises window, form and menu
 * descriptions to JSON through GsonFactory. DocumentService and FileService do the writes,
 * DocumentFinder and SQLFinder do the reads, DocumentClassService supplies classes and their
 * indexes, and DocumentTemplateService supplies templates. Index values arrive as strings keyed by
 * index id and pass through convertIndexes before any write or search. They go back out through
 * toIndexMap, keyed by index name.
 */
package com.valdador.pwfl.form.service;

import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.json.extjs.gson.GsonFactory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentClassServiceImpl;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.FileAction;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.form.dto.documents.ArchiveDocumentDto;
import com.valdador.pwfl.form.dto.documents.DocumentClassDto;
import com.valdador.pwfl.form.dto.documents.DocumentTemplateDto;
import com.valdador.pwfl.form.dto.documents.TableDocumentDto;
import com.valdador.pwfl.form.exception.UploadDocumentException;
import com.valdador.pwfl.form.service.support.DocumentsUploadSummary;
import com.valdador.pwfl.form.util.object.PagingInfo;
import com.valdador.pwfl.form.util.object.SortInfo;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Dokumenty zadania na formularzu: przesyłanie plików, lista dokumentów procesu, wyszukiwanie w archiwum, pobieranie do
 * zmiany i zwracanie oraz opisy (JSON) okien ExtJS tych funkcji.
 */
@Service
public class DocumentsService {

	private static Logger log = Logger.getLogger(DocumentsService.class);

	@Autowired
	private DocumentService documentService;
	@Autowired
	private DocumentFinder documentFinder;
	@Autowired
	private DocumentClassService documentClassService;
	@Autowired
	private FileService fileService;
	@Autowired
	private DocumentTemplateService documentTemplateService;
	@Autowired
	private SQLFinder sqlFinder;

	/**
	 * The whole loop runs in one transaction. It is rolled back on UploadDocumentException, and by
	 * Spring's default on unchecked exceptions, so a file whose stream cannot be read undoes the
	 * documents already added from earlier files. An oversized file only adds a message and is
	 * skipped, and the upload does not fail.
	 */
	@Transactional(rollbackFor = UploadDocumentException.class)
	public DocumentsUploadSummary upload(String processId, String activityId, String userId, List<MultipartFile> files,
			Long documentClassId, String description, Map<Long, String> indexes, boolean saveAsNewVersion)
			throws UploadDocumentException {
		DocumentsUploadSummary summary = new DocumentsUploadSummary();
		// An unknown class fails the call before any file is touched.
		DocumentClass documentClass = documentClassService.get(documentClassId);
		if (documentClass == null) {
			throw new UploadDocumentException("Brak klasy dokumentów o id " + documentClassId);
		}
		// Index values are converted once for all files. Each definition then gets its own HashMap
		// copy, so one file's definition never shares its map with the next.
		Map<Long, Object> typedIndexes = convertIndexes(indexes, documentClassId);
		for (MultipartFile file : files) {
			// Null or zero-length parts are skipped without a message, so a list holding only such
			// parts yields an empty summary.
			if (file == null || file.isEmpty()) {
				continue;
			}
			// A null limit means no limit. For example, with a limit of 1048576 and a 2 MB file,
			// the summary gets the translated "too large" text plus ": " and the original file
			// name, and the loop moves on.
			Long max = documentClass.getMaxFileSize();
			if (max != null && file.getSize() > max) {
				summary.addMessage(MessageHelper.getOptionalMessage("Plik_jest_za_duzy") + ": " + file.getOriginalFilename());
				continue;
			}
			try {
				DocumentDefinition definition = new DocumentDefinition();
				definition.setFileName(file.getOriginalFilename());
				definition.setDescription(description);
				definition.setUserName(userId);
				definition.setDocumentClassId(documentClassId);
				definition.setInputStream(file.getInputStream());
				definition.setIndexes(new HashMap<Long, Object>(typedIndexes));
				definition.setSaveAsNewVersion(saveAsNewVersion);
				definition.setProcessId(processId);
				definition.setActivityId(activityId);
				// z processId dokument dołącza do zadania już FileSaver.addFile
				WfDocument document = documentService.addDocument(definition);
				summary.addDocument(document);
			} catch (IOException e) {
				// A read failure aborts the whole upload and, through rollbackFor, rolls back
				// documents already added in this call.
				throw new UploadDocumentException("Błąd odczytu pliku " + file.getOriginalFilename(), e);
			}
		}
		return summary;
	}

	/** Jak upload, ale błąd któregokolwiek pliku przerywa całość. */
	@Transactional(rollbackFor = UploadDocumentException.class)
	public DocumentsUploadSummary uploadWithResult(String processId, String activityId, String userId, List<MultipartFile> files,
			Long documentClassId, String description, Map<Long, String> indexes, boolean saveAsNewVersion)
			throws UploadDocumentException {
		// This call on the same object does not go through the Spring proxy, so it runs inside
		// this method's own transaction. Any collected message, such as an oversized file, is
		// turned into an exception with the messages joined by newlines, which rolls back the
		// documents added from the other files.
		DocumentsUploadSummary summary = upload(processId, activityId, userId, files, documentClassId, description, indexes,
				saveAsNewVersion);
		if (summary.hasMessages()) {
			throw new UploadDocumentException(StringUtils.join(summary.getMessages(), "\n"));
		}
		return summary;
	}

	/**
	 * Dokumenty procesu; addedHere - dokument dodany w tym zadaniu. Poza historią (isHistory=false) dochodzą także
	 * dokumenty dodane w innych zadaniach procesu.
	 */
	@Transactional(readOnly = true)
	public List<TableDocumentDto> getAll(String processId, String activityId, boolean isHistory) {
		// The set holds file ids, not document ids, and rows are later matched on the file id.
		Set<Long> addedHere = new HashSet<Long>();
		List<WfDocument> activityDocuments = documentFinder.getDocumentsFromActivity(processId, activityId);
		for (WfDocument document : activityDocuments) {
			addedHere.add(document.getFile().getId());
		}
		// In history mode only this activity's documents are listed, so every row is marked
		// addedHere. Otherwise all of the process's documents are listed, and only those also
		// returned for this activity get the flag.
		List<WfDocument> documents = isHistory ? activityDocuments : documentFinder.getDocumentsFromProcess(processId);
		List<TableDocumentDto> result = new ArrayList<TableDocumentDto>();
		for (WfDocument document : documents) {
			WfFile file = document.getFile();
			TableDocumentDto dto = new TableDocumentDto();
			dto.setFileId(file.getId());
			dto.setDocumentId(document.getId());
			dto.setDocumentClassId(document.getDocumentClassId());
			// The class is looked up once per row, and a missing class leaves the name null
			// instead of failing.
			DocumentClass dc = documentClassService.get(document.getDocumentClassId());
			dto.setDocumentClassName(dc != null ? dc.getName() : null);
			dto.setFileName(file.getFileName());
			dto.setDescription(file.getDescription());
			dto.setUploader(file.getUploader());
			dto.setFileDate(file.getFileDate());
			dto.setSize(file.getSize());
			// Version, state and check-out user are filled only when the file has a version
			// object. Otherwise they keep the DTO's defaults.
			if (file.getVersion() != null) {
				dto.setVersion(file.getVersion().getVersion());
				dto.setState(file.getVersion().getState());
				dto.setCheckOutUserName(file.getVersion().getCheckOutUserName());
			}
			dto.setAddedHere(addedHere.contains(file.getId()));
			dto.setIndexes(toIndexMap(document));
			result.add(dto);
		}
		return result;
	}

	/** Panele widoków dokumentów zdefiniowanych dla procesu (wspólnych i użytkownika). */
	public List<String> getViewJsonsForActivity(String processDefId, String activityDefId, String activityId, String userId) {
		// A view row with a null or empty user_id is shared; any other row is returned only to the
		// matching user. Results are ordered by name, and each row becomes its own JSON string
		// rather than one element of a single array.
		SQLBuilder builder = new SQLBuilder("SELECT id, name FROM pm_document_views WHERE proc_def_id = :procDefId"
				+ " AND (user_id IS NULL OR user_id = '' OR user_id = :userId) ORDER BY name");
		builder.setParameter("procDefId", processDefId);
		builder.setParameter("userId", userId);
		List<String> panels = new ArrayList<String>();
		for (Map<String, Object> row : sqlFinder.find(builder)) {
			Map<String, Object> panel = new LinkedHashMap<String, Object>();
			panel.put("viewId", row.get("id"));
			panel.put("title", row.get("name"));
			panel.put("activityId", activityId);
			panel.put("activityDefId", activityDefId);
			panels.add(GsonFactory.getGson().toJson(panel));
		}
		return panels;
	}

	/** Menu akcji pliku w tabeli dokumentów zadania: akcje dozwolone użytkownikowi. */
	@Transactional(readOnly = true)
	public String getDocumentsTableActionsMenuJson(Long fileId, String userId, Locale locale) {
		// An unknown file id yields "[]". Otherwise there is one menu item for each action
		// FileService allows this user on the file, in the order returned.
		WfFile file = fileService.getFile(fileId);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (file != null) {
			for (FileAction action : fileService.getFileActions(userId, file)) {
				items.add(menuItem(action.name(), locale));
			}
		}
		return GsonFactory.getGson().toJson(items);
	}

	@Transactional(readOnly = true)
	public List<DocumentClassDto> getDocumentClassesForUser(String userId, String documentClassRight) {
		List<DocumentClassDto> result = new ArrayList<DocumentClassDto>();
		for (DocumentClass dc : documentClassService.getDocumentClassesForUser(userId)) {
			// The right name is the prefix, then the class id, then "." and the requested right;
			// for class 12 and "read" it ends in "12.read". A class is kept unless CheckRight
			// returns NO_RIGHT.
			if (Authorization.CheckRight(DocumentClassServiceImpl.DOCCLASS_RIGHT_PREFIX + dc.getId() + "." + documentClassRight,
					userId, false) != Authorization.NO_RIGHT) {
				result.add(toDto(dc));
			}
		}
		return result;
	}

	/** Indeksy klasy dokumentów (id, nazwa, typ) do formularza dodawania dokumentu. */
	@Transactional(readOnly = true)
	public String getDocumentClassIndexesInfoJson(Long documentClassId, boolean syncIndexes, Locale locale) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("documentClassId", documentClassId);
		info.put("syncIndexes", syncIndexes);
		// The index list is built with a null values map, so every entry has a null value.
		info.put("indexes", indexesInfo(documentClassId, null));
		return GsonFactory.getGson().toJson(info);
	}

	@Transactional(readOnly = true)
	public String getSearchDocumentsInArchiveWindowJson(String processId, String activityId, Long documentClassId,
			Map<Long, String> indexes, String userId, Locale locale) {
		Map<String, Object> window = new LinkedHashMap<String, Object>();
		window.put("title", MessageHelper.getOptionalMessage("Wyszukaj_w_archiwum", locale));
		window.put("processId", processId);
		window.put("activityId", activityId);
		window.put("documentClasses", getDocumentClassesForUser(userId, "read"));
		window.put("documentClassId", documentClassId);
		// With no class chosen the index list is empty. Otherwise each index description carries
		// the value the caller passed for that index id.
		window.put("indexes", documentClassId != null ? indexesInfo(documentClassId, indexes) : new ArrayList<Object>());
		return GsonFactory.getGson().toJson(window);
	}

	/** Dokumenty klasy o podanych wartościach indeksów (puste wartości pomijane). */
	@Transactional(readOnly = true)
	public CountedResult<ArchiveDocumentDto> searchInArchive(Long documentClassId, Map<Long, String> indexes,
			PagingInfo pagingInfo, SortInfo sortInfo) {
		List<Sorter> sorters = new ArrayList<Sorter>();
		// At most one sorter is built. A blank sort field means no sorting, and any direction
		// other than "DESC" (case ignored) sorts ascending.
		if (sortInfo != null && StringUtils.isNotBlank(sortInfo.getSort())) {
			sorters.add(new Sorter(sortInfo.getSort(), "DESC".equalsIgnoreCase(sortInfo.getDir()) ? SortDirection.DESC
					: SortDirection.ASC));
		}
		// Blank index values are dropped before the search. pagingInfo is dereferenced here, so it
		// must not be null.
		CountedResult<WfDocument> found = documentFinder.findByIndexes(documentClassId, convertIndexes(indexes, documentClassId),
				sorters, pagingInfo.getStart(), pagingInfo.getLimit());
		List<ArchiveDocumentDto> data = new ArrayList<ArchiveDocumentDto>();
		for (WfDocument document : found.getData()) {
			WfFile file = document.getFile();
			ArchiveDocumentDto dto = new ArchiveDocumentDto();
			dto.setFileId(file.getId());
			dto.setDocumentId(document.getId());
			dto.setDocumentClassId(document.getDocumentClassId());
			dto.setFileName(file.getFileName());
			dto.setDescription(file.getDescription());
			dto.setUploader(file.getUploader());
			dto.setFileDate(file.getFileDate());
			dto.setIndexes(toIndexMap(document));
			data.add(dto);
		}
		// The total comes from the finder, so paging counts all matches and not just this page.
		return new CountedResult<ArchiveDocumentDto>(found.getTotal(), data);
	}

	/** Menu akcji w tabeli wyników wyszukiwania w archiwum: podgląd i dołączenie do zadania. */
	public String getArchiveDocumentsTableActionsMenuJson(Locale locale) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// The list always has two items: SHOW from the FileAction enum and the plain string
		// "ATTACH". Both are labelled through the same "FileAction_" message keys.
		items.add(menuItem(FileAction.SHOW.name(), locale));
		items.add(menuItem("ATTACH", locale));
		return GsonFactory.getGson().toJson(items);
	}

	@Transactional(readOnly = true)
	public List<DocumentTemplateDto> getDocumentTemplatesForProcess(String processDefId) {
		List<DocumentTemplateDto> result = new ArrayList<DocumentTemplateDto>();
		for (DocumentTemplateTable template : documentTemplateService.getAllDocumentTemplatesForProcess(processDefId)) {
			DocumentTemplateDto dto = new DocumentTemplateDto();
			dto.setId(template.getId());
			dto.setName(template.getTemplateName());
			dto.setPath(template.getTemplatePath());
			result.add(dto);
		}
		return result;
	}

	public void checkOut(String userId, Long fileId) {
		fileService.checkOut(fileId, userId);
	}

	public void undoCheckOut(Long fileId) {
		fileService.cancelCheckOut(fileId);
	}

	/** Zwraca nową wersję pliku pobranego do zmiany. */
	public DocumentsUploadSummary checkIn(String userId, MultipartFile file, Long parentFileId, String description,
			String comment, String processId, String activityId) throws UploadDocumentException {
		// A missing or empty file returns a summary with a message instead of throwing, so callers
		// must check the summary's messages.
		DocumentsUploadSummary summary = new DocumentsUploadSummary();
		if (file == null || file.isEmpty()) {
			summary.addMessage(MessageHelper.getOptionalMessage("Nie_wybrano_pliku"));
			return summary;
		}
		try {
			// The parent is loaded together with its document class. The new version inherits that
			// class and, when the given description is blank, the parent's description.
			WfFile parent = fileService.getFile(parentFileId, "documentClass");
			DocumentDefinition definition = new DocumentDefinition();
			definition.setFileName(file.getOriginalFilename());
			definition.setDescription(StringUtils.defaultIfBlank(description, parent.getDescription()));
			definition.setUserName(userId);
			definition.setDocumentClassId(parent.getDocumentClass().getId());
			definition.setInputStream(file.getInputStream());
			definition.setProcessId(processId);
			definition.setActivityId(activityId);
			fileService.checkIn(definition, parentFileId, comment);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new UploadDocumentException("Błąd zwracania pliku " + file.getOriginalFilename(), e);
		}
		return summary;
	}

	public String getAddDocumentsFromDiscFormJson(String processId, String activityId, String userId, Locale locale) {
		// The disc and template forms offer classes the user may modify. The archive form uses the
		// read right.
		Map<String, Object> form = formBase("Dodaj_z_dysku", processId, activityId, locale);
		form.put("documentClasses", getDocumentClassesForUser(userId, "modify"));
		return GsonFactory.getGson().toJson(form);
	}

	public String getAddDocumentsFromArchiveFormJson(String processId, String activityId, String userId, Locale locale) {
		Map<String, Object> form = formBase("Dodaj_z_archiwum", processId, activityId, locale);
		form.put("documentClasses", getDocumentClassesForUser(userId, "read"));
		return GsonFactory.getGson().toJson(form);
	}

	public String getAddDocumentsFromTemplateFormJson(String processId, String activityId, String userId, Locale locale) {
		Map<String, Object> form = formBase("Dodaj_z_szablonu", processId, activityId, locale);
		form.put("documentClasses", getDocumentClassesForUser(userId, "modify"));
		// Templates are looked up by the process definition that SharkFunctions derives from the
		// process instance id.
		form.put("templates", getDocumentTemplatesForProcess(SharkFunctions.getProcessDefId(processId)));
		return GsonFactory.getGson().toJson(form);
	}

	/**
	 * The LinkedHashMap keeps the JSON key order: title, processId, activityId, then the keys each
	 * caller adds.
	 */
	private Map<String, Object> formBase(String titleKey, String processId, String activityId, Locale locale) {
		Map<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("title", MessageHelper.getOptionalMessage(titleKey, locale));
		form.put("processId", processId);
		form.put("activityId", activityId);
		return form;
	}

	/**
	 * The label key is "FileAction_" plus the action name; for example "SHOW" gives
	 * "FileAction_SHOW".
	 */
	private Map<String, Object> menuItem(String action, Locale locale) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("action", action);
		item.put("text", MessageHelper.getOptionalMessage("FileAction_" + action, locale));
		return item;
	}

	/**
	 * The class is loaded with its indexes. An unknown class gives an empty list. An entry's value
	 * is null when no values map is given or it has no entry for that index id.
	 */
	private List<Map<String, Object>> indexesInfo(Long documentClassId, Map<Long, String> values) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		DocumentClass dc = documentClassService.get(documentClassId, "indexes");
		if (dc == null) {
			return result;
		}
		for (DocumentClassIndex index : dc.getIndexes()) {
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("id", index.getId());
			info.put("name", index.getName());
			info.put("type", index.getIndexType());
			info.put("order", index.getOrderId());
			info.put("value", values != null ? values.get(index.getId()) : null);
			result.add(info);
		}
		return result;
	}

	/**
	 * Null and blank values are dropped; for example {5:"abc", 6:" "} becomes {5:"abc"}, which is
	 * then typed by the file service for the class. An empty result is returned as it is, without
	 * calling the service.
	 */
	private Map<Long, Object> convertIndexes(Map<Long, String> indexes, Long documentClassId) {
		Map<Long, Object> raw = new HashMap<Long, Object>();
		if (indexes != null) {
			for (Map.Entry<Long, String> index : indexes.entrySet()) {
				if (StringUtils.isNotBlank(index.getValue())) {
					raw.put(index.getKey(), index.getValue());
				}
			}
		}
		return raw.isEmpty() ? raw : fileService.convertIndexTypes(raw, documentClassId);
	}

	/**
	 * Keys are index names, so two indexes with the same name collapse to the last value. Null
	 * indexes give an empty map.
	 */
	private Map<String, Object> toIndexMap(WfDocument document) {
		Map<String, Object> indexes = new LinkedHashMap<String, Object>();
		if (document.getIndexes() != null) {
			for (IndexInfo index : document.getIndexes()) {
				indexes.put(index.getName(), index.getValue());
			}
		}
		return indexes;
	}

	private DocumentClassDto toDto(DocumentClass dc) {
		DocumentClassDto dto = new DocumentClassDto();
		dto.setId(dc.getId());
		dto.setName(dc.getName());
		dto.setDescription(dc.getDescription());
		dto.setMaxFileSize(dc.getMaxFileSize());
		return dto;
	}
}
