package com.talrarex.database.files;

import com.talrarex.database.DBManagement;
import com.talrarex.database.HibernateTx;
import com.talrarex.database.IndexTable;
import com.talrarex.struts.form.VariableListForm;
import com.talrarex.util.Authorization;
import com.talrarex.util.IndexData;
import com.talrarex.util.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.struts.action.DynaActionForm;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;

/**
 * Wyszukiwanie dokumentow jednej klasy (tabela pm_idx000&lt;id klasy&gt;) wraz z plikami i ich wersjami.
 * Pierwszy element tablicy indeksow (VarName "DocClassId") niesie id klasy, kolejne - id indeksu (VarID)
 * i szukana wartosc (VarValue).
 */
public class DocumentSearch {

	private static Logger log = Logger.getLogger(DocumentSearch.class);

	private final String userName;
	/**
	 * A negative value means no read right; list() then returns an empty list without running any
	 * query.
	 */
	private final long readRight;
	/**
	 * Set by addIndexes from the DocClassId row; list() rejects it unless it is all digits,
	 * because it is pasted into the table name and the right names.
	 */
	private String docClassId;
	/**
	 * Maps index id (VarID) to the searched value; a later row with the same id replaces the
	 * earlier value.
	 */
	private final Map<String, String> filters = new HashMap<String, String>();
	/**
	 * ORDER BY terms in the order they were added; when the list is empty, list() sorts by the
	 * table's id.
	 */
	private final List<String> orders = new ArrayList<String>();
	private boolean onlyNewest;
	/**
	 * -1 means no offset; it is set only when a page size is also given.
	 */
	private int firstResult = -1;
	/**
	 * -1 (or 0) means no row limit.
	 */
	private int maxResults = -1;

	/**
	 * @param readRight prawo odczytu klasy uzytkownika (Authorization.checkRight)
	 */
	public DocumentSearch(String userName, long readRight) {
		this.userName = userName;
		this.readRight = readRight;
	}

	/**
	 * Wyszukiwanie z formularza (wlasnosc "lines" - VariableListForm[]); additionalCols dostaje
	 * {kolumna, nazwa} pokazywanych indeksow.
	 */
	public static DocumentSearch buildFromDynaForm(DynaActionForm form, String userName, long readRight,
			int firstResult, int maxResults, int sortColumn, int sortOrder, boolean onlyNewest, List<String[]> additionalCols) {
		DocumentSearch search = new DocumentSearch(userName, readRight);
		VariableListForm[] variables = (VariableListForm[]) form.get("lines");
		// The class id and the filters come from every row, including row 0.
		search.addIndexes(variables);
		// Paging applies only with a positive page size; with maxResults 0, firstResult is dropped
		// as well.
		search.firstResult = maxResults > 0 ? firstResult : -1;
		search.maxResults = maxResults > 0 ? maxResults : -1;
		if (onlyNewest) {
			search.addOnlyNewestRestriction();
		}
		int shown = 0;
		// Starts at 1 because row 0 is the DocClassId row; only rows marked "on" with an all-digit
		// VarID become extra columns.
		for (int i = 1; variables != null && i < variables.length; i++) {
			if ("on".equalsIgnoreCase(variables[i].getVarShow()) && variables[i].getVarID() != null
					&& variables[i].getVarID().matches("\\d+")) {
				String column = "idx000" + variables[i].getVarID();
				additionalCols.add(new String[] { column, variables[i].getVarName() });
				// shown counts displayed columns, so sortColumn indexes visible columns, not form
				// rows: with rows 1 and 3 shown, sortColumn 1 selects row 3's column. sortOrder 0
				// means unsorted, 1 sorts descending and any other value sorts ascending.
				if (sortOrder != 0 && shown++ == sortColumn) {
					search.addOrder(sortOrder == 1 ? 1 : 0, column);
				}
			}
		}
		return search;
	}

	public void addIndexes(VariableListForm[] variables) {
		if (variables == null) {
			return;
		}
		for (VariableListForm variable : variables) {
			// The name match ignores case, and the last DocClassId row wins; rows with a null
			// VarID or an empty value add no filter.
			if ("DocClassId".equalsIgnoreCase(variable.getVarName())) {
				docClassId = variable.getVarValue();
			} else if (variable.getVarID() != null && !Tools.isNullOrEmpty(variable.getVarValue())) {
				filters.put(variable.getVarID(), variable.getVarValue());
			}
		}
	}

	public void addOnlyNewestRestriction() {
		onlyNewest = true;
	}

	/**
	 * @param direction 0 - rosnaco, 1 - malejaco
	 */
	public void addOrder(int direction, String column) {
		// Any direction other than 1 sorts ascending; the column text is appended as given.
		orders.add(column + (direction == 1 ? " DESC" : " ASC"));
	}

	public String getIndexesTableName() {
		return "pm_idx000" + docClassId;
	}

