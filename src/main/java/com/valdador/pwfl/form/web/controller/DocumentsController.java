/*
 * Serves the documents part of an activity form under /form/documents: it checks file sizes before
 * upload, uploads and checks files in and out, lists them, searches the archive and supplies JSON
 * for menus and add-document forms. Nearly every handler reads the user id from the session
 * through FormUtils, passes the request data to DocumentsService and wraps the answer in a result
 * object. The two form-post handlers, upload and checkIn, instead put a message and the activity
 * and process ids on the model and redirect to ProcesActivity.do. Four paths set the request
 * attribute "auditSuccess" to TRUE: upload and checkIn when their summary has no messages, and
 * upload/json and checkOut after the service call returns.
 */
package com.valdador.pwfl.form.web.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.form.dto.documents.ArchiveDocumentDto;
import com.valdador.pwfl.form.dto.documents.DocumentClassDto;
import com.valdador.pwfl.form.dto.documents.DocumentTemplateDto;
import com.valdador.pwfl.form.dto.documents.TableDocumentDto;
import com.valdador.pwfl.form.exception.UploadDocumentException;
import com.valdador.pwfl.form.language.FormTranslator;
import com.valdador.pwfl.form.service.DocumentsService;
import com.valdador.pwfl.form.service.support.DocumentsUploadSummary;
import com.valdador.pwfl.form.util.FormUtils;
import com.valdador.pwfl.form.util.object.PagingInfo;
import com.valdador.pwfl.form.util.object.SortInfo;
import com.valdador.pwfl.form.web.controller.internal.FileMetaData;
import com.valdador.pwfl.form.web.controller.internal.FilesToCheck;
import com.valdador.pwfl.form.web.form.CheckInDocumentForm;
import com.valdador.pwfl.form.web.form.DocumentsUploadForm;
import com.valdador.pwfl.form.web.form.SearchDocumentsInArchiveForm;
import com.valdador.pwfl.form.web.form.SearchDocumentsInArchiveWindowForm;
import com.valdador.pwfl.form.web.result.DataSubmitResult;
import com.valdador.pwfl.form.web.result.JsonSubmitResult;
import com.valdador.pwfl.form.web.result.RefreshDocumentsViewResult;
import com.valdador.pwfl.form.web.result.SubmitResult;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.search.CountedResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/form/documents")
public class DocumentsController {

    @Autowired
    private DocumentsService documentsService;
    @Autowired
    private DocumentClassService documentClassService;
    @Autowired
    private FormTranslator formTranslator;

    /**
     * Model keys shared by upload and checkIn; the process id is stored under "processKey", not
     * "processId".
     */
    private static final String ACTIVITY_ID_PARAM_NAME = "activityId";
    private static final String PROCESS_ID_PARAM_NAME = "processKey";
    private static final String MESSAGE_PARAM_NAME = "message";

    /**
     * Runs on file metadata only (name and size as sent in the body), so it can refuse a batch
     * before any file content is posted.
     */
    @RequestMapping(value = "/checkSize", method = RequestMethod.POST)
    @ResponseBody
    public JsonSubmitResult checkFilesSize(@RequestBody FilesToCheck data) {
        JsonSubmitResult result = new JsonSubmitResult();
        // Starts as success so that a class with no size limit, or an empty file list, passes
        // unchanged.
        result.setSuccess(true);
        DocumentClass documentClass = documentClassService.get(data.getDocumentClassId());
        Long maxSize = documentClass.getMaxFileSize();
        // A null limit means the document class allows any size, so the files are not inspected at
        // all.
        if (maxSize == null) {
            return result;
        }
        List<FileMetaData> files = data.getFiles();
        for (FileMetaData file : files) {
            // The comparison is strict, so a file of exactly maxSize bytes passes; the loop stops
            // at the first oversized file, so only that file is named in the message.
            if (file.getSize() > maxSize) {
                result.setSuccess(false);
                // The limit is shown divided by 1024 with integer division, e.g. a limit of
                // 2097152 bytes is reported as 2048 and 1500 bytes as 1.
                result.setMessage(MessageHelper.getMessage("Plik_jest_za_duzy_maksymalny_rozmiar_to", file.getName(), documentClass
                        .getMaxFileSize().longValue() / 1024));
                break;
            }
        }
        return result;
    }

