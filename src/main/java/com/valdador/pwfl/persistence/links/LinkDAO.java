/*
 * Reads a document link by numeric id and lists its connections in id order; each query runs
 * inside HibernateTx.execute.
 */
package com.valdador.pwfl.persistence.links;

import com.talrarex.database.HibernateTx;
import com.talrarex.database.LinkConnectionTable;
import com.talrarex.database.LinkTable;

import java.util.ArrayList;

/**
 * Zbiory dokumentow (pm_links) i ich powiazania z indeksami klas dokumentow (pm_link_connections).
 */
@SuppressWarnings("unchecked")
public class LinkDAO {

	public static LinkTable getLink(String id) {
		// The id must parse as a long; an unknown id returns null.
		return HibernateTx.execute(session -> (LinkTable) session.get(LinkTable.class, Long.valueOf(id)));
	}

	public static ArrayList<LinkConnectionTable> GetAllLinkConnectionForLink(String linkId) {
		// An unknown link id gives an empty list, not null.
		return HibernateTx.execute(session -> new ArrayList<LinkConnectionTable>(session
				.createQuery("from LinkConnectionTable where linkId = :linkId order by id")
				.setParameter("linkId", linkId).list()));
	}
}
