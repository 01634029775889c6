/*
 * Validates the invoice registration form through a chain of checks that all write into the same
 * ValidationErrors object and a shared result string. The required-field rules in the static list
 * run first. Then come date order, supplier and responsible-person presence, a lookup for already
 * registered invoices since the start of the year, a NIP comparison for corrections and amount
 * parsing. Situations that are suspect but allowed become confirmations the user can accept, while
 * the rest become field errors or text in result. The collected result text is posted as one
 * global error at the end, and only when it is non-empty.
 */
package com.valdador.util.extension.P9001.faktury;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.search.IndexFilter;
import com.valdador.pwfl.workflow.process.search.SimpleIndexFilter;
import com.valdador.util.extension.P9001.validators.ObjectValidator;
import com.valdador.util.extension.P9001.validators.ObjectValidatorDef;
import com.valdador.util.extension.P9001.validators.ValidatorTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja formularza rejestracji umowy")

public class ValidatorRegistration implements CustomValdadorFormValidator {

	private static Logger log = Logger.getLogger(ValidatorRegistration.class);
	
	/**
	 * Filled once by the static block and handed to ObjectValidator on every validate call. The
	 * two entries differ only in the value given alongside korekta_faktury ("Nie" or "Tak") and in
	 * the field names that follow it.
	 */
	public static List<ObjectValidatorDef> definition = null;
	
    static {
    	
    	// Both rules are bound to this single activity id.
    	String[] activDefIds = { "rozpoczecie_procesu" };   
    	
    	definition = new ArrayList<ObjectValidatorDef>();
    	
    	definition.add(new ObjectValidatorDef("validateNumerFaktury", "box_faktury", activDefIds,"Nie", "korekta_faktury", true, "numer_faktury"));
    	
    	String[] aFieldsReq = {"nuemr_faktury_korygowan", "numer_faktury_korygujac"};
    	definition.add(new ObjectValidatorDef("validateNumerFaktury", "box_faktury", activDefIds,"Tak", "korekta_faktury", true,  aFieldsReq));
    }

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
			
		log.debug("Uruchamiam walidację dla procesu faktur");
				
		
		// Seeds result with the text returned by the requirement check. Later steps concatenate
		// onto it and call isEmpty on it, so it must not be null.
		String result = ObjectValidator.valideateRequirment(definition, customActivityForm, validationErrors);
		
			
		
		// A positive value from compareDateInForm for issue date against receipt date adds an
		// error on the issue-date field. It also replaces result with a generic prompt instead of
		// appending, so earlier text in result is lost.
		if ( ValidatorTools.compareDateInForm("data_wystawienia_dokume", "data_wplyniecia_dokumen" , customActivityForm, validationErrors) > 0)         
		{
			validationErrors.addFormFieldError("data_wystawienia_dokume", "Data wystawienia dokumentu nie może być późniejsza od daty wpłynięcia dokumentu");
			result = "Sprawdź formularz";
		}
		
		// Registration date is compared first here, so a negative value triggers the error, and
		// the error is placed on the receipt-date field rather than the registration field.
		if ( ValidatorTools.compareDateInForm("data_rejestracji", "data_wplyniecia_dokumen" , customActivityForm, validationErrors) < 0)         
		{
			validationErrors.addFormFieldError("data_wplyniecia_dokumen", "Data wpłyięcia dokumentu nie może być późniejsza od daty rejestracji");
			result = "Sprawdź formularz";
		}
			
		// An empty supplier number only asks for confirmation. The variable map must contain
		// numer_kontrahenta, because a missing key gives null and isEmpty then throws
		// NullPointerException.
		String sNrDostawcy = customActivityForm.getVariables().get("numer_kontrahenta");
		if (sNrDostawcy.isEmpty())
			validationErrors.addConfirmation("Numer dostawcy", "Numer dostawcy nie został uzupełniony. Czy chcesz dalej procesować fakturę ?");
		
		

		String sOpisujacyLogin = customActivityForm.getVariables().get("osoba_opisujaca_lista_l");
		String sSymbolOu = customActivityForm.getVariables().get("dzial_symbollista_osob");
		
