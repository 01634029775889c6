/*
 * Declares lookups for archive storage devices and directories, directory creation, and building a
 * directory's filesystem path from its device and its parent directories.
 */
package com.valdador.pwfl.archive;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

public interface ArchiveStorageService {

	Device getDeviceById(Long id);

	Device getDeviceForDocumentClass(Long documentClassId, String... joins);

	Directory getDirectory(Long id);

	List<Directory> getAllDirectories();

	List<Directory> findDirectoriesByCriteria(DetachedCriteria criteria);

	void createDirectory(Directory directory);

	String getDirectoryPath(Directory directory);
}
