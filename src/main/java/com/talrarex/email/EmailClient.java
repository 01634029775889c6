/*
 * Builds and sends one notification e-mail for a workflow process or task. The constructor picks a
 * template path and subject from the notification type (or takes them as given) and reads the
 * template into sEmailContent. The prepareContent or prepareTaskContent methods then rewrite @...@
 * placeholders in that text with process data, process variables, assigned users' full names and
 * HTML links. SendEmail must come last: it sends the prepared text as HTML, through the buffered
 * sender when it is enabled and works, otherwise by a delayed Timer task using a MailClient held
 * in a static field and shared by every instance.
 */
package com.talrarex.email;

import com.talrarex.email.buffer.BufferedMailSender;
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
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.springframework.mail.javamail.MimeMessageHelper;

public class EmailClient
{
    private I18N oMessage = new I18N();
	public static Logger log = Logger.getLogger(EmailClient.class);
    private static final Pattern REALUSERNAME_PATTERN = Pattern.compile("@realusername_(.*?)@");
	/**
	 * Static and built lazily by the first timer send, so every later instance reuses the
	 * connection settings of the first instance that got there.
	 */
	private static MailClient m_oMailClient = null;
	private String sSender;
	/**
	 * Starts empty because the constructor appends template lines to it; without a readable
	 * template it stays empty and placeholder replacement has nothing to work on.
	 */
	private String sEmailContent = "";
	private String sEmailSubcject;
	private String sProcessTypeId;
	private String sTaskTypeId;
	private String sProcessName;
	private String sProcessStartDate;
	private String sTemplateFile;
	private String sNotificationType;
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
    private String sSourceAddress;
	
	@Deprecated
	public EmailClient(String sMailServer, String sHttpSystemLink, String sSMTPMailServer, String sSMTPPortNo,
			String sSMTPUser, String sUser, String sUserPassword, String sSMTPAuth, String sProcessTypeId,
			String sTaskTypeId, String sNotificationType, String sUseSsl, String sStartTls)
	{
	    // Passes null template path and subject, so both fall back to process data and message
	    // keys, and sets sEmail to a fixed literal.
	    this (sMailServer, sHttpSystemLink, sSMTPMailServer, sSMTPPortNo, sSMTPUser, sUser, sUserPassword, sSMTPAuth, sProcessTypeId,
                sTaskTypeId, sNotificationType, null, null, "PlusWorkflow", sUseSsl, sStartTls);
	}

    public EmailClient(String sMailServer, String sHttpSystemLink, String sSMTPMailServer, String sSMTPPortNo,
            String sSMTPUser, String sUser, String sUserPassword, String sSMTPAuth, String sProcessTypeId,
            String sTaskTypeId, String sNotificationType, String sEmail, String sUseSsl, String sStartTls)
    {
        // Same as the main constructor with no explicit template path or subject, so both are
        // derived from sNotificationType.
        this (sMailServer, sHttpSystemLink, sSMTPMailServer, sSMTPPortNo, sSMTPUser, sUser, sUserPassword, sSMTPAuth, sProcessTypeId,
                sTaskTypeId, sNotificationType, null, null, sEmail, sUseSsl, sStartTls);
    }

  public EmailClient(String sMailServer, String sHttpSystemLink, String sSMTPMailServer, String sSMTPPortNo,
          String sSMTPUser, String sUser, String sUserPassword, String sSMTPAuth, String sProcessTypeId,
          String sTaskTypeId, String sNotificationType, String sTemplatePath, String sSubject, String sEmail, String sUseSsl, String sStartTls)
  {
      // Passes a null locale, so the default I18N created at field initialisation is kept.
      this (sMailServer, sHttpSystemLink, sSMTPMailServer, sSMTPPortNo, sSMTPUser, sUser, sUserPassword, sSMTPAuth, sProcessTypeId,
              sTaskTypeId, sNotificationType, sTemplatePath, sSubject, sEmail, sUseSsl, sStartTls, null);
  }

