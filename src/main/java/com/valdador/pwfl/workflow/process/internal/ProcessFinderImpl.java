/*
 * Finds processes of one process definition by querying that definition's own index table (the
 * prefix plus the definition id), joined to the processes table, with optional filters, sorting
 * and paging. Every public findByIndexes overload turns maps into filters where needed and calls
 * the private worker. In count mode the worker first pages distinct process ids and adds them to
 * the filters as an IN filter. It runs the main query, then drops that filter and counts every
 * match with the same builder. Plain id lookups and criteria lookups by definition or activity id
 * sit beside it.
 */
package com.valdador.pwfl.workflow.process.internal;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.util.BaseFinderImpl;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.IndexType;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessDao;
import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessIndex;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.exception.IndexTypeNotSupportedException;
import com.valdador.pwfl.workflow.process.search.IndexFilter;
import com.valdador.pwfl.workflow.process.search.SimpleIndexFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("processFinder")
@Transactional
public class ProcessFinderImpl extends BaseFinderImpl<Process, Long, ProcessDao> implements ProcessFinder {

	/**
	 * Index tables are named by this prefix plus the definition id, e.g. definition "order" reads
	 * pm_idx_order.
	 */
	private final String processIndexTablePrefix = "pm_idx_";
	private static final Logger log = LoggerFactory.getLogger(ProcessFinderImpl.class); 
	
	@Autowired
	private QueryExecutor qe;
	@Autowired
	private ActivityFinder af;
	@Autowired
	private ProcessDao processDao;
	@Autowired
	private ProcessService ps;

	/**
	 * Tells the base finder which entity class its criteria queries target.
	 */
	public ProcessFinderImpl() {
		type = ProcessEntity.class;
	}
	
	public List<Process> findByIndexes(String processDefId, List<IndexFilter> indexFilters, String... joins) {
		return (List<Process>) findByIndexes(processDefId, indexFilters, null, null, null, false, joins);
	}
	
	public List<Process> findByIndexes(String processDefId, List<IndexFilter> indexFilters, List<Sorter> sorters,
			String... joins) {
		return (List<Process>) findByIndexes(processDefId, indexFilters, sorters, null, null, false, joins);
	}

	/**
	 * Paged overload: start and limit apply to distinct process ids, and the result carries the
	 * unpaged total.
	 */
	public CountedResult<Process> findByIndexes(String processDefId, List<IndexFilter> indexFilters, List<Sorter> sorters,
			Integer start, Integer limit, String... joins) {
		return (CountedResult<Process>) findByIndexes(processDefId, indexFilters, sorters, start, limit, true, joins);
	}
	
	@Override
	public List<Process> findByIndexes(String processDefId, Map<String, Object> indexes, String... joins) {
		// Map keys become index column names and values become filters built by the two-argument
		// SimpleIndexFilter constructor.
		return (List<Process>) findByIndexes(processDefId, buildFilters(indexes), null, null, null, false, joins);
	}
	
	public List<Process> findByIndexes(String processDefId, Map<String, Object> indexes, List<Sorter> sorters,
			String... joins) {
		return (List<Process>) findByIndexes(processDefId, buildFilters(indexes), sorters, null, null, false, joins);
	}

	public CountedResult<Process> findByIndexes(String processDefId, Map<String, Object> indexes, List<Sorter> sorters,
			Integer start, Integer limit, String... joins) {
		return (CountedResult<Process>) findByIndexes(processDefId, buildFilters(indexes), sorters, start, limit, true, joins);
	}

	@Override
	public List<String> findProcessIdsByIndexes(String processDefId, Map<String, Object> indexes) {
		// With indexes {a: "x"} and definition D this becomes "select distinct processid from
		// pm_idx_D where a = 'x' "; a null or empty map leaves out the where clause, so every id
		// in the table is returned.
		String query = "select distinct processid from " + processIndexTablePrefix +processDefId;
		if(indexes!=null&&!indexes.isEmpty()){
			query += " where ";		
			String where = buildWhere(indexes);
			query += where;
		}
		log.debug("Wykonuje zapytanie: " +	query);
		SQLQuery sql = qe.createSQLQuery(query);
		// Declaring the scalar makes each row come back as a single String rather than an Object
		// array.
		sql.addScalar("processid", StandardBasicTypes.STRING);
		List<String> ids = qe.list(sql);
		return ids;
	}

