/*
 * Implements the process service over two stores: Hibernate-mapped process rows reached through
 * the inherited finder and DAO, and the Shark workflow engine reached through its admin interface,
 * its package manager and the current Shark transaction. Creation goes through the process
 * builder. Deletion connects an execution administration session as the configured administrator,
 * aborts open processes, clears index rows, document links and locale data, then removes the
 * closed process and disconnects. Process type listings read XPDL workflow processes, drop
 * duplicates by definition id and can filter by a per-definition create right. Other methods turn
 * XPDL activities, participants and data fields into activity types, role maps and typed indexes.
 */
package com.valdador.pwfl.workflow.process.internal;

import com.talrarex.util.Authorization;
import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.locale.ProcessLocale;
import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.structure.RoleFinder;
import com.valdador.pwfl.i18n.xpdl.PackageTranslationHelper;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityDocumentService;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityType;
import com.valdador.pwfl.workflow.assignment.WfParticipant;
import com.valdador.pwfl.workflow.process.IndexType;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessBuilder;
import com.valdador.pwfl.workflow.process.ProcessDao;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessDefinitionDao;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessIndex;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessType;
import com.valdador.pwfl.workflow.process.exception.IndexTypeNotSupportedException;
import com.valdador.pwfl.workflow.process.util.CreateProcessResult;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.xpdl.elements.Activities;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.Participant;
import org.enhydra.shark.xpdl.elements.Participants;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.enhydra.shark.xpdl.elements.WorkflowProcesses;
import org.hibernate.FetchMode;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Marked primary, so injecting ProcessService without a qualifier picks this bean over the
 * subclass registered as sharkProcessService.
 */
