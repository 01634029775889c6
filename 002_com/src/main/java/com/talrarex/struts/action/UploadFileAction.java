/*
 * Stores a file uploaded through a Struts form as a document, either directly in the archive or
 * attached to a workflow process activity, and then shows the view the user came from. execute
 * checks the session and the form token, builds a DocumentDefinition from the form and the decoded
 * index values, adds the document, and fires the archive or process actions for the new document.
 * Every path after the session check, including validation errors and caught exceptions, ends in
 * redirect. redirect runs either the archive view action or the process activity action with a
 * success or error message.
 */
package com.talrarex.struts.action;

import com.talrarex.struts.form.StrutsUploadForm;
import com.talrarex.util.Tools;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.CoreServiceFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

/*  
Klasa obslugujaca upload pliku na serwer.
*/

public class UploadFileAction extends DispatchAction
{
  public static Logger log = Logger.getLogger(UploadFileAction.class);
  public ActionForward execute(
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response)
  {
	  // getSession(false) does not create a session. A request with no session or no logged-in
	  // username is sent to "disconnect" before the form is read.
	  HttpSession sess = request.getSession(false);
      if (sess == null || sess.getAttribute("username") == null)
      {
          return mapping.findForward("disconnect");
      }
  
      String sUserName = (String) sess.getAttribute("username");
	  
	  log.debug("******************************UploadFileAction********************");
	  // These values are declared outside the try block so that the final redirect can still use
	  // them after an exception.
	  boolean bArchiveRelease = false;
	  StringBuffer ufMessage = new StringBuffer(); 
	  Boolean success = false;
	  String activityId="";
	  String processKey = "";
	  try{
		  StrutsUploadForm uploadForm = (StrutsUploadForm) form;
		  String docClassId  = uploadForm.getDocclassId();
		  String sValues = uploadForm.getValues();
		  if (sValues != null)
			  sValues = Tools.decodeUTF8String(sValues);

          log.debug("uploadForm = "+uploadForm);
		  activityId = uploadForm.getActivityId();
		  processKey = uploadForm.getProcessKey();
          log.debug("uploadForm = "+uploadForm);
	      log.debug("activityId: "+activityId+" processKey:"+processKey);
		  // A missing or empty activity id or process key means the upload came from the archive
		  // release tab rather than from a process activity.
		  if (activityId==null||processKey==null
	      		|| activityId.compareTo("")==0 || processKey.compareTo("")==0	)
	      		bArchiveRelease=true;
		  log.debug("bArchiveRelease:"+bArchiveRelease);
		  // The Struts transaction token blocks a repeated submit, for example after a page
		  // refresh. When the token is invalid, nothing is stored and the redirect gets success
		  // false with an empty message.
		  if (isTokenValid(request, true /*reset token*/)) 
		  {
		  	resetToken(request);
		  	// A non-empty validation message ends the request here, before any service is called.
		  	String message = uploadForm.validateForm();
		  	if (!message.equals("")) 
		  	{
		  		ufMessage.append(message);
		  		return redirect(bArchiveRelease, mapping, form, request, response, processKey, activityId, success, ufMessage);
		  	}

		  	FileService fs = (FileService) SpringContext.getBean(FileService.class);
		  	Map<Long,Object> documentFormIdxs = readIndexes(sValues); // mapa wartosci indeksow dokumentu z formatki
		  	// docClassId is parsed as a Long here and again below. A non-numeric id throws
		  	// NumberFormatException, which the catch block at the end turns into the generic
		  	// upload error message.
		  	documentFormIdxs = fs.convertIndexTypes(documentFormIdxs,new Long(docClassId) );
		  	// Only the checkbox value "on" asks for the file to be saved as a new version.
		  	boolean saveAsNewVersionIfPossible = uploadForm.getAsNewVersion()!=null&&uploadForm.getAsNewVersion().equals("on");
		    String sFileName = uploadForm.getTheFile().getFileName();
		
		    DocumentClass dc = (DocumentClass)ServiceFactory.getDocumentClassService().get(new Long(docClassId));
		    DocumentService ds = ServiceFactory.getDocumentService();
		    DocumentDefinition fd = new DocumentDefinition();
		
		    fd.setDocumentClassId(new Long(docClassId));
		    fd.setFileName(sFileName);
		    fd.setDescription(uploadForm.getDescription());
		    fd.setUserName(sUserName);
		    fd.setInputStream(uploadForm.getTheFile().getInputStream());
		    fd.setIndexes(documentFormIdxs);
		    fd.setSaveAsNewVersion(saveAsNewVersionIfPossible);
		    DocumentClassActionService dcActionService = CoreServiceFactory.getDocumentClassActionService();
		    // Both branches add the document the same way. The process branch also records the
		    // process and activity ids, and it fires the process-event actions instead of the
		    // archive-event actions.
		    if (bArchiveRelease){
		    	WfDocument file = ds.addDocument(fd);
		        dcActionService.executeArchiveActions(file, DocumentEventTypes.NEW_DOCUMENT_IN_ARCHIVE);
		    }
		    else{
		    	fd.setProcessId(processKey);
		    	fd.setActivityId(activityId);
		    	WfDocument file = ds.addDocument(fd);
		    	dcActionService.executeProcessActions(file, DocumentEventTypes.NEW_DOCUMENT_IN_PROCESS, processKey, activityId);
            }
		    log.debug("Trying commit transaction");
		    log.debug("Commit transaction OK");
		    // The document class loaded earlier is used only for its name in the success message.
		    String sDocClassName = dc.getName();
		    success = true;
		    ufMessage.append(""+
		    		   MessageHelper.getMessage("Plik")+": "
		    		   + sFileName + " "
		    		   + MessageHelper.getMessage("pomyslnie_dodany_do_klasy_dokumentow")+" "
		    		   + sDocClassName
		    		   );
		  } 
		  else 
		  {
		      log.debug("Blad : Token niepoprawny - prawdopodobnie resubmit formy (refresh )");
		  }
	  }
	  catch(Exception e)
	  {
		  // Every exception raised in the try block ends here with success still false, so the
		  // user sees the generic error text and the details go to the log.
		  ufMessage.append(MessageHelper.getMessage("Blad_przesylania_dokumentu")+".");
		  log.error(e.getLocalizedMessage(),e);
	  }
	  return redirect(bArchiveRelease, mapping, form, request, response, processKey, activityId, success, ufMessage);
      
 }
 
