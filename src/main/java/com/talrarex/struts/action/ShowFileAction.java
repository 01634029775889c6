/*
 * Serves a stored workflow document to the client, either by forwarding to a viewer page or by
 * streaming its decoded bytes. execute resolves a Base64 file id from the request or from
 * m_sFileId and loads the file record. It then runs the basic read-rights check and, after that,
 * the optional configurable check in checkAdditionalRights, and only then branches on the applet
 * parameter. The streaming branch unpacks, decrypts and passes the content through the read-event
 * hook, buffers it, and calls setupResponseHeader before writing any byte. Failures are turned
 * into a message forwarded to the showMessage view.
 */
package com.talrarex.struts.action;

import com.talrarex.util.Authorization;
import com.talrarex.util.HttpHeaders;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.archiver.ZipArchiverManager;
import com.valdador.pwfl.workflow.cipher.CipherManager;
import com.valdador.pwfl.workflow.support.AdditionalFileRights;
import com.valdador.pwfl.workflow.support.ReadFileEventManager;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.enhydra.shark.Shark;

/**
 * Akcja wysyłająca plik do otwarcia do klienta.
 * 
 */
public class ShowFileAction extends Action {

	public static Logger log = Logger.getLogger(ShowFileAction.class);

	/**
	 * Base64-encoded file id, used only when the request carries no fileName parameter; it is
	 * decoded the same way as the parameter.
	 */
	public String m_sFileId = null;

