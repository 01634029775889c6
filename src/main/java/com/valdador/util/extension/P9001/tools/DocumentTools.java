package com.valdador.util.extension.P9001.tools;

import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.IndexInfo;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa pomocnicza w obsludze dokumentow
 *
 */
public class DocumentTools {
    /**
     * Funkcja sluzy do przepisania wartosci indexow z listy patternIndexes
     * do indexow o tych samych nazwach z listy indextesToChange
     * @param patternIndexes lista indexow, po ktorych ma byc uzupelniona lista indextesToChange
     * @param indextesToChange	lista indexow, do ktorych maja zostac dopisane wartosci z listy patternIndexes
     * @return indextesToChange zwraca liste indextesToChange z przepisanymi wartosciami
     */
    public static List<IndexInfo> rewriteIndexByNames(List<IndexInfo> patternIndexes, List<IndexInfo> indextesToChange){
        Object indexValue = null;
        String sIndexToChangeName = "";
        String sPatternIndexValue = "";

        // Entries are changed in place; the returned list is the same list that was passed in.
        for (IndexInfo indexToChang : indextesToChange) {
            // Reset for each entry so a value found for an earlier name is never written to an
            // index with no match.
            indexValue = null;
            sIndexToChangeName = indexToChang.getName();
            for (IndexInfo patternIndex : patternIndexes) {
                if(patternIndex.getName().equals(sIndexToChangeName)){
                    indexValue = patternIndex.getValue();
                    // The first pattern index with the same name wins; later duplicates are
                    // ignored. Names are compared case-sensitively.
                    break;
                }
            }
            // A name missing from the pattern list, or a null pattern value, leaves the existing
            // value untouched.
            if(indexValue != null){
                indexToChang.setValue(indexValue);
            }
        }

        return indextesToChange;
    }

    /**
     * Funkcja zwraca z podanej listy dokumenty nalezace do wskazanych klas dokumentow
     * @param documents lista dokumentow
     * @param classesNames klasy ktore chcemy zwrocic
     * @return dokumenty nalezace do podanych klas
     */
    public static List<WfDocument> getAllDocumrntsByClassesName(List<WfDocument> documents, String... classesNames) {
        // Names with no matching class are dropped, so if none resolve the result is empty.
        List<Long> ClassIds = getClassIds(classesNames);
        List<WfDocument> result = new ArrayList<WfDocument>();
        // Matching documents keep their input order.
        for (WfDocument document : documents) {
            Long lDocumentClassId = document.getDocumentClassId();
            if(ClassIds.contains(lDocumentClassId)){
                result.add(document);
            }
        }
        return result;
    }

    /**
     * Metoda zwracajaca id klas dokumentow na podstawie podanych nazw
     * @param classesNames nazwy klas dokumentow
     * @return identyfikatory klas dokumentow, ktore znajdowaly sie na liscie wejsciowej
     */
    public static List<Long> getClassIds(String ... classesNames){
            DocumentClassService documentClassService = ServiceFactory.getDocumentClassService();
            List<Long> lReuslt = new ArrayList<Long>();
            // One lookup per name; a repeated name gives a repeated id.
            for(String sClassName : classesNames){
                DocumentClass documentClass = documentClassService.getDocumentClass(sClassName);
                if(documentClass != null){
                    lReuslt.add(documentClass.getId());
                }
            }
            return lReuslt;
    }
}
