package com.valdador.pwfl.audit.util;

/**
 * Maps each audited request path to an action; values mix short servlet names, slash-separated
 * paths and fully qualified class names, so a lookup key must use the same form as the value
 * stored here.
 */
public enum AuditUrls {
	
	// ### Login ###
	LOGIN("com.talrarex.servlet.authorization.UserAuthorizationServlet"),
	LOGOUT("Logout"),
	
	// ### Internal use ###
	SAVE_ACTIVITY_FORM("SaveActivityForm"), 					
	ACCEPT_ACTIVITY("form/accept"),
	ADVANCE_PROCESS_SEARCH("AdvanceProcessSearch"),
	PROCESS_ACTIVITY("ProcesActivity"),
	SEARCH_DOC_CLASSES("SearchDocClasses"), 					
	SEARCH_LINKS("SearchLinks"),
	
	// ### User management
	ADD_USER("AddUser"), 						// Dodawanie użytkownika
	IMPORT_LDAP_USER("ImportLDAPUser"),		 			// Importowanie użytkownika LDAP
	CHANGE_USER("ChangeUser"), 					// Edycja użytkownika
	DELETE_USER("DeleteUser"),					// Usuwanie użytkownika
	SEARCH_USER("SearchUser"),					// Wyszukiwanie użytkownika
	
	// ### Groups management
	ADD_GROUP("AddGroup"), 							// Dodawnie grupy
	UPDATE_GROUP("UpdateGroup"),						// Edycja grupy
	DELETE_GROUP("DeleteGroup"),						// Usuwanie grupy
	
	// ### System rights management
	ADD_SYSTEM_PROTECTION("AddSystemProtection"),				// Dodawanie prawa systemowego
	DELETE_SYSTEM_PROTECTION("DeleteSystemProtection"),			// Usuwanie prawa systemowego
	DELETE_FLAT_SYSTEM_PROTECTION("DeleteFlatSystemProtection"), 		// Usuwanie prawa systemowego z tabeli platowej
	ADD_DELEGATION("AddDelegation"),					// Dodawanie nadrzędnego praw systemowych
	DELETE_DELEGATION("DeleteDelegation"),					// Usuwanie nadrzędnego praw systemowych
	
	// ### Position ###
	ADD_POSITION("AddPosition"),						// Dodawnie pozycji
	CHANGE_POSITION("ChangePosition"),					// Zmiana pozycji
	DELETE_POSITION("DeletePosition"),					// Usuwanie pozycji
	DELETE_ROLE_FROM_POSITION("DeletePositionRole"), 			// Usuwanie roli z pozycji
	SEARCH_POSITION("SearchPosition"), 					// Wyszukiwanie pozycji
	
	// ### Org unit ###
	ADD_ORG_UNIT("AddOrgUnit"),						// Dodawanie jednostki organizacyjnej
	CHANGE_ORG_UNIT("ChangeOrgUnit"),					// Zmiana jednostki organizacyjnej
	DELETE_ORG_UNIT("DeleteOrgUnit"),					// Usuwanie jednostki organizacyjnej
	SEARCH_ORG_UNIT("SearchOrgUnit"),					// Wyszukiwanie jednostki organizacyjnej

	// ### Repository management ###
	ADD_DOC_CLASS("AddDocClass"),						// Dodawanie klasy dokumentów
	CHANGE_DOC_CLASS("ChangeDocClass"),					// Edycja klasy dokumentu
	DELETE_DOC_CLASS("DeleteDocClass"),					// Usuwanie klasy dokumentu
	
	ADD_LINK("AddLink"),									// Dodawanie repozytorium
	CHANGE_LINK("ChangeLink"),							// Edycja repozytorium
	DELETE_LINK("DeleteLink"),							// Usuwanie repozytorium
	
	ADD_DIRECTORY("AddDirectory"),			// Dodawanie katalogu
	DELETE_DIRECTORY("DeleteDirectory"),		// Usuwanie katalogu
	ADD_DEVICE("AddDevice"),					// Dodawanie urządzenia
	DELETE_DEVICE("DeleteDevice"),				// Usuwanie urządzenia
	
