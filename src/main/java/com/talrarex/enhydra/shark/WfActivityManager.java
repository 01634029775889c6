package com.talrarex.enhydra.shark;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.dbspecific.Oracle10g;
import com.talrarex.database.notifications.Notification;
import com.talrarex.database.notifications.NotificationConfiguration;
import com.talrarex.database.variableSet.VariableSetManager;
import com.talrarex.database.variableSet.VariableSetPrimaryKey;
import com.talrarex.database.variableSet.VariableSetTable;
import com.talrarex.database.workflow.activities.ActivityStatusManagerExtended;
import com.talrarex.database.workflow.activities.ActivityStatusType;
import com.talrarex.enhydra.shark.transaction.WfActivityTransaction;
import com.talrarex.enhydra.shark.transaction.WfActivityTransactionSynchronization;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.CoreTools;
import com.talrarex.util.DocumentData;
import com.talrarex.util.ParseUtils;
import com.talrarex.util.ProcessIndexesSynchronization;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.documents.DocumentEvent;
import com.talrarex.util.documents.DocumentEventTypes;
import com.talrarex.util.documents.handlers.DocumentEventHandler;
import com.talrarex.util.documents.handlers.RewriteIdxFromActivityToDoc;
import com.talrarex.util.json.extjs.CustomUtils;
import com.talrarex.util.notifications.NotificationConfigurationResolver;
import com.talrarex.util.notifications.NotificationManager;
import com.talrarex.util.notifications.NotificationReceiver;
import com.talrarex.util.notifications.NotificationReceiverType;
import com.talrarex.util.notifications.NotificationsResolver;
import com.valdador.pwfl.archive.DocumentClassAction;
import com.valdador.pwfl.archive.DocumentClassActionFinder;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.InternalSharkTransactionManager;
import com.valdador.pwfl.transaction.support.SharkTransactionCallback;
import com.valdador.pwfl.transaction.support.SharkTransactionCallbackWithoutResult;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.DelegatedActivity;
import com.valdador.pwfl.workflow.form.AcceptanceService;
import com.valdador.pwfl.workflow.form.exception.AcceptanceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfbase.InvalidQuery;
import org.enhydra.shark.api.client.wfmodel.CannotAcceptSuspended;
import org.enhydra.shark.api.client.wfmodel.CannotComplete;
import org.enhydra.shark.api.client.wfmodel.InvalidData;
import org.enhydra.shark.api.client.wfmodel.InvalidState;
import org.enhydra.shark.api.client.wfmodel.NotAssigned;
import org.enhydra.shark.api.client.wfmodel.TransitionNotAllowed;
import org.enhydra.shark.api.client.wfmodel.UpdateNotAllowed;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.AdminInterface;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.ExtendedAttributes;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.HibernateException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Klasa ta jest zestawem różnych narzędzi niezbędnych przy akceptacji oraz zapisywaniu zadań z
 * formularzy tworzonych przez użytkownika.
 */

public class WfActivityManager 
{
    /** Nazwa atrybutu rozszerzonego na kroku z procesu BPM, określającego wykonywanie równoległe akceptacji kilku zadań z różnych procesów. */
    public final static String ACTIVITY_EXT_ATTR_NAME_ACCEPT_CONCURRENTLY = "ACCEPT_CONCURRENTLY";
    /**
    * Nazwa atrybutu rozszerzonego na kroku procesu, ułatwiającego implementację obsługi wielu przycisków akceptacji na danym formularzu.
    * Pierwsza linia zawiera nazwę akcji, kolejne linie akcje oraz opcjonalne warunki, np.:
    * <br/><b>button=BUTTON1</b><br/>
    * action1=var1=wart3,var2=wart4<br/>
    * condition=var3 == 'x' AND var4 &gt; 5<br/>
    *  
    */
    public final static String ACTIVITY_EXT_ATTR_NAME_ACTION_BUTTON = "ACTION_ACCEPT_BUTTON";
    /**
     * Nazwa atrybutu rozszerzonego na kroku zadania, służąca do informowania użytkownika o udostępnionych mu zadaniach kolejnego kroku procesu.
     */
    public final static String ACTIVITY_EXT_ATTR_NAME_NEXT_ACTIVITY = "NEXT_ACTIVITY";

    /** Klucz atrybutu kontekstu transakcji Shark zawierającego listę utworzonych zadań.*/
    public static final String CREATED_ACTIVITIES = "CREATED_ACTIVITIES";
    
    /**
     * Read once when the class is initialised, so Shark must already be running. A non-numeric
     * value makes class initialisation fail.
     */
    private static final int MAXIMUM_POOL_SIZE = Integer.parseInt( 
    		Shark.getInstance().getProperties().getProperty("ActivityAcceptancePool.maximumPoolSize","10") );
    private static final long KEEP_ALIVE_TIME = Long.parseLong( 
    		Shark.getInstance().getProperties().getProperty("ActivityAcceptancePool.keepAliveTime","60") );
	/**
	 * Measured in minutes. The default -1 makes awaitTermination return at once, so shutdown does
	 * not wait for queued acceptances.
	 */
	private static final long TERMINATION_TIMEOUT = Long.parseLong(
			Shark.getInstance().getProperties().getProperty("ActivityAcceptancePool.terminationTimeout","-1") );
    
    /**
     * Null until prepareActivityAcceptancePool runs. acceptActivityConcurrently and
     * terminateActivityAcceptancePool require it to have run first.
     */
    private static ThreadPoolExecutor taskAcceptancePool;
    
	public final static Logger LOG = Logger.getLogger(WfActivityManager.class);
    
    private final boolean acceptConcurrently;
    private final String actionName;
    private final String activityId;
    private final MessageSourceAccessor messageSource;
	private I18Nxpdl xpdl;
    private boolean administratorMode;
    private boolean ignoreOwnership;
    private final Map<String, Object> processContext;
    private final String processId;
    private final AtomicBoolean processing = new AtomicBoolean();
    private final String sharkAdminPassword;
    private final String sharkAdminUserName;
    private final String userName;
    private final VariableListForm[] variableListForm;
    private final Boolean checkForm;

    /**
     * Metoda jest odpowiedzialna za uruchomienie puli uruchamiającej akceptację zadań.
     * Pula ta wykorzystywana jest przy wykonywaniu akceptacji współbieżnie a nie sekwencyjnie.
     */
    public static void prepareActivityAcceptancePool()
    {
    	// Core size equals maximum and the queue is unbounded, so at most MAXIMUM_POOL_SIZE
    	// acceptances run at once and the rest wait. Submissions are rejected only after shutdown.
    	taskAcceptancePool = new ThreadPoolExecutor(MAXIMUM_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, 
    						TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new WfActivityAcceptanceThreadFactory());
    	// Lets idle threads end after KEEP_ALIVE_TIME seconds. ThreadPoolExecutor refuses this
    	// with IllegalArgumentException when keepAliveTime is zero or negative, so the property
    	// must stay positive.
    	taskAcceptancePool.allowCoreThreadTimeOut(true);
    }
    
    /**
     * Metoda zamyka pulę ThreadPoolExecutor taskAcceptancePool.
     * @throws InterruptedException gdy aktualny wątek zostanie przerwany przed lub podczas oczekiwania.
     */
    public static void terminateActivityAcceptancePool() throws InterruptedException
    {
    	// Tasks already queued still run after shutdown. The awaitTermination result is ignored.
    	taskAcceptancePool.shutdown();
    	taskAcceptancePool.awaitTermination(TERMINATION_TIMEOUT, TimeUnit.MINUTES);
    }
	
	/**
	 * Metoda sprawdza poprawność zadania.<br/>
	 * 
	 * W skład sprawdzenia poprawności wchodzi m.in. sprawdzenie czy zadanie posiada otwarty status czy nie.
	 * 
	 * @param activityId identyfikator zadania.
	 * @param processId identyfikator procesu.
	 * @param sharkAdminUserName login użytkownika posiadającego uprawnienia administracyjne w silniku Shark.
	 * @param sharkAdminPassword hasło użytkownika posiadającego uprawnienia administracyjne w silniku Shark.
	 * @return true, jeżeli zadanie posiada status otwarty, false jeżeli zadanie ma inny status.
	 * @see ActivityStatusType
	 * @throws Throwable złapane wyjątki przez ten wyjątek to: wyjątki Shark: BaseException,
	 * ConnectFailed, NotConnected, i inne.
	 */
	public static boolean verifyActivity(
			final String activityId,
			final String processId, 
			final String sharkAdminUserName, 
			final String sharkAdminPassword)
	throws
		Throwable
	{
		// Null or empty ids give false without touching Shark.
		if ( StringUtils.isEmpty(activityId) || StringUtils.isEmpty(processId))
		{
			return false;
		}
		else
		{
	    	SharkTransactionTemplate transactionTemplate = new SharkTransactionTemplate();
			return transactionTemplate.execute(new SharkTransactionCallback<Boolean>()
			{
				public Boolean doInSharkTransaction(SharkTransaction transaction,
						TransactionStatus status) throws Exception
				{
					ExecutionAdministration ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
					// Every admin connection in this class uses the same client name.
					ea.connect(transaction, sharkAdminUserName, sharkAdminPassword, "KlientTestowy", null);
					try
					{
						WfActivity wfActivity = ea.getActivity(transaction, processId, activityId);
						String state = wfActivity.state(transaction);
						// The "open" prefix accepts every open state, running or not.
						return state != null && state.startsWith("open");
					}
					finally
					{
					    ea.disconnect(transaction);
					}
				}
		    });	
		}
	}
	
	/**
	 * Konstruktor inicjujący tworzenie menadżera.
	 * 
	 * @param processContext zestaw zmiennych procesowych, które potrzebuje zadanie w czasie
	 * akceptacji.
     * 
	 * @param activityId identyfikator zadania, które ma zostać zaakceptowane.
	 * @param processId  identyfikator procesu, który ma zostać zaakceptowany.
	 * @param sharkAdminUserName login użytkownika, który ma prawa administracyjne w silniku Shark.
	 * @param sharkAdminPassword hasło użytkownika, który ma prawa administracyjne w silniku Shark.
	 * @param userName login użytkownika, który wykonuje akceptację zadania.
	 * @param actionName nazwa akcji, która została wykonana na zadaniu. Akcja taka powinna być uwzględniona
	 * w warunkach atrybutu rozszerzonego wykonalnego zadania: ACTION_ACCEPT_BUTTON.
	 * 
	 * @throws ConnectFailed jeżeli nie powiodło się połączenie do silnika Shark (parser atrybutów rozszerzonych).
	 * @throws Exception wyjątek połączenia do silnika Shark.
	 * @throws NullPointerException jeżeli którykolwiek z parametrów jest równy null.
	 */
	public WfActivityManager(final Map<String, Object> processContext,
			         final String activityId,
			         final String processId, 
			         final String sharkAdminUserName, 
			         final String sharkAdminPassword,
			         final String userName,
			         final String actionName)
	throws 
		ConnectFailed, 
		Exception
	{
		logInitialization(processId, activityId);
		verifyParameters(processId, activityId, sharkAdminUserName, sharkAdminPassword, userName);
		
		// Checked after verifyParameters, so a missing id is reported before a missing context.
		if ( null == processContext )
		{
			throw new NullPointerException("Nie podano konteksu zadania.");
		}
		
		this.acceptConcurrently = checkIfAcceptanceConcurrent(processId, activityId);

        this.processContext = processContext;
        this.variableListForm = null;
        this.activityId = activityId;
        this.processId = processId;
        this.sharkAdminUserName = sharkAdminUserName;
        this.sharkAdminPassword = sharkAdminPassword;
        this.userName = userName;
        this.actionName = actionName;
        this.ignoreOwnership = false;
        this.administratorMode = false;
        this.checkForm = false;

        this.messageSource = MessageHelper.getInstance().getMessageSourceAccessor();
	}
	
