package com.talrarex.database;
import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.Authorization;
import com.talrarex.util.DocumentData;
import com.talrarex.util.IndexData;
import com.talrarex.util.Notifications;
import com.talrarex.util.ReportResult;
import com.talrarex.util.Tools;
import com.talrarex.util.XpdlPackageManager;
import com.talrarex.util.reports.Report;
import com.talrarex.util.reports.ReportResults;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.language.LanguageUtils;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.springframework.context.i18n.LocaleContextHolder;

public class DBManagement 
{
	public static Logger log = Logger.getLogger(DBManagement.class);
	@Deprecated
	public static String CONST_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	@Deprecated
	public static String CONST_ONLYDATEFORMAT = "yyyy-MM-dd";
	
	public ReportResults ReportCreate(Report report, String sUserName, int iiLimit, int iSkip, int iSortOrderType, String sSortColumnName)
	{
		log.debug("Creating report...");
		String sQuery = report.query(iSortOrderType, sSortColumnName);
		log.debug("Report query: "+sQuery);
		SimpleQuery simpleQuery = new SimpleQuery(sQuery);
		List<Map<String, Object>> reportResult = simpleQuery.list(iSkip, iiLimit);
		ArrayList<ReportResult> results = new ArrayList<ReportResult>();
		List<String> vars = report.names();
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
		DecimalFormat df = new DecimalFormat("#");
		df.setMaximumFractionDigits(16);
		
		for (Map<String, Object> resultRow: reportResult) {
			ReportResult r = new ReportResult();
			for (String name: vars) {
				name = name.toLowerCase();
				String sValue = "";
				Object value = resultRow.get(name);
				// the case of the returned column names is not fixed, so try upper case too
				if (value == null)
					value = resultRow.get(name.toUpperCase());
				
				if (value != null)
					sValue = value.toString();
				try { 
					if (value instanceof String) {
						sValue = (String)value;
						if (StringUtils.equals(name, "processtype")) {
							String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(sValue);
							sValue = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(sValue).getKey());
						} else if (StringUtils.equals(name, "procname")) {
							if (sValue.contains("process_name_mask") && (resultRow.containsKey("procdefid")||resultRow.containsKey("PROCDEFID"))) {
								String processDefId = (String) resultRow.get("procdefid");
								if (processDefId == null)
									processDefId = (String) resultRow.get("PROCDEFID");
								
								if (StringUtils.isNotBlank(processDefId)) {
									String packageId = XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(processDefId);
									String mainPart = xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forProcessNameMask().getKey());
									sValue = sValue.replace("process_name_mask", mainPart);
								}
							}
						} else if (name.equals("procstateselect")) {
							sValue = LanguageUtils.changeStateName(sValue, true);
						} else if (name.equals("taskstateselect")) {
							sValue = LanguageUtils.changeStateName(sValue, false);
						}
					} else if (value instanceof BigInteger || value instanceof Long) {
						Long lValue;
						if (value instanceof BigInteger)
							lValue = ((BigInteger)value).longValue();
						else
							lValue = (Long)value;
						
						if (lValue.longValue() != 0) {
							if (name.contains("taskdeadline") || name.contains("processdeadline")) {
								if (name.contains("_count_") == false) {
									float fTime = lValue.floatValue();
									// values outside -4E12..4E12 are shown as no deadline
									if (fTime < -4E12 || fTime > 4E12) {
										sValue = "brak";
									} else {
										Notifications notification = new Notifications();
										Date currTime = new Date();
										float fDeadline = currTime.getTime() - fTime;
										long lFreeDay = notification.getFreeDayCnt((long)fDeadline, currTime.getTime());
										float fTime1 = (float)fTime / 1000 / 3600 / 24;
										fTime = (fTime - (86400000L * lFreeDay)) / 1000 / 3600 / 24;
										fTime = Math.round(fTime*100) / (float)100.0;
										sValue = fTime+"";
									}
									
								}
							} else if (name.contains("procstart") || name.contains("procfinish") || 
									   name.contains("taskstart") || name.contains("taskfinish")) {
								if (name.contains("_count_") == false)
									sValue = sdf.format(new Date(lValue));
								else
									sValue = lValue.toString();
							}
						}
					} else if (value instanceof Double || value instanceof BigDecimal || value instanceof Float)
						sValue = df.format(value);
				} catch (Exception e) {
					log.debug("Exception:" +e.getLocalizedMessage());
				}
				r.addVariable(name, sValue, report.variableViewName(name));
			}
			results.add(r);
		}
		int records = getSizeReportCreate(sUserName, report.countQuery());
		return new ReportResults(results, records);
	}

	public Map<String, String> variableNamesAndTypes(String query) {
		
		Connection con = null;
		Statement st = null;
		try {
			con = DBUtils.connectToDB();
			st = con.createStatement();
			ResultSet rs = ExecuteQuery(NativeDatabase.getImplementation().getLimitQuery(query, 0), st);
						
			// the metadata tells which columns the query returns; column names
			// are lowered because databases differ in the case they return
			ResultSetMetaData resultSetMetaData = rs.getMetaData();
			
			Map<String, String> visibleVars = new LinkedHashMap<String, String>();
			for (int i = 1; i < resultSetMetaData.getColumnCount() + 1; i++) {
				String name = resultSetMetaData.getColumnName(i).toLowerCase();
				String type = resultSetMetaData.getColumnTypeName(i);
				visibleVars.put(name, type);
			}
			return visibleVars;
			
		} catch (Exception e) {
			log.error("Error: " + e.getLocalizedMessage(), e);
		} finally {
			if (st != null)
			{
				try
					{ st.close(); } 
				catch (SQLException sqle)
					{ log.error(sqle.getMessage(), sqle); }
			}
			DBUtils.closeConnection(con);
		}
		return null;
	}

	
	public int getSizeReportCreate(String sUserName, String sCountQuery)
	{
		log.trace("******************************getSizeReportCreate********************");
		Connection con = null;
		Statement st = null;
		try
		{
			int iCount = 0;
			String sQuery = sCountQuery;
			con = DBManagement.ConnectToDB();
			ArrayList<DocClassList> alDocClasses = new ArrayList<DocClassList>();
			if(!con.isClosed())
			{
				st = con.createStatement();
				ResultSet rs = null;
				SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
				log.debug("Query: " + sQuery);
				rs = ExecuteQuery(sQuery, st);
				ResultSetMetaData resultSetMetaData = rs.getMetaData();
				while(rs.next())
				{
					iCount = rs.getInt("count");
				}
				rs.close();
				st.close();
			}
			log.trace("****************************** Finish getSizeReportCreate**********************");
			return iCount;
		} catch (Exception e) {
			log.error("Exception:" +e.getLocalizedMessage());
		} finally {
			if (st != null) 
			{
				try
				 	{ st.close(); } 
				catch (SQLException sqle) 
					{ log.error(sqle.getMessage(), sqle); }
			}
			DBManagement.CloseConnection(con);
		}
		return 0;
	}

	
	public static ArrayList<String> SearchProcess(HashMap hmIndecies, String sProcessId)
	{
		ArrayList<String> alProcessIds = new ArrayList<String>();
		Connection con = null;
		Statement st = null;
		try
		{
			con = DBManagement.ConnectToDB();
			if(!con.isClosed())
			{
				String procTable = "pm_idx_"+ sProcessId;
				st = con.createStatement();
				ResultSet rs = null;
				SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
				log.debug("Start querry");
				String sQuerry = "select processid from " + procTable;
				Object[] aObj = hmIndecies.keySet().toArray();
				for(int y=0; y < aObj.length; y++)
				{
					if(y != 0)
					sQuerry += " and ";
					else
						sQuerry += " where ";
					String sVariable = (String)aObj[y];
					String sValue  = (String) hmIndecies.get(sVariable);
					sQuerry += sVariable +" = '" + StringUtils.replace(sValue, "'", "''") + "' ";
				}
				log.debug("Querry: " +sQuerry);
				rs = ExecuteQuery(sQuerry, st);
				
				while(rs.next())
				{
					String processid = rs.getString("processid");
					alProcessIds.add(processid);
				}
				rs.close();
				st.close();
			}
    	}
		
		catch (SQLException e)
		{
			log.error(e.getMessage(), e);
		} finally {
			if (st != null) 
			{
				try
				 	{ st.close(); } 
				catch (SQLException sqle) 
					{ log.error(sqle.getMessage(), sqle); }
			}
			DBManagement.CloseConnection(con);
		}
		return alProcessIds;
	}

	
	public static ArrayList<DocumentData> SearchDocClass(HashMap hmIndecies, String sDocClassId, String sUserName, 
			String sDateStartFrom, String sDateStartTo, int limit, int skip, int iSortOrderType, int iSortColumnNr, long lRights)
	{
		ArrayList<DocumentData> alDocuments = new ArrayList <DocumentData>();
		String sColumnNamePrefix = "idx000";
		String sIndecesTable = "pm_idx000"+ sDocClassId;		
		SimpleDateFormat sdf = new SimpleDateFormat(CONST_DATEFORMAT);
		SimpleDateFormat sdfsmall = new SimpleDateFormat(CONST_ONLYDATEFORMAT);
		
		String sDocClassName = DBManagement.getDocClass(sDocClassId).getDocClassName();
		String sQuerry = "SELECT itab.*, ftab.file_date AS file_date FROM " + sIndecesTable + " itab JOIN pm_files ftab ON (itab.fileid=ftab.id)";
		if(sDateStartFrom.compareTo("") != 0)
		{
			sDateStartFrom = Tools.FormatDateString(sDateStartFrom);
			
			long time = Date.parse(sDateStartFrom);
			String data = sdf.format(new Date(time));
			sQuerry +=  " and ftab.file_date >= '" + data + "' ";
		}
		if(sDateStartTo.compareTo("") != 0)
		{
			sDateStartTo = Tools.FormatDateString(sDateStartTo);
			
			long time = Date.parse(sDateStartTo);
			String data = sdf.format(new Date(time));
			sQuerry +=  " and ftab.file_date <= '" + data + "' ";
		}
		int iShownVar = 0;
		String sSortIndexId = "";
		Object[] aObj = hmIndecies.keySet().toArray();	
		for(int y=0; y < aObj.length; y++)
		{
			IndexTable index = (IndexTable)aObj[y];
			String  sValue  = (String)hmIndecies.get(index);
			String sName		= index.getId().toString(); //	index id
			String sType	= index.getIndexType();
			String  sShow  = "on";
			String  sOperator  = "=";

			
			if (sShow != null && sShow.compareToIgnoreCase("on")==0)
			{
				if (iShownVar == iSortColumnNr - 2)
					sSortIndexId = sName;
				
				iShownVar++;
			}
			
			if(sValue != null && sValue.compareTo("") != 0)
	    	{
				if(sType.compareToIgnoreCase("string")==0 || sType.compareToIgnoreCase("list")==0)
				{
					sValue = sValue.replaceAll("\\\\", "\\\\\\\\");
					sQuerry = Tools.CreatWhereStatement(sQuerry, sColumnNamePrefix+sName, sValue, true);
				}
				if(sType.compareToIgnoreCase("integer")==0 || sType.compareToIgnoreCase("float")==0 || sType.compareToIgnoreCase("date")==0)
				{
					sQuerry += " and " + sColumnNamePrefix+sName + " " +sOperator + " '" + sValue.replace("'", "''") +"' ";
				}
	    	}
		}
		sQuerry = Authorization.GetDocClassConditionProtection(sQuerry, sUserName, sDocClassId);
		
		// Add order by condition to querry
		String sOrderBy = "";
		if(iSortOrderType != 0)
		{
			sOrderBy = " ORDER BY "+ sColumnNamePrefix + sSortIndexId;
		}
		if(iSortOrderType == 2)
			sOrderBy += " ASC ";
		if(iSortOrderType == 1)
			sOrderBy += " DESC ";
		
		sQuerry += sOrderBy;
		
		Map<String, Type> scalars = new HashMap<String, Type>();
		scalars.put("id", StandardBasicTypes.LONG);
		scalars.put("fileid", StandardBasicTypes.LONG);
		scalars.put("expired", StandardBasicTypes.INTEGER);
		scalars.put("expiretion_date", StandardBasicTypes.TIMESTAMP);
		scalars.put("file_date", StandardBasicTypes.TIMESTAMP);
		for(int y=0; y < aObj.length; y++) {
			IndexTable index = (IndexTable)aObj[y];
			String sName = index.getId().toString(); //	index id
			String sType = index.getIndexType();
			String sValue = "";
			if (sName == null || sType == null)
				break; // no further index definitions
			if(sType.compareToIgnoreCase("string") == 0 || sType.compareToIgnoreCase("list") == 0)
				scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.STRING);
			else if (sType.compareToIgnoreCase("float") == 0)
				scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.DOUBLE);
			else if (sType.compareToIgnoreCase("integer") == 0)
				scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.LONG);
			else if (sType.compareToIgnoreCase("date") == 0)
				scalars.put(sColumnNamePrefix + sName, StandardBasicTypes.TIMESTAMP);
		}
		
		SimpleQuery simpleQuery = new SimpleQuery(sQuerry, scalars);
		List<Map<String, Object>> resultList = simpleQuery.list(skip, limit);
		for (Map<String, Object> resultRow: resultList) {
			long id = (Long)resultRow.get("id");
			long fileId = (Long)resultRow.get("fileid");
			Date expiretionDate = (Date)resultRow.get("expiretion_date");
			String sExpiretionDate = (expiretionDate != null) ? sdf.format(expiretionDate) : "";
			int expired = (Integer) resultRow.get("expired");
			Date date = (Date)resultRow.get("file_date");
			String sDocumentDate = (date != null) ? sdf.format(date) : "";
			DocumentData documentData = new DocumentData(id, fileId, sExpiretionDate, sDocumentDate, expired);
			documentData.setLDocClassId(new Long(sDocClassId));
			documentData.setLDocClassName(sDocClassName);
			documentData.setLDocumentRights(lRights);
			for(int y=0; y < aObj.length; y++) {
				IndexTable index = (IndexTable)aObj[y];
				String sName = index.getId().toString(); //	index id
				String sType = index.getIndexType();
				String sValue = "";
				if (sName == null || sType == null)
					break; // no further index definitions
				Object value = resultRow.get(sColumnNamePrefix + sName);
				if(sType.compareToIgnoreCase("string") == 0 || sType.compareToIgnoreCase("list") == 0)
					sValue = value != null ? (String)value : "";
				else if (sType.compareToIgnoreCase("float") == 0)
					sValue = value != null ? ((Double)value).toString() : "";
				else if (sType.compareToIgnoreCase("integer") == 0)
					sValue = value != null ? ((Long)value).toString() : "";
				else if (sType.compareToIgnoreCase("date") == 0)
					sValue = value != null ? sdfsmall.format((Date)value) : "";
				IndexData indexData = new IndexData(new Long(sName), sValue);
				documentData.getAlIndecies().add(indexData);
			}
			alDocuments.add(documentData);
		}
		
		return alDocuments;
		
	}

}
