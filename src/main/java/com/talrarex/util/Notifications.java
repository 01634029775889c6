/*
 * Turns workflow events into e-mail notifications. create() stores one pending NotificationsTable
 * row for each notification definition that matches a process or activity. process() sends rows
 * whose condition is create, start or end when the matching event flag is set. processDeadline()
 * scans every pending row and sends create or deadline rows once their working-day limit has
 * passed. Both senders resolve recipients through getNotificationRecipients, store them on the
 * row, mail them through the core sendEmail overload and then delete the row. The
 * notifConditionType and recipientUserIds fields carry state between calls, so they must be set
 * before the send they affect.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.NotificationDefTable;
import com.talrarex.database.NotificationProcActTable;
import com.talrarex.database.NotificationRecipientTable;
import com.talrarex.database.NotificationsTable;
import com.talrarex.email.EmailClient;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.support.SharkTransactionSynchronizationAdapter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.TransactionException;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.DeadlineAdministration;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.enhydra.shark.api.common.DeadlineInfo;

/**
 * The constructor loads the engine administration handles and the mail settings once, and every
 * method of the instance reuses them. An instance also carries state between calls through
 * notifConditionType and recipientUserIds.
 */
public class Notifications {
        
    /**
     * Static so the static holiday helpers getHoliday and getHolidayDate can log through it as
     * well as the instance methods.
     */
    public static Logger log = Logger.getLogger(Notifications.class);
    
    //Klasy
    private DBManagement dbManagement;
    /**
     * Engine singleton whose admin interface supplies the administration handles below; all of
     * them are obtained once in the constructor and reused by every call on this instance.
     */
    private Shark shark;
    private AdminMisc adminMisc;
    private UserGroupAdministration userGroupAdministration;
    private ExecutionAdministration executionAdministration;
    private DeadlineAdministration deadlineAdministration;
    private UsersManagement usersManagement;
    /**
     * Engine configuration from which the scheduler credentials and every mail setting are read;
     * the mail values are handed unchanged to each EmailClient that the core sendEmail builds.
     */
    private Properties sharkProperties;
    
    /**
     * Base link passed both to the EmailClient constructor and to prepareTaskContent, so links
     * inside messages are built from it.
     */
    private String sHttpSystemLink;
    private String sMailServer;
    private String sSMTPMailServer;
    private String sSMTPPortNo;
    private String sSMTPUser;
    private String sUser;
    private String sUserPassword;
    private String sSMTPAuth;
    private String sEmail;
    /**
     * Kept as text and defaulting to the string false when the property is absent; EmailClient
     * receives the text, not a boolean.
     */
    private String sUseSsl;
    private String sStartTls;
    /**
     * Defaults to an empty string rather than null and is applied to every client through
     * setSourceAddress.
     */
    private String sSourceAddress;
    
    /**
     * Credentials of the scheduler account used by connectExecutionAdministration; every
     * double-quote character from the property value is stripped in the constructor.
     */
    private String executionAdministrationUserName;
    private String executionAdministrationUserPassword;
    /**
     * Read by the core sendEmail when it builds the EmailClient, and never reset afterwards. Every
     * send path in this class assigns it just before sending; a new caller of the core sendEmail
     * must do the same, or its message inherits the previous type.
     */
    private String notifConditionType; // create, start, end, deadline
    /**
     * Externally supplied participant user names, null until setRecipientUserIds is called. When
     * non-empty it replaces the database lookup for the participant and participanthigherposition
     * recipient types. It is also merged into the performer filter and passed to
     * prepareTaskContent.
     */
    private ArrayList<String> recipientUserIds;
            
    /**
     * Everything is loaded in one try block. If any step throws, for example when a
     * SchedulerToolAgent property is missing and replaceAll runs on null, the error is only
     * logged. Every field assigned after that point stays null, so later calls fail at their first
     * use of it.
     */
    public Notifications(){
        log.debug("****************************** Notifications() ********************");
        
        try{
        
            dbManagement = new DBManagement();
            shark = Shark.getInstance();
            adminMisc = shark.getAdminInterface().getAdminMisc();
            userGroupAdministration = shark.getAdminInterface().getUserGroupAdministration();
            sharkProperties = shark.getProperties();
            usersManagement = new UsersManagement();
            executionAdministration = shark.getAdminInterface().getExecutionAdministration();
            deadlineAdministration = shark.getAdminInterface().getDeadlineAdministration();            
            // The character class [\"] removes every double quote, so a value quoted in the
            // properties file becomes the bare text.
            executionAdministrationUserName = sharkProperties.getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");
            executionAdministrationUserPassword = sharkProperties.getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", "");
            
            sHttpSystemLink = sharkProperties.getProperty("HTTPLink");
            sMailServer = sharkProperties.getProperty("DefaultMailMessageHandler.MailServer");
            sSMTPMailServer = sharkProperties.getProperty("DefaultMailMessageHandler.SMTPMailServer");
            sSMTPPortNo = sharkProperties.getProperty("DefaultMailMessageHandler.SMTPPortNo");
            sSMTPUser = sharkProperties.getProperty("DefaultMailMessageHandler.SMTPUser");
            sUser = sharkProperties.getProperty("DefaultMailMessageHandler.User");
            sUserPassword = sharkProperties.getProperty("DefaultMailMessageHandler.UserPassword");
            sSMTPAuth = sharkProperties.getProperty("DefaultMailMessageHandler.SMTPAuth");
            sEmail = sharkProperties.getProperty("DefaultMailMessageHandler.Email");
            sSourceAddress = sharkProperties.getProperty("DefaultMailMessageHandler.SourceAddress", "");
            // Unlike the lines above, these two read through another Shark.getInstance() call; a
            // missing key yields the text false.
            sUseSsl = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.UseSSL", "false");
            sStartTls = Shark.getInstance().getProperties().getProperty("DefaultMailMessageHandler.UseSTARTTLS", "false");           
            
        }catch(Exception e){
            log.error(e.getMessage(), e);
        }
    }
    
    /**
     * 
     * connect as global user - because we get entire process and some activities 
     */
    private void connectExecutionAdministration(SharkTransaction sharkTransaction)
            throws BaseException, ConnectFailed{
        
        // Opens the execution-administration session as the scheduler account with a fixed client
        // name. Every caller in this class wraps a single process or activity lookup between this
        // call and disconnectExecutionAdministration on the same transaction.
        executionAdministration.connect(sharkTransaction,executionAdministrationUserName, executionAdministrationUserPassword,"KlientTestowy",null);
    }
    
    private void disconnectExecutionAdministration(SharkTransaction sharkTransaction)
            throws BaseException, NotConnected{
        
        // Ends the session opened by connectExecutionAdministration. Each connect in this class is
        // followed by this call on the same transaction before the shared handle is used again.
        executionAdministration.disconnect(sharkTransaction);
    }
            
