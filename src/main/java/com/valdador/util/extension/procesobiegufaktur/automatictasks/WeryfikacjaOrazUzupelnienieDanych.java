/*
 * Verifies and completes the data of one invoice when a Shark workflow activity runs, and picks
 * the route the process takes next. execute loads the activity and process context maps and passes
 * them to the helper methods. Those helpers fill the same two maps with the document number,
 * catalog data, assignee lists, supplier and currency details and a payment date. Duplicate
 * document numbers, duplicate invoice numbers and missing variables are checked against stored
 * queries. Any problem becomes a process comment. Whenever both maps were loaded, the chosen
 * Action is written to them and they are saved in a finally block.
 */
package com.valdador.util.extension.procesobiegufaktur.automatictasks;

import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.valdador.cuf.math.MathFunctions;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.tools.ClientTools;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.procesobiegufaktur.datachoosers.Waluta;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Stateless holder of static methods. The only shared state is the logger and the fixed list of
 * variables that checkVariables requires.
 */
public class WeryfikacjaOrazUzupelnienieDanych {

    public static Logger log = Logger.getLogger(WeryfikacjaOrazUzupelnienieDanych.class);

    /**
     * Ids of the process variables that must be non-blank before the uniqueness checks can run.
     * The order of this list is the order in which missing variables are named in the comment.
     */
    private static List<String> VARIABLES_TO_CHECK_IDS = new ArrayList<String>();

    static {
		VARIABLES_TO_CHECK_IDS.add("departament");
		VARIABLES_TO_CHECK_IDS.add("firma_ifs");
		VARIABLES_TO_CHECK_IDS.add("numer_dokumentu");
		VARIABLES_TO_CHECK_IDS.add("nr_faktury");
		VARIABLES_TO_CHECK_IDS.add("id_dostawcy");
    }