    /**
     * Main constructor
     *
     * @param sMailServer
     * @param sHttpSystemLink
     * @param sSMTPMailServer
     * @param sSMTPPortNo
     * @param sSMTPUser
     * @param sUser
     * @param sUserPassword
     * @param sSMTPAuth
     * @param sProcessTypeId
     * @param sTaskTypeId
     * @param sNotificationType
     * @param sTemplatePath
     * @param sSubject
     * @param sEmail
     * @param sUseSsl
     * @param sStartTls
     * @param locale
     */
  public EmailClient(String sMailServer, String sHttpSystemLink, String sSMTPMailServer, String sSMTPPortNo,
          String sSMTPUser, String sUser, String sUserPassword, String sSMTPAuth, String sProcessTypeId,
          String sTaskTypeId, String sNotificationType, String sTemplatePath, String sSubject, String sEmail, String sUseSsl, String sStartTls,
          Locale locale)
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
        if (locale != null) {
            // The locale set here decides the DecimalFormatSymbols later used for Double process
            // variables.
            this.oMessage = new I18N(locale);
        }

		// An explicit template path wins; otherwise the process data key is chosen by notification
		// type, with "close" and "end" sharing one key. Any other type leaves sTemplateFile null,
		// so no content is read.
		if(StringUtils.isNotBlank(sTemplatePath)) {
		    this.sTemplateFile = sTemplatePath;
		} else {
			ProcessDataService pds = SpringContext.getBean(ProcessDataService.class);
			if(StringUtils.equals(sNotificationType, "create")) {
				this.sTemplateFile = pds.getProcessData(sProcessTypeId, sTaskTypeId, "EmailTemplatePathCreate");
			} else if(StringUtils.equals(sNotificationType, "close") || StringUtils.equals(sNotificationType, "end")) {
				this.sTemplateFile = pds.getProcessData(sProcessTypeId, sTaskTypeId, "EmailTemplatePathClose");
			} else if(StringUtils.equals(sNotificationType, "deadline")) {
				this.sTemplateFile = pds.getProcessData(sProcessTypeId, sTaskTypeId, "EmailTemplatePathDeadline");
			}
		}

		if(StringUtils.isNotBlank(sSubject)) {
		    this.sEmailSubcject = sSubject;
		} else if (sTaskTypeId.compareTo("") == 0)
		{
			if(StringUtils.equals(sNotificationType, "create")) this.sEmailSubcject = MessageHelper.getMessage("Nowy_proces");
			else if(StringUtils.equals(sNotificationType, "close") || StringUtils.equals(sNotificationType, "end")) this.sEmailSubcject = MessageHelper.getMessage("Zakonczony_proces");
			else if(StringUtils.equals(sNotificationType, "deadline")) this.sEmailSubcject = MessageHelper.getMessage("Przekroczony_deadline_procesu");
		}
		else
		{
			if(StringUtils.equals(sNotificationType, "create")) this.sEmailSubcject = MessageHelper.getMessage("Nowe_zadanie");
			else if(StringUtils.equals(sNotificationType, "close") || StringUtils.equals(sNotificationType, "end")) this.sEmailSubcject = MessageHelper.getMessage("Zakonczono_zadanie");
			else if(StringUtils.equals(sNotificationType, "deadline")) this.sEmailSubcject = MessageHelper.getMessage("Przekroczony_deadline_zadania");
		}

