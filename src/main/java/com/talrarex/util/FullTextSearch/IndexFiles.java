/*
 * Keeps per-document-class Lucene full-text indexes in step with the archive: it adds or replaces
 * entries from stored files or OCR text, deletes entries, optimizes an index and clears leftover
 * lock files. Each entry is keyed by the "physical_id" term holding the file id. Every add first
 * deletes that term, so an id has at most one entry per index. The id-based addFile resolves the
 * file and its class and calls the path overload. That overload opens the stored file, unpacks and
 * decrypts it, and passes the stream to the writer overload. Index-writing methods catch and log
 * their exceptions instead of throwing them.
 */
package com.talrarex.util.FullTextSearch;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.archiver.ZipArchiverManager;
import com.valdador.pwfl.workflow.cipher.CipherManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;

public class IndexFiles
{
    /**
     * The private constructor keeps the class from being instantiated outside itself, since all
     * its members are static.
     */
    private IndexFiles(){}
    public static Logger log = Logger.getLogger(IndexFiles.class);
    
    /**
     * Nothing is caught here, so a non-numeric docClassId throws NumberFormatException to the
     * caller. The next overload looks the file and class up again from the ids passed on.
     */
    public static void addFile(Long fileId, String documentId, String docClassId) {
    	FileService fs = ServiceFactory.getFileService();
    	WfFile file = fs.getFile(fileId, new String[]{});
    	
    	DocumentClassService dcs = ServiceFactory.getDocumentClassService();
    	DocumentClass dc = dcs.get(new Long(docClassId));
    	
    	addFile(dc.getIndexPath(), file.getFullPath(), String.valueOf(file.getId()), 
    			documentId, docClassId);
    }

    public static void addFile(String index_dir, String file_path, String physicalID, String documentID, String typeID)
    {
        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.addFile BEGIN********************");

        try
        {
        	FileService fs = ServiceFactory.getFileService();
        	// physicalID must parse as a Long. Otherwise the NumberFormatException is caught
        	// below, logged, and nothing is indexed.
        	WfFile wfFile = fs.getFile(Long.valueOf(physicalID), new String[]{});
        	
            // the stored file may be compressed and encrypted
            InputStream is = new FileInputStream(new File(wfFile.getFullPath()));
            is = ZipArchiverManager.uncompress(is, wfFile);
            is = CipherManager.decryptFile(is, wfFile);
                        
            DocumentClassService dcs = ServiceFactory.getDocumentClassService();
        	DocumentClass dc = dcs.get(new Long(typeID));

            
            // The stream overload catches its own failures, so the catch below only sees lookup
            // and stream-opening errors.
            addFile(is, wfFile, dc, documentID);
            
        }
        catch (Exception t)
        {
            log.error(t.getMessage(),t);
        }

        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.addFile END********************");
    }
    
    /**
     * The entry's content comes from the stream, but f, the stored file's path, must still exist
     * and be readable for the entry to be written.
     */
    public static void addFile(InputStream is, WfFile wfFile, DocumentClass dc, String documentID) 
    {
        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.addFile BEGIN********************");

        
        File indexDIR = new File(dc.getIndexPath());
        File f = new File(wfFile.getFullPath());
        IndexWriter writer = null;
        Directory directory = null;
        
        try
        {
            // An existing directory is opened in append mode. A missing one is created with a
            // fresh index, so the first file indexed for a class builds that class's index.
            if (indexDIR.exists()) {
            	log.debug("Index directory exists, appending: "+indexDIR.getAbsoluteFile());
            	writer = new IndexWriter(indexDIR, new StandardAnalyzer(), false);
            }
            else {
            	log.debug("Index directory does not exist, creating: "+indexDIR.getAbsoluteFile());
                writer = new IndexWriter(indexDIR, new StandardAnalyzer(), true);
            }
            
            // Kept so closeWriter can clear the index lock if closing the writer fails.
            directory = writer.getDirectory();
            
            // If the stored file is missing or unreadable, only a warning is logged and the writer
            // is closed with no change to the index.
            if (f.exists() && f.canRead() && f.isFile())
            {
            	log.debug("Appending file: " + f.getAbsolutePath());
            	String fileId = String.valueOf(wfFile.getId());
            	String docClassId = String.valueOf(dc.getId());
            	// Deleting before adding turns re-indexing into a replacement: indexing file 42
            	// twice leaves one document with physical_id "42".
            	writer.deleteDocuments(new Term("physical_id", fileId));
            	writer.addDocument(FileDocument.NewDocument(f,
            									fileId,
            									documentID,
            									docClassId,
            									is,
            									wfFile));
            	
            }
            else
            {
            	log.warn("File: " + f.getAbsolutePath() + " does not exist or " +
            				"is not readable or is not a file");
            }
            // Closing commits the changes and releases the write lock. Any failure before or
            // during the close goes to closeWriter instead.
            writer.close();
        }
        catch (Throwable t)
        {
        	log.error("While adding: " + f.getAbsolutePath() + " occurred: ", t);
        	closeWriter(writer, directory);
        }
        
        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.addFile END********************");
    }