    @RequestMapping(value = "/upload", method = RequestMethod.POST)
    public String upload(HttpServletRequest request, DocumentsUploadForm form, Model model) {
        String userId = FormUtils.getUserIdFromSession(request);
        try {
            DocumentsUploadSummary summary =
                    documentsService.upload(form.getProcessId(), form.getActivityId(), userId, form.getFiles(), form.getDocumentClassId(),
                            form.getDescription(), form.getIndexes(), form.isSaveAsNewVersion());
            // An empty message list from the service counts as a full success and is the only case
            // flagged for audit.
            if (!summary.hasMessages()) {
                request.setAttribute("auditSuccess", Boolean.TRUE);
            } else {
                // Messages are joined with no separator, so "A" and "B" become "AB".
                String msg = "";
                for (String message : summary.getMessages()) {
                    msg += message;
                }
                model.addAttribute(MESSAGE_PARAM_NAME, msg);
            }
        } catch (UploadDocumentException e) {
            // A message key, not translated text, is stored here on upload failure.
            model.addAttribute(MESSAGE_PARAM_NAME, "Wystapil_blad_podczas_przesylania_dokumentow");
        }
        model.addAttribute(ACTIVITY_ID_PARAM_NAME, form.getActivityId());
        model.addAttribute(PROCESS_ID_PARAM_NAME, form.getProcessId());

        return buildRedirectToActivityLink();
    }

    @RequestMapping(value = "/upload/json", method = RequestMethod.POST, produces = MediaType.TEXT_HTML_VALUE)
    @ResponseBody
    public String upload(HttpServletRequest request, DocumentsUploadForm form) throws UploadDocumentException, JsonProcessingException {
        String userId = FormUtils.getUserIdFromSession(request);
        DocumentsUploadSummary summary =
                documentsService.uploadWithResult(form.getProcessId(), form.getActivityId(), userId, form.getFiles(),
                        form.getDocumentClassId(), form.getDescription(), form.getIndexes(), form.isSaveAsNewVersion());
        request.setAttribute("auditSuccess", Boolean.TRUE);
        List<WfFile> files = new ArrayList<WfFile>();
        // Each WfFile from the summary is changed in place: its activity documents, version and
        // document class are set to null so they are written as null rather than as nested
        // objects.
        for (WfDocument document : summary.getDocuments()) {
            WfFile file = document.getFile();
            file.setActivityDocuments(null);
            file.setVersion(null);
            file.setDocumentClass(null);
            files.add(file);

        }
        // A fresh ObjectMapper with default settings is built on every call.
        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(files);
    }

    @RequestMapping(value = "/get", method = RequestMethod.GET)
    @ResponseBody
    public List<TableDocumentDto> get(@RequestParam(value = "processId") String processId,
            @RequestParam(value = "activityId") String activityId, @RequestParam(value = "isHistory") boolean isHistory) {
        // Pass-through; isHistory is handed to the service unchanged.
        return documentsService.getAll(processId, activityId, isHistory);
    }

    @RequestMapping(value = "/refreshView", method = RequestMethod.POST)
    @ResponseBody
    public RefreshDocumentsViewResult refreshView(HttpServletRequest request, @RequestParam(value = "processDefId") String processDefId,
            @RequestParam(value = "activityDefId") String activityDefId, @RequestParam(value = "activityId") String activityId) {
        String userId = FormUtils.getUserIdFromSession(request);
        // Returns one JSON string per document view panel for the given process and activity
        // definitions and user.
        List<String> documentViewPanels = documentsService.getViewJsonsForActivity(processDefId, activityDefId, activityId, userId);
        RefreshDocumentsViewResult result = new RefreshDocumentsViewResult();
        result.setDocumentViewPanels(documentViewPanels);
        result.setSuccess(true);
        return result;
    }