    /**
     * Entry point called with three workflow parameters. Each one carries its value in the_value,
     * and the casts below expect a process id, an activity id and the running SharkTransaction.
     * Every early return and every exception still passes through the finally block. So a comment
     * is posted when one was set, and the Action variable plus both context maps are saved
     * whenever both maps were loaded.
     */
    public static void execute(AppParameter s_processid, AppParameter s_activityid, AppParameter transaction)
            throws ClassNotFoundException {

        String processId = (String) s_processid.the_value;
        String activityId = (String) s_activityid.the_value;
        SharkTransaction st = (SharkTransaction) transaction.the_value;

        log.info("VerifyInvoiceData - processid: " + processId + ", activityid: " + activityId);

        Map<String, Object> activityContextMap = null;
        Map<String, Object> processContextMap = null;

        // ustawianie domyslnego blednego przebiegu
        String actionToSet = "recepcja";
        // Stays empty when every check passes. The finally block posts a comment only when this
        // text is non-blank.
        String commentText = "";

        ProcessService processService = ServiceFactory.getProcessService();
        ActivityService activityService = ServiceFactory.getActivityService();

        try {
            // wczytanie mapy kontekstowej
            log.debug("Pobieranie map kontekstowych zadania i procesu.");
            // Both maps are edited in place by every step below and are written back only in the
            // finally block. A change made before a return or an exception is therefore still
            // saved.
            activityContextMap = SharkClientFunctions.getActivityContextMap(st, processId, activityId);
            processContextMap = SharkClientFunctions.getProcessContextMap(st, processId);

            // If either map is null or empty, no checks run. The finally block still sets Action
            // to the default route when both maps are non-null, even if they are empty.
            if (activityContextMap != null && activityContextMap.size() > 0 && processContextMap != null
                    && processContextMap.size() > 0) {

                SQLFinder sqlFinder = FinderFactory.getSQLFinder();

                // An empty Action marks the pass in which the document number, catalog data,
                // supplier, currency and payment date are filled in. Non-empty values name the
                // step that handed the invoice back here.
                String action = (String) processContextMap.get("Action");
                log.debug("Action=" + action);

                String nrDokumentu = (String) processContextMap.get("numer_dokumentu");
                String catalog = (String) processContextMap.get("katalog");
                // ustalenie czy faktura ma zostac przekazana do recepcji
                // czy do kancelarii na podstawie numeru dokumentu która je rozpoczyna 99
                if (nrDokumentu.startsWith("99")) {
                    actionToSet = "kancelaria";
                } else {
                    if (StringUtils.isBlank(catalog)) {
                        // The exception lands in the catch below. It replaces the comment with the
                        // generic error text and leaves the route at recepcja.
                        throw new Exception("Problem z pobraniem katalogu - pusty.");
                    }
                    log.debug("katalog=" + catalog);
                    // Example: Action "" with katalog "Magazyn" gives kancelaria, while Action ""
                    // with katalog "recepcja" (any case) keeps recepcja. Action "zmien_firme_kanc"
                    // gives kancelaria whatever the catalog is.
                    if ((action.isEmpty() && !catalog.equalsIgnoreCase("RECEPCJA"))
                            || action.equalsIgnoreCase("zmien_firme_kanc")
                            || action.equalsIgnoreCase("przekaz_do_kancelarii")
                            || action.equalsIgnoreCase("przekaz_do_osoby_mer_kanc")) {
                        actionToSet = "kancelaria";
                    }
                }

                if (action.isEmpty()) {
                    // generowanie numeru dokumentu i uzupelnienie kontekstu
                    generateDocumentNo(processContextMap, activityContextMap);

                    // uzupelnienie katalogu i wczytanie wypelnionych wartosci do mapy kontekstowej
                    // w zaleznosci od katalogu dodac departament i firme IFS
                    completeDataByCatalog(sqlFinder, processContextMap, activityContextMap);
                }

                String department = (String) processContextMap.get("departament");
                log.debug("departament=" + department);

                // przypisanie recepcji realizatora do zmiennej
                StringBuilder receptionUsersBuilder = new StringBuilder();
                StringBuilder officeUsersBuilder = new StringBuilder();

                log.debug("Pobranie użytkowników z jednostki organizacyjnej recepcja.");
                UserFinder uf = FinderFactory.getUserFinder();
                // User names are joined with ";" and no trailing separator, so users a and b give
                // "a;b". The empty string is stored when the unit has no users.
                List<User> receptionUsers = uf.findByOU("recepcja");
                if (receptionUsers != null && receptionUsers.size() > 0) {
                    for (User user : receptionUsers) {
                        if (receptionUsersBuilder.length() > 0) {
                            receptionUsersBuilder.append(";");
                        }
                        receptionUsersBuilder.append(user.getUserName());
                    }
                }

                log.debug("recepcja_realizator=" + receptionUsersBuilder.toString());
                activityContextMap.put("recepcja_realizator", receptionUsersBuilder.toString());
                processContextMap.put("recepcja_realizator", receptionUsersBuilder.toString());

                // Sprawdzenie czy podczas przekazywania do kacelarii z recepcji lub bezpośrednio z recepcji kwalifikator
                // nie wybrał kancelarii
                if (StringUtils.isBlank((String) processContextMap.get("kancelaria_realizator"))) {

                    if (StringUtils.isNotBlank(department)) {
                        log.debug("Pobranie użytkowników z jednostki organizacyjnej: " + department
                                + ", o roli: kancelaria.");

                        List<User> officeUsers = ClientTools.getUsersWithRoleFromOu("kancelaria", department);

                        if (officeUsers != null && officeUsers.size() > 0) {
                            for (User user : officeUsers) {
                                if (officeUsersBuilder.length() > 0) {
                                    officeUsersBuilder.append(";");
                                }
                                officeUsersBuilder.append(user.getUserName());
                            }
                        }

                    }
                    log.debug("kancelaria_realizator=" + officeUsersBuilder.toString());
                    activityContextMap.put("kancelaria_realizator", officeUsersBuilder.toString());
                    processContextMap.put("kancelaria_realizator", officeUsersBuilder.toString());
                } else {

                    activityContextMap.put("kancelaria_realizator", processContextMap.get("kancelaria_realizator"));
                    log.debug("kancelaria_realizator= " + processContextMap.get("kancelaria_realizator"));
                }

                // Nadanie domyślnej waluty PLN jeżeli waluta nie jest okreslona w kontekscie
                if (processContextMap.get("waluta") == null || processContextMap.get("waluta").equals("")) {
                    log.debug("Brak określonej waluty. Ustawiam domyślną walutę PLN");
                    processContextMap.put("waluta", "PLN");
                    activityContextMap.put("waluta", "PLN");
                }

                // Określenie typów(faktura/faktura korygująca) w sformalizowanym procesie obiegu faktur
                if (activityContextMap.get("faktura_korygujaca") != null
                        && activityContextMap.get("faktura_korygujaca").equals("Tak")) {
                    processContextMap.put("faktura_korygujaca", "Korekta");
                    activityContextMap.put("faktura_korygujaca", "Korekta");
                } else if (activityContextMap.get("faktura_korygujaca") != null
                        && activityContextMap.get("faktura_korygujaca").equals("Nie")) {
                    processContextMap.put("faktura_korygujaca", "Faktura");
                    activityContextMap.put("faktura_korygujaca", "Faktura");
                }

                // sprawdzeniw warunkow i uzupelnienie danych
                if (action.isEmpty()) {
                    // sprawdzenie NIPu
                    if (!((String) processContextMap.get("nip")).equals("")) {

                        String nip = (String) processContextMap.get("nip");

                        // Lowercasing makes the "pl" prefix test below case-insensitive.
                        // checkSupplier also removes hyphens and whitespace before querying.
                        nip = nip.toLowerCase();

                        String firmaIfs = (String) processContextMap.get("firma_ifs");
                        Map<String, String> supplierDetails = new HashMap<String, String>();

                        // Sprawdzenie dostawcy
                        Boolean supplierResult = checkSupplier(supplierDetails, firmaIfs, nip, "PRZELEW");

                        // jeżeli odpowiedź z ifsa jest nullem wymagane jest dodatkowe sprawdzenie
                        // czy w ifs nie ma NIPu z prefiksem pl (lub bez niego)
                        if (supplierResult == null) {
                            if (!nip.startsWith("pl")) {
                                nip = "pl" + nip;
                                log.debug("Sprawdzenie czy W IFS nie istnieje kontrahent o NIP: " + nip
                                        + " dla firmy IFS: " + firmaIfs);
                                // sprawdzenie czy w ifs istnieje dostawca o takim NIPie
                                supplierResult = checkSupplier(supplierDetails, firmaIfs, nip, "PRZELEW");
                                if (supplierResult == null) {
                                    log.debug("W IFS nie istnieje kontrahent o NIP: " + nip + " dla firmy IFS: "
                                            + firmaIfs);
                                } else if (supplierResult == false) {
                                    log.debug("W IFS istnieje więcej niż jeden kontrahent o NIP: " + nip
                                            + " dla firmy IFS: " + firmaIfs);
                                } else if (supplierResult == true) {
                                    log.debug("Dostawca występuje w IFS jeden raz. NIP: " + nip + ", firma IFS: "
                                            + firmaIfs);
                                }
                            } else {
                                // Every occurrence of "pl" is removed, not only the leading one,
                                // before the retry.
                                nip = nip.replace("pl", "");
                                log.debug("Sprawdzenie czy W IFS nie istnieje kontrahent o NIP:" + nip
                                        + " dla firmy IFS: " + firmaIfs);
                                supplierResult = checkSupplier(supplierDetails, firmaIfs, nip, "PRZELEW");
                                if (supplierResult == null) {
                                    log.debug("W IFS nie istnieje kontrahent o NIP: " + nip + " dla firmy IFS: "
                                            + firmaIfs);
                                } else if (supplierResult == false) {
                                    log.debug("W IFS istnieje więcej niż jeden kontrahent o NIP: " + nip
                                            + " dla firmy IFS: " + firmaIfs);
                                } else if (supplierResult == true) {
                                    log.debug("Dostawca występuje w IFS jeden raz. NIP: " + nip + ", firma IFS: "
                                            + firmaIfs);
                                }
                            }
                        }

                        // przepisanie NIPu do zmiennej kontekstowej zadania
                        activityContextMap.put("nip", (String) processContextMap.get("nip"));

                        // weryfikacja wyniku wyszukiwania dostawcy dla kancelarii
                        if (actionToSet.equals("kancelaria")) {
                            if (supplierResult == null) {
                                commentText = "W IFS nie istnieje kontrahent o NIP:"
                                        + (String) processContextMap.get("nip") + " dla firmy IFS: "
                                        + (String) processContextMap.get("firma_ifs") + ".";
                                // Returning here skips the currency, payment-date and uniqueness
                                // checks. The finally block still posts this comment and saves the
                                // maps with the current route.
                                return;
                            } else if (supplierResult == false) {
                                commentText = "W IFS istnieje więcej niż jeden kontrahent o NIP: "
                                        + (String) processContextMap.get("nip") + " dla firmy IFS: "
                                        + (String) processContextMap.get("firma_ifs") + ".";
                                return;
                            }
                        }

                        // uzupelnienie danych o dostawcy
                        completeSupplierDetails(supplierDetails, processContextMap, activityContextMap);
                    }

                    // pobranie informacji o walucie
                    Map<String, String> currencyDetails = new HashMap<String, String>();
                    boolean currencyResult = checkCurrency(currencyDetails, processContextMap, activityContextMap);

                    // An unknown currency sets a comment but does not stop the flow. A later
                    // duplicate-number message replaces this text, and a missing-variables message
                    // is appended to it.
                    if (!currencyResult) {
                        commentText = "W IFS nie istnieje waluta: " + (String) processContextMap.get("waluta") + ". ";

                    }

                    // Fills waluta and kurs only when checkCurrency found a matching row. A
                    // missing or non-numeric kurs there throws into the generic error handler.
                    completeCurrencyData(currencyDetails, processContextMap, activityContextMap);

                    // uzupelnienie daty platnosci
                    completePaymentDate(processContextMap, activityContextMap);

                    //Sprawdzenie czy zmienne niezbędne do sprawdzeń nie są puste 
                    String variablesComment = checkVariables(processContextMap);
                    commentText = commentText + variablesComment;
                                        
                    if (!StringUtils.isBlank(variablesComment)) {                    	
						  return; 		
                    }

                    log.debug("Ustawienie zmiennej departament_bufor: " + (String) processContextMap.get("departament"));
                    // Copies the final department into the buffer variable, since
                    // completeDataByCatalog is not the only source of departament.
                    activityContextMap.put("departament_bufor", (String) processContextMap.get("departament"));
                    processContextMap.put("departament_bufor", (String) processContextMap.get("departament"));

                }

                // Weryfikcja zmiennej "nr_dokumentu"
                if (!action.equalsIgnoreCase("zmien_firme_rec") && !action.equalsIgnoreCase("zmien_firme_kanc")
                        && !action.equalsIgnoreCase("przekaz_do_kancelarii")
                        && !checkDocumentNo(sqlFinder, processId, (String) processContextMap.get("numer_dokumentu"))) {

                    // Assigning rather than appending replaces any earlier currency comment, so
                    // only the duplicate-number message is posted.
                    commentText = "Numer dokumentu: " + (String) processContextMap.get("numer_dokumentu")
                            + " istnieje już w systemie PlusWorkflow.";
                    return;
                }

				// Weryfikacja zmiennej "nr_faktury"
                if (!action.equalsIgnoreCase("zmien_firme_rec") && !action.equalsIgnoreCase("zmien_firme_kanc")
                        && !action.equalsIgnoreCase("przekaz_do_kancelarii")
                        && !checkInvoiceNo(sqlFinder, processId, (String) processContextMap.get("firma_ifs"),
                        (String) processContextMap.get("id_dostawcy"), (String) processContextMap.get("nr_faktury"))) {

                    commentText = "Nr faktury: " + (String) processContextMap.get("nr_faktury")
                            + " istnieje już" + " dla dostawcy o id: "
                            + (String) processContextMap.get("id_dostawcy") + " w firmie: "
                            + (String) processContextMap.get("firma_ifs");
                    return;
                }


                // sprawdzenie reakcji na action z opisywania merytorycznego
                if (action.equalsIgnoreCase("przekaz_do_osoby_mer_rec")
                        || action.equalsIgnoreCase("przekaz_do_osoby_mer_kanc")) {

                    actionToSet = "opis_merytoryczny";
                }

            } else {
                log.error("Problem w pobraniem mapy kontekstowej zadania lub procesu (null lub size == 0).");
            }
        } catch (Exception e) {
            commentText = "Wystąpił błąd podczas weryfikacji danych z faktury. Skontaktuj się z administratorem w celu rozwiązania problemu.";
            log.error(e.getMessage(), e);
        } finally {
            // DODANIE KOMENTARZA
            if (!StringUtils.isBlank(commentText)) {
                try {
					// A failure to post the comment is only logged, so the route and maps are
					// still saved below.
					ClientTools.addComment(processId, activityId, commentText);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }

            if (activityContextMap != null && processContextMap != null) {

                // ustaw action na ktore wystawia sie faktura w zaleznosci od tego kto ja przekazuje
                log.debug("Ustawianie Action na: " + actionToSet);
                // Action is written to both maps here in every finished run where both maps exist.
                // It is the only value that tells the process which way to go.
                activityContextMap.put("Action", actionToSet);
                processContextMap.put("Action", actionToSet);

                log.debug("Zapis mapy kontekstowej zadania i procesu.");
                try {
                    // The activity context is saved before the process context. A failure in
                    // either is logged and not rethrown to the workflow engine.
                    activityService.setActivityContext(processId, activityId, activityContextMap);
                    processService.setProcessContext(processId, processContextMap);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
                log.debug("Zapis mapy kontenkstowej powiodło się.");
            }
        }
    }

    /**
     * Fills an empty numer_dokumentu with the next number from the named sequence, using the "99 "
     * prefix. A non-empty number is kept. A null value is only logged, and both maps stay
     * unchanged.
     */
    private static void generateDocumentNo(final Map<String, Object> processContextMap,
                                           final Map<String, Object> activityContextMap) {

        String documentNo = (String) processContextMap.get("numer_dokumentu");

        if (documentNo != null) {
            if (documentNo.isEmpty()) {
                log.debug("Generowanie wartości zmiennej numer_dokumentu.");
                documentNo = ClientTools.generateNextId("99 ", "pm_proces_obiegu_faktur_numer_dokumentu");

                activityContextMap.put("numer_dokumentu", documentNo);
                processContextMap.put("numer_dokumentu", documentNo);
            }
            log.debug("identyfikator_dokumentu=" + documentNo);
        } else {
            log.error("Problem z pobraniem zmiennej identyfikator dokumentu - null.");
        }
    }

    /**
     * Builds the missing-variables comment, or "" when all required variables are set. Each blank
     * id is replaced by the display name that ClientTools.getVarNameById returns for it. Example:
     * if departament and nr_faktury are blank and their names are X and Y, the result is "Zmienne:
     * < X >, < Y > są puste. Sprawdzenie warunków jest niemożliwe."
     */
    private static String checkVariables(final Map<String, Object> processContextMap) {
        StringBuilder commentBuilder=new StringBuilder();
        
        log.debug("Sprawdzenie czy zmienne niezbędne do sprawdzenia warunków są puste.");
        for (String variableId : VARIABLES_TO_CHECK_IDS) {
            String variableValue = (String) processContextMap.get(variableId);
            if (StringUtils.isBlank(variableValue)) {
                if (commentBuilder.length() > 0) {
                    // The separator is the only source of a comma in the joined names. The
                    // singular or plural wording below is chosen by looking for it.
                    commentBuilder.append(" >, < ");
                }
                commentBuilder.append(ClientTools.getVarNameById("proc_ob_fakt", "proc_ob_fak", variableId));
            }
        }

        if (commentBuilder.length() > 0) {
            if (commentBuilder.indexOf(",") == -1) {
                commentBuilder.insert(0, "Zmienna: < ").append(" > jest pusta.");
            }
            else {
                commentBuilder.insert(0, "Zmienne: < ").append(" > są puste.");
            }
            commentBuilder.append(" Sprawdzenie warunków jest niemożliwe.");
        }
        return commentBuilder.toString();
    }

    /**
     * Returns true when the stored query "POF - UNIKALNY NUMER DOKUMENTU" finds no rows for the
     * trimmed document number and the current process id. Any row counts as a duplicate. Query
     * failures propagate to the caller.
     */
    public static boolean checkDocumentNo(final SQLFinder sqlFinder, final String processId, final String documentNo)
            throws Exception {
        log.debug("Sprawdzanie czy istnieje już proces o numerze dokumetnu: " + documentNo + ".");

        // The SQL text is loaded by name at each call, so changing the stored query changes the
        // check without touching this code.
        String isInvoiceUniqueQuery = ClientTools.getQueryFromDB(sqlFinder, "POF - UNIKALNY NUMER DOKUMENTU");

        SQLBuilder getQueryBuilder = new SQLBuilder(isInvoiceUniqueQuery);
        getQueryBuilder.setParameter("numer_dokumentu", documentNo.trim());
        getQueryBuilder.setParameter("process_id", processId);

        List<Map<String, Object>> results = sqlFinder.find(getQueryBuilder);

        log.debug("Liczba wyników zapytania: " + results.size());

        if (results != null && results.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks whether an invoice with the given number already exists for the supplier in the IFS company
     *
     * @param sqlFinder
     * @param processId
     * @param ifsCompany
     * @param supplierId
     * @param invoiceNumber
     * @return false if such an invoice already exists, true otherwise
     * @throws Exception
     */
    public static boolean checkInvoiceNo(final SQLFinder sqlFinder, final String processId, final String ifsCompany,
                                         final String supplierId, final String invoiceNumber) throws Exception {
        log.debug("Sprawdzanie czy dla firmy IFS: " + ifsCompany + ", dla dostawcy: " + supplierId
                + ", istnieje już faktura o numerze: " + invoiceNumber + ".");

        String isInvoiceUniqueQuery = ClientTools.getQueryFromDB(sqlFinder, "POF - UNIKALNY NR FAKTURY");

        SQLBuilder getQueryBuilder = new SQLBuilder(isInvoiceUniqueQuery);
        // Each parameter is trimmed before binding, so surrounding spaces in the context values do
        // not create false uniqueness. A null value throws here instead.
        getQueryBuilder.setParameter("firma_ifs", ifsCompany.trim());
        getQueryBuilder.setParameter("id_dostawcy", supplierId.trim());
        getQueryBuilder.setParameter("nr_faktury", invoiceNumber.trim());
        getQueryBuilder.setParameter("process_id", processId);

        List<Map<String, Object>> results = sqlFinder.find(getQueryBuilder);

        // The result is decided only by whether any row came back. The row contents are never
        // read.
        log.debug("Liczba wyników zapytania: " + results.size());

        if (results != null && results.size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Checks that the gross amount rounded to two decimals equals net plus VAT added at two
     * decimals. All three context values are cast to Double.
     */
    private static boolean checkAmounts(final Map<String, Object> processContextMap,
                                        final Map<String, Object> activityContextMap) {

        Double grossAmount = (Double) processContextMap.get("kwota_brutto");
        Double netAmount = (Double) processContextMap.get("kwota_netto");
        Double vatAmount = (Double) processContextMap.get("kwota_vat");

        return MathFunctions.round(grossAmount, 2) == MathFunctions.add(netAmount, vatAmount, 2);
    }

    /**
     * Looks up suppliers by company and normalised NIP through the stored query "POF - NIP
     * WERYFIKACJA CZY ISTNIEJE". supplierDetails is filled only when exactly one row is found.
     * Exceptions are logged and reported as null, so callers cannot tell a failure from "not
     * found".
     */
    public static Boolean checkSupplier(Map<String, String> supplierDetails, String firmaIfs, String nip,
                                         String metodaPlatnosci) throws Exception {
        if (StringUtils.isBlank(nip)) {
            log.debug("NIP jest pusty null/empty.");
            return null;
        }

        Session sess = null;
        Transaction tx = null;
        try {
            sess = Tools.getIfsSession();
            tx = sess.beginTransaction();

            log.debug("Oczyszczenie nip: " + nip);
            // Example: "123-45 67 890" becomes "1234567890", and the query parameter is then
            // lowercased so that "PL" and "pl" prefixes match alike.
            nip = nip.replace("-", "").replaceAll("\\s", "");

            log.debug("Oczyszczenie powiodło się: " + nip);
            // pobranie danych o dostawcy w ifs na podstawie NIP
            log.debug("Pobranie danych o dostawcy po NIP - " + nip);

            List<ClientQueryParam> ifsQueryParams = new ArrayList<ClientQueryParam>();
            ifsQueryParams.add(new ClientQueryParam("firma_ifs", firmaIfs));
            ifsQueryParams.add(new ClientQueryParam("nip", nip.toLowerCase()));

            // These keys name the fields of each result row. completeSupplierDetails later reads
            // the same eight keys from supplierDetails.
            List<String> mappings = new ArrayList<String>();
            mappings.add("nip");
            mappings.add("id_dostawcy");
            mappings.add("dostawca");
            mappings.add("kraj");
            mappings.add("miasto");
            mappings.add("adres_dostawcy");
            mappings.add("warunek_platnosci");
            mappings.add("id_autoryzatora");

            List<Map<String, String>> result = Tools.getIfsQueryResults(
                    sess,
                    "POF - NIP WERYFIKACJA CZY ISTNIEJE",
                    ifsQueryParams,
					mappings
            );

            if (result.size() == 1) {
                log.debug("Dostawca występuje w IFS jeden raz.");

                for (String resultKey : result.get(0).keySet()) {
                    supplierDetails.put(resultKey, result.get(0).get(resultKey));
                }
                // Card and cash payments get a payment term of "0" days instead of the supplier's
                // own term. execute always passes "PRZELEW", so this override never applies there.
                if (metodaPlatnosci.equalsIgnoreCase("KARTA") || metodaPlatnosci.equalsIgnoreCase("GOTOWKA")) {
                    supplierDetails.put("warunek_platnosci", "0");
                }
                return true;
            } else if (result.size() > 1) {
                log.debug("NIP występuje więcej niż jeden raz w IFS.");
                return false;
            } else {
                log.debug("Brak danych związanych z wprowdzonym NIPem");
            }
            return null;
        } catch (Exception e) {
            // On any failure, an active transaction is rolled back before null is returned.
            if (tx != null && tx.isActive()) {
                tx.rollback();
            }
            log.error(e.getMessage(), e);
        } finally {
            // The session is closed on every path, including the early returns inside the try
            // block.
            if (sess != null && sess.isOpen()) {
                sess.close();
            }
        }
        return null;
    }

    /**
     * Asks the Waluta data chooser for currencies of the invoice's company and issue date, using
     * the currency code as the search text. The first row whose waluta equals the requested code,
     * ignoring case, is copied into currencyDetails and true is returned. No match, or no rows,
     * gives false.
     */
    private static boolean checkCurrency(final Map<String, String> currencyDetails,
                                         final Map<String, Object> processContextMap,
                                         final Map<String, Object> activityContextMap) {

        String ifsCompany = (String) processContextMap.get("firma_ifs");
        String invoiceDate = (String) processContextMap.get("data_wystawienia_faktur");
        String currency = (String) processContextMap.get("waluta");

        // Repeats the PLN default so the method gives the same result when called with a blank
        // currency.
        if (StringUtils.isBlank(currency)) {
            currency = "PLN";
        }

        log.debug("Pobranie danych kursu waluty - " + currency);

        Waluta currencyDc = new Waluta();
        Map<String, String> criteria = new HashMap<String, String>();
        criteria.put("firma_ifs", ifsCompany);
        criteria.put("data_wystawienia_faktur", invoiceDate);
        criteria.put("GetDataChooserContentServlet_parameter_query", currency);

        // Rows 0 to Integer.MAX_VALUE are requested, so every matching row is returned and sorted
        // by waluta ascending.
        List<Map<String, String>> dcResults =
                currencyDc.getDataChooserResult(0, Integer.MAX_VALUE, "waluta", "ASC", criteria, new HashMap<>());

        if (dcResults.size() > 0) {
            for (Map<String, String> dcResult : dcResults) {
                // The exact comparison keeps only a row for the requested code, whatever other
                // rows the search text also returned.
                if (dcResult.get("waluta").equalsIgnoreCase(currency)) {
                    for (String resultKey : dcResult.keySet()) {
                        currencyDetails.put(resultKey, dcResult.get(resultKey));
                    }
                    return true;
                }
            }
        } else {
            log.debug("Brak danych o walucie.");
        }
        return false;
    }

    /**
     * For a non-blank catalog, runs the stored query "POF - KATALOG" with the trimmed catalog name
     * and copies firma_ifs, departament and miejsce_skanowania from the first row into both maps.
     * With a blank catalog or no rows, nothing changes. Query failures propagate to execute.
     */
    private static void completeDataByCatalog(final SQLFinder sqlFinder, final Map<String, Object> processContextMap,
                                              final Map<String, Object> activityContextMap) throws Exception {
        String catalog = (String) processContextMap.get("katalog");

        if (StringUtils.isNotBlank(catalog)) {
            log.debug("Pobranie danych po katalogu - " + catalog);
            String getDataByCatalog = ClientTools.getQueryFromDB(sqlFinder, "POF - KATALOG");

            SQLBuilder getQueryBuilder = new SQLBuilder(getDataByCatalog);

            getQueryBuilder.setParameter("katalog", catalog.trim());
            List<Map<String, Object>> results = sqlFinder.find(getQueryBuilder);
            log.debug("Liczba wyników zapytania: " + results.size());

            if (results != null && results.size() > 0) {
                log.debug("firma_ifs=" + results.get(0).get("firma_ifs"));
                activityContextMap.put("firma_ifs", results.get(0).get("firma_ifs"));
                processContextMap.put("firma_ifs", results.get(0).get("firma_ifs"));
                log.debug("departament=" + results.get(0).get("departament"));
                activityContextMap.put("departament", results.get(0).get("departament"));
                processContextMap.put("departament", results.get(0).get("departament"));
                // The department is copied into departament_bufor at the same time. execute sets
                // the buffer again after the required-variable check.
                activityContextMap.put("departament_bufor", results.get(0).get("departament"));
                processContextMap.put("departament_bufor", results.get(0).get("departament"));
                log.debug("miejsce_skanowania=" + results.get(0).get("miejsce_skanowania"));
                activityContextMap.put("miejsce_skanowania", results.get(0).get("miejsce_skanowania"));
                processContextMap.put("miejsce_skanowania", results.get(0).get("miejsce_skanowania"));
            }
        }
    }

    /**
     * Copies all eight supplier fields into both maps, overwriting earlier values, including the
     * NIP as the user entered it. A key missing from supplierDetails is written as null, and an
     * empty map leaves both maps unchanged.
     */
    private static void completeSupplierDetails(final Map<String, String> supplierDetails,
                                                final Map<String, Object> processContextMap,
                                                final Map<String, Object> activityContextMap) {
        if (!supplierDetails.isEmpty()) {
            log.debug("nip" + supplierDetails.get("nip"));
            activityContextMap.put("nip", supplierDetails.get("nip"));
            processContextMap.put("nip", supplierDetails.get("nip"));
            log.debug("id_dostawcy" + supplierDetails.get("id_dostawcy"));
            activityContextMap.put("id_dostawcy", supplierDetails.get("id_dostawcy"));
            processContextMap.put("id_dostawcy", supplierDetails.get("id_dostawcy"));
            log.debug("dostawca" + supplierDetails.get("dostawca"));
            activityContextMap.put("dostawca", supplierDetails.get("dostawca"));
            processContextMap.put("dostawca", supplierDetails.get("dostawca"));
            log.debug("kraj" + supplierDetails.get("kraj"));
            activityContextMap.put("kraj", supplierDetails.get("kraj"));
            processContextMap.put("kraj", supplierDetails.get("kraj"));
            log.debug("miasto" + supplierDetails.get("miasto"));
            activityContextMap.put("miasto", supplierDetails.get("miasto"));
            processContextMap.put("miasto", supplierDetails.get("miasto"));
            log.debug("adres_dostawcy" + supplierDetails.get("adres_dostawcy"));
            activityContextMap.put("adres_dostawcy", supplierDetails.get("adres_dostawcy"));
            processContextMap.put("adres_dostawcy", supplierDetails.get("adres_dostawcy"));
            log.debug("warunek_platnosci" + supplierDetails.get("warunek_platnosci"));
            activityContextMap.put("warunek_platnosci", supplierDetails.get("warunek_platnosci"));
            processContextMap.put("warunek_platnosci", supplierDetails.get("warunek_platnosci"));
            log.debug("id_autoryzatora" + supplierDetails.get("id_autoryzatora"));
            activityContextMap.put("id_autoryzatora", supplierDetails.get("id_autoryzatora"));
            processContextMap.put("id_autoryzatora", supplierDetails.get("id_autoryzatora"));
        }
    }

    private static void completeCurrencyData(final Map<String, String> currencyDetails,
                                             final Map<String, Object> processContextMap,
                                             final Map<String, Object> activityContextMap) {
        if (!currencyDetails.isEmpty()) {

            log.debug("waluta=" + currencyDetails.get("waluta"));
            activityContextMap.put("waluta", currencyDetails.get("waluta"));
            processContextMap.put("waluta", currencyDetails.get("waluta"));
            log.debug("kurs=" + currencyDetails.get("kurs"));
            // kurs arrives as text and is stored as a Double. A null or non-numeric rate throws a
            // runtime exception that reaches execute's catch.
            activityContextMap.put("kurs", Double.valueOf(currencyDetails.get("kurs")));
            processContextMap.put("kurs", Double.valueOf(currencyDetails.get("kurs")));
        }
    }

    /**
     * Sets termin_platnosci to the issue date plus warunek_platnosci days. It is skipped when
     * either value is null or "". Example: an issue date of the 10th with a term of "14" gives a
     * due date on the 24th. Calendar.add rolls over month and year ends.
     */
    private static void completePaymentDate(final Map<String, Object> processContextMap,
                                            final Map<String, Object> activityContextMap) {
        log.debug("Uzupełnienie daty płatności");
        try {
            if (processContextMap.get("data_wystawienia_faktur") == null
                    || processContextMap.get("data_wystawienia_faktur").equals("")) {
                log.debug("Pomijamy okreslanie terminu platnosci. Data wystawienia faktury jest pusta");
            } else if (processContextMap.get("warunek_platnosci") == null
                    || processContextMap.get("warunek_platnosci").equals("")) {
                log.debug("Pomijamy okreslanie terminu platnosci. Warunek platnosci jest pusty");
            } else {
                Date dataWystawieniaFaktur = Tools.convertDateFromStringToDate(
                        (String) processContextMap.get("data_wystawienia_faktur"));
                // The term must be a whole number of days in text form. A value such as "14 dni"
                // throws, and the catch below logs it.
                int warunekPlatnosci = Integer.valueOf((String) processContextMap.get("warunek_platnosci"));

                Calendar c = Calendar.getInstance();
                c.setTime(dataWystawieniaFaktur);
                c.add(Calendar.DATE, warunekPlatnosci);

                String terminPlatnosci = Tools.convertDateFromDateToString(c.getTime());
                log.debug("Data wystawienia faktury: " + dataWystawieniaFaktur + ", " + "warunek platnosci: "
                        + warunekPlatnosci + ", " + "Termin platnosci: " + terminPlatnosci);
                processContextMap.put("termin_platnosci", terminPlatnosci);
                activityContextMap.put("termin_platnosci", terminPlatnosci);
            }
        } catch (Exception e) {
            log.error("Wystąpił błąd podczas określania daty płatności");
            log.error(e.getMessage(), e);
        }

    }

}
