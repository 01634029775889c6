/*
 * Tool agent that copies one row of the task table, held in the process context, into single-value
 * activity parameters. execute reads the process context and turns five column variables into a
 * list of row maps. setCounterInProcessMap then steps the counter parameter down to the next row
 * index, and execute writes that row's values and the task id into the outgoing parameters.
 */
package com.valdador.util.extension.proceskorespondencjiprzychodzacej;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.tools.Tools;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

/**
 * Tool agent na potrzeby procesu rejestracji korespondencji przychodzącej.
 */
public class PrzypisanieWykonujacegoZadanie {

	public static Logger log = Logger.getLogger(PrzypisanieWykonujacegoZadanie.class);

	public static void execute(AppParameter transaction, AppParameter processId, AppParameter activityId,

			AppParameter licznik, AppParameter wykonawcaZadniaLogin,
			AppParameter wykonawcaZadania,
			AppParameter terminWykonania,
			AppParameter statusRealizacji,
			AppParameter opisDzialania,
			AppParameter procentWykonania,
			AppParameter identyfikatorZadania,
			AppParameter identyfikatorZadaniaTabela
			) {

		log.debug("****** RozpoczecieProcesu void execute ******");

		String sProcessId = (String) processId.the_value;
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		List<Map<String, String>> lTaskTableData = Tools.convertFromMapToListOfMaps(mProcessMap,"wykonawca_zadania_lo_ta", "opis_dzialania_tabela",
				"termin_wykonania_tabela", "status_realizacji_tabel","wykonawca_zad_tab");

		// The index is -1 only when the table is empty and the counter is 0; in that case nothing
		// is written.
		int iLicznik = setCounterInProcessMap(licznik, mProcessMap, lTaskTableData.size());
		if(iLicznik != -1){
			Map<String,String> mRecord = lTaskTableData.get(iLicznik);
			
			wykonawcaZadniaLogin.the_value = mRecord.get("wykonawca_zadania_lo_ta");
			statusRealizacji.the_value = mRecord.get("status_realizacji_tabel");
			opisDzialania.the_value = mRecord.get("opis_dzialania_tabela");
			terminWykonania.the_value = mRecord.get("termin_wykonania_tabela");
			wykonawcaZadania.the_value = mRecord.get("wykonawca_zad_tab");
			setTaskId(identyfikatorZadania,identyfikatorZadaniaTabela,iLicznik);
		}
	}

	/**
	 * Sets identyfikatorZadania to the row index and prepends that index to the
	 * semicolon-separated list in identyfikatorZadaniaTabela. For example, index 1 with "2" gives
	 * "1;2", and with an empty value gives "1". That parameter must not be null.
	 */
	private static void setTaskId(AppParameter identyfikatorZadania, AppParameter identyfikatorZadaniaTabela, int iLicznik) {
		Object oIdentyfikatorZadaniaTabela = identyfikatorZadaniaTabela.the_value;
		String sIdentyfikatorZadaniaTabela = oIdentyfikatorZadaniaTabela.toString();
		String sLicznik = String.valueOf(iLicznik);
		sIdentyfikatorZadaniaTabela = sIdentyfikatorZadaniaTabela.isEmpty() ? sLicznik : sLicznik + ";" + sIdentyfikatorZadaniaTabela;

		identyfikatorZadania.the_value = sLicznik;
		identyfikatorZadaniaTabela.the_value = sIdentyfikatorZadaniaTabela;
		
	}

	/**
	 * Zmniejsza licznik o jeden; licznik równy 0 zaczyna od rozmiaru tabeli.
	 * Zwraca nową wartość licznika.
	 */
	public static int setCounterInProcessMap(AppParameter licznik,Map<String, Object> mProcessMap, int iTableSize) {
		
		// With 3 rows, a counter of 0 yields 2, then 1, then 0, after which the stored 0 restarts
		// at 2. The counter must hold a Long, and a value above the table size gives an index past
		// the last row.
		Long lLicznik = (Long) licznik.the_value;
		int iLicznik = lLicznik.intValue();
		if (iLicznik == 0)
			iLicznik = iTableSize;

		--iLicznik;

		licznik.the_value = new Long(iLicznik); // umieszczamy wartość licznika w zmiennej globalnej (aktywności)
		return iLicznik;
	}

}
