/*
 * Builds and sends a notification email for a workflow process or task. The constructor picks a
 * template file and subject from the notification type ("create", "close"/"end", "deadline") and
 * reads the template into sEmailContent. prepareContent or prepareTaskContent then rewrite that
 * single content string in place, replacing @...@ placeholders with process data, Shark process
 * variables, user full names and HTML links. SendEmail sends the current subject and content on a
 * timer thread, through one MailClient held in a static field and shared by all instances. Callers
 * construct, then prepare, then send.
 */
package com.talrarex.email;

import com.talrarex.i18n.I18N;
import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.SharkFunctions;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityAssignment;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessDataService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;

/*
 * Funkcje:
 * 	 - SendEmail
 * 	 - prepareContent
 *   - prepareTaskContent
 */

public class EmailClient {

	 // komunikaty
	 private I18N oMessage = new I18N();
		
	 /**
	  * Static and shared; the timer task in SendEmail logs through it as well.
	  */
	 public static Logger log = Logger.getLogger( EmailClient.class );
	 //@realusername_<name>@
	 private static final Pattern REALUSERNAME_PATTERN = Pattern.compile("@realusername_(.*)@");
	 
     /**
      * Static: the first SendEmail run of any instance creates it with that instance's SMTP
      * settings and source address. Every later send in the class reuses it, because it is only
      * assigned while null.
      */
     private static MailClient m_oMailClient = null;
     //nadawca
     private String sSender;
     //tresc maila
     private String sEmailContent = "";
     //temat
     private String sEmailSubcject;
     /**
      * Keys for the ProcessDataService template lookup; an empty sTaskTypeId selects the
      * process-level subjects instead of the task-level ones.
      */
     private String sProcessTypeId;
     private String sTaskTypeId;
    
     /**
      * Only read and written through the accessors below; the placeholder methods take their
      * values as parameters.
      */
     private String sProcessName;
     private String sProcessStartDate;
     /**
      * Null when no path was given or found, "" after a failed read, otherwise the path that was
      * read.
      */
     private String sTemplateFile;
     private String sNotificationType;
     
     
     
     /**
      * Connection settings that SendEmail passes unchanged to MailClient when it creates the
      * shared client.
      */
     private String sMailServer;
     private String sHttpSystemLink;
     private String sSMTPMailServer;
     private String sSMTPPortNo;
     private String sSMTPUser;
     private String sUser;
     private String sUserPassword;
     private String sSMTPAuth;
     private String sEmail;
     private String sUseSsl;
     private String sStartTls;
     /**
      * Applied only when the shared MailClient is first created, so it must be set before that
      * first send.
      */
     private String sSourceAddress;
     
     
     /**
      * No template path, subject or locale, and a fixed literal as the email value; template and
      * subject come from process data and message keys.
      */
     public EmailClient(String sMailServer, 
    		 			String sHttpSystemLink,
    		 			String sSMTPMailServer,	String sSMTPPortNo, String sSMTPUser,
    		 			String sUser, String sUserPassword, String sSMTPAuth,
    		 			String sProcessTypeId, String sTaskTypeId, String sNotificationType,
    		 			String sUseSsl, String sStartTls)
     {    	 
    	 this(sMailServer, sHttpSystemLink, sSMTPMailServer, sSMTPPortNo, sSMTPUser, sUser, sUserPassword, sSMTPAuth,
    				sProcessTypeId, sTaskTypeId, sNotificationType, null, null, "PlusWorkflow", sUseSsl, sStartTls);
     }
     
     /**
      * Same as above, but the caller supplies the email value.
      */
     public EmailClient(String sMailServer, 
    		 			String sHttpSystemLink,
    		 			String sSMTPMailServer,	String sSMTPPortNo, String sSMTPUser,
    		 			String sUser, String sUserPassword, String sSMTPAuth,
    		 			String sProcessTypeId, String sTaskTypeId, String sNotificationType,
    		 			String sEmail, String sUseSsl, String sStartTls )
     {
    	 this(sMailServer, sHttpSystemLink, sSMTPMailServer, sSMTPPortNo, sSMTPUser, sUser, sUserPassword, sSMTPAuth,
    				sProcessTypeId, sTaskTypeId, sNotificationType, null, null, sEmail, sUseSsl, sStartTls);
     }
     
