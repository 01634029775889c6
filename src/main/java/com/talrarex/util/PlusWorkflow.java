/*
 * Starts the workflow system and later stops what it started. configure is synchronized and
 * guarded by systemConfigured, and runs the start-up steps in a fixed order: Hibernate dialect,
 * native database layer, license, activity acceptance pool, scheduled tasks, the private timer
 * builders, the separators read from Shark properties, recovery of tasks left processing,
 * lock-file cleanup, resolution of the XPDL repository path, and the i18n bundles. Each timer
 * builder adds its Timer to the shared timers list, and shutdown walks that list to cancel them.
 * shutdown acts only after configure has set systemConfigured, and only once.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.enhydra.shark.WfActivityManager;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.FullTextSearch.IndexFiles;
import com.talrarex.util.documents.DocumentExpirationUtils;
import com.talrarex.util.scheduledTasks.ScheduledTasksManager;
import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.TrialTimerTask;
import com.valdador.pwfl.util.GlobalParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.dialect.Dialect;

/**
 * Główna klasa inicjujaca caly system.
 *
 */
public abstract class PlusWorkflow {

	private static Logger logger = Logger.getLogger(PlusWorkflow.class);
	
	/**
	 * Flaga stosowana do ustalenia czy system zostal juz skonfigurowany
	 */
	private static boolean systemConfigured;
	
	/**
	 * Flaga ustawiana w <code>true</code> na czas inicjalizacji systemu.
	 */
	private static boolean systemInitializing;
	
	/**
	 * Flaga uzywana przy zamykaniu systemu
	 */
	private static boolean systemShutdown;
	
	/**
	 * Every Timer created during configure is added here so shutdown can cancel it. The initial
	 * capacity matches the four timer builders below.
	 */
	private static final List<Timer> timers = new ArrayList<Timer>(4);
	
	/**
	 * separator części dziesiętnych używany przy interpretacji wartości
	 * dziesiętnych. Domyślnie jest to znak "."
	 */
	public static char decimalSeparator = '.';
	
	/**
	 * Read from the FormNoEditSeparator Shark property during configure. It stays empty when that
	 * property is missing or empty.
	 */
	public static String formNoEditSeparator = "";

	
	/**
	 * Real filesystem path of the web application root. It is set during configure and copied into
	 * XpdlTools.
	 */
	public static String basePath;