		sOpisujacyLogin.split(";",-1);
		sSymbolOu.split(";",-1);
		
		boolean isEmpty = true;

		// Only when both person-list fields are empty, this message is appended on a new line to
		// result. It therefore reaches the user through the global error at the end.
		if(sOpisujacyLogin.isEmpty() && sSymbolOu.isEmpty()){
			result= result + System.getProperty("line.separator") + " Lista osób merytorycznych musi zawierać choć jeden uzupełniony wiersz.";
		}
		
		String sNrFaktury = customActivityForm.getVariables().get("numer_faktury");
		String sNumerDostwacy = customActivityForm.getVariables().get("numer_kontrahenta");
			
		List<IndexFilter> filters = new ArrayList<IndexFilter>();
		
		// first day of the first week of the current year
		Calendar cal = Calendar.getInstance();
		// DAY_OF_WEEK 1 is Calendar.SUNDAY, and the time of day stays at the current time.
		// Depending on the locale's week rules, week 1 can begin in the previous December.
		cal.set(Calendar.WEEK_OF_YEAR, 1);
		cal.set(Calendar.DAY_OF_WEEK, 1);
		
		// Matches processes of this form's definition that are already in status zarejestrowana,
		// have the same invoice and supplier numbers, and were registered strictly after the
		// cutoff (GT).
		filters.add( new SimpleIndexFilter("status_faktury_w_proces", "zarejestrowana"));
		filters.add( new SimpleIndexFilter("numer_faktury",sNrFaktury));
		filters.add( new SimpleIndexFilter("numer_kontrahenta", sNumerDostwacy));
		filters.add( new SimpleIndexFilter("data_rejestracji", cal.getTime(),FilterOperator.GT));
		
		ProcessFinder processFinder = FinderFactory.getProcessFinder();
		List<Process> processWithTheSameNoList = processFinder.findByIndexes(customActivityForm.getProcessDefId(), filters);		
		// Any hit here only produces a confirmation. The blocking duplicate message comes from the
		// separate NIP-based lookup near the end.
		if (processWithTheSameNoList != null && processWithTheSameNoList.size() > 0)
			validationErrors.addConfirmation("Wykryto duplikat", "Znaleziono faktury zarejestrowane w tym roku dla tego dostawcy o tym samym numerze. Czy chcesz procesować fakturę ?");
		
		String sNipKontrahenta =  customActivityForm.getVariables().get("nip_kontrahenta");
		String sNipPierwotny =customActivityForm.getVariables().get("nip_dostawcy_faktura_pi");
		String sKorektaFaktury = customActivityForm.getVariables().get("korekta_faktury");
		
		// For corrections only, differing trimmed NIPs of the current and the original supplier
		// ask for confirmation. The equals on the NIPs is evaluated first, so both NIP values must
		// be present even when the invoice is not a correction.
		if ((!sNipKontrahenta.trim().equals(sNipPierwotny.trim())) && (sKorektaFaktury.equals("Tak")))
			validationErrors.addConfirmation("Zmieniono dostawcę", "Dokument pierwotny został zarejestrowany na innego dostawcę niż dokument korygujący. Czy chcesz procesować fakturę ?");

		
		
		// Both amounts are parsed up front so that each unparsable value gets its own field error.
		// A null result then skips the zero test below.
		Double kwotaNetto = parseKwota(customActivityForm, validationErrors, "kwota_netto");
		Double kwotaBrutto = parseKwota(customActivityForm, validationErrors, "kwota_brutto");