    /**
     * Decides whether the day containing lTime, read in the JVM default time zone, is a
     * non-working day. That means Saturday or Sunday, one of nine fixed month/day pairs, or one of
     * three movable dates looked up by name in the map getHoliday builds for that year. Any
     * exception, including a null map from getHoliday, is logged and the day counts as working
     * (false).
     */
    private boolean ifFreeDay(long lTime){
        
            try{
                Calendar tempDate = Calendar.getInstance();           
                tempDate.setTimeInMillis(lTime);
                if((tempDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || (tempDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY))return true;
                // Calendar months are zero-based, so one is added to compare against the 1-based
                // month numbers in the tests below.
                int iMonth = (tempDate.get(Calendar.MONTH))+1;
                int iDay = tempDate.get(Calendar.DAY_OF_MONTH);
                if(iMonth == 1 && iDay == 1)return true;
                if(iMonth == 1 && iDay == 6)return true;
                if(iMonth == 5 && iDay == 1)return true;
                if(iMonth == 5 && iDay == 3)return true;
                if(iMonth == 8 && iDay == 15)return true;
                if(iMonth == 11 && iDay == 1)return true;
                if(iMonth == 11 && iDay == 11)return true;
                if(iMonth == 12 && iDay == 25)return true;
                if(iMonth == 12 && iDay == 26)return true;

                // The map is built for the year of lTime. Its Calendar months are zero-based like
                // tempDate's, so one is added on both sides of each comparison.
                HashMap<String, Calendar> swieta = getHoliday(tempDate.get(Calendar.YEAR));
                if( iMonth == swieta.get("Lany Poniedziałek").get(Calendar.MONTH)+1 && iDay == swieta.get("Lany Poniedziałek").get(Calendar.DAY_OF_MONTH))return true;
                if( iMonth == swieta.get("Zesłanie Ducha Świętego").get(Calendar.MONTH)+1 && iDay == swieta.get("Zesłanie Ducha Świętego").get(Calendar.DAY_OF_MONTH))return true;
                if( iMonth == swieta.get("Boże Ciało").get(Calendar.MONTH)+1 && iDay == swieta.get("Boże Ciało").get(Calendar.DAY_OF_MONTH))return true;

            } catch(Exception e)  {
                log.error(e.getMessage(), e);
            }
            return false;
    }
    
    /**
     * Builds a map from holiday names to their Calendar for the given year, with every entry
     * placed relative to Easter. The block below computes Easter's month and day using floor
     * arithmetic on doubles and converts the result to a 1-based day of year, nrd, that includes
     * the leap day. getHolidayDate then turns nrd plus a fixed offset back into a date. Returns
     * null if anything throws.
     */
    public static HashMap<String, Calendar> getHoliday(int year) {
        log.trace("************************* getHoliday(year="+String.valueOf(year)+") ********************");

        try{    
            HashMap<String, Calendar> swieta = new HashMap<String, Calendar>();
            double n = Math.floor(year);
            int skok = 0;
            // Gregorian leap-year rule applied in sequence: divisible by 4 sets 1, by 100 resets
            // to 0, by 400 sets 1 again. A year divisible by 100 but not by 400 therefore ends
            // with 0. The flag shifts every day-of-year count after February.
            if (n % 4 == 0) {
                skok = 1;
            }
            if (n % 100 == 0) {
                skok = 0;
            }
            if (n % 400 == 0) {
                skok = 1;
            }
            //Wyznaczenie daty Wielkanocy
            double a = year - 19 * Math.floor(year / 19);
            double b = Math.floor(year / 100);
            double c = year - 100 * b;
            double d = Math.floor(b / 4);
            double e = b - 4 * d;
            double f = Math.floor((b + 8) / 25);
            double g = Math.floor((b - f + 1) / 3);
            double h = 19 * a + b - d - g + 15;
            // Subtracting 30 times the floor of h/30 is a floor-based modulo 30; s and x below are
            // reduced the same way modulo 7 and 31.
            h = h - 30 * Math.floor(h / 30);
            double j = Math.floor(c / 4);
            double k = c - 4 * j;
            double s = 32 + 2 * e + 2 * j - h - k;
            s = s - 7 * Math.floor(s / 7);
            double u = Math.floor((a + 11 * h + 22 * s) / 451);
            double x = h + s - 7 * u + 114;
            // Because x ranges from 107 to 149 before this step, m is 3 or 4 and the remainder x
            // is the day of that month minus one. For example, x = 124 gives m = 4 and x = 0, the
            // first day of the month.
            double m = Math.floor(x / 31);
            x = x - 31 * m;
            // Converts month m and zero-based day x to a 1-based day of the year. -34 + 31*m
            // equals the days before the month in a common year (59 for m = 3, 90 for m = 4); x +
            // 1 and skok are then added. With m = 4 and x = 0 in a common year, nrd is 91.
            double nrd = -34 + 31 * m + x + 1 + skok;
            // Each entry is Easter's day of year plus a fixed offset, from 52 days before to 60
            // days after, and getHolidayDate resolves the month, so an offset may cross month
            // boundaries. ifFreeDay reads only the entries at +1, +49 and +60.
            swieta.put("Tłusty czwartek", getHolidayDate(skok, (int) nrd - 52, year));
            swieta.put("Ostatnia sobota karnawału", getHolidayDate(skok, (int) nrd - 50, year));
            swieta.put("Ostatki", getHolidayDate(skok, (int) nrd - 47, year));
            swieta.put("Popielec", getHolidayDate(skok, (int) nrd - 46, year));
            swieta.put("Niedziela Palmowa", getHolidayDate(skok, (int) nrd - 7, year));
            swieta.put("Wielki Czwartek", getHolidayDate(skok, (int) nrd - 3, year));
            swieta.put("Wielki Piątek", getHolidayDate(skok, (int) nrd - 2, year));
            swieta.put("Wielka Sobota", getHolidayDate(skok, (int) nrd - 1, year));
            swieta.put("Wielkanoc", getHolidayDate(skok, (int) nrd, year));
            swieta.put("Lany Poniedziałek", getHolidayDate(skok, (int) nrd + 1, year));
            swieta.put("Wniebowstąpienie", getHolidayDate(skok, (int) nrd + 39, year));
            swieta.put("Zesłanie Ducha Świętego", getHolidayDate(skok, (int) nrd + 49, year));
            swieta.put("Boże Ciało", getHolidayDate(skok, (int) nrd + 60, year));
            return swieta;            
            
        }catch(Exception e){
            log.error(e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * Converts a 1-based day of year kt into a Calendar; pr is the leap-day flag. Each threshold
     * that passes overwrites both the month index and the day, so the last passing test wins.
     * Example with kt = 100 and pr = 0: >31 gives 69 in index 1, >59 gives 41 in index 2, >90
     * gives 10 in index 3, and >120 fails, so the result is month index 3, day 10. The January
     * threshold needs no pr because the leap day only shifts counts after February. Only month
     * indexes 0 to 5 are produced.
     */
    public static Calendar getHolidayDate(int pr, int kt, int year){
        log.trace("************************* getHolidayDate(pr="+String.valueOf(pr)+", kt="+String.valueOf(kt)+", year="+String.valueOf(year)+") ********************");
        
        try
        {
            int mc = 0;
            int dzienc = kt;
            if (kt > 31) {
                dzienc = kt - 31;
                mc = 1;
            }
            if (kt > 59 + pr) {
                dzienc = kt - 59 - pr;
                mc = 2;
            }
            if (kt > 90 + pr) {
                dzienc = kt - 90 - pr;
                mc = 3;
            }
            if (kt > 120 + pr) {
                dzienc = kt - 120 - pr;
                mc = 4;
            }
            if (kt > 151 + pr) {
                dzienc = kt - 151 - pr;
                mc = 5;
            }
            Calendar cal = new GregorianCalendar(year, mc, dzienc);
            return cal;
            
        }catch(Exception e){
            log.error(e.getMessage(), e);
        }
        return null;
    }
           
    /**
     * Moves a limit forward so that it spans the same number of working days. lDays is the
     * whole-day gap; TimeUnit truncates, so a gap under 24 hours gives 0 and currentTime comes
     * back unchanged. The loop walks one day at a time from the day after currentTime, adding a
     * day to the result on every step but counting down only on days ifFreeDay rejects. Example:
     * start Friday 10:00 with the limit two days later; Saturday and Sunday are skipped, Monday
     * and Tuesday count, so the result is Tuesday 10:00.
     */
    private long getNewLimitTime(long currentTime,long oldLimitTime) {        
        
        long lDayInMs = 24 * 3600 * 1000;
        log.debug("**** getNewLimitTime("+String.valueOf(currentTime)+", "+String.valueOf(oldLimitTime)+") ****");
        
        long lNewLimitTime = currentTime;        
        long lDiff = (oldLimitTime - currentTime);
        long lDays = TimeUnit.DAYS.convert(lDiff, TimeUnit.MILLISECONDS);
        // time starts one day ahead of lNewLimitTime and both advance together, so each step tests
        // exactly the day the result is about to reach.
        long time = currentTime + lDayInMs;
        while (lDays > 0) {
            if(!ifFreeDay(time))lDays--;
            lNewLimitTime += lDayInMs;
            time += lDayInMs;
        }
        log.debug("*** lNewLimitTime: "+String.valueOf(lNewLimitTime)+" ***");
        return lNewLimitTime;
    }
    
    /**
     * Counts free days sampled at startTime and every 24 hours after it while still before
     * endTime. It then adds the run of consecutive free days starting at endTime itself. Example:
     * Monday noon to Saturday noon with no holidays; the first loop samples Monday to Friday and
     * finds 0, the second finds Saturday and Sunday, giving 2. lNewLimitTime only drives the
     * second loop and is not returned.
     */
    public long getFreeDayCnt(long startTime, long endTime){
        
        log.debug("**** getFreeDayCnt("+String.valueOf(startTime)+", "+String.valueOf(endTime)+") ****");
        long lCnt = 0;
        long lNewLimitTime = endTime;
        long lDayInMs = 24 * 3600 * 1000;
        for(long l = startTime; l < endTime; l += lDayInMs){
            if(ifFreeDay(l))lCnt++;
        }
        while (ifFreeDay(lNewLimitTime)) {
            lNewLimitTime+=lDayInMs;
            lCnt++;
        }
        log.debug("*** getFreeDayCnt: "+String.valueOf(lCnt)+" ***");
        return lCnt;
    }
    
    /**
     * Variant that opens its own Shark transaction, runs the core sendEmail without definition ids
     * or activity name and with delay false, then commits. On any exception it logs, clears the
     * engine caches and rolls back, so nothing is thrown to the caller.
     */
    private void sendEmail(String processId, 
                           String activityId, 
                           String notificationTemplatePath,
                           String notificationSubject,
                           String notificationRecipientUserIds,
                           long lDeadlineDelay,
                           ArrayList<String> alTaskUsers) {
        
        SharkTransaction sharkTransaction = null;
        
        try {
            sharkTransaction = Shark.getInstance().createTransaction();
            sendEmail(sharkTransaction, processId, activityId, null, null, null, notificationTemplatePath, notificationSubject, notificationRecipientUserIds, lDeadlineDelay, alTaskUsers);
            sharkTransaction.commit();            
        }
        catch(Exception e) {
            log.error(e.getMessage(), e);

            if(sharkTransaction != null) {
                try {
                    // Engine caches filled during the failed work are cleared before the rollback.
                    Shark.getInstance().emptyCaches(sharkTransaction);
                    sharkTransaction.rollback();
                }
                catch(TransactionException te) {
                    log.error(te.getMessage(), te);                    
                } 
            }
        }
        finally {
            // Runs on success and failure alike whenever a transaction was created.
            if(sharkTransaction != null)
                SharkFunctions.ClearSharkTransaction(sharkTransaction);             
        }
    }
    
    /**
     * Same transaction handling as the overload above, but it sends with a zero deadline delay and
     * no task-user list.
     */
    private void sendEmail(String processId, 
                           String activityId, 
                           String notificationTemplatePath,
                           String notificationSubject,
                           String notificationRecipientUserIds) {
        
        SharkTransaction sharkTransaction = null;
        
        try {
            sharkTransaction = Shark.getInstance().createTransaction();
            sendEmail(sharkTransaction, processId, activityId, null, null, null, notificationTemplatePath, notificationSubject, notificationRecipientUserIds, 0, null);
            sharkTransaction.commit();            
        }
        catch(Exception e) {
            log.error(e.getMessage(), e);

            if(sharkTransaction != null) {
                try {
                    Shark.getInstance().emptyCaches(sharkTransaction);
                    sharkTransaction.rollback();
                }
                catch(TransactionException te) {
                    log.error(te.getMessage(), te);                    
                } 
            }
        }
        finally {
            if(sharkTransaction != null)
                SharkFunctions.ClearSharkTransaction(sharkTransaction);             
        }
    }
    
    /**
     * Adds delay false; processDeadline's process-level branch reaches the core through this form.
     */
    private void sendEmail( SharkTransaction sharkTransaction, 
                            String processId, 
                            String activityId, 
                            String processDefId, 
                            String activityDefId, 
                            String activityName,
                            String notificationTemplatePath,
                            String notificationSubject,
                            String notificationRecipientUserIds)
                throws BaseException, ConnectFailed, NotConnected{
        sendEmail(sharkTransaction, processId, activityId, processDefId, activityDefId, activityName, notificationTemplatePath, notificationSubject, notificationRecipientUserIds, false);        
    }
    
    /**
     * Fills in a zero deadline delay and no task users while keeping the caller's delayed flag;
     * process() reaches the core through here.
     */
    private void sendEmail(SharkTransaction sharkTransaction, 
                            String processId, 
                            String activityId, 
                            String processDefId, 
                            String activityDefId, 
                            String activityName,
                            String notificationTemplatePath,
                            String notificationSubject,
                            String notificationRecipientUserIds, 
                            final boolean delayed)
                throws BaseException, ConnectFailed, NotConnected{
        sendEmail(sharkTransaction, processId, activityId, processDefId, activityDefId, activityName, notificationTemplatePath, notificationSubject, notificationRecipientUserIds, 0, null, delayed);
        
    }
    
    /**
     * Non-delayed form used by processDeadline's activity branch.
     */
    private void sendEmail(SharkTransaction sharkTransaction, 
                           String processId, 
                           String activityId, 
                           String processDefId, 
                           String activityDefId, 
                           String activityName,
                           String notificationTemplatePath,
                           String notificationSubject,
                           String notificationRecipientUserIds,
                           long lDeadlineDelay,
                           ArrayList<String> alTaskUsers)
                throws BaseException, ConnectFailed, NotConnected{
        sendEmail(sharkTransaction, processId, activityId, processDefId, activityDefId, activityName, 
                notificationTemplatePath, notificationSubject, notificationRecipientUserIds, lDeadlineDelay, 
                alTaskUsers, false);
    }
    
    
    /**
     * Builds one message and sends it to every resolved address. It fills in missing definition
     * ids from the engine and loads the process, plus the activity when only its name is missing,
     * under the scheduler session. It then maps each semicolon-separated user name to an e-mail
     * address and picks a locale. Next it builds an EmailClient from the mail settings and
     * notifConditionType and fills it with process and activity data. Finally it sends either now
     * or after the transaction commits when delay is true. Failures for a single recipient are
     * only logged; engine errors reach the caller.
     */
    private void sendEmail(SharkTransaction sharkTransaction, 
                           String processId, 
                           String activityId, 
                           String processDefId, 
                           String activityDefId, 
                           String activityName,
                           String notificationTemplatePath,
                           String notificationSubject,
                           String notificationRecipientUserIds,
                           long lDeadlineDelay,
                           ArrayList<String> alTaskUsers,
                           final boolean delay)
                throws BaseException, ConnectFailed, NotConnected{
        
        new DBManagement();
        
        // Resolved only when the caller did not pass it; the package lookup and the localized
        // process and activity names below depend on it.
        if(Tools.isNullOrEmpty(processDefId))
            processDefId = SharkFunctions.getProcessDefId(sharkTransaction, processId);
        
        //Pobieram obiekt procesu
        connectExecutionAdministration(sharkTransaction);
        // The process object is fetched even for activity notifications, because its name feeds
        // processName below.
        WfProcess wfProcess = this.executionAdministration.getProcess(sharkTransaction, processId);
        disconnectExecutionAdministration(sharkTransaction);
        
        WfActivity wfActivity = null;
        
        // With an activity id, the definition id and, if no name was given, the activity's engine
        // name are resolved. Otherwise activityId becomes an empty string, which later leaves the
        // activity timestamps empty.
        if(activityId != null && activityId.length() > 0) {
            if(Tools.isNullOrEmpty(activityDefId))
                activityDefId = SharkFunctions.getActivityDefId(sharkTransaction, processId, activityId);
            
            if(Tools.isNullOrEmpty(activityName)) {
                //Pobieram obiekt zadania
                 connectExecutionAdministration(sharkTransaction);
                 // The engine name only matters as a non-empty marker: further down, any non-empty
                 // activityName is replaced by the localized XPDL string for activityDefId.
                 wfActivity = executionAdministration.getActivity(sharkTransaction, processId, activityId);     
                 
                  //Pobieram nazwe zadania pod ktorym zostalo przypisane to powiadomienie
                activityName = wfActivity.name(sharkTransaction);
                disconnectExecutionAdministration(sharkTransaction);
            }
        }
        else {
            activityId = "";            
        }
        
        //Pobieram adres email odbiorcy(uzytkownika) powiadomienia
        List<String> recipentsEmail = new ArrayList<String>();
        // Both names refer to one list, which is fully filled before the callback can run.
        final List<String> recipentsEmailFinal = recipentsEmail; //POTRZEBNE DLA ANONIMOWEJ KLASY
        
        // Stays null until a recipient's settings supply a locale. The first recipient whose
        // address lookup does not throw decides the language for every recipient of this message.
        Locale notificationLocale = null;
        
        UserSettingsService settingsService = ServiceFactory.getUserSettingsService();        
        // Recipients arrive as user names joined by semicolons, as getNotificationRecipients
        // returns them; empty pieces between two semicolons are skipped with a debug log.
        String[] recipientIds = notificationRecipientUserIds.split(";");
        
        for(int k = 0; k < recipientIds.length; k++) {
            
            log.debug("Get Email for user:"+recipientIds[k]);
            
            if(recipientIds[k] != null && recipientIds[k].compareToIgnoreCase("")!=0){
                //Sprawdzam czy uzytkownik nie ma wylaczone mailowe powiadomienia
                String emailsActivation = settingsService.getSetting(recipientIds[k], UserSettingsService.UserSetting.EMAILS);
                // A user whose EMAILS setting is off (case-insensitive) is skipped entirely, so
                // that user neither receives mail nor decides the locale.
                if(emailsActivation != null && emailsActivation.equalsIgnoreCase("off")){
                    log.debug("***###***###*** Uzytkownik: "+recipientIds[k]+" ma wylaczone powiadomienia mailowe ***###***###***");
                    continue;
                }
                String email = "";
                try{
                    email = this.userGroupAdministration.getUserEMailAddress(recipientIds[k]);
                    if(notificationLocale==null){
                        notificationLocale = AbstractI18N.getFromUserSettings(recipientIds[k]);
                    }
                }catch (Exception e){
                    log.warn("Nie można było znaleźć adresu email uzytkownika "+recipientIds[k]);
                    log.warn(e.getLocalizedMessage());
                }
                // Null or blank addresses are dropped, so a recipient without an address only
                // shows up in the debug log.
                if(email != null && email.trim().compareTo("")!=0)
                    recipentsEmail.add(email);
                else
                    log.debug("***###***###*** Brak adresu email dla uzytkownika: "+recipientIds[k]+" ***###***###***");
            }
            else
                log.debug("***###***###*** Brak uzytkownika: "+recipientIds[k]+" ***###***###***");
            
            
        }
        
        // Falls back to the JVM default when no recipient produced a locale, including when every
        // recipient was skipped.
        if(notificationLocale==null){
            notificationLocale = Locale.getDefault();
        }
        
        I18Nxpdl xpdl = new I18Nxpdl(notificationLocale);
        
        // The package id is needed to build the XPDL key that localizes the activity name.
        String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
        
        //Pobieram nazwe procesu pod ktorym zostalo przypisane to powiadomienie
        String processName = Tools.getProcessName(xpdl, wfProcess.name(sharkTransaction), processDefId);
        // A missing or empty name becomes an empty string; any other value is replaced by the
        // localized text for the activity definition.
        if (!StringUtils.isEmpty(activityName)) {
            activityName = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forActivity(activityDefId).getKey());
        } else {
            activityName = "";
        }
        
        // A new client is built on every call, and notifConditionType is read here, so the
        // caller's assignment just before the send selects the condition type of this message.
        EmailClient emailClient = new EmailClient(this.sMailServer, 
                                                  this.sHttpSystemLink, 
                                                  this.sSMTPMailServer, 
                                                  this.sSMTPPortNo, 
                                                  this.sSMTPUser, 
                                                  this.sUser, 
                                                  this.sUserPassword, 
                                                  this.sSMTPAuth, 
                                                  processDefId, 
                                                  activityDefId, 
                                                  notifConditionType, 
                                                  notificationTemplatePath, 
                                                  notificationSubject, 
                                                  sEmail, 
                                                  sUseSsl, 
                                                  sStartTls,
                                                  notificationLocale);

        
        emailClient.setoMessage(new I18N(notificationLocale));
        emailClient.setSourceAddress(sSourceAddress);
        
        // Patterns come from DBManagement constants; these formatters use the JVM default locale
        // and time zone, not notificationLocale.
        SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);
        SimpleDateFormat sdftime = new SimpleDateFormat(DBManagement.CONST_SHORTTIMEFORMAT);
        
        Date processStart = new Date(this.adminMisc.getProcessCreatedTime(sharkTransaction, processId));
        String processStartDay = sdf.format(processStart);
        String processStartTime = sdftime.format(processStart);
        
        String activityStartDay = "";
        String activityStartTime = "";
        // Activity date and time stay empty strings when no activity id was given.
        if(!activityId.isEmpty()) {
            Date activityStart = new Date(this.adminMisc.getActivityCreatedTime(sharkTransaction, processId, activityId));
            activityStartDay = sdf.format(activityStart);
            activityStartTime = sdftime.format(activityStart);
        }
        
        //Przygotowuje content do przekazania tej informacji w ewentualnym szablonie wiadomosci
        emailClient.prepareTaskContent(sharkTransaction, this.sHttpSystemLink, processId, activityId, processName, processStartDay, processStartTime, activityName, activityStartDay, activityStartTime, lDeadlineDelay+"", recipientUserIds);
        // prepareTaskContent above receives the deadline delay as text (0 becomes "0") and the
        // participant list recipientUserIds. With delay set, sending is registered as an
        // afterCommit synchronization, so no mail leaves if the Shark transaction does not commit;
        // the cast requires an ExtendedSharkTransaction. Without delay, every address is mailed at
        // once, before the caller commits.
        if(delay) {
            ExtendedSharkTransaction transaction = (ExtendedSharkTransaction) sharkTransaction;
            transaction.addTransactionSynchronization(new SharkTransactionSynchronizationAdapter()
            {
                @Override
                public void afterCommit()
                {                    
                    // Runs after commit over the same list filled above; emailClient is
                    // effectively final, so the callback can capture it.
                    for (String email: recipentsEmailFinal) {
                        emailClient.SendEmail(email);
                    }                    
                }
            });            
        } else {
            for (String email: recipentsEmail) {
                emailClient.SendEmail(email);
            } 
        }
        
    }
    
    /**
     * Resolves a notification definition's recipient rows into one semicolon-separated string of
     * distinct user names. Each row adds names to an include or an exclude list according to its
     * type, an optional performer filter then restricts the result, and names are joined in
     * first-seen order. Returns null when the definition has no recipient rows or anything throws;
     * it may return an empty string when every name is filtered out.
     */
    private String getNotificationRecipients(SharkTransaction sharkTransaction, String notificationDefId, String processId, String activityId) {
        
        log.debug("****************************** Notifications.getNotificationRecipients("+notificationDefId+") ********************");
        String users = "";
        ArrayList<String> alUserList = new ArrayList<String>();
        ArrayList<String> alUserListExcluded = new ArrayList<String>();
        PositionFinder ps = FinderFactory.getPositionFinder();
        
        try{
            String processDefId = "";
            // Null or empty ids become empty strings, so the branches below can call trim() and
            // compare them safely.
            if(activityId == null || activityId.length()<=0)activityId="";
            // The process definition id comes from the first row returned for the definition; an
            // empty list throws, which the outer catch turns into a null result.
            if(processId != null && processId.length()>0){
                //Pobieram id definicji procesu
                ArrayList<NotificationProcActTable> alNotificationProcActTable = dbManagement.getNotificationProcActByNotificationDefId(notificationDefId);
                processDefId = alNotificationProcActTable.get(0).getProcessDefId();
            }
            else processId="";
            log.debug("processId: "+processId+" activityId: "+activityId);
            //Pobieram informacje na temat definicji powiadomienia
            NotificationDefTable notificationDefTable = dbManagement.getNotificationDefById(notificationDefId);
            
            ArrayList<NotificationRecipientTable> alNotificationRecipientTable = dbManagement.getNotificationRecipientByNotificationDefId(notificationDefId);
            if(alNotificationRecipientTable!=null && alNotificationRecipientTable.size()>0){
                //Pobieram informacje na temat odbiorcow danego powiadomienia
                for(int i=0; i<alNotificationRecipientTable.size(); i++){
                    NotificationRecipientTable notificationRecipientTable = alNotificationRecipientTable.get(i);
                    String id = notificationRecipientTable.getId().toString();
                    String type = notificationRecipientTable.getRecipientType();
                    String value = notificationRecipientTable.getRecipientVal();
                    // A null value is treated as empty and a null excluded flag as false, so a row
                    // without a flag includes its users.
                    if(value == null)value="";
                    String excluded = notificationRecipientTable.getRecipientExcluded();
                    if(excluded == null)excluded="false";
                    log.debug("************ Parametry odbiorc(y/ow) powiadomienia - id: "+id+" typ: "+type+" wartosc: "+value+" excluded: "+excluded+"*********");
                    // user: a single name, kept only if the engine reports that the user exists.
                    if(type.compareTo("user") == 0){
                        boolean userExist = userGroupAdministration.doesUserExist(value);
                        if(userExist){
                            if(excluded.compareToIgnoreCase("true")==0){
                                alUserListExcluded.add(value);
                            }
                            else{
                                alUserList.add(value);
                            }
                            log.debug("*** userName: "+value+"***");
                        }else{
                            log.debug("Nieprawidlowy odbiorca: "+value+" dla powiadomienia o id: "+notificationDefId);
                        }
                    }
                    else if(type.equals("userVariable")) {

                        // userVariable needs a process id. The variable is read through getContext
                        // (activity context first, process context when the key is missing), cast
                        // to String and split on semicolons, and each existing user is added. For
                        // example, "u1;u2" adds both if they exist. A value that is not a String
                        // throws, and the whole lookup returns null.
                        if (StringUtils.isBlank(processId)) {
                            log.debug("Odbiorca "+type
                                    + " nie może zostać odczytany ponieważ zdarzenie nie zawiera identyfikatora procesu");
                        } else {
                            String variableValue = (String) getContext(processId, activityId, value).get(value);
                            if (variableValue == null)
                                variableValue = "";
                            String[] users_tmp = variableValue.split(";");

                            for(String user:users_tmp) {
                                if(userGroupAdministration.doesUserExist(user)){
                                    if(excluded.compareToIgnoreCase("true")==0){
                                        alUserListExcluded.add(user);
                                    } else{
                                        alUserList.add(user);
                                    }
                                    log.debug("*** userName: "+user+"***");
                                } else{
                                    log.debug("Nieprawidlowy odbiorca: "+variableValue+" odczytany ze zmiennej "+value+"dla powiadomienia o id: "+notificationDefId);
                                }
                            }

                        }
                    }
                    else if(type.compareTo("group") == 0){
                        // group: every member that getAllUsers reports for an existing group; an
                        // empty group or an unknown group is only logged.
                        boolean groupExist = userGroupAdministration.doesGroupExist(value);
                        if(groupExist){    
                            String userNames[] = userGroupAdministration.getAllUsers(value);
                            if(userNames!=null && userNames.length>0){
                                for(int k=0; k<userNames.length; k++){
                                    if(excluded.compareToIgnoreCase("true")==0){
                                        alUserListExcluded.add(userNames[k]);
                                    }
                                    else{
                                        alUserList.add(userNames[k]);
                                    }
                                    log.debug("*** userName: "+userNames[k]+"***");
                                }
                            }else{
                                log.debug("Brak uzytkownikow w grupie: "+value+" dla powiadomienia o id: "+notificationDefId);
                            }
                        }else{
                            log.debug("Nieprawidlowa grupa odbiorcow: "+value+" dla powiadomienia o id: "+notificationDefId);
                        }
                    }
                    else if(type.compareTo("position") == 0){
                        // position: the user on every position found under that name; vacant
                        // positions are only logged.
                        List<Position> alUserPositionTMP = ps.findByName(value,"user");
                        for(Position p: alUserPositionTMP){
                            if(p.getUser()!=null){
                                    if(excluded.compareToIgnoreCase("true")==0){
                                        alUserListExcluded.add(p.getUser().getUserName());
                                    }
                                    else{
                                        alUserList.add(p.getUser().getUserName());
                                    }
                                    log.debug("*** userName: "+p.getUser().getUserName()+"***");                                    
                            }
                            else{
                                log.debug("Brak uzytkownika na stanowisku o id: "+p.getId()+" dla powiadomienia o id: "+notificationDefId);                                    
                            }
                        }
                    }
                    else if(type.compareTo("participant") == 0){
                        // participant: the externally set recipientUserIds list wins when
                        // non-empty. Otherwise the users of the given activity are used, otherwise
                        // all users of the process definition, and otherwise nobody.
                        if(recipientUserIds!=null && recipientUserIds.size()>0){
                            for(int k=0; k<recipientUserIds.size(); k++){
                                if(excluded.compareToIgnoreCase("true")==0){
                                    alUserListExcluded.add(recipientUserIds.get(k));
                                }
                                else{
                                    alUserList.add(recipientUserIds.get(k));
                                }
                                log.debug("*** userName: "+recipientUserIds.get(k)+"***");
                            }
                        }else if(processId.trim().compareTo("")!=0 && activityId.trim().compareTo("")!=0){
                            ArrayList<String> alUserIds = dbManagement.GetAllUserForActivity(processId,activityId);
                            for(int k=0; k<alUserIds.size(); k++){
                                if(excluded.compareToIgnoreCase("true")==0){
                                    alUserListExcluded.add(alUserIds.get(k));
                                }
                                else{
                                    alUserList.add(alUserIds.get(k));
                                }
                                log.debug("*** userName: "+alUserIds.get(k)+"***");
                            }
                        }else if(processId.trim().compareTo("")!=0){
                            ArrayList<String> alUserIds = usersManagement.GetAllUsersForProcess(processDefId);
                            for(int k=0; k<alUserIds.size(); k++){
                                if(excluded.compareToIgnoreCase("true")==0){
                                    alUserListExcluded.add(alUserIds.get(k));
                                }
                                else{
                                    alUserList.add(alUserIds.get(k));
                                }
                                log.debug("*** userName: "+alUserIds.get(k)+"***");
                            }
                        }else{
                            log.debug("Brak processId i/lub activityId");
                        }
                    }
                    else if(type.compareTo("participanthigherposition") == 0){
                        // participanthigherposition: the same three sources as participant, but
                        // each source user is replaced by the user on the higher position above
                        // any of that user's positions. Positions without a higher position, or
                        // whose higher position is vacant, contribute nothing.
                        if(recipientUserIds!=null && recipientUserIds.size()>0){
                            for(int k=0; k<recipientUserIds.size(); k++){
                                List<Position> alUserPosition = ps.findByUserName(recipientUserIds.get(k),"higherPosition", "higherPosition.user");
                                for(int z=0; z<alUserPosition.size(); z++){
                                    Position position = alUserPosition.get(z);
                                    if(position.getHigherPosition()!=null && position.getHigherPosition().getUser()!=null){
                                        log.debug("*** userName: "+position.getHigherPosition().getUser().getUserName()+"***");
                                        if(excluded.compareToIgnoreCase("true")==0){
                                            alUserListExcluded.add(position.getHigherPosition().getUser().getUserName());
                                        }
                                        else{
                                            alUserList.add(position.getHigherPosition().getUser().getUserName());
                                        }
                                    }
                                }
                            }
                        }else if(processId.trim().compareTo("")!=0 && activityId.trim().compareTo("")!=0){
                            ArrayList<String> alUserIds = dbManagement.GetAllUserForActivity(processId,activityId);
                            for(int k=0; k<alUserIds.size(); k++){
                                List<Position> alUserPosition = ps.findByUserName(alUserIds.get(k),"higherPosition", "higherPosition.user");
                                for(int z=0; z<alUserPosition.size(); z++){
                                    Position position = alUserPosition.get(z);
                                    if(position.getHigherPosition()!=null && position.getHigherPosition().getUser()!=null){
                                        log.debug("*** userName: "+position.getHigherPosition().getUser().getUserName()+"***");
                                        if(excluded.compareToIgnoreCase("true")==0){
                                            alUserListExcluded.add(position.getHigherPosition().getUser().getUserName());
                                        }
                                        else{
                                            alUserList.add(position.getHigherPosition().getUser().getUserName());
                                        }
                                    }
                                }
                            }
                        }else if(processId.trim().compareTo("")!=0){
                            ArrayList<String> alUserIds = usersManagement.GetAllUsersForProcess(processDefId);
                            for(int k=0; k<alUserIds.size(); k++){
                                List<Position> alUserPosition = ps.findByUserName(alUserIds.get(k),"higherPosition", "higherPosition.user");
                                for(int z=0; z<alUserPosition.size(); z++){
                                    Position position = alUserPosition.get(z);
                                    if(position.getHigherPosition()!=null && position.getHigherPosition().getUser()!=null){
                                        log.debug("*** userName: "+position.getHigherPosition().getUser().getUserName()+"***");
                                        if(excluded.compareToIgnoreCase("true")==0){
                                            alUserListExcluded.add(position.getHigherPosition().getUser().getUserName());
                                        }
                                        else{
                                            alUserList.add(position.getHigherPosition().getUser().getUserName());
                                        }
                                    }
                                }
                            }
                        }else{
                            log.debug("Brak processId i/lub activityId");
                        }
                    }
                    else if(type.compareTo("allparticipants") != 0){
                        log.debug("Brak typu dla odbiorcy(NotificationRecipientTable) o id: "+id);
                    }

                }
                ArrayList<String> performers = null;
                // When the definition's recipient-performer flag is true, recipients are limited
                // to performers: the activity's users, or the process definition's users when
                // there is no activity, extended by recipientUserIds. With the flag off,
                // performers stays null and nothing is filtered.
                if(notificationDefTable.getRecipientPerformer()!=null && notificationDefTable.getRecipientPerformer()){
                    if(!Tools.isNullOrEmpty(activityId)){
                        performers = dbManagement.GetAllUserForActivity(processId,activityId);
                    }else{
                        performers = usersManagement.GetAllUsersForProcess(processDefId);
                    }
                    if(recipientUserIds!=null){
                        if(performers!=null){
                            performers.addAll(recipientUserIds);
                        }else{
                            performers = recipientUserIds;
                        }
                    }
                }
                //Wyznaczenie finalnej listy odbiorcow
                for(int i=0; i<alUserList.size(); i++){
                    // A name is kept if it is not excluded, not already in users, and allowed by
                    // performers; an empty performer list disables that filter. users always ends
                    // with a semicolon while it is being built, so prefixing one makes every
                    // stored name semicolon-delimited. For users = "u1;u2;" the test looks for
                    // ";u2;" inside ";u1;u2;", so a name "u" never matches "u1".
                    if(!alUserListExcluded.contains(alUserList.get(i)) && 
                            !(";"+users).contains(";"+alUserList.get(i)+";") &&
                            (performers==null || performers.isEmpty() || performers.contains(alUserList.get(i)))){
                            users=users+alUserList.get(i)+";";
                    }
                }
                // Drops the trailing separator, so "u1;u2;" becomes "u1;u2"; an empty string stays
                // empty.
                if(users.endsWith(";")){
                    users = users.substring(0, users.length()-1);
                }
                log.debug("*** Notifications.getNotificationRecipients("+notificationDefId+") RETURNS: "+users+" ***");
                return users;
            }else{
                log.debug("Brak odbiorcow dla powiadomienia o id: "+notificationDefId);
                return null;
            }                
        }catch(Exception e){
            log.error(e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * Supplies the variables for a userVariable lookup: the process context when no activity is
     * given, otherwise the activity context, switching to the process context when the activity
     * context lacks requiredValue.
     */
    private Map<String, Object> getContext(String processId, String activityId, String requiredValue) {
        ProcessService processService = ServiceFactory.getProcessService();
        ActivityService activityService = ServiceFactory.getActivityService();

        if (StringUtils.isBlank(activityId)) {
            return processService.getProcessContext(processId);
        }

        Map<String, Object> context = activityService.getActivityContext(processId, activityId);
        if (!context.containsKey(requiredValue)) {
            context = processService.getProcessContext(processId);
        }

        return context;
    }
    
    /**
     * Entry point without a caller transaction: registers the pending notifications inside its own
     * Shark transaction and commits, clearing caches and rolling back on failure. Errors are
     * logged, never thrown.
     */
    public void create( String processId, 
                        String activityId){
        
        SharkTransaction sharkTransaction = null;
        
        try{                           
            sharkTransaction = Shark.getInstance().createTransaction();
            create(sharkTransaction, processId, activityId);
            sharkTransaction.commit();
        }
        catch(Exception e) {
            log.error(e.getMessage(), e);

            if(sharkTransaction != null) {
                try {
                    Shark.getInstance().emptyCaches(sharkTransaction);
                    sharkTransaction.rollback();
                }
                catch(TransactionException te) {
                    log.error(te.getMessage(), te);                    
                } 
            }
        }
        finally {
            if(sharkTransaction != null)
                SharkFunctions.ClearSharkTransaction(sharkTransaction); 
        }
    }
    
    /**
     * Writes one pending NotificationsTable row, with an empty recipient list, for each
     * notification definition matching the process and activity definitions. process() and
     * processDeadline() later fill in the recipients, send, and delete these rows. A failure on
     * one row is logged and the remaining rows are still created.
     */
    public void create( SharkTransaction sharkTransaction, String processId, String activityId, String processDefId, String activityDefId)
            throws BaseException{
        
        log.debug("****************************** Notifications.create(SharkTransaction sharkTransaction, String processId, String activityId, String processDefId, String activityDefId) ********************");        
        
        if(Tools.isNullOrEmpty(processDefId))
            processDefId = SharkFunctions.getProcessDefId(sharkTransaction, processId);
        
        ArrayList<NotificationDefTable> alNotificationDefTable = null;
       
        if(activityId != null && activityId.length()>0){
            if(Tools.isNullOrEmpty(activityDefId))
                activityDefId = SharkFunctions.getActivityDefId(sharkTransaction, processId, activityId);
            // The activity definition id is taken from the engine only when the caller left it
            // empty.
            alNotificationDefTable = dbManagement.getNotificationDefByProcessDefIdAndActivityDefId(processDefId,activityDefId);
        }
        else{
            // For a process-level event the stored activity id is an empty string, which later
            // marks the row as process-level. activityDefId is passed through as received, which
            // is null when called through the three-argument create.
            activityId="";
            alNotificationDefTable = dbManagement.getNotificationDefByProcessDefIdAndActivityDefId(processDefId,activityDefId);
        }
        log.debug("processId: "+processId+" activityId: "+activityId);
        if(alNotificationDefTable!=null && alNotificationDefTable.size()>0){
            //Dla kazdej definicji powiadomienia utworze tabele NotificationsTable
            for(int i=0; i<alNotificationDefTable.size(); i++){
                try{
                    NotificationDefTable notificationDefTable = alNotificationDefTable.get(i);
                    String notificationDefId = notificationDefTable.getId().toString();
                    NotificationsTable notificationsTable = new NotificationsTable();
                    notificationsTable.setNotificationDefId(notificationDefId);
                    notificationsTable.setProcessId(processId);
                    notificationsTable.setActivityId(activityId);
                    notificationsTable.setRecipientUserIds("");
                    // The returned id is used only in the log line below.
                    long lNotificationDefId = dbManagement.addNotification(notificationsTable);
                    log.debug("Utworzono powiadomienie o id: "+String.valueOf(lNotificationDefId)+" , zadanie: "+activityId+" proces: "+processId);
                }
                catch(Exception exception)
                {
                   log.error(exception.getMessage(), exception);
                }

            }
        }else{
            log.debug("Brak zefiniowanych powiadomien dla procesu i jego zadan: "+processDefId);
        }
    }
    
    /**
     * Convenience form that lets both definition ids be resolved from the engine.
     */
    public void create(SharkTransaction sharkTransaction, String processId, String activityId)throws BaseException{
        create(sharkTransaction, processId, activityId,null,null);
    }

    /**
     * Periodic sweep over every pending notification, with each row handled in its own read-only
     * Shark transaction that is committed or rolled back on its own. Only create and deadline
     * definitions are examined. Rows whose activity or process is closed or can no longer be read
     * are deleted. The others are mailed and deleted once their limit has passed, and otherwise
     * left for the next sweep.
     */
    public void processDeadline()
    {
        log.debug("****************************** Notifications.processDeadline() ********************");
        
        ArrayList<NotificationsTable> alNotifications = dbManagement.GetAllNotifications();
        
        SharkTransaction sharkTransaction = null;
        
        for(int i=0; i<alNotifications.size(); i++)
        {     
            try {
                sharkTransaction = Shark.getInstance().createTransaction();
                sharkTransaction.setReadOnly(true);
                
                NotificationsTable notificationsTable = alNotifications.get(i);
                String notificationDefId = notificationsTable.getNotificationDefId();
                String notificationId = notificationsTable.getId().toString();

                //Pobieram informacje na temat definicji powiadomienia
                NotificationDefTable notificationDefTable = dbManagement.getNotificationDefById(notificationDefId);
                // Rows of any other condition type, such as start and end, which process()
                // handles, are left untouched here.
                boolean bDeadLineTypeNotification = notificationDefTable.getConditionType().compareTo("deadline")==0;
                boolean bCreateTypeNotification = notificationDefTable.getConditionType().compareTo("create")==0;

                if(bDeadLineTypeNotification || bCreateTypeNotification){
                    String sDeadLineValue = notificationDefTable.getConditionVal(); //W dniach
                    long lDeadLineValue = 0L;
                    boolean bProcessDeadLine = false;

                    //Parsowanie konfiguracji deadlinu
                    if(sDeadLineValue!=null && sDeadLineValue.compareToIgnoreCase("")!=0) 
                    {
                        try{
                            // A non-numeric value is logged and leaves bProcessDeadLine false, so
                            // this sweep never sends the row. It is still deleted once its
                            // activity or process has closed.
                            lDeadLineValue = Long.parseLong(sDeadLineValue);
                            bProcessDeadLine = true;
                        }
                        catch(NumberFormatException nfe)
                        {
                            log.error(nfe.getMessage(), nfe);
                        }
                    }

                    // A create definition is handled here only with a positive delay; with zero or
                    // less, process() sends it immediately instead.
                    if(bCreateTypeNotification && lDeadLineValue <= 0){
                        bProcessDeadLine = false;
                    }

                    String activityId = notificationsTable.getActivityId();
                    String processId = notificationsTable.getProcessId();
                    log.debug("*** Deadline - wartosc: "+String.valueOf(lDeadLineValue)+" activityId: "+activityId+" processId: "+processId+"***"); 
                    // Rows with an activity id follow that activity, all others the whole process.
                    // A missing or closed object, or a BaseException while reading it, deletes the
                    // row and cancels sending.
                    if(activityId != null && activityId.trim().compareTo("")!=0){
                        try{
                           //Pobieram status zadania
                           connectExecutionAdministration(sharkTransaction);
                           WfActivity wfActivity = executionAdministration.getActivity(sharkTransaction, processId, activityId);
                           disconnectExecutionAdministration(sharkTransaction);

                           // Testing the "closed" prefix treats every closed substate of the
                           // engine alike.
                           if(wfActivity==null || wfActivity.state(sharkTransaction).startsWith("closed")){
                               bProcessDeadLine = false;
                               dbManagement.deleteNotificationsById(notificationId);
                           }
                        }catch(BaseException be){
                                    log.warn("Najprawdopodobniej zadanie to zostało usunięte. Usuwamy to powiadomienie z bazy: "+be.getLocalizedMessage(), be);
                                    bProcessDeadLine = false;
                                    dbManagement.deleteNotificationsById(notificationId);
                        }
                    }else{
                        try{
                            //Pobieram status procesu
                            connectExecutionAdministration(sharkTransaction);
                            WfProcess wfProcess = executionAdministration.getProcess(sharkTransaction, processId);
                            disconnectExecutionAdministration(sharkTransaction);

                            if(wfProcess==null || wfProcess.state(sharkTransaction).startsWith("closed")){
                                bProcessDeadLine = false; 
                                dbManagement.deleteNotificationsById(notificationId);
                            }
                        }catch(BaseException be){
                            log.warn("Najprawdopodobniej proces został usunięty. Usuwamy to powiadomienie z bazy: "+be.getLocalizedMessage(), be);
                            bProcessDeadLine = false;
                            dbManagement.deleteNotificationsById(notificationId);
                        }
                    }
                    if(bProcessDeadLine){
                        //Przetwarzam deadline
                        log.debug("*** Przetwarzanie deadline'u ***"); 
                        // Converts days to milliseconds, so 2 days become 172800000 ms; from here
                        // on lDeadLineValue is in milliseconds.
                        lDeadLineValue = lDeadLineValue*24*3600*1000; //Zapamietuje deadLine time w milisekundach
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        log.debug("*** Wartosc deadline'u(wartosc z def. powiadomienia) w milisekundach: "+String.valueOf(lDeadLineValue)+" ***"); 
                        log.debug("*** Aktualny czas w milisekundach: "+String.valueOf(currentTime)+" human-readable ;) : "+Calendar.getInstance().toString()+" ***"); 
                        // Set for create-type rows too, because both kinds are sent from this
                        // branch.
                        this.notifConditionType = "deadline";
                        if(activityId != null && activityId.trim().compareTo("")!=0){
                            long lActivityCreatedTime = adminMisc.getActivityCreatedTime(sharkTransaction, processId, activityId);
                            Calendar calendarTMP = Calendar.getInstance();
                            calendarTMP.setTimeInMillis(lActivityCreatedTime);
                            log.debug("*** Data utworzenia zadania: "+String.valueOf(lActivityCreatedTime)+" human-readable ;) : "+calendarTMP.toString()+" ***"); 
                            // Ends as the earliest non-zero timeLimit among the activity's XPDL
                            // deadlines; it stays 0 when there are none or the lookup throws.
                            long lMinDeadlineTimeFromXPDL = 0;                            
                            try{
                                //Wyliczam delay na podstawie deadline - umieszczonego w xpdl'u
                                DeadlineInfo[] deadlinInfo = deadlineAdministration.getDeadlineInfo( sharkTransaction, processId, activityId);
                                for(int j=0; j<deadlinInfo.length; j++)
                                {
                                    if(lMinDeadlineTimeFromXPDL==0 || deadlinInfo[j].timeLimit < lMinDeadlineTimeFromXPDL)                           
                                        lMinDeadlineTimeFromXPDL = deadlinInfo[j].timeLimit; 
                                }
                            }catch (BaseException be)
                            {
                                log.warn(be.getLocalizedMessage(), be);
                            }
                            
                            boolean bDelayExceeded = false;
                            long lDelay = 0;
                            
                            // For deadline rows with an XPDL deadline, the configured days are a
                            // grace period after that deadline, counted in plain hours: the row is
                            // sent once now minus the deadline is at least the configured
                            // milliseconds. For example, a limit passed 30 hours ago with 1 day
                            // configured gives 30 h >= 24 h, so it is sent. In every other case,
                            // create rows included, the limit is the activity creation time plus
                            // the configured days counted as working days by getNewLimitTime.
                            if(lMinDeadlineTimeFromXPDL > 0 && bDeadLineTypeNotification/*Deadline exists in definition of notification*/){
                               lDelay = (currentTime - lMinDeadlineTimeFromXPDL);
                               bDelayExceeded = lDelay >= lDeadLineValue;
                               log.debug("*** Opoznienie wykonania zadania na podstawie XPDL: "+String.valueOf(lDelay)+" ***"); 
                            } 
                            else 
                            {
                               lDelay = (currentTime - getNewLimitTime(lActivityCreatedTime, lActivityCreatedTime + lDeadLineValue));
                               bDelayExceeded = lDelay >= 0;
                               log.debug("*** Opoznienie wykonania zadania na podstawie def. powiadomienia: "+String.valueOf(lDelay)+" ***"); 
                            }
                            if(bDelayExceeded)
                            {
                                //Okreslam odbiorcow tego powiadomienia
                                String recipientUserIds = getNotificationRecipients(sharkTransaction, notificationDefId,processId,activityId);
                                // Recipients are stored on the row before sending; with none, the
                                // row is deleted without mail. If sendEmail throws, the delete is
                                // skipped and the row stays for the next sweep.
                                if(recipientUserIds!=null && recipientUserIds.length()>0){
                                    notificationsTable.setRecipientUserIds(recipientUserIds);
                                    dbManagement.changeNotification(notificationsTable);
                                    //Wysylam email do odbiorcow

                                    String notificationRecipientUserIds = notificationsTable.getRecipientUserIds();
                                    String notificationSubject = notificationDefTable.getSubject();
                                    String notificationTemplatePath = notificationDefTable.getTemplatePath();
                                    // This overload sends at once rather than after commit,
                                    // because it passes delay false.
                                    sendEmail(sharkTransaction, processId, activityId, null, null, null, notificationTemplatePath, notificationSubject, notificationRecipientUserIds,0L, null);
                                    dbManagement.deleteNotificationsById(notificationId);
                                }
                                else{
                                    log.warn("Brak odbiorcow dla powiadomienia email o id: "+notificationsTable.getId().toString());
                                    dbManagement.deleteNotificationsById(notificationId);
                                }
                            }

                        } else {
                            //Pobieram info na temat procesu
                            long processCreatedTime = adminMisc.getProcessCreatedTime(sharkTransaction, processId);
                            Calendar calendarTMP = Calendar.getInstance();
                            calendarTMP.setTimeInMillis(processCreatedTime);
                            log.debug("*** Data utworzenia procesu: "+String.valueOf(processCreatedTime)+" human-readable ;) : "+calendarTMP.toString()+" ***");
                            
                            // Process-level rows use the same working-day limit counted from the
                            // process creation time; the XPDL deadline path does not apply to
                            // them.
                            if(currentTime >= getNewLimitTime(processCreatedTime, processCreatedTime + lDeadLineValue))
                            {
                                //Okreslam odbiorcow tego powiadomienia
                                String recipientUserIds = getNotificationRecipients(sharkTransaction, notificationDefId,processId,null);
                                if(recipientUserIds!=null && recipientUserIds.length()>0){
                                    notificationsTable.setRecipientUserIds(recipientUserIds);
                                    dbManagement.changeNotification(notificationsTable);
                                    //Wysylam email do odbiorcow

                                    String notificationRecipientUserIds = notificationsTable.getRecipientUserIds();
                                    String notificationSubject = notificationDefTable.getSubject();
                                    String notificationTemplatePath = notificationDefTable.getTemplatePath();
                                    // activityId is null or blank here, which the core sendEmail
                                    // treats as no activity, so no activity timestamps appear.
                                    sendEmail(sharkTransaction, processId, activityId, null, "", null, notificationTemplatePath, notificationSubject, notificationRecipientUserIds); 
                                    dbManagement.deleteNotificationsById(notificationId);

                                }
                                else{
                                    log.warn("Brak odbiorcow dla powiadomienia email o id: "+notificationsTable.getId().toString());
                                    dbManagement.deleteNotificationsById(notificationId);
                                }
                                
                            }
                        }
                    }                
                }
                // Reached for every row that did not throw, including rows of skipped condition
                // types.
                sharkTransaction.commit();
            }
            catch(Exception e)
            {
                    log.error(e.getMessage(), e);
                    
                    if(sharkTransaction != null) {
                        try {
                            Shark.getInstance().emptyCaches(sharkTransaction);
                            sharkTransaction.rollback();
                        }
                        catch(TransactionException te) {
                            log.error(te.getMessage(), te);       
                        }
                    }
                    
            }
            finally {
                if(sharkTransaction != null)
                    SharkFunctions.ClearSharkTransaction(sharkTransaction); 
            }
        } 
    }
    
    
    /**
     * Self-contained entry that wraps the event in its own Shark transaction with no definition
     * ids or activity name. It commits on success and rolls back on failure; errors are logged,
     * never thrown, and mail goes out immediately.
     */
    public void process(String processId, String activityId, boolean bCreate, boolean bStart, boolean bEnd) { 
        
        SharkTransaction sharkTransaction = null;
        
        try {
            sharkTransaction = Shark.getInstance().createTransaction();
            process(sharkTransaction, processId, activityId, null, null, null, bCreate, bStart, bEnd);
            sharkTransaction.commit();        
        }
        catch(Exception e) {
            log.error(e.getMessage(), e);

            if(sharkTransaction != null) {
                try {
                    Shark.getInstance().emptyCaches(sharkTransaction);
                    sharkTransaction.rollback();
                }
                catch(TransactionException te) {
                    log.error(te.getMessage(), te);                    
                } 
            }
        }
        finally {
            if(sharkTransaction != null)
                SharkFunctions.ClearSharkTransaction(sharkTransaction); 
        }
    }
    
    /**
     * Same as process() except that mail waits until the caller's transaction commits. The caller
     * must pass an ExtendedSharkTransaction and commit it, or nothing is sent.
     */
    public void processDelayed(SharkTransaction sharkTransaction, 
                        String processId, 
                        String activityId,
                        String processDefId, 
                        String activityDefId, 
                        String activityName,
                        boolean bCreate, 
                        boolean bStart, 
                        boolean bEnd) throws BaseException, ConnectFailed, NotConnected {
        process(sharkTransaction, processId, activityId, processDefId, activityDefId, activityName, bCreate, bStart, bEnd, true);
    }
    
    /**
     * Immediate-send form.
     */
    public void process(SharkTransaction sharkTransaction, 
                        String processId, 
                        String activityId,
                        String processDefId, 
                        String activityDefId, 
                        String activityName,
                        boolean bCreate, 
                        boolean bStart, 
                        boolean bEnd) throws BaseException, ConnectFailed, NotConnected {
        process(sharkTransaction, processId, activityId, processDefId, activityDefId, activityName, bCreate, bStart, bEnd, false);
        
    }
    
    /**
     * Handles one workflow event for a process. Every pending row of the process whose activity
     * matches the event (every row when the event has no activity) gets its recipients computed
     * and stored. It is then sent and deleted if its condition type matches a set flag: create
     * with bCreate and no positive delay, start with bStart, end with bEnd. Rows with no
     * recipients, or whose type does not match, stay pending, but the recipients are stored even
     * when nothing is sent.
     */
    public void process(SharkTransaction sharkTransaction, 
                        String processId, 
                        String activityId,
                        String processDefId, 
                        String activityDefId, 
                        String activityName,
                        boolean bCreate, 
                        boolean bStart, 
                        boolean bEnd,
                        final boolean delayed) throws BaseException, ConnectFailed, NotConnected
    {
        
        log.debug("****************************** Notifications.process(String processId, String activityId) ********************"); 
        if(processId != null && processId.length()>0)
        {
            // An empty activity id means a process-level event and matches every row below.
            if(activityId == null || activityId.length()<=0)activityId="";
            log.debug("processId: "+processId+" activityId: "+activityId);    
           
            ArrayList<NotificationsTable> alNotificationsTable = dbManagement.getNotificationsByProcessId(processId);
            
            for(int i=0; i<alNotificationsTable.size(); i++){
                NotificationsTable notificationsTable = alNotificationsTable.get(i);
                String notificationDefId = notificationsTable.getNotificationDefId();
                String notificationActivityId = notificationsTable.getActivityId();
                String notificationId = notificationsTable.getId().toString();

                //Sprawdzam, czy parametr activityId podany metodzie jest rowny wartosci notificationActivityId z def. powiadomienia
                //Czyli czy zdarzenie dotyczy tego samego zadania, co ma definicja powiadomienia. 
                //Jesli tak, to mozna przetworzyc powiadomienie
                //Jesli nie, to mozna przejsc na kolejne powiadomienie
                if(activityId.equals("") || activityId.equals(notificationActivityId)){

                    //Przetwarzam aktualne powiadomienie
                    //Okreslam odbiorcow tego powiadomienia (nazwy uzytkownikow rozdzielonych srednikiem)
                    String recipientUserIds = getNotificationRecipients(sharkTransaction, notificationDefId,processId,activityId);

                    // With no recipients the row stays pending and is only logged.
                    if(recipientUserIds!=null && recipientUserIds.length()>0){
                        //Zapisuje listę odbiorców tego powiadomienia
                        notificationsTable.setRecipientUserIds(recipientUserIds);
                        dbManagement.changeNotification(notificationsTable);

                        //Wysylam email do odbiorcow
                        String notificationRecipientUserIds = notificationsTable.getRecipientUserIds();

                        //Pobieram informacje na temat definicji powiadomienia
                        NotificationDefTable notificationDefTable = dbManagement.getNotificationDefById(notificationDefId);

                        String notificationConditionType = notificationDefTable.getConditionType();
                        String notificationConditionValue = notificationDefTable.getConditionVal();
                        String notificationSubject = notificationDefTable.getSubject();
                        String notificationTemplatePath = notificationDefTable.getTemplatePath();

                        //Wysylam email w zaleznosci od conditionType
                        /*Wyslij powiadomienie, gdy ...create */
                        if(notificationConditionType.compareTo("create")==0 && bCreate){
                            // A create row is sent here only when its value is empty, zero,
                            // negative or not a number, all of which end as null below. A positive
                            // value such as 3 leaves the row for processDeadline, which sends it
                            // three working days after creation.
                            if(Tools.isNullOrEmpty(notificationConditionValue)) {
                                notificationConditionValue = "0";
                            }
                            
                            try {
                                long lTest = Long.parseLong(notificationConditionValue);
                                if(lTest <= 0) {
                                    notificationConditionValue = null;
                                }
                            }
                            catch(NumberFormatException nfe) {
                                log.error(nfe.getMessage(), nfe);
                                notificationConditionValue = null;
                            }
                           
                            //Wysylam natychmiast - nie mam "ventilu" do puszczenia powiadomienia 
                            if(Tools.isNullOrEmpty(notificationConditionValue)){
                                // Assigned right before the send, because the core sendEmail reads
                                // this field when it builds the message.
                                this.notifConditionType = "create";
                                sendEmail(sharkTransaction, processId, activityId, processDefId, activityDefId, activityName, notificationTemplatePath, notificationSubject, notificationRecipientUserIds, delayed);
                                //Usuwam powiadomienie
                                dbManagement.deleteNotificationsById(notificationId);
                            }
                        }
                        /*Wyslij powiadomienie, gdy...start*/
                        else if(notificationConditionType.compareTo("start")==0 && bStart){
                            // Start and end rows are sent on the first matching event, whatever
                            // their condition value.
                            this.notifConditionType = "start";
                            sendEmail(sharkTransaction, processId, activityId, processDefId, activityDefId, activityName, notificationTemplatePath, notificationSubject, notificationRecipientUserIds, delayed);
                            //Usuwam powiadomienie
                            dbManagement.deleteNotificationsById(notificationId);
                        }
                        /*Wyslij powiadomienie, gdy...end*/
                        else if(notificationConditionType.compareTo("end")==0&& bEnd){
                            this.notifConditionType = "end";
                            sendEmail(sharkTransaction, processId, activityId, processDefId, activityDefId, activityName, notificationTemplatePath, notificationSubject, notificationRecipientUserIds, delayed);
                            //Usuwam powiadomienie
                            dbManagement.deleteNotificationsById(notificationId);
                        }
                    }
                    else{
                        log.warn("Brak odbiorcow dla powiadomienia email o id:"+notificationsTable.getId().toString());
                    }
                }else{
                    // Rows that belong to another activity of the same process are skipped.
                    log.warn("Brak powiadomień dla zadania o id: "+activityId+" , procesId: "+processId);
                }
            }
        }else{
            log.warn("Brak processId. Nie mozna przetworzyc powiadomienia.");
        }
    }
    
    /**
     * @return the recipientUserIds
     */
    public ArrayList<String> getRecipientUserIds() {
        // Returns the stored reference itself, so changes the caller makes to it affect later
        // recipient lookups.
        return recipientUserIds;
    }

    /**
     * @param recipientUserIds the recipientUserIds to set
     */
    public void setRecipientUserIds(ArrayList<String> recipientUserIds) {
        // Stores the reference as given. It must be set before process() or processDeadline() for
        // participant-based recipients and the performer filter to use it, and it stays in effect
        // for every later call on this instance until replaced.
        this.recipientUserIds = recipientUserIds;
    }

}