	/**
	 * Konstruktor inicjujący tworzenie menadżera.
	 * 
	 * @param activityId identyfikator zadania, które ma zostać zaakceptowane.
	 * @param processId  identyfikator procesu, który ma zostać zaakceptowany.
	 * @param sharkAdminUserName login użytkownika, który ma prawa administracyjne w silniku Shark.
	 * @param sharkAdminPassword hasło użytkownika, który ma prawa administracyjne w silniku Shark.
	 * @param userName login użytkownika, który wykonuje akceptację zadania.
	 * @param actionName nazwa akcji, która została wykonana na zadaniu. Akcja taka powinna być uwzględniona
	 * w warunkach atrybutu rozszerzonego wykonalnego zadania: ACTION_ACCEPT_BUTTON.
	 * 
	 * @throws Exception wyjątek połączenia do silnika Shark.
	 */	
	public WfActivityManager(final String activityId,
	         final String processId, 
	         final String sharkAdminUserName, 
	         final String sharkAdminPassword,
	         final String userName,
	         final String actionName)
	         
	throws Exception
	{
		logInitialization(processId, activityId);
		verifyParameters(processId, activityId, sharkAdminUserName, sharkAdminPassword, userName);
		this.acceptConcurrently = checkIfAcceptanceConcurrent(processId, activityId);

        this.processContext = null;
        this.variableListForm = null;
        this.activityId = activityId;
        this.processId = processId;
        this.sharkAdminUserName = sharkAdminUserName;
        this.sharkAdminPassword = sharkAdminPassword;
        this.userName = userName;
        this.actionName = actionName;
        this.ignoreOwnership = false;
        this.administratorMode = false;
        this.checkForm = false;
        
        this.messageSource = MessageHelper.getInstance().getMessageSourceAccessor();
	}

	/**
	 * Konstruktor inicjujący tworzenie menadżera.
	 * 
	 * @param variableListForm zestaw zmiennych procesowych, które potrzebuje zadanie w czasie
	 * akceptacji. Stanowi to również zestaw zmiennych, które zostały ustawione w formularzu
	 * akceptacji zadania.
	 * 
	 * @param activityId identyfikator zadania, które ma zostać zaakceptowane.
	 * @param processId  identyfikator procesu, który ma zostać zaakceptowany.
	 * @param sharkAdminUserName login użytkownika, który ma prawa administracyjne w silniku Shark.
	 * @param sharkAdminPassword hasło użytkownika, który ma prawa administracyjne w silniku Shark.
	 * @param userName login użytkownika, który wykonuje akceptację zadania.
	 * @param actionName nazwa akcji, która została wykonana na zadaniu. Akcja taka powinna być uwzględniona
	 * w warunkach atrybutu rozszerzonego wykonalnego zadania: ACTION_ACCEPT_BUTTON.
	 * 
	 * @throws NullPointerException jeżeli którykolwiek z parametrów jest równy null.
	 * @throws IllegalArgumentException jeżeli którykolwiek z parametrów został błędnie zdefiniowany.
	 * @throws Exception wyjątek połączenia do silnika Shark.
	 */
	public WfActivityManager(final VariableListForm[] variableListForm,
		         final String activityId,
		         final String processId, 
		         final String sharkAdminUserName, 
		         final String sharkAdminPassword,
		         final String userName,
		         final String actionName,
		         final Boolean checkForm)
		throws 
			NullPointerException, 
			IllegalArgumentException, 
			Exception
	{
		logInitialization(processId, activityId);
		
		// The form array is checked before the other parameters.
		verifyFormVariables(variableListForm);
		
		verifyParameters(processId, activityId, sharkAdminUserName, sharkAdminPassword, userName);
		
		this.acceptConcurrently = checkIfAcceptanceConcurrent(processId, activityId);

        this.processContext = null;
        this.variableListForm = variableListForm;
        this.activityId = activityId;
        this.processId = processId;
        this.sharkAdminUserName = sharkAdminUserName;
        this.sharkAdminPassword = sharkAdminPassword;
        this.userName = userName;
        this.actionName = actionName;
        this.ignoreOwnership = false;
        this.administratorMode = false;
        // checkForm may be null; it is passed unchanged to registerActivityAcceptance.
        this.checkForm = checkForm;
        
        this.messageSource = MessageHelper.getInstance().getMessageSourceAccessor();
	}

	/**
	 * Metoda jest odpowiedzialna za akceptację zadań.<br/>
	 * 
	 * W zależności od atrybutu rozszerzonego kroku ACCEPT_CONCURRENTLY, metoda ta 
	 * decyduje czy akceptacja będzie sekwencyjna czy współbieżna.
	 * 
	 * @throws Throwable wyjątki dla: acceptActivityConcurrently i  acceptActivitySequentially
	 * 
	 * @see #acceptActivityConcurrently()
	 * @see #acceptActivitySequentially()
	 */
	public synchronized void acceptActivity() throws AcceptanceException, Throwable
	{
		// acceptConcurrently is fixed at construction from the activity definition.
		if ( true == this.acceptConcurrently )
		{
			acceptActivityConcurrently();
		}else{
			{
				acceptActivitySequentially();
			}
		}
	}

	/**
	 * Metoda zleca współbieżną akceptację zadania.
	 * 
	 * @throws RejectedExecutionException gdy pula nie przyjmie zadania akceptacji.
	 * @see #acceptActivity() 
	 */
	public synchronized void acceptActivityConcurrently()
	throws
		RejectedExecutionException, 
		NullPointerException, 
		SecurityException
	{
		LOG.debug("setStatusProcessing");
		// The status is written on the calling thread before queueing. Because processing is now
		// set, a later setStatusProcessing on this instance adds no second PROCESSING status.
		setStatusProcessing(new Date());
		LOG.debug("taskAcceptancePool.submit");
		// The locale is passed on because LocaleContextHolder is bound to the calling thread and
		// the worker thread would not see it.
		taskAcceptancePool.submit(new WfActivityAcceptanceTask(this, LocaleContextHolder.getLocale()));
	}

	/**
	 * Metoda uruchamia sekwencyjną akceptację zadań.
	 * 
	 * @throws AcceptanceException gdy zadanie nie jest otwarte lub akceptacja zakończyła się błędem akceptacji
	 * @throws Throwable rzucenie jakikolwiek innego wyjątku przy akceptacji zadania
	 */
	public synchronized void acceptActivitySequentially() throws AcceptanceException, Throwable
	{
		NotificationReceiver receiver = new NotificationReceiver(NotificationReceiverType.USER, userName);
		MultiValueMap<String, String> createdActivities = new LinkedMultiValueMap<String,String>();
		ExtendedSharkTransaction sharkTransaction = null;
		InternalSharkTransactionManager mgr = SharkTransactionInternalUtils.getInternalSharkTransactionManager();
		TransactionStatus txStatus=null;
		
		try
		{	
			txStatus = mgr.getTransaction(new DefaultTransactionDefinition());
	        sharkTransaction = mgr.getSharkTransaction();
			
			try
			{
				// The AcceptanceException thrown for a non-open activity is itself caught below,
				// so callers see it as the cause of the verification error.
				if(!verifyActivity(activityId, processId, sharkAdminUserName, sharkAdminPassword))
				{
					throw new AcceptanceException(
						"Zadanie [" + activityId + 
						"] nie może zostać zaakceptowanie poniewa\u017C nie jest otwarte."
						);
				}
			}
			catch (Throwable t)
			{
				throw new AcceptanceException(
					"Wyst\u0105pi\u0142 b\u0142\u0105d podczas weryfikowania poprawno\u015Bci zadania"
					, t
					);

			}
			
			acceptActivitySequentially(sharkTransaction);
			// Created activities are copied out before commit, because the notification step below
			// runs in a separate transaction and reads only this local copy.
			MultiValueMap<String, String> acts = (MultiValueMap<String, String>) sharkTransaction.getContextProperty(CREATED_ACTIVITIES);
			if (acts != null)
			{
				createdActivities.putAll(acts);
			}
			// Document class actions run inside the acceptance transaction, before commit. Their
			// failures are only logged.
			fireEvents(sharkTransaction);
	        mgr.commit(txStatus);
			
		}
		catch (AcceptanceException exception)
		{
			try
			{
				Shark.getInstance().emptyCaches(sharkTransaction);
			}
			catch (Exception e1)
			{
				LOG.error(e1.getMessage(), e1);
			}
			try
			{
				mgr.rollback(txStatus);
			}
			catch (Exception e2)
			{
				LOG.error(e2.getMessage(), e2);
			}
			throw exception;
		}
		catch (Throwable throwable)
		{
			LOG.error("Wystąpił wyjątek podczas akceptacji zadania, po wycofaniu zmian wyrzucam dalej.", throwable);
			
			// Each cleanup step has its own try, so one failing step does not skip cache clearing
			// or rollback. If getTransaction itself failed, sharkTransaction is null and
			// getSynchronization throws; that is logged here.
			try
			{
				this.getSynchronization(sharkTransaction).registerActivityAcceptanceFailReason(processId, activityId, throwable);								
				
				/* wysłanie powiadomienia ze informacją o błędnej zmianie stanu zadania */
			    Notification notif=new Notification();
			    notif.setFailure(true);
			    notif.setMessage(messageSource.getMessage("Akceptacja_przed_chwila_zakonczonego_przez_Ciebie_zadania_<b>nie_powiodla_sie<_b>"));
			    notif.setSender("System");
			    
			    NotificationManager.add(notif, receiver);					
			}
			catch (Exception e)
			{
				LOG.error(e.getMessage(), e);
			}
							
			try
			{
				Shark.getInstance().emptyCaches(sharkTransaction);
			}
			catch (Exception e1)
			{
				LOG.error(e1.getMessage(), e1);
			}
			try
			{
				mgr.rollback(txStatus);
			}
			catch (Exception e2)
			{
				LOG.error(e2.getMessage(), e2);
			}
			throw throwable;
		}
		
		// tworzenie powiadomien
		SharkTransactionTemplate transactionTemplate = new SharkTransactionTemplate();
		transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		try{
    		transactionTemplate.execute(new SharkTransactionCallbackWithoutResult(){
    		    @Override
    			public void doInSharkTransactionWithoutResult(
    					SharkTransaction tx, TransactionStatus status)
    					throws Exception
    			{
    				WfProcess wfProcess =    SharkFunctions.getWfProcess(tx, processId);
    				String state = wfProcess.state(tx);
    		    	String procDefIf=SharkFunctions.getProcessDefId(tx, processId);
    		    	
    		    	NotificationConfiguration conf=
    		    		NotificationConfigurationResolver.getConfiguration(
    		    			procDefIf,
    		    			LocaleContextHolder.getLocale().getLanguage()
    		    			);
    		    	
    		    	NotificationsResolver nr=new NotificationsResolver(conf, procDefIf);
    		    	// Nothing is sent unless the resolver accepts the configuration. An empty
    		    	// message from a configuration resolver means no notification.
    		    	if(nr.resolve()){  
    					// closed.completed sends the process-end message, and open.running sends
    					// the activity-end and activityDelivered messages. Any other process state
    					// sends nothing.
    					if(state.equals("closed.completed")){
    						//utworzenie i wysłanie powiadomienia (informującego o zakończeniu procesu) po pomyślnej zmianie stanu zakadania
    						Notification notif=new Notification();
    					    notif.setSender("System");
    					    
    		    			NotificationConfigurationResolver resolver=new NotificationConfigurationResolver(processId,activityId,"processEnd",messageSource,xpdl,createdActivities);
    			    		String messageString= resolver.getString(tx);
    			    		if(!messageString.equals("")){ //powiadomienie tylko, gdy istnieje częśc warunkowa komunikatu
    			    			notif.setMessage(messageString);
    			    			NotificationManager.add(notif, receiver);
    			    		}
    					}
    					if(state.equals("open.running")){
    						//utworzenie i wysłanie powiadomienia (informującego o zakończeniu zadania) po pomyślnej zmianie stanu zakadania
    						Notification notif=new Notification();
    					    notif.setSender("System");
    					    
    		    			NotificationConfigurationResolver resolver=new NotificationConfigurationResolver(processId,activityId,"activityEnd",messageSource,xpdl,createdActivities);
    			    		String messageString= resolver.getString(tx);
    			    		if(!messageString.equals("")){ //powiadomienie tylko, gdy istnieje częśc warunkowa komunikatu
    			    			notif.setMessage(messageString);
    			    			NotificationManager.add(notif, receiver);
    			    		}
    		    			
    		    			notif=new Notification();
    					    notif.setSender("System");
    					    
    		    			resolver=new NotificationConfigurationResolver(processId,activityId,"activityDelivered",messageSource,xpdl,createdActivities);
    			    		messageString= resolver.getString(tx);
    			    		// activityDelivered is suppressed when the activity has NEXT_ACTIVITY
    			    		// and the user already has a next activity in this process.
    			    		if(!messageString.equals("") //powiadomienie tylko, gdy istnieje częśc warunkowa komunikatu
    			    				&&//oraz część warunkowa dotycząca istnienia kolejnego zadania w procesie
    			    				!verifyActivityDeliveredNofifDeactivation(tx,Shark.getInstance().getAdminInterface())){ 
    			    			notif.setMessage(messageString);
    			    			NotificationManager.add(notif, receiver);
    			    		}    		    			
    					}    		    		
    				}
    		    }
            });										
		}
		catch(Exception e){
			LOG.error("Wystąpił błąd podczas tworzenia powiadomienia",e);
		}
	}

