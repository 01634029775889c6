/*
 * Process DAO for ProcessEntity on the shared base DAO. It adds removal of a process's rows from
 * the index table of its definition, skipping the delete when the process or the table is not
 * found.
 */
package com.valdador.pwfl.workflow.process.internal;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.valdador.pwfl.support.BaseDaoImpl;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessDao;
import com.valdador.pwfl.workflow.process.ProcessEntity;

import org.springframework.stereotype.Repository;

@Repository
public class ProcessDaoImpl extends BaseDaoImpl<Process, Long> implements ProcessDao {

	public ProcessDaoImpl() {
		super(ProcessEntity.class);
	}

	@Override
	public void deleteProcessDataFromIdxTable(String processId) {
		// The join column name comes from NativeDatabase because the engine's object id column
		// name depends on the database.
		Object processDefId = getSession()
				.createSQLQuery("select pd.processdefinitionid from processes p join processdefinitions pd on pd."
						+ NativeDatabase.getSharkObjectIdColumnName() + " = p.processdefinition where p.id = :processId")
				.setParameter("processId", processId).uniqueResult();
		if (processDefId == null) {
			return;
		}
		// The table name is derived from the definition id, e.g. definition "leave" gives
		// "pm_idx_leave".
		String table = "pm_idx_" + processDefId;
		// Looking the table up in information_schema, compared in lower case, lets definitions
		// without an index table pass without an SQL error.
		Object exists = getSession().createSQLQuery("select count(*) from information_schema.tables where lower(table_name) = :table")
				.setParameter("table", table.toLowerCase()).uniqueResult();
		if (exists != null && ((Number) exists).longValue() > 0) {
			// Removes every row of this process from the index table.
			getSession().createSQLQuery("delete from " + table + " where processid = :processId")
					.setParameter("processId", processId).executeUpdate();
		}
	}
}