     /**
      * Locale is null, so the default I18N created at field initialisation is kept.
      */
     public EmailClient(String sMailServer, 
    		 			String sHttpSystemLink,
    		 			String sSMTPMailServer,	String sSMTPPortNo, String sSMTPUser,
    		 			String sUser, String sUserPassword, String sSMTPAuth,
    		 			String sProcessTypeId, String sTaskTypeId, String sNotificationType,
    		 			String sTemplatePath, String sSubject, String sEmail, String sUseSsl, String sStartTls )
     {
    	 this(sMailServer, sHttpSystemLink, sSMTPMailServer, sSMTPPortNo, sSMTPUser, sUser, sUserPassword, sSMTPAuth,
 				sProcessTypeId, sTaskTypeId, sNotificationType, sTemplatePath, sSubject, sEmail, sUseSsl, sStartTls, null);
     }
     
     /**
      * Main constructor: the others delegate here. Example: blank sTemplatePath, sNotificationType
      * "end" and sTaskTypeId "" give template key "EmailTemplatePathClose" and subject key
      * "Zakonczony_proces".
      */
     public EmailClient(String sMailServer, 
		String sHttpSystemLink,
		String sSMTPMailServer,	String sSMTPPortNo, String sSMTPUser,
		String sUser, String sUserPassword, String sSMTPAuth,
		String sProcessTypeId, String sTaskTypeId, String sNotificationType,
		String sTemplatePath, String sSubject, String sEmail, String sUseSsl, String sStartTls, Locale locale)
     {
	   	 this.sProcessTypeId = sProcessTypeId;
		 this.sTaskTypeId = sTaskTypeId;
		 this.sNotificationType = sNotificationType; 
		 this.sMailServer = sMailServer;
		 this.sHttpSystemLink = sHttpSystemLink;
		 this.sSMTPMailServer = sSMTPMailServer;
		 this.sSMTPPortNo = sSMTPPortNo;
		 this.sSMTPUser = sSMTPUser;
		 this.sUser = sUser;
		 this.sUserPassword = sUserPassword;
		 this.sSMTPAuth = sSMTPAuth;
		 this.sEmail = sEmail;
		 this.sUseSsl = sUseSsl;
		 this.sStartTls = sStartTls;

		 // The locale only affects how Double process variables are formatted in
		 // prepareTaskContent.
		 if (locale != null) {
		 	this.oMessage = new I18N(locale);
		 }
		 
		 // An explicit path takes precedence over the process data lookup.
		 if(StringUtils.isNotBlank(sTemplatePath))
		 {
			 this.sTemplateFile = sTemplatePath;
	     }
		 else
		 {
			 // For any notification type other than the four handled ones, sTemplateFile stays
			 // null and no template is read.
			 ProcessDataService pds = SpringContext.getBean(ProcessDataService.class);

			 if (StringUtils.equals(sNotificationType,"create"))
			 {
				 sTemplateFile = pds.getProcessData(
					 sProcessTypeId, sTaskTypeId, "EmailTemplatePathCreate");
			 }
			 else if (StringUtils.equals(sNotificationType,"close") || StringUtils.equals(sNotificationType,"end"))
			 {
				 sTemplateFile = pds.getProcessData(
					 sProcessTypeId, sTaskTypeId, "EmailTemplatePathClose");
			 }
			 else if (StringUtils.equals(sNotificationType,"deadline"))
			 {
				 sTemplateFile = pds.getProcessData(
					 sProcessTypeId, sTaskTypeId, "EmailTemplatePathDeadline");
			 }
		 }
		 
		 // An explicit subject wins. Otherwise sTaskTypeId must be non-null for the compareTo
		 // below. An unhandled notification type leaves the subject null.
		 if(StringUtils.isNotBlank(sSubject))
		 {
			 this.sEmailSubcject = sSubject;
	     }
		 else if( sTaskTypeId.compareTo("") == 0 )
		 {
			 if (StringUtils.equals(sNotificationType,"create"))
			 {
				 this.sEmailSubcject = MessageHelper.getMessage("Nowy_proces");
			 }
			 else if (StringUtils.equals(sNotificationType,"close") || StringUtils.equals(sNotificationType,"end"))
			 {
				 this.sEmailSubcject = MessageHelper.getMessage("Zakonczony_proces");
			 }
			 else if (StringUtils.equals(sNotificationType,"deadline"))
			 {
				 this.sEmailSubcject = MessageHelper.getMessage("Przekroczony_deadline_procesu");
			 }
		 }
		 else
		 {
			 if (StringUtils.equals(sNotificationType,"create"))
			 {		 
				 this.sEmailSubcject = MessageHelper.getMessage("Nowe_zadanie");
			 }
			 else if (StringUtils.equals(sNotificationType,"close") || StringUtils.equals(sNotificationType,"end"))
			 {		 
				 this.sEmailSubcject = MessageHelper.getMessage("Zakonczono_zadanie");
			 }
			 else if (StringUtils.equals(sNotificationType,"deadline"))
			 {		 
				 this.sEmailSubcject = MessageHelper.getMessage("Przekroczony_deadline_zadania");
			 }
		 }
		 
		 log.debug("sTemplateFile" + this.sTemplateFile);
		 //czytanie tresci maila
		 if( this.sTemplateFile != null && this.sTemplateFile.compareToIgnoreCase("") != 0  )
		 {
			 try
			 {
				 FileInputStream fis = new FileInputStream(this.sTemplateFile);
				 BufferedInputStream bis= new BufferedInputStream(fis);

				 BufferedReader reader = new BufferedReader( new InputStreamReader(bis, "UTF8") );
				 String sLine = null;	           
				 
				 while( (sLine = reader.readLine()) != null){
					 sEmailContent = sEmailContent + sLine + "\n";
				 }
				 fis.close();
				 

				 this.sSender = "admin";
			 }
			 catch( FileNotFoundException ex)
			 {
				 // Read errors are logged rather than thrown, and the path is reset to "". The
				 // instance keeps whatever content was read before the error, which is empty when
				 // the file is missing.
				 this.sTemplateFile = "";
				 log.error(ex.getMessage(), ex);
			 }
			 catch ( IOException ex )
			 {
				 this.sTemplateFile = "";
				 log.error(ex.getMessage(), ex);
			 }
		 }
     }
     