	/**
	 * Metoda uruchamia sekwencyjną akceptację zadań podając transakcję dla procesu.
	 * 
	 * @param transaction transakcja
	 * 
	 * @throws AcceptanceException błąd akceptacji zadania
	 * @throws Exception wyjątek połączenia do silnika Shark
	 */
	public synchronized void acceptActivitySequentially(SharkTransaction transaction) throws AcceptanceException, Exception
	{
		ExtendedSharkTransaction sharkTransaction = SharkTransactionInternalUtils.getAsExtendedSharkTransaction(transaction);
				
		final Date methodStartDate = new Date();
		
		// A no-op after the first call on this instance.
		setStatusProcessing(methodStartDate);
		
		this.getSynchronization(sharkTransaction).registerActivityAcceptance(processId, activityId, userName, methodStartDate,checkForm);
		
		AdminInterface adminInterface = Shark.getInstance().getAdminInterface();

		String[][] extAttrNameValuePairs;
		extAttrNameValuePairs = adminInterface.getAdminMisc().getActivitiesExtendedAttributeNameValuePairs(
	    		sharkTransaction, 
	    		processId,
	    		activityId
	    		);
		
		/* Sprawdzanie czy przycisk akceptacji jest skonfigurowany */
		verifyAcceptButtonAction(extAttrNameValuePairs);
		
		// verifyAcceptButtonAction has already run, so a missing action name fails before
		// getWfActivity can mark the assignment accepted.
		WfActivity wfActivity = getWfActivity(sharkTransaction, adminInterface);

		// An open state other than open.running is switched to open.running before complete.
		verifyActivityStatus(sharkTransaction, wfActivity);
        
		Map<String, Object> processContextMap = wfActivity.container( sharkTransaction ).process_context(sharkTransaction);
		
		// Context sources in order of precedence: form variables, else the supplied map, else only
		// CHECK_ACCEPTATION attributes. Entries not set here keep their process values.
		if (variableListForm != null)
		{
			fillProcessContext(sharkTransaction, wfActivity, processContextMap);
		}
		else if (processContext != null)
		{
			processContextMap.putAll(processContext);
		}
		else
		{
			 /* sprawdzanie dla akcji w ktorej uzytkownicy zdefiniowali zestaw potrzebny przy wielu akceptacjach
             * i dopisywanie ich do zmiennych akceptujacego zadanie
             * problem zaistniał gdy wielu uzytkownikow akceptuje ten sam krok, koncza go prawie w tym samym czasie
             * a zmienna uzywana do akceptacji obdzierana jest z wartosci zostawionych przez pierwszych akceptujacych */  			
  			fillProcessContextForManyAcceptation(sharkTransaction, wfActivity, processContextMap);
		}
		
		// Runs after the context is filled, so button conditions see form values, and before
		// complete, so its assignments become part of the result.
		executeActionButton(sharkTransaction, extAttrNameValuePairs, processContextMap);
		
		executeAcceptance(sharkTransaction, wfActivity, processContextMap);
		
		// wszystkie zmienne powinny zostać wykorzystane
		VariableSetManager.deleteVariableSetValues(processId, activityId, null);

		final Date methodEndDate = new Date();
		LOG.debug("Całkowita akceptacja zadania: {"+activityId+"} trwała [ms]: " 
				           + ( methodEndDate.getTime() - methodStartDate.getTime()) );
	}

	/**
	 * One synchronization per transaction is cached in a context property. It is therefore
	 * registered only once, even when acceptance and failure handling both ask for it.
	 */
	private WfActivityTransactionSynchronization getSynchronization(ExtendedSharkTransaction transaction) {
		String syncProperty = "wfActivityTransactionSynchronization";
		WfActivityTransactionSynchronization synchronization = (WfActivityTransactionSynchronization)transaction.getContextProperty(syncProperty);
		if (synchronization == null) {
			synchronization = new WfActivityTransactionSynchronization();
			transaction.addContextProperty(syncProperty, synchronization);
			transaction.addTransactionSynchronization(synchronization);
		}
		return synchronization;
	}

	/**
	 * Metoda zwraca nazwę akcji która została wykonana na zadaniu podczas obsługi przycisków.
	 * @return nazwa akcji która została wykonana na zadaniu podczas obsługi przycisków.
	 */
	public String getActionName()
	{
		return actionName;
	}

	/**
	 * Metoda zwraca identyfikator zadania które ma zostać zaakceptowane.
	 * @return identyfikator zadania.
	 */
	public String getActivityId()
	{
		return activityId;
	}
	
	/**
	 * Metoda zwraca kontekt procesu jako niemodyfikowalną mapę.
	 * Kontekst procesu zawiera listę zmiennych, które ma obsługiwać
	 * menadżer przy akceptacji lub zapisywaniu zadań.
	 * @return kontekst procesu jako niemodyfikowalna mapa.
	 */
	public Map<String, Object> getProcessContext()
	{
		// Only the Map constructor sets processContext. For the other constructors,
		// Collections.unmodifiableMap throws NullPointerException.
		return Collections.unmodifiableMap(this.processContext);
	}
	
	/**
	 * Metoda zwraca identyfikator procesu do którego należy zadanie.
	 * @return identyfikator procesu.
	 */
	public String getProcessId()
	{
		return processId;
	}
	
	/**
	 * Metoda zwraca hasło użytkownika posiadającego uprawnienia administracyjne w silniku Shark.
	 * @return hasło to konkretnego użytkownika.
	 */
	public String getSharkAdminPassword()
	{
		return sharkAdminPassword;
	}
	
	/**
	 * Metoda zwraca login użytkownika posiadającego uprawnienia administracyjne w silniku Shark.
	 * @return login to konkretnego użytkownika.
	 */
	public String getSharkAdminUserName()
	{
		return sharkAdminUserName;
	}
	
	/**
	 * Metoda zwraca login użytkownika, który wykonuje akceptację zadania.
	 * @return login usera który wykonuje daną akceptację.
	 */
	public String getUserName()
	{
		return userName;
	}

	/**
	 * Metoda zwraca listę zmiennych i ich wartości, które pobiera system z formularza procesowego.
	 * @return lista zmiennych wraz z ich wartościami.
	 */
	public VariableListForm[] getVariableListForm()
	{
		return variableListForm;
	}
	
	/**
	 * Metoda zwraca informację czy zadanie ma zostać zaakceptowane równolegle.
	 * @return informacja czy zadanie ma zostać zaakceptowane równolegle.
	 */
	public boolean isAcceptConcurrently()
	{
		return acceptConcurrently;
	}
	
	/**
	 * Metoda zwraca informację czy zadanie ma zostać zaakceptowane w trybie administracyjnym.
	 * Tryb administracyjny umożliwia wykonywane operacji na zadaniu bez konieczności przypinania
     * do zadania danego użytkownika.
	 * @return informacja czy zadanie ma zostać zaakceptowane w trybie administracyjnym.
	 */
	public boolean isAdministratorMode()
	{
		return administratorMode;
	}
	
	/**
	 * Metoda zwraca informację czy zadanie ma zostać przypisane do użytkownika.
	 * @return informacja czy zadanie ma zostać przypisane do użytkownika.
	 */
	public boolean isIgnoreOwnership()
	{
		return ignoreOwnership;
	}
    
    /**
     * Metoda jest odpowiedzialna za zapisywanie zadań.<br/>
     * 
     * @throws Throwable wyjątek zwrócony po wywołaniu metody saveActivity(SharkTransaction)
     */
    public synchronized void saveActivity() throws Throwable
    {
    	SharkTransactionTemplate transactionTemplate = new SharkTransactionTemplate();
		try 
		{
			// Save and fireEvents share one transaction. Any exception is logged and rethrown
			// unchanged.
			transactionTemplate.execute(new SharkTransactionCallbackWithoutResult()
			{
				public void doInSharkTransactionWithoutResult(SharkTransaction transaction,
						                                      TransactionStatus status)
		    		    throws Exception
		    	{
		    			saveActivity(transaction);
		    			fireEvents(transaction);
		    	}
		    });
		}
		catch (Throwable t) 
		{	
			LOG.error("Wystąpił wyjątek podczas zapisywania zadania, po wycofaniu zmian wyrzucam dalej.", t);
			throw t;
		}
    }
    
