package com.talrarex.database.files;

import com.talrarex.database.DBManagement;
import com.talrarex.database.HibernateTx;
import com.talrarex.database.IndexTable;
import com.talrarex.util.Authorization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.transform.Transformers;

/**
 * Wersje plikow archiwum.
 */
public class FileVersionsManager {

	/**
	 * Najnowsza wersja dokumentu, do ktorego nalezy plik fileId, w klasie docClassId (null, gdy plik nie
	 * nalezy do tej klasy).
	 */
	@SuppressWarnings("unchecked")
	public ExtendedDocumentData findNewestVersion(Long fileId, String userName, String docClassId) {
		// Only digit strings pass, so the table name built below is pm_idx000 followed by digits.
		// Null, or a value such as "5a", returns null.
		if (docClassId == null || !docClassId.matches("\\d+")) {
			return null;
		}
		FileVersionsAccess fva = new FileVersionsAccess();
		FileVersions version = fva.getFileVersionByFileId(fileId);
		// With no version row, or a null newest id, the file counts as its own newest version. For
		// example, fileId 7 with newest_fileid 12 queries 12; fileId 7 with no row queries 7.
		Long newestFileId = version == null || version.getNewest_fileid() == null ? fileId : version.getNewest_fileid();
		String table = "pm_idx000" + docClassId;
		List<Map<String, Object>> rows = HibernateTx.execute(session -> session
				.createSQLQuery("SELECT " + table + ".*, pm_files.file_date AS file_date FROM " + table
						+ " JOIN pm_files ON (" + table + ".fileid = pm_files.id) WHERE " + table + ".fileid = :fileId")
				.setParameter("fileId", newestFileId).setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP).list());
		// No row in the class table means the file does not belong to this class. When the join
		// matches several rows, only the first is used.
		if (rows.isEmpty()) {
			return null;
		}
		ArrayList<IndexTable> indexes = DBManagement.GetAllIndecies(docClassId);
		String level = "System.Archive.DocClasses." + docClassId + ".";
		// Both checks are packed into one number: (delete + 1) + 4 × (modify + 1). Results 0 and 0
		// give 5; delete 1 and modify 0 give 6. The levels read like
		// "System.Archive.DocClasses.5.delete".
		long rights = (Authorization.CheckRight(level + "delete", userName, false) + 1)
				+ 4L * (Authorization.CheckRight(level + "modify", userName, false) + 1);
		// A digit string beyond long range passed the check above but makes parseLong throw
		// NumberFormatException.
		return DocumentSearch.toDocument(rows.get(0), indexes, fva, userName, rights, Long.parseLong(docClassId));
	}
}
