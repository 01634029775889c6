package com.valdador.util.extension.P9001.tools;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.cuf.math.MathFunctions;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.util.DocumentDefinition;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;

/**
 * Klasa zawierajaca zestaw funkcji wykorzystywanych prze CUE do obslugi raportu
 * 
 */

public class Tools {

    private static Logger log = Logger.getLogger(Tools.class);
    /**
     * SimpleDateFormat holds mutable state, so methods work on a clone rather than this shared
     * instance.
     */
    private static final SimpleDateFormat MPM_DATE_FORMAT
            = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Metoda zwraca liste adresow zwroconych dokumentow z przekazanej listy
     *
     * @param documents wyniki otrzymane z metody getDocumentByClassName
     * @return lista adresow plikow
     *
     */
    public static List<String> getDocumentPaths(List<WfDocument> documents) {
        List<String> result = new ArrayList<String>();
        for (WfDocument wfDocument : documents) {
            result.add(wfDocument.getFile().getFullPath());
        }
        return result;
    }

    /**
     * Funkcja pomocnicza pobierająca z konfiguracji Shark adres systemu i
     * skleja go z linkiem do szczegółów historii zadania
     *
     * @param sProcessId procesId
     * @param sActivityId activity id
     * @return
     */
    public static String getHistoryLink(String sProcessId, String sActivityId) {
        //pobierz adres systemu z konfiguracji Shark
        String result = Shark.getInstance().getProperties().getProperty("HTTPLink");
        //dolacz do niego sciezke do szczegolow historii
        result = result + "/ShowDetailHistory.do?ProcessId=" + sProcessId + "&histActivityId=" + sActivityId;
        //dodaj obramowanie do linku
        result = "<a LINK href=\"" + result + "\">Szczegóły</a>";
        // If HTTPLink is not configured, concatenation makes the link begin with "null".
        return result;
    }

    /**
     * Funkcja konwertuje datę z formatu stringa na format daty
     *
     * @param sDate String z data w formacie yyyy-mm-dd
     * @return zwraca data
     */
    public static Date convertFromStringToDate(String sDate) throws ParseException {
        return ((SimpleDateFormat) MPM_DATE_FORMAT.clone()).parse(sDate);
    }

    /**
     * Funkcja konwertuje date z formatu Date na format String Format wyjścia
     * yyyy-MM-dd
     *
     * @param dDate data Date
     * @return
     */
    public static String convertFromDateToString(Date dDate) {
        return ((SimpleDateFormat) MPM_DATE_FORMAT.clone()).format(dDate);
    }

    /**
     * Metoda konwertująca zmienna liczbową z dokładnością do drugiej liczby
     * po przecinku z typu double do typu String
     *
     * @param dValue - liczba rzeczywista typu double
     * @return liczba rzeczywista typu String z dwoma miejscami cyfr po przecinku
     */
    public static String convertDoubleToString(double dValue) {
        return convertDoubleToString(dValue, 2);
    }

    /**
     * Metoda konwertująca zmienna liczbową z dokładnością do podanej liczby
     * NIEJAWNA ZAOKRĄGLENIE!
     * liczb cyfr po przecinku
     * WYKORZYSTANIE:
     * ${convertDoubleToString(1234.216625,3)} 
     * -> "1234.217" double z 3 miejscami po przecinku, zaokrąglenie HALF UP
     * ORĄZ
     * ${convertDoubleToString(Tools.custGetColumnSum(processMap, 'GridPanel-1069'))}
     * -> "3839.52" suma kolumny z dwoma miejscami po przecinku
     * ORAZ
     * ${convertDoubleToString(Tools.custGetColumnSum(processMap, 'GridPanel-1069'), 4)}
     * -> "3839.5200" suma 4 miejsca po przecinku
     * 
     * 
     * @param dValue - liczba rzeczywista typu double
     * @param iAccuracy - int żądana dokładność
     * @return liczba rzeczywista typu String z podaną liczbą miejscami cyfr po przecinku
     */
    public static String convertDoubleToString(double dValue, int iAccuracy) {
        // String.format uses the default locale, so the decimal separator may be a comma. A
        // negative iAccuracy gives an invalid pattern and throws.
        String sFormatType = "%." + iAccuracy + "f";
        return String.format(sFormatType, dValue);
    }

    /**
     * Metoda sumująca wszstkie wartoścg danej kolumny w wewnętrznej tabeli 
     * dynamicznej
     * TODO:
     * obsuga błędów
     * przekazywanie oposu dokładności
     * 
     * 
     * @param mProcessMap - mapa procesowa
     * @param sColumnId - id kolumny dla której mają być zsumowane wartości
     * @return wartość sumy
     */
    public static double custGetColumnSum(Map<String, Object> mProcessMap, String sColumnId) {
        // An empty table gives 0.0. An empty or non-numeric cell throws NumberFormatException.
        String[] colIds = {sColumnId};
        List<Map<String, String>> columnToSum = DynamicTableFunctions.convertFromMapToListOfMaps(mProcessMap, colIds);
        double sum = 0.0;
        for (Map<String, String> record : columnToSum) {
            double valueToAdd = Double.valueOf(record.get(sColumnId));
            sum = MathFunctions.add(sum, valueToAdd, 2);
        }
        return sum;
    }