	public ShowFileAction() {
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		File file;
		String filePath = null;

		try {
			log.debug("*********************ShowFileAction******************");
			// getSession(false) may return null; the exception then raised by getAttribute reaches
			// the generic handler below, which shows the unexpected-error message.
			HttpSession session = request.getSession(false);
			String userName = (String) session.getAttribute("username");

			String fileId = null;
			String encodedFileId = request.getParameter("fileName");

			// The fileName request parameter takes precedence over m_sFileId; with neither, the
			// user is told the document does not exist.
			if (StringUtils.isBlank(encodedFileId)) {
				if (StringUtils.isNotBlank(m_sFileId)) {
					log.debug("Pobieram zewnętrzne id o pliku:" + m_sFileId);
					fileId = m_sFileId;
					fileId = Tools.decodeStringBase64(fileId);
				} else {
					log.info("Brak parametru fileId");
					request.setAttribute("message", MessageHelper.getMessage("Dokument_nie_istnieje") + "!");
					return mapping.findForward("showMessage");
				}
			} else {
				fileId = Tools.decodeStringBase64(encodedFileId);
			}

			// A null result from the decoder is treated like a missing id.
			if (fileId == null) {
				log.warn("Błąd podczas dekodowania fileId");
				request.setAttribute("message", MessageHelper.getMessage("Dokument_nie_istnieje") + "!");
				return mapping.findForward("showMessage");
			}

			String processId = request.getParameter("processId");
			String activityId = request.getParameter("activityId");
			FileService fs = ServiceFactory.getFileService();

			// new Long throws NumberFormatException for a decoded id that is not a number, which
			// the handler below reports as a missing document; the string array lists related
			// properties requested with the record, and documentClass is read right after.
			WfFile wfFile = fs.getFile(new Long(fileId), new String[] { "documentClass", "version" });

			DocumentClass docClass = wfFile.getDocumentClass();

			// With no document class, none of the checks or output below run and execution falls
			// through to the final showFile forward without any of the request attributes set
			// below.
			if (docClass != null) {
				// sprawdzenie czy użytkownik ma prawo odczytu pliku
				boolean hasRights = Authorization.hasRightsToReadFile(userName, Long.valueOf(fileId));
				if (!hasRights) {
					log.info("Brak praw do wyświetlenia dokumentu - użytkownik: " + userName);
					request.setAttribute("message", MessageHelper.getMessage("Brak_uprawnien"));
					return mapping.findForward("showMessage");
				}
				try {
					// Runs only after the basic rights check passes; a misconfigured checker class
					// surfaces here as IllegalArgumentException or ClassNotFoundException and is
					// reported as an unexpected error.
					boolean condition = checkAdditionalRights(userName, fileId, processId);
					if (!condition) {
						request.setAttribute("message", MessageHelper.getMessage("Nie_masz_dostepu_do_tego_pliku") + ".");
						return mapping.findForward("showMessage");
					}
				} catch (IllegalArgumentException e) {
					log.error("Podana klasa w pliku konfiguracyjnym do sprawdzania dodatkowych uprawnień musi implementować interfejs AdditionalFileRights");
					request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad") + "!");
					return mapping.findForward("showMessage");
				} catch (ClassNotFoundException e) {
					log.error("Podana klasa w pliku konfiguracyjnym do sprawdzania dodatkowych uprawnień nie istnieje. Najprawdopodobniej podana jest błędna ścieżka lub nazwa klasy.");
					request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad") + "!");
					return mapping.findForward("showMessage");
				}

				String applet = request.getParameter("applet");

				log.debug("Pobieram info o pliku o ID:" + fileId);

				if (wfFile != null) {
					Long fileSize = wfFile.getSize();
					String fileName = wfFile.getSystemFileName();
					String orgFileName = wfFile.getFileName();
					String userAgent = request.getHeader("User-Agent");
					String contentType = "";
					String sExtension = "";
					// The extension is the text after the last dot: "scan.v2.PDF" splits into
					// three parts and yields "PDF", while a name without a dot yields the whole
					// name.
					String[] sExt = orgFileName.split("[.]");
					if (sExt.length > 0) {
						sExtension = sExt[sExt.length - 1];
					}
					log.debug("Wczytano plik - id: " + fileId + " fileName: " + fileName + " orgFileName: " + orgFileName + " size: " + fileSize);

					String sPath = wfFile.getPath();
					if (!sPath.endsWith("/")) {
						sPath = sPath + "/";
					}

					filePath = wfFile.getFullPath();

					// Without the applet parameter nothing is read from disk; the viewer page only
					// gets the id, the lower-cased extension and the process and activity ids.
					if (applet == null) {
						log.debug("Wyświetlam plik (applet == null)");
						request.setAttribute("fileId", fileId);
						request.setAttribute("extension", sExtension.toLowerCase());
						request.setAttribute("processId", processId);
						request.setAttribute("activityId", activityId);
						return mapping.findForward("showFile");
					} else {
						log.debug("Pobieranie do zmiany (applet == true)");
						file = new File(filePath);
						InputStream fileInputStream = null;
						fileInputStream = new FileInputStream(file);

						// Przetwarzanie pliku tylko do celów pobierania
						fileInputStream = ZipArchiverManager.uncompress(fileInputStream, wfFile);
						fileInputStream = CipherManager.decryptFile(fileInputStream, wfFile);

						// Sprawdzanie typu MIME dla pliku
						contentType = com.talrarex.util.Tools.MIMETYPES_FILE_TYPE_MAP.getContentType(file);
						String sMimeType = contentType;

						// Dodatkowe zdarzenie wywoływane przed zapisem pliku
						fileInputStream = ReadFileEventManager.execute(fileInputStream, wfFile, sMimeType, processId, activityId, userName);

						OutputStream outputStream = response.getOutputStream();
						int j = 0;
						// Buffering the whole content in memory gives the exact length that
						// setupResponseHeader needs before the body is written.
						byte[] content = IOUtils.toByteArray(fileInputStream);
						fileInputStream.close();
						fileInputStream = new ByteArrayInputStream(content);
						setupResponseHeader(response, sExtension, orgFileName, content.length);

						// Only for Internet Explorer 7 and 8 user agents; set after
						// setupResponseHeader but still before the first byte, while headers can
						// still change.
						if (userAgent != null && (userAgent.contains("MSIE 8.0") || userAgent.contains("MSIE 7.0"))) {
							response.setHeader("Cache-Control", "public");
						}
						// Copies the buffered bytes one at a time until read returns -1 at the end
						// of the array.
						while ((j = fileInputStream.read()) != -1) {
							outputStream.write(j);
						}
						// Zamknięcie streamów odczytu i zapisu
						outputStream.flush();
						outputStream.close();
						fileInputStream.close();
						// Returning null tells Struts the response has been written and no forward
						// follows.
						return null;
					}
				}
			}
		} catch (ReadFileEventException rfee) {
			log.warn(rfee.getMessage());
			response.setContentType("text/plain");
			request.setAttribute("message", rfee.getMessage());
			return mapping.findForward("showMessage");
		} catch (NumberFormatException e) {
			log.debug("Przesłany parametr jest niepoprawny!");
			request.setAttribute("message", MessageHelper.getMessage("Dokument_nie_istnieje") + "!");
			return mapping.findForward("showMessage");
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			request.setAttribute("message", MessageHelper.getMessage("Wystapil_nieoczekiwany_blad") + "!");
			return mapping.findForward("showMessage");
		}
		return mapping.findForward("showFile");
	}

