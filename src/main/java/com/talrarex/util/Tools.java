/*
 * Static and instance helpers shared by the web layer and the Shark workflow engine:
 * WHERE-fragment builders for search pages, Polish-letter text codecs, state-name translation,
 * e-mail notifications, file encryption, rights-map builders, copying process variables into
 * archive indices, SET_ASSIGNMENT reassignment and PDF generation from AcroForm or XML templates.
 * Several workflow methods log in with the SchedulerToolAgent credentials and either use the
 * caller's SharkTransaction or open, commit and clear their own. Documents attached to a process
 * are tracked in the comma-separated process variable DocIds. AddDocumentFromTemplate sets the
 * fonts, sProcessVariablesNames and pdfFormFields before the private PDF helpers that read them
 * run, so those helpers work only inside that call.
 */
package com.talrarex.util;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.talrarex.database.ActionTable;
import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassTable;
import com.talrarex.database.DocumentTemplateTable;
import com.talrarex.database.EmailNotificationTable;
import com.talrarex.database.files.ExtendedDocumentData;
import com.talrarex.database.files.FileVersionsManager;
import com.talrarex.database.files.Files;
import com.talrarex.database.files.FilesManager;
import com.talrarex.email.EmailClient;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.util.PlusReportGenerator.ReportGenerator;
import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.Device;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileSaver;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.WfFile;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.database.DBUtils;
import com.valdador.pwfl.language.LanguageUtils;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.TransactionManagerFactory;
import com.valdador.pwfl.transaction.support.SharkTransactionCallbackWithoutResult;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.CoreServiceFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.util.SpringContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.MimetypesFileTypeMap;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfProcess;
import org.enhydra.shark.api.client.wfmodel.WfResource;
import org.enhydra.shark.api.client.wfservice.AdminMisc;
import org.enhydra.shark.api.client.wfservice.ExecutionAdministration;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.util.StringUtils;

public class Tools {

    /**
     * Extension-to-type table shared by all callers and filled once by the static block when the
     * class loads. Each entry registers both the lower-case and upper-case form of an extension,
     * so 'pdf' and 'PDF' both resolve to a type, while a mixed form such as 'Pdf' is not
     * registered by this block.
     */
    public static final MimetypesFileTypeMap MIMETYPES_FILE_TYPE_MAP = new MimetypesFileTypeMap();
    /**
     * Key of a transaction context property that sendNotifications reads; when it holds non-blank
     * text, that single user replaces the whole assignment list as the recipient of both the
     * 'create' e-mail and the notification record.
     */
    public static final String NEW_NOTIFICATION_USER_PROPERTY = "newUserForNotification";
    /**
     * Regex for one line break: the two-character CR LF pair is listed first in the alternation,
     * so a Windows line ending counts as one break instead of two, and the character class then
     * covers a lone CR or LF, the Unicode line and paragraph separators, NEL and form feed.
     */
    public static final String LINE_SEPARATOR_PATTERN = "\r\n|[\n\r\u2028\u2029\u0085\f]";
    HashMap hmProcesses;
    HashMap hmActivities;
    
    private static final Logger log = LoggerFactory.getLogger(Tools.class);

    static {
        // standard mime types
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("text/plain txt text TXT");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("text/html htm HTM html HTML");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/xhtml+xml xml XML");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/pdf pdf PDF");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/rtf rtf RTF");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("image/jpeg jpg JPG");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("image/png png PNG");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("image/tiff tif tiff TIF TIFF");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("image/gif gif GIF");

