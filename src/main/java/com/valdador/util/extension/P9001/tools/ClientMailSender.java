/*
 * Sends one templated mail to a list of recipients, with the variables of a workflow process
 * available to the template. The constructor does all lookups up front: user names become e-mail
 * addresses, a document template name becomes a template path, and the process context is copied
 * as strings. Callers may then replace recipients or attachments, or merge extra variables, before
 * calling sendMessages. That method builds the content and hands it to the mail sender in one
 * call.
 */
package com.valdador.util.extension.P9001.tools;

import com.talrarex.database.DocumentTemplateTable;
import com.valdador.cuf.mail.MailConfiguration;
import com.valdador.cuf.mail.MailSender;
import com.valdador.cuf.mail.SystemMailConfiguration;
import com.valdador.cuf.mail.TemplateMailContent;
import com.valdador.cuf.util.CufComponentFactory;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ClientMailSender {
	
	private static Logger log = Logger.getLogger(ClientMailSender.class);
	/**
	 * Taken once per instance from the system-wide mail configuration, and used for every send.
	 */
	private MailConfiguration mailConfiguration = SystemMailConfiguration.getInstance();
	private String sSubject;
	private String sTemplatePath;
	private String sProcessId;
	/**
	 * Starts as an empty list, so a mail without attachments needs no setter call.
	 */
	private List<String> lAttachmentPaths = new ArrayList<String>();
	private List<String> lMailAdresses = null;
	private Map<String, String> mMailValues = null;	
	

	/**
	 * Replaces the addresses resolved from user ids in the constructor; the given strings are used
	 * directly as recipients.
	 */
	public void setiMailAdresses(List<String> iMailAdresses) {
		this.lMailAdresses = iMailAdresses;
	}


	public void setlAttachmentPaths(List<String> lAttachmentPaths) {
		this.lAttachmentPaths = lAttachmentPaths;
	}


	/**
	 * Merges into the process values loaded by the constructor, so an extra key with the same name
	 * as a process variable overrides it; a null map leaves the values unchanged.
	 */
	public void setmExtraMailValues(Map<String, String> mExtraMailValues) {
		if(mExtraMailValues != null) {
			for(String sKey : mExtraMailValues.keySet()) {
				this.mMailValues.put(sKey, mExtraMailValues.get(sKey));
			}
		}
	}
	

	/**
	 * @param sSubject - temat wiadomości
	 * @param sTemplateTableMailName - nazwa szablonu dla wiadomości mailowej
	 * @param sProcessId - id procesu, na którym uruchamiana jest akcja
	 * @throws Exception 
	 */
	public ClientMailSender(List<String> iUserIds, 
			String sSubject, String sTemplateTableMailName, String sProcessId) throws Exception {
		log.debug("Rozpoczynam konstruowanie obiektu");
		this.sSubject = sSubject;
		this.sProcessId = sProcessId;
		this.lMailAdresses = getEmailsByUsersIds(iUserIds);
		this.sTemplatePath = getPathByDocumentTemplateTableName(sTemplateTableMailName);
		this.mMailValues = getmMailValuesFormProcess(sProcessId);
	}
	
	/**
	 * User names with no matching user are skipped, so the result can be shorter than the input,
	 * or empty.
	 */
	private static List<String> getEmailsByUsersIds(List<String> userIds) { 
		List<String> usersMails = new ArrayList<String>();
		UserFinder userFinder = FinderFactory.getUserFinder();
		User user;
		for (String userId : userIds) {
			user = userFinder.findByUserName(userId);
			if (user != null) { 
				usersMails.add(user.getEmail()); 
			}
		}
		return usersMails;
	}
	
	/**
	 * Fails construction with a checked exception when no template has the given name, instead of
	 * leaving the path unset.
	 */
	private String getPathByDocumentTemplateTableName(String documentTeamplateTableName) throws Exception {
		DocumentTemplateService documentTemplateService = ServiceFactory.getDocumentTemplateService();
		DocumentTemplateTable dtt = documentTemplateService.getByName(documentTeamplateTableName);
		if (dtt != null) {
			return dtt.getTemplatePath();
		} else {
			throw new Exception("Szablon o nazwie " + documentTeamplateTableName + " nie istnieje");
		}
	}
	
	private Map<String, String> getmMailValuesFormProcess(String sProcessId) {
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String,Object> mObjectProcessMap = processService.getProcessContext(sProcessId);
		Map<String,String> mStringProcessMap = parseToMapStringValues(mObjectProcessMap);
		return mStringProcessMap;
	}
	
	private void logMailValues() {
		log.debug("sSubject: " + this.sSubject);
		log.debug("sTemplatePath: " + this.sTemplatePath);
		log.debug("sProcessId: " + this.sProcessId);
		log.debug("sSubject: " + this.sSubject);
		logListValues("lAttachmentPaths", this.lAttachmentPaths);
		logListValues("iMailAdresses", this.lMailAdresses);
	}
	
	private void logListValues(String sName, List<String> lToDisplay) {
		if(lToDisplay == null) {
			log.debug(sName + ": null");
		} else {
			StringBuffer sbLogResult = new StringBuffer(sName + ": "); 
			for (String value : lToDisplay) {
				sbLogResult.append(" " + value);
			}
			log.debug(sbLogResult.toString());
		}
	}
	
	/**
	 * Each value becomes its toString form and null values stay null, e.g. an Integer 5 becomes
	 * "5", since the template variables are held as strings.
	 */
	public static Map<String, String> parseToMapStringValues(Map<String, Object> toParse) {
		Map<String, String> result = new HashMap<String, String>();
		String id;
		for (String key : toParse.keySet()) {
			id = key;
			result.put(id, toParse.get(key) != null ? toParse.get(key).toString() : null);
		}		
		
		return result;
	}
	
	
	
	/**
	 * Builds the content from the current fields, so setter calls made after construction take
	 * effect here.
	 */
	public void sendMessages() throws Exception {
		log.debug("Rozpoczynam wysyłanie wiadomości");
		logMailValues();
		try {
			log.debug("Rozpoczyname wysyłanie wiadomości");
			TemplateMailContent content = new TemplateMailContent();

			content.setAttachments(lAttachmentPaths);
			content.setSubject(sSubject);
			content.setTemplatePath(sTemplatePath);
			content.setVariables(mMailValues);
			MailSender mailSender = CufComponentFactory.getMailSender();
			mailSender.send(mailConfiguration, content, lMailAdresses);
			log.debug("Wiadomoci zostały wysłane");
		} catch (Exception ex) {
			log.error("Nie poiodło się wysyłanie wiadomości");
			log.error(ex.getMessage(),ex);
			//Błąd jest tylko logowany, wyjątek nie jest rzucany dalej
		}
	}

}
