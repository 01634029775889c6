/*
 * Hibernate result transformer that turns each query row into a WfDocument for the class given at
 * construction. A WfFile entity in the row becomes the document's file. The other columns are
 * collected by lower-cased alias, and from them come the id, the expired flag, the expiry date and
 * one IndexInfo for each class index definition, in definition order. transformList returns the
 * list unchanged.
 */
package com.valdador.pwfl.archive;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.transform.ResultTransformer;

/**
 * Składa WfDocument z wiersza zapytania na tabeli indeksów klasy (kolumny id, expired, expiretion_date,
 * idx000&lt;id&gt;) i encji WfFile.
 */
public class WfDocumentTransformer implements ResultTransformer {

	private static final long serialVersionUID = 1L;

	private final List<DocumentClassIndex> indexes;
	private final Long documentClassId;

	public WfDocumentTransformer(List<DocumentClassIndex> indexes, Long documentClassId) {
		this.indexes = indexes;
		this.documentClassId = documentClassId;
	}

	@Override
	public Object transformTuple(Object[] tuple, String[] aliases) {
		Map<String, Object> values = new HashMap<String, Object>();
		WfDocument doc = new WfDocument();
		doc.setDocumentClassId(documentClassId);
		for (int i = 0; i < tuple.length; i++) {
			if (tuple[i] instanceof WfFile) {
				doc.setFile((WfFile) tuple[i]);
			} else if (aliases[i] != null) {
				// Lower-casing lets the lowercase keys read below match whatever case the aliases
				// come in; columns without an alias are dropped.
				values.put(aliases[i].toLowerCase(), tuple[i]);
			}
		}
		doc.setId(toLong(values.get("id")));
		Object expired = values.get("expired");
		// Any non-zero number means expired; null or a value that is not a number gives false.
		doc.setExpired(expired instanceof Number && ((Number) expired).intValue() != 0);
		doc.setExpirationDate((Date) values.get("expiretion_date"));
		List<IndexInfo> infos = new ArrayList<IndexInfo>();
		for (DocumentClassIndex idx : indexes) {
			// Each column is looked up as idx000 followed by the index id, so index 12 reads
			// idx00012. An index with no such column gets a null value.
			infos.add(new IndexInfo(idx.getId(), idx.getName(), values.get("idx000" + idx.getId()), idx.getType()));
		}
		doc.setIndexes(infos);
		return doc;
	}

	private static Long toLong(Object o) {
		// Any Number type from the driver is accepted and widened to Long; null stays null.
		return o == null ? null : Long.valueOf(((Number) o).longValue());
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List transformList(List collection) {
		return collection;
	}
}