	public List<Process> findByProcessDefinitionId(String processDefId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ProcessEntity.class);
		dc = dc.createAlias("processDefinition", "processDefinition");
		dc.add(Restrictions.eq("processDefinition.processDefinitionId", processDefId));
		return findByCriteria(dc);
	}

	/**
	 * Loads the activity by its activityId through the activity finder and returns the process id
	 * stored on it.
	 */
	public String findProcessIdByActivityId(String activityId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityEntity.class);
		dc.add(Restrictions.eq("activityId", activityId));
		Activity act = af.findOne(dc);
		return act.getProcessId();
	}
	
	/**
	 * Setter injection fills the dao field inherited from the base finder.
	 */
	@Autowired
	public void setDao(ProcessDao dao) {
		this.dao = dao;
	}

	private Object findByIndexes(String processDefId, List<IndexFilter> indexFilters, List<Sorter> sorters,
			Integer start, Integer limit, boolean count, String... joins) {
		// The definition's declared indexes decide which columns the select lists and how each is
		// typed.
		List<ProcessIndex> indexes = ps.getProcessIndexes(processDefId);
		String query = buildQuery(processDefId, indexes, joins);
		String countQuery = buildCountQuery(processDefId, indexes, joins);
		IndexFilter ii = null;
		if (count) {
			// This adds to the caller's filter list, so that list must be modifiable; the map
			// overloads pass a fresh ArrayList.
			ii = addLimitFilter(processDefId, indexFilters, indexes, start, limit, joins);
		}
		// Built after the limit filter is added, so the main query only returns rows of the
		// current page's processes.
		SQLBuilder builder = defineBuilder(query, indexFilters, indexes);
		builder.setSorters(sorters);
		SQLQuery sql = qe.createSQLQuery(builder);
		// The alias must match {processtab.*} in the select and the processtab alias in the join.
		sql.addEntity("processtab", ProcessEntity.class);
		sql.setResultTransformer(new ProcessTransformer(indexes, processDefId));
		List<Process> list = sql.list();
		if (count) {
			// Removing the IN filter lets the count cover all matching processes, not just the
			// page; the same builder is reused so the other filters and sorters stay the same.
			builder.getFilters().remove(ii);
			countQuery = builder.buildQuery(countQuery);
			builder.setCountQuery(countQuery);
			Long total = qe.count(builder);
			CountedResult<Process> result = new CountedResult<Process>(total, list);
			return result;
		} else
			return list;
	}

	/**
	 * Paging a distinct processid query counts processes, whereas paging the main query would
	 * count index rows, of which one process can have several.
	 */
	private IndexFilter addLimitFilter(String processDefId, List<IndexFilter> indexFilters, List<ProcessIndex> indexes,
			Integer start, Integer limit, String[] joins) {
		String procIdQuery = buildProcIdQuery(processDefId, indexes, joins);
		List<String> procIds = getProcIds(procIdQuery, indexFilters, indexes, start, limit);
		IndexFilter ii = new SimpleIndexFilter("processid", procIds, FilterOperator.IN);
		indexFilters.add(ii);
		return ii;
	}

	private List<String> getProcIds(String procIdQuery, List<IndexFilter> indexFilters, List<ProcessIndex> indexes,
			Integer start, Integer limit) {
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery(procIdQuery);
		// The same filters as the main query apply here, so the paged ids are drawn from the
		// matching set.
		setFilters(builder, indexFilters);
		builder.addScalar("processid", StandardBasicTypes.STRING);
		SQLQuery sql = qe.createSQLQuery(builder, start, limit);
		return sql.list();
	}

	private String buildWhere(Map<String, Object> indexes) {
		StringBuilder sb = new StringBuilder();

		// Each value is turned into text with String.valueOf, so a null value is compared as the
		// text 'null'.
		for (String id : indexes.keySet()) {
			// quotes in values are doubled so they cannot end the SQL literal
			String value = String.valueOf(indexes.get(id)).replace("'", "''");
			sb.append(id + " = '" + value + "' and ");
		}
		if (sb.length() > 0) {
			// Each entry ends in " and "; cutting four characters drops "and " and leaves a
			// trailing space, e.g. "a = 'x' and " becomes "a = 'x' ".
			return sb.substring(0, sb.length() - 4);
		} else
			return "";
	}

	private SQLBuilder defineBuilder(String query, List<IndexFilter> indexFilters, List<ProcessIndex> indexes) {
		SQLBuilder builder = new SQLBuilder();
		builder.setQuery(query);
		setFilters(builder, indexFilters);
		addScalars(builder, indexes);
		return builder;
	}

	private void setFilters(SQLBuilder builder, List<IndexFilter> indexFilters) {
		for (IndexFilter indexFilter : indexFilters) {
			builder.addFilter(indexFilter);
		}
	}

	/**
	 * The full query is the select with index columns and process columns, then the from clause
	 * and the join.
	 */
	private String buildQuery(String processDefId, List<ProcessIndex> indexes, String[] joins) {
		StringBuilder query = new StringBuilder();
		buildProcessSelect(query, processDefId, indexes, joins);
		buildJoins(query, joins);
		log.debug("Base query: {}", query);
		return query.toString();
	}

	private String buildProcIdQuery(String processDefId, List<ProcessIndex> indexes, String[] joins) {
		StringBuilder query = new StringBuilder();
		query.append("select distinct processid  ");
		buildFrom(query, processDefId);
		buildJoins(query, joins);
		log.debug("Base processId query: {}", query);
		return query.toString();
	}

	/**
	 * Counting distinct processid keeps a process with several index rows from being counted more
	 * than once.
	 */
	private String buildCountQuery(String processDefId, List<ProcessIndex> indexes, String[] joins) {
		StringBuilder query = new StringBuilder();
		query.append("select count(distinct processid) as cnt ");
		buildFrom(query, processDefId);
		buildJoins(query, joins);
		log.debug("Base count query: {}", query);
		return query.toString();
	}

	private void buildJoins(StringBuilder query, String[] joins) {
		// Links each index row to its process row by idx.processid; idx is the alias set in
		// buildFrom.
		query.append("join processes processtab on processtab.id=idx.processid ");
	}

	private void addScalars(SQLBuilder builder, List<ProcessIndex> indexes) {
		// These two names must match the aliases written in buildProcessSelect.
		builder.addScalar("idxid", StandardBasicTypes.LONG);
		builder.addScalar("idxprocessid", StandardBasicTypes.STRING);
		for (ProcessIndex idx : indexes) {
			// Each index column's scalar type comes from getIndexType, so an index of an unlisted
			// type makes the query fail with IndexTypeNotSupportedException.
			builder.addScalar(idx.getId(), getIndexType(idx.getType()));
		}

	}

	/**
	 * Maps the four supported index types to Hibernate types; any other value, including null,
	 * throws.
	 */
	private Type getIndexType(IndexType type) {
		if (type == IndexType.DATE)
			return StandardBasicTypes.DATE;
		if (type == IndexType.DOUBLE)
			return StandardBasicTypes.DOUBLE;
		if (type == IndexType.INTEGER)
			return StandardBasicTypes.INTEGER;
		if (type == IndexType.STRING)
			return StandardBasicTypes.STRING;
		throw new IndexTypeNotSupportedException(type);
	}

	@SuppressWarnings("rawtypes")
	private void buildProcessSelect(StringBuilder query, String processDefId, List<ProcessIndex> indexes,
			String[] joins) {
		// With indexes a and b this yields "select distinct idx.processid as idxprocessid,idx.id
		// as idxid, a as a,b as b, {processtab.*}  from pm_idx_D idx "; Hibernate expands the
		// braces into the process columns.
		query.append("select distinct idx.processid as idxprocessid,idx.id as idxid, ");
		for (ProcessIndex pi : indexes) {
			query.append(pi.getId());
			query.append(" as ");
			query.append(pi.getId());
			query.append(",");
		}
		query.append(" {processtab.*} ");
		buildFrom(query, processDefId);
	}

	/**
	 * The idx alias written here is the one the select, join and filters refer to.
	 */
	private void buildFrom(StringBuilder query, String processDefId) {
		query.append(" from ");
		query.append(processIndexTablePrefix);
		query.append(processDefId);
		query.append(" idx ");
	}

	/**
	 * An empty map gives no filters; a null map throws NullPointerException at keySet.
	 */
	private List<IndexFilter> buildFilters(Map<String, Object> indexes) {
		List<IndexFilter> filters = new ArrayList<IndexFilter>();
		for (String id : indexes.keySet()) {
			filters.add(new SimpleIndexFilter(id, indexes.get(id)));
		}
		return filters;
	}
}
