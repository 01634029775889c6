package com.valdador.pwfl.tools;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.virtualtables.Record;
import com.talrarex.util.virtualtables.VColumn;
import com.talrarex.util.virtualtables.VTable;
import com.valdador.cuf.math.MathFunctions;
import com.valdador.pwfl.administration.structure.OrganizationalUnit;
import com.valdador.pwfl.administration.structure.OrganizationalUnitFinder;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.util.extension.tools.Tools;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

/**
 * Static helpers for process scripts: superiors, task comments, Data Chooser queries and results,
 * column sums, identifiers and role lookups. The format fields above are static and shared by
 * every caller.
 */
public class ClientTools {


    public static Logger log = Logger.getLogger(ClientTools.class);
    /**
     * Format daty: yyyy-MM-dd
     */
    public static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Format liczb, zaokrąglenie do 4 miejsc po przecinku - .0000
     */
    public static DecimalFormat DF = new DecimalFormat(".0000");

    /**
     * Foramt numeru umowy, wyrównanie zerami, np: 001 001 ---> 001001
     */
    public static DecimalFormat DF_CONTRACT_ID = new DecimalFormat("000000");


    /**
     * @param packageId
     * @param processDefId
     * @param variableId
     * @return Nazwę zmiennej procesowej
     */
    public static String getVarNameById(String packageId, String processDefId, String variableId) {
        // The key names one data field of one process in one package, and the returned text is
        // whatever I18Nxpdl holds for that key.
        String i18nKey = XpdlKey.forPackage(packageId).forProcess(processDefId).forDataField(variableId).getKey();
        I18Nxpdl xpdl = new I18Nxpdl();
        return xpdl.getString(i18nKey);
    }


    /**
     * Pobranie przełożonych użykownika
     *
     * @param userId
     * @param organizationalUnitSymbol
     * @return
     */
    public static List<String> getSuperiors(String userId, String organizationalUnitSymbol) {

        log.debug("Pobranie przełożonych użykownika: " + userId);

        List<String> superiors = new ArrayList<String>();

        PositionFinder pf = FinderFactory.getPositionFinder();
        List<Position> positions = pf.findByUserName(userId, new String[]{"higherPosition", "higherPosition.user"});

        // A blank symbol returns the superiors from all of the user's positions. Otherwise only
        // superiors whose position lies in the unit with that symbol are returned, and the symbol
        // is compared ignoring case.
        if (StringUtils.isBlank(organizationalUnitSymbol)) {


            for (Position p : positions) {
                if (p.getHigherPosition() != null) {

                    String przelozony = p.getHigherPosition().getUser().getUserName();

                    // Each login appears once, in the order the positions were returned.
                    if (!superiors.contains(przelozony)) {
                        log.debug("przełożony: " + przelozony);
                        superiors.add(przelozony);
                    }
                }
            }

        } else {


            for (Position p : positions) {
                if (p.getHigherPosition() != null && p.getHigherPosition().getOrganizationalUnit().getSymbol().equalsIgnoreCase(organizationalUnitSymbol)) {

                    String superior = p.getHigherPosition().getUser().getUserName();

                    if (!superiors.contains(superior)) {
                        log.debug("przełożony: " + superior);
                        superiors.add(superior);
                    }
                }

            }

        }
        return superiors;
    }


    /**
     * Dodanie komentarza do zadania.
     *
     * @param processId
     * @param activityId
     * @param commentText
     */
    public static void addComment(String processId, String activityId, String commentText) {

        log.debug("Dodanie komentarze: " + commentText + " do zadania: " + activityId);

        CommentService cs = ServiceFactory.getCommentService();

        Comment comment = new Comment();
        // Every comment created here is authored by "admin" and stamped with the current time in
        // milliseconds, whoever triggers it.
        comment.setUserId("admin");
        comment.setTimestamp(Calendar.getInstance().getTimeInMillis());
        comment.setActivityId(activityId);
        comment.setProcessId(processId);
        comment.setComment(commentText);

        cs.createComment(comment);

    }


    /**
     * Pobranie treści zapytania z Data Chooser.
     *
     * @param sqlFinder
     * @param queryName
     * @return
     * @throws Exception
     */
    public static String getQueryFromDB(SQLFinder sqlFinder, String queryName) throws Exception {
        SQLBuilder getQueryBuilder = new SQLBuilder("SELECT query FROM pm_querydatachooser");
        getQueryBuilder.addFilter(new SimpleSQLFilter("name", queryName));
        List<Map<String, Object>> pwQueryResults = sqlFinder.find(getQueryBuilder);

        // A missing row and a blank query text both end in the exception below, so callers never
        // receive null or blank.
        String query = pwQueryResults.isEmpty() ? null : (String) pwQueryResults.get(0).get("query");

        if (StringUtils.isBlank(query)) {
            throw new Exception("W bazie danych (tabela pm_querydatachooser), nie ma zapytania o nazwie: " + queryName);
        }

        return query;
    }


