/*
 * Manages the XPDL workflow packages of the Shark engine: it finds packages by id, by version, by
 * running process or by process definition id, and it loads, updates and closes package files from
 * the external repository. The single instance from getInstance takes Shark's package
 * administration and XML interface once, and every lookup goes through them. Lookups by process
 * definition are remembered in a concurrent map, and each open, update or close path clears that
 * map afterwards so entries never point at a replaced version. Loading and updating share one
 * order of steps: parse to DOM, validate, parse with Shark, check the license, hand the file to
 * package administration, then refresh the database, translations, roles and activity locales.
 */
package com.talrarex.util;

import com.talrarex.util.locale.ActivityLocale;
import com.talrarex.util.workflowData.XpdlTools;
import com.valdador.pwfl.i18n.xpdl.XpdlTranslationUtils;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.LicenseException;
import com.valdador.pwfl.license.exceptions.TooManyProcessesException;
import com.valdador.pwfl.license.exceptions.WrongProcessesException;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.xpdl.XpdlService;
import com.valdador.pwfl.xpdl.exception.XpdlPackageValidationException;
import com.valdador.pwfl.xpdl.util.ValidationErrorLevel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.SharkUtilities;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfservice.ConnectFailed;
import org.enhydra.shark.api.client.wfservice.ExternalPackageInvalid;
import org.enhydra.shark.api.client.wfservice.NotConnected;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.PackageHasActiveProcesses;
import org.enhydra.shark.api.client.wfservice.PackageInUse;
import org.enhydra.shark.api.client.wfservice.PackageInvalid;
import org.enhydra.shark.api.client.wfservice.PackageUpdateNotAllowed;
import org.enhydra.shark.api.client.wfservice.RepositoryMgr;
import org.enhydra.shark.xpdl.XMLInterface;
import org.enhydra.shark.xpdl.XMLInterfaceForJDK13;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.enhydra.shark.xpdl.elements.WorkflowProcesses;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.w3c.dom.Document;

public class XpdlPackageManager {
    
    private static Logger log = Logger.getLogger(XpdlPackageManager.class);
    
    /**
     * Shared instance, created lazily by getInstance; the constructor is private, so this is the
     * only way to get one.
     */
    private static XpdlPackageManager instance = null;
    /**
     * Maps a process definition id to the package version it was found in. Only the two-argument
     * findPackageForProcess fills it, and clearProcessPackageCache empties it whenever the set of
     * opened packages changes.
     */
    private Map<String, org.enhydra.shark.xpdl.elements.Package> processPackageCache = new ConcurrentHashMap<String, org.enhydra.shark.xpdl.elements.Package>();
    /**
     * Shark's XML model access, taken from package administration in the constructor; all id and
     * version lookups use it.
     */
    private XMLInterface xmlInterface;
    private PackageAdministration packageAdministration;
    /**
     * Read from Shark's properties when the class is initialised, so the Shark instance must
     * already be configured by the time this class is first touched.
     */
    public static String XPDL_REPOSITORY_PATH = Shark.getInstance().getProperties().getProperty("EXTERNAL_PACKAGES_REPOSITORY");
    /**
     * Prefixed to repository file names to build full paths in getOpenedPackagesFullPaths and
     * updatePackage, and quoted in the duplicate-id error of getOpenedPackagesFileNames.
     */
    public static String XPDL_REPOSITORY_ABSOLUTE_PATH;
    
    /**
     * Fetches the administration objects once; every instance method after this reuses them
     * instead of asking Shark again.
     */
    private XpdlPackageManager() {
        packageAdministration = Shark.getInstance().getAdminInterface().getPackageAdministration();
        xmlInterface = packageAdministration.getXMLInterface();
    }
    
    /**
     * Called after opening, updating or closing packages so that later definition lookups rescan
     * the current package set.
     */
    private void clearProcessPackageCache() {
        processPackageCache.clear();
    }
    