	// ### Class repository ###
	ADD_DOMAIN("AddDomain"),						// Dodawanie domeny
	CHANGE_DOMAIN("ChangeDomain"),					// Zmiana domeny
	DELETE_DOMAIN("DeleteDomain"),					// Usuwanie domeny
	
	// ### Stats
	STATS("Stats"),
		
	// ### Files ###
	UPLOAD_FILE("UploadFile"),						// Dodawanie pliku z zakładki Dokumenty
	/**
	 * Shares its value with UPLOAD_FILE_FROM_ARCHIVE, and getByUrl returns the first declared
	 * match, so a lookup of this path always yields this constant; swapping the two lines swaps
	 * which one is returned.
	 */
	UPLOAD_FILE_FROM_PROCESS("form/documents/upload"), // Dodawanie pliku w zakładce - Dokumenty procesu
	UPLOAD_FILE_FROM_ARCHIVE("form/documents/upload"), // Dodawanie pliku w zakładce - Repozytorium
	CHECKOUT_FILE_FROM_ARCHIVE("CheckOutFile"), // Pobieranie dokumentu z archiwum
	CHECKOUT_FILE_FROM_PROCESS("form/documents/checkOut"), // Pobieranie dokumentu z zadania
	SHOW_VIEW_SETTINGS("ShowViewSettings"), 
	
	// ### Process ###
	CREATE_PROCESS("CreateProcess"),					// uruchomienie procesu
	PROCESS_FLOW_ACCEPT_ACTIVITY("processFlow/acceptActivity"),
	
	// ### Comments on activity form###
	FORM_SAVE("form/save"),			// Zapisz zadanie
	DOCUMENTS_UPLOAD("documents/upload"), // zapisz zadanie - dodawanie dokumentów i komentarzów
	
	// ### Notifications ###
	ADD_NOTIFICATION("AddNotification"),
	CHANGE_NOTIFICATION("ChangeNotification"),
	DELETE_NOTIFICATION("DeleteNotification"),
	ADD_DOCUMENT_TEMPLATE("AddDocumentTemplate"),
	DELETE_DOCUMENT_TEMPLATE("DeleteDocumentTemplate"),
	ADD_DOC_CLASS_INDEX("AddIndex"),
	CHANGE_DOC_CLASS_INDEX("ChangeIndex"),
	DELETE_DOC_CLASS_INDEX("DeleteIndex"),
	USER_NOTIFICATIONS("com.talrarex.servlet.notifications.NotificationConfigurationGridServlet"), // konofiguracja powiadamień
	ADD_DOC_CLASS_ACTION("AddAction"),
	CHANGE_DOC_CLASS_ACTION("ChangeAction"),
	DELETE_DOC_CLASS_ACTION("DeleteAction"),
	ADD_PROCESS_PROTECTION("AddProcessProtection"),
	DELETE_PROCESS_PROTECTION("DeleteProcessProtection"),
	
	// ### Plugins ###
	INSTALL_MODULE("com.talrarex.servlet.plugins.InstallPluginServlet"),
	UNINSTALL_MODULE("UninstallPlugin"),
	ADD_USER_TO_GROUP("AddUserToGroup"),							// Dodawanie użytkownika do grupy
	DELETE_USER_FROM_GROUP("DeleteUserFromGroup"),					// Usuwanie użytkownika z grupy
	
	// ### komentarze ###
	ADD_COMMENT_TO_ACTIVITY("form/comments/add"),
	DELETE_COMMENT_FROM_ACTIVITY("form/comments/delete"),
	ADD_GROUP_TO_USER("AddGroupToUser"),			// Dodawanie do grupy
	DELETE_DOCUMENT_FROM_PROCESS("DeleteDocumentFromProcess"),
	PROCESS_DETAILS("ShowProcessHistory"),
	ACTIVITY_DETAILS("ShowDetailHistory"),
	CHECK_IN_DOCUMENT_FROM_ACTIVITY("form/documents/checkIn"),
	
	CHECK_IN_DOCUMENT_FROM_ARCHIVE("CheckInFileSubmit"),
	DELETE_DOCUMENT_FROM_ARCHIVE("DeleteDocument"),
	DELETE_SEARCHED_DOCUMENTS("DeleteSearchedDocuments"),
	CHANGE_DOCUMENT_INDEXES("ChangeDocument"),
	