    public static WfDocument saveInArchive(InputStream fileStream, String sClassName, String sUserName, String sFileName, Map mDocumentIndexes) {
        //Tworzenie dokumentu z strumienia
        DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
        // The document class is looked up by name; an unknown name leaves toClass null and the
        // next call on it throws.
        DocumentClass toClass = documentClassService.getDocumentClass(sClassName);
        //wysłanie dokumentu do archiwum
        DocumentService documentService = ServiceFactory.getDocumentService();
        DocumentDefinition documentDefinition = new DocumentDefinition();
        documentDefinition.setDescription("Wygenerowany dokument CSV do patnoci");
        documentDefinition.setDocumentClassId(toClass.getId());
        documentDefinition.setFileName("Dokument");
        documentDefinition.setUserName(sUserName);
        documentDefinition.setFileName(sFileName);
        documentDefinition.setIndexes(mDocumentIndexes);
        documentDefinition.setInputStream(fileStream);

        WfDocument addDokument = documentService.addDocument(documentDefinition);
        log.debug("Generowanie dokumentu przelewu zakończyło się powodzeniem");
        return addDokument;

    }

    /**
     * Funkcja służy do dołaczania dokumentu do procesu
     *
     * @param documentToAdd dokument do dołaczenia
     * @param sProcessId proces do którego ma zostać dołączony dokument
     * @param sActivityId
     * @param sUserName użytkownik podpisany w historii jako dołączający dokument
     */
    public static void attachDocumentToProcess(WfDocument documentToAdd, String sProcessId, String sActivityId, String sUserName) {
        DocumentService documentService = ServiceFactory.getDocumentService();
        // The argument order differs: here the user name goes second.
        documentService.attachDocumentToProcess(documentToAdd, sUserName, sProcessId, sActivityId);
    }

    /**
     * Funkcja pobiera listę loginów z tableview na podstawie symbolu działu
     * wstawia je w postaci listy rozdzielanej ";".
     *
     *
     * @param mProcessMap mapa procesowa pobierana w wykonywaniu handlera.
     * 'Map processMap = (Map) context.get("processMap");'
     *
     * @param sDzialSymbolId
     * @param sLoginId
     * @param sRoleId
     * @return
     * @throws Exception
     */
    public static String getLoginsFromTable(Map<String, Object> mProcessMap, String sDzialSymbolId, String sLoginId, String sRoleId) throws Exception {
        return getLoginsFromTable(mProcessMap, sDzialSymbolId, sLoginId, sRoleId, null, null);
    }

    /**
     * Metoda przepisuje mapę wartości tekstowych do mapy wartości typu Object.
     *
     * @param toParse
     * @return
     */
    public static Map<String, Object> parseToMapObjectValues(Map<String, String> toParse) {
        Map<String, Object> result = new HashMap<String, Object>();
        for (String id : toParse.keySet()) {
            result.put(id, toParse.get(id));
        }
        return result;
    }