    /**
     * Searches in two stages. First it checks the package list from getPackages; if nothing
     * matches, it checks every version of each of those packages, newest first. Example:
     * definition "P" exists only in version 2 of package A, whose newest version is 3. The first
     * pass misses, the second gets versions [1,2,3], reverses them to [3,2,1], and returns version
     * 2.
     */
    private org.enhydra.shark.xpdl.elements.Package findPackageForProcess(String processDefinitionId) {
        List<org.enhydra.shark.xpdl.elements.Package> newestPackages = getPackages(); //Pakiety w najnowszych wersjach
        
        org.enhydra.shark.xpdl.elements.Package pack = findPackageForProcess(processDefinitionId, newestPackages);
        //Jeśli nie znaleziono pakietu w najnowszych wersjach, przeszukanie wszystkich wersji pakietów.
        if(pack == null) {
        	for(org.enhydra.shark.xpdl.elements.Package p : newestPackages) {
        		List<org.enhydra.shark.xpdl.elements.Package> packageVersions = getAllPackageVersions(p.getId()); //Wszystkie wersje obecnego pakietu
        		// getAllPackageVersions returns versions in ascending numeric order, so reversing
        		// makes the most recent version that still contains the definition win.
        		Collections.reverse(packageVersions);
        		pack = findPackageForProcess(processDefinitionId, packageVersions);
        		if(pack != null) break;
        	}
        }
        
        return pack;
    }
    /**
     * Scans each package's processes linearly, and the first package containing the id wins. A hit
     * is stored in the cache as a side effect; a miss caches nothing, so the same unknown id is
     * rescanned on every call.
     */
    private org.enhydra.shark.xpdl.elements.Package findPackageForProcess(String processDefinitionId,Collection<org.enhydra.shark.xpdl.elements.Package> packages) {
        for (org.enhydra.shark.xpdl.elements.Package pack : packages) {
            WorkflowProcesses wps = pack.getWorkflowProcesses();
            for (int i = 0; i < wps.size(); i++) {
                WorkflowProcess process = (WorkflowProcess) wps.get(i);
                if(process.getId().equals(processDefinitionId)) {
                    processPackageCache.put(processDefinitionId, pack);
                    return pack;
                }
            }
        }
        return null;
    }
    
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static XpdlPackageManager getInstance() {
        if(instance == null)
            instance = new XpdlPackageManager();
        return instance;
    }
    
    /**
     * Asks the XML interface by id alone; the log marks this as the newest version. A missing
     * package is only logged, and null is returned to the caller.
     */
    public org.enhydra.shark.xpdl.elements.Package getPackage(String packageId) {
        log.debug("Pobieranie najnowszej wersji pakietu... id: "+packageId);
        org.enhydra.shark.xpdl.elements.Package pack = xmlInterface.getPackageById(packageId);
        if(pack == null) {
            log.warn("Nie znaleziono pakietu o podanym id!");
        }
        return pack;
    }
    
