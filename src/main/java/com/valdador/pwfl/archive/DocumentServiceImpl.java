/*
 * Implements document lookup, creation and index updates on top of the file services, with each
 * public method run in a Spring-managed transaction. addDocument resolves the document class,
 * measures the upload stream against the class size limit, saves the file through FileSaver,
 * flushes the Hibernate session and then reads the new document back through DocumentFinder by
 * file id and class id. getDocument and updateDocument go through FileService: the first finds the
 * file's class, and the second writes index values keyed by index id.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.archive.exception.FileSizeLimitExceededException;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("documentService")
@Transactional
public class DocumentServiceImpl implements DocumentService {

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private FileService fileService;

	@Autowired
	private FileSaver fileSaver;

	@Autowired
	private DocumentClassService documentClassService;

	@Autowired
	private DocumentFinder documentFinder;

	/**
	 * Dokument, do którego należy plik o podanym id.
	 */
	@Override
	public WfDocument getDocument(Long fileId) {
		WfFile file = fileService.getFile(fileId, "documentClass");
		if (file == null) {
			return null;
		}
		// The "documentClass" join name is passed to getFile so the file's class is at hand here,
		// and its id tells DocumentFinder which class to search.
		return documentFinder.findByFileId(fileId, file.getDocumentClass().getId());
	}

	@Override
	public WfDocument addDocument(DocumentDefinition definition) {
		DocumentClass dc = documentClassService.get(definition.getDocumentClassId());
		if (dc == null) {
			throw new ServiceException("W systemie nie istnieje klasa dokumentów o id: " + definition.getDocumentClassId());
		}
		checkSize(definition, dc);
		WfFile file = fileSaver.addFile(definition);
		// Flushing writes the new file rows to the database, so the query by file id that follows
		// in the same transaction can see them.
		sessionFactory.getCurrentSession().flush();
		return documentFinder.findByFileId(file.getId(), dc.getId());
	}

	private void checkSize(DocumentDefinition definition, DocumentClass dc) {
		Long max = dc.getMaxFileSize();
		InputStream is = definition.getInputStream();
		// A class without a limit, or a definition without a stream, needs no check.
		if (max == null || is == null) {
			return;
		}
		try {
			// The BufferedInputStream wrapper gives mark/reset support, and it is stored back in
			// the definition so that the later save reads this same stream.
			if (!is.markSupported()) {
				is = new BufferedInputStream(is);
				definition.setInputStream(is);
			}
			// The largest possible read limit keeps the mark valid however many bytes are read.
			is.mark(Integer.MAX_VALUE);
			long size = 0;
			byte[] buf = new byte[8192];
			int n;
			// Reading stops once size passes max, so a large file is never read in full. For
			// example, with max 10000, two 8192-byte chunks give 16384, which is over the limit,
			// and the loop ends.
			while ((n = is.read(buf)) != -1 && size <= max) {
				size += n;
			}
			// Rewinding to the mark leaves the counted bytes available for FileSaver.addFile.
			is.reset();
			if (size > max) {
				throw new ServiceException(new FileSizeLimitExceededException("Plik " + definition.getFileName()
						+ " przekracza maksymalny rozmiar " + max + " B klasy " + dc.getName()));
			}
		} catch (IOException e) {
			// ServiceException is unchecked, since addDocument declares no exceptions, so IO
			// failures during measuring surface unchecked.
			throw new ServiceException(e);
		}
	}

	/**
	 * Zapisuje wartości indeksów dokumentu.
	 */
	@Override
	public void updateDocument(WfDocument document) {
		Map<Long, Object> indexes = new HashMap<Long, Object>();
		for (IndexInfo index : document.getIndexes()) {
			Object value = index.getValue();
			// Joda LocalDate values become java.util.Date before saving; all other values are
			// passed as they are.
			if (value instanceof org.joda.time.LocalDate) {
				value = ((org.joda.time.LocalDate) value).toDate();
			}
			// If two indexes share an id, the later one overwrites the earlier in the map.
			indexes.put(index.getId(), value);
		}
		fileService.changeFileIndexes(document.getFile().getId(), indexes);
	}

	@Override
	public void attachDocumentToProcess(WfDocument document, String userName, String processId, String activityId) {
		fileSaver.attachFileToProcess(document.getFile().getId(), userName, processId, activityId);
	}
}
