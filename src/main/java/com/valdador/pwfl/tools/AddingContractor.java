/*
 * Checks, inserts and updates contractor rows in two tables, one used for process definition
 * "box_umowy" (pm_box_kontrahent_umowy) and one for "box_kor" (pm_box_kontrahent_korespondencja),
 * with pm_box_kontrahent read as a fallback when checking. Each handler fills one of the %s
 * templates below with String.format after passing every value through escapeSql. Reads run
 * through SQLFinder with an SQLBuilder, and writes through SQLTools.updateQuery. checkContractor
 * compares the form's values with a found row through checkValues and reports the outcome as a
 * status string under the key "response".
 */
package com.valdador.pwfl.tools;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.util.extension.P9001.tools.SQLTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/tools/addcontactor")
public class AddingContractor {
	/**
	 * Templates are filled with String.format, so each %s must receive an escaped value; no
	 * wildcards are added around the name in the LIKE.
	 */
	public static final String CHECK_CONTARACTOR_AGREEMENT = "select * from pm_box_kontrahent_umowy where kontrahent like '%s'";
	public static String CHECK_CONTARACTOR_MAIL = "select * from pm_box_kontrahent_korespondencja where nazwa_nadawcy like '%s'";
	public static String addContractorAgreementQuery ="INSERT INTO pm_box_kontrahent(kontrahent, numer_kontrahenta, nip_kontrahenta, adres_kontrahenta, regonpesel_kontrahenta, krszdg_kontrahenta, process,dane_kontaktowe_kontrahenta) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s','%s')";
	public static final String UPDATE_WSB_AGREMENT_QUERY = "UPDATE pm_box_kontrahent_umowy SET numer_kontrahenta='%s', nip_kontrahenta='%s', pesel='%s', krs='%s'  WHERE kontrahent LIKE '%s' ";
	public static final String UPDATE_WSB_MAIL_QUERY = "UPDATE pm_box_kontrahent_korespondencja SET adres_nadawcy='%s' WHERE nazwa_nadawcy LIKE '%s'";
	public static final String INSERT_WSB_AGREMENT_QUERY = "INSERT INTO pm_box_kontrahent_umowy( kontrahent, numer_kontrahenta, nip_kontrahenta, pesel, krs) VALUES ('%s', '%s', '%s', '%s', '%s');";
	public static final String INSERT_WSB_MAIL_QUERY = "INSERT INTO pm_box_kontrahent_korespondencja( nazwa_nadawcy, adres_nadawcy) VALUES ('%s', '%s');";
	public static final String CHECK_CONTRACTOR_SAP =  "select * from pm_box_kontrahent where kontrahent like '%s'";
	public static final String CHECK_CONTARACTOR_AGREEMENT_SAP = "select numer_kontrahenta, nip_kontrahenta,'' as pesel, '' as krs from pm_box_kontrahent where kontrahent like '%s'";
	/**
	 * Aliases adres_kontrahenta as adres_nadawcy so the row key matches the one checkValues
	 * compares in the correspondence branch.
	 */
	public static final String CHECK_CONTARACTOR_MAIL_SAP = "select adres_kontrahenta as adres_nadawcy from pm_box_kontrahent where kontrahent like '%s'";
	public static Logger log = Logger.getLogger(AddingContractor.class);


	@ResponseBody
	@RequestMapping(value = { "addContarctor" }, method = RequestMethod.POST)
	public void addContractorWSB(String sKontrahent, String sNumerKontrahenta, String sNipKontrahenta,
			String sAdresKontrahenta, String sKrsZdgKontrahenta, String sRegonPeselKontrahenta, String sProcDefId,
			String sDaneKontaktoweKontrahenta) {
		String sQuery="";
		// Only "box_umowy" and "box_kor" produce a statement; any other process definition id
		// leaves sQuery empty and nothing is written.
		if(sProcDefId.equals("box_umowy")) {
			 // Arguments follow the column list, so sRegonPeselKontrahenta fills pesel and
			 // sKrsZdgKontrahenta fills krs.
			 sQuery = String.format(INSERT_WSB_AGREMENT_QUERY, escapeSql(sKontrahent), escapeSql(sNumerKontrahenta), escapeSql(sNipKontrahenta),
					escapeSql(sRegonPeselKontrahenta), escapeSql(sKrsZdgKontrahenta));
			
		}else if(sProcDefId.equals("box_kor")) {
			 sQuery = String.format(INSERT_WSB_MAIL_QUERY, escapeSql(sKontrahent),
					escapeSql(sAdresKontrahenta));
		}
		if(!sQuery.isEmpty()) {
			SQLTools sqlTools = new SQLTools();
			sqlTools.updateQuery(sQuery);
			
		}
	}
	
