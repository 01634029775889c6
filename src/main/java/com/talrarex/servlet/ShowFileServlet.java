/*
 * Streams a stored file, chosen by the fileId request parameter, back to the client. The file
 * record comes from the file service. When its disk file exists and is readable, the bytes pass
 * through decompression, decryption and a read-event hook, are fully buffered, and are written
 * with content type, disposition and length headers. For a logged-in user opening either of two
 * word-processing MIME types, an opened-file record keyed by file id, user and session is created
 * or has its open time refreshed. A ReadFileEventException turns the response into plain text
 * carrying its message, other exceptions are only logged, and the finally block closes every
 * stream.
 */
package com.talrarex.servlet;

import com.talrarex.database.files.OpenedFile;
import com.talrarex.database.files.OpenedFilesManager;
import com.talrarex.util.HttpHeaders;
import com.talrarex.util.Tools;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.io.FileEncodingUtils;
import com.valdador.pwfl.workflow.archiver.ZipArchiverManager;
import com.valdador.pwfl.workflow.cipher.CipherManager;
import com.valdador.pwfl.workflow.support.ReadFileEventManager;
import com.valdador.pwfl.workflow.support.exception.ReadFileEventException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Serwlet do wyswietlania plikow.
 */
public class ShowFileServlet extends HttpServlet {
	private static final long serialVersionUID = -8199364500994102894L;
	public static Logger log = Logger.getLogger(ShowFileServlet.class);

	/**
	 * When fileId is blank, or the disk file is missing or unreadable, nothing is written and the
	 * response stays empty.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		log.debug("****************************** ShowFileServlet.doGet ********************");

		String sBrowser = request.getHeader("user-agent");

		InputStream fileInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		ServletOutputStream servletOutputStream = null;
		File fFile = null;
		String processId = request.getParameter("processId");
		String activityId = request.getParameter("activityId");
		try {
			// getSession(false) does not create a session; the "username" attribute drives open
			// tracking and is handed to the read-event hook.
			HttpSession httpSession = request.getSession(false);
			String userName = (String) httpSession.getAttribute("username");

			String sFileName = null;
			String sFileId = request.getParameter("fileId");
			FileService fs = ServiceFactory.getFileService();
			if (!StringUtils.isBlank(sFileId)) {
				// The record is loaded with "documentClass" and "version" fetched; its full path
				// is where the bytes are read from, while the stored file name is used for the
				// MIME type and the download name.
				WfFile file = fs.getFile(new Long(sFileId), new String[] { "documentClass", "version" });
				String orgFileName  = file.getFileName();
				String sFilePath = file.getFullPath();
				fFile = new File(sFilePath);
				if (fFile.exists() && fFile.canRead()) {

					// The MIME type is derived from the file name through the shared map, and this
					// one value drives open tracking, both Content-Type settings and the XHTML
					// branch.
					String sMimeType = Tools.MIMETYPES_FILE_TYPE_MAP.getContentType(file.getFileName());

					if (StringUtils.isNotBlank(userName)) {
						if (sMimeType.compareTo("application/msword") == 0 || sMimeType.compareTo("application/vnd.openxmlformats-officedocument.wordprocessingml.document") == 0) {
							// Formatting and re-parsing with a millisecond pattern yields the
							// current time at millisecond precision.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
							String sSessionId = httpSession.getId();
							Date dateOfOpen = sdf.parse(sdf.format(new Date()));

							// A null result means this user has not opened the file in this
							// session, so a new record is saved; otherwise only the open time is
							// updated.
							OpenedFile openedFile = OpenedFilesManager.isOpen(Long.valueOf(sFileId), userName, sSessionId);
							if (openedFile == null) {
								openedFile = new OpenedFile();
								openedFile.setFileId(Long.valueOf(sFileId));
								openedFile.setUsername(userName);
								openedFile.setFileName(orgFileName);
								openedFile.setSessionId(sSessionId);
								openedFile.setDateOfOpen(dateOfOpen);
								OpenedFilesManager.save(openedFile);
							} else {
								openedFile.setDateOfOpen(dateOfOpen);
								OpenedFilesManager.update(openedFile);
							}
						}
					}

					if (!sMimeType.equalsIgnoreCase("application/pdf") || sBrowser.indexOf("Mac OS X") > -1 || sBrowser.indexOf("Macintosh") > -1) {
						response.setContentType(sMimeType);
					}
					response.setHeader("Content-Disposition", HttpHeaders.getContentDisposition(orgFileName, true));

					// The raw stream is wrapped in order by uncompress, decryptFile and the
					// read-event hook, so each stage receives the previous stage's output; the
					// hook may throw ReadFileEventException, which is handled below.
					fileInputStream = new FileInputStream(fFile);
					fileInputStream = ZipArchiverManager.uncompress(fileInputStream, file);		
					fileInputStream = CipherManager.decryptFile(fileInputStream, file);
					fileInputStream = ReadFileEventManager.execute(fileInputStream, file, sMimeType, processId, activityId, userName);
					
					// From here fileInputStream refers to the outermost wrapper, and the buffered
					// stream reads through it.
					bufferedInputStream = new BufferedInputStream(fileInputStream);
					response.setContentType(sMimeType);

					//jesli wyswietlamy pliku XHTML, to informujemy przegladarke 
					//jaki uzyc encoding (np. UTF-16) - inaczej nie wyswietli poprawnie znakow unicode
					if("application/xhtml+xml".equalsIgnoreCase(sMimeType)) {
						// The detected XML charset is set on the response so the browser decodes
						// multi-byte characters such as UTF-16 correctly.
						Charset xmlEncoding = FileEncodingUtils.detectXmlEncoding(bufferedInputStream);
						response.setCharacterEncoding(xmlEncoding.name());
					}

					// The whole content is read into memory so Content-Length can be set before
					// writing; a 10 MB file therefore occupies about 10 MB of heap.
					byte[] content = IOUtils.toByteArray(bufferedInputStream);
					response.setContentLength(content.length);
					servletOutputStream = response.getOutputStream();
					IOUtils.write(content, servletOutputStream);

					servletOutputStream.flush();
				} else {
					log.warn("Plik: " + sFileName + " (id: " + sFileId + " ) nie istnieje lub nie mozna go odczytac.");
				}
			}

		} catch (ReadFileEventException rfee) {
			// The hook's message becomes the plain-text body, encoded with the platform default
			// charset by getBytes().
			log.warn(rfee.getMessage());
			response.setContentType("text/plain");
			servletOutputStream = response.getOutputStream();
			
			IOUtils.write(rfee.getMessage().getBytes(), servletOutputStream);

			servletOutputStream.flush();			
		} catch (Exception e) {
			// Any other failure is only logged, so the client gets whatever was written before the
			// exception.
			log.error(e.getMessage(), e);
		} finally {
			// Each stream is closed in its own try block so a failure closing one does not skip
			// the others.
			try {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
			} catch (IOException ioe) {
				log.error(ioe.getMessage(), ioe);
			}
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException ioe) {
				log.error(ioe.getMessage(), ioe);
			}
			try {
				if (servletOutputStream != null) {
					servletOutputStream.close();
				}
			} catch (IOException ioe) {
				log.error(ioe.getMessage(), ioe);
			}
		}
	}

	/**
	 * POST is handled exactly like GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.debug("****************************** ShowFileServlet.doPost ********************");
		doGet(request, response);
	}

}
