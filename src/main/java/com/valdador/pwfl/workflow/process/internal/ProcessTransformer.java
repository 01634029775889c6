/*
 * Turns Hibernate query rows, each holding one ProcessEntity plus aliased index columns, into
 * ProcessEntity objects carrying a map of index values, then removes repeated processes from the
 * list. transformTuple runs once per row, and transformList runs afterwards on those results, so
 * it sees only ProcessEntity objects or null.
 */
package com.valdador.pwfl.workflow.process.internal;

import com.valdador.pwfl.workflow.process.ProcessEntity;
import com.valdador.pwfl.workflow.process.ProcessIndex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.transform.ResultTransformer;

/**
 * Zamienia wiersz (indeksy z pm_idx_&lt;processDefId&gt; + encja procesu) na ProcessEntity z ustawionymi indeksami;
 * procesy powtórzone w wynikach są zwracane raz.
 */
public class ProcessTransformer implements ResultTransformer {

	private static final long serialVersionUID = 1L;

	private final List<ProcessIndex> indexes;
	private final String processDefId;

	public ProcessTransformer(List<ProcessIndex> indexes, String processDefId) {
		this.indexes = indexes;
		this.processDefId = processDefId;
	}

	@Override
	public Object transformTuple(Object[] tuple, String[] aliases) {
		ProcessEntity process = null;
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < tuple.length; i++) {
			// If a row holds more than one ProcessEntity, the last one wins. Every other column is
			// kept only when it has a non-null alias.
			if (tuple[i] instanceof ProcessEntity) {
				process = (ProcessEntity) tuple[i];
			} else if (aliases != null && i < aliases.length && aliases[i] != null) {
				values.put(aliases[i], tuple[i]);
			}
		}
		if (process != null) {
			Map<String, Object> processIndexes = new HashMap<String, Object>();
			// Every configured index gets a key, with null when the row had no column aliased by
			// its id. Columns whose alias is not an index id are dropped.
			for (ProcessIndex index : indexes) {
				processIndexes.put(index.getId(), values.get(index.getId()));
			}
			process.setIndexes(processIndexes);
		}
		return process;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public List transformList(List collection) {
		Map<Object, Object> unique = new LinkedHashMap<Object, Object>();
		for (Object o : collection) {
			if (o != null) {
				// Rows are keyed by process id, so a repeat replaces the stored object but keeps
				// its first position. For example, rows A, B, A yield [A from the third row, B].
				// Rows that transformed to null are skipped.
				unique.put(((ProcessEntity) o).getProcessId(), o);
			}
		}
		return new ArrayList<Object>(unique.values());
	}

	public String getProcessDefId() {
		return processDefId;
	}
}
