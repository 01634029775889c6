/*
 * Static helpers that read and write process data and document-class data. Process variables go to
 * the process index table: SaveVariableValuesToDB merges the engine's process context with the
 * caller's changes, keeps only keys that are columns of that table, converts each value by its
 * JDBC column type through toColumnValue, and then updates or inserts one row per process.
 * Document indexes go to the columns idx000<index id> of pm_idx000<class>; indexColumns converts
 * them by the index's declared type through the same toColumnValue. Methods without a
 * SharkTransaction open one, call the transaction variant, and commit; on error they empty the
 * engine caches and roll back. Index and action definitions are read with HQL through list().
 */
package com.talrarex.util;

import com.talrarex.database.ActionTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.IndexTable;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivatedTime;
import com.valdador.pwfl.support.CustomService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.DataFields;
import org.enhydra.shark.xpdl.elements.ExtendedAttribute;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Podstawowe operacje na danych procesów i archiwum, którym Tools i DBManagement przekazują pracę:
 * zmienne procesu w tabeli indeksów procesu (pm_idx_&lt;definicja&gt;), indeksy dokumentów w tabeli klasy
 * (pm_idx000&lt;klasa&gt;), parsowanie wartości zmiennych.
 */
public class CoreTools {

    private static Logger log = Logger.getLogger(CoreTools.class);

    /** Atrybut rozszerzony zmiennej z wartością domyślną ustawianą przy tworzeniu procesu. */
    public static final String DEFAULT_VALUE_ATTRIBUTE = "DEFAULT_VALUE";

    /**
     * A document-class table is named with this prefix plus the class id, for example pm_idx0007
     * for class 7.
     */
    private static final String DOC_CLASS_TABLE_PREFIX = "pm_idx000";
    /**
     * An index column is named with this prefix plus the index id, for example idx00012 for index
     * 12.
     */
    private static final String INDEX_COLUMN_PREFIX = "idx000";

    private CoreTools() {
    }

    /** Dla wartości "indeks=zmienna&amp;..." zwraca mapę indeks -&gt; zmienna. */
    public static HashMap<String, String> getReverseMappingForAction(String sValues) {
        // Splits pairs on "&" and then on "=". A pair without a value, such as "3" or "3=", is
        // skipped, text after a second "=" is dropped, and a repeated key keeps its last value.
        // For example, "3=amount&4=date" gives {3=amount, 4=date}.
        HashMap<String, String> hmMapping = new HashMap<String, String>();
        if (StringUtils.isNotEmpty(sValues)) {
            for (String set : sValues.split("&")) {
                String[] sSet = set.split("=");
                if (sSet.length > 1) {
                    hmMapping.put(sSet[0], sSet[1]);
                }
            }
        }
        return hmMapping;
    }

    public static boolean SetDefaultVariablesForCreateProcess(final String sUserName, final WfProcess proc, final String sProcDefId,
            final org.enhydra.shark.xpdl.elements.Package pack) {
        SharkTransaction st = null;
        try {
            st = Shark.getInstance().createTransaction();
            // Runs in its own engine transaction. The inner method catches its own errors and
            // returns false, and that result is still committed; exceptions raised here, including
            // a failed commit, are logged and end in cache emptying, rollback and false.
            boolean result = SetDefaultVariablesForCreateProcess(st, sUserName, proc, sProcDefId, pack);
            st.commit();
            return result;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            if (st != null) {
                try {
                    Shark.getInstance().emptyCaches(st);
                    st.rollback();
                } catch (Exception re) {
                    log.error(re.getMessage(), re);
                }
            }
            return false;
        } finally {
            // Runs on every path; st is still null if createTransaction threw.
            SharkFunctions.ClearSharkTransaction(st);
        }
    }

