/*
 * Reads, merges and deletes pm_files rows, each operation inside one HibernateTx.execute call.
 */
package com.talrarex.database.files;

import com.talrarex.database.HibernateTx;

/**
 * Operacje na wierszach pm_files.
 */
public class FilesManager {

	public Files GetFile(Long id) {
		return HibernateTx.execute(session -> (Files) session.get(Files.class, id));
	}

	public void changeFile(Files file) {
		// merge copies the passed object's state onto the persistent row. The passed object itself
		// does not become attached.
		HibernateTx.execute(session -> session.merge(file));
	}

	/**
	 * Usuwa wiersz pliku wraz z wierszami jego wersji (pm_file_versions).
	 */
	public void deleteFile(Files file) {
		HibernateTx.execute(session -> {
			// Version rows are removed first by a bulk delete. The file row is then reloaded and
			// deleted only if it still exists, so a file that is already gone raises no error.
			session.createQuery("delete from FileVersions where fileid = :fileId").setParameter("fileId", file.getId())
					.executeUpdate();
			Object persistent = session.get(Files.class, file.getId());
			if (persistent != null) {
				session.delete(persistent);
			}
			return null;
		});
	}
}
