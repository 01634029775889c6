/*
 * Finds archived workflow files in two ways: native SQL against a per-document-class index table
 * for index-value searches, and Hibernate criteria over WfFile associations for listing a
 * process's documents. Index searches pass through buildIdxQuery, which loads the class's index
 * definitions so bound values get their types; counting reuses the same builder in count mode. The
 * criteria methods share one shape: distinct root files, an ordering from the sorter, joins
 * through activity documents to the process, a filter keeping only the newest file of each
 * version, then eager fetches named by the caller.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.util.FileSorter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.workflow.activity.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("fileFinder")
@Transactional
public class FileFinderImpl
		extends BaseFinderImpl<WfFile, Long, WfFileDao> implements FileFinder {
	/**
	 * Debug output of each built SQL string is logged under the FileService category.
	 */
	private static Logger log = Logger.getLogger(FileService.class);

	@Autowired
	private DocumentClassService dcs;
	@Autowired
	private WfFileVersionDao fvDao;
	@Autowired
	private QueryExecutor ct;

	/**
	 * Fills the inherited dao that the base-class helpers such as findByCriteria and
	 * getCountedResult query through.
	 */
	@Autowired
	public void setDao(WfFileDao dao) {
		this.dao = dao;
	}

	@Override
	public List<WfFile> findByIndexes(Map<Long, Object> indexes,
			Long docClassId) {
		return findByIndexes(indexes, docClassId, null, null);
	}

	/**
	 * Runs two queries on the same filter: a paged list and an unpaged count, so the total is
	 * every match. With 35 matches, start 20 and limit 10, this returns rows 21 to 30 and a total
	 * of 35.
	 */
	public CountedResult<WfFile> findByIndexesCounted(
			Map<Long, Object> indexes, Long docClassId, Integer start,
			Integer limit) {
		List<WfFile> files = findByIndexes(indexes, docClassId, start, limit);
		Long total = countByIndexes(indexes, docClassId);
		CountedResult<WfFile> result = new CountedResult<WfFile>(total, files);
		return result;
	}

	public List<WfFile> findByIndexes(Map<Long, Object> indexes,
			Long docClassId, Integer start, Integer limit) {
		SQLQuery sql = buildIdxQuery(indexes, docClassId, start, limit, false);
		return sql.list();
	}

	/**
	 * A null map means no index filter. The table name is the docClassId appended after
	 * "pm_idx000", so class 7 reads pm_idx0007 and class 12 reads pm_idx00012.
	 */
	private SQLQuery buildIdxQuery(Map<Long, Object> indexes, Long docClassId,
			Integer start, Integer limit, boolean count) {
		if (indexes == null) {
			indexes = new HashMap<>();
		}
		DocumentClass dc = dcs.get(docClassId,
				new String[] { "indexes" });
		Map<Long, IndexType> indexTypes = DocumentIndexQueryUtils
				.getIndexTypeMap(dc.getIndexes());
		String where = DocumentIndexQueryUtils.buildIdxWhereQuery(indexes);
		StringBuilder sb = new StringBuilder("select ");
		// Count mode selects one column aliased count, read back as a Long scalar; list mode maps
		// every column onto the WfFile entity.
		if (count) {
			sb.append("count(*) as count ");
		} else {
			sb.append("* ");
		}
		sb.append("from pm_files join pm_idx000");
		sb.append(docClassId);
		sb.append(" idx on idx.fileid=pm_files.id ");
		// A blank where clause leaves the query unfiltered, returning every file joined to the
		// class's index table.
		if (StringUtils.isNotBlank(where)) {
			sb.append("where ");
			sb.append(where);
		}
		String query = sb.toString();
		log.debug(query);
		SQLQuery sql = ct.createSQLQuery(query);
		// Paging applies only in list mode; a null start or limit leaves that bound unset.
		if (!count) {
			if (start != null) {
				sql.setFirstResult(start);
			}
			if (limit != null) {
				sql.setMaxResults(limit);
			}
			sql.addEntity(WfFile.class);
		} else {
			sql.addScalar("count", StandardBasicTypes.LONG);
		}
		// The where text is built from the full map, null-valued keys included, while only the
		// non-null values are handed over for binding with their index types.
		DocumentIndexQueryUtils.setIdxParams(sql, removeNullIndexes(indexes),
				indexTypes);
		return sql;
	}

	/**
	 * Copies into a new map, leaving the caller's map unchanged; for example {1: "a", 2: null}
	 * gives {1: "a"}.
	 */
	private Map<Long, Object> removeNullIndexes(Map<Long, Object> indexes) {
		Map<Long, Object> result = new HashMap<>();
		for (Long idx : indexes.keySet()) {
			Object value = indexes.get(idx);
			if (value != null) {
				result.put(idx, value);
			}
		}
		return result;
	}

	private long countByIndexes(Map<Long, Object> indexes, Long docClassId) {
		SQLQuery sql = buildIdxQuery(indexes, docClassId, null, null, true);
		// The count scalar is declared LONG, so the single result casts to Long.
		Long count = ((Long) sql.uniqueResult()).longValue();
		return count;
	}

	/**
	 * Matches the document class name exactly through an inner join, and leaves paging and the
	 * total to the inherited getCountedResult.
	 */
	public CountedResult<WfFile> findByDocumentClassName(
			String documentClassName, Integer start, Integer limit) {
		final DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class);
		dc.createAlias("documentClass", "documentClass");
		dc.add(Restrictions.eq("documentClass.name", documentClassName));
		return getCountedResult(dc, null, start, limit);
	}

	/**
	 * Returns the first version whose file id matches, or null when there is none; with no
	 * ordering set, which of several matches comes first is up to the database.
	 */
	@Override
	public WfFileVersion getVersionForFile(Long fileId) {
		DetachedCriteria dc = DetachedCriteria.forClass(WfFileVersion.class);
		dc.add(Restrictions.eq("file.id", fileId));
		List<WfFileVersion> l = fvDao.findByCriteria(dc);
		if (l.isEmpty()) {
			return null;
		}
		return l.get(0);
	}

	@Override
	public WfFileVersion getFileVersion(Long id) {
		return fvDao.get(id);
	}

	@Override
	public List<WfFile> getDocumentsFromProcess(String processId,
			String... joins) {
		return getDocumentsFromProcess(processId, null, joins);
	}

	/**
	 * When the process has a last activity, only documents attached to that activity or to no
	 * activity are kept; when it has none, every document of the process is returned.
	 */
	public List<WfFile> getDocumentsFromProcess(String processId,
			FileSorter sorter, String... joins) {
		Activity act = FinderFactory.getActivityFinder()
				.findLastActivity(processId);
		DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class);
		// Joining to activity documents can repeat a file once per attachment, so the results are
		// collapsed to distinct root files.
		dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		buildOrder(dc, sorter);
		dc.createAlias("activityDocuments", "activityDocuments");
		dc.createAlias("activityDocuments.process", "process");
		dc.add(Restrictions.eq("process.processId", processId));
		if (act != null) {
			dc.createAlias("activityDocuments.activity", "activity",
					JoinType.LEFT_OUTER_JOIN);
			Disjunction or = Restrictions.disjunction();
			or.add(Restrictions.eq("activity.activityId", act.getActivityId()));
			or.add(Restrictions.isNull("activity.activityId"));
			dc.add(or);
		}
		// These left joins and the equality keep only files that are the newest file of their
		// version; because SQL equality with null is never true, files without a version are
		// dropped as well.
		dc.createAlias("version", "version",
				JoinType.LEFT_OUTER_JOIN);
		dc.createAlias("version.file", "version.file",
				JoinType.LEFT_OUTER_JOIN);
		dc.createAlias("version.newestFile", "version.newestFile",
				JoinType.LEFT_OUTER_JOIN);
		dc.add(Restrictions.eqProperty("version.file.id",
				"version.newestFile.id"));
		// Each join name is an association path fetched eagerly in the same query; with no names,
		// nothing extra is fetched.
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		return findByCriteria(dc);
	}

	public List<WfFile> getDocumentsFromOpenedActivities(String processId,
			FileSorter sorter, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class);
		dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		buildOrder(dc, sorter);
		dc.createAlias("activityDocuments", "activityDocuments");
		dc.createAlias("activityDocuments.process", "process");
		dc.add(Restrictions.eq("process.processId", processId));
		// These are inner joins, so unlike getDocumentsFromProcess, documents that are not
		// attached to any activity are excluded.
		dc.createAlias("activityDocuments.activity", "activity");
		dc.createAlias("activityDocuments.activity.activityState",
				"activityState");
		// Keeps activities whose state name begins with "open".
		dc.add(Restrictions.like("activityState.name", "open%"));
		dc.createAlias("version", "version",
				JoinType.LEFT_OUTER_JOIN);
		dc.createAlias("version.file", "version.file",
				JoinType.LEFT_OUTER_JOIN);
		dc.createAlias("version.newestFile", "version.newestFile",
				JoinType.LEFT_OUTER_JOIN);
		dc.add(Restrictions.eqProperty("version.file.id",
				"version.newestFile.id"));
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		return findByCriteria(dc);
	}

	@Override
	public List<WfFile> getDocumentsFromOpenedActivities(String processId,
			String... joins) {
		return getDocumentsFromOpenedActivities(processId, null, joins);
	}

	/**
	 * A null sorter orders by the default property descending. The attach-to-process date sorter
	 * orders ascending and breaks ties by activity document id, giving a stable attachment order.
	 * Every other sorter orders descending.
	 */
	private void buildOrder(DetachedCriteria dc, FileSorter sorter) {
		if (sorter == null) {
			dc.addOrder(Order.desc(FileSorter.DEFAULT_FILE_SORTER.getValue()));
		} else {
			if (sorter == FileSorter.ATTACH_TO_PROCESS_DATE_SORTER) {
				dc.addOrder(Order.asc(sorter.getValue()));
				dc.addOrder(Order.asc("activityDocuments.id"));
			} else {
				dc.addOrder(Order.desc(sorter.getValue()));
			}
		}
	}

	@Override
	public List<WfFile> getDocumentsFromActivity(String processId,
			String activityId, String... joins) {
		return getDocumentsFromActivity(processId, activityId, null, joins);
	}

	/**
	 * Orders exactly as buildOrder would. The activity join is always a left outer join, so
	 * documents of the given activity and documents with no activity are both returned.
	 */
	public List<WfFile> getDocumentsFromActivity(String processId,
			String activityId, FileSorter sorter, String... joins) {
		DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class);
		dc.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		if (sorter == null) {
			dc.addOrder(Order.desc(FileSorter.DEFAULT_FILE_SORTER.getValue()));
		} else {
			if (sorter == FileSorter.ATTACH_TO_PROCESS_DATE_SORTER) {
				dc.addOrder(Order.asc(sorter.getValue()));
				dc.addOrder(Order.asc("activityDocuments.id"));
			} else {
				dc.addOrder(Order.desc(sorter.getValue()));
			}
		}
		dc.createAlias("activityDocuments", "activityDocuments");
		dc.createAlias("activityDocuments.process", "process");
		dc.add(Restrictions.eq("process.processId", processId));
		dc.createAlias("activityDocuments.activity", "activity",
				JoinType.LEFT_OUTER_JOIN);
		Disjunction or = Restrictions.disjunction();
		or.add(Restrictions.eq("activity.activityId", activityId));
		or.add(Restrictions.isNull("activity.activityId"));
		dc.add(or);
		dc.createAlias("version", "version",
				JoinType.LEFT_OUTER_JOIN);
		dc.createAlias("version.file", "version.file",
				JoinType.LEFT_OUTER_JOIN);
		dc.createAlias("version.newestFile", "version.newestFile",
				JoinType.LEFT_OUTER_JOIN);
		dc.add(Restrictions.eqProperty("version.file.id",
				"version.newestFile.id"));
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		return findByCriteria(dc);
	}

}
