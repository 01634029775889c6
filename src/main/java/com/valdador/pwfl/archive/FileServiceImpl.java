/*
 * Implements the file service for archived documents by combining Hibernate entity access with
 * native SQL on each document class's index table, named "pm_idx000" plus the class id (class 42
 * gives pm_idx00042, whose index columns are "idx000" plus the index id). Index values travel as
 * maps keyed by index id, are converted to typed values by convertIndexTypes, and are written by
 * changeFileIndexes or read back by getIndexData and getFileIndexes. Versioning keeps file
 * versions and index rows pointing at the newest file of a chain, which delete, changeFileIndexes
 * and changeNewestFileVersion rewrite together. Content is read from disk, then passed through
 * decompression and decryption.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.exception.InvalidIndexValueException;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.EditableServiceImpl;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.ActivityDocumentService;
import com.valdador.pwfl.workflow.archiver.ZipArchiverManager;
import com.valdador.pwfl.workflow.cipher.CipherManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("fileService")
public class FileServiceImpl extends EditableServiceImpl<WfFile, Long, WfFileDao> implements FileService {

	/**
	 * The logger category is the FileService interface rather than this class.
	 */
	private static Logger log = Logger.getLogger(FileService.class);
	
	/**
	 * Index dates arrive as strings in year-month-day form. SimpleDateFormat keeps parse state, so
	 * every use of this shared instance is synchronized.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	@Autowired
	private DocumentClassService dcs;
	@Autowired
	private ActivityDocumentService ads;
	@Autowired
	private DocumentClassIndexFinder dcis;
	@Autowired
	private DocumentClassActionFinder dcas;
	@Autowired
	private WfFileVersionDao fvDao;
	@Autowired
	private QueryExecutor ct;
	@Autowired
	private FileSaver saver;
	@Autowired
	private FileFinder fileFinder;
	
	/**
	 * Injects the inherited dao field used by get, findByCriteria and the other base-class
	 * operations.
	 */
	@Autowired
	public void setDao(WfFileDao dao) {
		this.dao = dao;
	}
	
	@Override
	@Transactional
	public void detachFileFromProcess(Long fileId, String processId) {
		ads.detachDocument(fileId, processId);
	}
	
	@Transactional
	public void detachFileFromActivity(Long fileId, String processId, String activityId) {
		ads.detachDocumentFromActivity(fileId, processId, activityId);
	}
	
	@Override
	@Transactional
	public void detachFilesFromActivity(List<Long> fileIds, String processId, String activityId) {
		ads.detachDocumentsFromActivity(fileIds, processId, activityId);
	}

	@Override
	@Transactional
	public void deleteFile(Long fileId) {
		WfFile file = get(fileId);
		delete(file);
	}
	
	@Override
	@Transactional
	public void delete(WfFile file) {
		// The file's version row holds its chain: the newest file and the parent it replaced. If
		// there is a parent, the parent becomes the newest again: process attachments and index
		// and version pointers move from the current newest to it. Without a parent, the chain's
		// index row is removed. Then every file in the chain from this version upward is deleted,
		// including its version row, its disk file and its entity.
		DocumentClass dc = file.getDocumentClass();
		WfFileVersion ver = file.getVersion();
		WfFile newest = ver.getNewestFile();
		WfFile parent = ver.getParentFile();
		Long newestId = newest.getId();
		if (parent != null) {
			this.saver.updateAttachedFileToProcess(parent.getId(), newestId, parent.getUploader());
			// Runs before getNewerFiles, so the files being removed are found under the parent's
			// id once their newest pointer has been moved.
			changeNewestFileVersion(newestId, parent.getId(), dc.getId());
			newestId = parent.getId();
		} else {
			deleteIndexes(ver.getNewestFile().getId(), dc.getId());
		}
		List<WfFile> newerFiles = getNewerFiles(ver.getVersion(), newestId);
		for (WfFile wfFile : newerFiles) {
			fvDao.delete(wfFile.getVersion());
			File f = new File(wfFile.getFullPath());
			// The boolean result is ignored, so a missing disk file does not stop the entity
			// deletion.
			f.delete();
			dao.delete(wfFile);
		}	
	}
	
	/**
	 * Selects files whose version row has newest file id equal to id and a version number at or
	 * above version. With version 3, files at versions 3, 4 and so on in that chain match.
	 */
	private List<WfFile> getNewerFiles(int version, long id) {
		DetachedCriteria dc = DetachedCriteria.forClass(WfFile.class);
		dc.createAlias("version", "version");
		dc.add(Restrictions.eq("version.newestFile.id", Long.valueOf(id)));
		dc.add(Restrictions.ge("version.version", Integer.valueOf(version)));
		return findByCriteria(dc);
	}
	
	private void deleteIndexes(long fileId, Long docClassId) {
		Session hs = this.ct.getSession();
		// Flushing writes pending Hibernate changes before the native delete runs, since the
		// native query does not go through the session.
		hs.flush();
		String q = "delete from pm_idx000" + docClassId + "  where fileid=:fileId ";
		SQLQuery sql = hs.createSQLQuery(q);    		
		sql.setParameter("fileId", Long.valueOf(fileId));    	
		sql.executeUpdate();
	}

	@Override
	@Transactional
	public Map<String, Object> getIndexData(long fileId, long dcId) {
		String query = "select * from pm_idx000" + dcId + " where fileid=:fileId";
		Session hs = this.ct.getSession();                    
		SQLQuery sql = hs.createSQLQuery(query);
		List<DocumentClassIndex> indexes = dcis.findByDocumentClass(dcId);
		String colPrefix = "idx000";
		// Native queries need explicit scalar types. The fixed columns are declared first, then
		// one column per index of the class, typed from its index definition.
		sql.addScalar("id", StandardBasicTypes.LONG);
		sql.addScalar("fileid", StandardBasicTypes.LONG);
		sql.addScalar("expiretion_date", StandardBasicTypes.TIMESTAMP);
		sql.addScalar("expired", StandardBasicTypes.INTEGER);
		for (DocumentClassIndex dci : indexes) {
			sql.addScalar(colPrefix + dci.getId(), DocumentIndexQueryUtils.getIndexType(dci.getType()));	
		}
		sql.setParameter("fileId", Long.valueOf(fileId));
		// Each row becomes a map keyed by column alias. The method returns the first row, or null
		// after a warning when the file has no index row.
		sql.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
		List<Map<String, Object>> list = sql.list();
		
		if (list.isEmpty()) {
			log.warn("Nie znaleziono rekordu w tabeli pm_idx000" + dcId + " dla fileId=" + fileId);
			return null;
		}
		return list.get(0);
	}
	
	@Override
	@Transactional
	public void changeFileIndexes(Long fileId, Map<Long, Object> indexes) {
		changeFileIndexes(fileId, indexes, false);
	}
	
	@Override
	@Transactional
	public void changeFileIndexes(Long fileId, Map<Long, Object> indexes, boolean saveAsNewVersion) {
		// An empty map returns before the fileId check, so a null fileId with no indexes is
		// accepted silently.
		if (indexes.isEmpty())
			return;  
		if (fileId == null) {
			throw new IllegalArgumentException("Nie podano fileId");
		}
		WfFile file = get(fileId, new String[] { "documentClass" });
		if (file == null) {
			throw new ServiceException("W systemie nie istnieje plik o id:" + fileId);
		}
		DocumentClass dc = file.getDocumentClass();
		Map<Long, IndexType> indexTypes = DocumentIndexQueryUtils.getIndexTypeMap(dc.getIndexes());
		// When saving as a new version, conversion adds every index of the class, with null for
		// the ones not given. The matching lookup and any plain update then cover all indexes.
		indexes = convertIndexTypes(indexes, dc.getId().longValue(), saveAsNewVersion);
		
		if (saveAsNewVersion) {
			List<WfFile> files = FinderFactory.getFileFinder().findByIndexes(indexes, dc.getId());
			// Only exactly one match turns the file into a new version of that document. No match
			// or several matches fall through to a plain update of the file's own index row.
			if (files.size() == 1) {
				WfFile parentFile = files.get(0);
				log.debug("Found exactly 1 document with matching indexes. Saving as new version of [" + file.getId() + "]");
				
				// The incoming file's own index row is dropped, because it will take over the
				// parent's row through changeNewestFileVersion.
				deleteIndexes(fileId, dc.getId());

				WfFileVersion parentFileVersion = parentFile.getVersion();
				Date currentDate = new Date();
				parentFileVersion.setCheckOutDate(currentDate);
				parentFileVersion.setCheckOutUserName(file.getUploader());
				parentFileVersion.setReplaceDate(currentDate);
				parentFileVersion.setNewestFile(file);

				WfFileVersion fileVersion = file.getVersion();
				fileVersion.setNewestFile(file);
				fileVersion.setParentFile(parentFile);
				fileVersion.setCheckInDate(currentDate);
				// A parent at version 2 gives this file version 3.
				fileVersion.setVersion(parentFileVersion.getVersion() + 1);
				fileVersion.setState(WfFileVersion.State.STATE_READY.toString());

				this.fvDao.update(parentFileVersion);
				this.fvDao.update(fileVersion);
				
				changeNewestFileVersion(parentFile.getId(), file.getId(), file.getDocumentClass().getId());
				// Uses the same argument order as in delete: the file taking over first, the file
				// it replaces second.
				this.saver.updateAttachedFileToProcess(file.getId(), parentFile.getId(),
						parentFile.getUploader());
				return;
			}
		}
		
		String update = DocumentIndexQueryUtils.buildIdxUpdateQuery(indexes, ",");
		
		// Parameters are bound by setIdxParams using the class's index types, so the update text
		// and the bound values both come from the same converted map.
		String query = "update pm_idx000" + dc.getId() + " set " + update + " where fileid=:fileId";	
		log.debug("update query: " + query);
		Session hs = this.ct.getSession();		
		SQLQuery sql = hs.createSQLQuery(query);    		
		sql.setParameter("fileId", fileId);     	
		DocumentIndexQueryUtils.setIdxParams(sql, indexes, indexTypes);
		sql.executeUpdate();
	}
	

	
	@Override
	@Transactional
	public WfFileVersion getVersionForFile(Long fileId) {
		return fileFinder.getVersionForFile(fileId);
	}
	
	@Transactional
	public WfFileVersion getFileVersion(Long id) {
		return fileFinder.getFileVersion(id);
	}
	
	@Override
	@Transactional
	public Map<Long, Object> convertIndexTypes(Map<Long, Object> indexes,
			long documentClassId) {
		return convertIndexTypes(indexes, documentClassId, false);
	}
	
	@Override
	@Transactional
	public Map<Long, Object> convertIndexTypes(Map<Long, Object> indexes,
			long documentClassId, boolean addMissing) {
		// The class is loaded with its indexes before the null check, so an unknown class id fails
		// even for null input.
		DocumentClass dc = this.dcs.get(Long.valueOf(documentClassId), new String[] { "indexes" });
		Map<Long, IndexType> indexTypes = DocumentIndexQueryUtils.getIndexTypeMap(dc.getIndexes());
		
		Map<Long, Object> ci = new HashMap<Long, Object>();
		if (indexes == null)
			return ci;
		
		// With addMissing set, the loop runs over the class's index ids, and absent values convert
		// to null. For example, class indexes {1, 2} and input {1: "x"} give {1: "x", 2: null}.
		// Without addMissing, an id unknown to the class throws.
		for (Long idxId : addMissing ? indexTypes.keySet() : indexes.keySet()) {
			IndexType typeName = indexTypes.get(idxId);
			if (typeName == null)
				throw new IllegalArgumentException("W klasie o id: " + documentClassId + " nie znaleziono type dla indeksu o id: " + idxId);
			
			Object convertedValue = convertIndexType(typeName, indexes.get(idxId), idxId, dc.getIndexes());
			ci.put(idxId, convertedValue);
		}
		
		return ci;
	}
	
	private Object convertIndexType(IndexType type, Object value, Long idxId, Set<DocumentClassIndex> indexes) {
		// Null and blank strings become null for every type, so clearing a value never reaches the
		// type checks.
		if (value == null || (((value instanceof String)) && (StringUtils.isBlank(value.toString())))) {
			return null;
		}
		if (type == null) {
			throw new IllegalArgumentException("Nie podano typeName");
		}
		if (type == IndexType.DOUBLE) {
			if ((value instanceof Double)) {
				return (Double) value;
			}
			if ((value instanceof String)) {
				// Decimal commas are accepted: "3,5" becomes "3.5" and then 3.5.
				String val = value.toString().replace(",", ".");
				if (!NumberUtils.isNumber(val)) {
					throw new InvalidIndexValueException("Warto\u015b\u0107 indeksu typu nie jest liczb\u0105", value, getIndex(idxId, indexes));
				}
				Double d = Double.valueOf(val);
				return d;
			}
			throw new InvalidIndexValueException("Nieznany typ warto\u015bci indeksu warto\u015b\u0107", value, getIndex(idxId, indexes));
		}
		if (type == IndexType.LONG) {
			// An Integer is returned as is, not widened to Long. A non-numeric string fails in
			// Long.valueOf with NumberFormatException instead of InvalidIndexValueException.
			if ((value instanceof Integer)) {
				return (Integer) value;
			}
			if ((value instanceof Long)) {
				return (Long) value;
			}
			if ((value instanceof String)) {
				Long i = Long.valueOf(value.toString());
				return i;
			}
			throw new InvalidIndexValueException("Nieznany typ warto\u015bci indeksu warto\u015b\u0107", value, getIndex(idxId, indexes));
		}
		if (type == IndexType.DATE) {
			if ((value instanceof Date)) {
				return (Date) value;
			}
			if ((value instanceof String)) {
				try {
					Date d;
					synchronized (this.sdf) {
						d = this.sdf.parse(value.toString());
					}
					return d;
				} catch (ParseException e) {
					throw new InvalidIndexValueException("Niepoprawny format daty", value, getIndex(idxId, indexes));
				}
			}
			throw new InvalidIndexValueException("Nieznany typ warto\u015bci indeksu warto\u015b\u0107", value, getIndex(idxId, indexes));
		}
		
		// Any other index type accepts only strings.
		if ((value instanceof String)) {
			return value.toString();
		}
		throw new InvalidIndexValueException("Nieznany typ warto\u015bci indeksu warto\u015b\u0107", value, getIndex(idxId, indexes));
	}
	
	/**
	 * Resolves the index definition attached to conversion errors, and throws if the id is not
	 * part of the class.
	 */
	private DocumentClassIndex getIndex(Long idxId, Set<DocumentClassIndex> indexes) {
		for (DocumentClassIndex documentClassIndex : indexes) {
			if (documentClassIndex.getId().equals(idxId))
				return documentClassIndex;
		}
		throw new ServiceException("Nieznany znaleziono indeksu o id: " + idxId);
	}
	
	@Transactional
	public Map<Long, Object> getFileIndexes(Long fileId, Long dcId) {
		Map<String, Object> indexData = getIndexData(fileId, dcId.longValue());

		Map<Long, Object> indexes = new HashMap<Long, Object>();
		if (indexData == null) {
			return indexes;
		}
		for (String col : indexData.keySet()) {
			// Only index columns are kept, so id, fileid, expiretion_date and expired are dropped.
			// "idx0007" splits on "000" into "idx" and "7", which gives key 7.
			if (col.startsWith("idx")) {
				String sId = col.split("000")[1];
				long id = Long.valueOf(sId).longValue();
				indexes.put(Long.valueOf(id), indexData.get(col));
			}
		}
		return indexes;
	}
	
	@Transactional
	public Map<Long, Object> convertIndexNames(Map<String, Object> indexes,
			long documentClassId) {
		// Maps index names to ids through the class definition. Names that the class does not
		// define are dropped.
		Map<Long, Object> idxs = new HashMap<Long, Object>();
		if ((indexes == null) || (indexes.isEmpty())) {
			return idxs;
		}
		DocumentClass dc = this.dcs.get(Long.valueOf(documentClassId), new String[] { "indexes" });
		Set<DocumentClassIndex> list = dc.getIndexes();
		for (DocumentClassIndex dci : list) {
			if (indexes.containsKey(dci.getName())) {
				idxs.put(dci.getId(), indexes.get(dci.getName()));
			}
		}
		return idxs;
	}
	
	@Override
	@Transactional
	public void checkOut(Long fileId, String userName) {
		// Marks the version as being edited by userName from now on. cancelCheckOut clears both
		// fields and returns the state to ready.
		WfFileVersion ver = getVersionForFile(fileId);
		ver.setCheckOutDate(new Date());
		ver.setCheckOutUserName(userName);
		ver.setState(WfFileVersion.State.STATE_EDIT.toString());
		this.fvDao.update(ver);
	}
	
	@Override
	@Transactional
	public void cancelCheckOut(Long fileId) {
		WfFileVersion ver = getVersionForFile(fileId);
		ver.setCheckOutDate(null);
		ver.setCheckOutUserName(null);
		ver.setState(WfFileVersion.State.STATE_READY.toString());
		this.fvDao.update(ver);
	}
	
	@Override
	@Transactional
	public Long checkIn(DocumentDefinition fileDefinition, Long parentFileId, String comment) throws Exception {
		return this.saver.checkIn(fileDefinition, parentFileId, comment);
	}
	
	/**
	 * Moves the chain's newest pointer from the old file to the new one in two places: the class
	 * index row's fileid, and every version row whose newest_fileid was the old file. The flush
	 * first pushes pending entity updates, such as the version rows saved in changeFileIndexes, so
	 * these native updates are not overwritten by them.
	 */
	private void changeNewestFileVersion(long oldNewestFileId, long newestFileId, Long docClassId) {
		Session hs = this.ct.getSession();
		hs.flush();
		String q = "update pm_idx000" + docClassId + " set fileid=:newFileId where fileid=:oldFileId ";
		SQLQuery sql = hs.createSQLQuery(q);    		
		sql.setParameter("newFileId", Long.valueOf(newestFileId));    	
		sql.setParameter("oldFileId", Long.valueOf(oldNewestFileId));
		sql.executeUpdate();
		
		q = "update pm_file_versions set newest_fileid=:newFileId where newest_fileid=:oldFileId ";
		sql = hs.createSQLQuery(q);    		
		sql.setParameter("newFileId", Long.valueOf(newestFileId));    	
		sql.setParameter("oldFileId", Long.valueOf(oldNewestFileId));
		sql.executeUpdate();
	}
	
	@Override
	public FileSaver getFileSaver() {
		return this.saver;
	}

	@Transactional
	public Map<String, Object> convertIndexIds(Map<Long, Object> indexes, long documentClassId) {
		// Inverse of convertIndexNames: ids not defined in the class are dropped, and a null map
		// yields an empty one after the class lookup.
		DocumentClass dc = this.dcs.get(Long.valueOf(documentClassId), new String[] { "indexes" });
		Map<String, Object> ci = new HashMap<String, Object>();
		if (indexes == null) {
			return ci;
		}
		for (DocumentClassIndex dci : dc.getIndexes()) {
			if (indexes.containsKey(dci.getId())) {
				ci.put(dci.getName(), indexes.get(dci.getId()));
			}
		}
		return ci;
	}

	@Override
	@Transactional	
	public WfFile getFile(Long fileId, String... joins) {
		return dao.get(fileId, joins);
	}
	
	@Override
	@Transactional
	public void updateFile(WfFile file) {
		dao.update(file);
	}
	
	@Override
	@Transactional
	public List<FileAction> getFileActions(String userName, WfFile wfFile) {
		// userName must be non-null. The uploader additionally gets DETACH.
		if (userName.equals(wfFile.getUploader())) {
			return Arrays.asList(FileAction.SHOW, FileAction.DETACH, FileAction.CHANGE);
		}
		return Arrays.asList(FileAction.SHOW, FileAction.CHANGE);
	}
	
	@Override
	@Transactional
	public InputStream getFileInputStream(Long fileId) {
		WfFile file = getFile(fileId);
		File f = new File(file.getFullPath());
		// The returned stream is open, and closing it falls to the caller.
		InputStream fi = getInputStreamSilent(f, file);
		return fi;
	}

	private InputStream getInputStreamSilent(File f, WfFile file) {
		try {
			// The raw file stream goes first through decompression and then through decryption,
			// each receiving the file entity. Any failure is logged and rethrown as
			// ServiceException.
			InputStream fi = new FileInputStream(f);
			fi = ZipArchiverManager.uncompress(fi, file);    
			fi = CipherManager.decryptFile(fi, file);
			return fi;
		} catch (Exception e) {
			log.error(e, e);
			throw new ServiceException(e);
		}
	}
}
