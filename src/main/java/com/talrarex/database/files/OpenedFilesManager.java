/*
 * Static helpers to find, insert and update records of files opened within a user's session.
 */
package com.talrarex.database.files;

import com.talrarex.database.HibernateTx;

/**
 * Pliki otwarte przez uzytkownikow (pm_opened_files).
 */
public class OpenedFilesManager {

	/**
	 * Zwraca zapis otwarcia pliku przez uzytkownika w danej sesji albo null.
	 */
	public static OpenedFile isOpen(Long fileId, String userName, String sessionId) {
		// Several matching records may exist. Ordering by id descending and taking one result
		// returns the newest, or null when there is none.
		return HibernateTx.execute(session -> (OpenedFile) session
				.createQuery("from OpenedFile where fileId = :fileId and username = :userName and sessionId = :sessionId"
						+ " order by id desc")
				.setParameter("fileId", fileId).setString("userName", userName).setString("sessionId", sessionId)
				.setMaxResults(1).uniqueResult());
	}

	public static void save(OpenedFile openedFile) {
		// save inserts the row and assigns an id from the sequence to the passed object.
		HibernateTx.execute(session -> session.save(openedFile));
	}

	public static void update(OpenedFile openedFile) {
		HibernateTx.execute(session -> session.merge(openedFile));
	}
}