     /*
      * Podstawia podane wartosci w miejsce wstepnaczonych na nie slow w
      * szablonie maila
      * */
     public void prepareContent(String sProcessId, String sProcessName
    		 					   , String sProcessStartDate)
     {
    	 // Each character class matches one literal character, so the pattern finds the literal
    	 // text "@processtype" with no closing @. The values act as regex replacement strings, so
    	 // Matcher rules interpret any $ or backslash in them.
    	 this.sEmailContent = sEmailContent.replaceAll("[@][p][r][o][c][e][s][s][t][y][p][e]", sProcessId);
    	 this.sEmailContent = sEmailContent.replaceAll("[@][p][r][o][c][e][s][s][n][a][m][e]", sProcessName);
    	 this.sEmailContent = sEmailContent.replaceAll("[@][p][r][o][c][e][s][s][s][t][a][r][t][d][a][t][e]", sProcessStartDate);
     }
     
     
     /*
      * Wywoluje prepareTaskContent(SharkTransaction, ... , ...)
      * */
     public void prepareTaskContent(String sHttpLink, 
    		 							String sProcessId, 
    		 							String sTaskId, 
    		 							String sProcessName, 
    		 							String sProcessStartDay,
    		 							String sProcessStartTime,
    		 							String sActivityName,
    		 							String sProcessDeadline) throws Exception 
     {
			// Runs the transactional overload in a transaction of its own. Success commits. Any
			// throwable empties Shark caches, rolls back, and is rethrown as RootException.
			// ClearSharkTransaction runs in every case. A TransactionException reaching the outer
			// catch is logged, not thrown.
			try {
				SharkTransaction st = Shark.getInstance().createTransaction();

				try 
				{
					this.prepareTaskContent(st, 
											sHttpLink, 
						 					sProcessId, 
						 					sTaskId, 
						 					sProcessName, 
						 					sProcessStartDay, 
						 					sProcessStartTime, 
						 					sActivityName, 
						 					sProcessDeadline);
		            st.commit();
		        } catch (Throwable t) {
		            Shark.getInstance().emptyCaches(st);
		            st.rollback();
		            if (t instanceof RootException) {
		                throw (RootException) t;
		            }
		            throw new RootException(t);
		        } finally {
		            SharkFunctions.ClearSharkTransaction(st);
		        }
			} catch (TransactionException e) {
				log.error(e.getMessage(), e);
			}
     }
     
     
     /*
      * Tworzy link przekierowujacy do danego zadania. Nastepnie wypelnia
      * szablon ktory jest przygotowany dotyczacy powiadomienia dla osoby
      * bedacej 
      * */
     public void prepareTaskContent(SharkTransaction ti,
										   String sHttpLink, 
			 								String sProcessId, 
			 								String sTaskId, 
			 								String sProcessName, 
			 								String sProcessStartDay,
			 								String sProcessStartTime,
			 								String sActivityName, 
			 								String sProcessDeadline)
	 {
		 // A null task-user list makes getAssignedUsers read the assignees from the activity
		 // itself.
		 this.prepareTaskContent(ti, sHttpLink, sProcessId, sTaskId, sProcessName, sProcessStartDay,
				 					sProcessStartTime, sActivityName, sProcessDeadline, null);
	 }
     

     
     /*
      * Tworzy link przekierowujacy do danego zadania. Nastepnie wypelnia
      * szablon ktory jest przygotowany dotyczacy powiadomienia dla osoby
      * bedacej 
      * */
     public void prepareTaskContent(SharkTransaction ti,
										   String sHttpLink, 
			 								String sProcessId, 
			 								String sTaskId, 
			 								String sProcessName, 
			 								String sProcessStartDay,
			 								String sProcessStartTime,
			 								String sActivityName, 
			 								String sProcessDeadline, ArrayList<String> alTaskUsers)
     {
		 // The process start day and time double as the activity start day and time.
		 this.prepareTaskContent(ti, sHttpLink, sProcessId, sTaskId, sProcessName, sProcessStartDay,
				 					sProcessStartTime, sActivityName, sProcessStartDay, sProcessStartTime, 
				 					sProcessDeadline, alTaskUsers);
     }
    
     
     /*
      * Tworzy link przekierowujacy do danego zadania. Nastepnie wypelnia
      * szablon ktory jest przygotowany dotyczacy powiadomienia dla osoby
      * bedacej 
      * */
     public void prepareTaskContent(SharkTransaction ti,
										   String sHttpLink, 
			 								String sProcessId, 
			 								String sTaskId, 
			 								String sProcessName, 
			 								String sProcessStartDay,
			 								String sProcessStartTime,
			 								String sActivityName,
			 								String sActivityStartDay,
			 								String sActivityStartTime,
			 								String sProcessDeadline, ArrayList<String> alTaskUsers)
     {
    	 // Placeholders are filled in this order: deadline, fixed fields, task users, process
    	 // variables, @realusername_X@ tags, then links. Each step works on the content left by
    	 // the previous one.
    	 long lDeadline = 0;
    	 String sDeadlineTime;
    	 // The deadline is in milliseconds, converted to days and rounded to two decimals.
    	 // Example: "90000000" gives 1.0416667, which becomes 104.16667 after multiplying by 100,
    	 // rounds to 104, and ends as "1.04". A blank value leaves @deadlineTime@ untouched. A
    	 // non-numeric value throws NumberFormatException from new Long.
    	 if(sProcessDeadline != null && sProcessDeadline.compareToIgnoreCase("") != 0)
    	 {
    		 lDeadline = new Long(sProcessDeadline);		 
    		 float fTime = lDeadline / 1000.0F / 3600.0F / 24.0F;
    		 fTime = Math.round(fTime * 100) / (float)100;
    		 sDeadlineTime = fTime+"";    		 
    		 this.sEmailContent = this.sEmailContent.replace("@deadlineTime@", sDeadlineTime);
    	 }

    	 //uzupelnianie szablonu
    	 this.sEmailContent = this.sEmailContent.replace("@processtype@", sProcessId);
    	 this.sEmailContent = this.sEmailContent.replace("@processname@", sProcessName);
    	 this.sEmailContent = this.sEmailContent.replace("@activitystarttime@", sActivityStartTime);
    	 this.sEmailContent = this.sEmailContent.replace("@activitystartday@", sActivityStartDay);
    	 
    	 this.sEmailContent = this.sEmailContent.replace("@processstartday@", sProcessStartDay);
    	 this.sEmailContent = this.sEmailContent.replace("@processstarttime@", sProcessStartTime);
    	 this.sEmailContent = this.sEmailContent.replace("@activityid@", sTaskId);
    	 this.sEmailContent = this.sEmailContent.replace("@activityname@", sActivityName);

    	 // Empty when sTaskId is blank, which removes @taskUsers@ from the text.
    	 String taskUsers = this.getAssignedUsers(alTaskUsers, sProcessId, sTaskId);
    	 this.sEmailContent = this.sEmailContent.replace("@taskUsers@", taskUsers);
    	 
    	 
    	 try
		{
    		String username, password;
			// Credentials come from Shark properties with double quotes stripped. If a property is
			// missing, the exception goes to the outer catch, which skips variable filling; the
			// links are still added after that catch.
			username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername");
			password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword");
			username = username.replaceAll("[\"]", "");
			password = password.replaceAll("[\"]", "");
			
			WfProcess process = null;
			ExecutionAdministration ea = null;
			// Up to five attempts to connect and fetch the process, logging and retrying on each
			// exception. The loop stops at the first attempt that throws nothing, even if
			// getProcess returned null.
			int attempt = 0;
			
			/* do 5 prob pobrania procesu */
			while(attempt < 5)
			{
				try
				{
					ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
					ea.connect(ti, username, password, "KlientTestowy", null);
					
					
					process = ea.getProcess(ti, sProcessId);
				}
				catch(Exception ex)
				{
					log.warn("Brak możliwości pobrania processu. Próba : "
								 + attempt + ex.getLocalizedMessage());
					attempt++;			
					continue;
				}
				break;
			}			
			
			if(process != null)
			{
				Map processContext = null;
				
				int contextAttempt = 0;
				// The process context gets the same retry scheme of up to five attempts, stopping
				// at the first success.
				while(contextAttempt < 5)
				{
					try
					{
						processContext = process.process_context(ti);
					}
					catch(Exception ex)
					{
						log.warn("Brak możliwości pobrania contextu processu. Próba : "
									 + contextAttempt + ex.getLocalizedMessage());
						contextAttempt++;			
						continue;
					}
					break;
				}
	
				// Every non-null variable replaces @name@ with its HTML-escaped text; null values
				// leave their placeholder. A Double uses the message locale's symbols with the
				// decimal separator forced to PlusWorkflow.decimalSeparator, no grouping and up to
				// 19 fraction digits. For example, 2.5 gives 2, separator, 5, and 3.0 gives "3".
				Iterator iterIndeces = processContext.keySet().iterator();
				while(iterIndeces.hasNext())
				{
					String sVariableName = (String) iterIndeces.next();
					Object objValue = processContext.get(sVariableName);
					if(objValue != null)
					{
						String sValue = null;
						if (objValue instanceof Double)
						{
							Double dValue = (Double) objValue;
							DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(
								this.getoMessage().getBundle().getLocale());
							decimalFormatSymbols.setDecimalSeparator( PlusWorkflow.decimalSeparator );
							Format doubleFormat = new DecimalFormat( "0.###################", decimalFormatSymbols );	
							sValue = doubleFormat.format(dValue);
						} else
						{
							sValue = objValue.toString();
						}
						this.sEmailContent = this.sEmailContent.replace("@"+sVariableName+"@",
								StringEscapeUtils.escapeHtml(sValue));		
					}
				}
				
				// [START] handling of @realusername_X@ tags in email content.
				Set<String> userVariables = new HashSet<String>();
				// The set holds each distinct name captured from @realusername_X@, so repeated
				// tags cause only one user lookup.
				Matcher matcher = REALUSERNAME_PATTERN.matcher(this.sEmailContent);
				while (matcher.find()) {
					userVariables.add(matcher.group(1));
				}

				UserService userService = ServiceFactory.getUserService();
				for (String variable : userVariables) {
					// Only String values are resolved, and they are split on ";". Example: "a;b",
					// where only "a" exists, yields just a's full name. If no name resolves, the
					// tag stays in the text.
					Object value = processContext.get(variable);
					if( value instanceof String) {
						// even userName in process data may be ;-separated list of users
						String[] semicolonSplit = ((String)value).split(";");
						
						boolean bAnyUserPresent = false;
						List<String> realUserNames = new ArrayList<String>();
						for (String splitValue : semicolonSplit) {
							User user = userService.getUser(splitValue);
							if (user != null) {
								bAnyUserPresent = true;
								realUserNames.add(user.getFullName());
							}
						}
						if( bAnyUserPresent ) {
							this.sEmailContent = this.sEmailContent.replace("@realusername_"+variable+"@", StringUtils.join(realUserNames.toArray(new String[] {}), ", "));
						}
					}
				}
				// [END] handling of @realusername_X@ tags in email content.
			}
			else
			{
				log.error("Exception123:");
			}
			ea.disconnect(ti);
		}
		catch(Exception ex) 
		{
			log.error(ex.getMessage(), ex);
		}
    	 	     	 	 
    	 String sLink = "";
    	 String sHistoryLink = "";
    	 if(sHttpLink.endsWith("/"))
    	 {
    		 sHttpLink = sHttpLink.substring(0,sHttpLink.length() - 1);
    	 }
    	 
    	 // With no task id, both @link@ and @historylink@ receive the same process-history anchor.
    	 if( StringUtils.isBlank(sTaskId))
    	 {
    		 //jest tylko link do historii
    		 sHistoryLink = StringUtils.join(new String[] { sHttpLink,
    				 "/ShowProcessHistory.do?ProcessId=", sProcessId });
    		 sHistoryLink = StringUtils.join(new String[] { "<a href=",
    				 sHistoryLink, ">", MessageHelper.getMessage("Przejdz_do_historii_procesu"), "</a>" });
    		 
    		 sLink = sHistoryLink;
    	 }
    	 else
    	 {
    		 sHistoryLink =  StringUtils.join(new String[] { sHttpLink,
    				 "/ShowDetailHistory.do?histActivityId=", sTaskId, "&ProcessId=", sProcessId });
    		 sHistoryLink = StringUtils.join(new String[] { "<a href=",
    				 sHistoryLink, ">", MessageHelper.getMessage("Zobacz_zadanie"), "</a>" });
    		 
    		 // For close or end notifications, the main link reuses the task history anchor; other
    		 // types link to the activity page instead.
    		 if (StringUtils.equals(sNotificationType, "close") || StringUtils.equals(sNotificationType, "end"))
    		 {
    			 sLink = sHistoryLink;
    		 }
    		 else
    		 {
    			 sLink = StringUtils.join(new String[] { sHttpLink,
    					 "/ProcesActivity.do?activityId=", sTaskId, "&processKey=", sProcessId });
        		 sLink = StringUtils.join(new String[] { "<a href=",
        				 sLink, ">", MessageHelper.getMessage("Przejdz_do_zadania"), "</a>" });    			 
    		 }    		
    	 }
    	 log.debug("sHistoryLink:" + sHistoryLink);
    	 log.debug("sLink:" + sLink);
    	 this.sEmailContent = this.sEmailContent.replace("@link@", sLink);
    	 this.sEmailContent = this.sEmailContent.replace("@historylink@", sHistoryLink);
     }
     
