/*
 * Validates the form at the content-description stage by running a chain of checks that all write
 * to one ValidationErrors. Four checks always run first: the original-invoice validator, the
 * issue-date validator, the fields required by invoice kind, and the payment condition. Each later
 * stage runs only while hasErrors() is false: first the decree table contents, then its net total,
 * then the checks for the specific action. Table columns come in as semicolon-separated strings
 * with one entry per row.
 */
package com.valdador.util.extension.procesobiegufaktur.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.util.extension.tools.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

@CustomValidator
public class OpisMerytorycznyWalidator implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(OpisMerytorycznyWalidator.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {

		log.debug("Walidacja na etapie opis merytoryczny - akcja: " + customActivityForm.getActionName());

		FakturaPierwotnaWalidator fpw = new FakturaPierwotnaWalidator();
		fpw.validate(customActivityForm, validationErrors, customParameters);

		DataWystawieniaFakturyWalidator dwfw = new DataWystawieniaFakturyWalidator();
		dwfw.validate(customActivityForm, validationErrors, customParameters);

		validateInvoiceKindConnectedFields(customActivityForm, validationErrors);

		validatePaymentCondition(customActivityForm, validationErrors);

		// hasErrors() also counts errors added before this validator was called, so any earlier
		// error skips every remaining stage.
		if (!validationErrors.hasErrors()) {

			String rodzajFaktury = customActivityForm.getVariables().get("rodzaj_faktury");

			// Every column id is wrapped in '#', so each appended id must end with '#'. Example:
			// action przekaz_do_akceptacji with Faktura Kosztowa yields
			// #wlasciciel_linii#wartosc_netto_tab_dek#procent#oddzial#mpk_tab_dek#opis_linii#rodzaj_opis#projekt#.
			String decreeTableColumnsToValidate = "#wlasciciel_linii#wartosc_netto_tab_dek#procent#oddzial#mpk_tab_dek#";

			// Only przekaz_do_akceptacji adds opis_linii and the columns that depend on invoice
			// kind.
			if (customActivityForm.getActionName().equalsIgnoreCase("przekaz_do_akceptacji")) {
				decreeTableColumnsToValidate += "opis_linii#";
				if (rodzajFaktury.equalsIgnoreCase("Faktura za ŚT / WNiP")) {
					decreeTableColumnsToValidate += "obiekt#";
				}
				if (rodzajFaktury.equalsIgnoreCase("Faktura za ŚT / WNiP w budowie")) {
					decreeTableColumnsToValidate += "projekt#";
				}
				if (rodzajFaktury.equalsIgnoreCase("Faktura Kosztowa")) {
					decreeTableColumnsToValidate += "rodzaj_opis#projekt#";
				}
				if (rodzajFaktury.equalsIgnoreCase("Faktura Współpracownika")) {
					decreeTableColumnsToValidate += "rodzaj_opis#projekt#techniczny#";
				}
				if (rodzajFaktury.equalsIgnoreCase("Faktura Magazynowa")) {
				}
			}

			// The arguments are table id 0, the name Dekret, the flag "true", the column list, and
			// status_tab_dek as the example column.
			validateVariableSet(customActivityForm, validationErrors, "0", "Dekret", "true", decreeTableColumnsToValidate, "status_tab_dek");
		}

		if (!validationErrors.hasErrors()) {
			validateDecreeNetValue(customActivityForm, validationErrors);
		}

		if (!validationErrors.hasErrors()) {
			if (customActivityForm.getActionName().equalsIgnoreCase("przekaz_do_akceptacji")) {

				validateAllConfirmed(customActivityForm, validationErrors);

				// The empty-column check and the consistency check both run once all decree lines
				// pass validateAllConfirmed. The acceptance-table check waits until neither of
				// them has added an error.
				if (!validationErrors.hasErrors()) {
					validateIfColumnIsEmpty(customActivityForm, validationErrors, "1", "Tabela akceptacji", "status_tab_akc");

					validateDecreeAndAcceptanceTableConsistency(customActivityForm, validationErrors);
				}
				if (!validationErrors.hasErrors()) {
					validateAcceptanceTable(customActivityForm, validationErrors);
				}
			} else if (customActivityForm.getActionName().equalsIgnoreCase("przekaz_do_opisu_przez")) {
				if (!validationErrors.hasErrors()) {
					validateNotAllConfirmed(customActivityForm, validationErrors);
				}
			}
		}

	}

	private void validatePaymentCondition(CustomActivityForm activityForm, ValidationErrors errors) {
		WarunekPlatnosciWalidator wpw = new WarunekPlatnosciWalidator();
		wpw.validate(activityForm, errors);
	}

	/**
	 * Builds the required fields and their messages from kod_dekretacji_wstepnej and
	 * rodzaj_faktury, then reports each one that is blank. Both variables must be non-null,
	 * because equalsIgnoreCase is called on them directly. Example: USŁUGA with Faktura Kosztowa
	 * requires both specyfikacja_uslugi and data_wykonania_uslugi.
	 */
	private void validateInvoiceKindConnectedFields(CustomActivityForm activityForm, ValidationErrors errors) {

		String invoiceKind = activityForm.getVariables().get("rodzaj_faktury");
		String kodDekretacjiWstepnej = activityForm.getVariables().get("kod_dekretacji_wstepnej");

		List<String> fieldsToCheckIds = new ArrayList<>();
		Map<String, String> fieldsErrorMsg = new HashMap<>();

		if (kodDekretacjiWstepnej.equalsIgnoreCase("USŁUGA")) {
			fieldsToCheckIds.add("specyfikacja_uslugi");
			fieldsErrorMsg.put("specyfikacja_uslugi", "Pole wymagane dla <b>USŁUGI</b>.");
		}
		if (invoiceKind.equalsIgnoreCase("Faktura Kosztowa") || invoiceKind.equalsIgnoreCase("Faktura Współpracownika")) {
			fieldsToCheckIds.add("data_wykonania_uslugi");
			fieldsErrorMsg.put("data_wykonania_uslugi", "Pole wymagane dla <b>faktur kosztowych</b>.");
		}

		// isBlank treats null, empty and whitespace-only values alike, so a missing variable is
		// reported like an empty one.
		for (String fieldId : fieldsToCheckIds) {
			if (StringUtils.isBlank((CharSequence) activityForm.getVariables().get(fieldId))) {
				errors.addFormFieldError(fieldId, fieldsErrorMsg.get(fieldId));
			}
		}
	}

	/**
	 * Unlike validateVariableSet, the third parameter here carries the actual content of the
	 * example column as its value, not a column id.
	 */
	private void validateIfColumnIsEmpty(CustomActivityForm activityForm, ValidationErrors errors, String tableId, String tableName, String exampleColmnId) {
		EmptyVariableSetValidator evsv = new EmptyVariableSetValidator();
		CustomParameter[] customParams = new CustomParameter[3];

		CustomParameter cp0 = new CustomParameter();
		cp0.setId(tableId);
		CustomParameter cp1 = new CustomParameter();
		cp1.setId(tableName);
		CustomParameter cp2 = new CustomParameter();
		cp2.setValue(activityForm.getVariables().get(exampleColmnId));

		customParams[0] = cp0;
		customParams[1] = cp1;
		customParams[2] = cp2;

		evsv.validate(activityForm, errors, customParams);
	}

	/**
	 * Packs the five arguments into CustomParameter ids at indexes 0 to 4 in argument order, so
	 * callers must keep that order.
	 */
	public void validateVariableSet(CustomActivityForm activityForm, ValidationErrors errors, String tableId, String tableName, String notEmpty, String columnIds, String exampleColmn) {
		CustomParameter[] customParams = new CustomParameter[5];

		CustomParameter cp0 = new CustomParameter();
		cp0.setId(tableId);
		CustomParameter cp1 = new CustomParameter();
		cp1.setId(tableName);
		CustomParameter cp2 = new CustomParameter();
		cp2.setId(notEmpty);
		CustomParameter cp3 = new CustomParameter();
		cp3.setId(columnIds);
		CustomParameter cp4 = new CustomParameter();
		cp4.setId(exampleColmn);

		customParams[0] = cp0;
		customParams[1] = cp1;
		customParams[2] = cp2;
		customParams[3] = cp3;
		customParams[4] = cp4;

		Tools.validateVariableSet(activityForm, errors, customParams);
	}

	public void validateDecreeNetValue(CustomActivityForm activityForm, ValidationErrors errors) {
		WartoscNettoDekretWalidator wndw = new WartoscNettoDekretWalidator();
		wndw.validate(activityForm, errors);
	}

	/**
	 * Adds an error unless Tools.doesColumnHasValueInAllRows reports Potwierdzona for
	 * status_tab_dek. The two nulls take the place where OpisWlascicielaLiniiWalidator passes the
	 * line-owner column and the user id.
	 */
	private void validateAllConfirmed(CustomActivityForm activityForm, ValidationErrors errors) {
		if (!Tools.doesColumnHasValueInAllRows(activityForm.getVariables().get("status_tab_dek"),
				new String[] { "Potwierdzona" }, null, null)) {
			errors.addGlobalError("Akcja możliwa do wykonania jeśli w tabeli <b>Dekret</b> wszystkie linie zostały <b>potwierdzone</b>.");
		}
	}

	/**
	 * Makes the same call as validateAllConfirmed but adds the error when the result is true.
	 */
	private void validateNotAllConfirmed(CustomActivityForm activityForm, ValidationErrors errors) {
		if (Tools.doesColumnHasValueInAllRows(activityForm.getVariables().get("status_tab_dek"),
				new String[] { "Potwierdzona" }, null, null)) {
			errors.addGlobalError("Akcja możliwa do wykonania jeśli w tabeli <b>Dekret</b> pozostały <b>linie do potwierdzenia</b>.");
		}
	}

	/**
	 * Net values in the decree table are summed per mpk. The acceptance table keeps one value per
	 * mpk, and a later duplicate overwrites an earlier one. Example: decree mpk A;B;A with net
	 * 10;5;2.5 gives A=12.5 and B=5. Acceptance A;B with 12.5;5 passes, but acceptance A alone
	 * fails because B is missing. At most one error is added.
	 */
	private void validateDecreeAndAcceptanceTableConsistency(CustomActivityForm activityForm, ValidationErrors errors) {
		String mpkDecreeTable = activityForm.getVariables().get("mpk_tab_dek");
		String netValueDecreeTable = activityForm.getVariables().get("wartosc_netto_tab_dek");
		String mpkAcceptanceTable = activityForm.getVariables().get("mpk_tab_akc");
		String netValueAcceptanceTable = activityForm.getVariables().get("wartosc_netto_tab_akc");

		// The limit -1 keeps trailing empty entries. Each net list needs at least as many entries
		// as its mpk list, otherwise indexing throws ArrayIndexOutOfBoundsException.
		String[] mpkDecreeTableArr = mpkDecreeTable.split(";", -1);
		String[] netValueDecreeTableArr = netValueDecreeTable.split(";", -1);
		String[] mpkAcceptanceTableArr = mpkAcceptanceTable.split(";", -1);
		String[] netValueAcceptanceTableArr = netValueAcceptanceTable.split(";", -1);

		Map<String, BigDecimal> decreeTableData = new HashMap<String, BigDecimal>();
		Map<String, BigDecimal> acceptanceTableData = new HashMap<String, BigDecimal>();

		// liczy sumę netto dla aktualnego mpk
		for (int i = 0; i < mpkDecreeTableArr.length; i++) {
			if (!decreeTableData.containsKey(mpkDecreeTableArr[i])) {
				decreeTableData.put(mpkDecreeTableArr[i], BigDecimal.ZERO);
			}
			// new Double throws NumberFormatException on an empty or non-numeric entry.
			decreeTableData.put(mpkDecreeTableArr[i], decreeTableData.get(mpkDecreeTableArr[i]).add(BigDecimal.valueOf(new Double(netValueDecreeTableArr[i]))));
		}

		// pobiera z tabeli akceptacji wartość netto dla aktualnego mpk
		for (int i = 0; i < mpkAcceptanceTableArr.length; i++) {
			acceptanceTableData.put(mpkAcceptanceTableArr[i], BigDecimal.valueOf(new Double(netValueAcceptanceTableArr[i])));
		}

		for (String key : decreeTableData.keySet()) {
			// compareTo ignores scale, so 12.5 and 12.50 count as equal.
			if (!acceptanceTableData.containsKey(key) || decreeTableData.get(key).compareTo(acceptanceTableData.get(key)) != 0) {
				errors.addGlobalError("<b>Tabela akceptacji</b> jest <b>nieaktualna</b>, uzupełnij ją ponownie.");
				return;
			}
		}

		// Catches mpk values that appear only in the acceptance table, which the first loop never
		// visits.
		for (String key : acceptanceTableData.keySet()) {
			if (!decreeTableData.containsKey(key)) {
				errors.addGlobalError("<b>Tabela akceptacji</b> jest <b>nieaktualna</b>, uzupełnij ją ponownie.");
				return;
			}
		}
	}

	/**
	 * On each row, level n requires akceptujacy_1 through akceptujacy_n to be non-empty, and each
	 * gap becomes a row error in tabela_akceptacji. Example: levels 2;1 with akceptujacy_1 ;x and
	 * akceptujacy_2 ; flags both persons in row 0 and passes row 1.
	 */
	private void validateAcceptanceTable(CustomActivityForm activityForm, ValidationErrors errors) {

		String acceptingLevels = activityForm.getVariables().get("poziomy_akc");
		String acceptingPersons1 = activityForm.getVariables().get("akceptujacy_1");
		String acceptingPersons2 = activityForm.getVariables().get("akceptujacy_2");
		String acceptingPersons3 = activityForm.getVariables().get("akceptujacy_3");

		// A blank level column skips the whole check. Otherwise the person columns must be present
		// and no shorter than the level column.
		if (!StringUtils.isBlank(acceptingLevels)) {

			String[] acceptingLevelsArr = acceptingLevels.split(";", -1);
			String[] acceptingPersons1Arr = acceptingPersons1.split(";", -1);
			String[] acceptingPersons2Arr = acceptingPersons2.split(";", -1);
			String[] acceptingPersons3Arr = acceptingPersons3.split(";", -1);

			for (int i = 0; i < acceptingLevelsArr.length; i++) {

				// An empty level entry throws NumberFormatException, and a level of 0 or less
				// requires nobody.
				int acceptingLevelsVal = Integer.valueOf(acceptingLevelsArr[i]);

				if (acceptingLevelsVal >= 1) {
					if (acceptingPersons1Arr[i].isEmpty()) {
						errors.addVariableSetFieldError("tabela_akceptacji", i, "akceptujacy_1", "Wybierz akceptującego.");
					}
				}

				if (acceptingLevelsVal >= 2) {
					if (acceptingPersons2Arr[i].isEmpty()) {
						errors.addVariableSetFieldError("tabela_akceptacji", i, "akceptujacy_2", "Wybierz akceptującego.");
					}
				}

				// Because this uses ==, a level above 3 checks only the first two persons.
				if (acceptingLevelsVal == 3) {
					if (acceptingPersons3Arr[i].isEmpty()) {
						errors.addVariableSetFieldError("tabela_akceptacji", i, "akceptujacy_3", "Wybierz akceptującego.");
					}
				}
			}
		}
	}

}
