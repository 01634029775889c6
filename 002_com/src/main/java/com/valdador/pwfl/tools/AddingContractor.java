/*
 * Backs the contractor form of the box_umowy and box_kor processes with three HTTP endpoints. Each
 * endpoint builds SQL text by formatting the templates below with quote-doubled values.
 * checkContractor looks the name up in a view chosen by process and reports whether it is missing,
 * present, or present with stored data that differs from the form. addContractor inserts a row
 * into pm_box_kontrahent and updateContractor rewrites one, both through SQLTools.
 */
package com.valdador.pwfl.tools;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.util.extension.tools.SQLTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/tools/addcontactor")
public class AddingContractor {

	/**
	 * Filled with String.format, so each %s takes the next argument in order; values pass through
	 * escape first because they land inside quoted literals.
	 */
	public static String checkContractorQuery = "select * from pm_box_kontrahent_view where kontrahent like '%s'";
	public static String checkContractorQueryMail = "select * from pm_box_nazwa_nadawcy_view where nazwa_nadawcy like '%s'";

	public static String addContractorAgreementQuery = "INSERT INTO pm_box_kontrahent(kontrahent, numer_kontrahenta, nip_kontrahenta, adres_kontrahenta, regonpesel_kontrahenta, krszdg_kontrahenta, process,dane_kontaktowe_kontrahenta) VALUES ('%s', '%s', '%s', '%s', '%s', '%s', '%s','%s')";
	/**
	 * Arguments go number, NIP, address, REGON/PESEL, KRS/ZDG, then name. This update blanks the
	 * contact column and skips rows whose process is box_kor.
	 */
	public static String updateContractorAgreementQuery = "UPDATE pm_box_kontrahent SET numer_kontrahenta='%s', nip_kontrahenta='%s', adres_kontrahenta='%s', regonpesel_kontrahenta='%s', krszdg_kontrahenta='%s', dane_kontaktowe_kontrahenta=''  WHERE kontrahent LIKE '%s' and (process is null or process not like 'box_kor')";
	/**
	 * Updates only address and contact data and skips rows whose process is box_umowy; rows with a
	 * null process match both update templates.
	 */
	public static String updateContractorMailQuery = "UPDATE pm_box_kontrahent SET adres_kontrahenta='%s', dane_kontaktowe_kontrahenta='%s'  WHERE kontrahent LIKE '%s' and (process is null or process not like 'box_umowy')";

	public static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(AddingContractor.class);

	/**
	 * Checks whether the contractor already exists and whether its stored data
	 * differs from the form values.
	 */
	@ResponseBody
	@RequestMapping(value = "checkContarctor", method = RequestMethod.GET)
	public Map<String, String> checkContractor(String sKontrahent, String sNumerKontrahenta, String sNipKontrahenta,
			String sAdresKontrahenta, String sKrsZdgKontrahenta, String sRegonPeselKontrahenta, String sProcDefId,
			String sDaneKontaktoweKontrahenta) {

		Map<String, String> result = new HashMap<String, String>();

		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
		SQLBuilder sqlBuilder = new SQLBuilder();
		// sProcDefId must not be null, since equals is called on it. Every id except box_kor,
		// box_umowy included, searches the contractor view.
		if (!sProcDefId.equals("box_kor")) {
			String sQuery = String.format(checkContractorQuery, escape(sKontrahent));
			log.debug("Wykonuję zapytanie szukające ostawcy o danym numerze " + sQuery);
			sqlBuilder.setQuery(sQuery);
		} else {
			String sQuery = String.format(checkContractorQueryMail, escape(sKontrahent));
			log.debug("Wykonuję zapytanie szukające ostawcy o danym numerze " + sQuery);
			sqlBuilder.setQuery(sQuery);
		}

		List<Map<String, Object>> queryResult = sqlFinder.find(sqlBuilder);

		// With exactly one row the form is compared to it; with two or more rows no comparison is
		// made and exist is returned.
		if (queryResult.size() == 0) {
			result.put("response", "not_exist");
			return result;
		} else if (queryResult.size() == 1) {
			// Stays null for process ids other than the two handled, so one row found for such a
			// process reports exist. For box_umowy the contact data is not compared.
			Map<String, String> differentValues = null;
			if (sProcDefId.equals("box_umowy")) {
				Map<String, String> valuesFromForm = new HashMap<>();
				valuesFromForm.put("numer_kontrahenta", sNumerKontrahenta);
				valuesFromForm.put("nip_kontrahenta", sNipKontrahenta);
				valuesFromForm.put("adres_kontrahenta", sAdresKontrahenta);
				valuesFromForm.put("krszdg_kontrahenta", sKrsZdgKontrahenta);
				valuesFromForm.put("regonpesel_kontrahenta", sRegonPeselKontrahenta);
				differentValues = checkValues(valuesFromForm, queryResult.get(0));
			} else if (sProcDefId.equals("box_kor")) {
				Map<String, String> valuesFromForm = new HashMap<>();
				valuesFromForm.put("nazwa_nadawcy", sKontrahent);
				valuesFromForm.put("adres_nadawcy", sAdresKontrahenta);
				valuesFromForm.put("dane_kontaktowe_nadawcy", sDaneKontaktoweKontrahenta);
				differentValues = checkValues(valuesFromForm, queryResult.get(0));
			}
			// Null means every compared field matched after trimming, so form address "Main 1 "
			// against stored "Main 1" still gives exist.
			if (differentValues == null) {
				result.put("response", "exist");
			} else {
				result.put("response", "different_exist");
			}
			return result;
		} else {
			result.put("response", "exist");
			return result;
		}
	}

