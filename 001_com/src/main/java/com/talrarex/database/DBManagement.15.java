package com.talrarex.database;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.CoreTools;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;
import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.Tools;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueResultException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class DBManagement {
    public static Logger log = Logger.getLogger(DBManagement.class);
    /**
     * Format wyświetlania daty
     */
    @Deprecated
    public static String CONST_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Format wyświetlania daty (bez godziny)
     */
    @Deprecated
    public static String CONST_ONLYDATEFORMAT = "yyyy-MM-dd";

    public int getSizeSearchLink(VariableListForm variableListForm[], String sUserName, String sDateStartFrom, String sDateStartTo, ArrayList<String> alSearchedDocClasses) {
        int iCount = 0;
        HashMap hmDocClassMap = new HashMap();
        String linkId = "";
        if (variableListForm.length > 0) {

            if (variableListForm[0].VarName.compareToIgnoreCase("linkId") == 0) {
                linkId = variableListForm[0].VarValue;
                // wyciągam te dokumenty, które mają wspólny atrybut, a następnie będę po nich szukał
                for (int i = 1; i < variableListForm.length; i++) {
                    if (variableListForm[i].VarID == null) {
                        break;
                    }
                    String linkIndexId = variableListForm[i].VarID;
                    ArrayList alConnections = getLinkConnectionByLinkIndex(linkIndexId);

                    // iteruję po wcześniej wybranych dokumentach,
                    // chcę pobrać id klasy dokumentu - będę odpytywał tabelę 
                    // z dokumentami tej klasy po atrybutach
                    for (int j = 0; j < alConnections.size(); j++) {
                        LinkConnectionTable linkConnectionTable = (LinkConnectionTable) alConnections.get(j);
                        // jeśli nie mam tablicy wspułzielonych klas, to dodaję
                        // jeśli klasa dokuemntu jest na liście wspołużytkowanych kas, również ją dodaję
                        if (alSearchedDocClasses == null
                                || alSearchedDocClasses.contains(linkConnectionTable.getDocClassId().toString())) {
                            if (hmDocClassMap.containsKey(linkConnectionTable.getDocClassId())) {

                                Vector vDocClassIndecies = (Vector) hmDocClassMap.get(linkConnectionTable.getDocClassId());
                                vDocClassIndecies.add(linkConnectionTable.getIndexId());

                            } else {

                                Vector vDocClassIndecies = new Vector();
                                vDocClassIndecies.add(linkConnectionTable.getIndexId());
                                hmDocClassMap.put(linkConnectionTable.getDocClassId(), vDocClassIndecies);

                            }
                        }
                    }
                }

                String sColumnNamePrefix = "idx000";
                String sIndecesTablePrefix = "pm_idx000";
                SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
                SimpleDateFormat sdfsmall = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);

                // zliczam dokumenty ze wszystkich powiązanych klas (UNION zapytań dla każdej klasy)
                String sQuerry = "SELECT count(*) AS count FROM (";

                Object aObj[] = hmDocClassMap.keySet().toArray();
                for (int y = 0; y < aObj.length; y++) {
                    if (y != 0) {
                        sQuerry += " UNION ";
                    }

                    Long LDocClassName = (Long) aObj[y];
                    String sIndecesTable = sIndecesTablePrefix + LDocClassName.toString();
                    sQuerry += "select " + sIndecesTable + ".id , fileid from " + sIndecesTable + ", pm_files where pm_files.id = fileid ";
                    Vector vDocClassIndecies = (Vector) hmDocClassMap.get(LDocClassName);

                    if (sDateStartFrom.compareTo("") != 0) {
                        sDateStartFrom = Tools.FormatDateString(sDateStartFrom);
                        long time = Date.parse(sDateStartFrom);
                        String data = sdf.format(new Date(time));
                        sQuerry = sQuerry + "and pm_files.file_date >= '" + data + "'";
                    }
                    if (sDateStartTo.compareTo("") != 0) {
                        sDateStartTo = Tools.FormatDateString(sDateStartTo);
                        long time = Date.parse(sDateStartTo);
                        String data = sdf.format(new Date(time));
                        sQuerry = sQuerry + "and pm_files.file_date <= '" + data + "'";
                    }

                    for (int i = 1; i < variableListForm.length; i++) {
                        String sName = variableListForm[i].getVarName();
                        String sValue = variableListForm[i].getVarValue();
                        String sType = variableListForm[i].getVarType();
                        if (sName == null || sType == null) {
                            break;
                        }
                        if (vDocClassIndecies.size() < i) {
                            break;
                        }
                        String indexId = ((Long) (Long) vDocClassIndecies.get(i - 1)).toString();

                        if ((sValue == null) || (sValue.compareTo("") == 0)) {
                            continue;
                        }

                        if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                            sQuerry = Tools.CreatWhereStatement(sQuerry, sColumnNamePrefix + indexId, sValue, true);
                        }

                        if ((sType.compareToIgnoreCase("integer") == 0) || (sType.compareToIgnoreCase("float") == 0) || (sType.compareToIgnoreCase("date") == 0)) {
                            if (sType.compareToIgnoreCase("float") == 0) {
                                sValue = sValue.replace(",", ".");
                            }
                            String sOperator = variableListForm[i].VarOperator;
                            if (Tools.isNullOrEmpty(sOperator)) {
                                sOperator = "=";
                            }
                            sQuerry += " and " + sColumnNamePrefix + indexId + " " + sOperator + " '" + sValue + "' ";
                        }
                    }

                    sQuerry = Authorization.GetDocClassConditionProtection(sQuerry, sUserName, LDocClassName.toString());
                }
                sQuerry += " ) sel1 ";

                Connection con = DBManagement.ConnectToDB();
                Statement st = null;
                try {
                    if (!con.isClosed()) {

                        Long LDocClassName = (Long) aObj[0];
                        Vector vDocClassIndecies = (Vector) hmDocClassMap.get(LDocClassName);

                        st = con.createStatement();
                        ResultSet rs = null;

                        log.debug("Querry: " + sQuerry);
                        rs = ExecuteQuery(sQuerry, st);

                        while (rs.next()) {
                            iCount += rs.getInt("count");
                        }
                        log.debug("Count:" + iCount);
                        log.debug("End Querry");
                    }

                } catch (Exception e) {
                    log.debug("Exception: " + e.getMessage());
                } finally {
                    if (st != null) {
                        try {
                            st.close();
                        } catch (SQLException sqle) {
                            log.error(sqle.getMessage(), sqle);
                        }
                    }
                    DBManagement.CloseConnection(con);
                }

            }
        }
        return iCount;
    }

    /**
     * Zapisuje indeksy w nowej transakcji Shark.
     * Zobacz {@link #SaveIndeciesToDB(org.enhydra.shark.api.SharkTransaction, HashMap, com.talrarex.database.DocClassTable, long)}
     */
    public static long SaveIndeciesToDB(HashMap hmIndecies, DocClassTable docClassTable, long fileId) {

        SharkTransaction sharkTransaction = null;
        try {
            sharkTransaction = Shark.getInstance().createTransaction();
            long result = SaveIndeciesToDB(sharkTransaction, hmIndecies, docClassTable, fileId);
            sharkTransaction.commit();
            return result;
        } catch (Throwable throwable) {
            log.error(throwable.getMessage(), throwable);
            try {
                Shark.getInstance().emptyCaches(sharkTransaction);
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
            }
            try {
                sharkTransaction.rollback();
            } catch (Exception re) {
                log.error(re.getMessage(), re);
            }
        } finally {
            try {
                Shark.getInstance().unlockProcesses(sharkTransaction);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }

            try {
                sharkTransaction.release();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        return 0L;
    }

    public static long SaveIndeciesToDB(SharkTransaction sharkTransaction, HashMap<String, Object> hmIndecies, DocClassTable docClassTable, long fileId) throws Exception {
    	return CoreTools.SaveIndeciesToDB(sharkTransaction, hmIndecies, docClassTable, fileId);
    }

    /**
     * @deprecated Use {@link com.valdador.pwfl.database.sequence.SequenceUtils#getNextSequenceValue(String)}
     */
    @Deprecated
    public static long getNextSequenceValue(String sequenceName) {
        return SequenceUtils.getNextSequenceValue(sequenceName);
    }

    public static long getCurrentSequenceValue(String sequenceName) {
        Session session = null;
        Transaction transaction = null;

        Long currVal = 0L;

        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            SimpleQuery simpleQuery = new SimpleQuery(NativeDatabase.getImplementation().getSequenceExistsQuery(sequenceName));
            Object sequenceExists = simpleQuery.uniqueResult(session);
            if (sequenceExists == null) {
                simpleQuery = new SimpleQuery(NativeDatabase.getImplementation().getCreateSequenceQuery(sequenceName, 1, 1));
                simpleQuery.executeUpdate(session);

                transaction.commit();
                return 1;
            }

            Object[][] scalars = new Object[][] {{"currval", StandardBasicTypes.LONG}};
            simpleQuery = new SimpleQuery(NativeDatabase.getImplementation().getCurrentSequenceValueQuery(sequenceName), scalars);
            currVal = (Long) simpleQuery.uniqueResult(session);
            if (currVal == null) {
                currVal = new Long(0L);
            }
            transaction.commit();
            return currVal;
        } catch (HibernateException he) {
            log.error(he.getMessage(), he);

            try {
                transaction.rollback();
            } catch (HibernateException re) {
                log.error(re.getMessage(), re);
            }
        }
        return -1;
    }

    public static void resetSequenceValue(String sequenceName) {
        SimpleQuery simpleQuery = new SimpleQuery(NativeDatabase.getImplementation().getResetSequenceValueQuery(sequenceName));

        if (!NativeDatabase.getImplementation().isResetSequenceValueQueryAnUpdate()) {
            simpleQuery.list(-1, -1);
        } else {
            simpleQuery.executeUpdate();
        }
    }

    /**
     * Ustawia dokumentowi przekazanemu jako parametr pole expired na wartość 1
     * co oznacza że dokument jest przeterminowany.
     * @param dd - dokument który ma zostać uznany za przeterminowany
     */
    public static void markAsExpiredDocument(DocumentData dd) {
       StringBuilder query = new StringBuilder();
       long classId = dd.getLDocClassId();
       long docId = dd.getLDocumentId();
       query.append("update pm_idx000")
            .append(classId)
            .append(" set expired=1 where id=")
            .append(docId);
       log.debug("Zmieniam status dokumentu o id: "+docId+" na 'przedawniony'");
       Connection connection = null;
       PreparedStatement statement = null;
       try {
           connection = DBManagement.ConnectToDB();
           statement = connection.prepareStatement(query.toString());
           statement.executeUpdate();
       } catch (SQLException sqle) {
            log.error(sqle.getLocalizedMessage(), sqle);
       } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
       } finally {
           DBManagement.CloseConnection(connection);
       }
   }

    /**
     * Zapisuje indeksy dokumentu o podanym id w klasie dokumentów o podanym id.
     */
    public static boolean UpdateIndeciesToDB(HashMap<String, Object> hmIndecies, String sDocClassId, String sDocumentId) {
    	return CoreTools.UpdateIndeciesToDB(hmIndecies, sDocClassId, sDocumentId);
    }

    public DocumentData GetDocument(String sDocClassId, String sDocumentId) {
        return GetDocument(sDocClassId, sDocumentId, null);
    }

    public DocumentData GetDocument(String sDocClassId, String sDocumentId, String conditionQuery) {
        log.debug("GetDocument (" + sDocClassId + "," + sDocumentId + ")");
        DocumentData documentData = null;
        String sColumnNamePrefix = "idx000";
        String sIndecesTable = "pm_idx000" + sDocClassId;
        SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
        SimpleDateFormat sdfsmall = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        decimalFormatSymbols.setDecimalSeparator(PlusWorkflow.decimalSeparator);
        DecimalFormat decimalFormat = new DecimalFormat( "0.###################", decimalFormatSymbols );


        //pobieram atrybuty dla klasy
        ArrayList alIndecies = DBManagement.GetAllIndecies(sDocClassId);
        String sQuerry = "select " + sIndecesTable + ".id as idxid, pm_files.*, " + sIndecesTable + ".* from " + sIndecesTable + ", pm_files where pm_files.id = fileid and " + sIndecesTable + ".id = '" + sDocumentId + "'";
        if (StringUtils.isNotBlank(conditionQuery)) {
            sQuerry += conditionQuery;
        }

        Map<String, Type> scalars = new HashMap<>();
        scalars.put("idxid", StandardBasicTypes.LONG);
        scalars.put("fileid", StandardBasicTypes.LONG);
        scalars.put("expiretion_date", StandardBasicTypes.TIMESTAMP);
        scalars.put("expired", StandardBasicTypes.INTEGER);
        scalars.put("file_date", StandardBasicTypes.TIMESTAMP);
        //Uzupełniamy mapę typami dla poszczególnych indeksów
        for (int i = 0; i < alIndecies.size(); i++) {
            IndexTable indexTable = (IndexTable) alIndecies.get(i);
            String sName = indexTable.getId().toString();
            String sType = indexTable.getIndexType();
            if ((sName == null) || (sType == null)) {
                break;
            }

            if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.STRING);
            } else if (sType.compareToIgnoreCase("float") == 0) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.DOUBLE);
            } else if (sType.compareToIgnoreCase("integer") == 0) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.LONG);
            } else if ((sType.compareToIgnoreCase("date") == 0) || (sType.compareToIgnoreCase("dateTime") == 0)) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.TIMESTAMP);
            }
        }

        SimpleQuery simpleQuery = new SimpleQuery(sQuerry, scalars);
        //Pobieramy dokumenty
        List<Map<String, Object>> resultList = simpleQuery.list(-1, -1);

        if(resultList.size() > 1){
            throw new NonUniqueResultException(resultList.size());
        }
        if(resultList.isEmpty()){
            return null;
        }
        Map<String, Object> resultRow = resultList.get(0);

        //Tworzymy obiekt dokumentu
        long id = (Long) resultRow.get("idxid");
        long fileId = (Long) resultRow.get("fileid");
        int expired = (Integer) resultRow.get("expired");
        Date expiretionDate = (Date) resultRow.get("expiretion_date");
        String sExpiretionDate = (expiretionDate != null ? sdf.format(expiretionDate) : "");
        Date date = (Date) resultRow.get("file_date");
        String sDocumentDate = (date != null ? sdf.format(date) : "");

        documentData = new DocumentData(id, fileId, sExpiretionDate, sDocumentDate, expired);
        documentData.setLDocClassId(Long.valueOf(sDocClassId));

        //Uzupełniamy dane wartościami dla atrybutów dokumentu
        for (int i = 0; i < alIndecies.size(); i++) {
            IndexTable indexTable = (IndexTable) alIndecies.get(i);
            String sName = indexTable.getId().toString();
            String sType = indexTable.getIndexType();
            String sValue = "";
            if ((sName == null) || (sType == null)) {
                break;
            }

            Object value = resultRow.get(sColumnNamePrefix + sName);
            if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                sValue = (value != null ? (String) value : "");
            } else if (sType.compareToIgnoreCase("float") == 0) {
                sValue = (value != null ? decimalFormat.format(value) : "");
            } else if (sType.compareToIgnoreCase("integer") == 0) {
                sValue = (value != null ? ((Long) value).toString() : "");
            } else {
                if (sType.compareToIgnoreCase("date") == 0) {
                    sValue = (value != null ? sdfsmall.format((Date) value) : "");
                } else if (sType.compareToIgnoreCase("dateTime") == 0) {
                    sValue = (value != null ? sdf.format((Date) value) : "");
                }
            }

            IndexData indexData = new IndexData(new Long(sName), sValue);
            indexData.setName(indexTable.getIndexName());
            documentData.getAlIndecies().add(indexData);
        }
        return documentData;
    }

    /**
     * Pobiera z bazy danych nieprzeterminowane dokumenty danej klasy.
     * @param docClassTable - klasa dokumentowa z której chcemy pobrać dokumenty
     * @return lista nieprzeterminowanych dokumentów
     */
    @SuppressWarnings("unchecked")
    public static List<DocumentData> getNotExpiredDocuments(DocClassTable docClassTable) {

        long docClassId = docClassTable.getId();
        DocumentData documentData = null;

        String sColumnNamePrefix = "idx000";
        String sIndecesTable = "pm_idx000" + docClassTable.getId();
        SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
        SimpleDateFormat sdfsmall = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);

        //pobieram atrybuty do dokumentu
        ArrayList alIndecies = DBManagement.GetAllIndecies(String.valueOf(docClassId));
        String sQuerry = "select "+sIndecesTable+".id as idxid, "+sIndecesTable+".* from " + sIndecesTable + " where expired = 0";

        Map<String, Type> scalars = new HashMap<String, Type>();
        scalars.put("idxid", StandardBasicTypes.LONG);
        scalars.put("fileid", StandardBasicTypes.LONG);
        scalars.put("expiretion_date", StandardBasicTypes.TIMESTAMP);
        scalars.put("expired", StandardBasicTypes.INTEGER);
        //Uzupełniamy mapę typami dla poszczególnych indeksów
        for (int i = 0; i < alIndecies.size(); i++) {
            IndexTable indexTable = (IndexTable) alIndecies.get(i);
            String sName = indexTable.getId().toString();
            String sType = indexTable.getIndexType();
            if ((sName == null) || (sType == null)) {
                break;
            }

            if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.STRING);
            } else if (sType.compareToIgnoreCase("float") == 0) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.DOUBLE);
            } else if (sType.compareToIgnoreCase("integer") == 0) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.LONG);
            } else if ((sType.compareToIgnoreCase("date") == 0) || (sType.compareToIgnoreCase("dateTime") == 0)) {
                scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.TIMESTAMP);
            }
        }
        SimpleQuery simpleQuery = new SimpleQuery(sQuerry, scalars);
        //Pobieramy dokumenty
        List<Map<String, Object>> resultList = simpleQuery.list(-1, -1);

        List<DocumentData> ddList = new ArrayList<DocumentData>();

        for(Map<String, Object> resultRow : resultList) {

            //Tworzymy obiekt dokumentu
            long id = (Long) resultRow.get("idxid");
            long fileId = (Long) resultRow.get("fileid");
            Date expiretionDate = (Date) resultRow.get("expiretion_date");
            int expired = (Integer) resultRow.get("expired");
            String sExpiretionDate = (expiretionDate != null ? sdf.format(expiretionDate) : "");

            documentData = new DocumentData(id, fileId, sExpiretionDate, "", expired);
            documentData.setLDocClassId(docClassId);

            //Uzupełniamy dane wartościami dla atrybutów dokumentu
            for (int i = 0; i < alIndecies.size(); i++) {
                IndexTable indexTable = (IndexTable) alIndecies.get(i);
                String sName = indexTable.getId().toString();
                String sType = indexTable.getIndexType();
                String sValue = "";
                if ((sName == null) || (sType == null)) {
                    break;
                }

                Object value = resultRow.get(sColumnNamePrefix + sName);
                if ((sType.compareToIgnoreCase("string") == 0) || (sType.compareToIgnoreCase("list") == 0)) {
                    sValue = (value != null ? (String) value : "");
                } else if (sType.compareToIgnoreCase("float") == 0) {
                    sValue = (value != null ? ((Double) value).toString() : "");
                } else if (sType.compareToIgnoreCase("integer") == 0) {
                    sValue = (value != null ? ((Long) value).toString() : "");
                } else {
                    if (sType.compareToIgnoreCase("date") == 0) {
                        sValue = (value != null ? sdfsmall.format((Date) value) : "");
                    } else if (sType.compareToIgnoreCase("dateTime") == 0) {
                        sValue = (value != null ? sdf.format((Date) value) : "");
                    }
                }

                IndexData indexData = new IndexData(new Long(sName), sValue);
                indexData.setName(indexTable.getIndexName());
                documentData.getAlIndecies().add(indexData);
            }
            ddList.add(documentData);
        }
        return ddList;
    }

}