	/**
     * Metoda jest odpowiedzialna za zapisywanie zadań.<br/>
     * 
     * @param sharkTransaction transakcja na silniku Shark, którą ma wykorzystać do zapisywania zadania.
     * 
     * @throws BaseException ogólny wyjątek dla danych obsługiwanych przez silnik Shark.
     * @throws ConnectFailed nie powiodło się połączenie do silnika Shark.
     * @throws NotConnected brak połączenia do silnika Shark.
     * @throws NotAssigned zadanie nie zostało przypisane do użytkownika.
     * @throws HibernateException - wyjątek hibernate.
     * @throws InvalidData dane z bieżącego panelu podane niepoprawnie. 
     * @throws UpdateNotAllowed próba aktualizowania danych niedozwolonych.
     * @throws CannotAcceptSuspended zadanie nie zostało zaakceptowane ponieważ zostało zawieszone.
     * @throws UnsupportedEncodingException emitowany gdy kodowanie nie jest obsługiwane.
     * @throws IOException
     */
	public synchronized void saveActivity(SharkTransaction sharkTransaction) 
	    		throws BaseException, 
	    		       ConnectFailed, 
	    		       NotConnected, 
	    		       NotAssigned, 
	    		       HibernateException,
	    		       InvalidData,
	    		       UpdateNotAllowed,
	    		       CannotAcceptSuspended, 
			           UnsupportedEncodingException,
			           IOException
	{
		// Unlike acceptance, no status is recorded, no button action runs, and nothing is filled
		// when neither form nor map was given; the activity stays open. getWfActivity may still
		// mark the assignment accepted.
		AdminInterface adminInterface = Shark.getInstance().getAdminInterface();
		
		WfActivity wfActivity = getWfActivity(sharkTransaction, adminInterface);
				
		WfProcess wfProcess = wfActivity.container( sharkTransaction );
				
		Map<String, Object> processContextMap = wfProcess.process_context(sharkTransaction);
				
		if (variableListForm != null)
		{
			fillProcessContext(sharkTransaction, wfActivity, processContextMap);
		}
		else if (processContext != null)
		{
			processContextMap.putAll(processContext);
		}
		
		executeSave(sharkTransaction, wfActivity, wfProcess, processContextMap);		
		
		// wszystkie zmienne powinny zostać wykorzystane
		VariableSetManager.deleteVariableSetValues(processId, activityId, null);
	}

	/**
	 * Metoda ustwawia tryb adminstracyjny zadania.
	 * Tryb administracyjny umożliwia wykonywane operacji na zadaniu bez konieczności przypinania
     * do zadania danego użytkownika.
	 * @param administratorMode true jeżeli tryb administracyjny ma być włączony dla zadania lub false w innym przypadku.
	 */
	public void setAdministratorMode(final boolean administratorMode)
	{
		this.administratorMode = administratorMode;
	}
	
	/**
	 * Metoda ustawia informację czy zadanie ma zostać przypisane do użytkownika.
	 * @param ignoreOwnership true jeżeli zadanie nie zostało jeszcze przypisane do użytkownika, jednakże użytkownikowi
	 * ma zostać udostępniona możliwość wykonywania akcji.
	 */
	public void setIgnoreOwnership(final boolean ignoreOwnership)
	{
		this.ignoreOwnership = ignoreOwnership;
	}

	/**
	 * Metoda sprawdza czy zadanie ma zostać zaakceptowane równolegle.
	 * @param processId identyfikator procesu do którego należy zadanie.
	 * @param activityId identyfikator zadania które ma zostać zaakceptowane.
	 * @return informacja czy zadanie ma zostać zaakceptowane równolegle.
	 * @throws ConnectFailed nie powiodło się połączenie do silnika Shark.
	 * @throws Exception wyjątek połączenia do silnika Shark
	 */
	private boolean checkIfAcceptanceConcurrent(
			final String processId, 
			final String activityId
			)
	throws
		ConnectFailed, 
		Exception
	{
    	// Opens its own Shark transaction, so every constructor performs a Shark lookup after the
    	// parameter checks and fails with its exception.
    	SharkTransactionTemplate transactionTemplate = new SharkTransactionTemplate();
		return transactionTemplate.execute(new SharkTransactionCallback<Boolean>()
		{
			public Boolean doInSharkTransaction(SharkTransaction transaction,
					TransactionStatus status) throws Exception
			{
				Activity activity = SharkFunctions.getActivityDefinition(
						transaction, 
						processId, 
						activityId
						);
		    	ExtendedAttributes extendedAttributes = activity.getExtendedAttributes();
		    	
		    	ExtendedAttribute acceptConcurrentlyEa = extendedAttributes.getFirstExtendedAttributeForName(
		    			ACTIVITY_EXT_ATTR_NAME_ACCEPT_CONCURRENTLY
		    			);
		    	// Acceptance is concurrent unless ACCEPT_CONCURRENTLY is present and not "true"
		    	// (any case), or NEXT_ACTIVITY is present. Examples: no attributes gives
		    	// concurrent; ACCEPT_CONCURRENTLY=yes gives sequential; NEXT_ACTIVITY set gives
		    	// sequential whatever ACCEPT_CONCURRENTLY says.
		    	boolean acceptConcurrentlyTemp1 = 
		    			( ( acceptConcurrentlyEa == null ) || 
		    					( Boolean.parseBoolean(acceptConcurrentlyEa.getVValue()) ) 
		    					);
		    	
		    	ExtendedAttribute nextActivityEa = extendedAttributes.getFirstExtendedAttributeForName(
		    			ACTIVITY_EXT_ATTR_NAME_NEXT_ACTIVITY
		    			);
		    	boolean acceptConcurrentlyTemp2 = ( nextActivityEa == null ); 
		    	return acceptConcurrentlyTemp1 && acceptConcurrentlyTemp2 ;
		    }
		});		    	
	}
	
	/**
	 * Metoda realizuje faktyczny proces akceptacji zadania.
	 * @param sharkTransaction transakcja na silniku Shark, którą ma wykorzystać do zapisywania zadania.
	 * @param wfActivity zadanie, do którego należy zapisać wartści zmiennych.
	 * @param processContextMap mapa zawierająca zmienne do ustawienia.
	 * @throws BaseException ogólny wyjątek dla danych obsługiwanych przez silnik Shark.
	 * @throws InvalidData dane z bieżącego panelu podane niepoprawnie.
	 * @throws CannotComplete ogólny wyjątek dla zadań, które nie mogą zostać zakończone.
	 */
	private void executeAcceptance(
			SharkTransaction sharkTransaction, 
			WfActivity wfActivity,
			Map<String, Object> processContextMap
			)
	throws 
		BaseException, 
		InvalidData, 
		CannotComplete
	{
		// set_result must precede complete so that the completed activity carries the variables.
		// The index synchronization is registered per call, with this activity as the last changed
		// one.
		wfActivity.set_result(sharkTransaction,processContextMap);
		ExtendedSharkTransaction indexesTransaction = SharkTransactionInternalUtils.getAsExtendedSharkTransaction(sharkTransaction);
		indexesTransaction.addContextProperty(ProcessIndexesSynchronization.LAST_CHANGED_ACTIVITY, activityId);
		indexesTransaction.addTransactionSynchronization(new ProcessIndexesSynchronization(processId));
		
		final Date activityCompleteStartDate = new Date();
		wfActivity.complete( sharkTransaction ); 
		final Date activityCompleteEndDate = new Date();
		LOG.info("Akceptacja zadania: {"+activityId+"} trwała [ms]: " 
				           + (activityCompleteEndDate.getTime() - activityCompleteStartDate.getTime()) );

	}
	
