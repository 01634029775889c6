/*
 * Manages document classes through the current Hibernate session inside Spring transactions. Each
 * lookup passes its result through fetch, so callers name the lazy properties to load while the
 * session is still open. Creating a class inserts its row, runs database-specific DDL for a
 * per-class table and a sequence named with the new id, then fills in a default index path under
 * the class folder.
 */
package com.valdador.pwfl.archive;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.util.Authorization;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("documentClassService")
@Transactional
public class DocumentClassServiceImpl implements DocumentClassService {

	private static Logger log = Logger.getLogger(DocumentClassServiceImpl.class);

	/** prefiks praw do klas dokumentów: system.archive.docclasses.&lt;id&gt; */
	public static final String DOCCLASS_RIGHT_PREFIX = "system.archive.docclasses.";

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private ArchiveStorageService archiveStorageService;

	private Session session() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Wczytuje leniwe właściwości encji o podanych nazwach (np. "indexes", "directory").
	 */
	static void fetch(Object entity, String... joins) {
		// A null entity, such as a lookup that found nothing, or a null join array makes this a
		// no-op.
		if (entity == null || joins == null) {
			return;
		}
		for (String join : joins) {
			try {
				// PropertyUtils reads the property through its getter, and Hibernate.initialize
				// loads the proxy or collection it returns.
				Hibernate.initialize(PropertyUtils.getProperty(entity, join));
			} catch (Exception e) {
				// A name with no matching getter fails the whole call instead of being skipped.
				throw new IllegalArgumentException("Nieznana właściwość " + join + " w " + entity.getClass().getName(), e);
			}
		}
	}

	@Override
	public DocumentClass get(Long id, String... joins) {
		// A null id returns null without touching the session; an unknown id also gives null, as
		// Session.get does.
		if (id == null) {
			return null;
		}
		DocumentClass dc = (DocumentClass) session().get(DocumentClass.class, id);
		fetch(dc, joins);
		return dc;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DocumentClass> getAll(String... joins) {
		Criteria c = session().createCriteria(DocumentClass.class);
		c.addOrder(Order.asc("orderId"));
		List<DocumentClass> list = c.list();
		for (DocumentClass dc : list) {
			fetch(dc, joins);
		}
		return list;
	}

	@Override
	public DocumentClass getDocumentClass(String name, String... joins) {
		Criteria c = session().createCriteria(DocumentClass.class);
		c.add(Restrictions.eq("name", name));
		// Limiting the query to one row keeps uniqueResult from throwing when several classes
		// share a name; which of them comes back is then unspecified.
		c.setMaxResults(1);
		DocumentClass dc = (DocumentClass) c.uniqueResult();
		fetch(dc, joins);
		return dc;
	}

	/**
	 * Klasy, do których użytkownik (lub jego grupa) ma jakiekolwiek prawo - także dziedziczone z poziomów wyższych
	 * (np. pełne prawo "system" administratora).
	 */
	@Override
	public List<DocumentClass> getDocumentClassesForUser(String userName) {
		List<DocumentClass> result = new ArrayList<DocumentClass>();
		for (DocumentClass dc : getAll()) {
			// For class id 7 the right checked is system.archive.docclasses.7, and any answer
			// other than NO_RIGHT keeps the class.
			if (Authorization.CheckRight(DOCCLASS_RIGHT_PREFIX + dc.getId(), userName, false) != Authorization.NO_RIGHT) {
				result.add(dc);
			}
		}
		return result;
	}

	@Override
	public void createDocumentClass(DocumentClass documentClass) {
		Session session = session();
		session.save(documentClass);
		// The flush writes the insert before the DDL runs, and the id assigned by save names the
		// per-class table and the sequence.
		session.flush();
		Long id = documentClass.getId();
		for (String query : NativeDatabase.getImplementation().getCreateDocumentsClassTableQueries(id.toString())) {
			log.info("Query: " + query);
			session.createSQLQuery(query).executeUpdate();
		}
		session.createSQLQuery("CREATE SEQUENCE IF NOT EXISTS ssequencer_indexedfiles_" + id).executeUpdate();
		// Set after save on the persistent instance, so dirty checking writes the default path,
		// the class folder plus an "index" subfolder, when the transaction flushes.
		if (documentClass.getIndexPath() == null) {
			documentClass.setIndexPath(getFullPathForDocClass(id) + "index" + File.separator);
		}
	}

	@Override
	public void updateDocumentClass(DocumentClass documentClass) {
		session().merge(documentClass);
	}

	/**
	 * Katalog plików klasy: ścieżka urządzenia i katalogów klasy; bez katalogu - katalog tymczasowy
	 * plusworkflow-archive/&lt;id&gt;. Tworzy katalog, gdy go nie ma.
	 */
	@Override
	public String getFullPathForDocClass(Long documentClassId) {
		// Loads the class together with its directory so the storage service can read it; an
		// unknown id falls through to the temporary-folder branch.
		DocumentClass dc = get(documentClassId, "directory");
		String path;
		if (dc != null && dc.getDirectory() != null) {
			path = archiveStorageService.getDirectoryPath(dc.getDirectory());
		} else {
			// With java.io.tmpdir set to /tmp and id 12, this gives /tmp/plusworkflow-archive/12.
			path = System.getProperty("java.io.tmpdir") + File.separator + "plusworkflow-archive" + File.separator
					+ documentClassId;
		}
		// Guarantees a trailing separator so callers can append names directly, as
		// createDocumentClass does with "index".
		if (!path.endsWith(File.separator)) {
			path += File.separator;
		}
		File dir = new File(path);
		// A folder that cannot be created is only logged; the path is returned either way.
		if (!dir.exists() && !dir.mkdirs()) {
			log.error("Nie można utworzyć katalogu " + path);
		}
		return path;
	}
}