    /**
     * The version is passed as a string; getAllPackageVersions supplies it with String.valueOf of
     * the numeric version.
     */
    public org.enhydra.shark.xpdl.elements.Package getPackage(String packageId, String packageVersion) {
        log.debug("Odczytywanie pakietu... id: "+packageId+" ver: "+packageVersion);
        org.enhydra.shark.xpdl.elements.Package pack = xmlInterface.getPackageByIdAndVersion(packageId, packageVersion);
        if(pack == null) {
            log.warn("Nie znaleziono pakietu o podanym id i wersji!");
        }
        return pack;
    }
    /**
     * Zwraca wszystkie otwarte pakiety
     * @return
     */
    public List<org.enhydra.shark.xpdl.elements.Package> getPackages() {
        // Resolves every opened package id to its package model. Any exception is logged and the
        // method returns null rather than an empty list.
        try {
            log.debug("Odczytywanie wszystkich otwartych pakietów");
            List<String> packagesIds = getPackageIds();
            List<org.enhydra.shark.xpdl.elements.Package> packages = new ArrayList<org.enhydra.shark.xpdl.elements.Package>();
            for(String id : packagesIds) {
                packages.add(xmlInterface.getPackageById(id));
            }
            return packages;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return null;
    }
    /**
     * Zwraca wszysktie wersje danego pakietu
     * @param packageId
     * @return
     */
    public List<org.enhydra.shark.xpdl.elements.Package> getAllPackageVersions(String packageId) {
    	// The versions arrive already sorted ascending. Versions the XML interface cannot resolve
    	// are skipped, so the result can be shorter than the version list.
    	Collection<Integer> versions = getPackageVersions(packageId);
    	List<org.enhydra.shark.xpdl.elements.Package> packages = new ArrayList<org.enhydra.shark.xpdl.elements.Package>();
    	for(Integer version : versions) {
    		org.enhydra.shark.xpdl.elements.Package pack = getPackage(packageId, String.valueOf(version));
    		if(pack != null) {
    			packages.add(pack);
    		}
    	}
    	return packages;
    }
    /**
     * Zwraca wszystkie wersje danego pakietu
     * @param packageId
     * @return
     */
    public Collection<Integer> getPackageVersions(String packageId) {
	    	// Versions come back as strings and are converted to Integer so that sorting is
	    	// numeric. A non-numeric version string makes Integer.valueOf throw
	    	// NumberFormatException.
	    	Collection<String> versions = xmlInterface.getAllPackageVersions(packageId);
	    	List<Integer> iVersions =new ArrayList<Integer>();
	    	
	    	for (String version : versions) {
				iVersions.add(Integer.valueOf(version));
			}
	    	
	    	/* sortowanie wersji dla listy integerow  */
	    	Collections.sort(iVersions);
	    	
	    	return iVersions;
    }
    
    /**
     * Copies Shark's array of opened package ids into a list. Any exception is logged and null is
     * returned.
     */
    public List<String> getPackageIds() {
        try {
            log.debug("Pobieranie identyfikatorów wszystkich otwartych pakietów");
            String[] packIds = packageAdministration.getOpenedPackageIds();
            List<String> packageIds = new ArrayList<String>();
            for(String packId : packIds) {
                packageIds.add(packId);
            }
            return packageIds;
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        return null;
    }
    
    /**
     * Finds the running process through SharkFunctions and returns null when none exists;
     * otherwise the transaction-managing overload of getPackageByWfProcess does the work.
     */
    public org.enhydra.shark.xpdl.elements.Package getPackageByProcessId(String processId) {
        WfProcess wfProcess = SharkFunctions.getWfProcess(processId);
        org.enhydra.shark.xpdl.elements.Package pack = null;
        if(wfProcess != null)
            pack = getPackageByWfProcess(wfProcess);
        return pack;
    }
    
    /**
     * Same lookup inside the caller's transaction; committing or rolling back stays with the
     * caller.
     */
    public org.enhydra.shark.xpdl.elements.Package getPackageByProcessId(SharkTransaction tx, String processId) throws BaseException, ConnectFailed, NotConnected {
        WfProcess wfProcess = SharkFunctions.getWfProcess(tx, processId);
        org.enhydra.shark.xpdl.elements.Package pack = null;
        if(wfProcess != null)
            pack = getPackageByWfProcess(tx, wfProcess);
        return pack;
    }
    
    /**
     * Runs the lookup in its own Shark transaction. On success it commits. On any Throwable it
     * empties Shark's caches, rolls back and returns null. In every case it then unlocks processes
     * and releases the transaction. Each cleanup step has its own try, so a failure in one does
     * not skip the others.
     */
    public org.enhydra.shark.xpdl.elements.Package getPackageByWfProcess(WfProcess wfProcess) {
        SharkTransaction tx = null;
        try {
            tx = Shark.getInstance().createTransaction();
            org.enhydra.shark.xpdl.elements.Package pack = getPackageByWfProcess(tx, wfProcess);
            tx.commit();
            return pack;
        } catch(Throwable throwable) {
            log.error("Wystąpił błąd podczas tworzenia powiadomienia", throwable);
            try {
                Shark.getInstance().emptyCaches(tx);
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }
            try {
                tx.rollback();
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }
        } finally {
            try {
                Shark.getInstance().unlockProcesses(tx);
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }
            try {
                tx.release();
            } catch (Exception e) {
                log.error(e.getMessage(),e);
            }
        }
        return null;
    }
    
    /**
     * Derives the package id and version from the process manager's name through SharkUtilities.
     * Because it asks getPackage with both values, it returns the exact version the process runs
     * under, not the newest one. A BaseException is logged and yields null.
     */
    public org.enhydra.shark.xpdl.elements.Package getPackageByWfProcess(SharkTransaction t,WfProcess wfProcess) {
        try {
            String sMgrName = wfProcess.manager(t).name(t);
            String procPkgId = SharkUtilities.getProcessMgrPkgId(sMgrName);
            String procPkgVersion = SharkUtilities.getProcessMgrVersion(sMgrName);
            org.enhydra.shark.xpdl.elements.Package pack = getPackage(procPkgId, procPkgVersion);
            
            return pack;
        } catch (BaseException e) {
            log.error(e.getLocalizedMessage(),e);
        }
        return null;
    }
    
    /**
     * Zwraca pakiet przy użyciu nazwy definicji procesu. Najpierw sprawdzi cache. Jeśli w cache nie znajdzie pakietu to skanuje wszystkie otwarte pakiety i szuka w nich definicji
     * Jeśli nie znajdzie nigdzie, zwraca wartość null. 
     * @param processDefinitionId
     * @return
     */
    public org.enhydra.shark.xpdl.elements.Package getPackageByProcessDefinitionId(String processDefinitionId) {
        // Blank or null ids are rejected before the cache is consulted, so the scan never runs for
        // them.
        if(StringUtils.isBlank(processDefinitionId)) {
            log.warn("Nazwa definicji procesu jest pusta!!!");
            return null;
        }
        // Cache hit returns at once; only a miss triggers the two-stage scan in
        // findPackageForProcess.
        org.enhydra.shark.xpdl.elements.Package pack = processPackageCache.get(processDefinitionId);
        if(pack == null) {
            log.debug("Nie znaleziono pakietu dla podanego procesu ["+processDefinitionId+"] w cache. Skanuje pakiety...");
            pack = findPackageForProcess(processDefinitionId);
            if(pack == null) {
                log.warn("Nie znaleziono pakietu dla podanego procesu ["+processDefinitionId+"]!");
            }
        }
        return pack;
    }
    
    /**
     * Returns null when no package contains the definition, instead of dereferencing a missing
     * package.
     */
    public String getPackageIdByProcessDefinitionId(String processDefinitionId) {
        org.enhydra.shark.xpdl.elements.Package pack = getPackageByProcessDefinitionId(processDefinitionId);
        return (pack != null) ? pack.getId() : null;
    }
    
    /**
     * Walks every path Shark's repository manager knows and keeps files ending in .xpdl, matched
     * case-insensitively, whose package id is currently opened. Because one id must map to exactly
     * one file, a second file with an already-seen id aborts with an Exception. Example: A.xpdl
     * and A2.XPDL both declaring id "A" make the second uniqueIds.add return false, and the method
     * throws. A BaseException is logged and yields null.
     */
    public Set<String> getOpenedPackagesFileNames() throws Exception{
        try {
            log.debug("Odczytuje nazwy plików otwartych pakietów...");
            Set<String> fileNames = new HashSet<String>();
            Set<String> uniqueIds = new HashSet<String>();
            List<String> pckIds = getPackageIds();
            
            String[] paths = Shark.getInstance().getRepositoryManager().getPackagePaths();
            for(String path : paths) {
                
                if(path.toLowerCase().endsWith(".xpdl")) {
                    String id = Shark.getInstance().getRepositoryManager().getPackageId(path); 
                    if(pckIds.contains(id)) {
                    	fileNames.add(path);
                    	
                    	Boolean unique = uniqueIds.add(id);
                    	if(!unique)
                    	{
                    		String error = "Katalog repozytorium: "+XPDL_REPOSITORY_ABSOLUTE_PATH+" zawiera powtórzenia id pakietu. Katalog ten moze zawierać jedynie 1 plik o rozszerzeniu .xpdl"
                    						+" z id="+id;
                    		
                    		throw new Exception(error);
                    	}
                    		
                    }
                }
            }
            return fileNames;
        } catch (BaseException e) {
            log.error("Błąd podczas odczytywania nazw plików pakietów!",e);
        }
        return null;
    }
    
    /**
     * Joins each file name to the absolute repository path with the platform separator; the order
     * follows the underlying HashSet, so it is unspecified.
     */
    public List<String> getOpenedPackagesFullPaths() throws Exception{
        List<String> fullPaths = new ArrayList<String>();
        Set<String> fileNames = getOpenedPackagesFileNames();
        for(String fileName : fileNames) {
            fullPaths.add(XPDL_REPOSITORY_ABSOLUTE_PATH+File.separator+fileName);
        }
        return fullPaths;
    }
    
    /**
     * Looks up each opened file's id in Shark's path-to-id mapping and returns the first file
     * whose id matches, or null when none matches or the mapping cannot be read.
     */
    public String getFileNameByPackageId(String packageId) throws Exception {
        Set<String> fileNames = getOpenedPackagesFileNames();
        
        RepositoryMgr manager = Shark.getInstance().getRepositoryManager();
        try {
            Map<String,String> idNameMap = manager.getPackagePathToIdMapping();
            for(String file : fileNames) {
                String id = idNameMap.get(file);
                if(id.equals(packageId)) {
                    log.debug("Znaleziono pliku dla pakietu o podanym Id: "+file);
                    return file;
                }
            }
            log.debug("Nie znaleziono pliku dla pakietu o podanym Id");
            return null;
        } catch (BaseException e1) {
            log.debug(e1.getLocalizedMessage(),e1);
        }
        return null;
    }
    
    /**
     * Flattens the processes of the packages returned by getPackages into one list.
     */
    public List<WorkflowProcess> getAllWorkflowProcesses() {
        List<org.enhydra.shark.xpdl.elements.Package> packages = getPackages();
        List<WorkflowProcess> processes = new ArrayList<WorkflowProcess>();
        for(org.enhydra.shark.xpdl.elements.Package pack : packages) {
            WorkflowProcesses wps = pack.getWorkflowProcesses();
            List<WorkflowProcess> packageProcesses = wps.toElements();
            processes.addAll(packageProcesses);
        }
        return processes;
    }
    
    /**
     * Returns a new list, so callers can change it without touching the package model.
     */
    public List<WorkflowProcess> getAllWorkflowProcessesForPackage(org.enhydra.shark.xpdl.elements.Package pack) {
        List<WorkflowProcess> processes = new ArrayList<WorkflowProcess>();
            WorkflowProcesses wps = pack.getWorkflowProcesses();
            List<WorkflowProcess> packageProcesses = wps.toElements();
            processes.addAll(packageProcesses);
        return processes;
    }
    
    /**
     * Closes one version of a package and cleans up the data that depends on it.
     * PackageHasActiveProcesses and PackageInUse are logged and rethrown unchanged; any other
     * BaseException is wrapped in a plain Exception.
     */
    public void closePackage(String packageId, String packageVersion) throws PackageInUse,PackageHasActiveProcesses, Exception {
        PackageAdministration pa = Shark.getInstance().getAdminInterface().getPackageAdministration();
        try {
        	// The process list of the newest package is taken before closing so it is still at
        	// hand for the substitution cleanup below.
        	List<WorkflowProcess> processes = getAllWorkflowProcessesForPackage(getPackage(packageId));
        	
            pa.closePackage(packageId, packageVersion);
            // Order matters: close, refresh Shark's XPDL cache, clear the local definition cache,
            // then remove the form templates of the closed version.
            pa.refreshXPDLCache();
            clearProcessPackageCache();
            FormTemplateManager.deleteForPackage(packageId, packageVersion);
            
            /* usuwanie danych z tabeli zastępstw, jeśli wszystkie pakiety z danym packageId są wyładowane, czyli procesy 
             * z danym packageId */
            
            if(!pa.isPackageOpened(packageId))
            {
            	log.debug("Pakiet został całkowicie wyładowany");
            	// Roles and substitutions are removed only when no version with this id is still
            	// opened; otherwise the remaining versions keep using them.
            	deleteRolesFromPackage(packageId);
            	deleteSubstitutionsForProcesses(processes);
            }
            
            // Activity locales for the id are deleted whether or not other versions remain opened.
            ActivityLocale.deleteActivityLocale(packageId);
            
        } catch (PackageHasActiveProcesses e) {
            log.error("W bazie danych istnieją procesy dla podanego pakietu!",e);
            throw e;
        } catch (PackageInUse e) {
            log.error("Pakiet jest aktualnie używany!",e);
            throw e;
        } catch (BaseException e) {
            log.error("BaseException:"+e.getLocalizedMessage(),e);
            throw new Exception(e);
        }
    }
    
    /**
     * Replaces an opened package with the repository file that carries its id. The file is
     * validated and license-checked before package administration sees it, so a rejected file
     * leaves the engine unchanged. Package and validation exceptions are logged and rethrown.
     */
    public void updatePackage(String packageId) throws Exception, BaseException,PackageUpdateNotAllowed, PackageInvalid, ExternalPackageInvalid, TooManyProcessesException, WrongProcessesException, XpdlPackageValidationException {
        try {
            // Captured before the update so that form templates can later be copied from the old
            // model to the new one.
            org.enhydra.shark.xpdl.elements.Package fromPackage = getPackage(packageId);
            
            // Package administration receives the bare file name, while the validation and parsing
            // steps use the full path built from it.
            String xpdlName = getFileNameByPackageId(packageId);
            String path = XPDL_REPOSITORY_ABSOLUTE_PATH+File.separator+xpdlName;
            log.info("Ładowanie pakietu z url: "+path);
            
            log.info("Waliduje pakiet");
            Document xpdl = getPackageAsDocument(path);
            
            XpdlService xpdlService = SpringContext.getBean(XpdlService.class);
            xpdlService.validate(xpdl);
            
            XMLInterface xmlInterface = new XMLInterfaceForJDK13();
    		log.debug("Parsuje dokument xpdl...");
    		// Parsed separately with a fresh XML interface only so the license check can inspect
    		// the new model before the update happens.
    		org.enhydra.shark.xpdl.elements.Package packageToUpdate = xmlInterface.parseDocument(path, true);
    		LicenseVerificator.canPackageBeLoad(packageToUpdate);
    		
            packageAdministration.updatePackage(packageId, xpdlName);
            // Cleared right after the engine update so that definition lookups from here on
            // resolve against the new version.
            clearProcessPackageCache();
            XpdlTools.updateDataBaseAfterSharkPackageUpdate(packageId);
            
            // Translation and form-template failures are only logged, so the update still counts
            // as done even if these steps fail.
            try {
                log.debug("Rozpoczynam tlumaczenie paczek jezykowych");
                XpdlTranslationUtils.updateTranslation();
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(),e);
            }
            
            try {
                log.debug("Rozpoczynam kopiowanie szablonow formularzy");
                // Read again after the update to get the new model that the templates are copied
                // to.
                org.enhydra.shark.xpdl.elements.Package toPackage = getPackage(packageId);
                FormTemplateManager.updateForPackage(fromPackage, toPackage);
            } catch (IOException e) {
                log.error(e.getLocalizedMessage(),e);
            }
            
            // Role sync runs only when every earlier step has succeeded; its own failures are
            // logged inside the helper.
            syncRolesWithPacakge(packageId);
            
            ActivityLocale.createActivityLocale(packageId);
        } catch(BaseException e) {
            log.error("BaseException:"+e.getLocalizedMessage(),e);
            throw e;
        } catch(PackageUpdateNotAllowed e) {
            log.error("PackageUpdateNotAllowed:"+e.getLocalizedMessage(),e);
            throw e;
        } catch (PackageInvalid e) {
            log.error("PackageInvalid:"+e.getLocalizedMessage(),e);
            log.debug(e.getXPDLValidationErrors());
            throw e;
        } catch (ExternalPackageInvalid e) {
            log.error("ExternalPackageInvalid:"+e.getLocalizedMessage(),e);
            log.debug(e.getXPDLValidationErrors());
            throw e;
        }
    }
    
    /**
     * Exceptions from the role service are logged and swallowed, so callers carry on.
     */
    private void syncRolesWithPacakge(String packageId) {
        try {
            log.debug("Rozpoczynam synchronizacje ról");
            ServiceFactory.getRoleService().syncRolesWithPackage(packageId);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(),e);
        }
    }
    