     /*
      * Wysylka mail'a 
      * */      
     public void SendEmail(String recepient)      
     {
    	 // Returns at once, and a new Timer runs the send once after 5000 ms. The task then sleeps
    	 // a further random 0 to 10000 ms, so sending starts 5 to 15 seconds after the call.
    	 // Subject and content are read when the task runs, so changes made to this instance
    	 // before then are included.
    	 final String finalRecepient = recepient;

    	 Timer timer2 = new Timer();
         timer2.schedule(new TimerTask() {
       	  public void run() {
       		try
       		{
				log.debug("******************************SendEmail********************");		
				try
				{
					double dRand = Math.random()*10000;
					// The random number tags this send's log lines through NDC. Both catch blocks
					// fall through to the pop below.
					NDC.push("***Send email:" + dRand + "***");
					log.debug("Try send1");
					if( m_oMailClient == null ) {
						m_oMailClient = new MailClient(sUser, sSMTPUser, sUserPassword,
								sMailServer, sSMTPMailServer, sSMTPPortNo, sSMTPAuth, false, sEmail, sUseSsl, sStartTls);
						m_oMailClient.setSourceAddress(sSourceAddress);
					}
					
					
					
					log.debug("Try send2:" + sUser);
					Thread.sleep((long)dRand);
					
					
					// A null or empty recipient is only logged, and nothing is sent.
					if( finalRecepient != null && finalRecepient.compareToIgnoreCase("") != 0 )
					{
						m_oMailClient.sendMessage(
								finalRecepient, 
								sEmailSubcject, 
								sEmailContent, 
								true);
						log.debug("Try send3:" + finalRecepient);
					}
					else
					{
						log.debug("Empty finalRecepient.");
				 	}
			 	 }
			 	 catch(MessagingException ex) 
			 	 {
			 		 log.error(ex.getMessage(), ex);
			 	 }
			 	 catch(Exception ex) 
			 	 {
			 		 log.error(ex.getMessage(), ex);
			 	 }
			 	 NDC.pop();
       		}
       		catch(Exception ex)
       		{
       			log.error(ex.getMessage(), ex);
       		}
       	}}, 5000);
   }


