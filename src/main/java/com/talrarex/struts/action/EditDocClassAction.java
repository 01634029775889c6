/*
 * Prepares the edit screen for one document class. It loads the class named by the docClassId
 * request parameter and copies its settings into the AddDocClassesForm. It puts the list of all
 * archive directories and the filled form on the request, then forwards to showChangeDocClass.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.AddDocClassesForm;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EditDocClassAction extends Action {

    public static Logger log = Logger.getLogger(EditDocClassAction.class);

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        log.debug("EditDocClassAction.");

        AddDocClassesForm addDocClassesForm = (AddDocClassesForm) form;

        // The id is parsed as a Long when the class is loaded, so a missing or non-numeric
        // parameter throws NumberFormatException before the form is touched.
        String docClassId = request.getParameter("docClassId");

        // create services
        DocumentClassService dcs = ServiceFactory.getDocumentClassService();
        // get document class
        DocumentClass dc = dcs.get(new Long(docClassId), new String[]{"directory"});

        log.debug("EditDocClassAction:" + docClassId);

        addDocClassesForm.setDocclassId(dc.getId().toString());
        addDocClassesForm.setDocclassName(dc.getName());
        addDocClassesForm.setDocclassDescr(dc.getDescription());
        if (dc.getMaxFileSize() != null) {
            // The stored size is divided by 1024 for display, e.g. 2097152 becomes 2048; when no
            // size is stored the form keeps whatever value it already had.
            addDocClassesForm.setMaxFileSize(dc.getMaxFileSize() / 1024);
        }
        // Boolean flags go into the form as the strings "true" or "false".
        addDocClassesForm.setDocclassEncoding(String.valueOf(dc.isEncoding()));
        addDocClassesForm.setDocclassComperssing(String.valueOf(dc.isCompressing()));
        // The directoryName field receives the directory's id as text, not a name.
        addDocClassesForm.setDirectoryName(dc.getDirectory().getId().toString());
        addDocClassesForm.setCipherAlgorithm(dc.getCipherAlgorithm());
        addDocClassesForm.setDocclassIndexing(String.valueOf(dc.isIndexing()));

        // A missing key length is shown as an empty string.
        if (dc.getKeyLength() == null) {
            addDocClassesForm.setKeyLenght("");
        } else {
            addDocClassesForm.setKeyLenght(dc.getKeyLength().toString());
        }
        log.debug("EditDocClassAction: OK1");


        String sExpiretionDate = "";
        sExpiretionDate = dc.getExpiration();

        // The single expiration value goes to one of three form fields chosen by the expiration
        // type, compared ignoring case: dayCnt fills the first, endDay the second and period the
        // third. Any other type fills none of them, though the type itself is still stored below.
        if (dc.getExpirationType().compareToIgnoreCase("dayCnt") == 0) {
            addDocClassesForm.setDocclassExpiretion(sExpiretionDate);
        }
        if (dc.getExpirationType().compareToIgnoreCase("endDay") == 0) {
            addDocClassesForm.setDocclassExpiretion2(sExpiretionDate);
        }
        if (dc.getExpirationType().compareToIgnoreCase("period") == 0) {
            addDocClassesForm.setDocclassExpiretion3(sExpiretionDate);
        }
        addDocClassesForm.setExpireDocumentType(dc.getExpirationType());
        log.debug("EditDocClassAction: OK2");

        ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
        List<Directory> dirs = as.getAllDirectories();

        // The directory list is fetched on every call and exposed as alDirectories, and the form
        // is also stored under addDocClassesForm explicitly.
        request.setAttribute("alDirectories", dirs);
        request.setAttribute("addDocClassesForm", addDocClassesForm);

        log.debug("EditDocClassAction: OK3");
        return mapping.findForward("showChangeDocClass");
    }
}
