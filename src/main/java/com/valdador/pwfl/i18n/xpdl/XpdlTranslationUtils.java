/*
 * Fills the base XPDL message bundle with default texts for the loaded packages. It adds a key for
 * every process, process description, process name mask, activity and data field, and uses the
 * XPDL names as the text. createTranslation makes sure the directory and the file exist, then runs
 * updateTranslation. updateTranslation reads the bundle, adds only the keys it lacks, and rewrites
 * the file and calls AbstractI18N.refresh only when something changed.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.CustomControlI18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.XpdlPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.enhydra.shark.xpdl.elements.Activity;
import org.enhydra.shark.xpdl.elements.DataField;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;

/**
 * Utrzymuje podstawową (polską) paczkę tłumaczeń XPDL (xpdlMessages.i18n w katalogu
 * {@link I18Nxpdl#PATH_TO_XPDL_BUNDLE}): dopisuje klucze procesów, zadań i zmiennych wczytanych pakietów,
 * z nazwami z XPDL jako tekstem. Istniejące tłumaczenia nie są zmieniane.
 */
public class XpdlTranslationUtils {

	private static Logger log = Logger.getLogger(XpdlTranslationUtils.class);

	/**
	 * Tworzy katalog i paczkę podstawową (gdy ich brak) i uzupełnia ją o wczytane pakiety.
	 */
	public static void createTranslation() {
		File dir = new File(I18Nxpdl.PATH_TO_XPDL_BUNDLE);
		// An existing directory passes without mkdirs; if it is missing and cannot be created,
		// nothing is written and the method returns.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			log.error("Nie udało się utworzyć katalogu tłumaczeń XPDL " + dir.getAbsolutePath());
			return;
		}
		try {
			File file = getBundleFile();
			if (!file.isFile()) {
				// A missing bundle is first written empty, so the file exists even if reading the
				// packages below fails.
				write(file, new Properties());
			}
			updateTranslation();
		} catch (Exception e) {
			log.error("Nie udało się uzupełnić tłumaczeń XPDL", e);
		}
	}

	private static File getBundleFile() {
		return new File(I18Nxpdl.PATH_TO_XPDL_BUNDLE, I18Nxpdl.S_BUNDLE_BASE_NAME + "." + CustomControlI18N.EXTENSION);
	}

	private static void write(File file, Properties texts) throws IOException {
		// Reading and writing both go through UTF-8 readers and writers, so the charset must match
		// on each side or non-ASCII names are garbled.
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			texts.store(out, "PlusWorkflow: XPDL translations (pl)");
		} finally {
			out.close();
		}
	}

	/**
	 * Synchronized so that two calls in this JVM cannot interleave their read, merge and rewrite
	 * of the same file and lose each other's additions.
	 */
	public static synchronized void updateTranslation() throws IOException {
		File file = getBundleFile();
		Properties texts = new Properties();
		if (file.isFile()) {
			Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				texts.load(in);
			} finally {
				in.close();
			}
		}
		// Since add only ever inserts, a larger size after the loops means at least one key was
		// new.
		int size = texts.size();
		for (Package pack : XpdlPackageManager.getInstance().getPackages()) {
			for (WorkflowProcess process : pack.getWorkflowProcesses().toElements()) {
				XpdlKey key = XpdlKey.forPackage(pack.getId()).forProcess(process.getId());
				add(texts, key.getKey(), process.getName());
				// The description key also gets the process name as its default text.
				add(texts, key.getKeyDesc(), process.getName());
				add(texts, XpdlKey.forPackage(pack.getId()).forProcess(process.getId()).forProcessNameMask().getKey(),
						process.getName());
				for (Activity activity : process.getActivities().toElements()) {
					add(texts, XpdlKey.forPackage(pack.getId()).forProcess(process.getId()).forActivity(activity.getId())
							.getKey(), activity.getName());
				}
				for (DataField field : process.getDataFields().toElements()) {
					add(texts, XpdlKey.forPackage(pack.getId()).forProcess(process.getId()).forDataField(field.getId())
							.getKey(), field.getName());
				}
			}
		}
		// The missing-file case covers runs that added no key while the bundle still does not
		// exist; refresh is called only after a write.
		if (texts.size() != size || !file.isFile()) {
			write(file, texts);
			AbstractI18N.refresh();
		}
	}

	private static void add(Properties texts, String key, String text) {
		// Runs of spaces and tabs collapse to one underscore, e.g. "a b\t\tc" becomes "a_b_c"; the
		// existence check below uses this normalised key.
		key = key.replaceAll("[ \t]+", "_");
		if (!texts.containsKey(key)) {
			// A null or empty name falls back to the key itself, so every added entry has a
			// non-empty value.
			texts.setProperty(key, text == null || text.isEmpty() ? key : text);
		}
	}
}
