/*
 * Form validator for contract registration. It first checks required fields against the static
 * definition list through ObjectValidator. It then checks date order: the conclusion date must not
 * be after registration, the validity start must not be before conclusion, and for fixed-term
 * contracts the validity end must not be before the start. For a document of type umowa it also
 * searches box_umowy for an already registered contract with the same number and counterparty.
 * Messages go into sDefId, each later one replacing the earlier, and only the last non-empty one
 * is added as a global error.
 */
package com.valdador.util.extension.procesumow;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.util.extension.validators.ObjectValidator;
import com.valdador.util.extension.validators.ObjectValidatorDef;
import com.valdador.util.extension.validators.ValidatorTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja formularza rejestracji umowy")
public class Validator implements CustomValdadorFormValidator {

    private static Logger log = Logger.getLogger(Validator.class);
    
    public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors, CustomParameter... customParameters) {

        log.debug("Uruchamiam walidację dla procesu umów");

        Map<String, String> formValues = customActivityForm.getVariables();      
        String sSposobZamknieciaUmowy = formValues.get("sposob_zamkniecia_umowy");
        String sDefId = "";
        
        // The returned string seeds sDefId. A non-empty value becomes the global error unless a
        // later check replaces it.
        sDefId = ObjectValidator.valideateRequirment(definition, customActivityForm, validationErrors);
        
        int compareResult = 0;

        compareResult = ValidatorTools.compareDateInForm("data_zawarcia", "data_rejestracji", customActivityForm, validationErrors);
        // A positive result means data_zawarcia falls after data_rejestracji.
        if(compareResult > 0) {
     	   validationErrors.addFormFieldError("data_zawarcia", "Data zawarcia nie może być późniejsza od daty rejestracji");
            sDefId = "Sprawdź formularz";
        }
        
        //Sprawdzenie poprawności daty -> data_obowiazywania_od nie może być wcześniejsza niż data_zawarcia
        compareResult = ValidatorTools.compareDateInForm("data_obowiazywania_od", "data_zawarcia", customActivityForm, validationErrors);
        if(compareResult < 0) {
     	   validationErrors.addFormFieldError("data_obowiazywania_od", "Data obowiązywania od nie może być wcześniejsza od daty zawarcia");
            sDefId = "Sprawdź formularz";
        }
        
        // The end date is checked only for fixed-term contracts, matched by exact string.
        if(sSposobZamknieciaUmowy.equals("z określonym terminem")){        	
             
            //walidacja data_obowiazywania_do tylko gdy spełnia wymagania definicji validateSposobZamkniecia
            if(ObjectValidator.valideateRequirment(definition,  customActivityForm, validationErrors, "validateSposobZamkniecia"))
            {
            	compareResult = ValidatorTools.compareDateInForm("data_obowiazywania_do", "data_obowiazywania_od", customActivityForm, validationErrors);
                if(compareResult < 0) {
             	   validationErrors.addFormFieldError("data_obowiazywania_do", "Data obowiązywania do nie może być wcześniejsza od daty obowązywania od");
                    sDefId = "Sprawdź formularz";
                }
            }
        }
                
        String sKontrahent;
		String sNrUmowy;
		String sRodzajDokumentu;
				
		sKontrahent = formValues.get("kontrahent");
		sNrUmowy = formValues.get("numer_umowy");
		sRodzajDokumentu = formValues.get("rodzaj_dokumentu");       		

		// The duplicate search applies only to umowa. numer_umowy and kontrahent are trimmed so
		// stray spaces do not hide a match. Only processes whose status_umowy_w_procesie is
		// zarejestrowana w systemie count.
		if(sRodzajDokumentu.equals("umowa")){
			ProcessFinder processFinder = FinderFactory.getProcessFinder();
	        Map<String, Object> indexes = new HashMap<>();
	        indexes.put("numer_umowy", sNrUmowy.trim());
	        indexes.put("rodzaj_dokumentu", "umowa");
	        indexes.put("kontrahent", sKontrahent.trim());
	        indexes.put("status_umowy_w_procesie", "zarejestrowana w systemie");
	        List<com.valdador.pwfl.workflow.process.Process> procesess = processFinder.findByIndexes("box_umowy", indexes);
			if(procesess.size() > 0){
				// This message replaces any earlier one in sDefId.
				sDefId = "Dla kontrahenta " + sKontrahent + " w systemie jest już zarejestrowana umowa o numerze " + sNrUmowy;
			}				   
		}	
			

        if(!sDefId.isEmpty()){
            validationErrors.addGlobalError(sDefId);
        }

    }
    
    /**
     * Built once in the static block and shared by all instances. Each entry passes, in order, a
     * rule name, box_umowy, the activity ids, a value, a form field name, a boolean and one or
     * more field names.
     */
    public static List<ObjectValidatorDef> definition = null;
    
    static {
    	// Every definition applies to the same two activity ids.
    	String[] activDefIds = {"rejestracja_umowy", "zmiana_danych_rejestrac"};
    	
    	definition = new ArrayList<>();
    	definition.add(new ObjectValidatorDef(
    							"validateNumerUmowy",
    							"box_umowy",
    							activDefIds,
    							"umowa",
    							"rodzaj_dokumentu",
    							true, "numer_umowy"
    							)
    	);
		String aFieldsReq[] = {"numer_aneksu", "numer_umowy_pierwotnej"};

    	definition.add(new ObjectValidatorDef(
						"validateAneks",
						"box_umowy",
						activDefIds,
						"aneks",
						"rodzaj_dokumentu",
						true, aFieldsReq
						)
		);		
		definition.add(new ObjectValidatorDef(
						"validateZalacznik",
						"box_umowy",
						activDefIds,
						"załącznik",
						"rodzaj_dokumentu",
						true, "numer_umowy_pierwotnej"
						)
		);    	
		// Unlike the three rodzaj_dokumentu entries, this one tests sposob_zamkniecia_umowy
		// against bezterminowo with the flag set to false. Its name is the one passed at the
		// end-date check.
		definition.add(new ObjectValidatorDef(
						"validateSposobZamkniecia",
						"box_umowy",
						activDefIds,
						"bezterminowo",
						"sposob_zamkniecia_umowy",
						false, "data_obowiazywania_do"
						)
		);    	
    }    
}
