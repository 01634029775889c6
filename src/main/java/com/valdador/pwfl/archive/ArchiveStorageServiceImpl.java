/*
 * Implements the archive storage lookups on the current Hibernate session inside Spring
 * transactions. A directory's path is built by walking from the directory up through its parents
 * to the topmost one, whose device path becomes the prefix. createDirectory saves the entity first
 * and then creates the matching folders on disk.
 */
package com.valdador.pwfl.archive;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("archiveStorageService")
@Transactional
public class ArchiveStorageServiceImpl implements ArchiveStorageService {

	@Autowired
	private SessionFactory sessionFactory;

	private Session session() {
		return sessionFactory.getCurrentSession();
	}

	@Override
	public Device getDeviceById(Long id) {
		return (Device) session().get(Device.class, id);
	}

	@Override
	public Device getDeviceForDocumentClass(Long documentClassId, String... joins) {
		// The device comes from the document class's directory; a missing class, or a class with
		// no directory, gives null.
		DocumentClass dc = (DocumentClass) session().get(DocumentClass.class, documentClassId);
		if (dc == null || dc.getDirectory() == null) {
			return null;
		}
		Device device = dc.getDirectory().getDevice();
		DocumentClassServiceImpl.fetch(device, joins);
		return device;
	}

	@Override
	public Directory getDirectory(Long id) {
		return (Directory) session().get(Directory.class, id);
	}

	@Override
	public List<Directory> getAllDirectories() {
		return findDirectoriesByCriteria(DetachedCriteria.forClass(Directory.class).addOrder(Order.asc("directoryName")));
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Directory> findDirectoriesByCriteria(DetachedCriteria criteria) {
		return criteria.getExecutableCriteria(session()).list();
	}

	/**
	 * Zapisuje katalog i tworzy go na dysku.
	 */
	@Override
	public void createDirectory(Directory directory) {
		session().save(directory);
		// mkdirs also creates missing parent folders, and an existing folder raises no exception.
		new File(getDirectoryPath(directory)).mkdirs();
	}

	/**
	 * Pełna ścieżka katalogu: ścieżka urządzenia i nazwy katalogów nadrzędnych.
	 */
	@Override
	public String getDirectoryPath(Directory directory) {
		if (directory.getId() != null) {
			// katalog mógł zostać wczytany w innej sesji (leniwe urządzenie i katalog nadrzędny)
			directory = getDirectory(directory.getId());
		}
		StringBuilder path = new StringBuilder(directory.getDirectoryName());
		Directory dir = directory;
		// Each parent name is put in front with a separator until the top directory is reached;
		// for example device path /data, parent a and directory b give /data/a/b on Unix.
		while (dir.getRootDir() != null) {
			dir = dir.getRootDir();
			path.insert(0, dir.getDirectoryName() + File.separator);
		}
		// Only the topmost directory's device is used; normalize also collapses the doubled
		// separator when a device path already ends with one.
		String devicePath = dir.getDevice() == null ? "" : dir.getDevice().getDevicePath();
		return FilenameUtils.normalize(devicePath + File.separator + path);
	}
}