	@ResponseBody
	@RequestMapping(value = { "addContarctorWSBKor" }, method = RequestMethod.POST)
	public void addContractorWSBKor(String sNazwa, String sAdres) {
	}


	@ResponseBody
	@RequestMapping(value = { "checkContarctor" }, method = RequestMethod.GET)
	public Map<String, String> checkContractor(String sKontrahent, String sNumerKontrahenta, String sNipKontrahenta,
			String sAdresKontrahenta, String sKrsZdgKontrahenta, String sRegonPeselKontrahenta, String sProcDefId,
			String sDaneKontaktoweKontrahenta) {
		Map<String, String> result = new HashMap<String, String>();
		// "exist" is the fallback status, returned unchanged whenever a lookup finds more than one
		// row.
		result.put("response", "exist");
		String sQuery = "";
		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
		SQLBuilder sqlBuilder = new SQLBuilder();
		List<Map<String, Object>> queryResult = null;
		// checking in wsb database
		if (!sProcDefId.equals("box_kor")) {
			sQuery = String.format(CHECK_CONTARACTOR_AGREEMENT, escapeSql(sKontrahent));
			log.debug("Wykonuję zapytanie szukające ostawcy o danym numerze " + sQuery);
			sqlBuilder.setQuery(sQuery);
		} else {
			sQuery = String.format(CHECK_CONTARACTOR_MAIL, escapeSql(sKontrahent));
			log.debug("Wykonuję zapytanie szukające ostawcy o danym numerze " + sQuery);
			sqlBuilder.setQuery(sQuery);

		}
		queryResult = sqlFinder.find(sqlBuilder);
		Map<String, String> differentValues = null, valuesFromForm = null;
		// Exactly one row counts as a match: no differences give "exist", otherwise
		// "different_exist"; for example form nip "111" against stored "112" yields
		// {nip_kontrahenta=112} and so "different_exist".
		if (queryResult.size() == 1) {
			if (sProcDefId.equals("box_umowy")) {
				valuesFromForm = new HashMap<String, String>();
				valuesFromForm.put("nip_kontrahenta", sNipKontrahenta);
				valuesFromForm.put("numer_kontrahenta", sNumerKontrahenta);
				valuesFromForm.put("krs", sKrsZdgKontrahenta);
				valuesFromForm.put("pesel", sRegonPeselKontrahenta);
				differentValues = checkValues(valuesFromForm, queryResult.get(0));
			} else if (sProcDefId.equals("box_kor")) {
				valuesFromForm = new HashMap<String, String>();
				valuesFromForm.put("adres_nadawcy", sAdresKontrahenta);
				differentValues = checkValues(valuesFromForm, queryResult.get(0));
			}
			if (differentValues == null) {
				result.put("response", "exist");
			} else {
				result.put("response", "different_exist");
			}
			return result;
		}
		if (queryResult.size() == 0) {
			sqlBuilder = new SQLBuilder();

			// sprawdzamy czy nie dokonać zmiany w sap
			if (sProcDefId.equals("box_umowy")) {
				// For agreements the fallback table is read only when both the PESEL and KRS
				// fields are empty, and its query selects just numer_kontrahenta and
				// nip_kontrahenta, the two keys compared below; a filled PESEL or KRS returns
				// "not_exist_pesel_krs" at once.
				if (sRegonPeselKontrahenta.isEmpty() && sKrsZdgKontrahenta.isEmpty()) {
					sQuery = String.format("select numer_kontrahenta, nip_kontrahenta from pm_box_kontrahent where kontrahent like '%s'", escapeSql(sKontrahent));
					log.debug("Wykonuję zapytanie szukające ostawcy o danej nazwie " + sQuery);
					sqlBuilder.setQuery(sQuery);
					queryResult = sqlFinder.find(sqlBuilder);

				} else {
					result.put("response", "not_exist_pesel_krs");
					return result;
				}
			} else if (sProcDefId.equals("box_kor")) {
				// korespondencja
				sQuery = String.format(CHECK_CONTARACTOR_MAIL_SAP, escapeSql(sKontrahent));
				log.debug("Wykonuję zapytanie szukające ostawcy o danej nazwie " + sQuery);
				sqlBuilder.setQuery(sQuery);
				queryResult = sqlFinder.find(sqlBuilder);
			}

			// A single fallback row gives "exist" when the compared values agree and
			// "exist_in_sap" when they differ; several rows leave the status at "exist".
			if (queryResult.size() == 1) {
				if (sProcDefId.equals("box_umowy")) {
					valuesFromForm = new HashMap<String, String>();
					valuesFromForm.put("nip_kontrahenta", sNipKontrahenta);
					valuesFromForm.put("numer_kontrahenta", sNumerKontrahenta);
					differentValues = checkValues(valuesFromForm, queryResult.get(0));

				} else if (sProcDefId.equals("box_kor")) {
					valuesFromForm = new HashMap<String, String>();
					valuesFromForm.put("adres_nadawcy", sAdresKontrahenta);
					differentValues = checkValues(valuesFromForm, queryResult.get(0));
				}
				if (differentValues == null) {
					result.put("response", "exist");
				} else {
					result.put("response", "exist_in_sap");
				}
			}

			// For an unknown process id no fallback query runs, so queryResult is still the empty
			// first result and the status becomes "not_exist".
			if (queryResult.size() == 0) {
				result.put("response", "not_exist");
				return result;
			}
		}
		return result;

	}