	/**
	 * Metoda realizuje obsługę przycisków akceptacji zadania.
	 * @param transaction transakcja na silniku Shark, którą ma wykorzystać do zapisywania zadania.
	 * @param extAttrNameValuePairs pary nazwa wartość atrybutów rozszerzonych uprzednio
	 * pobrane dla danego zadania.
	 * @param processContextMap zbiór zmiennych i ich wartości, które tworzą kontekst zadania.
	 * @throws NumberFormatException zdarza się jeżeli dwa obiekty zostaną porównane nieprawidłową wartości double lub float.
	 * @throws AcceptanceException błąd ustawiania zmiennych przez serwis akceptacji
	 */
	private void executeActionButton(
			final SharkTransaction transaction,
			final String[][] extAttrNameValuePairs, 
			Map<String, Object> processContextMap 
			)
	throws
		NumberFormatException,
		AcceptanceException
	{
		/*realizacja akcji po kliknięciu danego przycisku
		   action1=zmienna=wartosc,zmienna2=3
		   condition=
		   action2=zmienna=wartosc,zmienna2=3
		   condition=zmienna != 'wartosc' AND zmienna2 == 2*/
		
		
		for( int i = 0; i < extAttrNameValuePairs.length; ++i )
		{
			LOG.debug("Nazwa atrybutu rozszerzonego: "+extAttrNameValuePairs[i][0]);
			// Only the first ACTION_ACCEPT_BUTTON attribute whose first-line value equals
			// actionName, ignoring case, is applied; the method returns right after it. The key on
			// the first line is not checked.
			if( extAttrNameValuePairs[i][0].compareToIgnoreCase( ACTIVITY_EXT_ATTR_NAME_ACTION_BUTTON ) == 0 )
			{
				String[] sExtAttrValueLines = extAttrNameValuePairs[i][1].split("\r\n|[\n\r\u2028\u2029\u0085\f]");
				if( sExtAttrValueLines.length > 0 )
				{
					//jesli nazwa akcji odpowiada wartosci z pierwszej linii atrybutu rozszerzonego
					String[] sFirstLineSplit = sExtAttrValueLines[0].split("=",2);
					// actionName is non-null here whenever a button attribute exists, because
					// acceptActivitySequentially runs verifyAcceptButtonAction first.
					if( (sFirstLineSplit.length == 2 )&&(this.actionName.compareToIgnoreCase( sFirstLineSplit[1] ) == 0) )
					{
						//najpierw sprawdz warunek
						
						
						for(int p=1;p<sExtAttrValueLines.length;p++)
						{
							boolean bCond=false;
							String[] sLineSplit=sExtAttrValueLines[p].split("=",2);
							// A line is acted on only when its key starts with "action"
							// (case-sensitive). A "condition" line directly after it is consumed
							// together with it through p++.
							if( sLineSplit[0].startsWith("action") )
							{	
								if(p+1<sExtAttrValueLines.length)
								{
									String[] sNextLine=sExtAttrValueLines[p+1].split("=",2);
									if( sNextLine[0].compareToIgnoreCase("condition")==0)
									{									
										String sCondType="";
										bCond=true;//obslugiwane jest tylko laczenie warunkow przez AND
										p++;
										// Clauses are joined only by the case-sensitive word AND.
										// A literal containing "AND" is split as well.
										String[] asConditions=sNextLine[1].split("AND");
										for(int w=0;w<asConditions.length;w++)
										{
											boolean bTempCond=true;
											// Operators are tried longest first so that "x>=5" is
											// not split by ">" into "x" and "=5". A clause with no
											// operator leaves bTempCond true.
											String[] sVariables=asConditions[w].split("==");
											sCondType="==";
											if(sVariables.length==1)
											{
												sVariables=asConditions[w].split(">=");
												sCondType=">=";
											}
											if(sVariables.length==1)
											{
												sVariables=asConditions[w].split("<=");
												sCondType="<=";
											}
											if(sVariables.length==1)
											{
												sVariables=asConditions[w].split("!=");
												sCondType="!=";
											}
											if(sVariables.length==1)
											{
												sVariables=asConditions[w].split(">");
												sCondType=">";
											}
											if(sVariables.length==1)
											{
												sVariables=asConditions[w].split("<");
												sCondType="<";
											}
											if(sVariables.length>1)
											{
												sVariables[0]=sVariables[0].trim();
												sVariables[1]=sVariables[1].trim();
												Object c = processContextMap.get(sVariables[0]);//odbierz zmienna z listy zmiennych
												
												// Numbers are compared as float, so a non-numeric
												// literal throws NumberFormatException. Large values
												// lose precision: Long 16777217 compares equal to
												// 16777216.
												if(c instanceof Float || c instanceof Double || c instanceof Integer || c instanceof Long )
												{
													String sValDb="";
													if(c instanceof Double)
													{
														sValDb=(Double)c+"";
													}
													if(c instanceof Float)
													{
														sValDb=(Float)c+"";
													}
													if(c instanceof Integer)
													{
														sValDb=(Integer)c+"";
													}
													if(c instanceof Long)
													{
														sValDb=(Long)c+"";
													}
													
													float fVal=new Float(sValDb);
													float fVal2=new Float(sVariables[1]);
													if(sCondType.compareToIgnoreCase("==")==0)
													{
														if(fVal==fVal2)
														{
															bTempCond=true;
														}else{
															bTempCond=false;
														}
													}
													if(sCondType.compareToIgnoreCase(">")==0)
													{
														if(fVal>fVal2)
														{
															bTempCond=true;
														}else{
															bTempCond=false;
														}
													}
													if(sCondType.compareToIgnoreCase("<")==0)
													{
														if(fVal<fVal2)
														{
															bTempCond=true;
														}else{
															bTempCond=false;
														}
													}
													if(sCondType.compareToIgnoreCase(">=")==0)
													{
														if(fVal>=fVal2)
														{
															bTempCond=true;
														}else{
															bTempCond=false;
														}
													}
													if(sCondType.compareToIgnoreCase("<=")==0)
													{
														if(fVal<=fVal2)
														{
															bTempCond=true;
														}else{
															bTempCond=false;
														}
													}
													if(sCondType.compareToIgnoreCase("!=")==0)
													{
														if(fVal!=fVal2)
														{
															bTempCond=true;
														}else{
															bTempCond=false;
														}
													}
												}
												
												
												
												// Strings support only equality. Single quotes
												// around the literal are stripped, "!=" negates, and
												// every other operator also tests equality.
												if(c instanceof String)
												{
													String sVal=(String)c;
													if(sVariables[1].startsWith("'"))
													{
														sVariables[1]=sVariables[1].substring(1);
													}
													if(sVariables[1].endsWith("'"))
													{
														sVariables[1]=sVariables[1].substring(0,sVariables[1].length()-1);
													}
													
													bTempCond=sVal.contentEquals(sVariables[1]);
													if(sCondType.compareToIgnoreCase("!=")==0)
													{
														bTempCond=!bTempCond;
													}
												}
												
												
												// A missing or null variable matches the literal
												// null in any case. "!=" negates, and other
												// operators act as "==". Values of any other type
												// leave the clause true.
												if(c==null)
												{
													
													if(sVariables[1].compareToIgnoreCase("null")==0)
													{
														bTempCond=true;
													}else{
														bTempCond=false;
													}
													if(sCondType.compareToIgnoreCase("!=")==0)
													{
														bTempCond=!bTempCond;
													}
												}
												
								

											}
											bCond=bCond&&bTempCond;
										}
										// After inversion bCond means "skip this action". It is
										// true when any clause failed, and false when all passed
										// or when no condition line follows.
										bCond=!bCond;//jesli spelnil warunek to dalej implementacja akcji
									}
								}
								
								// Each comma-separated item must contain "=". With "a=b=c" only
								// "b" is used as the value.
								String[] asActions=sLineSplit[1].split(",");
								for(int w=0;w<asActions.length;w++)
								{
									if(asActions[w]!=null && asActions[w].contains("="))
									{
										String[] sVariables=asActions[w].split("=",-1);
										if(!bCond)
										{
											Object c = processContextMap.get(sVariables[0]);
											// Placeholders are matched before any context lookup.
											// <INITIATOR> and <USERNAME> match exactly, "username"
											// in any case, <INITIATORFULLNAME> in any case, and
											// <CURRENTDATE> and <CURRENTTIME> exactly. "null" sets
											// an empty string. The name of another variable copies
											// its value as updated so far in this loop.
											if((sVariables[1].compareTo("<INITIATOR>") == 0)||(sVariables[1].compareTo("<USERNAME>") == 0)||(sVariables[1].compareToIgnoreCase("username") == 0))
											{
												c=userName;
											}else{
												if( sVariables[1].compareToIgnoreCase("<INITIATORFULLNAME>") == 0 )
												{
													c=CoreTools.GetRealUserName(userName);
								    		  	}else{
								    		  		if(sVariables[1].compareTo("<CURRENTDATE>") == 0)
								    		  		{
								    		  			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
								    		  			String sDate=sdf.format(new Date());
								    		  			c=sDate;
								    		  		}else{
								    		  				if(sVariables[1].compareTo("<CURRENTTIME>") == 0)
								    		  				{
								    		  					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
								    		  					String sDate=sdf.format(new Date());
		    									    		  	c=sDate;	
								    		  				}else{
								    		  						if(sVariables[1].compareToIgnoreCase("null") == 0)
	    								    		  				{
	    								    		  					c="";
	    								    		  				}else{
									    		  						if (processContextMap.containsKey(sVariables[1]))
									    		  					    {
									    		  							c = processContextMap.get(sVariables[1]);
									    		  					    }else{
									    		  					    	//tutaj bedzie to zwykla wartosc ale chcemy ja ustawic a nie zostawic taka sobie w c
									    		  					    	
									    		  					    	c= ParseUtils.SetObjectValue(c, sVariables[1]);
									    		  						}
	    								    		  				}
								    		  			}
								    		  		}
												}
											}
											processContextMap.put(sVariables[0], c);
											LOG.debug("Ustaw warto\u015Bć zmiennej (ACTION_ACCEPT_BUTTON): {" + sVariables[0] + "} na: {" + c + "}");
										}
									}
								}
							}
						}
						
						AcceptanceService acceptanceService = SpringContext.getBean(AcceptanceService.class);
				    	// Reassigning the local parameter does not reach executeAcceptance, which
				    	// keeps using the map it passed in.
				    	processContextMap = acceptanceService.setVariables(transaction, processId, activityId, userName, processContextMap, extAttrNameValuePairs[i][1]);
					    return;
					}
				}
				
			}
			
		}
	}
	
    /**
     * Metoda realizuje faktyczny proces zapisywania zadania.
     * 
     * @param sharkTransaction transakcja na silniku Shark, którą ma wykorzystać do zapisywania zadania.
     * @param wfActivity zadanie, do którego należy zapisać wartści zmiennych.
     * @param wfProcess proces, do którego należy zadanie.
     * @param processContextMap mapa zawierająca zmienne do ustawienia.
     * 
     * @throws BaseException ogólny wyjątek dla danych obsługiwanych przez silnik Shark.
     * @throws InvalidData dane z bieżącego panelu podane niepoprawnie.
     * @throws UpdateNotAllowed próba aktualizowania danych niedozwolonych.
     */
	private void executeSave(
			SharkTransaction sharkTransaction, 
			WfActivity wfActivity, 
			WfProcess  wfProcess,
			Map<String, Object> processContextMap
			) throws 
				BaseException, 
				InvalidData, 
				UpdateNotAllowed
	{
		final Date activitySaveStartDate = new Date();
		// The same map is written to both the activity and the process, so saved values are
		// visible at process level before the activity completes.
		wfActivity.set_process_context(sharkTransaction, processContextMap);
		wfProcess.set_process_context(sharkTransaction, processContextMap);
		ExtendedSharkTransaction indexesTransaction = SharkTransactionInternalUtils.getAsExtendedSharkTransaction(sharkTransaction);
		indexesTransaction.addContextProperty(ProcessIndexesSynchronization.LAST_CHANGED_ACTIVITY, activityId);
		indexesTransaction.addTransactionSynchronization(new ProcessIndexesSynchronization(processId));
		
		final Date activitySaveEndDate = new Date();
		LOG.info("Zapisanie zadania: {"+activityId+"} trwało[ms]: " 
		           + (activitySaveEndDate.getTime() - activitySaveStartDate.getTime() ));
	}
	