@Primary
@Service("processService")
public class ProcessServiceImpl extends
        BaseFinderImpl<Process, Long, ProcessDao> implements ProcessService {
    private static final Logger log = LoggerFactory
            .getLogger(ProcessServiceImpl.class);

    /**
     * A create right name is this prefix plus a definition id; for definition id invoice the
     * checked right is System.Workflow.Processes.create.invoice.
     */
    private final String PROC_RIGHT_PREFIX = "System.Workflow.Processes."
            + "create.";

    /**
     * Protected so the subclass can read the current Shark transaction from it.
     */
    @Autowired
    protected SharkTransactionManager sharkTxManager;

    @Autowired
    private ProcessDefinitionDao pdDao;
    @Autowired
    private ProcessBuilder pb;
    @Autowired
    private ActivityDocumentService ads;
    @Autowired
    private ActivityFinder activityFinder;
    @Autowired
    private RoleFinder roleFinder;

    /**
     * Setter injection fills the inherited dao field, which delete uses to clear index table rows.
     */
    @Autowired
    public void setDao(ProcessDao dao) {
        this.dao = dao;
    }

    @Override
    @SharkTransactional
    public String createProcess(ProcessBuilderDefinition pbd) {
        try {
            return pb.build(pbd).getProcessId();
        } catch (Exception e) {
            log.error("Błąd podczas tworzenia procesu: {}", pbd, e);
            throw new ServiceException(e);
        }

    }

    @Override
    public CreateProcessResult createProcessWithResult(
            ProcessBuilderDefinition pbd) {
        // Calls createProcess on the service returned by ServiceFactory instead of on this,
        // because a direct self-call would not pass through any Spring proxy around the bean.
        String processId = ServiceFactory.getProcessService().createProcess(
                pbd);
        // Only the first activity assigned to the creator is recorded; when there is none, the
        // result carries just the process id.
        List<Activity> acts = activityFinder
                .findActivitiesAssignedToUserFromProcess(pbd.getCreator(),
                        processId);
        CreateProcessResult cpr = new CreateProcessResult(processId);
        if (!acts.isEmpty()) {
            cpr.setActivityId(acts.get(0).getActivityId());
        }
        return cpr;
    }

    @SharkTransactional
    public void startProcess(String processId) {
        Assert.hasText(processId, "Process id is required");
        SharkTransaction tx = sharkTxManager.getSharkTransaction();
        try {
            WfProcess wfProcess = SharkFunctions.getWfProcess(tx, processId);
            if (wfProcess == null) {
                throw new ServiceException("Process [" + processId
                        + "] does not exists!");
            }
            wfProcess.start(tx);
        } catch (Exception e) {
            throw new ServiceException("Could not start process [" + processId
                    + "]", e);
        }
    }

    @Override
    @Transactional
    public void deleteProcess(String processId) {
        // Wraps the single id in a list so one deletion reuses the connect, loop and disconnect
        // handling of deleteProcesses.
        List<String> processIds = Arrays.asList(processId);
        try {
            deleteProcesses(processIds);
        } catch (Exception e) {
            throw new ServiceException(e);
        }

    }

    /**
     * Works on a session the caller has already connected; a null or empty id throws
     * IllegalArgumentException before any engine call.
     */
    private void delete(String processId, ExecutionAdministration ea)
            throws BaseException, NotConnected {
        if (processId != null && !processId.isEmpty()) {

            try {
                WfProcess wfProcess = ea.getProcess(processId);
                log.debug("Deleting process:" + processId);

                // A process in an open state such as open.running is aborted first, so it is
                // closed before deleteClosedProcess removes it.
                if (wfProcess.state().startsWith("open")) {
                    log.debug("Aborting process.");
                    wfProcess.abort();
                }

                // Application data tied to the id is cleared before the engine record goes: index
                // table rows, document attachments and locale entries.
                dao.deleteProcessDataFromIdxTable(processId);
                ads.detachAllDocumentsFromProcess(processId);
                ProcessLocale.deleteProcessLocale(processId);

                ea.deleteClosedProcess(processId);

            } catch (Exception e1) {
                // Any failure is logged and rethrown, which also ends the caller's loop over the
                // remaining ids.
                log.warn("Can't delete process." + e1.getLocalizedMessage(), e1);
                throw new ServiceException(e1);
            }
        } else {
            throw new IllegalArgumentException("ProcessId is null");
        }
    }

    @Override
    @Transactional
    public void deleteProcesses(List<String> processIds) {
        // Credentials come from the Shark properties with every double quote stripped, so a value
        // stored as "x" becomes x; a missing property makes getProperty return null and replaceAll
        // throw NullPointerException.
        String adminUsername = Shark
                .getInstance()
                .getProperties()
                .getProperty("DEFAULT_ADMINISTRATOR_USERNAME")
                .replaceAll("[\"]", "");
        String adminPassword = Shark
                .getInstance()
                .getProperties()
                .getProperty("DEFAULT_ADMINISTRATOR_PASSWORD")
                .replaceAll("[\"]", "");

        // A single session serves the whole list instead of one per id.
        ExecutionAdministration ea = Shark.getInstance().getAdminInterface()
                .getExecutionAdministration();
        try {
            ea.connect(adminUsername, adminPassword, "KlientTestowy", null);
        } catch (Exception e) {
            throw new ServiceException("Nie udało się połączyć z silnikiem Shark'a", e);
        }
        try {

            // The first id that fails stops the loop, and later ids are not attempted.
            for (String processId : processIds) {
                log.debug("Deleting process: {}", processId);

                delete(processId, ea);

            }

        } catch (Exception e) {
            log.error("Błąd podczas usuwania procesów", e);
            throw new ServiceException(e);

        } finally {
            // Disconnect runs on both success and failure; if it throws, its ServiceException
            // replaces any exception still pending from the loop.
            try {
                ea.disconnect();
            } catch (Exception e) {
                throw new ServiceException("Nie udało się rozłączyć z silnikiem Shark'a", e);
            }
        }
    }

    @Override
    @Transactional
    public Process getProcess(String processId, String... joins) {
        DetachedCriteria dc = DetachedCriteria.forClass(ProcessEntity.class);
        dc.add(Restrictions.eq("processId", processId));
        for (String join : joins) {
            dc.setFetchMode(join, FetchMode.JOIN);
        }
        List<Process> processes = findByCriteria(dc);
        if (processes != null && !processes.isEmpty()) {
            return processes.get(0);
        }
        return null;
    }

    @Override
    @SharkTransactional
    public Map<String, Object> getProcessContext(String processId) {
        Map<String, Object> context = null;
        ExecutionAdministration ea = null;
        SharkTransaction st = sharkTxManager.getSharkTransaction();
        try {
            String username = Shark.getInstance().getProperties()
                    .getProperty("DEFAULT_ADMINISTRATOR_USERNAME")
                    .replaceAll("[\"]", "");
            String password = Shark.getInstance().getProperties()
                    .getProperty("DEFAULT_ADMINISTRATOR_PASSWORD")
                    .replaceAll("[\"]", "");
            ea = Shark.getInstance().getAdminInterface()
                    .getExecutionAdministration();
            ea.connect(st, username, password, "KlientTestowy", null);
            WfProcess wfProcess = ea.getProcess(st, processId);
            context = wfProcess.process_context(st);
        } catch (Exception e) {
            throw new ServiceException("Nieznany błąd", e);
        } finally {
            try {
                // Disconnect is skipped when the session object was never obtained, for example
                // when reading the properties failed.
                if (st != null && ea != null) {
                    ea.disconnect(st);
                }
            } catch (Exception e) {
                throw new ServiceException("Nie udało się sprawdzić czy grupa istnieje", e);
            }
        }
        return context;
    }

    @Override
    @SharkTransactional
    public void setProcessContext(String processId, Map<String, Object> contextMap) {
        ExecutionAdministration ea = null;
        SharkTransaction st = sharkTxManager.getSharkTransaction();
        try {
            String username = Shark.getInstance().getProperties()
                    .getProperty("DEFAULT_ADMINISTRATOR_USERNAME")
                    .replaceAll("[\"]", "");
            String password = Shark.getInstance().getProperties()
                    .getProperty("DEFAULT_ADMINISTRATOR_PASSWORD")
                    .replaceAll("[\"]", "");
            ea = Shark.getInstance().getAdminInterface()
                    .getExecutionAdministration();
            ea.connect(st, username, password, "KlientTestowy", null);
            WfProcess wfProcess = ea.getProcess(st, processId);
            wfProcess.set_process_context(st, contextMap);
        } catch (Exception e) {
            throw new ServiceException("Nieznany błąd", e);
        } finally {
            try {
                if (st != null && ea != null) {
                    ea.disconnect(st);
                }
            } catch (Exception e) {
                throw new ServiceException("Nieznany błąd", e);
            }
        }
    }

    @Override
    @Transactional
    public ProcessDefinition getProcessDefinition(String processDefId) {
        // Looks up a single definition by its processDefinitionId field.
        return pdDao.getByField("processDefinitionId",
                processDefId);
    }

    @Override
    public List<ProcessType> getAllProcessTypes(boolean allVersions) {
        List<WorkflowProcess> processes = SharkFunctions.getPackageManager()
                .getAllWorkflowProcesses();
        Set<String> readedProcIds = new HashSet<String>();
        List<ProcessType> processTypes = readProcessTypes(processes,
                readedProcIds);
        if (allVersions) {
            List<String> packageIds = SharkFunctions.getPackageManager()
                    .getPackageIds();
            for (String packId : packageIds) {
                List<Package> packages = SharkFunctions.getPackageManager()
                        .getAllPackageVersions(packId);
                for (Package pack : packages) {
                    WorkflowProcesses wps = pack.getWorkflowProcesses();
                    processes = wps.toElements();
                    processTypes.addAll(readProcessTypes(processes,
                            readedProcIds));
                }
            }
        }
        return processTypes;
    }

    @Override
    public List<ProcessType> getProcessTypesForUser(String userName) {
        List<WorkflowProcess> processes = SharkFunctions.getPackageManager()
                .getAllWorkflowProcesses();
        Set<String> readedProcIds = new HashSet<String>();
        List<ProcessType> processTypes = readProcessTypes(processes,
                readedProcIds);
        processTypes = filterUser(processTypes, userName);
        sortProcesses(processTypes);
        return processTypes;
    }

    /**
     * Sorts in place by name using case-sensitive String order; a null name throws
     * NullPointerException.
     */
    private void sortProcesses(List<ProcessType> processTypes) {
        Collections.sort(processTypes, new Comparator<ProcessType>() {
            @Override
            public int compare(ProcessType pt1, ProcessType pt2) {
                return (pt1.getName().compareTo(pt2.getName()));
            }
        });
    }

    /**
     * Removal happens after the loop so the list is not changed while it is being iterated; the
     * same list is mutated and returned.
     */
    private List<ProcessType> filterUser(List<ProcessType> processTypes,
            String userName) {
        List<ProcessType> toRemove = new ArrayList<ProcessType>();
        for (ProcessType processType : processTypes) {
            if (!hasRightToProcess(processType.getProcessDefId(), userName)) {
                toRemove.add(processType);
            }
        }
        processTypes.removeAll(toRemove);
        return processTypes;
    }

    /**
     * A checkRight result of 0 counts as granted and any other value denies; an SQL failure is
     * rethrown as ServiceException.
     */
    private boolean hasRightToProcess(String processDefId, String userName) {
        try {
            if (Authorization.checkRight(PROC_RIGHT_PREFIX + processDefId,
                    userName, false, false) != 0) {
                return false;
            }
        } catch (SQLException e) {
            throw new ServiceException(e);
        }
        return true;

    }

    /**
     * Mutates the shared readedProcIds set, so callers pass the same set across calls to keep
     * definition ids unique over all the lists they build.
     */
    private List<ProcessType> readProcessTypes(List<WorkflowProcess> processes,
            Set<String> readedProcIds) {
        List<ProcessType> processTypes = new ArrayList<ProcessType>();
        for (WorkflowProcess wp : processes) {
            // The grandparent of a WorkflowProcess element is cast to its Package, because the
            // WorkflowProcesses collection sits between them.
            Package pack = (Package) wp.getParent().getParent();
            String processDefId = wp.getId();
            if (readedProcIds.contains(processDefId)) {
                log.debug("ProcessDefId: " + processDefId
                        + " został już wczytany");
                continue;
            } else {
                readedProcIds.add(processDefId);
            }
            // Names and descriptions come from the translation helper keyed by package and
            // definition id, not from the XPDL element itself.
            String processDefName = PackageTranslationHelper.getProcessName(
                    pack.getId(), wp.getId());
            String processDefDescr = PackageTranslationHelper
                    .getProcessDescription(pack.getId(), wp.getId());
            ProcessType procType = new ProcessType(processDefName, processDefId);
            procType.setDescription(processDefDescr);
            procType.setPackageId(pack.getId());
            processTypes.add(procType);
        }
        return processTypes;
    }

    /**
     * Maps each activity of the definition to a name and id pair in XPDL order; the performer is
     * only logged.
     */
    public List<ActivityType> getActivityTypes(String processDefId) {
        WorkflowProcess wp = SharkFunctions
                .getWorkflowProcessByDefId(processDefId);
        Activities activities = wp.getActivities();
        List<ActivityType> acts = new ArrayList<ActivityType>();
        for (int i = 0; i < activities.size(); i++) {
            org.enhydra.shark.xpdl.elements.Activity activity = (org.enhydra.shark.xpdl.elements.Activity) activities.get(i);
            ActivityType at = new ActivityType(activity.getName(),
                    activity.getId());

            log.debug(activity.getPerformer());

            acts.add(at);
        }

        return acts;
    }

    @Override
    public List<WfParticipant> getParticipantsFromProcess(String processDefId) {
        String packageId = SharkFunctions.getPackageManager()
                .getPackageIdByProcessDefinitionId(processDefId);
        WorkflowProcess wp = SharkFunctions
                .getWorkflowProcessByDefId(processDefId);

        List<WfParticipant> roles = new ArrayList<WfParticipant>();

        Activities acts = wp.getActivities();
        for (int i = 0; i < acts.size(); i++) {
            org.enhydra.shark.xpdl.elements.Activity act = (org.enhydra.shark.xpdl.elements.Activity) acts.get(i);
            log.debug(act.getId());

            Role role = roleFinder.findByActivity(packageId, processDefId,
                    act.getId());
            if (role != null) {
                WfParticipant pa = new WfParticipant(role.getRoleId(),
                        role.getRoleName());
                if (!roles.contains(pa)) {
                    roles.add(pa);
                }
            }
        }

        return roles;
    }

    @Override
    public Map<String, List<ActivityType>> getRoleActivityMap(
            String processDefId) {
        WorkflowProcess wp = SharkFunctions
                .getWorkflowProcessByDefId(processDefId);
        Activities activities = wp.getActivities();

        Map<String, List<ActivityType>> acts = new HashMap<String, List<ActivityType>>();
        for (int i = 0; i < activities.size(); i++) {
            org.enhydra.shark.xpdl.elements.Activity activity = (org.enhydra.shark.xpdl.elements.Activity) activities.get(i);
            ActivityType at = new ActivityType(activity.getName(),
                    activity.getId());

            String p = activity.getPerformer();
            if (acts.containsKey(p)) {
                acts.get(p).add(at);
            } else {
                List<ActivityType> list = new ArrayList<ActivityType>();
                list.add(at);
                acts.put(activity.getPerformer(), list);
            }
        }

        Participants parts = wp.getParticipants();
        for (int i = 0; i < parts.size(); i++) {
            Participant p = (Participant) parts.get(i);
            String id = p.getId();

            if (!acts.containsKey(id)) {
                acts.put(id, new ArrayList<ActivityType>());
            }
        }

        return acts;
    }

    @Override
    public List<ProcessIndex> getProcessIndexes(String processDefId) {
        List<ProcessIndex> indexes = new ArrayList<ProcessIndex>();

        org.enhydra.shark.xpdl.elements.Package p = XpdlPackageManager.getInstance().getPackageByProcessDefinitionId(processDefId);
        WorkflowProcess wp = (WorkflowProcess) p.getWorkflowProcess(processDefId);

        DataFields dfs = wp.getDataFields();
        for (int i = 0; i < dfs.size(); i++) {
            DataField df = (DataField) dfs.get(i);

            String id = df.getId();
            String name = df.getName();
            String dt = df.getDataType().getJavaType();
            IndexType it = getIndexType(dt);

            ProcessIndex index = new ProcessIndex(id, name, it);

            indexes.add(index);
        }

        return indexes;
    }

    /**
     * Matches exact, case-sensitive type names; AMOUNT and java.lang.Double both map to DOUBLE,
     * and a java.lang.Boolean field throws IndexTypeNotSupportedException.
     */
    private IndexType getIndexType(String type) {
        if (type.equals("DATE")) {
            return IndexType.DATE;
        } else if (type.equals("AMOUNT") || type.equals("java.lang.Double")) {
            return IndexType.DOUBLE;
        } else if (type.equals("java.lang.Long")) {
            return IndexType.INTEGER;
        } else if (type.equals("java.lang.String")) {
            return IndexType.STRING;
        } else {
            throw new IndexTypeNotSupportedException(type);
        }
    }

}