	@ResponseBody
	@RequestMapping(value = { "updateContarctor" }, method = RequestMethod.POST)
	public void updateContractor(String sKontrahent, String sNumerKontrahenta, String sNipKontrahenta,
			String sAdresKontrahenta, String sKrsZdgKontrahenta, String sRegonPeselKontrahenta, String sProcDefId,
			String sDaneKontaktoweKontrahenta) {
		String sQuery = null;
		// Both updates match the contractor by name with LIKE, so every row whose name matches is
		// changed.
		if (sProcDefId.equals("box_umowy")) {
			sQuery = String.format(UPDATE_WSB_AGREMENT_QUERY, escapeSql(sNumerKontrahenta), escapeSql(sNipKontrahenta),
					escapeSql(sRegonPeselKontrahenta), escapeSql(sKrsZdgKontrahenta), escapeSql(sKontrahent));
		} else if (sProcDefId.equals("box_kor")) {
			sQuery = String.format(UPDATE_WSB_MAIL_QUERY, escapeSql(sAdresKontrahenta),
					escapeSql(sKontrahent));
		}
		SQLTools sqlTools = new SQLTools();
		sqlTools.updateQuery(sQuery);

	}

	/**
	 * Returns null when every form value equals the row's value under the same key, otherwise a
	 * map from each differing key to the database value. StringUtils.equals treats two nulls as
	 * equal, and a key absent from the row reads as null. Row values are cast to String, so a
	 * non-string column under a compared key throws ClassCastException.
	 */
	public static Map<String, String> checkValues(Map<String, String> valuesFromForm, Map<String, Object> valuesFormDB) {
		String key = null;
		Map<String, String> differentValues = null;
		for (Iterator iterator = valuesFromForm.keySet().iterator(); iterator.hasNext();) {
			key = (String) iterator.next();
			if (!StringUtils.equals(valuesFromForm.get(key), (String) valuesFormDB.get(key))) {
				if (differentValues == null) {
					differentValues = new HashMap<String, String>();
				}
				differentValues.put(key, (String) valuesFormDB.get(key));
			}
		}
		return differentValues;
	}

	// Doubles single quotes so the value can be embedded in an SQL string literal
	private static String escapeSql(String value) {
		// "O'Brien" becomes "O''Brien"; null stays null, and String.format then writes the text
		// null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
}
