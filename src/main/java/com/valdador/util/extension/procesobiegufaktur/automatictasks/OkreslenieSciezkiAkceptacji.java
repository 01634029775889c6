/*
 * Works out the acceptance path for an invoice process in one automatic task. execute loads the
 * activity and process context maps, then lets prepareAcceptingPersons expand wildcard acceptors
 * per acceptance-table row and derive the acceptors still due at each of three levels. It then
 * asks the Akceptujacy data chooser for financial acceptors and the user finder for holders of one
 * role, writing each result into both maps. getAllAcceptingPersonsForLine loads a level-specific
 * data chooser by reflection to resolve a "*" cell. Any exception becomes a comment on the
 * activity, and the finally block saves both maps whenever they were loaded.
 */
package com.valdador.util.extension.procesobiegufaktur.automatictasks;

import com.talrarex.CUF.util.extension.SharkClientFunctions;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.procesobiegufaktur.datachoosers.Akceptujacy;
import com.valdador.util.extension.tools.Tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class OkreslenieSciezkiAkceptacji {
    public static Logger log = Logger.getLogger(OkreslenieSciezkiAkceptacji.class);

    /**
     * The the_value fields are cast to process id, activity id and SharkTransaction outside the
     * try block, so a wrong type propagates as ClassCastException.
     */
    public static void execute(AppParameter s_processid, AppParameter s_activityid, AppParameter transaction)
            throws ClassNotFoundException {
        String processId = (String) s_processid.the_value;
        String activityId = (String) s_activityid.the_value;
        SharkTransaction st = (SharkTransaction) transaction.the_value;
        log.info("VerifyInvoiceData - processid: " + processId + ", activityid: " + activityId);
        Map<String, Object> activityContextMap = null;
        Map<String, Object> processContextMap = null;
        String commentText = "";

        ProcessService processService = ServiceFactory.getProcessService();
        ActivityService activityService = ServiceFactory.getActivityService();

        try {
            log.debug("Pobieranie map kontekstowych zadania i procesu.");
            activityContextMap = SharkClientFunctions.getActivityContextMap(st, processId, activityId);
            processContextMap = SharkClientFunctions.getProcessContextMap(st, processId);

            if (activityContextMap != null && activityContextMap.size() > 0
                    && (processContextMap != null && processContextMap.size() > 0)) {

                // Runs first and writes into both maps, so if it throws, akc_fin and
                // weryf_ksieg_real are not set, but the maps are still saved with whatever it had
                // already put.
                prepareAcceptingPersons(processContextMap, activityContextMap);
                log.debug("Określenie osób akceptujących finansowo.");
                Akceptujacy akceptujacy = new Akceptujacy();
                Map<String, String> criteria = new HashMap<String, String>();
                criteria.put("GetDataChooserContentServlet_parameter_query", "");
                criteria.put("rodzaj_faktury", (String) processContextMap.get("rodzaj_faktury"));
                criteria.put("departament_tab_akc", (String) processContextMap.get("departament"));
                criteria.put("mpk_tab_akc", "*");
                // The department comes from the process variable departament, the cost centre is a
                // wildcard, and kwota_netto must be a Double or this cast throws.
                criteria.put("wartosc_netto_tab_akc", String.valueOf((Double) processContextMap.get("kwota_netto")));

                Map<String, String> customKeys = new HashMap<>();
                customKeys.put("poziom", "FIN");

                // Requests every row (offset 0, limit Integer.MAX_VALUE) sorted ascending by
                // akceptujacy; the values are joined with ";", so no rows give an empty akc_fin.
                List<Map<String, String>> dcResults = akceptujacy.getDataChooserResult(0, Integer.MAX_VALUE,
                        "akceptujacy", "ASC", criteria, customKeys);
                StringBuilder financialAcceptingPersonsToSet = new StringBuilder();
                for (Map<String, String> dcResult : dcResults) {
                    if (financialAcceptingPersonsToSet.length() > 0) {
                        financialAcceptingPersonsToSet.append(";");
                    }
                    financialAcceptingPersonsToSet.append(dcResult.get("akceptujacy"));
                }
                log.debug("akc_fin=" + financialAcceptingPersonsToSet.toString());
                activityContextMap.put("akc_fin", financialAcceptingPersonsToSet.toString());
                processContextMap.put("akc_fin", financialAcceptingPersonsToSet.toString());
                log.debug("Określenie osób weryfikujących księgowo.");
                // The role is looked up by three strings and its id is used; if the lookup yields
                // null, getId throws NullPointerException, which the catch below handles.
                List<User> bookingUsers = FinderFactory.getUserFinder().findByRoleId(
                        ServiceFactory.getRoleService().getRole("proc_ob_fakt", "proc_ob_fak", "ksiegowosc").getId());
                StringBuilder bookingUsersBuilder = new StringBuilder();
                // A null or empty user list leaves weryf_ksieg_real as an empty string.
                if (bookingUsers != null && bookingUsers.size() > 0) {
                    for (User user : bookingUsers) {
                        if (bookingUsersBuilder.length() > 0) {
                            bookingUsersBuilder.append(";");
                        }
                        bookingUsersBuilder.append(user.getUserName());
                    }
                }
                log.debug("weryf_ksieg_real=" + bookingUsersBuilder.toString());
                activityContextMap.put("weryf_ksieg_real", bookingUsersBuilder.toString());
                processContextMap.put("weryf_ksieg_real", bookingUsersBuilder.toString());
            } else {
                log.error("Problem w pobraniem mapy kontekstowej zadania lub procesu (null lub size == 0).");
            }
        } catch (Exception e) {
            commentText = "Wystąpił błąd podczas weryfikacji danych z faktury. Skontaktuj się z administratorem w celu rozwiązania problemu.";
            log.error(e.getMessage(), e);
        } finally {
            // commentText is non-blank only after the catch block ran, so the comment is added
            // only on failure; an error while adding it is just logged.
            if (!StringUtils.isBlank(commentText)) {
                try {
                    Tools.addComment(processId, activityId, commentText);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
            // Runs whether or not the main block failed, so maps loaded before an exception are
            // saved as they stood; save errors are only logged.
            if (activityContextMap != null && processContextMap != null) {
                log.debug("Zapis mapy kontekstowej zadania i procesu.");
                try {
                    activityService.setActivityContext(processId, activityId, activityContextMap);
                    processService.setProcessContext(processId, processContextMap);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
                log.debug("Zapis mapy kontenkstowej powiódł się.");
            }
        }
    }

    /**
     * Resolves a "*" acceptor for one table row at the given level by calling getDataChooserResult
     * on the class Akceptujacy plus the level number, with the row's criteria and an empty
     * custom-key map. Entries equal to "*" are dropped and the rest are joined with ", " rather
     * than ";", so the group stays one field inside the semicolon-separated row list. For example,
     * results "*", "u1", "u2" give "u1, u2", and no matches give an empty string.
     */
    private static String getAllAcceptingPersonsForLine(int acceptanceLevel, Map<String, String> criteria)
            throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, InstantiationException {

        Class<?> dc = Class.forName("com.valdador.util.extension.procesobiegufaktur.datachoosers.Akceptujacy"
                + acceptanceLevel); // Akceptujacy1, Akceptujacy2 lub Akceptujacy3
        Class<?>[] paramTypes = new Class[6];
        paramTypes[0] = int.class;
        paramTypes[1] = int.class;
        paramTypes[2] = String.class;
        paramTypes[3] = String.class;
        paramTypes[4] = Map.class;
        paramTypes[5] = Map.class;
        // getDeclaredMethod finds only a method declared in that class itself with exactly this
        // (int, int, String, String, Map, Map) signature; an inherited one raises
        // NoSuchMethodException.
        Method m = dc.getDeclaredMethod("getDataChooserResult", paramTypes);
        Object[] paramValues = new Object[6];
        paramValues[0] = 0;
        paramValues[1] = Integer.MAX_VALUE;
        paramValues[2] = "akceptujacy";
        paramValues[3] = "ASC";
        paramValues[4] = criteria;
        paramValues[5] = new HashMap<>();

        // A fresh instance is made on each call through the no-argument constructor. The cast
        // assumes a list of string maps, and a row without an akceptujacy value throws
        // NullPointerException in the loop below.
        List<Map<String, String>> acceptingPersons = (List<Map<String, String>>) m.invoke(dc.newInstance(), paramValues);
        StringBuilder acceptingPersonsBuilder = new StringBuilder();
        for (Map<String, String> dcResult : acceptingPersons) {
            if (!dcResult.get("akceptujacy").equalsIgnoreCase("*")) {
                if (acceptingPersonsBuilder.length() > 0) {
                    acceptingPersonsBuilder.append(", ");
                }
                acceptingPersonsBuilder.append(dcResult.get("akceptujacy"));
            }
        }
        return acceptingPersonsBuilder.toString();
    }

    /**
     * Accepts a null activityContextMap, in which case only the process map is updated. Each
     * acceptance-table variable read below is split without a null check, so all must be present.
     * Each list must have at least as many fields as status_tab_akc, whose length sets the row
     * count in both phases.
     */
    public static void prepareAcceptingPersons(Map<String, Object> processContextMap,
                                               Map<String, Object> activityContextMap) throws ClassNotFoundException,
            NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, InstantiationException {
        log.debug(
                "Pobranie zmiennych: rodzaj_faktury, departament_tab_akc, mpk_tab_akc, wartosc_netto_tab_akc,poziomy_akc, akceptujacy_1, akceptujacy_2, akceptujacy_3, status_tab_akc.");
        String invoiceKind = (String) processContextMap.get("rodzaj_faktury");
        String departmentsAcceptanceTable = (String) processContextMap.get("departament_tab_akc");
        String mpkAcceptanceTable = (String) processContextMap.get("mpk_tab_akc");
        String netValuesAcceptanceTable = (String) processContextMap.get("wartosc_netto_tab_akc");
        String acceptanceLevels = (String) processContextMap.get("poziomy_akc");
        String acceptingPersons1 = (String) processContextMap.get("akceptujacy_1");
        String acceptingPersons2 = (String) processContextMap.get("akceptujacy_2");
        String acceptingPersons3 = (String) processContextMap.get("akceptujacy_3");
        String acceptingStatus = (String) processContextMap.get("status_tab_akc");
        log.debug("rodzaj_faktury=" + invoiceKind);
        log.debug("departament_tab_akc=" + departmentsAcceptanceTable);
        log.debug("mpk_tab_akc=" + mpkAcceptanceTable);
        log.debug("wartosc_netto_tab_akc=" + netValuesAcceptanceTable);
        log.debug("poziomy_akc=" + acceptanceLevels);
        log.debug("akceptujacy_1=" + acceptingPersons1);
        log.debug("akceptujacy_2=" + acceptingPersons2);
        log.debug("akceptujacy_3=" + acceptingPersons3);
        log.debug("status_tab_akc=" + acceptingStatus);
        String[] departmentsAcceptanceTableArr = departmentsAcceptanceTable.split(";", -1);
        String[] mpkAcceptanceTableArr = mpkAcceptanceTable.split(";", -1);
        String[] netValuesAcceptanceTableArr = netValuesAcceptanceTable.split(";", -1);
        String[] acceptanceLevelsArr = acceptanceLevels.split(";", -1);
        String[] acceptingPersons1Arr = acceptingPersons1.split(";", -1);
        String[] acceptingPersons2Arr = acceptingPersons2.split(";", -1);
        String[] acceptingPersons3Arr = acceptingPersons3.split(";", -1);
        // The expanded arrays take the length of their source lists; any slot past the status row
        // count stays null, and StringUtils.join renders it as an empty field.
        String[] acceptingPersonsExtended1Arr = new String[acceptingPersons1Arr.length];
        String[] acceptingPersonsExtended2Arr = new String[acceptingPersons2Arr.length];
        String[] acceptingPersonsExtended3Arr = new String[acceptingPersons3Arr.length];
        String[] acceptingStatusArr = acceptingStatus.split(";", -1);

        // Faza 1. - przepisanie danych do kolumn "Akceptujący X (dodatkowa)"
        log.debug("Przepisanie danych do kolumn Akceptujący X (dodatkowa).");
        for (int i = 0; i < acceptingStatusArr.length; i++) {
            Map<String, String> criteria = new HashMap<String, String>();
            criteria.put("GetDataChooserContentServlet_parameter_query", "");
            criteria.put("rodzaj_faktury", invoiceKind);
            criteria.put("departament_tab_akc", departmentsAcceptanceTableArr[i]);
            criteria.put("mpk_tab_akc", mpkAcceptanceTableArr[i]);
            criteria.put("wartosc_netto_tab_akc", netValuesAcceptanceTableArr[i]);

            // Each level column is expanded on its own: only a cell that is exactly "*" (any case)
            // goes to that level's data chooser, and any other value is copied as is. Rows already
            // accepted are expanded too, since the status is not checked in this phase.
            if (acceptingPersons1Arr[i].equalsIgnoreCase("*")) {
                acceptingPersonsExtended1Arr[i] = getAllAcceptingPersonsForLine(1, criteria);
            } else {
                acceptingPersonsExtended1Arr[i] = acceptingPersons1Arr[i];
            }
            if (acceptingPersons2Arr[i].equalsIgnoreCase("*")) {
                acceptingPersonsExtended2Arr[i] = getAllAcceptingPersonsForLine(2, criteria);
            } else {
                acceptingPersonsExtended2Arr[i] = acceptingPersons2Arr[i];
            }
            if (acceptingPersons3Arr[i].equalsIgnoreCase("*")) {
                acceptingPersonsExtended3Arr[i] = getAllAcceptingPersonsForLine(3, criteria);
            } else {
                acceptingPersonsExtended3Arr[i] = acceptingPersons3Arr[i];
            }
        }
        // Each joined value keeps one field per row. For example, akceptujacy_2 "u4;*;u6", with
        // "*" resolving to "u7, u8", becomes "u4;u7, u8;u6".
        String acceptingPersonsExtended1ToSet = StringUtils.join(acceptingPersonsExtended1Arr, ";");
        String acceptingPersonsExtended2ToSet = StringUtils.join(acceptingPersonsExtended2Arr, ";");
        String acceptingPersonsExtended3ToSet = StringUtils.join(acceptingPersonsExtended3Arr, ";");
        log.debug("akceptujacy_1_dodatkowa=" + acceptingPersonsExtended1ToSet);
        log.debug("akceptujacy_2_dodatkowa=" + acceptingPersonsExtended2ToSet);
        log.debug("akceptujacy_3_dodatkowa=" + acceptingPersonsExtended3ToSet);
        processContextMap.put("akceptujacy_1_dodatkowa", acceptingPersonsExtended1ToSet);
        processContextMap.put("akceptujacy_2_dodatkowa", acceptingPersonsExtended2ToSet);
        processContextMap.put("akceptujacy_3_dodatkowa", acceptingPersonsExtended3ToSet);

        if (activityContextMap != null) {
            activityContextMap.put("akceptujacy_1_dodatkowa", acceptingPersonsExtended1ToSet);
            activityContextMap.put("akceptujacy_2_dodatkowa", acceptingPersonsExtended2ToSet);
            activityContextMap.put("akceptujacy_3_dodatkowa", acceptingPersonsExtended3ToSet);
        }

        // Faza 2. - przepisanie aktywnych użytkowników/ról do "akcept_X_real" w zależności od tego, co zawiera
        // "status_tab_akc".
        StringBuilder acceptingUsersList1 = new StringBuilder();
        StringBuilder acceptingUsersList2 = new StringBuilder();
        StringBuilder acceptingUsersList3 = new StringBuilder();
        // For each row not fully accepted, its acceptors are added to every level from the first
        // pending one up to the row's own level. Do akceptacji starts at level 1, Akceptacja 1 at
        // level 2, and Akceptacja 2 at level 3. Statuses or level values not matched here add
        // nothing, and repeated names are kept.
        for (int i = 0; i < acceptingStatusArr.length; i++) {
            if (acceptingStatusArr[i].equalsIgnoreCase("Akceptacja")) {
                continue;
            } else {
                if (acceptanceLevelsArr[i].equalsIgnoreCase("1")) {
                    if (acceptingStatusArr[i].equalsIgnoreCase("Do akceptacji")) {
                        if (acceptingUsersList1.length() > 0) {
                            acceptingUsersList1.append(";");
                        }
                        acceptingUsersList1.append(acceptingPersonsExtended1Arr[i]);
                    }
                }
                if (acceptanceLevelsArr[i].equalsIgnoreCase("2")) {
                    if (acceptingStatusArr[i].equalsIgnoreCase("Do akceptacji")) {
                        if (acceptingUsersList2.length() > 0) {
                            acceptingUsersList2.append(";");
                        }
                        acceptingUsersList2.append(acceptingPersonsExtended2Arr[i]);
                        if (acceptingUsersList1.length() > 0) {
                            acceptingUsersList1.append(";");
                        }
                        acceptingUsersList1.append(acceptingPersonsExtended1Arr[i]);
                    }
                    if (acceptingStatusArr[i].equalsIgnoreCase("Akceptacja 1")) {
                        if (acceptingUsersList2.length() > 0) {
                            acceptingUsersList2.append(";");
                        }
                        acceptingUsersList2.append(acceptingPersonsExtended2Arr[i]);
                    }
                }
                if (acceptanceLevelsArr[i].equalsIgnoreCase("3")) {
                    if (acceptingStatusArr[i].equalsIgnoreCase("Do akceptacji")) {
                        if (acceptingUsersList3.length() > 0) {
                            acceptingUsersList3.append(";");
                        }
                        acceptingUsersList3.append(acceptingPersonsExtended3Arr[i]);
                        if (acceptingUsersList2.length() > 0) {
                            acceptingUsersList2.append(";");
                        }
                        acceptingUsersList2.append(acceptingPersonsExtended2Arr[i]);
                        if (acceptingUsersList1.length() > 0) {
                            acceptingUsersList1.append(";");
                        }
                        acceptingUsersList1.append(acceptingPersonsExtended1Arr[i]);
                    }
                    if (acceptingStatusArr[i].equalsIgnoreCase("Akceptacja 1")) {
                        if (acceptingUsersList3.length() > 0) {
                            acceptingUsersList3.append(";");
                        }
                        acceptingUsersList3.append(acceptingPersonsExtended3Arr[i]);
                        if (acceptingUsersList2.length() > 0) {
                            acceptingUsersList2.append(";");
                        }
                        acceptingUsersList2.append(acceptingPersonsExtended2Arr[i]);
                    }
                    if (acceptingStatusArr[i].equalsIgnoreCase("Akceptacja 2")) {
                        if (acceptingUsersList3.length() > 0) {
                            acceptingUsersList3.append(";");
                        }
                        acceptingUsersList3.append(acceptingPersonsExtended3Arr[i]);
                    }
                }
            }
        }
        // Flattens the comma groups from phase 1 into one semicolon list. Take levels "2;3;1",
        // statuses "Do akceptacji;Akceptacja 1;Akceptacja", akceptujacy_1 "u1;u2;u3", expanded
        // level 2 "u4;u7, u8;u6" and level 3 "u9;u10;u11". Row 0 adds u1 to level 1 and u4 to
        // level 2, row 1 adds "u7, u8" to level 2 and u10 to level 3, and row 2 is skipped. The
        // result is akcept_1_real "u1", akcept_2_real "u4;u7;u8" and akcept_3_real "u10".
        String acceptingPersons1ToSet = acceptingUsersList1.toString().replace(", ", ";");
        String acceptingPersons2ToSet = acceptingUsersList2.toString().replace(", ", ";");
        String acceptingPersons3ToSet = acceptingUsersList3.toString().replace(", ", ";");
        log.debug("akcept_1_real=" + acceptingPersons1ToSet);
        log.debug("akcept_2_real=" + acceptingPersons2ToSet);
        log.debug("akcept_3_real=" + acceptingPersons3ToSet);
        // These values replace any earlier akcept_X_real values in both maps; a level with no
        // pending rows stores an empty string.
        processContextMap.put("akcept_1_real", acceptingPersons1ToSet);
        processContextMap.put("akcept_2_real", acceptingPersons2ToSet);
        processContextMap.put("akcept_3_real", acceptingPersons3ToSet);
        if (activityContextMap != null) {
            activityContextMap.put("akcept_1_real", acceptingPersons1ToSet);
            activityContextMap.put("akcept_2_real", acceptingPersons2ToSet);
            activityContextMap.put("akcept_3_real", acceptingPersons3ToSet);
        }
    }
}
