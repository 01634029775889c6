package com.valdador.util.extension.P9001.tools;

import com.talrarex.util.form.datachooser.DataChooser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Klasa zawierajaca zestaw funkcji wykorzystywanych prze CUE do obslugi data chooserow
 *
 */
public class DataChooserTools{
    public static Logger log = Logger.getLogger(DataChooserTools.class);

    /**
     * Funkcja sluzy do sprawdzenia co zostalo wprowadzone do pola tekstowego data chooserra (czy jest to pelna wartosc czy nie) 
     * jesli jest to pelna nazwa kolumny a wynik jest tylko jeden wynik dla niej to wyswietlane sa wszystkie wyniki.
     * 
     * @param nStartItem pierwsza pozycja kolejnej strony
     * @param nLimit liczba pozycji na stronie
     * @param sOrderProperty kolumna wzgledem jakiej ma byc wykonane sortowanie
     * @param sOrder typ sortwania (ASC albo DESC)
     * @param mCriteria mapa kryteriow ktore zostaly wybrane przez uzytkownika
     * @param mCustomKeys mapa dociagana
     * @param dc DataChooser dla ktorego jest tworzone zapytanie
     * @param nameDCKEYColumnForQuery kolumna z wartoscia klucza wzgledem ktorej jest tworzone zapytanie (jest to kolumna ktora wyswietla klucz wybrany w datachooserze)
     * @param prevResult wynik pelnego zapytania dla pol ktore zbudowaly data chooser
     * @return rezultat pelnego wyniku zapytania do data chooser tylko ze z podanymi kryteriami wyszukiwania
     */
    public static List<Map<String, String>> checkNoOfResults(int nStartItem,
                                int nLimit, String sOrderProperty, String sOrder,
                                Map<String, String> mCriteria, Map<String, String> mCustomKeys, DataChooser dc, String nameDCKEYColumnForQuery, List<Map<String, String>> prevResult){
        
        // A missing query parameter throws NullPointerException on trim.
        String sDCKEY = mCriteria.get("GetDataChooserContentServlet_parameter_query");
        sDCKEY = sDCKEY.trim();
        log.debug("Sprawdzam czy nie jest to pe\u0142na nazwa kolumny DCKEY i czy nie jest ona jedna, je\u015bli tak zwracam wszytskie wyniki, dla klucza DCKEY " + sDCKEY);
        // Empty input means no filtering, so the given result is returned unchanged.
        if(!sDCKEY.isEmpty()){
            if(prevResult!=null && prevResult.size() >0){
                for (Map<String, String> record : prevResult) {
                    // Any record whose key differs from the typed text means the text was partial,
                    // so the filtered result stays. Records with a null key are not checked.
                    if(record.get(nameDCKEYColumnForQuery)!=null && !(record.get(nameDCKEYColumnForQuery)).trim().equals(sDCKEY)){
                        return prevResult;
                    }
                }
                // Every key equals the typed text, so the query is cleared in the caller's map and
                // rerun to show all entries.
                mCriteria.put("GetDataChooserContentServlet_parameter_query", "");
                log.debug("Zwaracam wszystkie wyniki ponownie");
                return dc.getDataChooserResult(nStartItem, nLimit, sOrderProperty, sOrder, mCriteria, mCustomKeys);
            }
        }
        return prevResult;
    }
    
    
    /**
     * Orders records by the key column using Polish collation. Equal keys are matched one record
     * each, and records with a null key go last in their original order.
     */
    public static List<Map<String, String>> sortMapping(List<Map<String, String>> result, String dcKeyColumn){
        List<String> sortValue = new ArrayList<String>();
        for (Map<String,String> map : result) { 
            if(map.get(dcKeyColumn) != null){
                sortValue.add(map.get(dcKeyColumn)); 
            }
        }
        Collections.sort(sortValue, Collator.getInstance(new Locale("pl", "PL")));
        List<Map<String, String>> sortResult = new ArrayList<Map<String, String>>();
        List<Map<String, String>> remaining = new ArrayList<Map<String, String>>(result);
        for (String name : sortValue) {
            for (Map<String, String> data : remaining) {
                String userNameInMap = data.get(dcKeyColumn);
                if(userNameInMap != null && userNameInMap.equals(name)){
                    sortResult.add(data);
                    remaining.remove(data);
                    // Leaving the inner loop right after remove keeps the iteration over remaining
                    // valid.
                    break;
                }
            }
        }
        sortResult.addAll(remaining);
        return sortResult;
    }
    
    /**
     * Cuts one page: start inclusive, stop = start + limit capped at size. Example: start 20,
     * limit 10, size 25 gives rows 20 to 24. size must not exceed result.size().
     */
    public static List<Map<String, String>> correctData(List<Map<String, String>> result, int start, int limit, int size){
        int stop = limit + start;
        if(result != null && start < size){
            stop = stop > size ? size : stop; 
            result = result.subList(start, stop);
        }
        return result;
    }
}