	/**
	 * Metoda jest odpowiedzialna za wypełnienie kontekstu procesu zadania wartościami ze zdefiniowanych
	 * dla danego zadania zmiennych procesowych.
	 * @param sharkTransaction transakcja na silniku Shark, w której kontekście metoda ma zostać uruchomiona.
	 * @param wfActivity zadanie którego kontekst procesu ma zostać wypełniony.
	 * @param processContextMap kontekst procesu zadania który ma zostać wypełniony.
	 * 
	 * @throws HibernateException - wyjątek hibernate.
     * @throws BaseException ogólny wyjątek dla danych obsługiwanych przez silnik Shark.
     * @throws UnsupportedEncodingException 
     * @throws IOException
	 */
	private void fillProcessContext(
			SharkTransaction sharkTransaction,
			WfActivity wfActivity,
			Map<String, Object> processContextMap 
			) throws 
				HibernateException, 
				BaseException, 
				UnsupportedEncodingException, 
				IOException
	{	       
        
        org.enhydra.shark.xpdl.elements.Package pack = 
				SharkFunctions.getPackageManager().getPackageByWfProcess( sharkTransaction,
                                                                          wfActivity.container( sharkTransaction ) 
                                                                        );
        
        WorkflowProcess wp = pack.getWorkflowProcess( SharkFunctions.getProcessDefId(sharkTransaction, processId) );

		for( int i=0; i<this.variableListForm.length; i++)
		{ 
        	String sWorkflowVariableId = variableListForm[i].getVarName();
        	String sWorkflowVariableValue = variableListForm[i].getVarValue();
        	String sActivityExtendedAttributeName = variableListForm[i].getVarType();
        	LOG.debug("Identyfikator zmiennej procesu: {"+sWorkflowVariableId+"}, warto\u015Bć: {"+sWorkflowVariableValue+"}, nazwa atrybutu rozszerzonego zadania: {"+sActivityExtendedAttributeName+"}");
        	// A null variable name ends processing; all later entries are ignored.
        	if( sWorkflowVariableId == null )
        	{
        		LOG.debug("Koniec przetwarzania na elemencie: "+i);//jesli identyfikator zmiennej jest pusty
        		break;
        	}
        	
        	// A null value for a field whose SUBTYPE is CHECKBOX becomes "", so an unticked
        	// checkbox clears the variable. Other null values pass on as null.
        	if( sWorkflowVariableValue == null )
        	{
        		//jesli zostaną zdefiniowane zmienne z typem:
        		//checkbox
        		//oraz nie zawierają żadnej wartości
        		//to zadeklaruj je jako puste stringi
        		DataField dataField = wp.getDataField( sWorkflowVariableId );
        		ExtendedAttributes extAttrs=dataField.getExtendedAttributes();
        		if(extAttrs!=null)
        		{
        			ExtendedAttribute subtypeAttr=
        				extAttrs.getFirstExtendedAttributeForName("SUBTYPE");
        			if(subtypeAttr != null)
        			{
	        			String subType=subtypeAttr.getVValue();
	        			if( (subType != null) &&
	        				(subType.compareToIgnoreCase("CHECKBOX") == 0) )
	        			{
	        				sWorkflowVariableValue = "";
	        			}
        			}
        		}
        	}
        	
        	// Types are compared ignoring case. Types other than these, VARIABLE_SET, SET_DEFAULT
        	// and CHECK_ACCEPTATION are ignored.
        	if( ( sActivityExtendedAttributeName.compareToIgnoreCase("VariableToProcess_UPDATE") == 0 )||
        	    ( sActivityExtendedAttributeName.compareToIgnoreCase("VariableToProcess_HIDDEN") == 0 ) )
        	{
        		
        		// On Oracle 10g, a value longer than 4000 UTF-8 bytes but shorter than 4000
        		// characters is padded with spaces to 4002 characters. Example: 2500 two-byte
        		// characters make 5000 bytes, so 1502 spaces are appended. A value of exactly 4000
        		// characters is not padded.
        		if( NativeDatabase.getImplementation() instanceof Oracle10g )
        		{
        			if( (sWorkflowVariableValue != null)&&
        				(sWorkflowVariableValue.getBytes("UTF8").length > 4000)&&
        				(sWorkflowVariableValue.length() < 4000))
        			{
        				//ciąg zapisany jako UTF8 przekracza 4000 bajtów, choć ma mniej niż 4000 znaków
        				LOG.warn( "Different string length for UTF:"+sWorkflowVariableValue.getBytes("UTF8").length+"common string:"+sWorkflowVariableValue.length() );
        				
        				//rozwiązanie - przedłużenie ciągu spacjami, by także liczba znaków przekraczała 4000
        				StringBuilder sbTest=new StringBuilder(sWorkflowVariableValue);
        				for(int n=sWorkflowVariableValue.length();n<4002;n++)
        					sbTest.append(" ");
        				sWorkflowVariableValue=sbTest.toString();
        				LOG.warn( "After repair - length for UTF:"+sWorkflowVariableValue.getBytes("UTF8").length+"common string:"+sWorkflowVariableValue.length() );
        			}
        		}
        		
        		// The value is converted by ParseUtils.SetObjectValue together with the variable's
        		// current value.
        		Object c = ParseUtils.SetObjectValue(processContextMap.get(sWorkflowVariableId), sWorkflowVariableValue);
        		
        		processContextMap.put(sWorkflowVariableId, c);
        		
            	LOG.debug("Ustaw warto\u015Bć zmiennej: {"+sWorkflowVariableId+"} na: {"+c+"}");
        	}
        	else{
        		if(sActivityExtendedAttributeName.compareToIgnoreCase("VARIABLE_SET") == 0 )
        		{
    				Object c = null;  
    				// Local entries take the form value, with the DATE subtype converted to the
    				// system format. Other entries are read from the stored variable set for this
    				// process, activity and variable; a missing row stores null, overwriting the
    				// previous value.
    				if( variableListForm[i].isLocal() ){
    					if("DATE".equalsIgnoreCase(variableListForm[i].getVarSubType())){
    						//konwersja daty do formatu systemowego
    						CustomUtils customUtils = new CustomUtils();
    	    				c = customUtils.convertDateToSystem(sWorkflowVariableValue);
    					}else{//normalna konwersja
    						c = sWorkflowVariableValue;
    					}
    					
    				}else{
    	        		VariableSetPrimaryKey variableSetPrimaryKey = 

    	        				new VariableSetPrimaryKey(processId, activityId, sWorkflowVariableId);
    	        		VariableSetTable variableSetTable =
    	        				VariableSetManager.getVariableSetValue(variableSetPrimaryKey);
    	        		
    	        		if(variableSetTable != null)
    	        		{
    	        			c = variableSetTable.getSVariableValue();
    	        			
        					//tutaj zastosowanie specjalnego rozwiązania dla Oracle 10g
        					sWorkflowVariableValue=(String)c;
    						// Same Oracle padding as above. On other databases the stored value is
    						// used as read.
    						if( NativeDatabase.getImplementation() instanceof Oracle10g )
    						{
    							if( (sWorkflowVariableValue != null)&&
    				        		(sWorkflowVariableValue.getBytes("UTF8").length > 4000)&&
    				        		(sWorkflowVariableValue.length() < 4000))
    				        		{
    				        			//ciąg zapisany jako UTF8 przekracza 4000 bajtów, choć ma mniej niż 4000 znaków
    				        			
    				        			LOG.warn( "Different string length for UTF:"+sWorkflowVariableValue.getBytes("UTF8").length+"common string:"+sWorkflowVariableValue.length() );
    				        			
    					        		//rozwiązanie - przedłużenie ciągu spacjami, by także liczba znaków przekraczała 4000
    				        			StringBuilder sbTest=new StringBuilder(sWorkflowVariableValue);
    				        			for(int n=sWorkflowVariableValue.length();n<4002;n++)
    				        				sbTest.append(" ");
        				        		sWorkflowVariableValue=sbTest.toString();
        				        		LOG.warn( "After repair - length for UTF:"+sWorkflowVariableValue.getBytes("UTF8").length+"common string:"+sWorkflowVariableValue.length() );
    				        		}
    							c = sWorkflowVariableValue;
    						}
    						
        	        	}
    				}
	        		
	        		processContextMap.put(sWorkflowVariableId, c);
	            	LOG.debug("Ustaw warto\u015Bć zmiennej: {"+sWorkflowVariableId+"} na: {"+c+"}");
        		}else{
	        		if( sActivityExtendedAttributeName.compareToIgnoreCase("SET_DEFAULT") == 0 )
	        		{
	        			// For SET_DEFAULT the variable name carries "name=value". Placeholders
	        			// here match in any case. A plain value is first looked up in the
	        			// activity's own process context, not in the map being filled.
	        			String[] sTemp = sWorkflowVariableId.split("=", 2);
	        			if( sTemp.length == 2 )
	        			{
    				    	String sVar = sTemp[0];
    				    	String sValue = sTemp[1];
    				    	Object c = null;  
    				    	if((sValue.compareToIgnoreCase("<INITIATOR>") == 0)||
    				    	   (sValue.compareToIgnoreCase("<USERNAME>") == 0) ||
    				    	   (sValue.compareToIgnoreCase("username") == 0))
    				    	{
    				    		 c=userName;
    				    	}else{
    				    		 if( sValue.compareToIgnoreCase("<INITIATORFULLNAME>") == 0 )
    				    		 {
    				    			 c=CoreTools.GetRealUserName(userName);
    				    		 }else{
    				    		  	 if( sValue.compareToIgnoreCase("<CURRENTDATE>") == 0 )
	    				    		 {
	    				    			 SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
	    				    			 c=simpleDateFormat.format(new Date());
	    				    		 }else{
	    				    		  	 if( sValue.compareToIgnoreCase("<CURRENTTIME>") == 0 )
		    				    		 {
	    				    			 	SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    				    			 	c=simpleDateFormat.format(new Date());	
		    				    		 }else{
		    				    			 //tutaj pobieramy wartosc z kontekstu zadania
		    				    		  	 Map<String, Object> prevActivityContextMap=
		    				    		  		wfActivity.process_context(sharkTransaction);
		    				    		  	 if (prevActivityContextMap.containsKey(sValue))
		    				    		  	 {
		    				    		  		c = prevActivityContextMap.get(sValue);
		    				    		  	 }else{
		    				    		  		//tutaj bedzie to zwykla wartosc ale chcemy ja ustawic a nie zostawic taka sobie w c
		    				    		  		c= ParseUtils.SetObjectValue(processContextMap.get(sVar), sValue);
		    				    		  	 }
		    				    		 }
	    				    		 }
    				    		 }
    				    	}
    				    	processContextMap.put(sVar, c);
    				    	LOG.debug("Ustaw warto\u015Bć zmiennej: {" + sVar + "} na: {" + c + "}");
	        			}else{
	        				LOG.warn("Błąd składni SET_DEFAULT dla zadania: {"+activityId+"}. Powinno być: <Nazwa zmiennej>=<Wartość>");
	        			}
	        			
	        		}else{

		            	if( sActivityExtendedAttributeName.compareToIgnoreCase("CHECK_ACCEPTATION") == 0 )
		            	{
		            		LOG.debug("Sprawdzamy czy są wszystkie akceptacje tego kroku ale tylko dla tej akcji ktora jest zdefiniowana dla CHECK_ACCEPTATION");
		            		String[] sLines = sWorkflowVariableId.split("\r\n|[\n\r\u2028\u2029\u0085\f]");
		            		Properties props = new Properties();
		            		props.load(new ByteArrayInputStream(sWorkflowVariableId.getBytes("UTF-8")));
		            			
		            		// The CHECK_ACCEPTATION text is read as Properties (acceptVar,
		            		// checkVar, setVar, optional actionName) and used only when it has at
		            		// least three lines. If actionName is given, it must equal the
		            		// performed action exactly, case included.
		            		if( sLines.length >= 3 )
		            		{
		            			String sActionName = props.getProperty( "actionName" );
		            			//tylko gdy nie podano akcji lub odpowiada ona wykonanej akcji
		            			if(sActionName==null||(sActionName!=null && getActionName()!=null && sActionName.compareTo(getActionName())==0))
		            			{
		            				String sAcceptVar = props.getProperty( "acceptVar" );
				            		String sCheckVar  = props.getProperty( "checkVar" );
				            		String sSetVarDef = props.getProperty( "setVar" );
				            		// setVar has the form "dest:ifAll?ifNot", and without ":" the
				            		// index access throws. Example: "state:DONE?WAIT" sets state
				            		// to DONE once everyone has accepted, and to WAIT otherwise.
				            		String[] sDestVars = sSetVarDef.split( ":" );
				            		String sDestVar=sDestVars[0];
				            		String[] sValues = sDestVars[1].split( "[?]" );
				            		//odbierz pola
				            		Object c = processContextMap.get( sAcceptVar );
				            		String sAcceptValue = "";
				            		if( c != null )
				            		{
				            			
				            			sAcceptValue = c.toString();
				            		}
				            		boolean bTestRet=true;
				            		
				            		
			            			//pobierz czy sa delegacje od innych
		            				ActivityService activityService=ServiceFactory.getActivityService();
									DelegatedActivity delegatedActivity=activityService.getActivityDelegation(activityId, userName);
									
									String sProperUserName=userName;
		    						if(delegatedActivity!=null)
		    						{
		    							sProperUserName=delegatedActivity.getUserId();
		    							LOG.debug("Task is doing in delegation for:"+sProperUserName);
		    						}
		    						LOG.debug("AcceptValue:"+sAcceptValue);
		    						LOG.debug("CheckVarValue:"+sCheckVar);
		    						
			            		
				            		//czy uzytkownik akceptuje?
				            		int iPos = sAcceptValue.indexOf( sProperUserName );
				            		if( iPos == -1 )
				            		{
				            			
			            				if( ( sAcceptValue != null )&&
			            					( sAcceptValue.compareToIgnoreCase( "" ) != 0 ) )
			            				{
			            					sAcceptValue += ";";
			            				}
			            				activityService=ServiceFactory.getActivityService();
										delegatedActivity=activityService.getActivityDelegation(activityId, userName);
										if(delegatedActivity!=null)
					    				{
					    					String trueUser=delegatedActivity.getUserId();
					    					sAcceptValue += trueUser;
					    				}else{
					    					sAcceptValue += userName;
					    				}
										
				            			c = sAcceptValue;
				            			processContextMap.put( sAcceptVar, c );
				            			LOG.debug("Ustaw warto\u015Bć zmiennej: {"+sAcceptVar+"} na: {"+c+"}");
				            		}
				            		
				            		//czy reszta akceptuje?
				            		
				            		Object checkVarObj = processContextMap.get( sCheckVar );
			            			String sCheckVarValues = "";
			            			if( checkVarObj != null )
			            			{
			            				
			            				sCheckVarValues = checkVarObj.toString();
			            			}
			            			// Every checkVar entry must appear in acceptVar. Entries of
			            			// three space-separated words are reduced to the first letter
			            			// of the second word plus the third, lowercased: "X Ab Cd"
			            			// becomes "acd". An empty or missing checkVar splits into one
			            			// empty entry, which indexOf always finds, so everyone counts
			            			// as accepted.
			            			String[] sCheckVarValue = sCheckVarValues.split( ";" );
			            			for( int p = 0; p < sCheckVarValue.length; ++p )
			            			{
			            				//sprawdz czy uzykownik z sCheckVarValue istnieje w sAcceptValue
			            				String[] asVar=sCheckVarValue[p].split(" ");
			            				String sVar=sCheckVarValue[p];
			            				if(asVar.length==3)
			            				{
			            					sVar=asVar[1].substring(0,1)+asVar[2];
			            					sVar=sVar.toLowerCase();//pierwsza litera drugiego członu i trzeci człon
			            				}
			            				iPos = sAcceptValue.indexOf( sVar );
			            				if( iPos == -1 )
			            				{
			            					bTestRet=false;
			            					break;
			            				}
									}
			            			
			            			Object destVarObj = processContextMap.get( sDestVar );
			            			// When everyone has accepted, acceptVar is cleared so the next
			            			// round starts empty.
			            			if(bTestRet)
			            			{
			            				c = "";
				            			processContextMap.put( sAcceptVar, c );
				            			LOG.debug("Ustaw warto\u015Bć zmiennej: {"+sAcceptVar+"} na: {"+c+"}");
					    				destVarObj = sValues[0];
					    			}else{
					    				destVarObj = sValues[1];
					    			}

			            			processContextMap.put(sDestVar,destVarObj);

			            			LOG.debug("Ustaw warto\u015Bć zmiennej: {" + sDestVar + "} na: {" + destVarObj + "}");
	
		            			}
		            		}
		            	}
	        		}
        		}
	            
        	}
		}
	}
	