    /**
     * The OCR text is given directly. physicalID is used unchanged as the replace key, and typeID
     * as the class id.
     */
    public static void addFileOCR(String index_dir, String content, String physicalID, String documentID, String typeID)
    {
        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.addFileOCR BEGIN********************");
        File indexDIR = new File(index_dir);
        IndexWriter writer = null;
        Directory directory = null;
        
        try
        {
        	// Null content is rejected before any writer is opened, so no lock is taken and the
        	// exception is only logged.
        	if (content == null) {
        		throw new Exception("Document content is null");
        	}
        	
            if (indexDIR.exists()) {
            	log.debug("Index directory exists, appending: "+indexDIR.getAbsoluteFile());
            	writer = new IndexWriter(indexDIR, new StandardAnalyzer(), false);
            }
            else {
            	log.debug("Index directory does not exist, creating: "+indexDIR.getAbsoluteFile());
                writer = new IndexWriter(indexDIR, new StandardAnalyzer(), true);
            }
            directory = writer.getDirectory();
            
            writer.deleteDocuments(new Term("physical_id", physicalID));
            writer.addDocument(FileDocument.NewDocumentOCR(content, physicalID, documentID, typeID));
            writer.close();
        }
        catch (Throwable t)
        {
        	log.error(t.getMessage(),t);
        	closeWriter(writer, directory);
        }
        
        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.addFileOCR END********************");
    }
    
    /**
     * If closing throws, the index directory is force-unlocked when it is known and locked. When
     * the writer was never created, close throws NullPointerException and the null directory skips
     * the unlock, so the failure is only logged.
     */
    private static void closeWriter(IndexWriter writer, Directory directory) {
    	try {
    		writer.close();
    	}
    	catch(Throwable t) {
    		log.warn("Writer can not be closed", t);
    		// release a lock left behind on the index directory
    		try {
    			if (directory != null && IndexReader.isLocked(directory)) {
    				IndexReader.unlock(directory);
    			}
    		}
    		catch(Throwable tt) {
    			log.error("Error during unlock index directory", tt);
    		}
    	}
    }
    
    public static void optimize(String index_dir)
    {
        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.optimize BEGIN********************");
        File indexDIR = new File(index_dir);
        try
        {
            // Only an existing directory with entries is merged. A missing or empty one is logged
            // as an error.
            if (indexDIR.exists() && indexDIR.list().length>0)
            {
            	log.debug("Index directory exists, optimizing");
            	IndexWriter writer = new IndexWriter(indexDIR, new StandardAnalyzer(), false);
            	try {
            	Date date = new Date();
            	// The timing is the difference of two clock readings, so stamps of 1500 and 1820
            	// log "320 ms".
            	long t1 = date.getTime();
            	writer.optimize();
            	date = new Date();
            	long t2 = date.getTime();
            	
            	log.debug("Optimization time: "+String.valueOf(t2-t1)+" ms");
            	} finally {
                // The finally block releases the index lock even when optimize throws.
                writer.close();
            	}
            }
            else
            {
            	log.error("Index directory does not exist, nothing optimized");
            }
        }
        catch(Exception e)
        {
        	log.error("Index: " + indexDIR.getAbsolutePath() + " caused: ", e);
        }
        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.optimize END********************");
    }
    
    public static void deleteFile(String index_dir, String physicalID)
    {
        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.deleteFile BEGIN********************");
        
        // A null index path only logs a warning.
        if(index_dir != null) {
        	File indexDIR = new File(index_dir);
	        try
	        {
	            if (indexDIR.exists())
	            {
	            	// Append mode means a delete never creates a missing index, and the finally
	            	// block closes the writer even if the delete throws.
	            	IndexWriter writer = new IndexWriter(indexDIR, new StandardAnalyzer(), false);
	            	try {
	            	writer.deleteDocuments(new Term("physical_id", physicalID));
	            	log.debug("File with physical_id: " + physicalID + " removed from index");
	            	} finally {
	                writer.close();
	            	}
	            }
	            else
	            {
	            	log.error("Index directory does not exist, nothing removed");
	            }
	        }
	        catch(Exception e)
	        {
	        	log.error("Index: " + indexDIR.getAbsolutePath() + " caused: ", e);
	        }
        }
        else {
        	log.warn("Index directory does not exist, nothing removed");
        }
        
        log.debug("**************com.talrarex.util.FullTextSearch IndexFiles.deleteFile END********************");
    }
    
    /**
     * Runs for every document class with indexing on and removes lock files left in its index
     * directory. Classes whose directory does not exist yet are skipped with a debug message.
     */
    public static void deleteAllLockFile() {
    	List<DocumentClass> documentClassList = ServiceFactory.getDocumentClassService().getAll(new String[]{});
    	for (DocumentClass documentClass : documentClassList) {
    		if(documentClass.isIndexing()){
	    		deleteLockFile(documentClass);
    		}
    	}
    }
    
    private static void deleteLockFile(DocumentClass documentClass) {
    	File dir = new File(documentClass.getIndexPath());
		if(dir.exists()){
			File[] lockFiles = findLockFiles(dir);
			// An empty result only logs a debug message.
			if(lockFiles.length > 0){
				unlockDocumentClass(lockFiles, documentClass);
			}else{
				log.debug("Brak locków na klasie dokumentów: " + documentClass.getName());
			}
		}else{
			log.debug("Katalog klasy dokumentów jeszcze nie istnieje - " + documentClass.getName());
		}
    }
    
    private static File[] findLockFiles(File dir){
    	// Matches by suffix only, so "write.lock" and any other name ending in ".lock" is
    	// returned.
    	return dir.listFiles(new FilenameFilter(){
			@Override
			public boolean accept(File dir,String name){
				return name.endsWith(".lock");
			}
		});
    }
    
    private static void unlockDocumentClass(File[] lockFiles, DocumentClass documentClass){
    	for(File file : lockFiles){
			// Each file is handled on its own: a failed delete is logged as an error and the loop
			// moves on to the rest.
			if(file.delete()){
				log.info("Usunięto plik: " + file.getName() + " z klasy: " + documentClass.getName());
			}else{
				log.error("Nie udało sie usunąć pliku: " + file.getName() + " z klasy: " + documentClass.getName());
			}
    	}
    }
}