    /**
     * Sprawdzenie czy tabela wirtualna oraz kolumny istnieją.
     *
     * @param vTableName
     * @param columns
     * @return True jeśli wszystkie tabele oraz kolumny istnieją.
     */
    public static boolean checkIfVTableAndVColumnsExists(String vTableName, String[] columns) {
        // sprawdzenie czy istnieją tabela i kolumny
        if (!VTable.exists(vTableName)) {
            return false;
        }
        // An empty column array passes as long as the table exists.
        for (String column : columns) {
            if (!VColumn.exists(vTableName, column)) {
                return false;
            }
        }
        return true;
    }


    /**
     * @param records           Rekordy wygenerowane na podstawie wybranej tabeli wirtualnej.
     * @param mappingVariables  - zmienne procesowe do których trzeba zmapować wartość kolumny
     * @param columns           - nazwy kolumn wirtualnych, z których wartości trzeba zmapować na zmienne procesowe
     * @param filter            - ciąg znaków, po którym zostanie przefiltrowana zawartość kolumn
     * @param filterColumnNames - zmienne procesowe, w których wartościach szukany jest filtr. Jeśli pusta, rekordy nie są filtrowane.
     * @return Mapę
     */
    public static List<Map<String, String>> mapVTableRecordsToDataChooserResults(List<Record> records, String[] mappingVariables, String[] columns, String filter, String[] filterColumnNames) {


        List<Map<String, String>> results = new ArrayList<Map<String, String>>();

        for (Record record : records) {

            Map<String, String> oneRow = new HashMap<String, String>();

            // flaga logiczna wskazująca, czy rekord pasuje do filtra. true wtedy, gdy filtr lub lista kolumn
            // filtrowania jest pusta albo gdy którakolwiek z kolumn filtrowania zawiera ciąg "filter"
            boolean filterMatch = filter.isEmpty() || filterColumnNames.length == 0;
            // columns[i] feeds mappingVariables[i], so columns must be at least as long as
            // mappingVariables; extra columns are ignored. filter must not be null.
            for (int i = 0; i < mappingVariables.length; i++) {
                String value = (String) record.getValue(columns[i]);

                // Missing values become "" so row maps never hold null and equal rows compare
                // equal.
                if (value == null) {
                    value = "";
                }

                // The filter is matched against process variable names, not virtual column names.
                // The test is a case-insensitive substring match, so filter "kow" matches
                // "Kowalski".
                if (!filter.isEmpty() && Arrays.asList(filterColumnNames).contains(mappingVariables[i])) {
                    if (value.toLowerCase().contains(filter.toLowerCase())) {
                        filterMatch = true;
                    }
                }

                // uzupełnianie mapy. klucz to nazwa zmiennej, wartość to wartość kolumny
                oneRow.put(mappingVariables[i], value);
            }

            // Rows are compared by map equality, so records with the same mapped values give one
            // entry. Each check scans the whole list, so the cost grows with the square of the row
            // count.
            if (filterMatch && !results.contains(oneRow)) {
                // jednocześnie sprawdzamy czy mapa już nie istnieje.
                // jeśli tak to jej nie dodajemy (nie bedzie duplikatów nazw klientów itp).
                results.add(oneRow);
            }

        }

        return results;
    }


    /**
     * @param results Lista wyników dla Data Chooser.
     *                W takiej liście model opiera autouzupełnienie danej ("Podpowiadanie danych")
     * @param cols    Mapa, której klucze to nazwy zmiennych procesowych, w kturych przechowywane są loginy, a wartości - do jakich zmiennych procesoych mapować imię i nazwisko z danego loginu.
     *                Ta mapa pomoże dodać do istniejącej listy wyników, pole z imieniem i nazwiskiem
     */
    public static void addRealNamesToDCResults(List<Map<String, String>> results, Map<String, String> cols) {

        // Each result map is changed in place. A login with no matching user leaves the name key
        // absent rather than empty.
        UserFinder uf = FinderFactory.getUserFinder();

        for (Map<String, String> result : results) {
            for (String login : cols.keySet()) {
                User user = uf.findByUserName(result.get(login), new String[0]);
                if (user != null) {
                    result.put(cols.get(login), user.getFullName());
                }

            }
        }

    }