	/**
	 * Metoda jest odpowiedzialna za pobieranie obiektu pojedynczego zadania.<br/>
	 * W skład tego wchodzi m.in. przypisanie zadania do użytkownika.
	 * 
	 * @param sharkTransaction transakcja na silniku Shark, którą ma wykorzystać do zapisywania zadania.
	 * @param adminInterface obsługa administracji silnikiem Shark
	 * 
	 * @return obiekt klasy WfActivity reprezentujący zadanie, którego kontekst ma zostać wykorzystany,
	 * lub null jeżeli zadanie nie jest otwarte.
	 * 
	 * @throws BaseException ogólny wyjątek dla danych obsługiwanych przez silnik Shark.
	 * @throws ConnectFailed nie powiodło się połączenie do silnika Shark.
	 * @throws NotConnected brak połączenia do silnika Shark.
	 * @throws NotAssigned zadanie nie zostało przypisane do użytkownika.
	 * @throws CannotAcceptSuspended zadanie nie zostało zaakceptowane ponieważ zostało zawieszone.
	 */
	private WfActivity getWfActivity(
			SharkTransaction sharkTransaction,
			AdminInterface adminInterface
			)
	throws 
		BaseException, 
		ConnectFailed,
		NotConnected,
		NotAssigned,
		CannotAcceptSuspended
	{
		ExecutionAdministration executionAdministration = null;
		WfActivity wfActivity=null;
		try
	    {
	    	executionAdministration = adminInterface.getExecutionAdministration();
			executionAdministration.connect(sharkTransaction, sharkAdminUserName, sharkAdminPassword, "KlientTestowy", null);
			WfAssignment wfAssignment=null;
			try
			{
			    wfActivity = executionAdministration.getActivity( sharkTransaction, processId, activityId );
			    String sActivityState = wfActivity.state( sharkTransaction );
			    // A non-open activity yields null. The finally block still disconnects.
			    if( ( sActivityState == null )||( sActivityState.startsWith("open") == false ) )
			    {
			    	wfActivity=null;
			    	return null;
			    }
	    	   
	    	   	wfAssignment = executionAdministration.getAssignment( sharkTransaction, processId, activityId, userName );
			}
			catch (BaseException be)
			{
				/* NullPointerException z wnętrza silnika Shark jest tylko logowany,
				 * pozostałe wyjątki są rzucane dalej */
				if (    (be.getCause() != null) 
					 &&
					    (be.getCause().getCause() instanceof java.lang.NullPointerException) 
					)
				{
					LOG.warn("Błąd NullPointerException może być spowodowany wewnętrznym błędem silnika Shark: " + be.getMessage());
				}
				else
				{
					throw be;
				}
			}

			// Without an assignment only administrator mode may proceed. The activity is reloaded
			// because the earlier reference is null if getActivity threw.
			if( null == wfAssignment )
			{
				if( false == administratorMode )
				{
				    throw new NotAssigned( "Użytkownik: " + userName + " nie jest przypisany do zadania: " + activityId );
				}
				LOG.info("Operacje na zadaniu: " + activityId + " w trybie administracyjnym.");
				wfActivity = executionAdministration.getActivity( sharkTransaction, processId, activityId );
			}
	         else{
			   // An assignment not yet accepted is taken over only with ignoreOwnership or
			   // administrator mode. set_accepted_status makes this user the owner within the
			   // current transaction.
			   if( false == wfAssignment.get_accepted_status( sharkTransaction ) )
			   {
				   if( ( false == ignoreOwnership )&&( false == administratorMode ) )
				   {
					   throw new BaseException( "Użytkownik: " + userName + " nie jest właścicielem zadania: "+activityId );
				   }
				   LOG.info("Przypisuję zadanie: " + activityId + " użytkownikowi: " + userName);
				   wfAssignment.set_accepted_status( sharkTransaction, true );
				   wfActivity = wfAssignment.activity(sharkTransaction);
			   }else{
				   wfActivity = wfAssignment.activity(sharkTransaction);
			   }
	         }
	    }
	    finally
	    {
    		try
		    {
    			executionAdministration.disconnect(sharkTransaction);
		    }
		    catch (BaseException be)
		    {
		    	LOG.error(be.getMessage(), be);
		    }
		    catch (NotConnected nc)
			{
				LOG.error(nc.getMessage(), nc);
			}
	    }
		return wfActivity;
	}
	
	/**
	 * Metoda loguje informacje o zadaniu i procesie przy inicjalizacji menadżera.  
	 * @param processId identyfikator procesu do którego należy zadanie.
	 * @param activityId identyfikator zadania
	 */
	private void logInitialization(final String processId, final String activityId)
	{
    	LOG.info("Inicjacja menadżera zadania: " + activityId + ", z procesu: " + processId);
	}

	/**
	 * Ustawia status zadania na przetwarzane (tylko przy pierwszym wywołaniu).
	 * @param acceptanceStartDate - czas w którym rozpoczęto akceptację zadania.
	 * @throws HibernateException - wyjątek hibernate.
	 */
	private void setStatusProcessing(Date acceptanceStartDate) throws HibernateException
	{
	    // The flag is set before the insert and stays set if the insert throws, so the status is
	    // attempted only once per instance.
	    if( processing.compareAndSet(false, true) )
	    {
	    	try
	    	{
	            ActivityStatusManagerExtended.addActivityStatus(
	                    processId, 
	                    activityId, 
	                    userName, 
	                    acceptanceStartDate,
	                    ActivityStatusType.PROCESSING, 
	                    null,
	                    null,
	                    null
	                    );
	    	}
	    	catch(HibernateException e)
	    	{
	    		LOG.error(e.getMessage(), e);
	    		throw e;
	    	}
	    }
	}
	
	/**
	 * Metoda wykonuje weryfikację poprawności atrybutu rozszerzonego ACTION_ACCEPT_BUTTON.
	 * @param extAttrNameValuePairs tablica pełnych definicji atrybutów rozszerzonych zadania
	 */
	private void verifyAcceptButtonAction(String[][] extAttrNameValuePairs)
	throws
		IllegalArgumentException
	{
		// A null action name is allowed only when the activity defines no ACTION_ACCEPT_BUTTON
		// attribute (name compared ignoring case).
		if( this.actionName == null )
		{
			for( String[] extAttrNameValue : extAttrNameValuePairs )
			{
				if( extAttrNameValue[0].compareToIgnoreCase( ACTIVITY_EXT_ATTR_NAME_ACTION_BUTTON ) == 0 )
				{
					throw new IllegalArgumentException(
						"Zadanie: {" + activityId + "} w procesie: {" + processId + 
						"} ma zdefiniowane przyciski do akceptacji ale nie ustawiono nazwy akcji."
						);
				}
			}
		}
	}

	/**
	 * Metoda sprawdza stan zadania i jeżeli jest on inny niż open.running wymusza przestawienie stanu zadania.
	 * @param sharkTransaction transakcja na silniku Shark
	 * @param wfActivity sprawdzane zadanie
	 * @throws BaseException ogólny wyjątek dla danych obsługiwanych przez silnik Shark.
	 * @throws InvalidState nastąpiła próba wykonania nieprawidłowej operacji dla bierzącego stanu obiektu WfActivity
	 * @throws TransitionNotAllowed nastąpiła próba wykonania przejścia dla bierzącego stanu obiektu WfActivity niedozwolonego przez model procesu lub
	 * silnik.
	 */
	private void verifyActivityStatus(SharkTransaction sharkTransaction, WfActivity wfActivity)
	throws
		BaseException, 
		InvalidState, 
		TransitionNotAllowed
	{
		// Moves any other state to open.running, so complete is always called from the running
		// state.
		if ( "open.running".compareTo(wfActivity.state(sharkTransaction)) != 0 )
		{
			LOG.warn("Zadanie: {" + activityId + "} ma niewłaściwy status, ustawiam na: STATE_OPEN_RUNNING");
			wfActivity.change_state(sharkTransaction, "open.running");
		}
	}
	
	/**
	 * Metoda weryfikuje czy tablica zmiennych z formularza posiada odpowiednie dane.
	 * @param variableListForm tablica zmiennych z formularza
	 */
	private void verifyFormVariables(final VariableListForm[] variableListForm)
	throws
		NullPointerException, 
		IllegalArgumentException
	{
    	if( variableListForm == null )
    	{
    		throw new NullPointerException( "Brak tablicy zmiennych z formularza akceptacji." );
    	}
	}
	
	/**
	 * Metoda uruchamia akcje klas dokumentów dla zdarzenia zmiany danych procesu.
	 */
	private void fireEvents(SharkTransaction sharkTrans) 
	{
		// Never throws: every failure is logged, and one failing action does not stop the others.
		try
		{
			DocumentFinder documentFinder = (DocumentFinder) SpringContext.getBean("sharkDocumentFinder");
			List<WfDocument> docs = documentFinder.getDocumentsFromActivity(processId, activityId, new String[0]);
			List<DocumentClassAction> atList = new ArrayList<DocumentClassAction>();
			String procDefId = SharkFunctions.getProcessDefId(sharkTrans, processId);
			DocumentClassActionFinder dcaf = FinderFactory.getDocumentClassActionFinder();
			atList.addAll(dcaf.findDocumentClassActionByProcessDefId(procDefId, DocumentEventTypes.CHANGE_PROCESS_DATA));			
			
			
			//uruchom eventy
			for(DocumentClassAction action:atList)
			{
				try
				{		
					DocumentEventHandler deh = null;
					switch( action.getHandlerType() )
					{
						case REWRITE_IDX_FROM_PROCESS_TO_DOC:
							deh = new RewriteIdxFromActivityToDoc(activityId, processId, action);
							break;
						case RUN_SCRIPT:
							try
							{	
								// The script class is loaded by name from the action value and
								// must have a public constructor taking a String, which receives
								// "". A load failure skips only this action.
								PlusClassLoader loader = new PlusClassLoader();
								Class<DocumentEventHandler> runScriptClass = (Class<DocumentEventHandler>) loader.forName(action.getValue());
	                            Constructor<DocumentEventHandler> runScriptCnst = runScriptClass.getConstructor(new Class[]{String.class});
								deh = runScriptCnst.newInstance(new Object[]{""});
							}
							catch(Exception e)
							{
								
								LOG.error("Wystąpił błąd, skrypt nie zostanie wykonany", e);
								continue;
							}
							break;
						default:
							// An unknown handler type raises an exception that is caught per
							// action, so it is logged and skipped.
							throw new Exception("Nieobsługiwany typ handlera dla danego eventu!!");	
					}
								
					//sparwdz, ktory dokument w procesie nalezy do tego eventu
					for(WfDocument doc:docs)
					{
						Long lActionDocClassId = action.getDocumentClass().getId();
						if( doc.getDocumentClassId().equals(lActionDocClassId) )
						{
							DocumentData dd = new DocumentData(doc);
							// The transaction must be a WfActivityTransaction; otherwise the cast
							// fails and is logged by the catch below.
							deh.handleEvent((WfActivityTransaction)sharkTrans, new DocumentEvent(dd, DocumentEventTypes.CHANGE_PROCESS_DATA));									
						}	
					}	
				}
				catch(Exception e)
				{
					LOG.error(e);
				}
			}			
		}
		catch(Exception e)
		{
			LOG.error("Błąd podczas wykonywania akcji", e);
		}
	}

