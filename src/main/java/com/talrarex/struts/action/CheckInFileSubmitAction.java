/*
 * Checks an uploaded file into the archive as a new version under an existing file id, then hands
 * rendering to another action. It fills a DocumentDefinition from the upload, session user and
 * form fields and passes it to the Spring-provided FileService. The outcome is reported through
 * request attributes. The form's forward value picks the process activity view or the archive
 * views.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.CheckInFileForm;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.exception.FileSizeLimitExceededException;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.SpringContext;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class CheckInFileSubmitAction extends Action {

    private static Logger log = Logger.getLogger(CheckInFileSubmitAction.class);

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        CheckInFileForm checkInForm = (CheckInFileForm) form;

        // getAttribute returns null when the session holds no "username", and that null is passed
        // on as the user name.
        String userName = (String) request.getSession().getAttribute("username");
        FormFile ff = checkInForm.getTheFile();
        Long parentFileId = checkInForm.getFileId();
        InputStream is = null;

        try {
            is = ff.getInputStream();
            FileService fs = SpringContext.getBean(FileService.class);

            DocumentDefinition fd = new DocumentDefinition();
            fd.setFileName(ff.getFileName());
            fd.setDescription(checkInForm.getDescription());
            fd.setUserName(userName);
            fd.setInputStream(is);

            fs.checkIn(fd, parentFileId, checkInForm.getComment());
            // auditSuccess is set only when checkIn returns without throwing.
            request.setAttribute("auditSuccess", true);
        } catch (Exception e) {
            log.error(e, e);
            // Only the direct cause is tested, so a size-limit exception thrown directly, or
            // nested deeper, gets the generic upload message.
            if ((e.getCause()) instanceof FileSizeLimitExceededException) {
                request.setAttribute("message", "Przekroczono_maksymalny_rozmiar_pliku.");
            } else {
                request.setAttribute("message", "Błąd wysyłania pliku");
            }
        }

        
		String forward = checkInForm.getForward();
		// The match ignores case, so "Task" also selects the process view, while null takes the
		// archive path.
		if (forward != null && forward.compareToIgnoreCase("task") == 0) {
			try {
				ProcesActivityAction procesActivityAction = new ProcesActivityAction();
				request.setAttribute("processKey", checkInForm.getProcessId());
				request.setAttribute("activityId", checkInForm.getActivityId());
				// If this call throws, the exception is discarded and control falls through to the
				// archive view with the same mapping and form.
				return procesActivityAction.execute(mapping, form, request, response);
			} catch (Exception ex) {
			}
		} 
		ShowArchiveViewsAction showArchiveViewsAction = new ShowArchiveViewsAction();
		return showArchiveViewsAction.execute(mapping, form, request, response);
    }
}
