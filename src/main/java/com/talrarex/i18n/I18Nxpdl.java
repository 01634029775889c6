/*
 * Serves translations for XPDL process definitions from the xpdlMessages bundle, which is stored
 * in a directory given at startup. The static initialize method records that directory and calls
 * XpdlTranslationUtils.createTranslation. It then scans the directory's xpdlMessages*.i18n files
 * and collects the languages on offer into a static set. Each instance loads its bundle from the
 * same directory through CustomControlI18N, turns runs of spaces and tabs in keys into
 * underscores, and trims the values it finds. A miss returns the key, and the two-key getString
 * falls back from the first key to the second.
 */
package com.talrarex.i18n;

import com.valdador.pwfl.i18n.xpdl.XpdlTranslationUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * The same class as I18N but for the xpdl dictionaries.
 */
public class I18Nxpdl extends AbstractI18N {

    public static final Logger log = Logger.getLogger(I18Nxpdl.class);

    public static String PATH_TO_XPDL_BUNDLE;

    public static final String S_BUNDLE_BASE_NAME = "xpdlMessages";

    /**
     * Static and only ever added to, so repeated initialize calls merge with earlier results; the
     * HashSet drops duplicates.
     */
    private static final Set<Locale> xpdlLocales = new HashSet<Locale>();

    public I18Nxpdl() {
        super();
    }

    /**
     * The path is stored first because readXpdlLocales reads it. If createTranslation throws, the
     * locale scan does not run.
     */
    public static void initialize(String pathToXpdlBundle) throws Exception {
        PATH_TO_XPDL_BUNDLE = pathToXpdlBundle;
        XpdlTranslationUtils.createTranslation();
        readXpdlLocales();
    }

    public I18Nxpdl(Locale locale) {
        super(locale);
    }

    public I18Nxpdl(HttpServletRequest req) {
        super(req);
    }

    public static Set<Locale> getXpdlLocales() {
        return xpdlLocales;
    }

    public static Locale getValidXpdlLocale() {
        // Returned as is from the thread's Spring locale, without checking it against xpdlLocales.
        Locale systemLocale = LocaleContextHolder.getLocale();
        return systemLocale;
    }

    // reads the locales of the xpdlMessages_xx.i18n files in the bundle directory
    private static void readXpdlLocales() {
        File pathToBundle = new File(PATH_TO_XPDL_BUNDLE);
        // listFiles returns null when the path is not a readable directory, and the loop below
        // then throws NullPointerException out of initialize.
        File bundles[] = pathToBundle.listFiles(new BundleFilenameFilter());

        for (File bundle : bundles) {
            String name = bundle.getName();
            // A name no longer than the base name plus ".i18n" (17 characters, as in
            // xpdlMessages.i18n) is the default file and is recorded as locale "pl".
            if (name.length() <= (S_BUNDLE_BASE_NAME.length() + ".i18n".length())) {
                xpdlLocales.add(new Locale("pl"));
            } else {
                // Skips the base name and its separator. For xpdlMessages_en.i18n, which is 20
                // characters, this takes substring(13, 15) and gives "en".
                String locale = name.substring((S_BUNDLE_BASE_NAME.length() + 1), (name.length() - (".i18n".length())));
                xpdlLocales.add(new Locale(locale));
            }
        }
    }

    /**
     * Zwraca wartość pod wskazanym kluczem
     */
    @Override
    public String getString(String sKey) {
        String transformedKey = null;
        try {
            transformedKey = getAsProperty(sKey);
            // Values are trimmed, so spaces around a dictionary entry are dropped.
            String ret = bundle.getString(transformedKey).trim();
            return ret;
        } catch (MissingResourceException mre) {
            log.error("Brak tekstu dla klucza: [" + sKey + "]. Wersja j\u0119zykowa: " + getLang(), mre);
        } catch (ClassCastException cce) {
            log.error("Warto\u015b\u0107 dla klucza: [" + sKey + "] nie jest typu java.lang.String. Wersja j\u0119zykowa: " + getLang(), cce);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return sKey;
    }

    @Override
    public String getStringSilent(String key) {
        String transformedKey = null;
        try {
            transformedKey = getAsProperty(key);
            String ret = bundle.getString(transformedKey).trim();
            return ret;
        } catch (Exception silent) {
            // leave default
        }
        return key;
    }

    /**
     * Zwraca wartość pod pierwszym podanym kluczem jeśli istnieje, jeżeli nie
     * to zwraca wartość dla drugiego klucza
     *
     * @param opt1 klucz pierwszy
     * @param opt2 klucz drugi
     * @return wartość tekstowa
     */
    public String getString(String opt1, String opt2) {

        String ret;

        String transformedKey1 = null;
        String transformedKey2 = null;

        try {
            transformedKey1 = getAsProperty(opt1);
            transformedKey2 = getAsProperty(opt2);
            ret = bundle.getString(transformedKey1).trim();
        } catch (MissingResourceException mre) {
            // Falls back through the one-key getString, which logs and returns transformedKey2 if
            // that key is missing too. For example, opt1 "Task name" and opt2 "Name" try
            // "Task_name" and then "Name".
            ret = getString(transformedKey2);
        } catch (NullPointerException npe) {
            // Reached when opt1 or opt2 is null or the bundle is null. transformedKey2 may not be
            // set yet, so the raw opt2 is passed. A ClassCastException is not caught in this
            // method and propagates.
            ret = getString(opt2);
        }

        return ret;
    }

    /**
     * Formatuje klucz do kształtu obsługiwanego przez słownik, zamieniając
     * ciągi spacji i tabulatorów na podkreślenia
     *
     * @param name nazwa do sformatowania
     * @return sformatowana nazwa
     */
    private String getAsProperty(String name) {
        name = name.replaceAll("[ \t]+", "_");
        return name;
    }

    @Override
    public void populateBundle() {
        bundle = ResourceBundle.getBundle(S_BUNDLE_BASE_NAME, locale, new CustomControlI18N(PATH_TO_XPDL_BUNDLE));
    }

    static class BundleFilenameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            // Accepts only the name shape that readXpdlLocales decodes by length arithmetic.
            return (name.startsWith(S_BUNDLE_BASE_NAME) && name.endsWith(".i18n"));
        }
    }
}
