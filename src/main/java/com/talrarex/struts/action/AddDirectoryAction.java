/*
 * Handles a request to add a directory on an archive device, either at the top level or inside an
 * existing directory. execute reads the request parameters and looks up the parent directory and
 * the device. It then runs validateForm, which leaves an error or success messageType and a
 * message on the request. A Directory is built and created only when validation passes. Whatever
 * the outcome, the full directory list is loaded into the request and the showNewDirectories view
 * is returned.
 */
package com.talrarex.struts.action;

import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;

public class AddDirectoryAction extends Action
{
	private static Logger log = Logger.getLogger(AddDirectoryAction.class);

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		String directoryName = request.getParameter("directoryName");
		String directorySize = request.getParameter("directorySize");
		String directoryTreshold = request.getParameter("directoryTreshold");
		String rootDirectory = request.getParameter("rootDirectory");
		String deviceId = request.getParameter("deviceName");

		ArchiveStorageService as = ServiceFactory.getArchiveStorageService();

		Directory rootDir = null;
		// The parent directory is optional; an empty parameter leaves rootDir null, so the new
		// directory sits directly on the device.
		if (!StringUtils.isEmpty(rootDirectory))
		{
			rootDir = as.getDirectory(new Long(rootDirectory));
		}

		// Without a device no validation runs, and only the choose-device error is reported.
		if (StringUtils.isNotBlank(deviceId))
		{
			Device device = as.getDeviceById(new Long(deviceId));

			boolean valid = validateForm(request, directoryName, directorySize, directoryTreshold, rootDir, device, as);
			if (valid)
			{
				Directory directory = new Directory();
				directory.setDevice(device);
				directory.setRootDir(rootDir);
				directory.setDirectoryName(directoryName);
				// Size and threshold are parsed again here; validateForm has already rejected
				// values that do not parse.
				long size = new Long(directorySize);
				directory.setDirectorySize(size);
				directory.setDirectoryThreshold(new Long(directoryTreshold));
				try {
					as.createDirectory(directory);
					request.setAttribute("message", MessageHelper.getMessage("Katalog_zostal_pomyslnie_dodany") + ".");
					request.setAttribute("auditSuccess", true);
					request.setAttribute("auditExtraParam","directoryId="+directory.getId());
				} catch (Exception e) {
					// A failure in createDirectory is logged and its message shown, replacing the
					// success messageType that validateForm left.
					log.error(e, e);
					request.setAttribute("messageType", "error");
					request.setAttribute("message", e.getMessage());
				}
				
			}
		}
		else {
			request.setAttribute("messageType", "error");
			request.setAttribute("message", MessageHelper.getMessage("Prosze_wybrac_urzadzenie") + ".");
		}
		
		// Runs after both success and failure, so the view always gets the current list. The
		// device association is fetched by join, so each directory's device is loaded with it.
		DetachedCriteria dc = DetachedCriteria.forClass(Directory.class);
		dc.setFetchMode("device", FetchMode.JOIN);
		List<Directory> dirs = as.findDirectoriesByCriteria(dc);
		request.setAttribute("alDirectories", dirs);

		return mapping.findForward("showNewDirectories");

	}

	private boolean validateForm(HttpServletRequest request, String name, String size, String treshold, Directory rootDir, Device device, ArchiveStorageService as)
	{
		// Preset to error so that every early return below leaves it in place; it becomes success
		// only at the end.
		request.setAttribute("messageType", "error");

		if (StringUtils.isBlank(name))
		{
			request.setAttribute("message", MessageHelper.getMessage("Prosze_podac_nazwe_katalogu") + ".");
			return false;
		}
		
		if (device == null)
		{
			request.setAttribute("message", MessageHelper.getMessage("Wybrane_urzadzenie_nie_istnieje_juz_w_systemie") + ".");
			return false;
		}
		
		// The name is appended straight to the device path. With a parent, the parent's path, a
		// separator and the name are joined and then normalized.
		String dirPath = device.getDevicePath() + name;
		if( rootDir != null)
		{
			dirPath = FilenameUtils.normalize( (as.getDirectoryPath( rootDir ) + File.separator + name));
		}
		
		// Rejected when anything already exists at that path on the file system.
		if(new File(dirPath).exists()){
			request.setAttribute("message", MessageHelper.getMessage("Katalog_o_podanej_nazwie_juz_istnieje_dla_wybranego_urzadzenia") + ". ");
			return false;
		}

		long dirSize = 0;
		try
		{
			dirSize = new Long(size);
		}
		catch (NumberFormatException e)
		{
			log.error(e.getMessage(), e);
			request.setAttribute("message", MessageHelper.getMessage("Niepoprawna_wartosc_rozmiaru_katalogu") + ".");
			return false;
		}

		// sprawdzamy czy dostepna przestrzen nie jest mniejsza niz rozmiar
		// wstawianego katalogu
		if (device.getDeviceFreeSpace() < dirSize)
		{
			request.setAttribute("message", MessageHelper.getMessage("Brak_miejsca_na_wskazanym_urzadzeniu") + ".");
			return false;
		}
		
		
		try
		{
			// The threshold is parsed only to check that it is a number; the value is discarded
			// and parsed again in execute.
			new Long(treshold);
		}
		catch (NumberFormatException e)
		{
			log.error(e.getMessage(), e);
			request.setAttribute("message", MessageHelper.getMessage("Niepoprawna_wartosc_progu_przepelnienia") + ".");
			return false;
		}

		request.setAttribute("messageType", "success");

		return true;
	}

}
