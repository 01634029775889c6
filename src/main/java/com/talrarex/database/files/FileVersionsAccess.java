/*
 * Looks up file version rows by file id through HibernateTx.
 */
package com.talrarex.database.files;

import com.talrarex.database.HibernateTx;

/**
 * Odczyt wersji plikow (pm_file_versions).
 */
public class FileVersionsAccess {

	public FileVersions getFileVersionByFileId(Long fileId) {
		// Several rows may share a fileid. Ordering by id descending and taking one result returns
		// the row with the highest id, or null when there is none.
		return HibernateTx.execute(session -> (FileVersions) session
				.createQuery("from FileVersions where fileid = :fileId order by id desc").setParameter("fileId", fileId)
				.setMaxResults(1).uniqueResult());
	}
}