    /**
     * Ustawia zmienne procesu, które mają atrybut DEFAULT_VALUE (znaczniki jak &lt;USERNAME&gt;, &lt;USEROUS&gt;,
     * znaczniki dat - zob. Tools.SetValuesForDefaults).
     */
    @SuppressWarnings("unchecked")
    public static boolean SetDefaultVariablesForCreateProcess(SharkTransaction st, String sUserName, WfProcess proc, String sProcDefId,
            org.enhydra.shark.xpdl.elements.Package pack) {
        try {
            WorkflowProcess wp = pack.getWorkflowProcess(sProcDefId);
            // A process definition that is not in the package gives false, with no changes made.
            if (wp == null) {
                return false;
            }
            Map<String, Object> context = proc.process_context(st);
            Map<String, Object> changes = new HashMap<String, Object>();
            DataFields dataFields = wp.getDataFields();
            for (int i = 0; i < dataFields.size(); i++) {
                DataField dataField = (DataField) dataFields.get(i);
                // Only data fields with a non-empty DEFAULT_VALUE attribute are set. The attribute
                // text is expanded for the user by Tools.SetValuesForDefaults, then converted
                // using the field's current context value and its definition.
                ExtendedAttribute ea = dataField.getExtendedAttributes().getFirstExtendedAttributeForName(DEFAULT_VALUE_ATTRIBUTE);
                if (ea == null || StringUtils.isEmpty(ea.getVValue())) {
                    continue;
                }
                String value = Tools.SetValuesForDefaults(ea.getVValue(), sUserName);
                changes.put(dataField.getId(), ParseUtils.SetObjectValue(context.get(dataField.getId()), value, dataField));
            }
            // All changes are written in one set_process_context call, which is skipped when no
            // field applies.
            if (!changes.isEmpty()) {
                proc.set_process_context(st, changes);
            }
            return true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Only a NumberFormatException means the text cannot be parsed. Null text throws a
     * NullPointerException to the caller, and a type that is not listed always counts as
     * parseable.
     */
    public static boolean isParseableToType(String sTest, Class<?> cType) throws NullPointerException {
        try {
            parseStringToObject(sTest, cType);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static Object parseStringToObject(String stringToParse, Class<?> cType) throws NumberFormatException, NullPointerException {
        // Numbers are parsed from the trimmed text, and the decimal types accept a comma as the
        // separator: " 3,5 " as Double gives 3.5. Any other type returns the original, untrimmed
        // string.
        String s = stringToParse.trim();
        if (cType == Long.class) {
            return Long.valueOf(s);
        } else if (cType == Integer.class) {
            return Integer.valueOf(s);
        } else if (cType == Short.class) {
            return Short.valueOf(s);
        } else if (cType == Byte.class) {
            return Byte.valueOf(s);
        } else if (cType == Double.class) {
            return Double.valueOf(s.replace(',', '.'));
        } else if (cType == Float.class) {
            return Float.valueOf(s.replace(',', '.'));
        } else if (cType == java.math.BigDecimal.class) {
            return new java.math.BigDecimal(s.replace(',', '.'));
        }
        return stringToParse;
    }

    /** Imię i nazwisko użytkownika (login, jeśli silnik go nie zna). */
    public static String GetRealUserName(String sUserName) {
        try {
            // A blank real name and any engine error both fall back to the login.
            String realName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(sUserName);
            return StringUtils.isNotBlank(realName) ? realName : sUserName;
        } catch (Exception e) {
            log.warn("Nie udalo sie pobrac imienia i nazwiska dla: " + sUserName + " " + e.getMessage());
            return sUserName;
        }
    }

    /** Wstawia do kontekstu wartość tekstową przekształconą do typu obecnej wartości zmiennej. */
    public static void putContextValue(Map<String, Object> map, String variableId, String variableValue) {
        // The current value in the map is passed as the type pattern, and the converted value
        // replaces it under the same key.
        map.put(variableId, ParseUtils.SetObjectValue(map.get(variableId), variableValue));
    }

    /** Bieżący czas: Date dla zmiennej typu DATETIME, inaczej tekst "HH:mm". */
    public static Object getCurrentTime(DataField dataField) {
        // A null field or any basic type other than DATETIME gets the time of day as text, for
        // example "14:05".
        if (dataField != null && "DATETIME".equalsIgnoreCase(ParseUtils.getBasicType(dataField))) {
            return new Date();
        }
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    /** Zapamiętuje czas przyjęcia zadania (istniejący wpis nadpisuje tylko gdy bUpdateExist). */
    public static boolean SaveAcceptedTime(String sActivityId, boolean bUpdateExist) {
        try {
            CustomService<ActivatedTime, Long> service = ServiceFactory.getCustomService(ActivatedTime.class, Long.class);
            // A missing record is created with the current time, while an existing one is updated
            // only when bUpdateExist is true; errors are logged and give false.
            ActivatedTime at = service.getByField("activityId", sActivityId);
            if (at == null) {
                at = new ActivatedTime();
                at.setActivityId(sActivityId);
                at.setActivatedTime(new Date());
                service.save(at);
            } else if (bUpdateExist) {
                at.setActivatedTime(new Date());
                service.update(at);
            }
            return true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }
    }

    public static boolean SaveVariableValuesToDB(HttpServletRequest request, WfActivity currentActivity, Map processContextMap) throws Exception {
        // Unlike the default-variables wrapper, this one rethrows errors after emptying the caches
        // and rolling back.
        SharkTransaction st = Shark.getInstance().createTransaction();
        try {
            boolean result = SaveVariableValuesToDB(st, request, currentActivity, processContextMap);
            st.commit();
            return result;
        } catch (Exception e) {
            Shark.getInstance().emptyCaches(st);
            st.rollback();
            throw e;
        } finally {
            SharkFunctions.ClearSharkTransaction(st);
        }
    }

    public static boolean SaveVariableValuesToDB(SharkTransaction ti, HttpServletRequest request, WfActivity currentActivity,
            Map processContextMap) throws Exception {
        // Finds the process that contains the activity and that process's package, then delegates
        // to the package variant.
        WfProcess wfProcess = currentActivity.container(ti);
        return SaveVariableValuesToDB(ti, SharkFunctions.getPackageManager().getPackageByWfProcess(ti, wfProcess), wfProcess,
                processContextMap);
    }

    /**
     * Zapisuje zmienne procesu (kontekst procesu nadpisany wartościami processContextMap) do tabeli indeksów
     * procesu: jeden wiersz na proces, kolumna na zmienną (tylko kolumny istniejące w tabeli).
     */
    @SuppressWarnings("unchecked")
    public static boolean SaveVariableValuesToDB(SharkTransaction ti, org.enhydra.shark.xpdl.elements.Package pack, WfProcess wfProcess,
            Map processContextMap) throws Exception {
        String processId = wfProcess.key(ti);
        String processDefId = SharkFunctions.getProcessDefId(ti, processId);
        DBManagement dbm = new DBManagement();
        String table = dbm.GetProcessTypesTable(processDefId);
        // Creates the table from the package definition when it is missing; if creation fails, the
        // save returns false.
        if (!HibernateUtil.tableExists(table) && !dbm.CreateIndecesTable(pack, processDefId, table)) {
            log.error("Brak tabeli indeksow procesu " + table);
            return false;
        }
        // Copies the context into a new map so that caller values override engine values only in
        // the copy; a null map means the context is used alone.
        Map<String, Object> values = new HashMap<String, Object>(wfProcess.process_context(ti));
        if (processContextMap != null) {
            values.putAll(processContextMap);
        }
        Connection con = null;
        try {
            con = DBManagement.ConnectToDB();
            Map<String, Integer> columns = getColumns(con, table);
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // Variable ids are matched to columns in lower case. The id and processid columns
                // are never written from variables, and variables without a matching column are
                // dropped.
                String column = entry.getKey().toLowerCase();
                if (columns.containsKey(column) && !"id".equals(column) && !"processid".equals(column)) {
                    row.put(column, toColumnValue(entry.getValue(), columns.get(column)));
                }
            }
            // Updates when the process already has a row and inserts otherwise. With nothing to
            // set, the existing row is left as it is, while an insert still writes processid
            // alone.
            if (exists(con, "select 1 from " + table + " where processid = ?", processId)) {
                if (row.isEmpty()) {
                    return true;
                }
                StringBuilder sql = new StringBuilder("update " + table + " set ");
                for (String column : row.keySet()) {
                    sql.append(column).append(" = ?, ");
                }
                // Removes the ", " left after the last assignment.
                sql.setLength(sql.length() - 2);
                sql.append(" where processid = ?");
                List<Object> params = new ArrayList<Object>(row.values());
                params.add(processId);
                execute(con, sql.toString(), params);
            } else {
                StringBuilder sql = new StringBuilder("insert into " + table + " (processid");
                StringBuilder marks = new StringBuilder("?");
                for (String column : row.keySet()) {
                    sql.append(", ").append(column);
                    marks.append(", ?");
                }
                sql.append(") values (").append(marks).append(")");
                List<Object> params = new ArrayList<Object>();
                params.add(processId);
                params.addAll(row.values());
                execute(con, sql.toString(), params);
            }
            return true;
        } finally {
            // Runs on every path, including when a statement fails and its exception propagates.
            DBManagement.CloseConnection(con);
        }
    }

    private static Map<String, Integer> getColumns(Connection con, String table) throws SQLException {
        Map<String, Integer> columns = new HashMap<String, Integer>();
        // "where 1 = 0" returns no rows but still yields the column metadata; names are
        // lower-cased to match the lower-cased variable ids.
        PreparedStatement ps = con.prepareStatement("select * from " + table + " where 1 = 0");
        try {
            ResultSetMetaData md = ps.executeQuery().getMetaData();
            for (int i = 1; i <= md.getColumnCount(); i++) {
                columns.put(md.getColumnName(i).toLowerCase(), md.getColumnType(i));
            }
        } finally {
            ps.close();
        }
        return columns;
    }

    private static boolean exists(Connection con, String sql, Object param) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            ps.setObject(1, param);
            ResultSet rs = ps.executeQuery();
            // True when the query returns at least one row.
            return rs.next();
        } finally {
            ps.close();
        }
    }

    private static void execute(Connection con, String sql, List<Object> params) throws SQLException {
        log.debug("Querry: " + sql);
        PreparedStatement ps = con.prepareStatement(sql);
        try {
            for (int i = 0; i < params.size(); i++) {
                // JDBC parameters are 1-based, so list element i binds to placeholder i + 1.
                ps.setObject(i + 1, params.get(i));
            }
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** Wartość zmiennej w postaci odpowiadającej typowi kolumny (java.sql.Types). */
    private static Object toColumnValue(Object value, int sqlType) {
        // A null value passes through as SQL null for every column type.
        if (value == null) {
            return null;
        }
        switch (sqlType) {
            case java.sql.Types.BIGINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
                // Integer columns take any Number truncated to a long, so 2.9 becomes 2; blank
                // text becomes null, and non-numeric text throws a NumberFormatException.
                if (value instanceof Number) {
                    return ((Number) value).longValue();
                }
                return StringUtils.isBlank(value.toString()) ? null : Long.valueOf(value.toString().trim());
            case java.sql.Types.DOUBLE:
            case java.sql.Types.FLOAT:
            case java.sql.Types.REAL:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.DECIMAL:
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                // Decimal columns read text with either a comma or a dot, so "12,5" gives 12.5.
                return StringUtils.isBlank(value.toString()) ? null : Double.valueOf(value.toString().trim().replace(',', '.'));
            case java.sql.Types.DATE:
            case java.sql.Types.TIMESTAMP:
                if (value instanceof Date) {
                    return new Timestamp(((Date) value).getTime());
                }
                // Text is parsed by ParseUtils.parseDate, and a null result is stored as null.
                Date parsed = StringUtils.isBlank(value.toString()) ? null : ParseUtils.parseDate(value.toString().trim());
                return parsed != null ? new Timestamp(parsed.getTime()) : null;
            case java.sql.Types.BOOLEAN:
            case java.sql.Types.BIT:
                // Any text other than "true", in any letter case, becomes false.
                return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
            default:
                // Other column types get text, with dates formatted in
                // DBManagement.CONST_DATEFORMAT.
                if (value instanceof Date) {
                    return new SimpleDateFormat(DBManagement.CONST_DATEFORMAT).format((Date) value);
                }
                return value.toString();
        }
    }

    /** Indeksy klasy dokumentów wg kolejności. */
    @SuppressWarnings("rawtypes")
    public static ArrayList GetAllIndecies(String docClassId) {
        // docClassId must be a decimal long, or Long.valueOf throws; the indexes come back ordered
        // by indexOrderId.
        return new ArrayList<IndexTable>(CoreTools.<IndexTable>list(
                "from IndexTable where docclassId = :docclassId order by indexOrderId", "docclassId", Long.valueOf(docClassId)));
    }

    public static IndexTable getIndex(String id) {
        List<IndexTable> indexes = list("from IndexTable where id = :id", "id", Long.valueOf(id));
        // Returns null when no index has that id, and the first row otherwise.
        return indexes.isEmpty() ? null : indexes.get(0);
    }

    /** Akcje klasy dokumentów. */
    public static ArrayList<ActionTable> GetAllActions(String docClassId) {
        return new ArrayList<ActionTable>(CoreTools.<ActionTable>list("from ActionTable where docclassId = :docclassId order by id",
                "docclassId", Long.valueOf(docClassId)));
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(String hql, String param, Object value) {
        Session session = null;
        Transaction tx = null;
        try {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            // Each call runs in its own transaction on HibernateUtil.getSession() and commits
            // before returning; on error it rolls back and rethrows.
            List<T> result = session.createQuery(hql).setParameter(param, value).list();
            tx.commit();
            return result;
        } catch (RuntimeException e) {
            log.error(e.getMessage(), e);
            if (tx != null) {
                tx.rollback();
            }
            throw e;
        }
    }

    /**
     * Zapisuje nowy dokument klasy docClassTable dla pliku fileId; klucze hmIndecies to identyfikatory indeksów.
     * Zwraca identyfikator dokumentu.
     */
    public static long SaveIndeciesToDB(SharkTransaction sharkTransaction, HashMap<String, Object> hmIndecies, DocClassTable docClassTable,
            long fileId) throws Exception {
        // The id is drawn from the class sequence first so that it can be both inserted and
        // returned. For class 7 with index 12 the statement is "insert into pm_idx0007 (id,
        // fileid, expired, idx00012) values (?, ?, 0, ?)".
        String table = DOC_CLASS_TABLE_PREFIX + docClassTable.getId();
        Map<String, Object> row = indexColumns(hmIndecies, String.valueOf(docClassTable.getId()));
        Connection con = null;
        try {
            con = DBManagement.ConnectToDB();
            long id;
            // Uses the <table>_id_seq sequence that
            // NativeDatabase.getCreateDocumentsClassTableQueries creates for the class table.
            PreparedStatement seq = con.prepareStatement("select nextval('" + table + "_id_seq')");
            try {
                ResultSet rs = seq.executeQuery();
                rs.next();
                id = rs.getLong(1);
            } finally {
                seq.close();
            }
            StringBuilder sql = new StringBuilder("insert into " + table + " (id, fileid, expired");
            StringBuilder marks = new StringBuilder("?, ?, 0");
            for (String column : row.keySet()) {
                sql.append(", ").append(column);
                marks.append(", ?");
            }
            sql.append(") values (").append(marks).append(")");
            List<Object> params = new ArrayList<Object>();
            params.add(id);
            params.add(fileId);
            params.addAll(row.values());
            execute(con, sql.toString(), params);
            return id;
        } finally {
            DBManagement.CloseConnection(con);
        }
    }

    /** Zmienia indeksy dokumentu sDocumentId klasy sDocClassId. */
    public static boolean UpdateIndeciesToDB(HashMap<String, Object> hmIndecies, String sDocClassId, String sDocumentId) {
        Map<String, Object> row = indexColumns(hmIndecies, sDocClassId);
        // With no matching index values, nothing is written and true is returned.
        if (row.isEmpty()) {
            return true;
        }
        StringBuilder sql = new StringBuilder("update " + DOC_CLASS_TABLE_PREFIX + sDocClassId + " set ");
        for (String column : row.keySet()) {
            sql.append(column).append(" = ?, ");
        }
        sql.setLength(sql.length() - 2);
        sql.append(" where id = ?");
        List<Object> params = new ArrayList<Object>(row.values());
        // A non-numeric sDocumentId throws here, outside the try, before any connection is opened.
        params.add(Long.valueOf(sDocumentId));
        Connection con = null;
        try {
            con = DBManagement.ConnectToDB();
            execute(con, sql.toString(), params);
            return true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        } finally {
            DBManagement.CloseConnection(con);
        }
    }

    /** Kolumny idx000&lt;id&gt; z wartościami przekształconymi wg typów indeksów klasy (klucze nieliczbowe pomijane). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> indexColumns(Map<String, Object> hmIndecies, String docClassId) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        if (hmIndecies == null) {
            return row;
        }
        // Loops over the class's index definitions, so map keys that match no index id are left
        // out, and columns follow indexOrderId.
        for (IndexTable index : (List<IndexTable>) GetAllIndecies(docClassId)) {
            String key = String.valueOf(index.getId());
            if (!hmIndecies.containsKey(key)) {
                continue;
            }
            Object value = hmIndecies.get(key);
            // A null type counts as string. "float" maps to DOUBLE, "integer" to BIGINT, "date"
            // and "dateTime" to TIMESTAMP, and anything else to VARCHAR; for example, "42" for an
            // integer index becomes 42L.
            String type = index.getIndexType() != null ? index.getIndexType() : "string";
            int sqlType;
            if (type.equalsIgnoreCase("float")) {
                sqlType = java.sql.Types.DOUBLE;
            } else if (type.equalsIgnoreCase("integer")) {
                sqlType = java.sql.Types.BIGINT;
            } else if (type.equalsIgnoreCase("date") || type.equalsIgnoreCase("dateTime")) {
                sqlType = java.sql.Types.TIMESTAMP;
            } else {
                sqlType = java.sql.Types.VARCHAR;
            }
            row.put(INDEX_COLUMN_PREFIX + key, toColumnValue(value, sqlType));
        }
        return row;
    }

    /** Dokument klasy sDocClassId dla pliku sFileId (null, jeśli plik nie ma dokumentu w tej klasie). */
    public static DocumentData GetDocumentByFileId(String sDocClassId, String sFileId) {
        Connection con = null;
        try {
            con = DBManagement.ConnectToDB();
            // Only the first matching row is used.
            PreparedStatement ps = con.prepareStatement("select id from " + DOC_CLASS_TABLE_PREFIX + sDocClassId + " where fileid = ?");
            try {
                ps.setLong(1, Long.parseLong(sFileId));
                ResultSet rs = ps.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                String documentId = rs.getString(1);
                // The connection is closed and set to null before GetDocument, so the finally
                // block receives null instead of the same connection a second time.
                DBManagement.CloseConnection(con);
                con = null;
                return new DBManagement().GetDocument(sDocClassId, documentId);
            } finally {
                ps.close();
            }
        } catch (Exception e) {
            // Any error, including a non-numeric sFileId, is logged and gives null.
            log.error(e.getMessage(), e);
            return null;
        } finally {
            DBManagement.CloseConnection(con);
        }
    }

    /**
     * Nazwa procesu do wyświetlenia: w nazwie instancji znacznik process_name_mask zastąpiony tłumaczeniem maski,
     * inaczej przetłumaczona nazwa definicji procesu.
     */
    public static String getProcessName(I18Nxpdl xpdl, String processName, String processDefId) {
        String packageId = SharkFunctions.getPackageManager().getPackageIdByProcessDefinitionId(processDefId);
        // A name that contains the literal text process_name_mask has it replaced by the
        // translated mask of the process, so "Invoice process_name_mask" with mask text "No. 5"
        // gives "Invoice No. 5"; otherwise the translated definition name is returned.
        if (processName != null && processName.contains("process_name_mask")) {
            String mainPart = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forProcessNameMask().getKey());
            return processName.replace("process_name_mask", mainPart);
        }
        return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).getKey());
    }
}