	DELETE_PROCESS("DeleteProcess"),
	ABORT_PROCESS("AbortProcess"),
	SUSPEND_ACTIVITY("SuspendActivity"),
	ABORT_ACTIVITY("AbortActivity"),
	
	SAVE_VIEW("SaveAdvanceSearchForm"),
	ACCEPT_MANY_ACTIVITIES("AcceptManyActivities"),
	
	ADD_DOCUMENT_VIEW("AddDocumentView"),
	CHANGE_DOCUMENT_VIEW("ChangeDocumentView"),
	DELETE_DOCUMENT_VIEW("DeleteDocumentView"),
	RUN_VIEW("SearchViewFromUserView"),
	SAVE_PROCESS_SETTING("SaveProcessSettings"),
	
	LOAD_LICENSE("com.valdador.pwfl.servlet.LicenseLoad"),
	
	ADD_DOC_CLASS_PROTECTION("AddDocClassProtection"),
	CHANGE_DOC_CLASS_PROTECTION("ChangeDocClassProtection"),
	DELETE_DOC_CLASS_PROTECTION("DeleteDocClassProtection"),
	
	ADD_LINK_INDEX("AddLinkIndex"),
	CHANGE_LINK_INDEX("ChangeLinkIndex"),
	DELETE_LINK_INDEX("DeleteLinkIndex"),
	
	ADD_LINK_CONNECTION("AddLinkConnection"),
	DELETE_LINK_CONNECTION("DeleteLinkConnection"),
	
	ADD_LINK_PROTECTION("AddLinkProtection"),
	CHANGE_LINK_PROTECTION("ChangeLinkProtection"),
	DELETE_LINK_PROTECTION("DeleteLinkProtection"),
	
	CHANGE_PASSWORD("ShowUserInfo"),
	PACKAGE_MANAGEMENT("com.talrarex.servlet.packages.PackageManagementServlet"),
	ADD_REPORT("SaveReport"),
	ADD_JASPER_REPORT("JasperReportCreate"),
	RUN_REPORT("ReportCreate"),
	RUN_REPORT_SQL("SQLReportCreate"),
	RUN_SAVED_REPORT("CreateSavedReport"),
	FILTER_REPORT("ReportFilter"),
	
	ADD_MODULE_RIGHT("AddPluginRight"),
	DELETE_MODULE_RIGHT("DeletePluginRight"),
	
	ADD_SCHEDULED_TASK("com.talrarex.servlet.scheduledTasks.NewScheduledTaskServlet"),
	MANAGE_SCHEDULED_TASK("com.talrarex.servlet.scheduledTasks.ScheduledTasksServlet"),
	
	INSTALL_PLUGIN("plugins/install"),
	UPDATE_PLUGIN("plugins/update"),
	START_PLUGIN("plugins/start"),
	STOP_PLUGIN("plugins/stop"),
	/**
	 * Only the bare "plugins" path maps here; the longer plugin paths above it still resolve to
	 * their own constants because matching is exact.
	 */
	DELETE_PLUGIN("plugins"),
	
	AUTO_LOGIN("AutoLogin"),
	AUTO_LOGOUT("heartbeat"),
	
	UNKNOWN("");
	
	private String url;
	
	/**
	 * The value is set once here and never reassigned, so each constant keeps a fixed path for
	 * getByUrl.
	 */
	AuditUrls(String url) {
		this.url = url;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * Scans every constant in declaration order on each call, so lookup cost grows with the enum,
	 * and the first constant whose value equals the argument wins.
	 */
	public static AuditUrls getByUrl(String url) {
		for (AuditUrls auditUrl: AuditUrls.values()) {
			// Exact, case-sensitive comparison with no trimming or prefix matching, so
			// "documents/upload" and "form/documents/upload" resolve to different constants. A
			// null argument makes compareTo throw NullPointerException instead of reaching
			// UNKNOWN.
			if (auditUrl.getUrl().compareTo(url) == 0) {
				return auditUrl;
			}
		}
		// Any path not listed falls back to UNKNOWN, so callers never receive null from this
		// method.
		return UNKNOWN;
	}

}
