/*
 * Looks up archived documents by querying a per-document-class index table joined to pm_files, and
 * optionally to pm_docclasses when the joins contain "documentClass". The central findByIndexes
 * builds a select SQL and a separate count SQL, gives filters, sorters and scalar column types to
 * an SQLBuilder, runs the page through QueryExecutor and maps rows with WfDocumentTransformer.
 * Single-document lookups wrap one SimpleIndexFilter and take the first row. The process and
 * activity methods get files from FileFinder and then look up each file's document one at a time.
 * findExpiredDocuments repeats one search over every document class.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLQueryBuilder;
import com.valdador.pwfl.util.QueryExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("documentFinder")
@Primary
@Transactional
public class DocumentFinderImpl implements DocumentFinder {

	private static final Logger log = LoggerFactory.getLogger(DocumentFinderImpl.class);

	@Autowired
	private QueryExecutor qe;

	@Autowired
	private DocumentClassIndexFinder dcis;

	@Autowired
	private DocumentClassService dcs;
	
	@Autowired
	private FileFinder fileFinder;

	@Override
	public WfDocument getDocument(Long documentId, Long documentClassId) {
		return findByColumn(SimpleIndexFilter.DOCUMENTID_COLUMN, documentId, documentClassId);
	}

	@Override
	public WfDocument findByFileId(Long fileId, Long documentClassId) {
		return findByColumn(SimpleIndexFilter.FILEID_COLUMN, fileId, documentClassId);
	}

	/**
	 * Wraps the column and value in a one-element filter list, so the result is the first matching
	 * row or null when none matches.
	 */
	private WfDocument findByColumn(Long column, Object value, Long documentClassId) {
		SimpleIndexFilter sif = new SimpleIndexFilter(column, value);
		List<IndexFilter> filters = new ArrayList<IndexFilter>();
		filters.add(sif);
		return findOneByIndexes(documentClassId, filters);
	}

	/**
	 * The file join is always added; the document class join is a left join and refers to filetab,
	 * so it must come after the file join and after the from clause that defines idx.
	 */
	private void buildJoins(StringBuilder query, String... joins) {
		query.append("join pm_files filetab on filetab.id=idx.fileid ");
		if (joinDocumentClass(joins)) {
			query.append("left join pm_docclasses dc on dc.id=filetab.docclassid ");
		}
	}

	/**
	 * The brace placeholders are Hibernate alias markers that expand to entity columns for the
	 * aliases registered in findByIndexes; {dc.*} must be added under the same joinDocumentClass
	 * condition as addJoin("dc", ...).
	 */
	private void buildDocumentSelect(StringBuilder query, Long documentClassId, String... joins) {
		query.append("select ");
		query.append("idx.*,");
		if (joinDocumentClass(joins)) {
			query.append(" {dc.*}, ");
		}
		query.append(" {filetab.*} ");
	}

	/**
	 * The table name is built by appending the class id, e.g. class 12 gives "from pm_idx00012
	 * idx".
	 */
	private void buildDocumentFrom(StringBuilder query, Long documentClassId, String... joins) {
		query.append(" from ");
		query.append("pm_idx000");
		query.append(documentClassId);
		query.append(" idx ");
	}

	/**
	 * Each map entry becomes a two-argument SimpleIndexFilter on that index id and value; the
	 * filter order follows the map's iteration order.
	 */
	public CountedResult<WfDocument> findByIndexes(Long documentClassId, Map<Long, Object> indexes,
			List<Sorter> sorters, Integer start, Integer limit, String... joins) {
		List<IndexFilter> filters = new ArrayList<>();
		for (Long id : indexes.keySet()) {
			SimpleIndexFilter sif = new SimpleIndexFilter(id, indexes.get(id));
			filters.add(sif);
		}
		return findByIndexes(documentClassId, filters, sorters, start, limit, joins);
	}

	public CountedResult<WfDocument> findByIndexes(Long documentClassId, List<IndexFilter> indexFilters,
			List<Sorter> sorters, Integer start, Integer limit, String... joins) {

		// The class's index definitions drive both the scalar columns registered in addScalars and
		// the row mapping in WfDocumentTransformer.
		List<DocumentClassIndex> indexes = dcis.findByDocumentClass(documentClassId);
		
		StringBuilder query = new StringBuilder();
		buildDocumentSelect(query, documentClassId, joins);
		buildDocumentFrom(query, documentClassId, joins);
		buildJoins(query, joins);

		// The count query reuses only the from clause, not the select list or the joins.
		StringBuilder countQuery = new StringBuilder();
		countQuery.append("select count(*) as cnt ");
		buildDocumentFrom(countQuery, documentClassId, joins);

		SQLBuilder builder = defineBuilder(query.toString(), indexFilters, indexes, sorters);
		
		// start and limit page the rows: findOneByIndexes passes 0 and 1, while
		// findExpiredDocuments passes null for both.
		SQLQuery sql = qe.createSQLQuery(builder, start, limit);
		sql.addEntity("filetab", WfFile.class);
		// Must match the {dc.*} placeholder added by buildDocumentSelect, or the select and the
		// registered aliases disagree.
		if (joinDocumentClass(joins)) {
			sql.addJoin("dc", "filetab.documentClass");
		}
		sql.setResultTransformer(new WfDocumentTransformer(indexes, documentClassId));

		log.debug("Select query: {}", sql.getQueryString());
		
		@SuppressWarnings("unchecked")
		List<WfDocument> list = sql.list();

		// When there are no filters, " where " is not added, so the count query stays a bare count
		// over the index table.
		if (indexFilters != null && !indexFilters.isEmpty()) {
			countQuery.append(" where ");
		}
		SQLQueryBuilder.buildWhere(countQuery, indexFilters);
		String count = countQuery.toString();
		log.debug("Count query: {}", count);
		builder.setCountQuery(count);
		// total counts every matching row regardless of start and limit, so it can exceed the size
		// of list.
		Long total = qe.count(builder);

		CountedResult<WfDocument> result = new CountedResult<WfDocument>(total, list);
		return result;
	}

	private SQLBuilder defineBuilder(String query, List<IndexFilter> indexFilters, List<DocumentClassIndex> indexes,
			List<Sorter> sorters) {
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery(query);
		builder.setSorters(sorters);
		setFilters(builder, indexFilters);
		addScalars(builder, indexes);
		return builder;
	}

	/**
	 * Registers the fixed columns id, expired and expiretion_date, plus one column per class index
	 * named "idx000" and the index id, e.g. index 7 gives "idx0007", typed through getIndexType.
	 */
	private void addScalars(SQLBuilder builder, List<DocumentClassIndex> indexes) {
		builder.addScalar("id", StandardBasicTypes.LONG);
		builder.addScalar("expired", StandardBasicTypes.INTEGER);
		builder.addScalar("expiretion_date", StandardBasicTypes.DATE);
		
		for (DocumentClassIndex idx : indexes) {
			builder.addScalar("idx000" + idx.getId(), DocumentIndexQueryUtils.getIndexType(idx.getType()));
		}
	}

	private void setFilters(SQLBuilder builder, List<IndexFilter> indexFilters) {
		for (IndexFilter indexFilter : indexFilters) {
			builder.addFilter(indexFilter);
		}
	}

	/**
	 * Exact, case-sensitive match on "documentClass"; an empty joins array returns false, and a
	 * null element throws NullPointerException.
	 */
	private boolean joinDocumentClass(String[] joins) {
		for (String join : joins) {
			if (join.equals("documentClass")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Requests a single row starting at 0 with no sorters, so when several rows match, the
	 * database decides which one is returned.
	 */
	public WfDocument findOneByIndexes(Long documentClassId, List<IndexFilter> indexFilter) {
		CountedResult<WfDocument> result = findByIndexes(documentClassId, indexFilter, null, 0, 1);
		if (result.getData().isEmpty()) {
			return null;
		} else {
			return result.getData().get(0);
		}
	}

	@Override
	public List<WfDocument> getDocumentsFromActivity(String processId, String activityId, String... joins) {
		List<WfFile> files = fileFinder.getDocumentsFromActivity(processId, activityId, joins);
		List<WfDocument> documents = convertFilesToDocuments(files);
		return documents;
	}

	/**
	 * Runs one query per file and keeps the file order; an entry is null when no index row exists
	 * for that file, and each file needs a non-null document class.
	 */
	protected List<WfDocument> convertFilesToDocuments(List<WfFile> files) {
		List<WfDocument> documents = new ArrayList<>();
		for (WfFile wfFile : files) {
			WfDocument doc = findByFileId(wfFile.getId(), wfFile.getDocumentClass().getId());
			documents.add(doc);
		}
		return documents;
	}

	@Override
	public List<WfDocument> getDocumentsFromProcess(String processId, String... joins) {
		List<WfFile> files = fileFinder.getDocumentsFromProcess(processId, joins);
		List<WfDocument> documents = convertFilesToDocuments(files);
		return documents;
	}

	public List<WfDocument> getDocumentsFromOpenedActivities(String processId, String... joins) {
		List<WfFile> files = fileFinder.getDocumentsFromOpenedActivities(processId, joins);
		List<WfDocument> documents = convertFilesToDocuments(files);
		return documents;
	}

	@Override
	public List<WfDocument> findExpiredDocuments() {
		List<IndexFilter> filters = new ArrayList<IndexFilter>();
		SimpleIndexFilter sif = new SimpleIndexFilter(SimpleIndexFilter.EXPIRATION_DATE_COLUMN, new Date(), FilterOperator.LT);
		SimpleIndexFilter notExpired = new SimpleIndexFilter(SimpleIndexFilter.EXPIRED_COLUMN, 0, FilterOperator.EQ );
		filters.add(sif);
		filters.add(notExpired);
		List<WfDocument> expiredDocs = new ArrayList<WfDocument>();

		// The same filter list is reused for every class, with no sorters or paging, and all
		// results are concatenated in class order.
		List<DocumentClass> docClasses = dcs.getAll();
		for (DocumentClass documentClass : docClasses) {
			expiredDocs.addAll(findByIndexes(documentClass.getId(), filters, null, null, null).getData());
		}
		
		return expiredDocs;
	}
}