	/**
	 * Metoda waliduje poprawność podanych parametrów.
	 * @param processId identyfikator procesu do którego należy zadanie.
	 * @param activityId identyfikator zadania które ma zostać zaakceptowane lub zapisane.
	 * @param sharkAdminUserName login użytkownika posiadającego uprawnienia administracyjne w silniku Shark.
	 * @param sharkAdminPassword hasło użytkownika posiadającego uprawnienia administracyjne w silniku Shark.
	 * @param userName login użytkownika, który wykonuje operacje.
	 */
	private void verifyParameters(final String processId, final String activityId,
			final String sharkAdminUserName, final String sharkAdminPassword, final String userName)
	    throws
	    	NullPointerException
	{
		// Only nulls are rejected here. Empty strings pass, while verifyActivity treats them as
		// not open.
		if ( null == activityId )
		{
			throw new NullPointerException("Brak identyfikatora zadania." );
		}
	    if ( null == processId )
		{
	    	throw new NullPointerException("Brak identyfikatora procesu.");
		}
	    if ( null == sharkAdminUserName )
	    {
	    	throw new NullPointerException("Brak nazwy użytkownika administratora silnika Shark.");
	    }
	    if ( null == sharkAdminPassword )
	    {
	    	throw new NullPointerException("Brak hasła użytkownika administratora silnika Shark.");
	    }
	    if ( null == userName )
	    {
	    	throw new NullPointerException("Brak nazwy użytkownika, który będzie wykonywał operacje na zadaniu.");
	    }
	}
	
	/**
	 * Metoda jest odpowiedzialna za wypełnienie kontekstu procesu zadania wartościami wynikającymi
	 * z atrybutu rozszerzonego CHECK_ACCEPTATION zadania.
	 * @param sharkTransaction transakcja na silniku Shark, w której kontekście metoda ma zostać uruchomiona.
	 * @param wfActivity zadanie którego kontekst procesu ma zostać wypełniony.
	 * @param processContextMap kontekst procesu zadania który ma zostać wypełniony.
	 * 
	 * @throws HibernateException - wyjątek hibernate.
     * @throws BaseException ogólny wyjątek dla danych obsługiwanych przez silnik Shark.
     * @throws UnsupportedEncodingException 
     * @throws IOException
	 */
	private void fillProcessContextForManyAcceptation(
			SharkTransaction sharkTransaction,
			WfActivity wfActivity,
			Map<String, Object> processContextMap 
			) throws 
				HibernateException, 
				BaseException,
				UnsupportedEncodingException,
				IOException
	{
		// Same CHECK_ACCEPTATION handling as in fillProcessContext, but the text comes from the
		// activity's extended attributes because no form variables exist. Each such attribute is
		// applied in turn to the same map.
		AdminInterface adminInterface = Shark.getInstance().getAdminInterface();
		
		String[][] extAttrNameValuePairs;
		extAttrNameValuePairs = adminInterface.getAdminMisc().getActivitiesExtendedAttributeNameValuePairs(
	    		sharkTransaction, 
	    		processId,
	    		activityId
	    		);

		for( String[] extAttrNameValue : extAttrNameValuePairs )
		{
			String sActivityExtendedAttributeName = extAttrNameValue[0];
        	String sWorkflowVariableId = extAttrNameValue[1];
        	if( sActivityExtendedAttributeName.compareToIgnoreCase("CHECK_ACCEPTATION") == 0 )
        	{
        		LOG.debug("Sprawdzamy czy są wszystkie akceptacje tego kroku ale tylko dla tej akcji ktora jest zdefiniowana dla CHECK_ACCEPTATION");
        		String[] sLines = sWorkflowVariableId.split("\r\n|[\n\r\u2028\u2029\u0085\f]");
        		Properties props = new Properties();
        		props.load(new ByteArrayInputStream(sWorkflowVariableId.getBytes("UTF-8")));
        			
        		if( sLines.length >= 3 )
        		{
        			String sActionName = props.getProperty( "actionName" );
        			//tylko gdy nie podano akcji lub odpowiada ona wykonanej akcji
        			if(sActionName==null||(sActionName!=null && getActionName()!=null && sActionName.compareTo(getActionName())==0))
        			{
        				String sAcceptVar = props.getProperty( "acceptVar" );
		        		String sCheckVar  = props.getProperty( "checkVar" );
		        		String sSetVarDef = props.getProperty( "setVar" );
		        		String[] sDestVars = sSetVarDef.split( ":" );
		        		String sDestVar=sDestVars[0];
		        		String[] sValues = sDestVars[1].split( "[?]" );
		        		//odbierz pola
		        		Object c = processContextMap.get( sAcceptVar );
		        		String sAcceptValue = "";
		        		if( c != null )
		        		{
		        			
		        			sAcceptValue = c.toString();
		        		}
		        		boolean bTestRet=true;
		        		
		        		
	        			//pobierz czy sa delegacje od innych
        				ActivityService activityService=ServiceFactory.getActivityService();
						DelegatedActivity delegatedActivity=activityService.getActivityDelegation(activityId, userName);
        				
        				String sProperUserName=userName;
        				if(delegatedActivity!=null)
        				{
        					sProperUserName=delegatedActivity.getUserId();
        					LOG.debug("Task is doing in delegation for:"+sProperUserName);
        				}
        				LOG.debug("AcceptValue:"+sAcceptValue);
        				LOG.debug("CheckVarValue:"+sCheckVar);
	        		
		        		//czy uzytkownik akceptuje?
		        		int iPos = sAcceptValue.indexOf( sProperUserName );
		        		if( iPos == -1 )
		        		{
		        			
	        				if( ( sAcceptValue != null )&&
	        					( sAcceptValue.compareToIgnoreCase( "" ) != 0 ) )
	        				{
	        					sAcceptValue += ";";
	        				}
	        				activityService=ServiceFactory.getActivityService();
							delegatedActivity=activityService.getActivityDelegation(activityId, userName);
							if(delegatedActivity!=null)
		    				{
		    					String trueUser=delegatedActivity.getUserId();
		    					sAcceptValue += trueUser;
		    				}else{
		    					sAcceptValue += userName;
		    				}
							
	            			c = sAcceptValue;
	            			processContextMap.put( sAcceptVar, c );
	            			LOG.debug("Ustaw warto\u015Bć zmiennej: {"+sAcceptVar+"} na: {"+c+"}");
	        			}
		        		
		        		//czy reszta akceptuje?
		        		Object checkVarObj = processContextMap.get( sCheckVar );
	        			String sCheckVarValues = "";
	        			if( checkVarObj != null )
	        			{
	        				
	        				sCheckVarValues = checkVarObj.toString();
	        			}
	        			String[] sCheckVarValue = sCheckVarValues.split( ";" );
	        			for( int p = 0; p < sCheckVarValue.length; ++p )
	        			{
	        				//sprawdz czy uzykownik z sCheckVarValue istnieje w sAcceptValue
	        				String[] asVar=sCheckVarValue[p].split(" ");
	        				String sVar=sCheckVarValue[p];
	        				if(asVar.length==3)
	        				{
	        					sVar=asVar[1].substring(0,1)+asVar[2];
	        					sVar=sVar.toLowerCase();//pierwsza litera drugiego członu i trzeci człon
	        				}
	        				iPos = sAcceptValue.indexOf( sVar );
	        				if( iPos == -1 )
	        				{
	        					bTestRet=false;
	        					break;
	        				}
						}
	        			
	        			Object destVarObj = processContextMap.get( sDestVar );
		    			if(bTestRet)
		    			{
	    					c = "";
	    					processContextMap.put( sAcceptVar, c );
		    				LOG.debug("Ustaw warto\u015Bć zmiennej: {"+sAcceptVar+"} na: {"+c+"}");
		    				destVarObj = sValues[0];
		    			}else{
		    				destVarObj = sValues[1];
		    			}

		    			processContextMap.put(sDestVar,destVarObj);

		    			LOG.debug("Ustaw warto\u015Bć zmiennej: {" + sDestVar + "} na: {" + destVarObj + "}");
        			}
        		}
        	}
		}
	}
	
	/**
	 * Metoda wykonuje weryfikację czy występuje kolejne zadanie dostępne z listy zadań dostępnych
	 * dla kolejnych kroków procesu. Jeśli zadanie takie się pojawi, to świadczy
	 * o deaktywacji doręczendia powiadomienia typu 'activityDelivered'. 
	 * @param sharkTransaction transakcja na silniku Shark
	 * @param adminInterface obiekt interfejsu administracyjnego silnika Shark
	 * @return wartość true jeśli takie kolejne zadanie zostało odnalezione
	 * @throws BaseException gdy wystąpił wyjątek BaseException 
	 * @throws ConnectFailed gdy nie udało się połączyć do silnika Shark
	 */
	private boolean verifyActivityDeliveredNofifDeactivation(
			final SharkTransaction sharkTransaction, 
			final AdminInterface adminInterface
			) 
			throws 
			BaseException, 
			NotConnected, 
			ConnectFailed, 
			InvalidQuery
	{
		Activity activity = SharkFunctions.getActivityDefinition(sharkTransaction, processId, activityId);
    	ExtendedAttributes extendedAttributes = activity.getExtendedAttributes();
    	
    	ExtendedAttribute nextActivityEa = extendedAttributes.getFirstExtendedAttributeForName(
    			ACTIVITY_EXT_ATTR_NAME_NEXT_ACTIVITY
    			);
		// Without NEXT_ACTIVITY no Shark connection is opened.
		if(nextActivityEa == null)
		{
			return false;
		}

		ExecutionAdministration executionAdministration = null;
		try
		{
	    	executionAdministration = adminInterface.getExecutionAdministration();
			executionAdministration.connect(sharkTransaction, sharkAdminUserName, sharkAdminPassword, "KlientTestowy", null);
			WfResource wfResource = null;
			try
			{
			    wfResource = executionAdministration.getResource(sharkTransaction, userName);
			}
			catch (BaseException be)
			{
				throw be;
			}
			catch (NotConnected nce)
			{
				throw nce;
			}
			// A missing user resource and a missing next activity both give false.
			if(wfResource == null)
			{
				return false;
			}
			WfActivity nextWfActivity = SharkFunctions.getNextWfActivityForUser(sharkTransaction, wfResource, processId, activityId, null);
			if(nextWfActivity == null)
			{
				return false;
			}
			return true;
		}
		finally
		{
			try
			{
				if (null != executionAdministration)
				{
					executionAdministration.disconnect(sharkTransaction);
				}
			}
			catch (BaseException be)
			{
				LOG.error(be.getMessage(), be);
			}
			catch (NotConnected nc)
			{
				LOG.error(nc.getMessage(), nc);
			}
		}
	}

	public I18Nxpdl getXpdl() {
		return xpdl;
	}

	public void setXpdl(I18Nxpdl xpdl) {
		this.xpdl = xpdl;
	}	
}