    /**
     * Same pattern: a failing role deletion is logged, and the close still proceeds.
     */
    private void deleteRolesFromPackage(String packageId)
    {
    	try	{
    		log.debug("Rozpoczynam usuwanie ról z wyładowangeo pakietu "+packageId);
    		ServiceFactory.getRoleService().deleteRolesFromPackage(packageId);
    	}
    	catch(Exception ex)
    	{
    		log.error(ex.getLocalizedMessage(), ex);
    	}
    }
    
    /**
     * Runs an HQL bulk delete inside a Spring TransactionTemplate on the current Hibernate
     * session, removing every Substitution whose processDefId matches the id of one of the given
     * processes. The template commits when the callback returns and rolls back if it throws.
     */
    private void deleteSubstitutionsForProcesses(final List<WorkflowProcess> processes){
    	
	    	 final HibernateTransactionManager htm = (HibernateTransactionManager)TransactionManagerFactory.getHibernateTransactionManager();
	    	 TransactionTemplate tt = new TransactionTemplate(htm);
	    	 tt.execute (new TransactionCallbackWithoutResult() {
		 		 	@Override
		 			protected void doInTransactionWithoutResult(TransactionStatus status) {
		 		 		Session session = htm.getSessionFactory().getCurrentSession();
		 		 		
	    				List<String> processDefs = new ArrayList<String>();
	    				for(WorkflowProcess p : processes) {
	    					processDefs.add(p.getId());
	    				}
	    				Query q = session.createQuery("delete Substitution s where s.processDefId in (:processes)");
	    				q.setParameterList("processes", processDefs);
	    				
	    				q.executeUpdate();
		 		 	}
	    	 });
    }
    