	public String getSProcessName() {
		return sProcessName;
	}


	public void setSProcessName(String processName) {
		sProcessName = processName;
	}


	public String getSProcessStartDate() {
		return sProcessStartDate;
	}


	public void setSProcessStartDate(String processStartDate) {
		sProcessStartDate = processStartDate;
	}


	public String getSProcessTypeId() {
		return sProcessTypeId;
	}


	public void setSProcessTypeId(String processTypeId) {
		sProcessTypeId = processTypeId;
	}


	public String getSTaskTypeId() {
		return sTaskTypeId;
	}


	public void setSTaskTypeId(String taskTypeId) {
		sTaskTypeId = taskTypeId;
	}


	/**
	 * The template is read only in the constructor, so setting a new path afterwards does not
	 * reload the content.
	 */
	public String getSTemplateFile() {
		return sTemplateFile;
	}


	public void setSTemplateFile(String templateFile) {
		sTemplateFile = templateFile;
	}


	public String getSEmail() {
		return sEmail;
	}


	public void setSEmail(String email) {
		sEmail = email;
	}


	/**
	 * prepareTaskContent uses this bundle's locale to format Double process variables.
	 */
	public I18N getoMessage() {
		return oMessage;
	}


	public void setoMessage(I18N oMessage) {
		this.oMessage = oMessage;
	}
	
