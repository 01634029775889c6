/*
 * Reads document classes through HibernateTx: either the full list sorted by docClassOrderId and
 * then id, or one class by numeric id.
 */
package com.valdador.pwfl.persistence.docclasses;

import com.talrarex.database.DocClassTable;
import com.talrarex.database.HibernateTx;

import java.util.ArrayList;

/**
 * Klasy dokumentow (pm_docclasses).
 */
@SuppressWarnings("unchecked")
public class DocClassDAO {

	public static ArrayList<DocClassTable> getAllDocClasses() {
		return HibernateTx.execute(session -> new ArrayList<DocClassTable>(
				session.createQuery("from DocClassTable order by docClassOrderId, id").list()));
	}

	public static DocClassTable getDocClass(String id) {
		// A non-numeric id throws NumberFormatException; an unknown one returns null.
		return HibernateTx.execute(session -> (DocClassTable) session.get(DocClassTable.class, Long.valueOf(id)));
	}
}