 /**
  * Metoda odczytuje sformatowane wartosci indeksow.
  * Format wartosci: <indexId0>=<indexValue0>&<indexId1>=<indexValue1>,
  * przy czym separatory '=' i '&' sa zakodowane URL.
  * Zwracana mapa ma klucze <indexId>, a wartosci <indexValue>
  */
 private Map<Long,Object> readIndexes(String sValues)
 {
	 String sSet[] = null;
	 String sDval[] = null; 
	 Map<Long,Object> map = new HashMap<Long, Object>();
	 try{
		 // A null or blank string yields an empty map.
		 if(StringUtils.isNotBlank(sValues))
		 {
			 // The separators are matched in URL-encoded form: "&" becomes "%26" and "=" becomes
			 // "%3D". For example, "5%3Dabc%266%3Dxyz" splits into "5%3Dabc" and "6%3Dxyz", giving
			 // {5:"abc", 6:"xyz"}.
			 sSet =  sValues.split(URLEncoder.encode("&","UTF-8"));
			 for(int i=0;i<sSet.length;i++)
			 {
					 	sDval = sSet[i].split(URLEncoder.encode("=","UTF-8"));
			    		// An entry with no value, such as "7%3D", splits to a single element
			    		// because split drops trailing empty strings, so that entry is skipped.
			    		if (sDval.length>1)
			    		  {
			    			  // A non-numeric index id throws NumberFormatException. It is not
			    			  // caught in this method, so it reaches the catch block in execute.
			    			  map.put(new Long(sDval[0]),sDval[1]);
			    		  }
			 }
		 }
	 }
	 catch (UnsupportedEncodingException e) {
		// UTF-8 is a charset every Java platform must support, so this branch is not expected to
		// run.
		log.error(e.getMessage(),e);
	}
	 return map;
 }
 
 /**
  * Instead of forwarding to a page, this builds the target action and runs it in-process with the
  * same mapping, form and request, so the user lands on the view they uploaded from.
  */
 private static ActionForward redirect(boolean bArchiveRelease, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, String processKey, String activityId, boolean success, StringBuffer ufMessage) 
 {
	  if (bArchiveRelease){
		  ShowArchiveViewsAction showArchiveViewsAction = new ShowArchiveViewsAction();
		  // The archive view opens on its "release" tab, showing the upload message as a success
		  // or an error.
		  showArchiveViewsAction.m_bDefaultTab = true;      	
		      	showArchiveViewsAction.m_sDefaultTab = "release";
		      	showArchiveViewsAction.m_sMessage = ufMessage.toString();
		      	showArchiveViewsAction.m_sMessageType = success?"success":"error";
			      	log.debug("message: "+ufMessage.toString());
			      	if (success)
	              	  request.setAttribute("auditSuccess", true);
			      	return showArchiveViewsAction.execute(mapping, form, request, response) ;
	  }
	  else{
	  		
		  try{
			  // The process activity view gets the process and activity ids as request attributes.
			  request.setAttribute("activityId", activityId);
			  request.setAttribute("processId", processKey);
		      ProcesActivityAction procesActivityAction = new ProcesActivityAction();
	          if (success)
	        	  request.setAttribute("auditSuccess", true);
		      return procesActivityAction.execute( mapping, form, request, response);
		}
		catch (Exception e)
		{
		 	// If the process activity view fails, the user goes to the "welcome" forward instead.
		 	log.debug("Exception:"+e.getMessage());
		 	 return  mapping.findForward("welcome");
		}
	 }
 }
}