	/**
	 * Konfiguruje i inicjuje caly system Workflow.
	 */
	public synchronized static final void configure(ServletContext servletContext) {
		// Any later call only logs, including a call after a failed start-up that had already set
		// systemConfigured. The synchronized modifier keeps two callers from running the steps at
		// the same time.
		if (!systemConfigured) {
			logger.info("Rozpoczynam konfigurację systemu PlusWorkflow...");
			// Cleared in the finally block whether start-up succeeds or throws, so
			// isSystemInitializing reports true only while this block runs.
			systemInitializing = true;
			GlobalParams.setServletContext(servletContext);
			try {
				logger.info("Ustawienie dialectu hibernate");           
				   // Runs first so that NativeSqlUtils holds the Hibernate dialect before any of
				   // the following steps.
				   Dialect dialect = HibernateUtil.getDialect();
				   NativeSqlUtils.setDialect(dialect);
				logger.info("Inicjuję natywne mechanizmy bazy danych...");
				NativeDatabase.getImplementation();
				logger.info("Wczytuję licencję systemu...");
				LicenseAccessor.getInstance();
				logger.info("Konfiguruję pulę wątków akceptacji zadań");
				WfActivityManager.prepareActivityAcceptancePool();
				logger.info("Tworzę zadania zaplanowane...");
				ScheduledTasksManager.getInstance().init();
				logger.info("Tworzę timer odpowiedzialny za sprawdzanie danych licencyjnych...");
				createLicenseTimer();
				logger.info("Tworzę timer odpowiedzialny za optymalizację indeksów silnika Apache Lucene...");
				createLuceneIndexTimer();
				String activateDeadlineNotifications = Shark.getInstance().getProperties().getProperty("ActivateDeadlineNotifications");
				// Notifications are on by default. A missing or blank property, or "true" in any
				// casing, creates the timer; any other value, such as "no", skips it.
				if (StringUtils.isBlank(activateDeadlineNotifications) || Boolean.parseBoolean(activateDeadlineNotifications)) {
					logger.info("Tworzę timer odpowiedzialny za okresowe wysyłanie powiadomień...");
					createNotificationsTimer();
				}
				
				logger.info(" Tworzę timer odpowiedzialny za sprawdzanie ważności dokumentów");
				createDocExpirationTimer();
				
				String sDecimalSeparator = Shark.getInstance().getProperties().getProperty("DecimalSeparator");
				// Only the first character is used, so ",x" gives ','. A missing or empty property
				// keeps the default '.'.
				if (!Tools.isNullOrEmpty(sDecimalSeparator)) 
					decimalSeparator = sDecimalSeparator.charAt(0);
				logger.info("DecimalSeparator:" + decimalSeparator);
				
				formNoEditSeparator = Shark.getInstance().getProperties().getProperty("FormNoEditSeparator");
				if (Tools.isNullOrEmpty(formNoEditSeparator)) {
					formNoEditSeparator = "";
				} else {
					// Removes every double quote, so a property written with quotes around a pipe
					// becomes a bare pipe.
					formNoEditSeparator = formNoEditSeparator.replaceAll("(\")", "");
				}
				logger.info("formNoEditSeparator:" + formNoEditSeparator);
				// Set before the recovery, path and i18n steps. An exception from those steps
				// still leaves the flag true, so a later configure call will not retry them.
				systemConfigured = true;
				logger.info("Zmieniam zadania przetwarzane na błędne...");
				ActivityStatusManagerExtended.restoreProcessingTasks();
				logger.info("Usuwam locki na klasach dokumentów...");
				IndexFiles.deleteAllLockFile();
				logger.debug("Odczytuje ścieżki wszystkich załadowanych pakietów...");
				// An absolute XPDL repository path is used as it stands. A relative one is
				// resolved against the directory that holds the Shark configuration file.
				File xpdl = new File(XpdlPackageManager.XPDL_REPOSITORY_PATH);
				if (xpdl.isAbsolute()) {
					XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH = xpdl.getAbsolutePath();
				} else {
					// A relative Shark_Conf init parameter is taken from the web application root.
					// For example, conf/Shark.conf with repository as the XPDL path resolves to
					// <root>/conf/repository.
					File config = new File(servletContext.getInitParameter("Shark_Conf"));
					if (!config.isAbsolute()) {
						config = new File(servletContext.getRealPath("/" + config.getPath()));
					}
					File xpdlRepositoryDir = new File(config.getParentFile().getAbsolutePath() + File.separatorChar + xpdl.getPath());
					XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH = xpdlRepositoryDir.getAbsolutePath();
				}
				
				//inicjalizacja zmiennej z BAsePath
				basePath = servletContext.getRealPath("");
				XpdlTools.basePath = basePath;
				
				 // XPDL bundles default to bundles/xpdl under the web root when
				 // PATH_TO_XPDL_BUNDLE is unset. The custom bundle path has no default and is
				 // passed on as read.
				 String pathToXpdlBundle = Shark.getInstance().getProperties().getProperty("PATH_TO_XPDL_BUNDLE", basePath + "/bundles/xpdl");
				 I18Nxpdl.initialize(pathToXpdlBundle);
				
				 String pathToCustomBundle = Shark.getInstance().getProperties().getProperty("PATH_TO_CUSTOM_BUNDLE");
				 I18NCustom.initialize(pathToCustomBundle);
				 
				 AbstractI18N.refresh();
			} catch (Throwable t) {
				// Any failure, including an Error, is logged and rethrown as an Error that carries
				// the cause, so the failure reaches the caller of configure.
				if (logger != null) {
					logger.fatal(t.getMessage(), t);
				} else {
					t.printStackTrace();
				}
				throw new Error("Nie udało się zainicjować systemu PlusWorkflow", t);
			} finally {
				systemInitializing = false;
			}
		} else {
			logger.info("System PlusWorkflow został już skonfigurowany lub jest w trakcie konfiguracji");
		}
	}