    @RequestMapping(value = "/showDocumentActionsMenu", method = RequestMethod.GET)
    @ResponseBody
    public JsonSubmitResult showDocumentActionsMenu(HttpServletRequest request, @RequestParam(value = "fileId") Long fileId) {
        // The locale comes from Spring's LocaleContextHolder for the current request thread, not
        // from a request parameter.
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        String json = documentsService.getDocumentsTableActionsMenuJson(fileId, userId, locale);
        return buildJsonSubmitResult(json);
    }

    @RequestMapping(value = "/getDocumentClasses", method = RequestMethod.GET)
    @ResponseBody
    public List<DocumentClassDto> getDocumentClasses(HttpServletRequest request,
            @RequestParam(value = "documentClassRight") String documentClassRight) {
        String userId = FormUtils.getUserIdFromSession(request);
        return documentsService.getDocumentClassesForUser(userId, documentClassRight);
    }

    @RequestMapping(value = "/getIndexes", method = RequestMethod.GET)
    @ResponseBody
    public JsonSubmitResult getIndexes(HttpServletRequest request, @RequestParam(value = "documentClassId") Long documentClassId,
            @RequestParam(value = "syncIndexes", required = false) boolean syncIndexes) {
        Locale locale = LocaleContextHolder.getLocale();
        String json = documentsService.getDocumentClassIndexesInfoJson(documentClassId, syncIndexes, locale);
        return buildJsonSubmitResult(json);
    }

    @RequestMapping(value = "/showSearchInArchiveWindow", method = RequestMethod.POST)
    @ResponseBody
    public JsonSubmitResult showSearchInArchiveWindow(HttpServletRequest request, SearchDocumentsInArchiveWindowForm form) {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        String json =
                documentsService.getSearchDocumentsInArchiveWindowJson(form.getProcessId(), form.getActivityId(),
                        form.getDocumentClassId(), form.getIndexes(), userId, locale);
        return buildJsonSubmitResult(json);
    }

    @RequestMapping(value = "/searchInArchive", method = RequestMethod.GET)
    @ResponseBody
    public DataSubmitResult<ArchiveDocumentDto> searchInArchive(SearchDocumentsInArchiveForm form, PagingInfo pagingInfo, SortInfo sortInfo) {
        // PagingInfo and SortInfo are bound from request parameters; the result carries one page
        // of rows plus the total count so a paged grid can size itself.
        CountedResult<ArchiveDocumentDto> countedResult =
                documentsService.searchInArchive(form.getDocumentClassId(), form.getIndexes(), pagingInfo, sortInfo);
        DataSubmitResult<ArchiveDocumentDto> result = new DataSubmitResult<ArchiveDocumentDto>();
        result.setData(countedResult.getData());
        result.setTotal(countedResult.getTotal());
        result.setSuccess(true);
        return result;
    }

    @RequestMapping(value = "/showArchiveDocumentActionsMenu", method = RequestMethod.GET)
    @ResponseBody
    public JsonSubmitResult showArchiveDocumentActionsMenu(HttpServletRequest request) {
        Locale locale = LocaleContextHolder.getLocale();
        String json = documentsService.getArchiveDocumentsTableActionsMenuJson(locale);
        return buildJsonSubmitResult(json);
    }

    @RequestMapping(value = "/getDocumentTemplates", method = RequestMethod.GET)
    @ResponseBody
    public List<DocumentTemplateDto> getDocumentTemplates(HttpServletRequest request, @RequestParam(value = "processDefId") String processDefId) {
        return documentsService.getDocumentTemplatesForProcess(processDefId);
    }

    @RequestMapping(value = "/checkOut", method = RequestMethod.GET)
    @ResponseBody
    public SubmitResult checkOut(HttpServletRequest request, @RequestParam(value = "fileId") Long fileId) {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        // Checks the file out in the name of the session user before the confirmation is built; if
        // the service throws, no result or audit flag is produced.
        documentsService.checkOut(userId, fileId);
        SubmitResult result = new SubmitResult();
        result.setMessage(formTranslator.translateMessage(locale, "Pobrano_dokument_do_zmiany"));
        result.setSuccess(true);
        request.setAttribute("auditSuccess", Boolean.TRUE);
        return result;
    }

