package com.talrarex.util.form.datachooser;

import java.util.List;
import java.util.Map;

/**
 * Źródło danych okna wyboru (data choosera) formularza. Implementację wskazuje parametr sClassFullName
 * servletu GetDataChooserContentServlet; klasa musi mieć publiczny konstruktor bezparametrowy.
 */
public interface DataChooser {

	/**
	 * @param nStartItem indeks pierwszego wiersza strony (od 0)
	 * @param nLimit liczba wierszy strony
	 * @param sOrderProperty kolumna sortowania
	 * @param sOrder ASC lub DESC
	 * @param mCriteria wartości pól formularza i filtrów; tekst wpisany przez użytkownika pod kluczem
	 *            GetDataChooserContentServlet_parameter_query
	 * @param mCustomKeys klucze skonfigurowane dla data choosera
	 * @return wiersze: id kolumny -&gt; wartość
	 */
	List<Map<String, String>> getDataChooserResult(int nStartItem, int nLimit, String sOrderProperty, String sOrder,
			Map<String, String> mCriteria, Map<String, String> mCustomKeys);

	/** Liczba wszystkich wierszy dla podanych kryteriów. */
	int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys);
}
