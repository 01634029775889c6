package com.talrarex.i18n;

import static org.junit.Assert.assertEquals;

import com.talrarex.PlusWorkflowTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

public class BundlesTest extends PlusWorkflowTestBase {

    private static void write(File dir, String name, String text) throws Exception {
        Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8");
        try {
            out.write(text);
        } finally {
            out.close();
        }
    }

    @Test
    public void customAndXpdlNamesAnswerInEachSupportedLanguage() throws Exception {
        File dir = Files.createTempDirectory("bundles").toFile();
        write(dir, "customMessages.i18n", "Faktury_kosztowe=Faktury kosztowe\n");
        write(dir, "customMessages_en.i18n", "Faktury_kosztowe=Cost invoices\n");
        write(dir, "xpdlMessages.i18n", "Obieg_faktur=Obieg faktur\n");
        write(dir, "xpdlMessages_en.i18n", "Obieg_faktur=Invoice flow\n");
        String xpdlPath = I18Nxpdl.PATH_TO_XPDL_BUNDLE;
        I18NCustom.initialize(dir.getPath());
        I18Nxpdl.PATH_TO_XPDL_BUNDLE = dir.getPath();
        try {
            AbstractI18N.refresh();
            assertEquals("[pl, en]", AbstractI18N.getSupportedLocales().toString());
            assertEquals("Faktury kosztowe", new I18NCustom(new Locale("pl")).getString("Faktury  kosztowe"));
            assertEquals("Cost invoices", new I18NCustom(Locale.ENGLISH).getString("Faktury kosztowe"));
            assertEquals("Inna klasa", new I18NCustom(Locale.ENGLISH).getString("Inna klasa"));
            assertEquals("Obieg faktur", new I18Nxpdl(new Locale("pl")).getString("Obieg faktur"));
            assertEquals("Invoice flow", new I18Nxpdl(Locale.ENGLISH).getString("Brak", "Obieg faktur"));
        } finally {
            I18NCustom.initialize(null);
            I18Nxpdl.PATH_TO_XPDL_BUNDLE = xpdlPath;
            AbstractI18N.refresh();
        }
    }
}