	/**
	 * Metoda odpowiedzialna za odpowiednie ustawienie nagłówków odpowiedzi w
	 * zależności od przesłanego rozszerzenia typu pliku.
	 * 
	 * @param response
	 *            - odpowiedź
	 * @param extension
	 *            - rozszerzenie pliku
	 */
	private void setupResponseHeader(HttpServletResponse response, String extension, String orgFileName, int fileSize) {
		// Matching ignores case, so "PDF" and "pdf" both select application/pdf; only the PDF
		// branch sets the content length.
		if (extension.compareToIgnoreCase("pdf") == 0) {
			// PDF
			response.setContentLength(fileSize);
			response.setContentType("application/pdf");
			response.addHeader("Accept-Header", String.valueOf(fileSize));
		} else if (extension.compareToIgnoreCase("xml") == 0) {
			// XML
			response.setContentType("application/xhtml+xml");
		} else if (extension.compareToIgnoreCase("doc") == 0) {
			// MS Word
			response.setContentType("application/msword");
		} else if (extension.compareToIgnoreCase("txt") == 0) {
			// TXT
			response.setContentType("text/plain");
		} else if (extension.compareToIgnoreCase("html") == 0) {
			// HTML
			response.setContentType("text/html");
		} else if (extension.compareToIgnoreCase("jpeg") == 0) {
			// JPEG
			response.setContentType("image/jpeg");
		} else if (extension.compareToIgnoreCase("jpg") == 0) {
			// JPG
			response.setContentType("image/jpeg");
		} else if (extension.compareToIgnoreCase("xls") == 0) {
			// MS Excel
			response.setContentType("application/vnd.ms-excel");
		} else if (extension.compareToIgnoreCase("rtf") == 0) {
			// RTF
			response.setContentType("application/rtf");
		} else {
			// Any extension not listed, including an empty one, falls back to a generic binary
			// type.
			response.setContentType("APPLICATION/OCTET-STREAM");
			response.setCharacterEncoding("ASCII");
		}
		// Content-Disposition is set for every extension and carries the original file name, not
		// the system one.
		response.setHeader("Content-Disposition", HttpHeaders.getContentDisposition(orgFileName, false));
	}

	/**
	 * Returns true when no checker class is configured; otherwise it loads the class named by the
	 * Shark property AdditionalFileRights, requires it to implement AdditionalFileRights, creates
	 * a new instance on each call and delegates to it. InstantiationException and
	 * IllegalAccessException are not caught by the inner block in execute and reach its generic
	 * handler.
	 */
	private boolean checkAdditionalRights(String username, String fileId, String processId) throws ClassNotFoundException, InstantiationException,
			IllegalAccessException {
		String additionalFileRights = org.enhydra.shark.Shark.getInstance().getProperties().getProperty("AdditionalFileRights");
		if (StringUtils.isEmpty(additionalFileRights)) {
			return true;
		}
		// A call with a process id is reported as coming from a process; without one, from the
		// archive.
		String callPlace = "process";
		if (StringUtils.isEmpty(processId)) {
			callPlace = "archive";
		}
		Class<?> cls = Class.forName(additionalFileRights);
		if (!AdditionalFileRights.class.isAssignableFrom(cls)) {
			throw new IllegalArgumentException();
		}

		AdditionalFileRights sfc = (AdditionalFileRights) cls.newInstance();
		return sfc.checkAdditionalRights(username, fileId, callPlace);
	}
}