	/**
	 * @return the systemConfigured
	 */
	public static final boolean isSystemConfigured() {
		return systemConfigured;
	}

	/**
	 * @return the systemInitializing
	 */
	public static final boolean isSystemInitializing() {
		return systemInitializing;
	}

	/**
	 * Stopuje timery uruchomione przy po wystartowaniu systemu.
	 */
	public static final synchronized void shutdown(){
		// Acts only after configure has set systemConfigured. systemShutdown is set after the last
		// step, so a second call does nothing; if a step throws, the flag stays false and a later
		// call starts again from the beginning.
		if(systemConfigured && !systemShutdown) {
			try {
				logger.info("Zatrzymuję pulę wątków akceptacji zadań...");
				WfActivityManager.terminateActivityAcceptancePool();
				logger.info("Zatrzymuję timery utworzone podczas uruchamiania systemu...");
				// cancel stops future runs of each timer; a task that is already running is
				// allowed to finish.
				for (Timer timer : timers) {
					timer.cancel();
				}
				logger.info("Zatrzymuję timery zadań zaplanowanych...");
				ScheduledTasksManager.getInstance().shutdown();
				systemShutdown = true;
			} catch (Throwable t) {
				throw new Error("Nie udało się zamknąć systemu PlusWorkflow", t);
			}
		} else {
			logger.info("System PlusWorkflow nie jest uruchomiony");
		}
	}
	