	@ResponseBody
	@RequestMapping(value = "addContarctor", method = RequestMethod.POST)
	public void addContractor(String sKontrahent, String sNumerKontrahenta, String sNipKontrahenta,
			String sAdresKontrahenta, String sKrsZdgKontrahenta, String sRegonPeselKontrahenta, String sProcDefId,
			String sDaneKontaktoweKontrahenta) {

		String sQuery = null;
		// box_kor writes empty strings to the agreement columns and box_umowy leaves contact data
		// empty. The process id goes in unescaped, but here it can only be one of the two
		// literals.
		if (sProcDefId.equals("box_umowy")) {
			sQuery = String.format(addContractorAgreementQuery, escape(sKontrahent), escape(sNumerKontrahenta),
					escape(sNipKontrahenta), escape(sAdresKontrahenta), escape(sRegonPeselKontrahenta),
					escape(sKrsZdgKontrahenta), sProcDefId, "");
		} else if (sProcDefId.equals("box_kor")) {
			sQuery = String.format(addContractorAgreementQuery, escape(sKontrahent), "", "", escape(sAdresKontrahenta),
					"", "", sProcDefId, escape(sDaneKontaktoweKontrahenta));
		}
		SQLTools sqlTools = new SQLTools();
		try {
			sqlTools.updateQuery(sQuery);
		} catch (Exception e) {
			log.error("Error while adding contractor", e);
			throw new RuntimeException("Error while adding contractor", e);
		}
	}

	@ResponseBody
	@RequestMapping(value = "updateContarctor", method = RequestMethod.POST)
	public void updateContractor(String sKontrahent, String sNumerKontrahenta, String sNipKontrahenta,
			String sAdresKontrahenta, String sKrsZdgKontrahenta, String sRegonPeselKontrahenta, String sProcDefId,
			String sDaneKontaktoweKontrahenta) {
		String sQuery = null;
		// The five data values come first and the name last, because the name fills the WHERE
		// clause.
		if (sProcDefId.equals("box_umowy")) {
			sQuery = String.format(updateContractorAgreementQuery, escape(sNumerKontrahenta), escape(sNipKontrahenta),
					escape(sAdresKontrahenta), escape(sRegonPeselKontrahenta), escape(sKrsZdgKontrahenta),
					escape(sKontrahent));
		} else if (sProcDefId.equals("box_kor")) {
			sQuery = String.format(updateContractorMailQuery, escape(sAdresKontrahenta),
					escape(sDaneKontaktoweKontrahenta), escape(sKontrahent));
		}
		SQLTools sqlTools = new SQLTools();

		try {
			sqlTools.updateQuery(sQuery);
		} catch (Exception e) {
			log.error("Error while updating contractor", e);
			throw new RuntimeException("Error while updating contractor", e);
		}
	}

	/**
	 * Treats null as empty and ignores surrounding whitespace. Returns null when nothing differs;
	 * otherwise it maps each differing key to its stored value, e.g. form nip "123" against stored
	 * "124" gives {nip_kontrahenta=124}. Keys present only in the database row are not checked.
	 */
	public static Map<String, String> checkValues(Map<String, String> valuesFromForm, Map<String, Object> valuesFormDB) {
		Map<String, String> differentValues = null;
		for (String key : valuesFromForm.keySet()) {
			if (!trimmed(valuesFromForm.get(key)).equals(trimmed(valuesFormDB.get(key)))) {
				if (differentValues == null) {
					differentValues = new HashMap<>();
				}
				differentValues.put(key, (String) valuesFormDB.get(key));
			}
		}
		return differentValues;
	}

	private static String trimmed(Object value) {
		return value == null ? "" : ((String) value).trim();
	}

	/** Doubles single quotes so a value can be placed inside an SQL string literal. */
	private static String escape(String value) {
		// A null value stays null, which String.format writes into the query as the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
