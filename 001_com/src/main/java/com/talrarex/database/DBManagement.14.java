package com.talrarex.database;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;
import com.talrarex.util.PlusWorkflow;
import com.talrarex.util.Tools;
import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.springframework.context.i18n.LocaleContextHolder;

@SuppressWarnings({"deprecation"})
public class DBManagement {

    @Deprecated
    public static String CONST_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
    @Deprecated
    public static String CONST_ONLYDATEFORMAT = "yyyy-MM-dd";

    public ArrayList SearchLink(
            VariableListForm[] variableListForm,
            String sUserName, String sDateStartFrom,
            String sDateStartTo, int limit, int offset, int iSortOrderType, int iSortColumnNr,
            ArrayList<String> alSearchedDocClasses, boolean showDate) {

        int sum = 0;

        ArrayList alDocuments = new ArrayList();

        //get docClass and list of indecies which should be shown in search result
        HashMap hmDocClassMap = new HashMap();
        HashMap<String, String> hmShowIndicesMap = new HashMap<>();

        String linkId = "";
        if (variableListForm.length > 0) {
            if (variableListForm[0].VarName.compareToIgnoreCase("linkId") == 0) {
                linkId = variableListForm[0].VarValue;

                //count duplicated indecies aliases
                Map<Long, AtomicInteger> duplicatedAliasses = new HashMap<>();

                for (int i = 1; i < variableListForm.length; i++) {//link id is variableListForm[0] so we skip it
                    if (variableListForm[i].VarID == null) {
                        break;
                    }

                    if ((variableListForm[i].VarShow != null && variableListForm[i].VarShow.compareToIgnoreCase("on") == 0)
                            || !Tools.isNullOrEmpty(variableListForm[i].VarValue)) {
                        String linkIndexId = variableListForm[i].VarID;

                        ArrayList alConnections = getLinkConnectionByLinkIndex(linkIndexId);
                        LinkConnectionTable linkConnectionTable;

                        for (int j = 0; j < alConnections.size(); j++) {
                            linkConnectionTable = ((LinkConnectionTable) alConnections.get(j));

                            if (alSearchedDocClasses == null ||
                                    alSearchedDocClasses.contains(linkConnectionTable.getDocClassId().toString())) { //docclass is searched
                                if (hmDocClassMap.containsKey(linkConnectionTable.getDocClassId())) {
                                    Vector vDocClassIndecies = (Vector) hmDocClassMap.get(linkConnectionTable.getDocClassId());

                                    if (vDocClassIndecies.contains(linkConnectionTable.getIndexId())) { //index duplication - new aliasses are needed
                                        duplicatedAliasses.put(linkConnectionTable.getIndexId(), new AtomicInteger());
                                    }
                                    vDocClassIndecies.add(linkConnectionTable.getIndexId());
                                } else {
                                    Vector vDocClassIndecies = new Vector();
                                    vDocClassIndecies.add(linkConnectionTable.getIndexId());
                                    hmDocClassMap.put(linkConnectionTable.getDocClassId(), vDocClassIndecies);
                                }

                                //mark if index should be shown in doc class
                                if (variableListForm[i].VarShow != null && variableListForm[i].VarShow.compareToIgnoreCase("on") == 0) {
                                    hmShowIndicesMap.put(linkConnectionTable.getIndexId().toString(), "TRUE");
                                } else {
                                    hmShowIndicesMap.put(linkConnectionTable.getIndexId().toString(), "FALSE");
                                }
                            }
                        }
                    }
                }


                int iShownVar = 0;
                String sSortIndexId = "";
                boolean bSortDone = false;

                String sColumnNamePrefix = "idx000";
                String sIndecesTablePrefix = "pm_idx000";

                SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
                SimpleDateFormat sdfsmall = new SimpleDateFormat(CONST_ONLYDATEFORMAT);

                String sQuerry = "";
                //if hmDocClassMap is empty - add searched doc classes to hmDocClassMap
                if (hmDocClassMap.isEmpty()) {
                    for (String docClassId : alSearchedDocClasses) {
                        hmDocClassMap.put(Long.valueOf(docClassId), new Vector());
                    }
                }

                //for every doc class add part of UNION querry
                Object[] aObj = hmDocClassMap.keySet().toArray();
                int iUsedIndexNo = 0;
                for (int y = 0; y < aObj.length; y++) {

                    //check access
                    Connection connection = null;
                    Long LDocClassName = null;
                    try {
                        connection = DBManagement.ConnectToDB();

                        LDocClassName = (Long) aObj[y];
                        int iConection = Authorization.CheckRight("System.Archive.DocClasses." + LDocClassName.toString(),
                                sUserName, false, connection);
                        if (iConection == 0 || iConection == 1) {

                            if (sQuerry.compareToIgnoreCase("") != 0)
                                sQuerry += " UNION ";
                            String sIndecesTable = sIndecesTablePrefix + LDocClassName.toString();
                            sQuerry += "select pm_docclasses.docclassorderid, " + sIndecesTable + ".id as idxid, fileid, expiretion_date, file_date, expired, ";

                            sQuerry += " '" + LDocClassName.toString() + "' as docClassId ,";

                            //get all showed indecies
                            Vector vDocClassIndecies = ((Vector) hmDocClassMap.get(LDocClassName));

                            for (int z = 0; z < vDocClassIndecies.size(); z++) {
                                Long indexIdLong = (Long) vDocClassIndecies.get(z);
                                String indexId = indexIdLong.toString();
                                if ((((String) hmShowIndicesMap.get(indexId)).compareTo("TRUE")) == 0) {
                                    String sColumnName = sColumnNamePrefix + indexId;

                                    //if index is duplicated create new alias for its column (eg. table1.idx0052 as idx0052_1)

                                    if (duplicatedAliasses.containsKey(indexIdLong)) {
                                        String alias = sColumnName + "_" + duplicatedAliasses.get(indexIdLong).getAndIncrement();
                                        sColumnName = sColumnName + " as " + alias;
                                    }

                                    sQuerry += sColumnName;

                                    if (z != (vDocClassIndecies.size() - 1)) {
                                        sQuerry += " , ";
                                    }
                                }
                            }

                            sQuerry = sQuerry.trim();

                            if (sQuerry.endsWith(",")) {
                                sQuerry = sQuerry.substring(0, sQuerry.length() - 1);
                            }

                            sQuerry += " from " + sIndecesTable + ", pm_files, pm_docclasses where pm_files.id = fileid and pm_docclasses.id = " + LDocClassName + " ";

                            if (sDateStartFrom.compareTo("") != 0) {
                                sDateStartFrom = Tools.FormatDateString(sDateStartFrom);
                                long time = Date.parse(sDateStartFrom);
                                String data = sdf.format(new java.util.Date(time));
                                sQuerry += "and pm_files.file_date >= '" + data + "'";
                            }
                            if (sDateStartTo.compareTo("") != 0) {
                                sDateStartTo = Tools.FormatDateString(sDateStartTo);
                                long time = Date.parse(sDateStartTo);
                                String data = sdf.format(new java.util.Date(time));
                                sQuerry += "and pm_files.file_date <= '" + data + "'";
                            }

                            iUsedIndexNo = 0;
                            for (int i = 1; i < variableListForm.length; i++) {

                                String sName = variableListForm[i].getVarName(),
                                        sValue = variableListForm[i].getVarValue(), //value
                                        sType = variableListForm[i].getVarType(); //index type
                                /*
                                 * dla kazdej klasy dopisuje tylko czesc indeksow, ale potrzebuje
                                 * powiazac comboboxy z cechami ktore wyszukiwalen linkow,
                                 * wiec id kolejnego indeksu jest sateowane
                                 */
                                if (sName == null || sType == null || (iUsedIndexNo + 1) > vDocClassIndecies.size())
                                    break;

                                String indexId = (((Long) vDocClassIndecies.get(iUsedIndexNo))).toString();

                                //dopisuje tylko jak wartosc nie jest pusta
                                if (sValue != null && sValue.compareTo("") != 0) {
                                    if (sType.compareToIgnoreCase("string") == 0
                                            || sType.compareToIgnoreCase("list") == 0) {
                                        sValue = sValue.replaceAll("\\\\", "\\\\\\\\"); // escape backslashes ( \ = \\ )
                                        sQuerry = Tools.CreatWhereStatement(sQuerry, (sColumnNamePrefix + indexId), sValue, true);
                                    }

                                    if (sType.compareToIgnoreCase("integer") == 0
                                            || sType.compareToIgnoreCase("float") == 0
                                            || sType.compareToIgnoreCase("date") == 0
                                            || sType.compareToIgnoreCase("dateTime") == 0) {
                                        if (sType.compareToIgnoreCase("float") == 0) {
                                            sValue = sValue.replace(",", ".");
                                        }
                                        String sOperator = variableListForm[i].VarOperator;
                                        if (Tools.isNullOrEmpty(sOperator)) {
                                            sOperator = "=";
                                        }

                                        sQuerry += " and " + sColumnNamePrefix + indexId + " " + sOperator + " " + "'" + sValue.replace("'", "''") + "' ";
                                    }
                                    iUsedIndexNo++; //increment only if value is non empty string
                                }

                                //if index should be order by but is also "emptyshown"
                                String sShow = variableListForm[i].getVarShow();
                                if (sName == null || sType == null)
                                    break;
                                if (sShow != null && sShow.compareToIgnoreCase("on") == 0) {
                                    if (Tools.isNullOrEmpty(sValue)) {
                                        iUsedIndexNo++;
                                    }
                                }

                                //sortowanie
                                if (!bSortDone) {
                                    if ((sShow != null && sShow.compareToIgnoreCase("on") == 0)) {
                                        if (iShownVar == (iSortColumnNr - 3)) {
                                            sSortIndexId = indexId;
                                            bSortDone = true;
                                        }

                                        iShownVar++;
                                    }
                                }
                            }
                        }

                    } finally {
                        DBManagement.CloseConnection(connection);
                    }

                    sQuerry = Authorization.GetDocClassConditionProtection(sQuerry, sUserName, LDocClassName.toString());
                }

                String sOrderBy = "ORDER BY docclassorderid, file_date";
                if (iSortOrderType != 0) {
                    if (iSortColumnNr == 2) {//iSortColumnNr == 2 is name column
                        sOrderBy = " ORDER BY docClassId ";
                    } else if (iSortColumnNr == (iUsedIndexNo + 3) && showDate) {
                        sOrderBy = " ORDER BY file_date";
                    } else {
                        sOrderBy = " ORDER BY " + sColumnNamePrefix + sSortIndexId;
                    }
                    if (iSortOrderType == 2) {//ascending order
                        sOrderBy += " ASC ";
                    } else if (iSortOrderType == 1) {//descending order
                        sOrderBy += " DESC ";
                    }
                }

                switch (HibernateUtil.getDatabaseVendor()) {
                    case Oracle10g:
                        sQuerry = "select * from ( " + sQuerry + " ) " + sOrderBy; //oracle sorting
                        break;
                    default:
                        sQuerry += sOrderBy;
                        break;
                }

                Long LDocClassName = (Long) aObj[0];
                Vector vDocClassIndecies = ((Vector) hmDocClassMap.get(LDocClassName));

                //creating list of indexData
                for (AtomicInteger counter : duplicatedAliasses.values()) {
                    counter.set(0);
                }

                Map<String, Type> scalars = new HashMap<>();
                scalars.put("idxid", StandardBasicTypes.LONG);
                scalars.put("fileid", StandardBasicTypes.LONG);
                scalars.put("expired", StandardBasicTypes.INTEGER);
                scalars.put("expiretion_date", StandardBasicTypes.TIMESTAMP);
                scalars.put("file_date", StandardBasicTypes.TIMESTAMP);
                scalars.put("docClassId", StandardBasicTypes.STRING);

                iShownVar = 0;
                for (int i = 1; i < variableListForm.length; i++) { //first index is link id so skip it
                    String sName = variableListForm[i].getVarName(),
                            sType = variableListForm[i].getVarType();
                    if (sName == null || sType == null)
                        break;
                    if (variableListForm[i].VarShow != null && variableListForm[i].VarShow.compareToIgnoreCase("on") == 0) {

                        if (vDocClassIndecies.size() > iShownVar) {
                            Long indexIdLong = (Long) vDocClassIndecies.get(iShownVar++);
                            String indexId = indexIdLong.toString();
                            if ((((String) hmShowIndicesMap.get(indexId)).compareTo("TRUE") == 0)) {
                                String columnName = sColumnNamePrefix + indexId;
                                if (duplicatedAliasses.containsKey(indexIdLong)) {
                                    columnName = columnName + "_" + duplicatedAliasses.get(indexIdLong).getAndIncrement();
                                }
                                if (sType.compareToIgnoreCase("string") == 0 || sType.compareToIgnoreCase("list") == 0) {
                                    scalars.put(columnName, StandardBasicTypes.STRING);
                                } else if (sType.compareToIgnoreCase("float") == 0) {
                                    scalars.put(columnName, StandardBasicTypes.DOUBLE);
                                } else if (sType.compareToIgnoreCase("integer") == 0) {
                                    scalars.put(columnName, StandardBasicTypes.LONG);
                                } else if (sType.compareToIgnoreCase("date") == 0 || sType.compareToIgnoreCase("dateTime") == 0) {
                                    scalars.put(columnName, StandardBasicTypes.TIMESTAMP);
                                }
                            }
                        }
                    } else if (!Tools.isNullOrEmpty(variableListForm[i].VarValue)) {
                        iShownVar++;
                    }
                }

                for (AtomicInteger counter : duplicatedAliasses.values()) {
                    counter.set(0);
                }

                SimpleQuery simpleQuery = new SimpleQuery(sQuerry, scalars);
                List<Map<String, Object>> resultList = simpleQuery.list(offset, limit);

                I18NCustom i18nCustom = new I18NCustom(LocaleContextHolder.getLocale());

                for (Map<String, Object> resultRow : resultList) {
                    //fill general fields
                    long id = (Long) resultRow.get("idxid");
                    long fileId = (Long) resultRow.get("fileid");
                    Integer iTmp = (Integer) resultRow.get("expired");
                    int expired = 0;
                    if (iTmp != null) {
                        expired = iTmp.intValue();
                    }

                    String sDocClassId = (String) resultRow.get("docClassId");
                    Date expiretionDate = (Date) resultRow.get("expiretion_date");
                    String sExpiretionDate = expiretionDate != null ? sdf.format(expiretionDate) : "";
                    Date date = (Date) resultRow.get("file_date");
                    String sDocumentDate = date != null ? sdf.format(date) : "";

                    DocumentData documentData = new DocumentData(id, fileId, sExpiretionDate, sDocumentDate, expired);
                    documentData.setLDocClassId(new Long(sDocClassId));
                    documentData.setDocClassViewName(i18nCustom.getString(documentData.getLDocClassName()));

                    //fill indecies
                    iShownVar = 0;
                    for (int i = 1; i < variableListForm.length; i++) { //first index is link id so skip it
                        String sName = variableListForm[i].getVarName(), sType = variableListForm[i].getVarType();
                        IndexData indexData = null;
                        String sValue = "";
                        boolean bAddIndex = true;
                        if (sName == null || sType == null)
                            break;

                        if (variableListForm[i].VarShow != null && variableListForm[i].VarShow.compareToIgnoreCase("on") == 0) {

                            if (vDocClassIndecies.size() <= iShownVar) {
                                indexData = new IndexData(new Long(sName), "");
                            } else {
                                Long indexIdLong = (Long) vDocClassIndecies.get(iShownVar++);
                                String indexId = indexIdLong.toString();
                                if ((((String) hmShowIndicesMap.get(indexId)).compareTo("TRUE") == 0)) {
                                    String columnName = sColumnNamePrefix + indexId;
                                    if (duplicatedAliasses.containsKey(indexIdLong)) {
                                        columnName = columnName + "_" + duplicatedAliasses.get(indexIdLong).getAndIncrement();
                                    }
                                    Object value = resultRow.get(columnName);

                                    if (sType.compareToIgnoreCase("string") == 0 || sType.compareToIgnoreCase("list") == 0) {
                                        sValue = value != null ? (String) value : "";
                                    } else if (sType.compareToIgnoreCase("float") == 0) {
                                        if (value != null) {
                                            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(LocaleContextHolder.getLocale());
                                            decimalFormatSymbols.setDecimalSeparator(PlusWorkflow.decimalSeparator);
                                            DecimalFormat decimalFormat = new DecimalFormat("0.###################", decimalFormatSymbols);
                                            sValue = decimalFormat.format(value);
                                        } else {
                                            sValue = "";
                                        }
                                    } else if (sType.compareToIgnoreCase("integer") == 0) {
                                        sValue = value != null ? ((Long) value).toString() : "";
                                    } else if (sType.compareToIgnoreCase("date") == 0) {
                                        sValue = value != null ? sdfsmall.format((Date) value) : "";
                                    } else if (sType.compareToIgnoreCase("dateTime") == 0) {
                                        sValue = value != null ? sdf.format((Date) value) : "";
                                    }
                                    indexData = new IndexData(new Long(sName), sValue);
                                } else {
                                    bAddIndex = false;
                                }
                            }

                            if (bAddIndex) {
                                documentData.getAlIndecies().add(indexData);
                            }
                        } else if (!Tools.isNullOrEmpty(variableListForm[i].VarValue)) {
                            iShownVar++;
                        }
                    }
                    alDocuments.add(documentData);

                    //reset aliases counters
                    for (AtomicInteger counter : duplicatedAliasses.values()) {
                        counter.set(0);
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return alDocuments;
    }

}