	/**
	 * Runs DocumentExpirationUtils.test three minutes (180000 ms) after start-up, then at a fixed
	 * rate set in hours by DocumentExpirationPeriod. Each run catches and logs its own exceptions,
	 * so the timer thread keeps going.
	 */
	private static void createDocExpirationTimer() {
		Timer docExpirationTimer = new Timer();
		timers.add(docExpirationTimer);
		long lProcessDeadLineDelay = 180000;
		String period = Shark.getInstance().getProperties().getProperty("DocumentExpirationPeriod","5");//Pobiera w godzinach
		long lProcessDeadLinePeriod;
		try {
			// Converts hours to milliseconds: the default "5" gives 18000000 ms and "12" gives
			// 43200000 ms. A value of 0 or below makes scheduleAtFixedRate throw, and configure
			// turns that into an Error.
			lProcessDeadLinePeriod = TimeUnit.HOURS.toMillis(Long.parseLong(period));
		} catch (NumberFormatException e) {
			// A non-numeric value falls back to five hours instead of failing start-up.
			lProcessDeadLinePeriod = TimeUnit.HOURS.toMillis(5);
		}
		docExpirationTimer.scheduleAtFixedRate(new TimerTask() {			
			@Override
			public void run() {
				logger.info("Sprawdzanie ważności dokumentów!");
				try {
					DocumentExpirationUtils deu = new DocumentExpirationUtils();
					deu.test();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				logger.info("Zakończono sprawdzanie ważności dokumentów");
			}
		}, lProcessDeadLineDelay, lProcessDeadLinePeriod);
	}
	
	/**
	 * Schedules a daily check. It optimizes the Lucene index of each document class whose
	 * indexed-files sequence has grown past 10000 since the last optimization.
	 */
	private static void createLuceneIndexTimer() {
		Timer timerIndexOptimize = new Timer();
		timers.add(timerIndexOptimize);
		long lIndexOptimizeDelay;
		long lIndexOptimizePeriod;
		Calendar currenTime = Calendar.getInstance();
		int currentHour = currenTime.get(Calendar.HOUR_OF_DAY);
		int indexOptimizeHOUR = 2;
		int indexOptimizeFileAmount = 10000;
		lIndexOptimizePeriod = 86400000; //24h w milisekundach
		// The delay counts whole hours from the current hour to the next 2 o'clock and ignores
		// minutes. At 14 it is 24-14+2 = 12 hours, at 1 it is 2-1 = 1 hour, and at exactly 2 it is
		// a full 24 hours.
		if (currentHour >= indexOptimizeHOUR){
			lIndexOptimizeDelay = 3600000*(24-currentHour+indexOptimizeHOUR);
		}
		else{
			lIndexOptimizeDelay = 3600000*(indexOptimizeHOUR-currentHour);
		}
		final int bazafileamount = indexOptimizeFileAmount;
		timerIndexOptimize.scheduleAtFixedRate(new TimerTask() {			
			@Override
			public void run() {
				try {
					logger.debug("###Sprawdzanie potrzeby optymalizacji indeksow.###");
					DBManagement dbManagement = new DBManagement();
					ArrayList<DocClassTable> allDocClasses = dbManagement.GetAllDocClasses();
					for(int i = 0; i < allDocClasses.size(); i++){
						// Each document class has its own sequence named after its id, for example
						// ssequencer_indexedfiles_7, which counts files added since that sequence
						// was last reset.
						long test = dbManagement.getCurrentSequenceValue("ssequencer_indexedfiles_"+allDocClasses.get(i).getId());
						// The threshold is strict, so 10000 waits and 10001 triggers. The sequence
						// is reset before optimize is called.
						if(test > bazafileamount){
							logger.debug("Optymalizacja indeksu dla klasy dokumentow o id: "+allDocClasses.get(i).getId());
							logger.debug("Ilosc dokumentow dodanych od ostatniej optymalizacji: "+test);
							dbManagement.resetSequenceValue("ssequencer_indexedfiles_"+allDocClasses.get(i).getId());
							IndexFiles.optimize(allDocClasses.get(i).getDocClassIndexPath());
						}else{
							logger.debug("Indeks klasy dokumentow nie wymaga optymalizacji, id: "+allDocClasses.get(i).getId());
							logger.debug("Ilosc dokumentow dodanych od ostatniej optymalizacji: "+test);
						}
					}
					logger.debug("###Koniec sprawdzania potrzeby optymalizacji indeksow.###");
				} catch (Exception e) {
					// An exception from any class ends this run, so the classes after it in the
					// list wait for the next daily run.
					logger.debug("###Koniec sprawdzania potrzeby optymalizacji indeksow z BLEDEM.###");
					logger.error(e.getMessage(), e);
				}
			}
		}, lIndexOptimizeDelay, lIndexOptimizePeriod);
	}
	
	/**
	 * Processes deadline notifications three minutes (180000 ms) after start-up and then every 20
	 * minutes (1200000 ms). Exceptions are logged so the timer keeps running.
	 */
	private static void createNotificationsTimer() {
		Timer timerProcessDeadLine = new Timer();
		timers.add(timerProcessDeadLine);
		long lProcessDeadLineDelay = 180000;
		long lProcessDeadLinePeriod = 1200000;
		timerProcessDeadLine.scheduleAtFixedRate(new TimerTask() {			
			@Override
			public void run() {
				try {
					Notifications notifications = new Notifications();
					notifications.processDeadline();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		}, lProcessDeadLineDelay, lProcessDeadLinePeriod);
	}
	
	/**
	 * Runs TrialTimerTask immediately and then every 4 hours (14400000 ms).
	 */
	private static void createLicenseTimer() {
		Timer timerLicense = new Timer();
		timers.add(timerLicense);
		TrialTimerTask trialTimerTask = new TrialTimerTask();
		long lIndexOptimizeDelay = 0;
		long lIndexOptimizePeriod = 14400000;
		timerLicense.scheduleAtFixedRate(trialTimerTask, lIndexOptimizeDelay, lIndexOptimizePeriod);
	}
}
