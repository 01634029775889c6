package com.valdador.pwfl.workflow.archiver;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.WfFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Kompresja plików archiwum (ZIP z jednym wpisem) dla klas dokumentów z włączoną kompresją. Plik skompresowany
 * ma nazwę systemową zakończoną ".zip" (nadaje ją FileSaver).
 */
public class ZipArchiverManager {

	private static Logger log = Logger.getLogger(ZipArchiverManager.class);

	public static final String ZIP_EXTENSION = ".zip";

	public static InputStream compress(InputStream is, DocumentClass dc, WfFile file) throws IOException {
		if (dc == null || !dc.isCompressing()) {
			return is;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		zos.putNextEntry(new ZipEntry(file.getFileName() == null ? "file" : file.getFileName()));
		IOUtils.copy(is, zos);
		zos.closeEntry();
		zos.close();
		is.close();
		log.debug("Skompresowano plik " + file.getFileName());
		return new ByteArrayInputStream(baos.toByteArray());
	}

	public static InputStream uncompress(InputStream is, WfFile file) throws IOException {
		if (!isCompressed(file)) {
			return is;
		}
		ZipInputStream zis = new ZipInputStream(is);
		if (zis.getNextEntry() == null) {
			throw new IOException("Pusty plik ZIP: " + file.getFullPath());
		}
		// rozpakowany plik w pamięci (wołający biorą available() za jego długość)
		byte[] content = IOUtils.toByteArray(zis);
		zis.close();
		return new ByteArrayInputStream(content);
	}

	public static boolean isCompressed(WfFile file) {
		String name = file.getSystemFileName();
		if (name == null || !name.toLowerCase().endsWith(ZIP_EXTENSION)) {
			return false;
		}
		String orig = file.getFileName() == null ? "" : file.getFileName().toLowerCase();
		// plik uzytkownika .zip zapisany bez kompresji ma nazwe IMGnnn.zip, skompresowany IMGnnn.zip.zip
		return !orig.endsWith(ZIP_EXTENSION) || name.toLowerCase().endsWith(ZIP_EXTENSION + ZIP_EXTENSION);
	}
}