        // ms office mime types
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/msword doc DOC");
        // A type may appear in several calls: each addMimeTypes call adds its own extensions to
        // that type, so .doc and .dot, or the three older spreadsheet extensions, all resolve to
        // the same type string.
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/msword dot DOT");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.openxmlformats-officedocument.wordprocessingml.document docx DOCX");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.openxmlformats-officedocument.wordprocessingml.template dotx DOTX");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-word.document.macroEnabled.12 docm DOCM");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-word.template.macroEnabled.12 dotm DOTM");

        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-excel xls XLS");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-excel xlt XLT");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-excel xla XLA");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet xlsx XLSX");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.openxmlformats-officedocument.spreadsheetml.template xltx XLTX");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-excel.sheet.macroEnabled.12 xlsm XLSM");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-excel.template.macroEnabled.12 xltm XLTM");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-excel.addin.macroEnabled.12 xlam XLAM");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-excel.sheet.binary.macroEnabled.12 xlsb XLSB");

        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-powerpoint ppt PPT");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-powerpoint pot POT");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-powerpoint pps PPS");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-powerpoint ppa PPA");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.openxmlformats-officedocument.presentationml.presentation pptx PPTX");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.openxmlformats-officedocument.presentationml.template potx POTX");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.openxmlformats-officedocument.presentationml.slideshow ppsx PPSX");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-powerpoint.addin.macroEnabled.12 ppam PPAM");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-powerpoint.presentation.macroEnabled.12 pptm PPTM");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-powerpoint.template.macroEnabled.12 potm POTM");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.ms-powerpoint.slideshow.macroEnabled.12 ppsm PPSM");

        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/onenote onetoc ONETOC");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/onenote onetoc2 ONETOC2");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/onenote onetmp ONETMP");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/onenote onepkg ONEPKG");

        // open office mime types
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.text odt ODT");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.text-template ott OTT");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.text-web oth OTH");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.text-master odm ODM");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.graphics odg ODG");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.graphics-template otg OTG");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.presentation odp ODP");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.presentation-template otp OTP");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.spreadsheet ods ODS");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.spreadsheet-template ots OTS");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.chart odc ODC");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.formula odf ODF");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.database odb ODB");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.oasis.opendocument.image odi ODI");
        MIMETYPES_FILE_TYPE_MAP.addMimeTypes("application/vnd.openofficeorg.extension oxt OXT");
    }

    /**
     * Static method used for changing any string date
     *
     * @param sDate
     * @return
     */
    public static String FormatDateString(String sDate) {
        // Normalises a date typed with backslash, dash or dot separators into slash form, so
        // dd.mm.yyyy and dd-mm-yyyy both become dd/mm/yyyy before Date.parse reads them; every
        // other character is kept as it is, and a null argument throws NullPointerException.
        sDate = sDate.replaceAll("[\\\\]", "/");
        sDate = sDate.replaceAll("[-]", "/");
        sDate = sDate.replaceAll("[.]", "/");
        return sDate;
    }

    /**
     * Metoda wstawia warunek do zapytania sql - wykorzystywane na stronach
     * wyszukiwania
     *
     * @param sQuerry Zapytanie
     * @param sFieldName Nazwa kolumny bazy
     * @param sValue Wartość do wyszukania
     * @param bUpperCase Czy zmienić wartość na duże litery
     * @return
     */
    public static String CreatWhereStatement(String sQuerry, String sFieldName,
            String sValue, boolean bUpperCase) {
        return DBUtils.CreatWhereStatement(sQuerry, sFieldName, sValue, bUpperCase);
    }

    /**
     * Metoda wstawia dwa warunki dla wartości daty do zapytania sql -
     * wykorzystywane na stronach wyszukiwania
     *
     * @param sQuerry Zapytanie
     * @param sFieldName Nazwa kolumny bazy
     * @param sValue Wartość OD
     * @param sValue2 Wartość DO
     * @return
     */
    public static String CreatWhere2ValuesStatement(String sQuerry, String sFieldName,
            String sValue, String sValue2) {
        // Each bound is appended only when it is non-null and non-empty, so an empty From field
        // leaves the lower end of the range open; compareToIgnoreCase against the empty string
        // returns zero only for the empty string itself.
        if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
            sValue = FormatDateString(sValue);
            // Date.parse reads slash-separated dates in month/day/year order and returns epoch
            // milliseconds in the local time zone, and that number, not the typed text, is what
            // goes into the SQL in quotes. Text it cannot read throws IllegalArgumentException,
            // which this method does not catch, so the caller gets the exception.
            long time = java.util.Date.parse(sValue);
            sQuerry = sQuerry + " and " + sFieldName + " >= '" + time + "'";
        }
        // The upper bound follows the same rules, and since both conditions are joined with 'and'
        // the range is inclusive at both ends.
        if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0) {
            sValue2 = FormatDateString(sValue2);
            long time = java.util.Date.parse(sValue2);
            sQuerry = sQuerry + " and " + sFieldName + " <= '" + time + "'";
        }
        return sQuerry;
    }

    /**
     * Metoda wstawia dwa warunki dla wartości liczbowych (long) do zapytania
     * sql - wykorzystywane na stronach wyszukiwania
     *
     * @param sQuerry Zapytanie
     * @param sFieldName Nazwa kolumny bazy
     * @param sValue Wartość OD
     * @param sValue2 Wartość DO
     * @return
     */
    public static String CreatWhere2NumericValuesStatement(String sQuerry, String sFieldName,
            String sValue, String sValue2) {
        if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
            // The bound is parsed as a BigDecimal after trimming, so non-numeric text fails with
            // NumberFormatException before anything is appended, and toPlainString removes
            // exponents: ' 1E+3 ' is appended as '>= 1000' without quotes.
            sQuerry = sQuerry + " and " + sFieldName + " >= " + new java.math.BigDecimal(sValue.trim()).toPlainString() + "";
        }
        if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0) {
            sQuerry = sQuerry + " and " + sFieldName + " <= " + new java.math.BigDecimal(sValue2.trim()).toPlainString() + "";
        }
        return sQuerry;
    }

    /**
     * Metoda wstawia dwa warunki do zapytania sql dla przekazanej wartości -
     * wykorzystywane na stronach wyszukiwania
     *
     * @param sQuerry
     * @param sFieldName
     * @param sValue
     * @param sValue2
     * @return
     */
    public static String CreatWhere2DateValuesStatement(String sQuerry, String sFieldName,
            String sValue, String sValue2) {
        if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
            // Bounds are inserted as quoted text exactly as typed, with each single quote doubled
            // so the literal stays closed, e.g. O'X becomes 'O''X'; unlike
            // CreatWhere2ValuesStatement no date parsing takes place, so the comparison is made
            // against the raw text.
            sQuerry = sQuerry + " and " + sFieldName + " >= '" + sValue.replace("'", "''") + "'";
        }
        if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0) {
            sQuerry = sQuerry + " and " + sFieldName + " <= '" + sValue2.replace("'", "''") + "'";
        }
        return sQuerry;
    }

    /**
     * Metoda wstawia dwa warunki dla wartości daty do zapytania sql -
     * wykorzystywane na stronach wyszukiwania
     *
     * @param sQuerry Zapytanie
     * @param sFieldName Nazwa kolumny bazy
     * @param sValue Wartość OD
     * @param sValue2 Wartość DO
     * @return
     */
    public static String CreatWhere2DeadlineValuesStatement(String sQuerry, String sFieldName,
            String sValue, String sValue2) {
        if (sValue != null && sValue.compareToIgnoreCase("") != 0) {
            try {
                float time = new Float(sValue).floatValue();
                // The bound is a number of days turned into milliseconds: '1.5' gives
                // 1.5*1000*3600*24 = 129600000, which float concatenation writes into the SQL as
                // 1.296E8. Text that does not parse as a float is dropped by the empty catch, so
                // that bound is simply not applied.
                time = (time * 1000) * 3600 * 24;
                sQuerry = sQuerry + " and " + sFieldName + " >= " + time;
            } catch (Exception e) {
            }
        }
        // The upper bound is handled on its own, so an unreadable From value does not stop the To
        // condition from being added.
        if (sValue2 != null && sValue2.compareToIgnoreCase("") != 0) {
            try {
                float time = new Float(sValue2).floatValue();
                time = (time * 1000) * 3600 * 24;
                sQuerry = sQuerry + " and " + sFieldName + " <= " + time;
            } catch (Exception e) {
            }
        }
        return sQuerry;
    }

    /**
     * Metoda wstawia warunek do zapytania sql - wykorzystywane na stronach
     * wyszukiwania
     *
     * @param sQuerry Zapytanie
     * @param sFieldName Nazwa kolumny bazy
     * @param sFieldName2 Nazwa drugiej kolumny bazy
     * @param sValue Wartość do wyszukania
     * @param bUpperCase Czy zmienić wartość na duże litery
     * @return
     */
    @Deprecated
    public static String CreatWhereStatementOR(String sQuerry, String sFieldName,
            String sFieldName2, String sValue, boolean bUpperCase) {
        return DBUtils.CreatWhereStatementOR(sQuerry, sFieldName, sFieldName2,
                sValue, bUpperCase);
    }

    /**
     * Metoda zawsze zwraca true
     *
     * @param i
     * @param iSet
     * @return
     */
    public static boolean CheckSubset(int i, int iSet) {
        return true;
    }

    /**
     * Replaces numeric character references for Polish and a few other accented letters with the
     * letters paired with them in the code. Each regex matches only '&#' and the digits, so a
     * trailing ';' stays in the text, and a longer number that starts with the same digits is cut,
     * e.g. '&#2611' becomes 'ą1'. A null argument throws NullPointerException.
     */
    public static String decodeUTF8String(String sText) {
        //katalogowe polskie cyferki- ktore zamieniamy zwykle literki
        sText = sText.replaceAll("[&][#][2][6][1]", "ą");
        sText = sText.replaceAll("[&][#][2][6][3]", "ć");
        sText = sText.replaceAll("[&][#][2][8][1]", "ę");
        sText = sText.replaceAll("[&][#][3][2][2]", "ł");
        sText = sText.replaceAll("[&][#][3][2][4]", "ń");
        sText = sText.replaceAll("[&][#][2][4][3]", "ó");
        sText = sText.replaceAll("[&][#][3][4][7]", "ś");
        sText = sText.replaceAll("[&][#][3][7][8]", "ź");
        sText = sText.replaceAll("[&][#][3][8][0]", "ż");
        sText = sText.replaceAll("[&][#][2][6][0]", "Ą");
        sText = sText.replaceAll("[&][#][2][6][2]", "Ć");
        sText = sText.replaceAll("[&][#][2][8][0]", "Ę");
        sText = sText.replaceAll("[&][#][3][2][1]", "Ł");
        sText = sText.replaceAll("[&][#][3][2][3]", "Ń");
        sText = sText.replaceAll("[&][#][2][1][1]", "Ó");
        sText = sText.replaceAll("[&][#][3][4][6]", "Ś");
        sText = sText.replaceAll("[&][#][3][7][7]", "Ź");
        sText = sText.replaceAll("[&][#][3][7][9]", "Ż");
        sText = sText.replaceAll("[&][#][2][2][5]", "á");
        sText = sText.replaceAll("[&][#][2][2][6]", "â");
        sText = sText.replaceAll("[&][#][2][2][7]", "ã");
        sText = sText.replaceAll("[&][#][2][3][1]", "ç");
        sText = sText.replaceAll("[&][#][2][3][3]", "ė");
        sText = sText.replaceAll("[&][#][2][3][7]", "í");
        sText = sText.replaceAll("[&][#][2][4][5]", "õ");
        sText = sText.replaceAll("[&][#][2][4][6]", "ö");
        sText = sText.replaceAll("[&][#][2][5][0]", "ú");

        // The four-digit reference is the only one mapped to a non-letter, and none of the
        // three-digit patterns above is a prefix of it, so the earlier replacements never touch
        // it.
        sText = sText.replaceAll("[&][#][8][2][1][1]", "|");
        return sText;
    }

    /**
     * Inverse of encodeJavaUTF8String for its eighteen letters: a slash followed by one of the
     * listed three-digit codes becomes the letter. Any such sequence is converted, including ones
     * that were never produced by encoding, e.g. a path segment '/2611' comes back as 'ą1'.
     */
    public static String decodeJavaUTF8String(String sText) {
        sText = sText.replaceAll("[/][2][6][1]", "ą");
        sText = sText.replaceAll("[/][2][6][3]", "ć");
        sText = sText.replaceAll("[/][2][8][1]", "ę");
        sText = sText.replaceAll("[/][3][2][2]", "ł");
        sText = sText.replaceAll("[/][3][2][4]", "ń");
        sText = sText.replaceAll("[/][2][4][3]", "ó");
        sText = sText.replaceAll("[/][3][4][7]", "ś");
        sText = sText.replaceAll("[/][3][7][8]", "ź");
        sText = sText.replaceAll("[/][3][8][0]", "ż");
        sText = sText.replaceAll("[/][2][6][0]", "Ą");
        sText = sText.replaceAll("[/][2][6][2]", "Ć");
        sText = sText.replaceAll("[/][2][8][0]", "Ę");
        sText = sText.replaceAll("[/][3][2][1]", "Ł");
        sText = sText.replaceAll("[/][3][2][3]", "Ń");
        sText = sText.replaceAll("[/][2][1][1]", "Ó");
        sText = sText.replaceAll("[/][3][4][6]", "Ś");
        sText = sText.replaceAll("[/][3][7][7]", "Ź");
        sText = sText.replaceAll("[/][3][7][9]", "Ż");
        return sText;
    }

    /**
     * Replaces each of the eighteen Polish letters with a slash and a three-digit code, e.g.
     * 'żółw' becomes '/380/243/322w', which decodeJavaUTF8String turns back into 'żółw'. Slashes
     * already in the text are not escaped, so a value that already contains '/261' comes back from
     * a round trip as 'ą'.
     */
    public static String encodeJavaUTF8String(String sText) {
        sText = sText.replaceAll("ą", "/261");
        sText = sText.replaceAll("ć", "/263");
        sText = sText.replaceAll("ę", "/281");
        sText = sText.replaceAll("ł", "/322");
        sText = sText.replaceAll("ń", "/324");
        sText = sText.replaceAll("ó", "/243");
        sText = sText.replaceAll("ś", "/347");
        sText = sText.replaceAll("ź", "/378");
        sText = sText.replaceAll("ż", "/380");

        sText = sText.replaceAll("Ą", "/260");
        sText = sText.replaceAll("Ć", "/262");
        sText = sText.replaceAll("Ę", "/280");
        sText = sText.replaceAll("Ł", "/321");
        sText = sText.replaceAll("Ń", "/323");
        sText = sText.replaceAll("Ó", "/211");
        sText = sText.replaceAll("Ś", "/346");
        sText = sText.replaceAll("Ź", "/377");
        sText = sText.replaceAll("Ż", "/379");
        return sText;
    }

    @Deprecated
    public static String ChangeStateName(int iState, boolean bIsProcess) {
        return LanguageUtils.changeStateName(iState, bIsProcess);
    }

    @Deprecated
    public static String ChangeStateName(String sState, boolean bIsProcess) {
        return LanguageUtils.changeStateName(sState, bIsProcess);
    }

    /**
     * Maps a Shark state string such as 'closed.completed' to a localized label, using one set of
     * I18N keys for processes and another for activities. The comparisons ignore case and at most
     * one of them can match; an unknown state is returned unchanged and a null state throws
     * NullPointerException.
     */
    public static String ChangeStateName(String sState, boolean bIsProcess, I18N i18n) {
        String sRet = sState;
        if (bIsProcess) {
            if (sState.compareToIgnoreCase("open.running") == 0) {
                sRet = i18n.getString("Uruchomiony");
            }
            if (sState.compareToIgnoreCase("open.not_running.not_started") == 0) {
                sRet = i18n.getString("Oczekujacy_na_uruchomienie");
            }
            if (sState.compareToIgnoreCase("open.not_running.suspended") == 0) {
                sRet = i18n.getString("Zawieszony");
            }
            if (sState.compareToIgnoreCase("closed.completed") == 0) {
                sRet = i18n.getString("Zakonczony");
            }
            if (sState.compareToIgnoreCase("closed.terminated") == 0) {
                sRet = i18n.getString("Przerwany");
            }
            if (sState.compareToIgnoreCase("closed.aborted") == 0) {
                sRet = i18n.getString("Anulowany");
            }
        } else {
            if (sState.compareToIgnoreCase("open.running") == 0) {
                sRet = i18n.getString("Uruchomione");
            }
            if (sState.compareToIgnoreCase("open.not_running.not_started") == 0) {
                sRet = i18n.getString("Oczekujace_na_uruchomienie");
            }
            if (sState.compareToIgnoreCase("open.not_running.suspended") == 0) {
                sRet = i18n.getString("Zawieszone");
            }
            if (sState.compareToIgnoreCase("closed.completed") == 0) {
                sRet = i18n.getString("Zakonczone");
            }
            if (sState.compareToIgnoreCase("closed.terminated") == 0) {
                sRet = i18n.getString("Przerwane");
            }
            if (sState.compareToIgnoreCase("closed.aborted") == 0) {
                sRet = i18n.getString("Anulowane");
            }
        }
        return sRet;
    }

    public static void CheckDelegationTable(String sPkgId) {
    }

    /**
     * Sprawdzenie deadujnu dla procesów
     *
     * @throws Exception
     */
    public static void CheckDeadlines() throws Exception {
        // Processes are checked before activities, and an exception from the process pass
        // propagates and skips the activity pass entirely.
        CheckProcessesDeadline();
        CheckActivitiesDeadline();
    }

    /**
     * Sprawdzenie deadajnu dla procesów
     *
     * @throws Exception
     */
    public static void CheckProcessesDeadline() throws Exception {
        DBManagement dbm = new DBManagement();
        ArrayList alProcessList = dbm.GetDeadlineProcesses();
        for (int i = 0; i < alProcessList.size(); i++) {
            String sProcId = (String) alProcessList.get(i);
            // Throttle: the loop sleeps 60 seconds before items 0, 50, 100 and so on, so 120
            // processes cost three one-minute pauses, the first one before anything is sent. Each
            // send runs in its own transaction and logs its own errors, so one failing process
            // does not stop the loop.
            if (i % 50 == 0) {
                log.debug("I'm waiting 60 sek. - i = " + i);

                Thread.sleep(60000);
            }
            SendEmailNotification(sProcId, "", "deadline");
        }
    }

    /**
     * Sprawdzenie deadlinu dla aktywności danego procesu
     *
     * @throws Exception
     */
    public static void CheckActivitiesDeadline() throws Exception {
        DBManagement dbm = new DBManagement();
        ArrayList alActivityList = dbm.GetDeadlineActivities();
        if (alActivityList != null) {
            log.debug("Deadline activities size:" + alActivityList.size());
        } else {
            log.debug("Deadline activities size: null");
        }
        for (int i = 0; i < alActivityList.size(); i++) {
            String sActivityId = "";
            try {
                // Same throttle as the process pass, a 60-second pause before every fiftieth
                // activity starting with the first. Here each item has its own try, so a failed
                // cast, a failed send or an interrupted sleep is logged with the activity key and
                // the loop moves on to the next item.
                if (i % 50 == 0) {
                    log.debug("I'm waiting 60 sek. - i = " + i);

                    Thread.sleep(60000);
                }
                // Each entry is a HistoryVariable carrying the process key and the activity key;
                // the activity key is stored in sActivityId before sending so the error log can
                // name the activity that failed.
                HistoryVariable historyVariable = (HistoryVariable) alActivityList.get(i);
                log.debug("Sending nr:" + i);
                sActivityId = historyVariable.getActivityKey();
                SendEmailNotification(historyVariable.getProcessKey(),
                        historyVariable.getActivityKey(), "deadline");
            } catch (Exception e) {
                log.error("Error by sending nr:" + i + "for activityID: " + sActivityId + " Exception:" + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Wysłanie powiadomienia email
     *
     * @param procId
     * @param activityId
     * @param sType
     * @throws Exception
     */
    public static void SendEmailNotification(String procId,
            String activityId, String sType, List alUsers) throws Exception {
        // Wraps the transactional overload in a fresh Shark transaction: the commit happens only
        // if sending returns normally, the transaction is cleared in every case by the finally
        // block, and errors are logged rather than rethrown despite the throws clause.
        try {
            SharkTransaction sharkTransaction = Shark.getInstance().createTransaction();
            try {
                SendEmailNotification(sharkTransaction, procId, activityId, sType, alUsers);
                sharkTransaction.commit();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            } finally {
                SharkFunctions.ClearSharkTransaction(sharkTransaction);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }
    
    /**
     * Wysłanie powiadomienia email
     *
     * @param procId
     * @param activityId
     * @param sType
     * @throws Exception
     */
    public static void SendEmailNotification(String procId,
            String activityId, String sType) throws Exception {
        // A null user list means that recipients for '*' rows are looked up by the transactional
        // overload instead of coming from the caller.
        SendEmailNotification(procId, activityId, sType, null);
    }

    /**
     * Wysłanie powiadomienia email
     *
     * @param st
     * @param procId
     * @param activityId
     * @param sType
     * @throws Exception
     */
    public static void SendEmailNotification(SharkTransaction st, String procId,
            String activityId, String sType, List alUsers) throws Exception {
        if (alUsers != null) {
            log.debug("SendEmailNotification: procId:" + procId + "activityId:" + activityId
                    + "sType:" + sType + "alUsers:" + alUsers.toString());
        } else {
            log.debug("SendEmailNotification: procId:" + procId + "activityId:" + activityId
                    + "sType:" + sType);

        }

        // Holds the EmailNotificationTable rows configured for this process definition, activity
        // definition and notification type; it stays null until one of the two queries below fills
        // it.
        ArrayList userEmailNotification = null;
        DBManagement dbManager = new DBManagement();

        String sActivityDefId = "";
        String sActivityName = "";
        String sProcessName = "";

        // Shark properties supply the system link, the scheduler login and the mail server
        // settings; the SSL and STARTTLS flags default to 'false' when absent, while a missing
        // scheduler login property makes the replaceAll calls below throw NullPointerException.
        Properties sharkProperties = Shark.getInstance().getProperties();
        String sHttpSystemLink = sharkProperties.getProperty("HTTPLink");
        // The process definition id is resolved inside the caller's transaction and serves both as
        // the key for the notification rows and as a setting of the mail client.
        String sProcessDefId = Shark.getInstance().getAdminInterface().getAdminMisc().
                getProcessDefinitionId(st, procId);

        // Double quotes are stripped from the configured login, so a property written as "name"
        // yields name.
        String username = sharkProperties.
                getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");
        String password = sharkProperties.
                getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", "");
        //To pobieram za każdym razem, żeby trzymać aktualne dane.
        String sMailServer = sharkProperties.getProperty("DefaultMailMessageHandler.SMTPMailServer");
        String sSMTPMailServer = sharkProperties.getProperty("DefaultMailMessageHandler.MailServer");
        String sSMTPPortNo = sharkProperties.getProperty("DefaultMailMessageHandler.SMTPPortNo");
        String sSMTPUser = sharkProperties.getProperty("DefaultMailMessageHandler.SMTTUser");
        String sUser = sharkProperties.getProperty("DefaultMailMessageHandler.User");
        String sUserPassword = sharkProperties.getProperty("DefaultMailMessageHandler.UserPassword");
        String sSMTPAuth = sharkProperties.getProperty("DefaultMailMessageHandler.SMTPAuth");
        String sUseSsl = sharkProperties.getProperty("DefaultMailMessageHandler.UseSSL", "false");
        String sStartTls = sharkProperties.getProperty("DefaultMailMessageHandler.UseSTARTTLS", "false");
        String sDefaultEmail = sharkProperties.getProperty("DefaultMailMessageHandler.Email");

        ExecutionAdministration ea = null;

        ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
        // Connects the execution administration under the scheduler login inside the caller's
        // transaction and then loads the process by its key, which is needed for its name below.
        ea.connect(st, username, password, "KlientTestowy", null);
        WfProcess process = ea.getProcess(st, procId);

        String[] sPkgIds =
                Shark.getInstance().getAdminInterface().getPackageAdministration().getOpenedPackageIds();
        String sPkgId = "";
        // Only the first opened package id is used, and only by UsersManagement when a '*' row
        // needs every user of the process; with no opened package the method returns without
        // sending anything.
        if (sPkgIds.length > 0) {
            sPkgId = sPkgIds[0];
        } else {
            return;
        }
        {
            sProcessName = process.name(st);
            // An empty activityId selects process-level rows, queried with an empty activity
            // definition id; otherwise the activity's definition id and display name are looked up
            // for both the row query and the mail text. A null activityId throws
            // NullPointerException at this comparison.
            if (activityId.compareToIgnoreCase("") != 0) {
                sActivityDefId = Shark.getInstance().getAdminInterface().getAdminMisc().
                        getActivityDefinitionId(st, procId, activityId);
                WfActivity activity = ea.getActivity(st, procId, activityId);
                sActivityName = activity.name(st);

                userEmailNotification =
                        dbManager.GetUsersEmailNotificationByType(sProcessDefId, sActivityDefId, sType);
            } else {
                userEmailNotification =
                        dbManager.GetUsersEmailNotificationByType(sProcessDefId, "", sType);
            }

            if (userEmailNotification != null && userEmailNotification.size() > 0) {
                //Wysyłam wiadomosci tylko do użytkowników, którzy tego chcą.
                UserGroupAdministration uga = Shark.getInstance().getAdminInterface().
                        getUserGroupAdministration();
                // One EmailClient serves every recipient of this call; it receives the mail
                // settings together with the process and activity definition ids and the
                // notification type, and getSTemplateFile is read right after it is built to
                // decide whether anything is sent at all.
                EmailClient emailClient = new EmailClient(sMailServer, sHttpSystemLink,
                        sSMTPMailServer, sSMTPPortNo, sSMTPUser, sUser, sUserPassword, sSMTPAuth,
                        sProcessDefId, sActivityDefId, sType, sDefaultEmail,
                        sUseSsl, sStartTls);
                if (emailClient.getSTemplateFile() == null
                        || emailClient.getSTemplateFile().compareTo("") == 0) {
                    // Warunek informujący, ze nie ma zdefiniowanego szablonu.
                    // W sytuacji braku treści maila, nie mogą przejść żadne maile.
                    return;
                }
                // Date and time are formatted once, before the loop, so every recipient of this
                // call receives the same timestamp in the prepared content.
                SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);

                SimpleDateFormat sdftime = new SimpleDateFormat(DBManagement.CONST_SHORTTIMEFORMAT);
                Date date = new Date();
                String sDate = sdf.format(date);
                String sTime = sdftime.format(date);

                // The message content is prepared once here, and SendEmail is then called once per
                // address with that same content.
                emailClient.prepareTaskContent(st, sHttpSystemLink, procId, activityId, sProcessName,
                        sDate, sTime, sActivityName, "");

                for (int i = 0; i < userEmailNotification.size(); i++) {
                    // Each configured row names either '*' for every user of the process or
                    // activity, a group, or a single user; rows are handled in list order and
                    // nothing removes duplicates, so a user reached by two rows receives two
                    // mails.
                    if (((EmailNotificationTable) userEmailNotification.get(i)).getSUserName().
                            compareToIgnoreCase("*") == 0) {
                        // The '*' recipient list is resolved lazily on the first '*' row and
                        // reused for later ones, while a list passed by the caller is used as it
                        // is. With an activity the users come from DBManagement for that activity,
                        // otherwise from UsersManagement for the whole process definition.
                        if (alUsers == null) {
                            UsersManagement userMgmt = new UsersManagement(sPkgId);
                            if (activityId.compareToIgnoreCase("") != 0) {
                                alUsers = dbManager.GetAllUserForActivity(sProcessDefId, activityId);
                            } else {
                                alUsers = userMgmt.GetAllUsersForProcess(sProcessDefId);
                            }
                        }
                        // Wszyscy użytkownicy mają być powiadomieni
                        // Dla każdego użytkownika 
                        try {
                            // The try wraps the whole loop, so an exception while sending to one
                            // address skips the remaining users of this row but not the later
                            // rows.
                            for (int j = 0; j < alUsers.size(); j++) {
                                String sUserName = (String) alUsers.get(j);
                                String sEmail = uga.getUserEMailAddress(sUserName);
                                emailClient.SendEmail(sEmail);
                            }
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                        }
                    } else {
                        String sUserName =
                                ((EmailNotificationTable) userEmailNotification.get(i)).getSUserName();

                        try {
                            // A name that is a group expands to its immediate members only; any
                            // other name is treated as a single user. Only BaseException is caught
                            // here, so an exception of another type ends the whole method and
                            // later rows are not processed.
                            if (uga.doesGroupExist(sUserName)) { //Grupa -> pobieranie wszystkich użytkowników do niej należących
                                String[] sUsers = uga.getAllImmediateUsers(sUserName);
                                for (int k = 0; k < sUsers.length; k++) {
                                    String sEmail = uga.getUserEMailAddress(sUsers[k]);
                                    emailClient.SendEmail(sEmail);
                                }
                            } else { //usertName
                                String sEmail = uga.getUserEMailAddress(sUserName);
                                emailClient.SendEmail(sEmail);
                            }
                        } catch (BaseException e) {
                            log.error(e.getMessage(), e);
                        }
                    }
                }
            }
            log.debug("SendEmailNotification OK");
        }
    }

    /**
     * Szyfrowanie podanego pliku do formatu określonego w typie kategorii
     * dokumentów
     *
     * @param sFileId
     * @param sDocClassId
     * @return
     */
    public static boolean EncryptFile(String sFileId, String sDocClassId) {
        // fetch info about encrypting from DocumentClass object
        new DBManagement();
        // Encryption settings come from the document class: with no cipher algorithm configured
        // the file is left untouched and the method returns true. When an algorithm is set but the
        // key length is null, intValue throws and the catch turns that into false.
        DocClassTable docClass = DBManagement.getDocClass(sDocClassId);
        String sAlgorithm = docClass.getCipherAlgorithm();
        if (sAlgorithm != null && sAlgorithm.compareToIgnoreCase("") != 0) {
            Long LKeyLengh = docClass.getKeyLength();
            try {
                KeyGenerator kgen = KeyGenerator.getInstance(sAlgorithm);
                kgen.init(LKeyLengh.intValue());

                // create an encryption key which matches the required algorithm
                SecretKey skey = kgen.generateKey();
                // The raw key bytes are stored as signed decimal numbers joined by commas, e.g.
                // bytes 1, -2 and 3 give '1,-2,3'; this string is written to the file record at
                // the end.
                byte[] raw = skey.getEncoded();
                String sRawKey = "";
                for (int i = 0; i < raw.length; i++) {
                    // Reference comparison with the empty literal: it is false only while sRawKey
                    // still holds the initial literal, so a comma goes before every byte except
                    // the first.
                    if (sRawKey != "") {
                        sRawKey += ",";
                    }
                    sRawKey += raw[i];
                }

                SecretKeySpec skeySpec = new SecretKeySpec(raw, sAlgorithm);

                // instantiate the cipher
                Cipher cipher = Cipher.getInstance(sAlgorithm);

                // initialize the cipher with the key object
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

                // prepare files
                byte[] buf = new byte[8];
                FilesManager fileManager = new FilesManager();
                // The file record gives the directory and the stored name, which are concatenated
                // without adding a separator to locate the plain file.
                Files file = fileManager.GetFile(new Long(sFileId));

                File inputFile = new File(file.getPath() + file.getName());
                String[] sExt = file.getName().split("[.]");
                File uploadedDir = new File(file.getPath());
                // The encrypted copy gets a new unique name with prefix IMG in the same directory,
                // keeping the text after the last dot as its extension; a name without any dot
                // uses the whole name as the extension.
                File outputFile =
                        File.createTempFile("IMG", "." + sExt[sExt.length - 1], uploadedDir);

                FileInputStream in = new FileInputStream(inputFile);
                CipherOutputStream out = new CipherOutputStream(new FileOutputStream(outputFile), cipher);

                // read from the input, and write to the output
                //  using the cipher stream
                int n;
                // Data is streamed through the cipher in 8-byte reads, so the file never has to
                // fit in memory; write receives the count actually read, so a short last read is
                // handled.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }

                //close streams and delete unencrypted file
                out.close();
                in.close();
                // The plain file is deleted only after out.close() has run, since closing the
                // cipher stream finishes the cipher and writes the final padded block; deleting
                // earlier would leave an incomplete encrypted copy as the only file.
                inputFile.delete(); //delete unencrypted file here

                //change filename in database
                file.setName(outputFile.getName());
                // The algorithm and key string are stored on the file record next to the new name;
                // they are what a later decryption of the renamed file has to use.
                file.setCipherAlgorithm(sAlgorithm);
                file.setCipherkey(sRawKey);
                fileManager.changeFile(file);
            } catch (Throwable e) {
                // Any Throwable, such as a missing file, an unknown algorithm or a database error,
                // is logged and reported as false.
                log.error(e.getMessage(), e);
                return false;
            }
        }
        return true;
    }

    /**
     * Dodawanie wartości użytkowników do hasMapy
     *
     * @param hmUsers
     * @param hmRights
     * @param sRightType
     * @return
     */
    @SuppressWarnings("unchecked")
    public static HashMap AddUserToHashMap(HashMap hmUsers, HashMap hmRights, String sRightType) {
        // Merges every key of hmRights into hmUsers, ignoring the values of hmRights, and creates
        // a DocClassProtection on first sight of a name. 'read', 'modify' and 'delete' overwrite
        // one right level, so the last call wins: 'read' then 'delete' leaves 'delete'; the other
        // types each set their own flag to "true". An unknown type still adds the user with
        // nothing set, and the same map is changed and returned.
        Object[] aObj = hmRights.keySet().toArray();
        for (int y = 0; y < aObj.length; y++) {
            String sUserName = (String) aObj[y];
            DocClassProtection docClassProtection = null;
            if (hmUsers.containsKey(sUserName)) {
                docClassProtection = (DocClassProtection) hmUsers.get(sUserName);
            } else {
                docClassProtection = new DocClassProtection(sUserName, "", "");
                hmUsers.put(sUserName, docClassProtection);
            }

            if (sRightType.compareTo("read") == 0) {
                docClassProtection.setRightLevel("read");
            }
            if (sRightType.compareTo("modify") == 0) {
                docClassProtection.setRightLevel("modify");
            }
            if (sRightType.compareTo("delete") == 0) {
                docClassProtection.setRightLevel("delete");
            }
            if (sRightType.compareTo("release.archive") == 0) {
                docClassProtection.setAddDocumentInArchive("true");
            }
            if (sRightType.compareTo("release.process") == 0) {
                docClassProtection.setAddDocumentInProcess("true");
            }
            if (sRightType.compareTo("printing") == 0) {
                docClassProtection.setPrintingRights("true");
            }
            if (sRightType.compareTo("tasks") == 0) {
                docClassProtection.setShowAllDocumentsRight("true");
            }
        }

        return hmUsers;
    }

    /**
     * Dodawanie wartości użytkowników do hasMapy
     *
     * @param hmUsers
     * @param hmRights
     * @param sRightType
     * @return
     */
    @SuppressWarnings("unchecked")
    public static HashMap AddUserToHashMapForLink(HashMap hmUsers, HashMap hmRights, String sRightType) {
        // Same merge as AddUserToHashMap but with LinkProtection entries and only the three right
        // levels; the last level applied to a user wins, and any other type string only adds the
        // user.
        Object[] aObj = hmRights.keySet().toArray();
        for (int y = 0; y < aObj.length; y++) {
            String sUserName = (String) aObj[y];
            LinkProtection linkProtection = null;
            if (hmUsers.containsKey(sUserName)) {
                linkProtection = (LinkProtection) hmUsers.get(sUserName);
            } else {
                linkProtection = new LinkProtection(sUserName, "", "");
                hmUsers.put(sUserName, linkProtection);
            }

            if (sRightType.compareTo("read") == 0) {
                linkProtection.setRightLevel("read");
            }
            if (sRightType.compareTo("modify") == 0) {
                linkProtection.setRightLevel("modify");
            }
            if (sRightType.compareTo("delete") == 0) {
                linkProtection.setRightLevel("delete");
            }
        }

        return hmUsers;
    }

    /**
     * Dodawanie wartości użytkowników do hasMapy
     *
     * @param hmUsers
     * @param hmRights
     * @param sRightType
     * @return
     */
    @SuppressWarnings("unchecked")
    public static HashMap AddUserToProcessRightHashMap(HashMap hmUsers, HashMap hmRights, String sRightType) {
        // Same merge for process rights: 'view', 'create', 'delete' and 'stats' each set their own
        // flag to "true", so flags from successive calls for one user accumulate instead of
        // replacing each other.
        Object[] aObj = hmRights.keySet().toArray();
        for (int y = 0; y < aObj.length; y++) {
            String sUserName = (String) aObj[y];
            ProcessProtection processProtection = null;
            if (hmUsers.containsKey(sUserName)) {
                processProtection = (ProcessProtection) hmUsers.get(sUserName);
            } else {
                processProtection = new ProcessProtection(sUserName);
                hmUsers.put(sUserName, processProtection);
            }

            if (sRightType.compareTo("view") == 0) {
                processProtection.setProcessView("true");
            }
            if (sRightType.compareTo("create") == 0) {
                processProtection.setProcessCreate("true");
            }
            if (sRightType.compareTo("delete") == 0) {
                processProtection.setProcessDelete("true");
            }
            if (sRightType.compareTo("stats") == 0) {
                processProtection.setProcessStats("true");
            }
        }

        return hmUsers;
    }

    /**
     * Dodawanie rekordu do listy uprawnień
     *
     * @param session
     * @param sRight
     * @param sRightDescription
     * @param alSystemRights
     * @return
     */
    public static ArrayList AddRightsToSystemRights(Session session, String sRight, String sRightDescription, ArrayList alSystemRights) {
        //User rights
        HashMap hmRights = (HashMap) Authorization.ListRight(session, sRight, false);
        // Authorization.ListRight is read twice, first for users and then for groups, and only
        // entries whose value is 0 become SystemProtection rows, marked "false" or "true" as their
        // group flag. Rows are appended to the given list with no duplicate check, so calling
        // twice for one right doubles its rows.
        Object[] aObj = hmRights.keySet().toArray();
        for (int y = 0; y < aObj.length; y++) {
            String sUserName = (String) aObj[y];
            Integer iRight = (Integer) hmRights.get(sUserName);
            if (iRight.intValue() == 0) {
                SystemProtection systemProtection = new SystemProtection(sUserName, "false", sRight, sRightDescription);
                alSystemRights.add(systemProtection);
            }
        }
        // Group rights
        HashMap hmGroupRights = (HashMap) Authorization.ListRight(session, sRight, true);
        Object[] aGroupObj = hmGroupRights.keySet().toArray();
        for (int y = 0; y < aGroupObj.length; y++) {
            String sUserName = (String) aGroupObj[y];
            Integer iRight = (Integer) hmGroupRights.get(sUserName);
            if (iRight.intValue() == 0) {
                SystemProtection systemProtection = new SystemProtection(sUserName, "true", sRight, sRightDescription);
                alSystemRights.add(systemProtection);
            }
        }
        return alSystemRights;
    }

    /**
     * Dodawanie rekordu do listy uprawnień typu FLAT
     *
     * @param session
     * @param sRight
     * @param sRightDescription
     * @param hmUsers
     * @return
     */
    public static HashMap AddRightsToFlatSystemRights(Session session, String sRight, String sRightDescription, HashMap hmUsers) {
        //User rights
        HashMap hmRights = (HashMap) Authorization.ListRight(session, sRight, false);
        // Builds one SystemProtectionFlat per user or group name across repeated calls: a name is
        // created on first sight with its group flag, then the flag matching sRight is set to
        // "true". Right names are compared ignoring case, only entries with value 0 count, and a
        // right not listed here still creates the entry with no flag set.
        Object[] aObj = hmRights.keySet().toArray();
        for (int y = 0; y < aObj.length; y++) {
            SystemProtectionFlat systemProtectionFlat = null;
            String sUserName = (String) aObj[y];
            Integer iRight = (Integer) hmRights.get(sUserName);
            if (iRight.intValue() == 0) {
                if (hmUsers.containsKey(sUserName)) {
                    systemProtectionFlat = (SystemProtectionFlat) hmUsers.get(sUserName);
                } else {
                    systemProtectionFlat = new SystemProtectionFlat(sUserName);
                    systemProtectionFlat.setIsGroup("false");
                    hmUsers.put(sUserName, systemProtectionFlat);
                }
                if (sRight.compareToIgnoreCase("System") == 0) {
                    systemProtectionFlat.setSystem("true");
                }

                if (sRight.compareToIgnoreCase("System.Admin") == 0) {
                    systemProtectionFlat.setAdmin("true");
                }
                if (sRight.compareToIgnoreCase("System.Archive") == 0) {
                    systemProtectionFlat.setArchive("true");
                }
                if (sRight.compareToIgnoreCase("System.Archive.DocClasses") == 0) {
                    systemProtectionFlat.setDocclasses("true");
                }
                if (sRight.compareToIgnoreCase("System.Archive.Links") == 0) {
                    systemProtectionFlat.setLinks("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow") == 0) {
                    systemProtectionFlat.setWorkflow("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Processes.create") == 0) {
                    systemProtectionFlat.setCreateprocess("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Tasks") == 0) {
                    systemProtectionFlat.setTasks("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Processes.view") == 0) {
                    systemProtectionFlat.setSearchprocess("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Processes.stats") == 0) {
                    systemProtectionFlat.setStats("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Calendar") == 0) {
                    systemProtectionFlat.setCalendar("true");
                }
                if (sRight.compareToIgnoreCase("System.Reports") == 0) {
                    systemProtectionFlat.setReports("true");
                }
                if (sRight.compareToIgnoreCase("System.UserAccount") == 0) {
                    systemProtectionFlat.setUseraccount("true");
                }
                if (sRight.compareToIgnoreCase("system.plugins") == 0) {
                    systemProtectionFlat.setPlugins("true");
                }

            }
        }
        // Group rights
        HashMap hmGroupRights = (HashMap) Authorization.ListRight(session, sRight, true);
        Object[] aGroupObj = hmGroupRights.keySet().toArray();
        for (int y = 0; y < aGroupObj.length; y++) {
            SystemProtectionFlat systemProtectionFlat = null;
            String sUserName = (String) aGroupObj[y];
            Integer iRight = (Integer) hmGroupRights.get(sUserName);
            if (iRight.intValue() == 0) {
                // A name already added by the user pass keeps its group flag "false", because the
                // flag is set only when the entry is created.
                if (hmUsers.containsKey(sUserName)) {
                    systemProtectionFlat = (SystemProtectionFlat) hmUsers.get(sUserName);
                } else {
                    systemProtectionFlat = new SystemProtectionFlat(sUserName);
                    systemProtectionFlat.setIsGroup("true");
                    hmUsers.put(sUserName, systemProtectionFlat);
                }

                if (sRight.compareToIgnoreCase("System") == 0) {
                    systemProtectionFlat.setSystem("true");
                }

                if (sRight.compareToIgnoreCase("System.Admin") == 0) {
                    systemProtectionFlat.setAdmin("true");
                }
                if (sRight.compareToIgnoreCase("System.Archive") == 0) {
                    systemProtectionFlat.setArchive("true");
                }
                if (sRight.compareToIgnoreCase("System.Archive.DocClasses") == 0) {
                    systemProtectionFlat.setDocclasses("true");
                }
                if (sRight.compareToIgnoreCase("System.Archive.Links") == 0) {
                    systemProtectionFlat.setLinks("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow") == 0) {
                    systemProtectionFlat.setWorkflow("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Processes.create") == 0) {
                    systemProtectionFlat.setCreateprocess("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Tasks") == 0) {
                    systemProtectionFlat.setTasks("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Processes.view") == 0) {
                    systemProtectionFlat.setSearchprocess("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Processes.Stats") == 0) {
                    systemProtectionFlat.setStats("true");
                }
                if (sRight.compareToIgnoreCase("System.Workflow.Calendar") == 0) {
                    systemProtectionFlat.setCalendar("true");
                }
                if (sRight.compareToIgnoreCase("System.Reports") == 0) {
                    systemProtectionFlat.setReports("true");
                }
                if (sRight.compareToIgnoreCase("System.UserAccount") == 0) {
                    systemProtectionFlat.setUseraccount("true");
                }
                if (sRight.compareToIgnoreCase("system.plugins") == 0) {
                    systemProtectionFlat.setPlugins("true");
                }

            }
        }
        return hmUsers;
    }

    /**
     * Synchronizacja zmiennych pomiędzy archiwum a procesem
     */
    public void SynchronizeArchiveAndProcessVariable(SharkTransaction ti,
            String sProcessId, String sActivityId, HashMap hmVariable) throws Exception {
        // Flow: merge the activity's context into hmVariable, save the variables to the database,
        // read the DocIds list, then for every synchronizeIndecies or newDocument action of this
        // process definition copy the mapped variables into the indices of each listed document in
        // the action's document class.
        log.debug("Starting SynchronizeArchiveAndProcessVariable...");

        String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");
        String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", "");
        String sProcessDefId = Shark.getInstance().getAdminInterface().getAdminMisc().getProcessDefinitionId(ti, sProcessId);
        DBManagement dbm = new DBManagement();

        // Actions configured for the process definition; each carries a document class id and, in
        // its second value, 'index=variable' pairs joined by '&'.
        List<ActionTable> alActions = DBManagement.getActionByProcessId(sProcessDefId);
        // Date variables are written into indices in CONST_DATEFORMAT.
        SimpleDateFormat sdf = new SimpleDateFormat(DBManagement.CONST_DATEFORMAT);
        String sName = "DocIds";
        log.debug("sProcessId :" + sProcessId);

        ExecutionAdministration ea = null;
        WfProcess process = null;
        WfActivity wfActivity = null;
        // The execution administration is needed only to load the process and the activity, so it
        // is disconnected in finally before any database work starts.
        try {
            ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
            ea.connect(ti, username, password, "KlientTestowy", null);
            process = ea.getProcess(ti, sProcessId);
            wfActivity = SharkFunctions.GetWfActivity(ti, ea, sProcessId, sActivityId);
        } finally {
            ea.disconnect(ti);
        }

        // Activity context values are copied over the caller's map with putAll, so for a name
        // present in both the activity's value wins; without an activity hmVariable is used as
        // given.
        if (wfActivity != null) {
            HashMap hmActivityContext = (HashMap) SharkFunctions.GetActivityContext(ti, wfActivity);
            hmVariable.putAll(hmActivityContext);
        }


        //Zapis aktualnych zmiennych procesu do bazy:
        dbm.SaveVariableValuesToDB(ti,
                SharkFunctions.getPackageManager().getPackageByWfProcess(ti, process), process,
                hmVariable);

        // DocIds from hmVariable takes precedence, and the process context value is used only when
        // hmVariable has none or an empty one. When the process context has no DocIds variable at
        // all the method stops here, even if hmVariable supplies one.
        String sDocIds = (String) hmVariable.get(sName);

        Object obj = process.process_context(ti).get(sName);
        if (obj == null) {
            return;
        }
        if (sDocIds == null || sDocIds.compareTo("") == 0) {
            sDocIds = obj.toString();
        }
        log.debug("sDocIds: " + sDocIds);
        if (sDocIds != null && sDocIds.compareTo("") != 0) {


            //podział plików:
            String[] asDocId = sDocIds.split(",");



            //parsowanie akcji:
            for (int i = 0; i < alActions.size(); i++) {
                ActionTable actionTable = alActions.get(i);
                log.debug("action:" + actionTable.getId() + " name:" + actionTable.getActionName()
                        + " value:" + actionTable.getActionValue()
                        + " value2:" + actionTable.getActionValue2());

                //pobieramy konfiguracje indecies/variable 
                HashMap hmMapping = GetMappingForAction(actionTable.getActionValue2());

                // Variable names are taken from hmVariable, so only variables present there can be
                // written; for example a second value 'idx1=var1' with var1 holding 5L gives index
                // idx1 the text '5' in each listed document.
                Object[] aObj = hmVariable.keySet().toArray();
                // obsługa akcji:
                // newDocument - bez tworzenia nowego dokumentu

                if (actionTable.getActionType().compareTo("synchronizeIndecies") == 0
                        || actionTable.getActionType().compareTo("newDocument") == 0) {
                    // petla po dokumentach
                    for (int j = 0; j < asDocId.length; j++) {
                        log.debug("sDocId:" + asDocId[j]);
                        // Each id from DocIds is looked up in the action's document class; a null
                        // result is only logged and that id is skipped.
                        DocumentData document = DBManagement.GetDocumentByFileId(
                                actionTable.getDocclassId().toString(), asDocId[j]);

                        if (document != null) {
                            log.debug("Document is not null.");
                            log.debug("aObj.length:" + aObj.length);
                            log.debug("hmMapping.length:" + hmMapping.size());

                            // przygotowanie tablicy do update'u / insert'a:
                            HashMap hmIndecies = new HashMap<String, String>();
                            // petla po zmiennych
                            for (int y = 0; y < aObj.length; y++) {
                                String sVariableName = (String) aObj[y];
                                log.debug("sVariableName:" + sVariableName);
                                // szukamy dopasowania do indeksu:
                                if (hmMapping.containsKey(sVariableName)) {
                                    Object objValue = hmVariable.get(sVariableName);

                                    // synchronizacja:
                                    String sIndexName = (String) hmMapping.get(sVariableName);
                                    String sVariableValue = "";

                                    // Values become index text by type: Double and Float through
                                    // their default string form, Long as digits, Date through
                                    // CONST_DATEFORMAT, and Boolean as an empty string because
                                    // that branch sets nothing. Any other type is cast to String,
                                    // so a non-String object throws ClassCastException, while a
                                    // null value casts to null and is skipped below.
                                    if (objValue instanceof Double) {
                                        log.debug("double");

                                        sVariableValue = ((Double) objValue) + "";
                                    } else if (objValue instanceof Float) {
                                        log.debug("float");
                                        sVariableValue = ((Float) objValue) + "";
                                    } else if (objValue instanceof Long) {
                                        log.debug("Long");
                                        sVariableValue = ((Long) objValue).toString();
                                    } else if (objValue instanceof Boolean) {
                                        log.debug("bool");
                                    } else if (objValue instanceof Date) {
                                        log.debug("Date1");
                                        java.util.Date dt = (java.util.Date) objValue;
                                        log.debug(dt.toLocaleString());
                                        sVariableValue = sdf.format(new Date(dt.getTime()));
                                    } else { //instanceof String
                                        log.debug("string");
                                        sVariableValue = (String) objValue;
                                    }


                                    log.debug(sIndexName + "=" + sVariableValue);
                                    if (sVariableValue != null) {
                                        hmIndecies.put(sIndexName, sVariableValue);
                                    }
                                }

                            }

                            log.debug("hmIndecies.size():" + hmIndecies.size());
                            // Indices are updated only when at least one mapped variable produced
                            // a value, so a document with no matching variables is left as it is.
                            if (hmIndecies.size() > 0) {
                                // uzupełnienie atrybutów dokumentu o nowe pola.
                                DBManagement.UpdateIndeciesToDB(hmIndecies,
                                        actionTable.getDocclassId().toString(),
                                        document.getLDocumentId() + "");
                            }

                        } else {
                            log.debug("Document is null.");
                        }
                    }
                }

            }

            log.debug("End SynchronizeArchiveAndProcessVariable...");
        } else {
            log.debug("sDocIds null");
            log.debug("End SynchronizeArchiveAndProcessVariable (return)...");
        }
    }

    /**
     * Tworzy mapping między indexem a variable
     *
     * @param sValues
     * @return
     */
    @SuppressWarnings("unchecked")
    public static HashMap GetMappingForAction(String sValues) {
        // Parses 'index=variable' pairs joined by '&' into a map keyed by variable name:
        // 'idx1=var1&idx2=var2' gives {var1=idx1, var2=idx2}. Pairs without '=' are skipped, extra
        // '=' parts are ignored ('a=b=c' maps b to a), and a variable named twice keeps its last
        // index. Null or empty input gives an empty map.
        HashMap hmMapping = new HashMap<String, String>();
        if (!isNullOrEmpty(sValues)) {
            String sSets[] = sValues.split("&");
            for (int i = 0; i < sSets.length; i++) {
                String[] sSet = sSets[i].split("=");
                if (sSet.length > 1) {
                    hmMapping.put(sSet[1], sSet[0]);
                }
            }
        }
        return hmMapping;
    }

    /**
     * Tworzy mapping między indexem a variable
     *
     * @param sValues
     * @return
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getReverseMappingForAction(String sValues) {
        return CoreTools.getReverseMappingForAction(sValues);
    }

    /**
     * Tworzy mapping między indexem a variable
     *
     * @param sValues
     * @return
     */
    @SuppressWarnings("unchecked")
    public HashMap GetMappingForStringArray(String[] sValues) {
        // Works the opposite way to GetMappingForAction: the key is the text before '=' and the
        // value the text after, and only entries that split into exactly two parts are kept.
        // 'a=b=c' is skipped, and so is 'a=', because split drops the trailing empty part.
        HashMap hmMapping = new HashMap<String, String>();
        for (int i = 0; i < sValues.length; i++) {
            String[] sSet = sValues[i].split("=");
            if (sSet.length == 2) {
                hmMapping.put(sSet[0], sSet[1]);
            }

        }
        return hmMapping;
    }

    /**
     * Reasignowanie aktywnosci
     *
     * @param processId
     * @param activityId
     * @param resourceName
     * @return
     * @throws Exception
     */
    public boolean ReassignActivity(String processId,
            String activityId, String resourceName) throws Exception {

        log.debug("ReassignActivity: processId:" + processId
                + ",activityId:" + activityId
                + ",resourceName:" + resourceName);

        String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");
        String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", "");

        ExecutionAdministration ea = null;

        ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
        ea.connect(username, password, "KlientTestowy", null);
        ea.getProcess(processId);

        boolean bRet = false;

        String[] sPkgIds =
                Shark.getInstance().getAdminInterface().getPackageAdministration().getOpenedPackageIds();
        String sPkgId = "";
        // Returns false when no package is opened; the package id itself is only logged. An empty
        // activityId also ends with false, because nothing sets bRet on that path.
        if (sPkgIds.length > 0) {
            sPkgId = sPkgIds[0];
            log.debug("sPkgId:" + sPkgId);
        } else {
            return false;
        }
        if (activityId.compareToIgnoreCase("") != 0) {
            WfActivity activity = ea.getActivity(processId, activityId);

            if (activity == null) {
                return false;
            }

            AdminMisc adminMisc = Shark.getInstance().getAdminInterface().getAdminMisc();
            // Extended attributes come as name/value pairs and only SET_ASSIGNMENT is used. Its
            // first line 'name=varA,varB' lists process variables holding performers, and an
            // optional second line 'name=varX' names a variable whose text lists users to leave
            // out.
            String[][] ValName = adminMisc.getActivitiesExtendedAttributeNameValuePairs(processId, activityId);
            //Wybieram z tablicy tylko Zmienną SET_ASSIGNMENT!!!
            HashMap hmPerformers = new HashMap<String, String>();
            {
                for (int i = 0; i < ValName.length; i++) {
                    String sDefinition = "";
                    log.debug("Val0:" + ValName[i][0]);
                    if (ValName[i][0].compareToIgnoreCase("SET_ASSIGNMENT") == 0) {
                        sDefinition = ValName[i][1];
                        log.debug("SET_ASSIGNMENT:" + sDefinition);
                        if (sDefinition != "") {

                            // The definition is split on newline only, and the first line must
                            // contain '=' for any performer to be collected; otherwise the map
                            // stays empty and the method returns true below.
                            String asLines[] = sDefinition.split("\n");
                            String sSource[] = asLines[0].split("=");
                            if (sSource.length > 1) { //przypadek gdy po = jest jedna wartość
                                sSource = sSource[1].split(",");

                                for (int z = 0; z < sSource.length; z++) {
                                    Map processContextMap = activity.process_context();
                                    Object c = processContextMap.get(sSource[z]);
                                    // A variable value may hold several entries separated by ';'.
                                    // An entry of exactly three space-separated words becomes the
                                    // first letter of the second word plus the third word,
                                    // lower-cased, so 'p First Last' gives 'flast'. A value with
                                    // no three-word entry, such as 'user1', is used whole.
                                    String sVar = (String) c;
                                    String[] asSubVar = sVar.split(";");
                                    for (int h = 0; h < asSubVar.length; h++) {
                                        String[] asVar = asSubVar[h].split(" ");
                                        if (asVar.length == 3) {
                                            sVar = asVar[1].substring(0, 1) + asVar[2];
                                            sVar = sVar.toLowerCase();
                                        }
                                        if (sVar != null) {
                                            String[] sExceptionVariable = null;
                                            String sAcceptValue = "";
                                            // druga linia definicji wskazuje zmienną z wyjątkami
                                            if (asLines.length > 1) {
                                                sExceptionVariable = asLines[1].split("=");
                                                Object objCheckVar = processContextMap.get(sExceptionVariable[1]);
                                                if (objCheckVar != null) {
                                                    sAcceptValue = objCheckVar.toString();
                                                }
                                            }

                                            // Exclusion is a substring test on the exception
                                            // variable's text, so candidate 'ab' is left out when
                                            // that text contains 'cab'; without a second line
                                            // every candidate is kept. Candidates are map keys, so
                                            // a name derived twice counts once.
                                            int iPos = sAcceptValue.indexOf(sVar);
                                            if (iPos == -1) {
                                                hmPerformers.put(sVar, "");
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // No derived performer means there is nothing to reassign, which is reported as
                // true.
                if (hmPerformers.size() == 0) {
                    return true;
                }

                if (resourceName == null) { //nieznam resource no wiec pobieram wszystkie
                    // With no resource given, every assignment fetched by get_next_n_sequence(0)
                    // whose assignee is not a derived performer is moved. The same assignment
                    // object passes through all performers in map order, so with several
                    // performers it ends with the last one in that order. bRet is not set on this
                    // path, so the result is false.
                    WfAssignment[] assignments = activity.get_iterator_assignment().get_next_n_sequence(0);

                    for (int i = 0; i < assignments.length; i++) {

                        WfAssignment assignment = assignments[i];
                        String resourcerId = assignment.assignee().resource_key();
                        assignment.assignee();

                        if (!hmPerformers.containsKey(resourcerId)) {
                            for (int z = 0; z < hmPerformers.size(); z++) {
                                String sVar = (String) hmPerformers.keySet().toArray()[z];
                                //No i wykonuję reassign
                                WfResource newResourcer = ea.getResource(sVar);
                                try {
                                    if (!newResourcer.is_member_of_work_items(assignment)) {
                                        assignment.set_assignee(newResourcer);
                                    }
                                } catch (Exception e) {
                                    DBManagement dbm = new DBManagement();
                                    dbm.DeleteAssignmentForResourcer(
                                            activityId, resourceName);

                                }
                            }
                        }
                    }
                } else {
                    String resourceKey = resourceName;
                    {
                        // Jeżeli nie ma takiego Resourcera w hash'u,
                        // należy przerzucić zadanie do tych,
                        // które są tam zapisane.
                        if (!hmPerformers.containsKey(resourceKey)) {
                            log.debug("resourceName:" + resourceName);

                            ea.getResource(resourceName);
                            // The assignment held by the named resource is moved to the derived
                            // performers with the same last-one-wins effect as above; a resource
                            // already among the performers is left alone, and both outcomes of
                            // this branch return true.
                            WfAssignment assignment = ea.getAssignment(processId,
                                    activityId, resourceName);


                            log.debug("assignment:" + assignment.toString());

                            for (int z = 0; z < hmPerformers.size(); z++) {
                                String sVar = (String) hmPerformers.keySet().toArray()[z];
                                //No i wykonuję reassign
                                WfResource newResourcer = ea.getResource(sVar);
                                try {
                                    if (!newResourcer.is_member_of_work_items(assignment)) {
                                        assignment.set_assignee(newResourcer);
                                    }
                                } catch (Exception e) {
                                    DBManagement dbm = new DBManagement();
                                    dbm.DeleteAssignmentForResourcer(
                                            activityId, resourceName);

                                }
                            }
                            bRet = true;
                        } else {
                            bRet = true;
                        }
                    }
                }
            }
        }
        return bRet;
    } // ReassignActivity

    /**
     * Metoda usuwa z procesu numery plików spoza przekazanej listy
     *
     * @param fileIDs
     * @return
     */
    // Usuwanie niedopasowanych dokumentów dla tasków
    public static boolean DeleteFileIdsFromProcess(HttpServletRequest request, ArrayList fileIDs, String sProcessId) {
        // Filters DocIds down to the ids contained in fileIDs, keeping their original order, and
        // saves the process context. Matching uses List.contains, so fileIDs must hold Strings:
        // DocIds '3,5,7' with fileIDs ['7','3'] becomes '3,7'. Errors are only logged, and the
        // result is always true.
        log.debug("DeleteFileIdsFromProcess: processId:" + sProcessId);

        String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");
        String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", "");

        try {
            ExecutionAdministration ea = null;

            ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
            ea.connect(username, password, "KlientTestowy", null);
            WfProcess process = ea.getProcess(sProcessId);

            Map processContext = (Map) process.process_context();

            String sName = "DocIds";
            log.debug("Odczytuje wartosc dla zmiennej: " + sName);
            Object objDoc = processContext.get(sName);
            String[] sDocIds = null;
            // A missing DocIds variable makes toString throw NullPointerException, which the catch
            // below logs, so no change is made in that case.
            String varDocValue = objDoc.toString();
            log.debug("Odczytana wartosc:" + varDocValue);

            sDocIds = varDocValue.split(",");

            for (int i = 0; i < sDocIds.length; i++) {
                if (!fileIDs.contains(sDocIds[i])) {
                    sDocIds[i] = "";
                }
            }
            String sNewDocIds = "";
            for (int i = 0; i < sDocIds.length; i++) {
                if (sDocIds[i].compareToIgnoreCase("") != 0) {
                    if (sNewDocIds.compareToIgnoreCase("") != 0) {
                        sNewDocIds += ",";
                    }
                    sNewDocIds += sDocIds[i];
                }
            }
            // An empty result is stored as an empty string rather than removing the variable, and
            // the whole context map, not only DocIds, is written back to the process and to the
            // database.
            processContext.put(sName, sNewDocIds);
            process.set_process_context(processContext);


            DBManagement dbm = new DBManagement();
            //zapis do table activity
            org.enhydra.shark.xpdl.elements.Package pack = SharkFunctions.getPackageManager().getPackageByWfProcess(process);
            dbm.SaveVariableValuesToDB(pack, process, processContext);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return true;
    }

    /**
     * Ustawienie wartości dla domyślnego typu danych
     *
     * @param c
     * @param value
     * @return
     */
    public static Object SetObjectValue(Object c, String value) {
        // Converts text to the type of the sample object c and returns a new value of that type; a
        // failed parse gives zero, or the epoch for dates, instead of an exception. A null or
        // unlisted c, such as a String, returns the text unchanged.
        log.debug("SetObjectValue...");
        if (c instanceof Double) {
            try {
                // Double is the most lenient: null or empty means 0, spaces and backslashes are
                // dropped and commas become dots, so '1 234,5' gives 1234.5, while '1.234,5' turns
                // into '1.234.5', fails to parse and gives 0.0.
                if (isNullOrEmpty(value)) {
                    value = "0";
                }
                value = value.replace(" ", "");
                log.debug("double");
                String sVariableValue = "";
                sVariableValue = value.replaceAll("[\\\\]", "");
                sVariableValue = sVariableValue.replaceAll("[,]", ".");
                sVariableValue = sVariableValue.replaceAll("[ ]", "");
                log.debug("float:" + sVariableValue);
                Double d = new Double(sVariableValue);
                log.debug("float:" + d);
                if (d == null) {
                    d = Double.valueOf("0");
                }
                c = d;

            } catch (Exception e) {
                Double d = new Double("0");
                log.debug("float exception:" + d, e);
                if (d == null) {
                    d = Double.valueOf("0");
                }
                c = d;
            }
        } else if (c instanceof Float) {
            try {
                // Float, Long and Integer only remove spaces and do not convert commas, so '1,5'
                // as a Float gives 0.0, and a null value fails inside the try and also gives zero.
                value = value.replace(" ", "");
                log.debug("float");
                c = Float.valueOf(value);
            } catch (Exception e) {
                log.debug("float exception:" + value);
                c = Float.valueOf("0");
            }
        } else if (c instanceof Long) {
            try {
                value = value.replace(" ", "");
                log.debug("Long");
                c = new Long(value);
            } catch (Exception e) {
                log.debug("Long exception:" + value);
                c = new Long("0");
            }
        } else if (c instanceof Integer) {
            try {
                value = value.replace(" ", "");
                log.debug("Integer");
                c = new Integer(value);
            } catch (Exception e) {
                log.debug("Integer exception:" + value);
                c = new Integer("0");
            }
        } else if (c instanceof Boolean) {
            log.debug("bool");
            if (value == null) {
                value = "NIE";
            }
            // Only 'TAK' or 'on', ignoring case, mean true; null is turned into 'NIE' first, so it
            // and any other text give false.
            if (value.compareToIgnoreCase("TAK") == 0
                    || value.compareToIgnoreCase("on") == 0) {
                c = Boolean.valueOf("true");
            } else {
                c = Boolean.valueOf("false");
            }

        } else if (c instanceof Date) {
            try {
                log.debug("Date");
                // Dates get the same separator normalisation as FormatDateString before
                // Date.parse; unreadable or null text yields new Date(0), the epoch, and never
                // null.
                value = value.replaceAll("[\\\\]", "/");
                value = value.replaceAll("[-]", "/");
                value = value.replaceAll("[.]", "/");
                java.util.Date dt = new Date(Date.parse(value));
                c = dt;
            } catch (Exception ex) {
                java.util.Date dt = new Date(0);
                c = dt;
            }
        } else { //instanceof String
            log.debug("string");
            c = value;
        }
        log.debug("End of SetObjectValue...");
        return c;
    }

    /**
     * logowanie
     *
     * @param message
     */
    private void logOneString(String message) {
        log.debug("tag: 123 - " + message);
    }
    /**
     * Sorted variable names of the template's process definition; set by AddDocumentFromTemplate
     * and used as the order in which variables are filled.
     */
    private String[] sProcessVariablesNames;
    /**
     * Field names of the template being filled; set by AddDocumentFromTemplate before
     * findVariablesInPDF reads it, which throws NullPointerException if it runs first.
     */
    private String[] pdfFormFields;
    /**
     * Fonts loaded from fixed Windows font paths by AddDocumentFromTemplate; barcodeFont is used
     * for barcode_ fields and defaultFont, which insertToPDF reloads on every call, for the
     * others.
     */
    public BaseFont barcodeFont;
    public BaseFont defaultFont;

    /**
     * Szukanie pól formularza PDF odpowiadających podanej zmiennej procesowej
     *
     * @param sVariableNameForSearch
     * @return
     */
    private String[] findVariablesInPDF(String sVariableNameForSearch) {

        // Collects every form field that belongs to the variable, in field order. For a variable
        // 'amount' these match: 'amount' ignoring case, names starting with 'amount.',
        // 'barcode_amount.' or 'osoba_amount.', and names containing '.amount[',
        // 'barcode_amount[', 'fullname_amount[', 'osoba_amount[' or 'fullname_amount.';
        // 'x.amountTotal[0]' does not match.
        ArrayList<String> sPDFVariableName = new ArrayList<String>(1);
        int len = pdfFormFields.length;
        String tmp = "";
        for (int i = 0; i < len; i++) {
            tmp = pdfFormFields[i];
            if (tmp.indexOf("." + sVariableNameForSearch + "[") > -1 // tabela bez nazwy
                    || tmp.compareToIgnoreCase(sVariableNameForSearch) == 0
                    || tmp.indexOf(sVariableNameForSearch + ".") == 0
                    || tmp.indexOf("barcode_" + sVariableNameForSearch + "[") > -1 // barcode dla tabeli bez nazwy
                    || tmp.indexOf("barcode_" + sVariableNameForSearch + ".") == 0 // barcode dla pola
                    || tmp.indexOf("fullname_" + sVariableNameForSearch + "[") > -1 // dla table bez nazwy
                    || tmp.indexOf("fullname_" + sVariableNameForSearch + ".") > -1
                    || tmp.indexOf("osoba_" + sVariableNameForSearch + "[") > -1 // tabela bez nazwy
                    || tmp.indexOf("osoba_" + sVariableNameForSearch + ".") == 0
                    ) {
                sPDFVariableName.add(tmp);
            }
        }
        return sPDFVariableName.toArray(new String[0]);
    }

    /**
     *
     * @param pdfForm
     * @param PDFVariablesNames
     * @param name
     * @param value
     */
    private void setFieldsProperties(AcroFields pdfForm, String[] PDFVariablesNames, String name, Object value) {
        // Applies one field property, such as 'textfont', to each named field; a field that
        // rejects it is logged and the remaining fields still get the property.
        int len = PDFVariablesNames.length;
        for (int i = 0; i < len; i++) {
            // Set pdf font for đ,ą,ś ...
            if (!pdfForm.setFieldProperty(PDFVariablesNames[i], name, value, null)) {
                log.error("NIE udało się ustawić Property pola " + PDFVariablesNames[i]);
            }
        }
    }

    /**
     *
     * @param pdfForm
     * @param PDFVariableName
     * @param name
     * @param value
     */
    private void setFieldProperty(AcroFields pdfForm, String PDFVariableName, String name, Object value) {
        // Set pdf font for đ,ą,ś ...
        if (!pdfForm.setFieldProperty(PDFVariableName, name, value, null)) {
            log.error("NIE udało się ustawić Property pola " + PDFVariableName);
        }
    }

    /**
     *
     * @param pdfForm
     * @param PDFVariableName
     * @param sVariableValue
     */
    private void insertToPDF(AcroFields pdfForm, String PDFVariableName, String sVariableValue) {
        // Writes one value; any exception from AcroFields.setField is logged with the value and
        // the field name and is not rethrown, so one bad field does not stop filling the template.
        try {
            pdfForm.setField(PDFVariableName, sVariableValue);
        } catch (Exception e) {
            log.error("ERROR: Wstawianie "
                    + sVariableValue + " do szablonu PDF-a na miejsce: "
                    + PDFVariableName + " : "
                    + e.getLocalizedMessage());
        }
    }

    /**
     *
     * @param sVariableName
     * @param PDFVariable
     * @return
     */
    private boolean isUserId(String sVariableName, String PDFVariable) {
        // Decides whether a field holds a user login: true when the variable name starts right
        // after the first 'osoba_' or 'fullname_' in the field name, e.g. field
        // 'form1[0].osoba_owner[0]' with variable 'owner'.
        int zm_i = PDFVariable.indexOf(sVariableName);

        int tag_i = PDFVariable.indexOf("osoba_");
        if (tag_i + "osoba_".length() == zm_i) {
            return true;
        }

        int tag_i1 = PDFVariable.indexOf("fullname_");
        if (tag_i1 + "fullname_".length() == zm_i) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param pdfForm
     * @param objValue
     * @param sVariableName
     * @param PDFVariablesNames
     */
    private void insertToPDF(AcroFields pdfForm, Object objValue, String sVariableName, String[] PDFVariablesNames) {
        // Fills all given fields with one formatted value. The default font is reloaded from the
        // Windows path on each call, and when loading fails the error is logged and the previous
        // font stays in use. The value is formatted once and replaced by a real name for the fixed
        // login variables.
        int len = PDFVariablesNames.length;

        try {

            // Set pdf font for đ,ą,ś ...
            // windows:
            defaultFont = BaseFont.createFont("C:/WINDOWS/Fonts/arial.ttf", "iso-8859-2", true);

        } catch (com.lowagie.text.DocumentException e1) {
            log.error(e1.getMessage(), e1);
        } catch (IOException e1) {
            log.error(e1.getMessage(), e1);
        }


        BaseFont tmp = defaultFont;

        String str = format(objValue, sVariableName);
        str = evalUserOld(sVariableName, str);

        for (int i = 0; i < len; i++) {
            String sTempPdfName = "";
            sTempPdfName = PDFVariablesNames[i];
            // barcode_ fields switch to barcodeFont, and fields that isUserId marks get the user's
            // real name instead of the login.
            if (PDFVariablesNames[i].indexOf("barcode_") > -1) {
                tmp = barcodeFont;
            }
            if (isUserId(sVariableName, sTempPdfName)) {
                str = tryGetRealName(str);
            }

            // Set pdf font for đ,ą,ś ...
            setFieldProperty(pdfForm, sTempPdfName, "textfont", tmp);
            //inserting into pdf
            insertToPDF(pdfForm, sTempPdfName, str);
        }
    }

    /**
     *
     * @param Variable
     * @param VariablesInPDF
     */
    private void logFoundVariables(String Variable, String[] VariablesInPDF) {
        // Logs the variable and each matched field numbered from one, e.g. '1/3' for the first of
        // three.
        logOneString("zmienna z systemu: " + Variable);
        logOneString("zmienne znalezione w PDF-ie: ");
        int len = VariablesInPDF.length;
        for (int i = 0; i < len; i++) {
            int j = i + 1;
            logOneString("\t\t" + j + "/" + len + " : " + VariablesInPDF[i]);
        }

    }

    /**
     *
     * @param user
     * @return
     */
    private String tryGetRealName(String user) {
        // Looks up the display name of a login; any failure is logged and the login itself is
        // returned, so a failed lookup yields the input unchanged.
        String sRealName = "";
        try {
            sRealName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().
                    getUserRealName(user);
        } catch (Exception e) {
            log.error("Nie udało się pobrać RealName dla: " + user + e.getLocalizedMessage());
            sRealName = user;
        }
        return sRealName;
    }

    /**
     *
     * @param sVariableName
     * @param sVariableValue
     * @return
     */
    private String evalUserOld(String sVariableName, String sVariableValue) {
        // For nine fixed variable names, compared ignoring case, the value is treated as a login
        // and replaced by that user's real name; every other variable passes through unchanged.
        String tmp = sVariableValue;
        if (sVariableName.compareToIgnoreCase("nr_asm") == 0
                || sVariableName.compareToIgnoreCase("nr_rsm") == 0
                || sVariableName.compareToIgnoreCase("osoba_odpowiedzialna") == 0
                || sVariableName.compareToIgnoreCase("przelozony") == 0
                || sVariableName.compareToIgnoreCase("ksiegowa") == 0
                || sVariableName.compareToIgnoreCase("zatwierdzajacy_m") == 0
                || sVariableName.compareToIgnoreCase("zatwierdzajacy_k") == 0
                || sVariableName.compareToIgnoreCase("osoba_ksiegujaca") == 0
                || sVariableName.compareToIgnoreCase("osoba_merytoryczna") == 0) {
            tmp = tryGetRealName(sVariableValue);
        }
        return tmp;
    }

    /**
     *
     * @param objValue
     * @param sVariableName
     * @return
     */
    private String format(Object objValue, String sVariableName) {


        // Turns a process value into field text: Double and Float with two decimals by pattern
        // '0.00', e.g. 3.14159 gives '3.14' and 2.5f gives '2.50', using the default locale's
        // decimal separator; Long as digits; Boolean and Date as empty text; anything else by
        // toString, where a null value throws NullPointerException.
        String sVariableValue = "";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (objValue instanceof Double || objValue instanceof Float) {
            sVariableValue = decimalFormat.format(objValue);
        } else if (objValue instanceof Long) {
            sVariableValue = ((Long) objValue).toString();
        } else if (objValue instanceof Boolean) {
            // wartości logiczne pozostają puste
        } else if (objValue instanceof Date) {
            // daty pozostają puste
        } else { //instanceof String
            sVariableValue = objValue.toString();
        }
        return sVariableValue;
    }

    /**
     *
     * @param set
     * @return
     */
    private String[] setToStringArray(Set set) {
        // Copies a set into a String array in its iteration order; an element that is not a String
        // throws ClassCastException.
        Object[] objArray = set.toArray();
        String[] tmp = new String[set.size()];
        for (int i = 0; i < set.size(); i++) {
            tmp[i] = (String) objArray[i];
        }
        return tmp;
    }

    /**
     * Dodaje plik utworzony ze wzorca do archiwum
     *
     * @param documentTemplate
     * @param docClass
     * @param wfProcess
     * @param sDescription
     * @return
     */
    public Long AddDocumentFromTemplate(SharkTransaction t,
            DocumentTemplateTable documentTemplate, DocClassTable docClass, WfProcess wfProcess,
            String sDescription, String sUserName) {
        // zwalnianie wolnej pamięci:
        Runtime r = Runtime.getRuntime();
        // Requests a garbage collection before the template and fonts are loaded; the JVM is free
        // to ignore the request.
        r.gc();

        log.debug("*************************************AddDocumentFromTemplate**************************************************");
        // fileId stays null until FileSaver registers the new file, and from then on the method
        // returns that id even if later steps fail.
        Long fileId = null;
        // Starts as true, so unless a multi-value variable later sets it to false the finished PDF
        // is cut down to its first page.
        boolean bCanDeletePage = true;

        // Both fonts come from fixed Windows paths, use ISO-8859-2 encoding and are embedded in
        // the output; a load failure is only logged and generation goes on with whatever font
        // reference is already held.
        try {
            // Set pdf font for đ,ą,ś ...
            defaultFont = BaseFont.createFont("C:/WINDOWS/Fonts/arial.ttf", "iso-8859-2", true);
        } catch (com.lowagie.text.DocumentException e1) {
            log.error(e1.getMessage(), e1);
        } catch (IOException e1) {
            log.error(e1.getMessage(), e1);
        }
        try {
            // load custom barcode font .ttf
            barcodeFont = BaseFont.createFont("C:/WINDOWS/Fonts/IDAutomationHC39M.TTF", "iso-8859-2", true);
        } catch (com.lowagie.text.DocumentException e1) {
            log.error(e1.getMessage(), e1);
        } catch (IOException e1) {
            log.error(e1.getMessage(), e1);
        }

        log.debug("AddDocumentFromTemplate....");
        try {
            Map processContext = (Map) wfProcess.process_context(t);
            String docclassId = docClass.getId().toString();
            DBManagement dbm = new DBManagement();
            ArchiveStorageService as = ServiceFactory.getArchiveStorageService();
            Device device = as.getDeviceForDocumentClass(Long.valueOf(docclassId), new String[0]);
            String sProcessDefId = documentTemplate.getProcessId();
            
            org.enhydra.shark.xpdl.elements.Package pack = 
                SharkFunctions.getPackageManager().getPackageByWfProcess(t, wfProcess);
            // Variable names come from the process definition named by the template's own process
            // id, sorted, while their values are read from this process instance's context.
            WorkflowProcess wp = pack.getWorkflowProcess(sProcessDefId);
            int iVarSetLength = wp.getAllVariables().size();
            sProcessVariablesNames = setToStringArray((Set) wp.getAllVariables().keySet());
            java.util.Arrays.sort(sProcessVariablesNames);

            // The template PDF is read from the path stored on the DocumentTemplateTable row.
            PdfReader reader = new PdfReader(documentTemplate.getTemplatePath());
            String sNewFileDir = "";
            // Target directory: the PROCESS_FILES_STORAGE extended attribute when the document
            // class has no storage device, otherwise the full path of the class from
            // DocumentClassService.
            if (device == null) {
                String filePath = wp.getExtendedAttributes().getFirstExtendedAttributeForName("PROCESS_FILES_STORAGE").getVValue();
                sNewFileDir = filePath;
            } else {
                sNewFileDir = device.getDevicePath();
                
                DocumentClassService dcs = ServiceFactory.getDocumentClassService();
                DocumentClass docClassTable = dcs.get(Long.valueOf(docclassId));
                
                String sFullDirPath = dcs.getFullPathForDocClass(Long.valueOf(docclassId));
                sNewFileDir = sFullDirPath;
            }

            File uploadedDir = new File(sNewFileDir);
            File uploadedFile = File.createTempFile("pdf", ".pdf", uploadedDir);
            String newFileName = uploadedFile.getName();

            // usunac utworzony plik - spowodowany brakim mozliwosci utworzenia
            // pliku PdfStamper nowego plik o tej samej nazwie
            uploadedFile.delete();

            String sNewFilePath = uploadedFile.getAbsolutePath();

            String sTempName = documentTemplate.getTemplateName();

            // The file name is the template name without backslashes and spaces plus '.pdf', e.g.
            // 'Order Form' gives 'OrderForm.pdf'.
            sTempName = sTempName.replaceAll("\\\\", "");
            sTempName = sTempName.replaceAll(" ", "");
            String sFileName = sTempName + ".pdf";

            // remove XFA form from the document
            PdfDictionary acro = (PdfDictionary)
                    PdfReader.getPdfObject(reader.getCatalog().
                    get(PdfName.ACROFORM));
            // Dropping the XFA entry from the AcroForm dictionary leaves only the AcroForm fields,
            // which are what this method fills and flattens. A template without an AcroForm makes
            // acro null, and the outer catch then ends the method with a null result.
            acro.remove(new PdfName("XFA"));
            FileService fs = SpringContext.getBean(FileService.class);
            FileSaver saver = fs.getFileSaver();
            DocumentDefinition fd = new DocumentDefinition();
            fd.setDocumentClassId(Long.valueOf(docclassId));
            fd.setFileName(sFileName);
            fd.setDescription(sDescription);
            fd.setUserName(sUserName);
            // FileSaver creates the document record and its storage location, and the stamper then
            // writes the filled PDF straight to that path.
            WfFile f = saver.addFile(fd);
            fileId = f.getId();
            PdfStamper stamp =
                    new PdfStamper(reader, new FileOutputStream(f.getFullPath()));

            AcroFields pdfForm = stamp.getAcroFields();

            // Field names are captured before filling so that findVariablesInPDF can match
            // variables against them.
            pdfFormFields = setToStringArray(pdfForm.getFields().keySet());

            // ----------------------------------------------- LOGOWANIE --------------------------
            log.debug("******************* pętla po zmiennych procesu ************");
            for (int y = 0; y < iVarSetLength; y++) {
                String sVariableName = sProcessVariablesNames[y];
                //Zmienna procesu = Object:
                Object objValue = processContext.get(sVariableName);
                try {
                    logOneString("sVariableName: [" + sVariableName + "]");
                    logOneString("objValue.toString(): [" + objValue.toString() + "]");
                } catch (Exception e) {
                    logOneString("tag 123: ERROR przy wywołaniu Object.toString() ...");
                }
            }

            for (int y = 0; y < pdfFormFields.length; y++) {
                logOneString("zm w PDF-ie: " + pdfFormFields[y]);
            }// END FOR (LOGOWANIE)
             // ------------------------------------------------------------------------------------------

            try {

                // ######################## LOOP for Process Variables ##########################
                for (int y = 0; y < iVarSetLength; y++) {
                    String sVariableName = sProcessVariablesNames[y];
                    //Zmienna procesu = Object:
                    Object objValue = processContext.get(sVariableName);
                    // Variables with a null or empty value are skipped, so their fields stay as
                    // they are in the template.
                    if (objValue != null && sVariableName != null && objValue.toString().compareToIgnoreCase("") != 0) {

                        // szukanie zmiennej procesu w PDF-ie
                        String[] PDFVariables = findVariablesInPDF(sVariableName);
                        // Values are split on ';' so that one variable can fill several fields in
                        // turn.
                        String sVariableValue = objValue.toString();
                        // explode variable values on tokens separated by ';'
                        String[] asValues = sVariableValue.split(";");

                        // Jeżeli znaleziono jakiś odpowiednik procesowej zmiennej w pdf -ie do wstawienia wartości
                        //to zapis wartości:
                        if (PDFVariables.length > 0) {

                            // Matched names are first sorted as text. The multi-value path below
                            // is taken for datagrid fields, for a value with several ';' parts or
                            // for several matching fields; a single value with a single field is
                            // written directly in the else branch.
                            java.util.Arrays.sort(PDFVariables);
                            // jeżeli w tablicy są jakies wartości typu:
                            // Table1, Row2, Row3 itd
                            if (PDFVariables[0].indexOf(".Table") > -1 || asValues.length > 1 || PDFVariables.length > 1) {

                                // jeżeli szukamy zmiennej z datagrida
                                if (PDFVariables[0].indexOf(".Table") > -1) {
                                    // sorting the array
                                    java.util.Arrays.sort(PDFVariables, new Comparator<String>() {

                                        // Orders datagrid fields numerically by the number in
                                        // brackets after 'Table1', then by the number after 'Row':
                                        // for 'x.Table1[0].Row10[0].f[0]' and
                                        // 'x.Table1[0].Row2[0].f[0]' the numbers 10 and 2 put Row2
                                        // first, where the plain text sort above would not.
                                        @Override
                                        public int compare(String s1, String s2) {
                                            // sorting the table id
                                            int startTab1 = s1.indexOf("Table1");
                                            int endTab1 = s1.indexOf("]", startTab1);
                                            int startTab2 = s2.indexOf("Table1");
                                            int endTab2 = s2.indexOf("]", startTab2);
                                            s1.substring(startTab1 + 7, endTab1);
                                            // 'Table1[' is seven characters long, hence the +7 to
                                            // reach the number inside the brackets.
                                            int nrTab1 = Integer.parseInt(s1.substring(startTab1 + 7, endTab1));
                                            int nrTab2 = Integer.parseInt(s2.substring(startTab2 + 7, endTab2));
                                            if (nrTab1 != nrTab2) {
                                                return nrTab1 - nrTab2;
                                            }

                                            // sorting the row id
                                            int start1 = s1.indexOf("Row");
                                            int end1 = s1.indexOf("[", start1);
                                            int start2 = s2.indexOf("Row");
                                            int end2 = s2.indexOf("[", start2);
                                            int nr1 = Integer.parseInt(s1.substring(start1 + 3, end1));
                                            int nr2 = Integer.parseInt(s2.substring(start2 + 3, end2));
                                            return nr1 - nr2;
                                        }
                                    });
                                }

                                int len = asValues.length;
                                int iCnt = 0; // indeks ostatniej wartości wstawionej na pierwszej stronie
                                // Positions are numbered into fields 'lp.0', 'lp.1' and so on with
                                // 1, 2 and onwards. Value i goes into the i-th sorted field, so
                                // when there are fewer fields than values the array index fails
                                // and the catch below stops filling all remaining variables.
                                for (int i = 0; i < len; i++) {
                                    // numer porządkowy pozycji
                                    pdfForm.setField("lp." + i, (i + 1) + "");

                                    // This variable is written whole into every matched field on
                                    // each pass instead of being split into its parts.
                                    if (sVariableName.compareToIgnoreCase("osoba_odpowiedzialna") == 0) {
                                        //wstaw całą wartość do wszystkich znalezionych pól
                                        insertToPDF(pdfForm, objValue, sVariableName, PDFVariables);
                                    } else {
                                        // wstawianie kolejnej wartości do kolejnego pola
                                        insertToPDF(pdfForm, asValues[i], sVariableName, new String[]{PDFVariables[i]});
                                        // ------ wymóg kasowania starych pustych, nieuzywanych stron z wzorca pdf -a -----------------
                                        if (PDFVariables[i].startsWith("form1[0].#subform[0]")) {
                                            // iCnt ends as the index of the last value whose field
                                            // lies on the first subform.
                                            iCnt = i;
                                        }

                                    }
                                }
                                // The first page is kept alone only when the last value landed on
                                // it: three values in first-page fields give iCnt 2 and 2+1 == 3,
                                // so later pages are removed, while if the fourth of four values
                                // went to another subform the pages are kept. The last multi-value
                                // variable decides.
                                if ((iCnt + 1) == len) {
                                    bCanDeletePage = true;
                                } else {
                                    bCanDeletePage = false;
                                }

                            } else {
                                //stawanie wartości
                                insertToPDF(pdfForm, objValue, sVariableName, PDFVariables);
                            } //end else

                        } // end if length>0
                    }
                } // ###################### END LOOP for Process Variables ########################

            } // end try
            catch (Exception e) {
                // A failure here is logged and ends only the variable filling; the date, user name
                // and saving steps below still run.
                log.error("ERROR: Coś się złego stało: Wpisywanie zmiennych "
                        + e.getLocalizedMessage());
            } // end catch

            // -------------------- dane dodatkowe ------------------------------------------------------
            // wstawianie daty
            java.util.Date dt = new java.util.Date();
            SimpleDateFormat sdfDate = new SimpleDateFormat(DBManagement.CONST_ONLYDATEFORMAT);
            SimpleDateFormat sdfTime = new SimpleDateFormat(DBManagement.CONST_TIMEFORMAT);
            String sDate = sdfDate.format(dt);
            String sTime = sdfTime.format(dt);

            // Print date and time go into both the '.0' field and the plain-named field; the first
            // write goes straight to AcroFields, whose exceptions reach the outer catch, the
            // second through insertToPDF, which only logs them.
            pdfForm.setField("data_wydruk.0", sDate);
            insertToPDF(pdfForm, "data_wydruk", sDate);

            // wstawianie czasu
            pdfForm.setField("time_wydruk.0", sTime);
            insertToPDF(pdfForm, "time_wydruk", sTime);

            // sUserName - czyli imie i nazwisko
            String sTriedRealName = tryGetRealName(sUserName);

            // szukanie pól dla fullname_user_wydruk w PDF-ie
            String[] PDFVariablesNames = findVariablesInPDF("fullname_user_wydruk");

            // The default font is set on the fullname_user_wydruk fields before the real name of
            // the generating user is written into them.
            setFieldsProperties(pdfForm, PDFVariablesNames, "textfont", defaultFont);
            // inserting
            insertToPDF(pdfForm, sTriedRealName, "fullname_user_wydruk", PDFVariablesNames);

            // Flattening turns the filled fields into fixed page content, so the saved document is
            // no longer an editable form.
            stamp.setFormFlattening(true);

            // Closing writes the file; removePages must run after this because it reads and
            // replaces the closed file.
            stamp.close();

            if (bCanDeletePage) {
                removePages(f.getFullPath(), 1);
            }
            File newFile = new File(f.getFullPath());

            long sizeInBytes = newFile.length();

            if (sDescription.compareTo("") == 0) {
                sDescription = documentTemplate.getTemplateName();
            }

            new java.util.Date();
            new Long(sizeInBytes);
            new FilesManager();

            // The new id is appended to DocIds: '' becomes '42' and '3,5' becomes '3,5,42'. When
            // the process has no DocIds variable the method returns null, although the file has
            // already been saved.
            String sName = "DocIds";
            Object obj = processContext.get(sName);
            if (obj == null) {
                log.debug("Brak zmiennej DocIds");
                return null;
            }
            String VarValue = obj.toString();

            log.debug("Ok1");

            log.debug("Read value: " + sName + ": " + VarValue);
            log.debug("lFileId: " + fileId);
            if (VarValue.compareTo("") == 0) {
                VarValue = fileId.toString();
            } else {
                VarValue += "," + fileId.toString();
                log.debug("OK5 set_result: " + sName + ": " + VarValue);
            }

            Object oVal = processContext.get(sName);

            // DocIds keeps its type: a Long variable takes Long.valueOf of the list, which works
            // only for a single id, so '3,42' throws and the outer catch skips the remaining steps
            // while still returning the id.
            if (oVal instanceof Long) {
                log.debug("Long");

                oVal = Long.valueOf(VarValue);
            } else { // instanceof String

                log.debug("string");

                oVal = VarValue;
            }
            log.debug("OK5 set_result: " + sName + ": " + VarValue);

            // The context map is cleared first, so only DocIds is passed to set_process_context
            // and to SaveVariableValuesToDB.
            processContext.clear();
            processContext.put(sName, oVal);

            log.debug("set_process_context");

            wfProcess.set_process_context(t, processContext);

            //zapis do table activity
            dbm.SaveVariableValuesToDB(pack, wfProcess, processContext);
            log.debug("set_process_context OK");

            log.debug("docclassId:" + docclassId);
            // For every synchronizeIndecies action of this document class whose first value equals
            // the template's process id, the 'index=variable' pairs become index to variable
            // value, read from the context loaded again after the update, plus 'fileID'. Here the
            // key is the index, the reverse of GetMappingForAction.
            if (docclassId != null && docclassId.compareToIgnoreCase("") != 0) {
                log.debug("Zapisujemy dokument do archiwum.");
                //zapis indecies do mapping do bazy:
                ArrayList alActions = DBManagement.GetAllActions(docclassId);
                processContext = (Map) wfProcess.process_context(t);

                for (int x = 0; x < alActions.size(); x++) {
                    HashMap hmMapping = new HashMap<String, Object>();
                    ActionTable action = (ActionTable) alActions.get(x);
                    if (action.getActionValue().compareTo(sProcessDefId) == 0
                            && action.getActionType().compareTo("synchronizeIndecies") == 0) {
                        String sValues = action.getActionValue2();
                        if (sValues.compareTo("") != 0) {
                            String sSets[] = sValues.split("&");
                            for (int i = 0; i < sSets.length; i++) {
                                String[] sSet = sSets[i].split("=");
                                if (sSet.length > 1) {
                                    //variable
                                    Object objValue = processContext.get(sSet[1]);
                                    //index
                                    hmMapping.put(sSet[0], objValue);
                                }
                            }
                        }
                        hmMapping.put("fileID", fileId.toString());

                        // zapisanie do bazy mapowań
                        DBManagement.SaveIndeciesToDB(hmMapping, docClass, Long.valueOf(fileId));
                    }
                }
            }

        } catch (Exception e) {
            // Any failure in the main block is logged, and the result is whatever fileId held at
            // that point.
            log.error(e.getMessage(), e);
        }
        log.debug("Koniec:AddDocumentFromTemplate");
        return fileId;
    }

    /**
     * Metoda sprawdza zmienne pomocnicze, które mają byc wypełnianie w procesie
     *
     * @param t
     * @param sProcessId
     * @param sActivityId
     */
    public void SetAutomaticVariable(SharkTransaction t,
            String sProcessId, String sActivityId) {
        try {


            String username = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkUsername").replaceAll("[\"]", "");
            String password = Shark.getInstance().getProperties().getProperty("SchedulerToolAgent.sharkPassword").replaceAll("[\"]", "");

            ExecutionAdministration ea = null;
            WfProcess wfProcess = null;



            try {
                ea = Shark.getInstance().getAdminInterface().getExecutionAdministration();
                ea.connect(t, username, password, "KlientTestowy", null);
                wfProcess = ea.getProcess(t, sProcessId);
            } finally {
                ea.disconnect(t);
            }


            // Writes the process key into the variable spelled 'ProccessId' and the activity key
            // into 'ActivityId'. Each write has its own try, so a process definition that lacks
            // one variable still gets the other.
            Map processContextMap = (Map) wfProcess.process_context(t);

            //Obsluga zmiennej ProcessId:
            try {
                // Get variable value for certain name :
                String sVal = null;
                Object c = processContextMap.get("ProccessId");
                if (c == null) {
                    sVal = "";
                } else {
                    sVal = (String) c;
                }
                // Set new value for variable:
                log.debug("set processId to:" + sProcessId);
                c = sProcessId;
                // Clearing before put means only ProccessId is passed to set_process_context; the
                // same map is cleared again so the second write passes only ActivityId.
                processContextMap.clear();
                processContextMap.put("ProccessId", c);
                // Set whole evaluated Map in process context:
                wfProcess.set_process_context(t, processContextMap);
            } catch (Exception e) {
                log.debug("Zmienna ProccessId nie została ustawiona gdyż nie ma jej w definicji procesu.", e);
            }


            try {
                // Get variable value for certain name :
                Object c = processContextMap.get("ActivityId");
                c = sActivityId;
                processContextMap.clear();
                processContextMap.put("ActivityId", c);

                // Set whole evaluated Map in process context:
                wfProcess.set_process_context(t, processContextMap);
            } catch (Exception e) {
                log.debug("Zmienna ActivityId nie została ustawiona gdyż nie ma jej w definicji procesu.", e);
            }

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Ustawianie domyślnych wartości dla zmiennych przy tworzeniu procesu
     *
     * @param sUserName nazwa użytkownika
     * @param proc WfProcess
     * @param sProcDefId id definicji procesu
     * @param pack paczka xpdl
     * @return
     */
    public static boolean SetDefaultVariablesForCreateProcess(String sUserName, WfProcess proc,
            String sProcDefId, org.enhydra.shark.xpdl.elements.Package pack) {
        return CoreTools.SetDefaultVariablesForCreateProcess(sUserName, proc, sProcDefId, pack);
    }

    /**
     * Ustawianie domyślnych wartości dla zmiennych przy tworzeniu procesu dla
     * istniejącej transakcji
     *
     * @param st transakcja
     * @param sUserName nazwa użytkownika
     * @param proc WfProcess
     * @param sProcDefId id definicji procesu
     * @param pack paczka xpdl
     * @return
     */
    public static boolean SetDefaultVariablesForCreateProcess(SharkTransaction st, String sUserName,
            WfProcess proc, String sProcDefId, org.enhydra.shark.xpdl.elements.Package pack) {
        return CoreTools.SetDefaultVariablesForCreateProcess(st, sUserName, proc, sProcDefId, pack);
    }

    /**
     * Metoda pozostawia w pliku PDF tylko pierwsze iCnt stron
     *
     * @param sPath
     * @param iCnt
     */
    public static void removePages(String sPath, int iCnt) {
        // Keeps the first iCnt pages by copying them into a new document written to sPath +
        // '.tmp', then deletes the original and renames the copy to sPath. Any failure, such as
        // iCnt above the page count, is logged, and the original file is not deleted in that case.
        Document document = null;
        try {
            InputStream pdf = new FileInputStream(sPath);
            float width = (float) 0;

            float height = (float) 0;

            Rectangle psize = null;

            OutputStream output = new FileOutputStream(sPath + ".tmp");

            //istniejacy obiekt pdf
            PdfReader pdfReader = new PdfReader(pdf);
            // Every output page takes the size of page 1; a page of another size is placed at the
            // origin without scaling.
            psize =
                    pdfReader.getPageSize(1);//domyślna strona wzorcowa

            //wysokosc
            height = psize.getHeight();

            //szerokosc
            width = psize.getWidth();
            //--------------------------------------------------------------------------------------------

            //utworzenie obiektu document
            document =
                    new Document(new Rectangle(width, height));


            //utworzenie instancji obiektu PdfWriter - tworzenie pliku PDF
            PdfWriter writer =
                    PdfWriter.getInstance(document,
                    output);
            document.open();
            BaseFont bf =
                    BaseFont.createFont(BaseFont.HELVETICA,
                    BaseFont.CP1252,
                    false);
            //obiekt PdfContentByte potrzebny do tworzenia kopii stron
            PdfContentByte cb =
                    writer.getDirectContent();
            //zmienne pomocnicze

            int currentPageNumber = 0;


            int pageOfCurrentReaderPDF = 0;

            // Pages are copied one by one from page 1 up to page iCnt, since PdfReader numbers
            // pages from 1.
            while (pageOfCurrentReaderPDF < iCnt) {

                //utworzenie nowej strony w nowym pliku PDF
                document.newPage();


                //zwiększenie o 1 licznika strony
                pageOfCurrentReaderPDF++;

                //zwiększenie o 1 licznika strony
                currentPageNumber++;

                //utworzenie kopi szablonu parsowanej strony aktualnego obiektu czytajacego reader
                PdfImportedPage page =
                        writer.getImportedPage(pdfReader,
                        pageOfCurrentReaderPDF);

                //wstawienie kopi aktualnie parsowanej strony do nowego pliku
                cb.addTemplate(page,
                        0,
                        0);

                //reszta to ustawienia wygladu stopki oraz jej tresci
                cb.beginText();

                cb.setFontAndSize(bf,
                        9);

                // Footer text in 9-point Helvetica, centred (alignment 1) at x=520, y=5, shows the
                // page number followed by ' of ' and the constant 1.
                cb.showTextAligned(1,
                        "" + currentPageNumber + " of "
                        + 1,
                        520,
                        5,
                        0);

                cb.endText();



            }

            //resetowanie licznika
            pageOfCurrentReaderPDF = 0;

            //zapisywanie strumienia wyjsciowego
            output.flush();

            //zamknięcie obiektu dokcument
            document.close();

            //zamkniecie strumienia wyjsciowego
            output.close();

            //zamknięcie strumienia wejsciowego
            pdf.close();

            //obiekt nowego pliku
            File oldFile = new File(sPath + ".tmp");

            //obiekt podmienianego pliku
            File tmpFile = new File(sPath);

            //Kasowanie pliku podmienianego
            tmpFile.delete();

            //zmiana nazwy nowego pliku
            oldFile.renameTo(new File(sPath + ""));

            int i = -1;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

    }

    /**
     * Powrót true/false dla poprawności adresu email
     *
     * @param email
     * @return
     */
    public static boolean isValidEmailAddres(String email) {
        // Accepts word characters, dots and hyphens before '@', one or more dot-terminated domain
        // labels, and a final label of 2 to 4 word characters; a '+' in the local part or a
        // 5-letter final label fails, and a null argument throws NullPointerException.
        if (email.matches("^[\\w\\.-]+@([\\w\\-]+\\.)+[\\w]{2,4}$")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Metoda pobierająca pełną ścieżkę względną podając id kategorii
     *
     * @param docClassId
     * @return
     */
    public static String GetFullDirPath(long docClassId) {
        return GetFullDirPath(String.valueOf(docClassId));
    }

    /**
     * Metoda pobierająca pełną ścieżkę względną podając id kategorii
     *
     * @param docClassId
     * @return
     */
    public static String GetFullDirPath(String docClassId) {
        DocumentClassService dcs = ServiceFactory.getDocumentClassService();
        // The id text must be numeric, otherwise Long.valueOf throws NumberFormatException.
        return dcs.getFullPathForDocClass(Long.valueOf(docClassId));
    }

    /**
     * Metoda testuje String czy jest null lub pusty
     *
     * @param sTest
     * @return
     */
    @Deprecated
    public static final boolean isNullOrEmpty(String sTest) {
        // Only null and length 0 count as empty; whitespace such as ' ' does not.
        return sTest == null || sTest.length() < 1;

    }

    /**
     * metoda zwracająca typ obiektu liczbowego.
     *
     * @param sTest
     * @return
     * @throws java.lang.NullPointerException
     */
    public static final Class<?> getStringNumericType(String sTest) throws NullPointerException {
        try {   // Integer
            // Commas become dots and spaces are removed first, then types are tried in the order
            // Integer, Long, Double, Float, Short, Byte: '12' gives Integer, '3000000000' Long,
            // '1,5' and '1e3' Double, and 'abc' null; a null argument throws NullPointerException.
            sTest = sTest.replaceAll(",", ".").replaceAll(" ", "");  
            int integer = Integer.parseInt(sTest);
            return Integer.class;
        } catch (NumberFormatException nfe1) {
            try { // Long            
                long longint = Long.parseLong(sTest);
                return Long.class;
            } catch (NumberFormatException nfe2) {                
                try { // Double
                    double doubl = Double.parseDouble(sTest);
                    return Double.class;
                } catch (NumberFormatException nfe3) {
                    try { // Float
                        float flotat = Float.parseFloat(sTest);
                        return Float.class;
                    } catch (NumberFormatException nfe4) {
                        try { // Short
                            short sort = Short.parseShort(sTest);
                            return Short.class;
                        } catch (NumberFormatException nfe5) {
                            try { // Byte
                                byte bite = Byte.parseByte(sTest);
                                return Byte.class;
                            } catch (NumberFormatException nfe6) {
                                return null;
                            }
                        }
                    }
                }
            }
        }
    }
    public static final boolean isParseableToType(String sTest, Class<?> cType) throws NullPointerException {
        return CoreTools.isParseableToType(sTest, cType);
    }
    /**
     * Metoda parsujaca string do podanego typu liczbowego.
     * @param stringToParse
     * @param cType
     * @return
     * @throws java.lang.NumberFormatException
     * @throws java.lang.NullPointerException
     */
    public static final Object parseStringToObject(String stringToParse, Class<?> cType) throws NumberFormatException, NullPointerException {
                return CoreTools.parseStringToObject(stringToParse, cType);
        
    }

    /**
     * Metoda tworzy dokument na postawie szablonu PR i umieszcza go w archiwum
     *
     * @param processId
     * @param activityId
     * @param sDocClassId
     * @param sTemplateId
     * @param sDescription
     */
    public static void AddDocumentFromXMLTemplateToArchive(
            String processId, String activityId, String sDocClassId,
            String sTemplateId, String sDescription) throws Exception {
        // Passes a null request, so the document is created under the fixed user name
        // GenerateDynamicPDF.
        AddDocumentFromXMLTemplate(null, processId, activityId, sDocClassId, sTemplateId, sDescription);
    }

    /**
     * Metoda tworzy dokument na postawie szablonu PR i umieszcza go w archiwum
     *
     * @param processId
     * @param activityId
     * @param sDocClassId
     * @param sTemplateId
     * @param sDescription
     */
    public static void AddDocumentFromXMLTemplate(
            String processId, String activityId, String sDocClassId,
            String sTemplateId, String sDescription) throws Exception {
        // Same as the archive variant: no request and therefore the fixed user name.
        AddDocumentFromXMLTemplate(null, processId, activityId, sDocClassId, sTemplateId, sDescription);
    }

    /**
     * Metoda tworzy dokument na postawie szablonu PR i umieszcza go w archiwum
     *
     * @param request
     * @param processId
     * @param activityId
     * @param sDocClassId
     * @param sTemplateId
     * @param sDescription
     */
    public static void AddDocumentFromXMLTemplate(HttpServletRequest request,
            String processId, String activityId, String sDocClassId,
            String sTemplateId, String sDescription) throws Exception {
        AddDocumentFromXMLTemplate(request, processId, activityId, sDocClassId, sTemplateId, sDescription, null);
    }

    /**
     * Metoda tworzy dokument na postawie szablonu PR i umieszcza go w archiwum
     *
     * @param request
     * @param processId
     * @param activityId
     * @param sDocClassId
     * @param sTemplateId
     * @param sDescription
     * @param mapAdditionalSourcesMap - mapa definicji AdditionalSources
     * (zewnętrznego XML'a itp.) np. mapAdditionalSourcesMap :=
     * mapAdditionalSourcesMap[Sources][<Source0>] :=
     * mapAdditionalSourcesMap[Sources][<Source1>] := ....
     * mapAdditionalSourcesMap[Sources][<Source1>][SourceType] =
     * <wartość>mapAdditionalSourcesMap[Sources][<Source1>][SourceValue] =
     * <wartość> ......
     */
    public static void AddDocumentFromXMLTemplate(HttpServletRequest request,
            String processId, String activityId, String sDocClassId,
            String sTemplateId, String sDescription, 
            Map<String, Map<String, Object>> mapAdditionalSourcesMap) throws Exception {
        try {
            log.debug("***************************AddDocumentFromXMLTemplate: START********************************");
            java.util.Date date = new java.util.Date();
            date.getTime();
            
            TransactionManagerFactory.getSharkTransactionManager();
            
            
            String sUserName = "GenerateDynamicPDF";
            // The user comes from the existing session's 'username' attribute; without a request
            // the fixed name is kept. getSession(false) returns null when no session exists, which
            // ends the method through the catch below.
            if (request != null) {
                HttpSession session = request.getSession(false);
                sUserName = (String) session.getAttribute("username");
            }
            // Copied to a final local because sUserName is reassigned above and the anonymous
            // callback may only capture effectively final variables.
            final String username = sUserName;
            
            SharkTransactionTemplate template = new SharkTransactionTemplate();
            // Generation and the ADD_DOCUMENT_TO_PROCESS actions on the new document run inside
            // the callback of one SharkTransactionTemplate.execute call, so both use the same
            // transaction; any exception is logged below and not rethrown, despite the throws
            // clause.
            template.execute(new SharkTransactionCallbackWithoutResult() {
            
                @Override
                public void doInSharkTransactionWithoutResult(
                    SharkTransaction transaction, TransactionStatus status) throws Exception {
                    long fileId = AddDocumentFromXMLTemplate(transaction, processId, 
                        activityId, sDocClassId, sTemplateId, sDescription, mapAdditionalSourcesMap, username);
                    
                    //Perform actions associated with adding document to process.
                    DocumentClassActionService dcActionService = CoreServiceFactory.getDocumentClassActionService();
                    
                    DocumentService ds = ServiceFactory.getDocumentService();
                    WfDocument doc = ds.getDocument(fileId);
                    
                    dcActionService.executeProcessActions(doc, DocumentEventTypes.ADD_DOCUMENT_TO_PROCESS, processId, activityId);
                }
            });
        } catch (Exception exce) {
            log.debug("Blad podczas generowania dokumentu.");
            log.error(exce.getMessage(), exce);
        }
    }

    /**
     * Metoda tworzy dokument na postawie szablonu PR i umieszcza go w archiwum
     *
     * @param processId
     * @param activityId
     * @param sDocClassId
     * @param sTemplateId
     * @param sDescription
     * @param mapAdditionalSourcesMap - mapa definicji AdditionalSources
     * (zewnętrznego XML'a itp.) np. mapAdditionalSourcesMap :=
     * mapAdditionalSourcesMap[Sources][<Source0>] :=
     * mapAdditionalSourcesMap[Sources][<Source1>] := ....
     * mapAdditionalSourcesMap[Sources][<Source1>][SourceType] =
     * <wartość>mapAdditionalSourcesMap[Sources][<Source1>][SourceValue] =
     * <wartość> ......
     * @param sUserName
     * @return
     * @throws java.lang.Exception
     */
    public static long AddDocumentFromXMLTemplate(SharkTransaction t,
            String processId, String activityId, String sDocClassId,
            String sTemplateId, String sDescription, 
            Map<String, Map<String, Object>> mapAdditionalSourcesMap, String sUserName) 
        throws Exception {
        // horizontalOrientation defaults to false here.
        return AddDocumentFromXMLTemplate(t, processId, activityId, sDocClassId, sTemplateId,
            sDescription, mapAdditionalSourcesMap, sUserName, false);
    }
    
    public static long AddDocumentFromXMLTemplate(SharkTransaction t,
            String processId, String activityId, String sDocClassId,
            String sTemplateId, String sDescription, 
            Map<String, Map<String, Object>> mapAdditionalSourcesMap, String sUserName,
            boolean horizontalOrientation)
        throws Exception {
        // attachToProcess defaults to true here.
        return AddDocumentFromXMLTemplate(t, processId, activityId, sDocClassId, sTemplateId,
            sDescription, mapAdditionalSourcesMap, sUserName, horizontalOrientation, true);
    }
    /**
     * Metoda tworzy dokument na postawie szablonu PR i umieszcza go w archiwum
     *
     * @param processId
     * @param activityId
     * @param sDocClassId
     * @param sTemplateId
     * @param sDescription
     * @param mapAdditionalSourcesMap - mapa definicji AdditionalSources
     * (zewnętrznego XML'a itp.) np. mapAdditionalSourcesMap :=
     * mapAdditionalSourcesMap[Sources][<Source0>] :=
     * mapAdditionalSourcesMap[Sources][<Source1>] := ....
     * mapAdditionalSourcesMap[Sources][<Source1>][SourceType] =
     * <wartość>mapAdditionalSourcesMap[Sources][<Source1>][SourceValue] =
     * <wartość> ......
     * @param sUserName
     * @param horizontalOrientation
     * @param attachToProcess
     * @return
     * @throws java.lang.Exception
     */
    public static long AddDocumentFromXMLTemplate(SharkTransaction t,
            String processId, String activityId, String sDocClassId,
            String sTemplateId, String sDescription, 
            Map<String, Map<String, Object>> mapAdditionalSourcesMap, String sUserName,
            boolean horizontalOrientation, boolean attachToProcess)
        throws Exception {
        // Delegates to ReportGenerator; both ids must be numeric text, since Long.valueOf throws
        // NumberFormatException otherwise.
        ReportGenerator rg = new ReportGenerator();
        rg.setAttachToProcess(attachToProcess);
        return rg.addFileFromXMLTemplate(t, processId, activityId, Long.valueOf(sDocClassId),
            Long.valueOf(sTemplateId), sDescription, mapAdditionalSourcesMap, sUserName, horizontalOrientation);
    }

    /**
     * Metoda zwracająca imie i nazwisko przekazanego użytkownika
     *
     * @param sUserName
     * @return
     */
    public static String GetRealUserName(String sUserName) {
        return CoreTools.GetRealUserName(sUserName);
    }

    /**
     * Ustawienie  listy automatycznie wygenerowanych dokumentów w
     * zmiennej DocIds definicji procesu
     *
     * @param currentActivity - obiekt WfActivity
     * @param sDocIdsList - lista id dokumentów
     */
    public static void SetDocumentIdsVariable(SharkTransaction st, WfActivity currentActivity, String sDocIdsList) {
        // Replaces DocIds with sDocIdsList instead of appending, keeping a Long type when the
        // variable is a Long, which then accepts only a single id. The cleared map holding only
        // DocIds is set as both activity result and process context, and errors are logged, not
        // thrown.
        log.info("**************SetDocumentIdsVariable(t) invoke*************");
        try {
            String sName = "DocIds";
            WfProcess wfProcess = currentActivity.container(st);
            Map processContextMap = (Map) wfProcess.process_context(st);

            Object oVal = processContextMap.get(sName);

            if (oVal instanceof Long) {
                log.debug("Long");

                oVal = Long.valueOf(sDocIdsList);
            } else { // instanceof String

                log.debug("string");

                oVal = sDocIdsList;
            }
            log.debug("Set new Document Ids: " + sName + ": " + sDocIdsList);



            // Clear all values in processContextMap
            processContextMap.clear();
            // Put evaluated value to processContextMap
            processContextMap.put(sName, oVal);

            SharkFunctions.SetActivityResult(st, currentActivity, processContextMap);
            SharkFunctions.SetProcessContext(st, wfProcess, processContextMap);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Ustawienie  listy automatycznie wygenerowanych dokumentów w
     * zmiennej DocIds definicji procesu
     *
     * @param currentActivity - obiekt WfActivity
     * @param sDocIdsList - lista id dokumentów
     */
    public static void SetDocumentIdsVariable(WfActivity currentActivity, String sDocIdsList) {
        log.info("**************SetDocumentIdsVariable invoke*************");
        try {
            // Own-transaction wrapper: it commits when the update returns normally, clears the
            // transaction in every case and logs errors instead of throwing them.
            SharkTransaction sharkTransaction = Shark.getInstance().createTransaction();
            try {
                SetDocumentIdsVariable(sharkTransaction, currentActivity, sDocIdsList);
                sharkTransaction.commit();
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            } finally {
                SharkFunctions.ClearSharkTransaction(sharkTransaction);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Podmienia domyślne wartości
     *
     * @param value
     * @return
     */
    public static String SetValuesForDefaults(String value, String username) {
    	// Null or empty input is returned as is. Otherwise the trimmed text has '<USERNAME>'
    	// replaced by the user, '<USEROUS>' and '<USERSUBOUS>' by the user's units joined with ';'
    	// (units A and B give 'A;B'), and then the date marker DateMarker finds, if any, by its
    	// formatted value.
    	if (value == null || value.equals("")) {
        return value;
    	}
        String replacedValue = value.trim();
        replacedValue = replacedValue.replace("<USERNAME>", username);
        if (replacedValue.contains("<USEROUS>")) {
            StringBuilder sbUsers = new StringBuilder();
            UsersManagement um = new UsersManagement();
            ArrayList<String> alUserOu = um.getUserOUs(username);
            for (String sUserOu : alUserOu) {
                if (sbUsers.length() > 0) {
                    sbUsers.append(";");
                }
                sbUsers.append(sUserOu);
            }
            replacedValue = replacedValue.replace("<USEROUS>", sbUsers.toString());
        }
        if (replacedValue.contains("<USERSUBOUS>")) {
            StringBuilder sbUsers = new StringBuilder();
            UsersManagement um = new UsersManagement();
            ArrayList<String> alUserOu = um.getUserSubOUs(username);
            for (String sUserOu : alUserOu) {
                if (sbUsers.length() > 0) {
                    sbUsers.append(";");
                }
                sbUsers.append(sUserOu);
            }
            replacedValue = replacedValue.replace("<USERSUBOUS>", sbUsers.toString());
        }
        DateMarker dateMarker = DateMarker.getDateMarkers(replacedValue);
        if (dateMarker != null) {
            replacedValue = replacedValue.replace(dateMarker.getOriginalValue(), dateMarker.getFormatedValue());
        }
        return replacedValue;
    }

    /**
     * Returns the current time shifted by '[+-]<number><unit>' with unit h, d, w, m or y, ignoring
     * case: '+3d' adds three days, '-2w' subtracts 14 days, and '+5 h' works because the unit text
     * is trimmed. An unknown unit returns the current time; text without a digit or a sign throws
     * IllegalStateException from group().
     */
    public static java.util.Date getDateForValue(String sValue) {
        java.util.Date dt = new java.util.Date();

        int iSign = 1;

        // wartość w formacie [+-]<liczba><jednostka h|d|w|m|y>
        Pattern patternSign =
                Pattern.compile("[+-]");
        Pattern patternInt =
                Pattern.compile("\\d+");

        Matcher matcher = patternInt.matcher(sValue);
        // The unit is everything after the first run of digits, and the sign is the first '+' or
        // '-' found anywhere in the text.
        matcher.find();
        String sType = sValue.substring(matcher.end()).trim();
        int iValue = Integer.parseInt(matcher.group());

        Matcher matcherSign = patternSign.matcher(sValue);
        matcherSign.find();
        String sSign = matcherSign.group();

        if (sSign.compareTo("-") == 0) {
            iSign = -1;
        }

        if (sType.compareToIgnoreCase("h") == 0) {
            iValue *= iSign;
            // The Date setters are lenient, so out-of-range results roll over, e.g. adding 5 days
            // to day 30 moves into the next month.
            dt.setHours(dt.getHours() + iValue);
        }

        if (sType.compareToIgnoreCase("d") == 0) {
            iValue *= iSign;
            dt.setDate(dt.getDate() + iValue);
        }

        if (sType.compareToIgnoreCase("w") == 0) {
            iValue *= iSign * 7;
            dt.setDate(dt.getDate() + iValue);
        }

        if (sType.compareToIgnoreCase("m") == 0) {
            iValue *= iSign;
            dt.setMonth(dt.getMonth() + iValue);
        }
        if (sType.compareToIgnoreCase("y") == 0) {
            iValue *= iSign;
            dt.setYear(dt.getYear() + iValue);
        }
        return dt;
    }

    /**
     *
     * @param filename
     * @return
     */
    public static String getFileType(String filename) {
        // Returns the lower-cased text after the last dot: 'report.PDF' gives 'pdf' and 'a.tar.gz'
        // gives 'gz'; a name without a dot comes back whole, and 'a.' gives 'a' because split
        // drops the trailing empty part.
        String[] tab = filename.split("\\.");
        return tab[tab.length - 1].toLowerCase();
    }

    /**
     * Usuwanie katalogów
     *
     * @param path
     * @return
     */
    public static boolean deleteDirectory(File path) {
        // Deletes children depth-first, ignoring failures on them, then returns the result of
        // deleting path itself, which is false when something inside could not be removed or when
        // path did not exist.
        if (path.exists()) {
            File[] files = path.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Dekodowanie z base64
     *
     * @param value - dekodowana wartość
     * @return dekodowana wartość
     */
    public static String decodeStringBase64(String value) {
        // Decodes Base64 and reads the bytes as UTF-8; null input returns null, and an
        // IOException, which covers an unsupported encoding, is logged and also returns null.
        if (value != null) {
            try {
                byte[] dec = new Base64().decode(value.getBytes("UTF8"));
                return new String(dec, "UTF8");
            } catch (IOException ex) {
                log.error("Błąd wejścia/wyjścia", ex);
                return null;
            }
        }
        return null;
    }

    /**
     * Kodowanie do base64
     *
     * @param value - kodowana wartość
     * @return zakodowana wartość
     */
    public static String encodeStringBase64(String value) {
        // Encodes the UTF-8 bytes of the text, e.g. 'abc' gives 'YWJj'; null input returns null.
        if (value != null) {
            try {
                byte[] utf8 = value.getBytes("UTF8");
                return new String(new Base64().encode(utf8), "UTF8");
            } catch (UnsupportedEncodingException ex) {
                log.error("Nieprawidłowy rodzaj kodowania", ex);
                return null;
            }
        }
        return null;
    }

    public static void putContextValue(Map<String, Object> map,
            String variableId, String variableValue) {
        CoreTools.putContextValue(map, variableId, variableValue);
    }
    /**
     *
     * @param processName
     * @param processDefId
     * @return
     */
    @Deprecated
    public static String getProcessName(String processName, String processDefId) {
        return LanguageUtils.getProcessName(processName, processDefId);
    }
    
    /**
     *
     * @param processName
     * @param processDefId
     * @return
     */
    @Deprecated
    public static String getProcessName(I18Nxpdl xpdl, String processName, String processDefId) {
        return LanguageUtils.getProcessName(xpdl, processName, processDefId);
    }

    /**
     * Wyszukanie nazwy kategorii dla dokumentu
     *
     * @param sFileId
     * @return
     */
    public static String getDocClassNameForDocument(String sFileId) {
        // Finds the class name by asking each document class in turn for the newest version of the
        // file as user 'admin', and the first class whose result carries the same class id wins.
        // Returns an empty string when no class matches, when the list is empty or when anything
        // fails, such as a non-numeric sFileId.
        if (log.isTraceEnabled()) {
            log.trace("************ GetDocClassNameForDocument(sFileId="
                    + sFileId + ") ************");
        }
        String sDocClassName = "";
        DBManagement dbm = new DBManagement();
        FileVersionsManager fvm = null;
        try {
            ArrayList<DocClassTable> docClasses = dbm.GetAllDocClasses();
            fvm = new FileVersionsManager();
            if (docClasses == null || docClasses.size() <= 0) {
                return sDocClassName;
            }
            for (DocClassTable docClass : docClasses) {
                if (docClass == null) {
                    continue;
                }
                Long lDocClassId = docClass.getId();
                if (lDocClassId == null) {
                    continue;
                }
                // One lookup is made per document class, so the cost grows with the number of
                // classes.
                ExtendedDocumentData edd = fvm.findNewestVersion(Long.valueOf(sFileId),
                        "admin", lDocClassId.toString());
                if (edd == null) {
                    continue;
                }
                long thisDocClassId = edd.getLDocClassId();
                if (thisDocClassId != lDocClassId.longValue()) {
                    continue;
                }
                sDocClassName = docClass.getDocClassName();
                break;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return sDocClassName;
    }
    
    /**
     * Recipients are the given assignments unless the transaction context carries
     * NEW_NOTIFICATION_USER_PROPERTY with text, which replaces them with that single user. The
     * 'create' e-mail and the notification record are then sent in separate try blocks, so a
     * failure in one is logged as a warning and does not block the other.
     */
    public static void sendNotifications(SharkTransaction transaction, String processId, String activityId, List<String> assignments) {
        List<String> recipients = assignments;
        
        ExtendedSharkTransaction extendedTransaction = SharkTransactionInternalUtils.getAsExtendedSharkTransaction(transaction);
        if (extendedTransaction.containsContextProperty(NEW_NOTIFICATION_USER_PROPERTY)) {
            String newUser = (String) extendedTransaction.getContextProperty(NEW_NOTIFICATION_USER_PROPERTY);
            if (StringUtils.hasText(newUser)) {
                recipients = Collections.singletonList(newUser);
            }
        }
        
        try {
            Tools.SendEmailNotification(transaction, processId, activityId, "create", recipients);
        } catch (Exception e) {
            log.warn("Could not send email notifications", e);
        } 
        
        Notifications notifications = new Notifications();
        try 
        {
            notifications.create(transaction, processId, activityId);
            // A new ArrayList is handed over, so the notifications object never holds the caller's
            // list or the immutable singleton list; a null list fails here and is logged.
            notifications.setRecipientUserIds(new ArrayList<String>(recipients));
            notifications.processDelayed(transaction, processId, activityId, (String) null, null, null, true, false, false);
        } catch (Exception e) {
            log.warn("Could not send create and process notification", e);
        }
        
    }
    
}
