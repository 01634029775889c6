/*
 * Handles a multipart upload of one file into a document class, either straight into the archive
 * or attached to a process activity. The mode is chosen by whether both activityId and processKey
 * are present. execute checks the session, the user's release right and the Struts transaction
 * token, and validates the form. It then parses the index string with readIndexes, builds a
 * DocumentDefinition, stores the document and runs the class actions for the matching new-document
 * event. Every outcome is passed as a success flag and message to redirect, which hands the
 * request to the archive view or the process activity screen.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.StrutsUploadForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.Tools;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.exception.FileSizeLimitExceededException;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.CoreServiceFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Akcja do realizowania zadan uploadu pliku do archwiwum dokumentow
 */
public class UploadFileAction extends DispatchAction {
	/**
	 * Shared by the static redirect helper as well as by execute.
	 */
	static public Logger log = Logger.getLogger(UploadFileAction.class);

	/**
	 * Overriding execute replaces DispatchAction's parameter-based dispatch, so every request
	 * mapped here runs this method.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// getSession(false) never creates a session; a missing session or missing username sends
		// the user to "disconnect".
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute("username") == null)
			return mapping.findForward("disconnect");
		String sUserName = (String) session.getAttribute("username");

		log.debug("******************************UploadFileAction********************");

		// These are declared before the try so the final redirect always has values; a failure
		// before the mode is decided leaves bArchiveRelease false and routes to the process
		// branch.
		boolean bArchiveRelease = false;
		StringBuffer ufMessage = new StringBuffer();
		Boolean success = false;
		String activityId = "";
		String processKey = "";
		try {
			StrutsUploadForm uploadForm = (StrutsUploadForm) form;

			String sValues = uploadForm.getValues();

			if (sValues != null) {
				sValues = Tools.decodeUTF8String(sValues);
			}
			log.debug("uploadForm = " + uploadForm);

			activityId = uploadForm.getActivityId();
			processKey = uploadForm.getProcessKey();

			log.debug("uploadForm = " + uploadForm);
			log.debug("activityId: " + activityId + " processKey:" + processKey);

			String rightType = null;

			// Both keys must be non-null and non-empty for process mode; anything else falls back
			// to archive mode and the "archive" right.
			if (activityId != null && processKey != null && activityId.compareTo("") != 0 && processKey.compareTo("") != 0) {
				bArchiveRelease = false;
				rightType = "process";
			} else {
				bArchiveRelease = true;
				rightType = "archive";
			}
			log.debug("bArchiveRelease:" + bArchiveRelease);

			String docClassId = uploadForm.getDocclassId();

			// Long.valueOf throws NumberFormatException for a null or non-numeric id, which the
			// outer catch turns into the generic error message.
			DocumentClass dc = ServiceFactory.getDocumentClassService().get(Long.valueOf(docClassId));
			
			try {
				// IllegalAccessException is not a ServiceException, so it skips the inner handler
				// and ends in the outer catch with the generic message.
				if (!authorizeUploadDocument(sUserName, Long.valueOf(docClassId), rightType))
					throw new IllegalAccessException("User [" + sUserName + "] has not right to upload document from" + rightType
							+ ".");
 
				// An invalid token, such as one from a refreshed page resubmitting the form, skips
				// the upload entirely; success stays false, the message stays empty and the method
				// falls through to the final redirect.
				if (!isTokenValid(request, true)) {
					log.debug("Blad : Token niepoprawny - prawdopodobnie resubmit formy (refresh )");
				} else {
					resetToken(request);
					// validateForm reports problems as a non-empty string; any text returns early
					// without storing anything.
					String message = uploadForm.validateForm();
					if (!message.equals("")) {
						ufMessage.append(message);
						return redirect(bArchiveRelease, mapping, form, request, response, processKey, activityId,
								success, ufMessage);
					}

					FileService fs = SpringContext.getBean(FileService.class);
					
					// Raw index values are strings keyed by index id; the file service converts
					// them to the types declared by the document class.
					Map<Long, Object> documentFormIdxs = readIndexes(sValues);
					documentFormIdxs = fs.convertIndexTypes(documentFormIdxs, Long.valueOf(docClassId));
					
					// A checked HTML checkbox submits "on"; any other value or no value means a
					// normal save.
					boolean saveAsNewVersionIfPossible = uploadForm.getAsNewVersion() != null
							&& uploadForm.getAsNewVersion().equals("on");
					String sFileName = uploadForm.getTheFile().getFileName();
					
					DocumentService ds = ServiceFactory.getDocumentService();
					DocumentDefinition fd = new DocumentDefinition();
					fd.setDocumentClassId(Long.valueOf(docClassId));
					fd.setFileName(sFileName);
					fd.setDescription(uploadForm.getDescription());
					fd.setUserName(sUserName);
					fd.setInputStream(uploadForm.getTheFile().getInputStream());
					fd.setIndexes(documentFormIdxs);
					fd.setSaveAsNewVersion(saveAsNewVersionIfPossible);
					
					DocumentClassActionService dcActionService = CoreServiceFactory.getDocumentClassActionService();
					if (bArchiveRelease) {
						WfDocument file = ds.addDocument(fd);
						dcActionService.executeArchiveActions(file, DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
					} else {
						// Process and activity ids are set before addDocument so the stored
						// document is linked to the activity when the process actions run.
						fd.setProcessId(processKey);
						fd.setActivityId(activityId);
						WfDocument file = ds.addDocument(fd);
						dcActionService.executeProcessActions(file, DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS, processKey,
								activityId);
					}
					log.debug("Trying commit transaction");
					log.debug("Commit transaction OK");
					String sDocClassName = dc.getName();
					// success becomes true only after the document is added and its class actions
					// finish without throwing.
					success = true;
					ufMessage.append(		MessageHelper.getMessage("Plik") + ": " + sFileName + " "
									+ MessageHelper.getMessage("pomyslnie_dodany_do_klasy_dokumentow") + " " + sDocClassName);
				}
			} catch (ServiceException e) {
				// Only a size-limit cause gets its own message, with the class limit shown in
				// kilobytes (5242880 becomes 5120); any other ServiceException is rethrown to the
				// outer catch.
				if (e.getCause() instanceof FileSizeLimitExceededException) {
					ufMessage.append(MessageHelper.getMessage("Przekroczono_maksymalny_rozmiar_pliku",
							dc.getMaxFileSize() / 1024));
				} else
					throw e;
			}
		} catch (Exception e) {
			// Appended to whatever the message already holds, then the stack trace is logged.
			ufMessage.append(MessageHelper.getMessage("Blad_przesylania_dokumentu") + ".");
			log.error(e.getLocalizedMessage(), e);
		}
		return redirect(bArchiveRelease, mapping, form, request, response, processKey, activityId, success, ufMessage);
	}

	/**
	 * Helper method to read indexes stored as string and return as map. <br/>
	 * Input format is <<code>form_id1</code>=<code>indexValue1</code>> "&"<code>form_id2</code>=<code>indexValue2</code>>
	 * "&" ...
	 * 
	 * @param sValues
	 *            input string
	 * @return Map of indexes and values
	 */
	private Map<Long, Object> readIndexes(String sValues) {
		// Input "5%3Dabc%266%3Dxyz" yields {5="abc", 6="xyz"}.
		Map<Long, Object> map = new HashMap<Long, Object>();

		try {
			if (StringUtils.isNotBlank(sValues)) {
				String[] sSet, sSets = null;
				// URLEncoder turns "&" into "%26" and "=" into "%3D", so pairs and key/value
				// halves are split on those encoded forms.
				sSets = sValues.split(java.net.URLEncoder.encode("&", "UTF-8"));

				for (int i = 0; i < sSets.length; i++) {
					sSet = sSets[i].split(java.net.URLEncoder.encode("=", "UTF-8"));
					// A pair without a value, such as "5%3D", splits to one element because
					// trailing empty strings are dropped, so it is skipped; a non-numeric key
					// throws NumberFormatException up to execute.
					if (sSet.length > 1) {
						map.put(Long.valueOf(sSet[0]), sSet[1]);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage(), e);
		}
		return map;
	}

	/**
	 * Authorizes, if user can upload file.
	 * 
	 * @param userId
	 *            user name
	 * @param documentClassId
	 *            id of the document class
	 * @param type
	 *            right type ("process" or "archive")
	 * @return true if the user may upload the document
	 */
	private boolean authorizeUploadDocument(String userId, Long documentClassId, String type) {

		java.sql.Connection connection = null;
		try {
			connection = DBUtils.connectToDB();
			// For class 12 in process mode the checked right is
			// "System.Archive.DocClasses.12.release.process".
			int right = Authorization.checkRight(connection, "System.Archive.DocClasses." + documentClassId + ".release." + type, userId,
					false, false);
			// Results 0 and 1 grant the upload; every other result, and any exception, denies it.
			if (right == 0 || right == 1) {
				return true;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		} finally {
			// Runs on every path, including the early returns, so the connection is always handed
			// back.
			DBUtils.closeConnection(connection);
		}
		return false;
	}

	/**
	 * Method to finish upload action in proper places.
	 */
	private static ActionForward redirect(boolean bArchiveRelease, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response, String processKey, String activityId, boolean success,
			StringBuffer ufMessage) {
		// In archive mode a fresh ShowArchiveViewsAction opens on the "release" tab and shows the
		// message, styled "success" or "error".
		if (bArchiveRelease) {
			ShowArchiveViewsAction showArchiveViewsAction = new ShowArchiveViewsAction();
			showArchiveViewsAction.m_bDefaultTab = true;
			showArchiveViewsAction.m_sDefaultTab = "release";
			showArchiveViewsAction.m_sMessage = ufMessage.toString();

			showArchiveViewsAction.m_sMessageType = success ? "success" : "error";
			log.debug("message: " + ufMessage.toString());
			if (success) {
				// auditSuccess is set only on success in both branches.
				request.setAttribute("auditSuccess", true);
			}
			return showArchiveViewsAction.execute(mapping, form, request, response);
		} else {
			try {
				// In process mode the activity screen reads its ids from request attributes; if
				// building that screen throws, the user is sent to "welcome" instead.
				request.setAttribute("activityId", activityId);
				request.setAttribute("processId", processKey);
				ProcesActivityAction procesActivityAction = new ProcesActivityAction();
				if (success) {
					request.setAttribute("auditSuccess", true);
				}
				return procesActivityAction.execute(mapping, form, request, response);
			} catch (Exception e) {
				log.debug("Exception:" + e.getMessage());
				return mapping.findForward("welcome");
			}
		}
	}

}