	/**
	 * Must be called before the shared MailClient is created to take effect.
	 */
	public void setSourceAddress(String sourceAddress) {
		this.sSourceAddress = sourceAddress;
	}
	
	
	/**
	 * Metoda tworzy String o dowolnej długości. Wypełniając go imionami i nazwiskami
	 * wszystkich użytkowników dla danej czynności w danym procesie.
	 * @param alTaskUsers
	 * @param processId
	 * @param activityId
	 * @return String zawierający imiona i nazwiska wszystkich użytkowników przypisanych
	 * 		   do przekazanej jako argument czynności.
	 */
	public String getAssignedUsers(List<String> alTaskUsers, String processId, String activityId)
	{
		// Returns "" when activityId is blank. Otherwise users come from alTaskUsers when it is
		// non-empty, else from the activity's resource id, else from every assignment of the
		// activity.
		String taskUsers = "";

		if( StringUtils.isNotBlank(activityId))
		{
			UserService us = ServiceFactory.getUserService();
			
			List<User> users = new ArrayList<User>();
			if(CollectionUtils.isNotEmpty(alTaskUsers))
			{
				for (String userName : alTaskUsers)
				{
					users.add(us.getUser(userName));
								
				}
			}
			else
			{
				ActivityService as = ServiceFactory.getActivityService();
				ActivityEntity activity = (ActivityEntity) as.getActivity
				(processId, activityId, new String[]{"assignments"});
				String userName = activity.getResourceId();
				if(StringUtils.isEmpty(userName))
				{
					Set<ActivityAssignment> assignments = activity.getAssignments();
					if(CollectionUtils.isNotEmpty(assignments))
					{
						for (ActivityAssignment assignment : assignments)
						{
							users.add(us.getUser(assignment.getUserName()));
										
						}
					}
				}
				else
				{
					users.add(us.getUser(userName));
				}
			}
			
			// User names that the service does not resolve come back null and are skipped.
			// Example: full names "A A" and "B B" join to "A A, B B".
			for (User user : users)
			{
				if (user == null)
				{
					continue;
				}

				// The first name is appended without a separator; each later one is preceded by ",
				// ".
				if (StringUtils.isBlank(taskUsers))
				{
					taskUsers = StringUtils.join(new String[] { taskUsers, user.getFullName() });
				} else
				{
					taskUsers = StringUtils.join(new String[] { taskUsers, ", " , user.getFullName() });
				}
			}
		}
		
		return taskUsers;
    }
}