	/**
	 * Opens a new package from a full file path and returns its id. Any failure before openPackage
	 * throws and leaves nothing opened; after opening, translation and role failures are only
	 * logged.
	 */
	public String loadPackage(String path) throws BaseException,
			PackageInvalid, ExternalPackageInvalid, XpdlPackageValidationException, LicenseException {
		log.info("Ładowanie pakietu z url: " + path);
		log.info("Waliduje pakiet");
		Document xpdl = getPackageAsDocument(path);
		
		XpdlService xpdlService = SpringContext.getBean(XpdlService.class);
		xpdlService.validate(xpdl);
		
		log.debug("Parsuje dokument xpdl...");
		XMLInterface xmlInterface = new XMLInterfaceForJDK13();
		org.enhydra.shark.xpdl.elements.Package packageToLoad = xmlInterface
				.parseDocument(path, true);

		// License checks run against the parsed model before Shark opens the file;
		// LicenseException subclasses propagate to the caller.
		LicenseVerificator.canPackageBeLoad(packageToLoad);

		log.info("Sprawdzanie zakończone powodzeniem. Wgrywam pakiet do silnika shark...");
		Shark.getInstance().getAdminInterface().getPackageAdministration()
				.openPackage(path);
		log.info("Wgrywanie pakietu powiodło się.");
		clearProcessPackageCache();
		// Uses the id read from the parsed file, since the caller only supplies a path.
		XpdlTools.updateDataBaseAfterSharkPackageUpdate(packageToLoad.getId());
		try {
			log.debug("Rozpoczynam tlumaczenie paczek jezykowych");
			XpdlTranslationUtils.updateTranslation();
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
		}
		
		syncRolesWithPacakge(packageToLoad.getId());
		
		ActivityLocale.createActivityLocale(packageToLoad.getId());
		
		return packageToLoad.getId();
	}

