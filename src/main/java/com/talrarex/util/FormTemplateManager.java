/*
 * Resolves where task form templates live for each XPDL package version and keeps those
 * directories in step with package changes. deleteForPackage removes one version's templates, and
 * updateForPackage carries templates from one version to the next. Every path comes from
 * getTemplatesRoot, which reads the engine property on each call.
 */
package com.talrarex.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

/**
 * Szablony formularzy zadań zapisane dla wersji pakietu XPDL: katalog
 * &lt;FormTemplates.Path&gt;/&lt;id pakietu&gt;/&lt;wersja pakietu&gt;/ (domyślnie podkatalog forms repozytorium pakietów).
 */
public class FormTemplateManager {

    private static Logger log = Logger.getLogger(FormTemplateManager.class);

    public static final String TEMPLATES_PATH_PROPERTY = "FormTemplates.Path";

    private FormTemplateManager() {
    }

    public static File getTemplatesRoot() {
        String path = Shark.getInstance().getProperties().getProperty(TEMPLATES_PATH_PROPERTY);
        // Without the property, the root falls back to the absolute repository path, then the
        // plain repository path, then the working directory. For a repository "repo" this gives
        // "repo/forms".
        if (path == null) {
            String repository = XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH != null ? XpdlPackageManager.XPDL_REPOSITORY_ABSOLUTE_PATH
                    : XpdlPackageManager.XPDL_REPOSITORY_PATH;
            path = new File(repository != null ? repository : ".", "forms").getPath();
        }
        return new File(path);
    }

    public static File getTemplatesDir(String packageId, String packageVersion) {
        // For package "pkg" in version "3" this is <root>/pkg/3.
        return new File(new File(getTemplatesRoot(), packageId), packageVersion);
    }

    /** Usuwa szablony zamkniętej wersji pakietu. */
    public static void deleteForPackage(String packageId, String packageVersion) throws IOException {
        File dir = getTemplatesDir(packageId, packageVersion);
        // A missing directory is not an error; otherwise the whole tree is removed.
        if (dir.exists()) {
            log.debug("Usuwanie szablonow formularzy " + dir);
            FileUtils.deleteDirectory(dir);
        }
    }

    /** Kopiuje szablony poprzedniej wersji pakietu do nowej wersji (istniejące w nowej wersji zostają). */
    public static void updateForPackage(org.enhydra.shark.xpdl.elements.Package fromPackage, org.enhydra.shark.xpdl.elements.Package toPackage)
            throws IOException {
        if (fromPackage == null || toPackage == null) {
            return;
        }
        File from = getTemplatesDir(fromPackage.getId(), fromPackage.getInternalVersion());
        File to = getTemplatesDir(toPackage.getId(), toPackage.getInternalVersion());
        // Nothing happens when the old version has no template directory or when both versions
        // resolve to the same directory.
        if (!from.isDirectory() || from.equals(to)) {
            return;
        }
        to.mkdirs();
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            // Only top-level entries are compared, so an existing file or folder in the new
            // version is kept whole and not merged with the old one.
            if (target.exists()) {
                continue;
            }
            if (file.isDirectory()) {
                FileUtils.copyDirectory(file, target);
            } else {
                FileUtils.copyFile(file, target);
            }
        }
    }
}