	@SuppressWarnings("unchecked")
	public List<ExtendedDocumentData> list() {
		// Checked before the rights test, so a bad class id fails even for users without read
		// right.
		if (docClassId == null || !docClassId.matches("\\d+")) {
			throw new IllegalArgumentException("Nieprawidlowa klasa dokumentow: " + docClassId);
		}
		if (readRight < 0) {
			return new ArrayList<ExtendedDocumentData>();
		}
		String level = "System.Archive.DocClasses." + docClassId + ".";
		// Packs two rights into one number: (delete result + 1) + 4 * (modify result + 1). For
		// example, delete 0 and modify 1 give 1 + 4*2 = 9.
		long documentRights = (Authorization.CheckRight(level + "delete", userName, false) + 1)
				+ 4L * (Authorization.CheckRight(level + "modify", userName, false) + 1);
		String table = getIndexesTableName();
		ArrayList<IndexTable> indexes = DBManagement.GetAllIndecies(docClassId);
		// The index table is inner-joined on fileid, so only files that have a document in this
		// class are returned. The LEFT JOIN keeps files that have no version row, and a file
		// appears once per matching version row.
		StringBuilder sql = new StringBuilder("SELECT ").append(table).append(".*, pm_files.file_date AS file_date,")
				.append(" pm_file_versions.id AS fv_id FROM pm_files LEFT JOIN pm_file_versions ON (pm_file_versions.fileid = pm_files.id)")
				.append(" JOIN ").append(table).append(" ON (").append(table).append(".fileid = pm_files.id)");
		if (onlyNewest) {
			// Extends the ON condition of the last, inner join, so it filters rows: it keeps files
			// with no version row, or whose version row names this file as newest.
			sql.append(" and (pm_file_versions.id IS NULL OR pm_file_versions.newest_fileid = pm_files.id)");
		}
		String query = sql.toString();
		// Iterates over the class's indexes rather than the filter map, so filter keys that match
		// no index id are ignored.
		for (IndexTable index : indexes) {
			String value = filters.get(index.getId().toString());
			if (value == null) {
				continue;
			}
			String column = "idx000" + index.getId();
			String type = index.getIndexType();
			if ("string".equalsIgnoreCase(type) || "list".equalsIgnoreCase(type)) {
				// String and list indexes go through Tools.CreatWhereStatement after backslashes
				// are doubled; other types get an exact equality with single quotes doubled.
				query = Tools.CreatWhereStatement(query, column, value.replaceAll("\\\\", "\\\\\\\\"), true);
			} else {
				query += " and " + column + " = '" + value.replace("'", "''") + "'";
			}
		}
		// Applied after the filters and before ORDER BY, which has to stay at the end of the
		// query.
		query = Authorization.GetDocClassConditionProtection(query, userName, docClassId);
		query += orders.isEmpty() ? " ORDER BY " + table + ".id" : " ORDER BY " + String.join(", ", orders);
		final String finalQuery = query;
		log.debug("DocumentSearch: " + finalQuery);

		// Hibernate applies the paging to the query; rows come back as maps keyed by column alias.
		List<Map<String, Object>> rows = HibernateTx.execute(session -> {
			SQLQuery q = session.createSQLQuery(finalQuery);
			q.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);
			if (firstResult >= 0) {
				q.setFirstResult(firstResult);
			}
			if (maxResults > 0) {
				q.setMaxResults(maxResults);
			}
			return q.list();
		});
		// One FileVersionsAccess serves all rows.
		FileVersionsAccess fva = new FileVersionsAccess();
		List<ExtendedDocumentData> result = new ArrayList<ExtendedDocumentData>(rows.size());
		for (Map<String, Object> row : rows) {
			// docClassId has already passed the digits check, so parsing fails only if the number
			// is too large for a long.
			result.add(toDocument(row, indexes, fva, userName, documentRights, Long.parseLong(docClassId)));
		}
		return result;
	}

	/**
	 * Expects the keys id, fileid, expiretion_date, file_date, expired and idx000<id> for each
	 * index; a null id or fileid throws a NullPointerException.
	 */
	static ExtendedDocumentData toDocument(Map<String, Object> row, List<IndexTable> indexes, FileVersionsAccess fva,
			String userName, long documentRights, long docClassId) {
		SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
		SimpleDateFormat sdfsmall = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);
		// A missing date becomes an empty string, and a missing expired value becomes 0.
		Date expiration = (Date) row.get("expiretion_date");
		Date fileDate = (Date) row.get("file_date");
		Number expired = (Number) row.get("expired");
		long fileId = ((Number) row.get("fileid")).longValue();
		ExtendedDocumentData doc = new ExtendedDocumentData(((Number) row.get("id")).longValue(), fileId,
				expiration == null ? "" : sdf.format(expiration), fileDate == null ? "" : sdf.format(fileDate),
				expired == null ? 0 : expired.intValue());
		doc.setLDocClassId(docClassId);
		doc.setLDocumentRights(documentRights);
		doc.setCurrentUser(userName);
		FileVersions version = fva.getFileVersionByFileId(fileId);
		doc.setFileVersions(version);
		// A document counts as newest when it has no version record, when the record names no
		// newest file, or when that file is this one.
		doc.setNewest(version == null || version.getNewest_fileid() == null || version.getNewest_fileid() == fileId);
		for (IndexTable index : indexes) {
			Object value = row.get("idx000" + index.getId());
			String sValue = "";
			if (value instanceof Date) {
				// Date values of a "date" index use the date-only format, and other dates use the
				// full format; a null value gives an empty string.
				sValue = "date".equalsIgnoreCase(index.getIndexType()) ? sdfsmall.format(value) : sdf.format(value);
			} else if (value != null) {
				sValue = value.toString();
			}
			IndexData data = new IndexData(index.getId(), sValue);
			data.setName(index.getIndexName());
			doc.getAlIndecies().add(data);
		}
		return doc;
	}
}