    /**
     * Zaokrąglenie val do pl miejsc po przecinku
     *
     * @param val
     * @param pl
     * @return
     */
    public static BigDecimal round(double val, int pl) throws Exception {
        try {
            // Rounds half-up on the decimal form of val, e.g. round(2.345, 2) gives 2.35 and
            // round(-2.345, 2) gives -2.35. A negative pl rounds to tens, hundreds and so on.
            return BigDecimal.valueOf(val).setScale(pl, BigDecimal.ROUND_HALF_UP);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Funkcja sumująca wartości z kolumny DataTableValue
     *
     * @param values
     * @return
     */
    public static double sumValuesFromDTColumn(String values) {
        double result = 0.0;

        if (!StringUtils.isBlank(values)) {

            // The -1 limit keeps trailing empty entries, and empty or blank entries count as zero,
            // so "1.5;;2;" sums to 3.5. A non-numeric entry throws NumberFormatException.
            String[] valuesArr = values.split(";", -1);

            for (String value : valuesArr) {
                String tmpValue = "0";
                if (!StringUtils.isBlank(value)) {
                    tmpValue = value;
                }
                result = MathFunctions.add(result, Double.valueOf(tmpValue), 2);
            }
        }

        return result;
    }

    /**
     * Wygenerowanie kolejnego id
     *
     * @param idPrefix   - lid, dla klienta
     * @param sequenceId
     * @return Ciąg znaków
     */
    public static String generateNextId(String idPrefix, String sequenceId) {
        // Every call takes the next sequence value, so the number is used up even if the id is
        // never stored.
        long sequenceValue = SequenceUtils.nextValue(sequenceId);
        String contractIdSuffix = DF_CONTRACT_ID.format(sequenceValue);

        // The six-digit suffix is split into two groups of three: value 1234 gives "001234", and
        // the id is the prefix followed by "001 234".
        String id = idPrefix + contractIdSuffix.substring(0, 3) + " " + contractIdSuffix.substring(3, 6);

        log.debug("id=" + id);

        return id;
    }


    /**
     * Pobranie uzytkowników, którzy mają przypisaną rolę roleId i są w jednostce ouSymbol
     *
     * @param roleId
     * @param ouSymbol
     * @return
     * @throws Exception
     */
    public static List<User> getUsersWithRoleFromOu(String roleId, String ouSymbol) throws Exception {
        return getUsersWithRoleFromOu(roleId, ouSymbol, false);
    }


    /**
     * Pobranie uzytkowników, którzy mają przypisaną rolę roleId i są w jednostce ouSymbol
     *
     * @param roleId
     * @param ouSymbol
     * @param withSubOus
     * @return
     * @throws Exception
     */
    public static List<User> getUsersWithRoleFromOu(String roleId, String ouSymbol, boolean withSubOus) throws Exception {

        log.debug("Pobranie użytkowników o roli roleId= " + roleId + ", z jednostki organizacyjnej ouSymbol=" + ouSymbol);

        // Both arguments must be non-blank and are checked before any lookup.
        if (StringUtils.isBlank(roleId)) {
            throw new Exception("Problem z pobraniem użytkowników -> roleId == null/empty.");
        }
        if (StringUtils.isBlank(ouSymbol)) {
            throw new Exception("Problem z pobraniem użytkowników -> ouSymbol == null/empty.");
        }

        List<String> ouSymbols = new ArrayList<String>();
        ouSymbols.add(ouSymbol);

        if (withSubOus) {

            log.debug("withSubOus == true, pobranie symboli jednostek podrzędnych.");

            log.debug("Pobranie jednostki organizacyjnej po symbolu: " + ouSymbol);
            OrganizationalUnitFinder ouf = FinderFactory.getOrganizationalUnitFinder();
            // Only units returned directly by getSubOus are added; their own sub-units are not
            // searched.
            OrganizationalUnit ou = ouf.findBySymbol(ouSymbol, new String[]{"subOus"});
            if (ou == null) {
                throw new Exception("Problem z pobraniem jednostki organizacyjnej po symbolu == null.");
            }

            log.debug("Pobranie jednostek podrzędnych.");
            Set<OrganizationalUnit> subOus = ou.getSubOus();

            for (OrganizationalUnit subOu : subOus) {
                ouSymbols.add(subOu.getSymbol());
            }

            log.debug("Wszystkie jednostki do wyszukania pracowników: " + ouSymbols.toString());
        }

        // The TreeSet drops users found in more than one unit and orders the result by last name,
        // first name, then login.
        Set<User> result = new TreeSet<User>(new UserComparator());

        for (String ouSymbolToFind : ouSymbols) {

            DetachedCriteria criteria = DetachedCriteria.forClass(User.class);

            // Both conditions go through the same position alias, so a user matches only when one
            // position both holds the role and sits in the unit. A role on one position and the
            // unit on another does not count. createAlias joins are inner, so users without
            // positions never match.
            criteria.createAlias("positions", "p");
            criteria.createAlias("p.organizationalUnit", "ou");
            criteria.createAlias("p.roles", "r");

            Map<String, String> conditions = new HashMap<String, String>();
            conditions.put("ou.symbol", ouSymbolToFind);
            conditions.put("r.roleId", roleId);
            criteria.add(Restrictions.allEq(conditions));

            UserFinder uf = FinderFactory.getUserFinder();
            List<User> users = uf.findByCriteria(criteria);

            result.addAll(users);

            log.debug("Liczba znalezionych pracowników z jednostki " + ouSymbolToFind + " to: " + users.size());
        }

        log.debug("Liczba znalezionych pracowników: " + result.size());

        return new ArrayList<User>(result);
    }

    /**
     * Pomocnicza klasa do pobrania użytkowników ze zbioru jednoznacznego z uwzględnieniem atrybutów pracownika (nie posada).
     */
    static class UserComparator implements Comparator<User> {
        @Override
        public int compare(User user1, User user2) {
            // Names are joined with a space before comparing. The login tie-break keeps two
            // different users with the same name from being merged by the TreeSet.
            int cmp = (user1.getLastName() + " " + user1.getFirstName()).compareTo(user2.getLastName() + " " + user2.getFirstName());
            return cmp != 0 ? cmp : user1.getUserName().compareTo(user2.getUserName());
        }
    }

    /**
     * Wyznaczenie wykonawcy.
     *
     * @param roleId
     * @param activityContextMap
     * @param processContextMap
     * @throws Exception
     */
    public static void setProperAssignment(String roleId, Map<String, Object> activityContextMap, Map<String, Object> processContextMap) throws Exception {
        log.debug("Wyznaczenie wykonawców pierwszego etapu.");
        // symbol_spolki must be set and non-blank in the process context, or the lookup below
        // throws. Only users directly in that unit are taken, not users in its sub-units.
        String companySymbol = (String) processContextMap.get("symbol_spolki");
        log.debug("symbol_spolki=" + companySymbol);

        List<User> users = getUsersWithRoleFromOu(roleId, companySymbol);
        List<String> logins = new ArrayList<String>();
        for (User user : users) {
            logins.add(user.getUserName());
        }

        // With no matching users the task goes to "administrator"; otherwise all logins are joined
        // with ";".
        String newAssignment = "administrator";
        if (logins.size() > 0) {
            newAssignment = StringUtils.join(logins, ";");
        }
        log.debug("Ustawienie zmiennej wyk_pierwsz_et na:" + newAssignment);
        // Written to both contexts so the activity and the process see the same assignee list.
        activityContextMap.put("wyk_pierwsz_et", newAssignment);
        processContextMap.put("wyk_pierwsz_et", newAssignment);
    }


    /**
     * Sprawdzanie czy kod kreskowy jednoznaczny w ramach systemu.
     *
     * @param barcode
     * @param processId
     * @param queryName
     * @return
     * @throws Exception
     */
    public static boolean isBarcodeIsUnique(String barcode, String processId, String queryName) throws Exception {
        return isBarcodeIsUnique(FinderFactory.getSQLFinder(), barcode, processId, queryName);
    }

    /**
     * Sprawdzanie czy kod kreskowy jednoznaczny w ramach systemu.
     *
     * @param sqlFinder
     * @param barcode
     * @param processId
     * @param queryName
     * @return
     * @throws Exception
     */
    public static boolean isBarcodeIsUnique(SQLFinder sqlFinder, String barcode, String processId, String queryName) throws Exception {
        log.debug("Sprawdzenie czy kod kreskowy jest unikatowy.");

        // This calls Tools.getQueryFromDB, not the method in this class. The stored query must
        // accept the named parameters barcode and processId, and any returned row marks the code
        // as a duplicate.
        String isBarcodeUniqueQuery = Tools.getQueryFromDB(sqlFinder, queryName);
        // A blank query text skips the check and reports the code as unique.
        if (StringUtils.isNotBlank(isBarcodeUniqueQuery)) {
            SQLBuilder getQueryBuilder = new SQLBuilder(isBarcodeUniqueQuery);
            getQueryBuilder.setParameter("barcode", barcode);
            getQueryBuilder.setParameter("processId", processId);
            List<Map<String, Object>> queryResults = sqlFinder.find(getQueryBuilder);

            log.debug("Liczba wyników zapytania: " + queryResults.size());

            if (queryResults.size() > 0) {
                log.debug("Kod kreskowy: " + barcode + " jest duplikatem.");
                return false;
            }
        }
        log.debug("Kod kreskowy jest unikatowy.");

        return true;
    }

}