		// A gross amount of exactly 0.0 is allowed only when korekta_faktury is Tak, compared here
		// ignoring case. For example, "0,00" parses to 0.0 and, for a non-correction, adds the
		// field error.
		if ( !sKorektaFaktury.equalsIgnoreCase("Tak")  && (kwotaBrutto != null && kwotaBrutto.equals(0.0))){
			validationErrors.addFormFieldError("kwota_brutto", "Kwota brutto może mieć wartość 0 tylko dla korekty");
		}
		
			
			// The duplicate message is appended to result without any separator.
			String duplicateError = getErrorMessageIfExistDuplicate(customActivityForm);
			if(!duplicateError.isEmpty()){
				result += duplicateError;
			}
		// All messages collected in result are posted together as a single global error.
		if (!result.isEmpty()){
			validationErrors.addGlobalError(result);
		}
		
	}
	
	/**
	 * Trims the value, turns a decimal comma into a dot and parses it, so " 1234,50 " gives
	 * 1234.5. On NumberFormatException it records a field error and returns null. A value with a
	 * space as thousands separator, such as "1 234,50", fails to parse.
	 */
	private Double parseKwota(CustomActivityForm customActivityForm, ValidationErrors validationErrors, String fieldName) {
		String sKwota = customActivityForm.getVariables().get(fieldName);
		try {
			return Double.valueOf(sKwota.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			validationErrors.addFormFieldError(fieldName, "Nieprawidłowa wartość kwoty");
			return null;
		}
	}

	/**
	 * Builds a message naming only the first duplicate's identyfikator_faktury, or returns an
	 * empty string when the list is empty.
	 */
	private String getErrorMessageIfExistDuplicate(CustomActivityForm customActivityForm) {
		List<String> duplicateIds = checkInvoiceDuplicate(customActivityForm);
		String result = "";
		if(duplicateIds.size() > 0){
			result = "W systemie znaleziono fakturę o Identyfikatorze faktury " + duplicateIds.get(0) + " dla wybranego dostawcy o takim samym numerze faktury. Wróć do formularza i zmień dane faktury lub anuluj rejestrację";
		}
		return result;
	}

	/**
	 * Searches box_faktury processes by invoice number and supplier NIP, loads each hit's context,
	 * and keeps the identyfikator_faktury of every match that is neither this process nor
	 * cancelled. The list follows the finder's order and is empty when nothing qualifies.
	 */
	private List<String> checkInvoiceDuplicate(CustomActivityForm customActivityForm) {
		Map<String, String> formData = customActivityForm.getVariables();
		ProcessFinder processFinder = FinderFactory.getProcessFinder();
		
		Map<String,Object> mIndexes = new HashMap<String, Object>();
		
		String sKorektaFaktury =  formData.get("korekta_faktury");
		String sNumerFaktury;
		// When korekta_faktury is exactly "Tak" (case-sensitive), the correcting invoice number is
		// searched instead of numer_faktury.
		sNumerFaktury = !(sKorektaFaktury.equals("Tak")) ? formData.get("numer_faktury") : formData.get("numer_faktury_korygujac");
		
		mIndexes.put("numer_faktury", sNumerFaktury);
		mIndexes.put("nip_kontrahenta", formData.get("nip_kontrahenta"));
		
		List<Process> findProcesses = processFinder.findByIndexes("box_faktury", mIndexes);
		
		String sProcessId = customActivityForm.getProcessId();
		
		List<String> processesDuplicateIdentyfikators = new ArrayList<String>();
		ProcessService processService = ServiceFactory.getProcessService();
		for ( Process process : findProcesses ) {
			String sProcessIdFormFindProcess = process.getProcessId();
			Map<String, Object> contextMapFindProcess = processService.getProcessContext(sProcessIdFormFindProcess);	
			
			boolean isNotCanceled = checkInviocIsNotCancel(contextMapFindProcess);
			// Comparing process ids keeps the form's own process from counting as a duplicate of
			// itself.
			if(!sProcessIdFormFindProcess.equals(sProcessId) && isNotCanceled)
				processesDuplicateIdentyfikators.add((String)contextMapFindProcess.get("identyfikator_faktury"));			
		}
		
		return processesDuplicateIdentyfikators;
	}

	/**
	 * A process counts as cancelled only when its status equals anulowana ignoring case. A context
	 * without status_faktury_w_proces makes equalsIgnoreCase throw NullPointerException.
	 */
	private boolean checkInviocIsNotCancel(Map<String, Object> contextMapFindProcess) {
		String sProcessStatus = (String) contextMapFindProcess.get("status_faktury_w_proces");
		if(sProcessStatus.equalsIgnoreCase("anulowana")){
			return false;
		}
		return true;
	}

}