    @RequestMapping(value = "/undoCheckOut", method = RequestMethod.GET)
    @ResponseBody
    public SubmitResult undoCheckOut(HttpServletRequest request, @RequestParam(value = "fileId") Long fileId) {
        Locale locale = LocaleContextHolder.getLocale();
        // Unlike checkOut, no user id is passed and no audit flag is set.
        documentsService.undoCheckOut(fileId);
        SubmitResult result = new SubmitResult();
        result.setMessage(formTranslator.translateMessage(locale, "Anulowano_zmiany"));
        result.setSuccess(true);
        return result;
    }

    @RequestMapping(value = "/checkIn", method = RequestMethod.POST)
    public String checkIn(HttpServletRequest request, CheckInDocumentForm form, Model model) {
        try {
            String userId = FormUtils.getUserIdFromSession(request);
            DocumentsUploadSummary summary =
                    documentsService.checkIn(userId, form.getFile(), form.getParentFileId(), form.getDescription(), form.getComment(),
                            form.getProcessId(), form.getActivityId());
            if (!summary.hasMessages()) {
                request.setAttribute("auditSuccess", Boolean.TRUE);
            } else {
                // Unlike upload, the message list is put on the model as a list rather than joined
                // into one string.
                model.addAttribute(MESSAGE_PARAM_NAME, summary.getMessages());
            }
        } catch (UploadDocumentException e) {
            // Same untranslated message key as upload uses on failure.
            model.addAttribute(MESSAGE_PARAM_NAME, "Wystapil_blad_podczas_przesylania_dokumentow");
        }
        model.addAttribute(ACTIVITY_ID_PARAM_NAME, form.getActivityId());
        model.addAttribute(PROCESS_ID_PARAM_NAME, form.getProcessId());
        return buildRedirectToActivityLink();
    }

    @RequestMapping(value = "/showAddFromDiscForm", method = RequestMethod.GET)
    @ResponseBody
    public JsonSubmitResult showAddFromDiscForm(HttpServletRequest request, @RequestParam(value = "processId") String processId,
            @RequestParam(value = "activityId") String activityId) {
        // These three show...Form handlers follow one pattern: locale, session user, a service
        // call returning JSON, then wrapping it with success set.
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        String json = documentsService.getAddDocumentsFromDiscFormJson(processId, activityId, userId, locale);
        return buildJsonSubmitResult(json);
    }

    @RequestMapping(value = "/showAddFromArchiveForm", method = RequestMethod.GET)
    @ResponseBody
    public JsonSubmitResult showAddFromArchiveForm(HttpServletRequest request, @RequestParam(value = "processId") String processId,
            @RequestParam(value = "activityId") String activityId) {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        String json = documentsService.getAddDocumentsFromArchiveFormJson(processId, activityId, userId, locale);
        return buildJsonSubmitResult(json);
    }

    @RequestMapping(value = "/showAddFromTemplateForm", method = RequestMethod.GET)
    @ResponseBody
    public JsonSubmitResult showAddFromTemplateForm(HttpServletRequest request, @RequestParam(value = "processId") String processId,
            @RequestParam(value = "activityId") String activityId) {
        Locale locale = LocaleContextHolder.getLocale();
        String userId = FormUtils.getUserIdFromSession(request);
        String json = documentsService.getAddDocumentsFromTemplateFormJson(processId, activityId, userId, locale);
        return buildJsonSubmitResult(json);
    }

    /**
     * Builds "redirect:/ProcesActivity.do"; Spring's "redirect:" prefix turns the view name into a
     * client redirect instead of rendering a view.
     */
    private String buildRedirectToActivityLink() {
        StringBuffer link = new StringBuffer();
        link.append("redirect:");
        link.append("/");
        link.append("ProcesActivity.do");
        return link.toString();
    }
    
    /**
     * Always reports success; any failure in building the JSON happens earlier in the service
     * call.
     */
    private JsonSubmitResult buildJsonSubmitResult(String json) {
        JsonSubmitResult result = new JsonSubmitResult();
        result.setJson(json);
        result.setSuccess(true);
        return result;
    }

}