	/**
	 * Builds a DOM from the file for XpdlService validation, with external DTD loading turned off.
	 * Any parse or I/O error is logged and replaced by an XpdlPackageValidationException with
	 * GLOBAL error level, which means the original cause reaches the caller only through the log.
	 */
	private Document getPackageAsDocument(String path) throws XpdlPackageValidationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setAttribute("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
        // external entities are never resolved
        documentBuilderFactory.setAttribute("http://xml.org/sax/features/external-general-entities",false);
        documentBuilderFactory.setAttribute("http://xml.org/sax/features/external-parameter-entities",false);
        File packageFile = new File(path);
        try {
			return documentBuilderFactory.newDocumentBuilder().parse(packageFile);
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			XpdlPackageValidationException ve = new XpdlPackageValidationException("Wystąpił błąd walidacji pakietu.");
			ve.setErrorLevel(ValidationErrorLevel.GLOBAL);
			throw ve;
		}
	}
    /**
     * Closes every version of the package whose internal version differs from the newest and
     * returns how many were closed. Example: versions 1, 2 and 3 with newest 3; if closing version
     * 1 fails and closing version 2 succeeds, the result is 1.
     */
    public int closeUnusedPackageVersions(String packageId)
    {
    	Iterator<String> iter = xmlInterface.getAllPackageVersions(packageId).iterator();
    	String newestPackageVersion = getPackage(packageId).getInternalVersion();
    	
    	log.debug("Wyładowywanie nieużywanych wersji pakietu dla pakietu "+packageId);
    	int i = 0;
    	while(iter.hasNext())
    	{
    		org.enhydra.shark.xpdl.elements.Package pack = getPackage(packageId, iter.next());
    		// Versions are compared by internal version string against the version the
    		// single-argument getPackage returns.
    		if(!pack.getInternalVersion().equals(newestPackageVersion))
    		{
	    		try 
	    		{
	    		  packageAdministration.closePackage(pack.getId(), pack.getInternalVersion());
	    		  log.debug("Pakiet w wersji " + pack.getInternalVersion() + " został wyładowany.");
	    		  i++;
	    		}
	    		catch(Exception e)
	    		{
	    			log.debug("Nie można wyładować pakietu w wersji " + pack.getInternalVersion() + "!!!");
	    			// A version that cannot be closed is skipped, so its form templates are kept
	    			// and it is not counted.
	    			continue;
	    		}
	    		
	    		try{
	    			FormTemplateManager.deleteForPackage(pack.getId(), pack.getInternalVersion()); 
	    		}catch (IOException e)
	    		{
	    			log.debug("Blad podczas usuwania szablonow formularzy dla pakietu w "+" wersji " + pack.getInternalVersion());
	    		}
    		}
    	}
    	try {
			// Runs once after the loop, not per version, followed by clearing the local cache and
			// deleting the id's activity locales.
			packageAdministration.refreshXPDLCache();
		} catch (BaseException e) {
			log.error(e.getLocalizedMessage(), e);
		}
    	clearProcessPackageCache();
    	ActivityLocale.deleteActivityLocale(packageId);
    	
    	log.debug("Wyładowywanie nieużywanych wersji pakietu - KONIEC. Wyładowano: " + i);
    	return i;
    }
}
