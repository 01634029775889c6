/*
 * Creates a new document class from the submitted form. execute copies the form values onto a
 * fresh DocumentClass through prepareDocumentClass and gives it the next order number. It then
 * calls validation, which records an errorMessage and an error messageType on the first failed
 * check. Only a valid class is created and reported with a success message and audit attributes.
 * In every case the document class list for the session's user is reloaded, and the
 * showNewDocClasses view is returned.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.struts.form.AddDocClassesForm;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Directory;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.Cipher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddDocClassAction extends Action 
{
	private Logger log = Logger.getLogger(AddDocClassAction.class);
	
	public ActionForward execute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) 
	{
		HttpSession session = request.getSession(false);
		String userName = (String)session.getAttribute("username");
		
		AddDocClassesForm addDocClassesForm = (AddDocClassesForm) form;
		DocumentClassService dcs = ServiceFactory.getDocumentClassService();
		
		DocumentClass dc = new DocumentClass();
		prepareDocumentClass(dc, addDocClassesForm);
		
		DBManagement dbm = new DBManagement();
		// The order number is one above the current maximum. With no classes yet, the null maximum
		// becomes -1, so the first class gets 0; with a maximum of 4, the new class gets 5.
		Long lMaxIdx = dbm.getMaxOrderDocClass();		
		if(lMaxIdx == null){
			lMaxIdx = new Long(-1);
		}
		dc.setOrderId(lMaxIdx + 1);
		boolean validate = validation(request, dc, dcs);
		
		if(validate)
		{
			dcs.createDocumentClass(dc);
			
			request.setAttribute("message", MessageHelper.getMessage("Klasa_dokumentow_zostala_pomyslnie_dodana") + ".");
			request.setAttribute("messageType", "success");
			request.setAttribute("auditSuccess", true);
			request.setAttribute("auditExtraParam","docClassId="+dc.getId());

		}
			
		// Runs whether or not the class was created, so the view always lists the current classes.
		DocClassesAction docClassesAction = new DocClassesAction();
		List<DocumentClass> alDocClasses = docClassesAction.GetDocClasses(request, userName);
		request.setAttribute("alDocClasses", alDocClasses);
		
		return mapping.findForward("showNewDocClasses");
	}

	/**
	 * Fills the given class in place and returns that same instance; execute ignores the return
	 * value.
	 */
	public DocumentClass prepareDocumentClass(DocumentClass dc, AddDocClassesForm addDocClassesForm){

		String sExpiretionDate = "";
		
		// ustawiamy czas przechowywania zaleznie od typu okreslenia daty wygasniecia dokumentu
		if(addDocClassesForm.getExpireDocumentType().compareToIgnoreCase("dayCnt") == 0){	
			sExpiretionDate = addDocClassesForm.getDocclassExpiretion();
		}
		
		if(addDocClassesForm.getExpireDocumentType().compareToIgnoreCase("endDay") == 0){	
			// trzymaj do konkretnej daty
			sExpiretionDate = addDocClassesForm.getDocclassExpiretion2();
		}
		
		if(addDocClassesForm.getExpireDocumentType().compareToIgnoreCase("period") == 0)
		{
			// trzymaj +/-
			sExpiretionDate = addDocClassesForm.getDocclassExpiretion3();
		}
		
		// pobieramy dane o katalogu
		ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
		
		// docclassDirid
		String dirName = addDocClassesForm.getDirectoryName();
		
		// The directory field carries a directory id. A blank value leaves the class without a
		// directory, which validation then rejects.
		if(StringUtils.isNotBlank(dirName))
		{
			Long dirId = new Long(dirName);
			Directory dir = as.getDirectory(dirId);
			dc.setDirectory(dir);
		}		
		
		dc.setName(addDocClassesForm.getDocclassName());
		dc.setDescription(addDocClassesForm.getDocclassDescr());
	
		// wartosc z formularza jest w kb, musimy przeliczyc na bajty
		if(addDocClassesForm.getMaxFileSize() > 0){
			dc.setMaxFileSize(addDocClassesForm.getMaxFileSize() * 1024);
		}else{
			dc.setMaxFileSize(null);
		}
		
		dc.setExpiration(sExpiretionDate);
		
		dc.setExpirationType(addDocClassesForm.getExpireDocumentType());
		
		boolean encoding = Boolean.valueOf(addDocClassesForm.getDocclassEncoding());
		dc.setEncoding(encoding);
		boolean compressing = Boolean.valueOf(addDocClassesForm.getDocclassComperssing());
		dc.setCompressing(compressing);
		// Cipher settings are kept only when encoding is on; otherwise the algorithm is emptied
		// and the key length is set to 0.
		if(encoding){
			dc.setCipherAlgorithm(addDocClassesForm.getCipherAlgorithm());
			dc.setKeyLength(new Long(addDocClassesForm.getKeyLenght()));
		}else{
			dc.setCipherAlgorithm("");
			dc.setKeyLength(new Long("0"));
		}

		// Indexing is enabled only by the exact, case-sensitive string true.
		dc.setIndexing("true".equals(addDocClassesForm.getDocclassIndexing()));
		
		return dc;
	}
	
	/**
	 * Checks run in order and stop at the first failure: a name is present, a directory is chosen,
	 * the key length is within the platform limit when encoding, and the name is not already in
	 * use.
	 */
	public boolean validation(HttpServletRequest request, DocumentClass dc, DocumentClassService dcs)
	{
		if (StringUtils.isBlank( dc.getName() ))
		{
			request.setAttribute("errorMessage", MessageHelper.getMessage("Prosze_podac_nazwe_dla_klasy_dokumentow") + "." );
			request.setAttribute("messageType", "error");
			return false;
		}	
		
		if (dc.getDirectory() == null)
		{
			request.setAttribute("errorMessage", MessageHelper.getMessage("Prosze_wybrac_katalog_dla_klasy_dokumentow") + ".");
			request.setAttribute("messageType", "error");
			return false;
		}
		
		if(dc.isEncoding())
		{
			try
			{
				// getMaxAllowedKeyLength reports the largest key the installed cryptography policy
				// permits for this algorithm. It throws NoSuchAlgorithmException for a name that
				// is not a valid transformation. For example, a limit of 128 rejects a requested
				// 256-bit key.
				Long maxKeySize=new Long(Cipher.getMaxAllowedKeyLength(dc.getCipherAlgorithm()));
				if(dc.getKeyLength()>maxKeySize)
				{
					log.error("Polityka prywatności zezwala na klucz o maksymalnej wartości "+maxKeySize+"bit dla algorytmu "+dc.getCipherAlgorithm());
					request.setAttribute("errorMessage", MessageHelper.getMessage("Polityka_prywatnosci_zezwala_na_klucz_o_maksymalnej_wartosci")+" "+maxKeySize+" bit. "+MessageHelper.getMessage("Skontaktuj_sie_z_producentem_systemu_w_celu_uzyskania_szczegolowych_informacji")+".");
					request.setAttribute("messageType", "error");
					return false;
				}
				
			}
			catch (NoSuchAlgorithmException e)
			{
				request.setAttribute("errorMessage", MessageHelper.getMessage("Wybrany_algorytm_jest_nieprawidlowy") + ".");
				request.setAttribute("messageType", "error");
				log.error(e.getMessage(),e);
				return false;
			}

		}
		
		DocumentClass existing = dcs.getDocumentClass( dc.getName() );
		// A class with the same name counts as a clash unless it has the same id as the class
		// being checked.
		if (existing != null && !existing.getId().equals( dc.getId() ))
		{
			request.setAttribute("errorMessage", MessageHelper.getMessage("Klasa_dokumentow_o_podanej_nazwie_juz_istnieje") + ".");
			request.setAttribute("messageType", "error");
			return false;
		}
		
		return true;
	}	
}
