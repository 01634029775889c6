/*
 * Updates one row of a task table kept in the process context and writes the table back to its
 * parameters. execute reads the process map and splits seven table variables into a list of row
 * maps through Tools. It sets the counter from the row count, finds the row whose task identifier
 * equals the form value, and overwrites that row's status and percent. It then joins the rows back
 * with the same key list and copies each column string into its table parameter. The other two
 * methods are standalone helpers for blanking parameters and appending one value to a table
 * string.
 */
package com.valdador.util.extension.proceskorespondencjiprzychodzacej;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.tools.Tools;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class ZakonczenieZadania {

	public static Logger log = Logger.getLogger(ZakonczenieZadania.class);	
	
	public static void execute(
			AppParameter transaction,
			AppParameter processId,
			AppParameter activityId,
			AppParameter licznik,
			AppParameter wykonawcaZadniaLoginTabela,
			AppParameter wykonawcaZadaniaTabela,
			AppParameter terminWykonaniaTabela,
			AppParameter statusRealizacjiTabela,
			AppParameter opisDzialaniaTabela,
			AppParameter procentWykonaniaTabela,
			AppParameter wykonawcaZadniaLogin,
			AppParameter wykonawcaZadania,
			AppParameter terminWykonania,
			AppParameter statusRealizacji,
			AppParameter opisDzialania,
			AppParameter procentWykonania,
			AppParameter identyfikatorZadaniaTabela,
			AppParameter identyfikatorZadania) 
		throws Exception {
		
		log.debug("****** RozpoczecieProcesu void execute ******");

		String sProcessId = (String)processId.the_value;
		
		ProcessService processService = ServiceFactory.getProcessService();
		
		Map<String,Object> mProcessMap = processService.getProcessContext(sProcessId);
		// pobieranie danych z tabeli
		List<Map<String,String>> lTaskTableData = Tools.convertFromMapToListOfMaps(mProcessMap, 
				"procent_wykonania_tabel",
				"status_realizacji_tabel",
				"identyfikator_zadania_t",
				"opis_dzialania_tabela",
				"termin_wykonania_tabela",
				"wykonawca_zadania_lo_ta",
				"wykonawca_zad_tab");
		
		// ustawienie licznika na podstawie liczby wierszy tabeli
		PrzypisanieWykonujacegoZadanie.setCounterInProcessMap(licznik, mProcessMap, lTaskTableData.size());

		// dane z formularza		
		String sIdentyfikatorZadania = (String)identyfikatorZadania.the_value;
		// The percent arrives as a Long, and String.valueOf turns a null value into the text
		// "null" rather than failing.
		Long lProcentWykonania = (Long)procentWykonania.the_value;
		String sProcentWykonania = String.valueOf(lProcentWykonania);
		String sStatusRealizcji = (String)statusRealizacji.the_value;
		
		// Equals is called on each row's identifier, so every row scanned must carry one. The
		// break means only the first matching row changes, and with no match the table is written
		// back exactly as read.
		for(Map<String,String> record : lTaskTableData) {
			if(record.get("identyfikator_zadania_t").equals(sIdentyfikatorZadania)) {
				record.put("status_realizacji_tabel", sStatusRealizcji);
				record.put("procent_wykonania_tabel", sProcentWykonania);
				
				break;
			}
		}
		
		// The key list must match the one used for splitting, so every column is rebuilt from the
		// possibly updated rows.
		Map<String, String> result = Tools.convertFromListOfMapsToMap(lTaskTableData, 
				"procent_wykonania_tabel",
				"status_realizacji_tabel",
				"identyfikator_zadania_t",
				"opis_dzialania_tabela",
				"termin_wykonania_tabela",
				"wykonawca_zadania_lo_ta",
				"wykonawca_zad_tab");
		
		// zapis danych z mapy do parametrów tabeli
		procentWykonaniaTabela.the_value = result.get("procent_wykonania_tabel");
		statusRealizacjiTabela.the_value = result.get("status_realizacji_tabel");
		opisDzialaniaTabela.the_value = result.get("opis_dzialania_tabela");
		terminWykonaniaTabela.the_value = result.get("termin_wykonania_tabela");
		wykonawcaZadaniaTabela.the_value = result.get("wykonawca_zad_tab");
		wykonawcaZadniaLoginTabela.the_value = result.get("wykonawca_zadania_lo_ta");
		identyfikatorZadaniaTabela.the_value = result.get("identyfikator_zadania_t");
	}
		
	
	/**
	 * Sets every given parameter's value to an empty string; with no arguments nothing happens.
	 */
	public static void cleanValuesInProcessMap(AppParameter... args) {
		for(AppParameter appParameter : args) {
			appParameter.the_value = "";
		}
	}
	
	/**
	 * Appends the form value to the table string after a separator, so a table value "a;b" with
	 * separator ";" and form value "c" becomes "a;b;c".
	 */
	public static void writeValueInTable(AppParameter paramForm, AppParameter paramTab, String sSeparateChar) {
		// 1. Pobranie wartości 
		// 1.1 Pobranie wartości z parametru "paramForm"
		Object oFormValue = paramForm.the_value;
		// toString needs a non-null form value; a null table value would instead be concatenated
		// as the text "null".
		String sFormValue = oFormValue.toString();	
		// 1.2 Pobranie wartości z parametru "paramTab"
		String sTabValue = (String)paramTab.the_value;	
		// 1.3 Dodanie do wartości z parametru "paramTab" znak/separator "sSeparateChar" oraz wartość z parametru "paramForm"
		String sResult = sTabValue + sSeparateChar + sFormValue;		
		log.debug(sResult);		
		// ustawienie wartości w mapie kontekstowej
		paramTab.the_value = sResult;
	}
	
}