    /**
     * Funkcja pobiera listę loginów z tableview na podstawie symbolu działu
     * wstawia je w postaci listy rozdzielanej ";".
     *
     *
     * @param mProcessMap mapa procesowa pobierana w wykonywaniu handlera.
     * 'Map processMap = (Map) context.get("processMap");'
     *
     * @param sDzialSymbolId
     * @param sLoginId
     * @param sRoleId
     * @param sConditionId
     * @param sConditionValue
     * @return
     * @throws Exception
     */
    public static String getLoginsFromTable(Map<String, Object> mProcessMap, String sDzialSymbolId, String sLoginId, String sRoleId, String sConditionId, String sConditionValue) throws Exception {
        // For each row an explicit login wins. Otherwise every user holding a position in the unit
        // with that symbol is added, filtered by role if sRoleId is given. Any failure returns "".
        try {
            List<Map<String, String>> records;
            if (sConditionId == null) {
                records = DynamicTableFunctions.convertFromMapToListOfMaps(mProcessMap, new String[]{sDzialSymbolId, sLoginId});
            } else {
                records = DynamicTableFunctions.convertFromMapToListOfMaps(mProcessMap, new String[]{sDzialSymbolId, sLoginId, sConditionId});
            }
            Set<String> resultLogins = new HashSet<String>();
            UserFinder userFinder = FinderFactory.getUserFinder();
            for (Map<String, String> record : records) {
                if (sConditionId != null) {
                    // When sConditionId is given, sConditionValue must not be null.
                    if (!sConditionValue.equals(record.get(sConditionId))) {
                        continue;
                    }
                }
                String sLoginValue = record.get(sLoginId);
                String sOuSymbolValue = record.get(sDzialSymbolId);
                if (!sLoginValue.isEmpty()) {
                    resultLogins.add(sLoginValue);
                } else if(!sOuSymbolValue.isEmpty()){
                    DetachedCriteria dc = DetachedCriteria.forClass(User.class);
                    
                    dc.createAlias("positions", "pos");
                    dc.createAlias("pos.organizationalUnit", "ou");
                    dc.createAlias("pos.roles", "ro");
                    
                    dc.add(Restrictions.eq("ou.symbol", sOuSymbolValue));
                    if(sRoleId != null){
                        dc.add(Restrictions.eq("ro.roleId", sRoleId));
                    }
                    
                    // At most the first 1000 matching users per unit are added.
                    List<User> users = userFinder.findByCriteria(dc, 0, 1000, true);
                    for (User user : users) {
                        resultLogins.add(user.getUserName());
                    }
                   
                }
            }
            // The HashSet removes duplicates, so the order of logins in the result is not fixed.
            String result = getMPMList(resultLogins);
            log.debug("Wygenerowałem następującą listę wartości: " + result);
            return result;
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Funkcja generująca listę wartości - poszczególne wartości rozdzielone
     * znakiem ";".
     *
     * @param list
     * @return
     */
    public static String getMPMList(Collection<String> list) {

        // Joins with ';' with no trailing separator. ["a","b"] gives "a;b", and an empty
        // collection gives "". A value containing ';' cannot be told apart from two values.
        StringBuilder sb = new StringBuilder();

        for (String inLoop : list) {
            sb.append(inLoop);
            sb.append(";");//Dodaje ";" pomiędzy wartościami jako rozdzielnik.
        }
        String result = "";
        if (sb.length() > 0) {
            result = sb.substring(0, sb.length() - 1);
        }
        return result;
    }

    /**
     * Metoda do dodawania Komentarzy do historii, funkcja ta zapisuje komentarz
     * jako użtkownika admin
     *
     * @param sComment - komentarz
     * @param sActivityId - id aktywnooeci
     * @param sProcessId - id procesu
     */
    public static void addCommentAsAdmin(String sComment, String sActivityId, String sProcessId) {
        CommentService commentService = ServiceFactory.getCommentService();
        Date date = new Date();
        if (sComment != null) {
            // Comments longer than 4000 characters are cut to 3990. Exactly 4000 is kept, and null
            // passes through.
            if (sComment.length() > 4000) {
                sComment = sComment.substring(0, 3990);
            }
        }
        Comment comment = new Comment();
        comment.setActivityId(sActivityId);
        comment.setComment(sComment);
        comment.setProcessId(sProcessId);
        comment.setTimestamp(date.getTime());
        comment.setUserId("admin");
        commentService.createComment(comment);
    }

    /**
     * Metoda, która dodaje do daty zapisanej w standardzie WF podaną liczbę dni
     * Zwraca wynik po przez RETURN
     *
     * @param sDate - data w formacie WF
     * @param dNo - liczba dni
     * @return data
     * @throws Exception - w przypadku błędu
     */
    public static String addDayInWFDate(String sDate, int dNo) throws Exception {
        // dNo may be negative. Calendar carries over month and year, so adding 1 to a month's last
        // day gives the first of the next.
        String sResult = "";
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date date = df.parse(sDate);
            /* Get timestamp */
            Calendar cNowDay = Calendar.getInstance();
            cNowDay.setTime(date);
            /* Dodaj żądaną liczbę dni */
            cNowDay.add(Calendar.DATE, dNo);
            sResult = df.format(cNowDay.getTime());
        } catch (Exception ex) {
            throw new Exception("Metoda addDayInWFDate cant return correct date");
        }
        return sResult;
    }
    
    
    /**
     * Takes the most recent rate strictly before the given date, matching the code
     * case-insensitively; a rate dated that same day is not used.
     */
    private static String sExchangeQuery = "select rate,date,code from pm_cuf_currencyexchangerate where code ilike :code and date < to_date(:date,'YYYY-MM-DD') order by date desc limit 1"; 
    
    /**
     * Fills kurs_waluty in the given records and returns the same list. PLN always gets "1", and a
     * currency with no rate is left without the key. On error the list comes back partly filled.
     */
    public List<Map<String, String>> getCurrencyExchange(List<Map<String, String>> dcList, String sExchangeDate){
        Session session = null;
        Transaction tr = null;
        String sQuery = "";
        try{
            session = HibernateUtil.getSessionFactory().openSession();
            String sWaluta = "";
            for (Map<String, String> record : dcList) {
                sWaluta = record.get("waluta");
                if(sWaluta.equalsIgnoreCase("pln")){
                    record.put("kurs_waluty","1");
                }else{
                    sQuery = sExchangeQuery;
                    Query query = session.createSQLQuery(sQuery);
                    query.setParameter("code", sWaluta);
                    query.setParameter("date", sExchangeDate);
                    query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
                    Map<String, Object> queryResult = (Map<String, Object>) query.uniqueResult();
                    if(queryResult != null){
                        record.put("kurs_waluty",String.valueOf(queryResult.get("rate")));
                    }
                }
            }
        }catch(Exception ex){
            log.error("Nie powiodło się przypisanie kursów ");
            log.error(ex.getMessage());
            return dcList;
        }finally{
            // The session is closed on every path, including the early return from the catch.
            if(session != null && session.isOpen()){
                session.close();
            }
        }
        
        
    
        return dcList;
    }
}