		log.debug("sTemplateFile" + sTemplateFile);
		// Null and empty paths are both skipped; compareToIgnoreCase against "" is just an
		// emptiness test.
		if ((sTemplateFile != null) && (sTemplateFile.compareToIgnoreCase("") != 0))
		{
			try
			{
				FileInputStream fis = new FileInputStream(sTemplateFile);
				BufferedInputStream bis = new BufferedInputStream(fis);
		        // Decodes the template as UTF-8 whatever the platform default charset is.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(bis, "UTF8"));
		        String sLine = null;

		        while ((sLine = reader.readLine()) != null)
				{
			      // readLine drops the line terminator and "\n" is added back, so CRLF templates
			      // come out with plain newlines and the text always ends in a newline.
			      sEmailContent += sLine + "\n";
				}
				fis.close();

				this.sSender = "admin";
			}
		    catch (FileNotFoundException e)
		    {
		    	// On a read error the path is cleared, but sEmailContent keeps any lines appended
		    	// before the failure.
		    	this.sTemplateFile = "";
		    	log.error(e.getMessage(), e);
		    }
		    catch (IOException e)
		    {
		    	this.sTemplateFile = "";
		    	log.error(e.getMessage(), e);
			}

		}
	}

	/**
     * Zmiana parametr&oacute;w w tre&#347;ci maila.
     *
     * @param sProcessId
     * @param sProcessName
     * @param sProcessStartDate
     */
    public void prepareContent (String sProcessId, String sProcessName, String sProcessStartDate)
	{
    	// replaceAll treats the bracketed pattern as a literal match of "@processtype", but the
    	// values are replacement strings, so a "$" or "\" in them is read as a group reference or
    	// escape.
    	sEmailContent = sEmailContent.replaceAll ( "[@][p][r][o][c][e][s][s][t][y][p][e]", sProcessId);
    	sEmailContent = sEmailContent.replaceAll ( "[@][p][r][o][c][e][s][s][n][a][m][e]", sProcessName);
    	sEmailContent = sEmailContent.replaceAll ( "[@][p][r][o][c][e][s][s][s][t][a][r][t][d][a][t][e]", sProcessStartDate);
	}

	/**
	 * Zmiana parametr&oacute;w w tre&#347;ci maila.
	 *
	 * @param sHttpLink
	 * @param sProcessId
	 * @param sTaskId
	 * @param sProcessName
	 * @param sProcessStartDay
	 * @param sProcessStartTime
	 * @param sActivityName
	 * @param sProcessDeadline
	 */
	public void prepareTaskContent (String sHttpLink,
							String sProcessId,
							String sTaskId,
							String sProcessName,
							String sProcessStartDay,
							String sProcessStartTime,
							String sActivityName,
							String sProcessDeadline) throws Exception
	{
	  	// Opens its own Shark transaction, runs the transaction-taking overload in it and commits.
	  	// Any Throwable empties the Shark caches, rolls back and is rethrown as a RootException,
	  	// wrapped if it was not one.
	  	try
	  	{
			SharkTransaction st = Shark.getInstance().createTransaction();
			try
			{
				prepareTaskContent (st, sHttpLink, sProcessId, sTaskId, sProcessName, sProcessStartDay, sProcessStartTime, sActivityName, sProcessDeadline);

				st.commit();
			}
			catch ( Throwable t )
			{
				Shark.getInstance().emptyCaches(st);
				st.rollback();
				if ( t instanceof RootException )
					throw (RootException) t;
				else
					throw new RootException( t );
			}
			finally
			{
				// Runs on success and failure alike, so the transaction is always released after
				// commit or rollback.
				SharkFunctions.ClearSharkTransaction(st);
			}
	  	}
		catch (TransactionException e)
		{
			// A TransactionException that reaches this catch is only logged, so the caller sees no
			// failure and the content may be partly prepared.
			log.error(e.getMessage(), e);
		}
	}

	public void prepareTaskContent (SharkTransaction ti,
			String sHttpLink,
			String sProcessId,
			String sTaskId,
			String sProcessName,
			String sProcessStartDay,
			String sProcessStartTime,
			String sActivityName,
			String sProcessDeadline)
	{
       // A null user list makes getAssignedUsers read the assignees from the activity itself.
       prepareTaskContent(ti, sHttpLink, sProcessId, sTaskId, sProcessName, sProcessStartDay, sProcessStartTime, sActivityName, sProcessDeadline, null);
	}

	   public void prepareTaskContent (SharkTransaction ti,
	            String sHttpLink,
	            String sProcessId,
	            String sTaskId,
	            String sProcessName,
	            String sProcessStartDay,
	            String sProcessStartTime,
	            String sActivityName,
	            String sProcessDeadline, ArrayList<String> alTaskUsers)
	    {
	       // Reuses the process start day and time as the activity start day and time, so
	       // @activitystartday@ and @activitystarttime@ get the process values.
	       prepareTaskContent(ti, sHttpLink, sProcessId, sTaskId, sProcessName, sProcessStartDay, sProcessStartTime, sActivityName,
	              sProcessStartDay, sProcessStartTime, sProcessDeadline, alTaskUsers );
	    }

	/**
	 * Zmiana parametr&oacute;w w tre&#347;ci maila (z podaniem daty i czasu utworzenia zadania).
	 *
	 * @param ti
	 * @param sHttpLink
	 * @param sProcessId
	 * @param sTaskId
	 * @param sProcessName
	 * @param sProcessStartDay
	 * @param sProcessStartTime
	 * @param sActivityName
	 * @param sActivityStartDay
	 * @param sActivityStartTime
	 * @param sProcessDeadline
	 */
    public void prepareTaskContent(SharkTransaction ti, String sHttpLink, String sProcessId, String sTaskId,
            String sProcessName, String sProcessStartDay, String sProcessStartTime, String sActivityName,
            String sActivityStartDay, String sActivityStartTime, String sProcessDeadline, ArrayList<String> alTaskUsers) {

        // The deadline is taken as milliseconds and shown in days rounded to two decimals.
        // Example: "90000000" gives 90000 s, 25 h, about 1.0417 days; Math.round(104.17) is 104,
        // and 104 / 100 gives 1.04.
        if ((sProcessDeadline != null) && (sProcessDeadline.compareToIgnoreCase("") != 0)) {
            long lDeadline = new Long(sProcessDeadline).longValue();
            float fTime = lDeadline / 1000.0F;
            fTime = fTime / 3600;
            fTime = fTime / 24;
            fTime = ((float) Math.round(fTime * 100)) / 100;
            String sDeadlineTime = fTime + "";
            sEmailContent = sEmailContent.replace("@deadlineTime@", sDeadlineTime);
        }

        // String.replace is literal, unlike prepareContent; each value here must be non-null or
        // replace throws NullPointerException.
        sEmailContent = sEmailContent.replace("@processtype@", sProcessId);
        sEmailContent = sEmailContent.replace("@processname@", sProcessName);
        sEmailContent = sEmailContent.replace("@activitystarttime@", sActivityStartTime);
        sEmailContent = sEmailContent.replace("@activitystartday@", sActivityStartDay);
        sEmailContent = sEmailContent.replace("@processstartday@", sProcessStartDay);
        sEmailContent = sEmailContent.replace("@processstarttime@", sProcessStartTime);
        sEmailContent = sEmailContent.replace("@activityid@", sTaskId);
        sEmailContent = sEmailContent.replace("@activityname@", sActivityName);
        // Resolved before the process connection below, so @taskUsers@ is filled even when process
        // variables cannot be read.
        String taskUsers = getAssignedUsers(alTaskUsers, sProcessId, sTaskId);
        sEmailContent = sEmailContent.replace("@taskUsers@", taskUsers);

        // Podstaw wartości zmiennych procesu
        try {
            // Shark credentials come from Shark properties, with every double quote stripped from
            // the stored values.
            String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername")
                    .replaceAll("[\"]", "");

            String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword")
                    .replaceAll("[\"]", "");
            ExecutionAdministration ea = null;
            WfProcess process= null;
            int i =0;
            // Up to five attempts to connect and fetch the process; a failure is logged with its
            // attempt number and retried, a success breaks out with process set.
            while (i < 5)
            {
                try{
                    ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
                    ea.connect(ti, username, password, "KlientTestowy", null);
                    process = ea.getProcess(ti, sProcessId);
                }catch (Exception e)
                {
                    log.warn("Brak możliwości pobrania processu. Próba : " + i + e.getLocalizedMessage());
                    i++;
                    continue;
                }
                break;
            }
            // A null process means the lookup never succeeded, so no variable or real-name
            // placeholder is replaced.
            if (process != null){

                Map<String,Object> context = null;
                final int NUM_OF_TRIES = 5;
                // Reads the merged context up to five times, stopping at the first success.
                for (int attempt=0; attempt < NUM_OF_TRIES; attempt++)
                {
                    try{
                        context = getContext(sProcessId, sTaskId);
                    }catch (Exception e)
                    {
                        log.warn("Brak możliwości pobrania kontekstu. Próba : " + attempt + e.getLocalizedMessage());
                        continue;
                    }
                    break;
                }

                // Each context variable X replaces @X@ with its HTML-escaped value; null becomes
                // an empty string.
                Iterator iterIndeces = context.keySet().iterator();
                while (iterIndeces.hasNext() == true) {
                    String sVariableName = (String) iterIndeces.next();
                    if (context.containsKey(sVariableName) == true) {
                        Object objValue = context.get(sVariableName);
                        String sValue = null;

                        if (objValue == null) {
                            sValue = "";
                        } else {
                            if (objValue instanceof Double) {
                                Double dValue = (Double) objValue;
                                
                                // Uses the I18N locale's symbols but overrides the decimal
                                // separator with PlusWorkflow.decimalSeparator. The pattern has no
                                // grouping and drops trailing zeros, so 3.0 gives "3" and 1234.50
                                // gives "1234" plus that separator plus "5".
                                DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(
                                        getoMessage().getBundle().getLocale()
                                );
                                decimalFormatSymbols.setDecimalSeparator(PlusWorkflow.decimalSeparator);
                                Format doubleFormat = new DecimalFormat("0.###################", decimalFormatSymbols);
                                sValue = doubleFormat.format(dValue);
                            } else {
                                if (objValue instanceof Date) {
                                    // Dates always use this fixed pattern, whatever the locale.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    sValue = sdf.format(objValue);
                                } else {
                                    sValue = objValue.toString();
                                }
                            }
                        }

                        sEmailContent = sEmailContent.replace("@" + sVariableName + "@", StringEscapeUtils.escapeHtml(sValue));
                    }
                }

                // Podstaw pełne nazwy użytkowników (@realusername_<zmienna>@)

                Set<String> userVariables = new HashSet<String>();
                
                // Scans the text after variable substitution; the Set keeps each variable once,
                // however often its placeholder repeats.
                Matcher matcher = REALUSERNAME_PATTERN.matcher(sEmailContent);
                while (matcher.find()) {
                    userVariables.add(matcher.group(1));
                }

                UserService userService = ServiceFactory.getUserService();
                
                for (String variable : userVariables) {
                    Object value = context.get(variable);
                    // Also true for a missing key or null value; any non-String value removes the
                    // placeholder entirely rather than leaving it in the mail.
                    if (value instanceof String == false) {
                        log.warn("Could not resolve user real name: variable [" + variable + "] does not exists in process context");
                        sEmailContent = sEmailContent.replace("@realusername_"+variable+"@", "");
                        continue;
                    }
                    // The value may hold several logins separated by ";". An unknown login adds an
                    // empty name, so for "a;b" with only a known the result is the full name of a
                    // followed by ", ".
                    String[] semicolonSplit = ((String) value).split(";");
                    
                    List<String> realUserNames = new ArrayList<String>();
                    for (String splitValue : semicolonSplit) {
                        User user = userService.getUser(splitValue);
                        if (user != null) {
                            realUserNames.add(user.getFullName());
                        } else {
                            realUserNames.add("");
                        }
                    }
                    if (!realUserNames.isEmpty()) {
                        sEmailContent = sEmailContent.replace("@realusername_"+variable+"@", StringEscapeUtils.escapeHtml(StringUtils.join(realUserNames.toArray(new String[]{}), ", ")));
                    }
                }

            }else
            {
                log.error("Process ["+sProcessId+"] not found.");
            }

            // Disconnects only after all substitutions; an exception anywhere in this block is
            // logged and link building below still runs.
            ea.disconnect(ti);

        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        String sLink = "";
        String sHistoryLink = "";
        // hack dodajacy sHttpLink bez slasha na koncu
        if(sHttpLink.endsWith("/")) sHttpLink = sHttpLink.substring(0,sHttpLink.length()-1);
        // A single trailing slash is stripped first so joined paths have one separator. A blank
        // task id means a process notification, whose @link@ and @historylink@ both point to the
        // process history.
        if (StringUtils.isBlank(sTaskId)) { //PROCES
            sHistoryLink = StringUtils.join(new String[] { sHttpLink, "/ShowProcessHistory.do?ProcessId=", sProcessId });
            sHistoryLink = StringUtils.join(new String[] { "<a href=", sHistoryLink, ">",
                    MessageHelper.getMessage("Przejdz_do_historii_procesu"), "</a>" });
            sLink = sHistoryLink;
        } else { //ZADANIE
            sHistoryLink = StringUtils.join(new String[] { sHttpLink, "/ShowDetailHistory.do?histActivityId=",
                    sTaskId, "&ProcessId=", sProcessId });
            sHistoryLink = StringUtils
                    .join(new String[] { "<a href=", sHistoryLink, ">", MessageHelper.getMessage("Zobacz_zadanie"), "</a>" });
            
            // For task notifications other than "close" and "end", @link@ opens the task itself;
            // for closed tasks it falls back to the history link.
            if (!StringUtils.equals(sNotificationType, "close") && !StringUtils.equals(sNotificationType, "end")) {
                sLink = StringUtils.join(new String[] { sHttpLink, "/ProcesActivity.do?activityId=", sTaskId, "&processKey=", sProcessId });
                sLink = StringUtils.join(new String[] { "<a href=", sLink, ">", MessageHelper.getMessage("Przejdz_do_zadania"),
                        "</a>" });
            } else {
                sLink = sHistoryLink;
            }
        }
        log.debug("sHistoryLink:" + sHistoryLink);
        log.debug("sLink:" + sLink);
        sEmailContent = sEmailContent.replace("@link@", sLink);
        sEmailContent = sEmailContent.replace("@historylink@", sHistoryLink);
    }

    /**
     * Returns the process context with the activity's context added on top when activityId is not
     * blank, so a same-named activity variable replaces the process value in the returned map.
     */
    private Map<String,Object> getContext(String processId, String activityId) {
        ProcessService processService = ServiceFactory.getProcessService();
        ActivityService activityService = ServiceFactory.getActivityService();
        
        Map<String, Object> processContext = processService.getProcessContext(processId);
        if (StringUtils.isNotBlank(activityId)) {
            Map<String, Object> activityContext = activityService.getActivityContext(processId, activityId);
            processContext.putAll(activityContext);
        }
        return processContext;
    }

	/**
	 * Blank recipients send nothing. With the buffered sender enabled the mail is sent at once as
	 * UTF-8 HTML from DefaultMailSession's sender; if building or sending fails, the error is
	 * logged and the timer path below is used instead.
	 */
	public void SendEmail(final String recepient)
	{
	    if (StringUtils.isBlank(recepient)) {
	        log.debug("Empty recipient");
	        return;
	    }
        
        BufferedMailSender sender = BufferedMailSender.getInstance();
        if (sender.enabled()) {
            try {
                MimeMessageHelper mimeMessage = new MimeMessageHelper(sender.createMimeMessage(), "UTF-8");
                mimeMessage.setTo(recepient);
                mimeMessage.setSubject(sEmailSubcject);
                mimeMessage.setFrom(DefaultMailSession.from(), DefaultMailSession.fromPersonal());
                mimeMessage.setText(sEmailContent, true);
                BufferedMailSender.getInstance().send(mimeMessage);
                // Returning here skips the timer path, so a successful buffered send happens once.
                return;
            } catch (Exception e) {
                log.error("", e);
            }
        }
        
        // A new Timer per call runs the send on its own thread 5000 ms later, so SendEmail returns
        // before any SMTP work.
        Timer timer2 = new Timer();

        final String finalRecepient = recepient;
		timer2.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					log.debug("******************************SendEmail********************");

					try
					{
						// Adds a further random 0 to 10 second sleep. Example: dRand 3721.4 sleeps
						// 3721 ms, so the send starts about 8.7 s after SendEmail; the same number
						// tags the NDC so this send's log lines can be grouped.
						double dRand = Math.random() * 10000;

						NDC.push("***Send email:" + dRand + "***");
						log.debug("Try send1");
						if (m_oMailClient == null)
						{
							// Built only once for the class; the settings and source address of
							// later instances are not applied to the existing client.
							m_oMailClient = new MailClient(sUser,
								               			   sSMTPUser,
								               			   sUserPassword,
								               			   sMailServer,
								               			   sSMTPMailServer,
								               			   sSMTPPortNo,
								               			   sSMTPAuth,
								               			   false,
								               			   sEmail,
								               			   sUseSsl,
								               			   sStartTls);
							m_oMailClient.setSourceAddress(sSourceAddress);
						}

						log.debug("Try send2:" + sUser);
						Thread.sleep((long) dRand);

						if ((finalRecepient != null) && (finalRecepient.compareToIgnoreCase("") != 0))
						{
						    m_oMailClient.sendMessage(finalRecepient, sEmailSubcject, sEmailContent, true);
							log.debug("Try send3:" + finalRecepient);
						}
						else
						{
							log.debug("Empty finalRecepient.");
						}
					}
					catch (MessagingException e)
					{
						log.error(e.getMessage(), e);
					}
					catch (Exception e)
					{
                        log.error(e.getMessage(), e);
					}

					// Pops the NDC entry pushed above even after a send failure, since both
					// catches end before this line.
					NDC.pop();
				}
				catch (Exception e)
				{
                    log.error(e.getMessage(), e);
				}
			}
		},5000);

	}

	public String getSProcessName()
	{
		return this.sProcessName;
	}
	public void setSProcessName(String processName)
	{
		this.sProcessName = processName;
	}

	public String getSProcessStartDate()
	{
		return this.sProcessStartDate;
	}
	public void setSProcessStartDate(String processStartDate)
	{
		this.sProcessStartDate = processStartDate;
	}

	public String getSProcessTypeId()
	{
		return this.sProcessTypeId;
	}
	public void setSProcessTypeId(String processTypeId)
	{
		this.sProcessTypeId = processTypeId;
	}

	public String getSTaskTypeId()
	{
		return this.sTaskTypeId;
	}
	public void setSTaskTypeId(String taskTypeId)
	{
		this.sTaskTypeId = taskTypeId;
	}

	public String getSTemplateFile()
	{
		return this.sTemplateFile;
	}
	/**
	 * Changing the path after construction does not re-read the template; sEmailContent keeps what
	 * the constructor loaded.
	 */
	public void setSTemplateFile(String templateFile)
	{
		this.sTemplateFile = templateFile;
	}

    public String getSEmail() {
        return sEmail;
    }

    /**
     * Only used when the static MailClient is first created, so it must be set before the first
     * timer send to have any effect.
     */
    public void setSEmail(String sEmail) {
        this.sEmail = sEmail;
    }

    public I18N getoMessage() {
        return oMessage;
    }

    /**
     * Replacing it changes the locale used to format Double variables in later prepareTaskContent
     * calls.
     */
    public void setoMessage(I18N oMessage) {
        this.oMessage = oMessage;
    }

    /**
     * @param sourceAddress the sSourceAddress to set
     */
    public void setSourceAddress(String sourceAddress) {
        // Applied only when the shared MailClient is first created, so it must be set before the
        // first timer send.
        sSourceAddress = sourceAddress;
    }
    
    
    /**
     * @param alTaskUsers
     * @param processId
     * @param activityId
     * @return pełne nazwy użytkowników przypisanych do zadania, rozdzielone przecinkami
     */
    public String getAssignedUsers(List<String> alTaskUsers, String processId, String activityId) {
        // A blank activityId gives an empty string, so process notifications have no task users.
        String taskUsers = "";
        if (StringUtils.isNotBlank(activityId)) {
            UserService us = ServiceFactory.getUserService();
            List<User> users = new ArrayList<User>();
            // An explicit user list wins; otherwise the activity's resource id is used, or, when
            // that is empty, the user of every assignment.
            if (CollectionUtils.isNotEmpty(alTaskUsers)){
                for(String user : alTaskUsers) {
                    users.add(us.getUser(user));
                }
            }else {
            ActivityService as = ServiceFactory.getActivityService();
            ActivityEntity activity = (ActivityEntity) as.getActivity(
                        processId, activityId, new String[] { "assignments" }); 
                String userName = activity.getResourceId();
                if (StringUtils.isEmpty(userName)){
                    Set<ActivityAssignment> assignments = activity.getAssignments();
                    if (CollectionUtils.isNotEmpty(assignments)){
                        for(ActivityAssignment assignment : assignments) {
                            users.add(us.getUser(assignment.getUserName()));
                        }
                    }
                }else{
                    users.add(us.getUser(userName));
                }
            }
            // Unknown logins give null users and are skipped. A comma is added only when the text
            // so far is not blank, so a first user with an empty full name adds no leading
            // separator: "" then "B" gives "B".
            for(User user : users) {
                if (user == null) {
                    continue;
                }
                if (StringUtils.isBlank(taskUsers)) {
                    taskUsers = StringUtils.join(new String[] { taskUsers, user.getFullName() });
                } else {
                    taskUsers = StringUtils.join(new String[] { taskUsers, ", ", user.getFullName() });
                }
            }
        }
        return taskUsers;
    }

}
