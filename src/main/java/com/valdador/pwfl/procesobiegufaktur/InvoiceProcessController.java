/*
 * Serves lookups for an invoice form as request handlers whose maps are returned as the response
 * body: exchange rates and supplier data come from named queries run on an IFS session, while cost
 * centre (MPK), project and approver data come from query text loaded by name through an SQLFinder
 * and filled via SQLBuilder parameters. getDefaultMpk and getProjectBytMpk share the two private
 * project helpers, which first check a given project against department and MPK and otherwise fall
 * back to a project only when exactly one exists. Every handler catches its own exceptions, logs
 * them and returns whatever map it had built so far, which may be null or only partly filled. The
 * logger is the only shared state.
 */
package com.valdador.pwfl.procesobiegufaktur;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.tools.ClientTools;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.util.extension.procesobiegufaktur.automatictasks.WeryfikacjaOrazUzupelnienieDanych;
import com.valdador.util.extension.tools.ClientQueryParam;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.common.Logger;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/invoiceProcess")
public class InvoiceProcessController {
	/**
	 * One logger per controller instance, used by every handler and helper for both debug traces
	 * and caught exceptions.
	 */
	Logger log = Logger.getLogger(InvoiceProcessController.class);
	
	/**
	 * Returns a map with keys exchangeRate and exchangeRateFieldId, or null when the query finds
	 * no row or fails. PLN short-circuits to a fixed rate without opening an IFS session. The
	 * field id is echoed back unchanged so the caller knows which form field the rate belongs to.
	 */
	@RequestMapping("/getExchangeRate")
	public @ResponseBody Map<String, String> getExchangeRate(@RequestParam String ifsCompany, @RequestParam String currency, @RequestParam String exchangeRateDate, @RequestParam String exchangeRateFieldId) {
		Map<String, String> result = null;
		Session sess = null;
		Transaction tx = null;
		try {
			// The comparison ignores case, so "pln" also gets the fixed rate "1,0000", written
			// with a comma decimal separator like the form shows it.
			if(currency.equalsIgnoreCase("PLN")) {
				result = new HashMap<String, String>();
				result.put("exchangeRate", "1,0000");
				result.put("exchangeRateFieldId", exchangeRateFieldId);
					
			} else {						
				List<ClientQueryParam> ifsQueryParams = new ArrayList<ClientQueryParam>();
				ifsQueryParams.add(new ClientQueryParam("firma_ifs", ifsCompany));
				ifsQueryParams.add(new ClientQueryParam("waluta", currency));
				ifsQueryParams.add(new ClientQueryParam("data_wystawienia_faktury", exchangeRateDate));
				List<String> mappings = new ArrayList<String>();
				mappings.add("kurs");
				sess = Tools.getIfsSession();
				// The transaction is opened before the query runs, so that the catch block has
				// something to roll back if the query throws.
				tx = sess.beginTransaction();
			
				List<Map<String, String>> exchangeRates = Tools.getIfsQueryResults(sess, "POF - KURS", ifsQueryParams, mappings);					
				// When several rates match company, currency and date, only the first row's kurs
				// value is used.
				if(exchangeRates != null && exchangeRates.size() > 0) {
					result = new HashMap<String, String>();
					result.put("exchangeRate", exchangeRates.get(0).get("kurs"));
					result.put("exchangeRateFieldId", exchangeRateFieldId);
				}
			}
			
		} catch (Exception e) {
			// Rollback happens only while the transaction is still active; the finally block then
			// closes the session on success and failure alike.
			if(tx != null && tx.isActive())
				tx.rollback();
			log.error(e.getMessage(), e);
		} finally {
			if(sess != null && sess.isOpen())
				sess.close();
		}
		
		return result;
	}

	/**
	 * Takes the first row of the default MPK query for company and user and maps its columns to
	 * English keys, then settles the project. A non-empty projekt that exists for the department
	 * and MPK is kept. Otherwise the MPK's single project is used, or "" when there is none or
	 * more than one. An exception thrown during the project step leaves an already-built map
	 * without a projekt key.
	 */
	@RequestMapping("/getDefaultMpk")
	public @ResponseBody Map<String, String> getDefaultMpk(@RequestParam String ifsCompany, @RequestParam String user, @RequestParam String rowIdx, @RequestParam String projekt) {
		Map<String, String> result = null;
		try {
			SQLFinder sqlFinder = FinderFactory.getSQLFinder();
			String isInvoiceUniqueQuery = ClientTools.getQueryFromDB(sqlFinder, "POF - DOMYŚLNE MPK");
			SQLBuilder getQueryBuilder = new SQLBuilder(isInvoiceUniqueQuery);
			getQueryBuilder.setParameter("firma_ifs", ifsCompany);
			getQueryBuilder.setParameter("uzytkownik", user);
			List<Map<String,Object>> defaultMpk = sqlFinder.find(getQueryBuilder); 
			log.debug("Liczba wyników zapytania: " + defaultMpk.size());
									
			if(defaultMpk != null && defaultMpk.size() > 0) {
				result = new HashMap<String,String>();
				result.put("branch", (String) defaultMpk.get(0).get("oddzial"));
				result.put("section", (String) defaultMpk.get(0).get("dzial"));
				result.put("division", (String) defaultMpk.get(0).get("wydzial"));
				result.put("defaultMpk", (String) defaultMpk.get(0).get("domyslny_mpk"));
				result.put("department", (String) defaultMpk.get(0).get("departament"));
				// Level values go through toString, so numeric columns work as well: a poziom_1 of
				// 2 becomes "2". A missing value becomes "0".
				if(defaultMpk.get(0).get("poziom_1") != null)
					result.put("level1", defaultMpk.get(0).get("poziom_1").toString());
				else
					result.put("level1", "0");
				if(defaultMpk.get(0).get("poziom_2") != null)
					result.put("level2", defaultMpk.get(0).get("poziom_2").toString());
				else
					result.put("level2", "0");
				// rowIdx is echoed back so the caller can tell which invoice row the answer is
				// for.
				result.put("rowIdx", rowIdx);
				
			}
			
			if(result != null) {
				//WERYFIKACJA LUB POBRANIE PROJEKTU DLA MPK
				log.debug("WERYFIKACJA LUB POBRANIE PROJEKTU DLA MPK= "+ result.get("defaultMpk"));
				// A null or empty projekt skips verification and goes straight to the default
				// lookup below.
				if(projekt != null && !projekt.equals("")) {
					log.debug("Sprawdzenie czy wczesniej wprowadzony Projekt (" + projekt +  ") istnieje w bazie dla podanego MPKu");
					if( isProjectExistInDb(sqlFinder, result.get("department"), result.get("defaultMpk"), projekt) ) {
						log.debug("W bazie ISTNIEJE Projekt o podanej nazwie");
						result.put("projekt", projekt);
					} else
						log.debug("W bazie NIE ISTNIEJE Projekt o podanej nazwie.");
				}
				// Reached both when no project was passed and when the passed one was not found
				// for this department and MPK.
				if(!result.containsKey("projekt")) {
					log.debug("2. Pobranie domyślnego projektu dla MPK");
					String defaultProject = getDefaultProjectByMpk(sqlFinder, result.get("department"), result.get("defaultMpk"));
					if(defaultProject != null) {
						log.debug("W bazie ISTNIEJE tylko JEDEN PROEJEKT dla wybranego MPKu: " + defaultProject);
						result.put("projekt", defaultProject);
					}
					else {
						log.debug("W bazie NIE ISTNIEJE tylko jeden projekt. Przypisujemy wartość pustą.");
						// An empty string, rather than a missing key, tells the caller to clear
						// the project field; after this block the key is always present.
						result.put("projekt", "");
					}
					
				}
			}
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Any returned row counts as existence. Exceptions are not caught here; they reach the calling
	 * handler's catch block.
	 */
	private boolean isProjectExistInDb(SQLFinder sqlFinder, String departament, String mpk, String projekt) throws Exception {
		
		String projektQuery = ClientTools.getQueryFromDB(sqlFinder, "POF - PROJEKT WERYFIKACJA CZY ISTNIEJE");
		SQLBuilder getQueryProjektBuilder = new SQLBuilder(projektQuery);
		getQueryProjektBuilder.setParameter("departament", departament);
		getQueryProjektBuilder.setParameter("mpk", mpk);
		getQueryProjektBuilder.setParameter("projekt", projekt);
		List<Map<String,Object>> projektResult = sqlFinder.find(getQueryProjektBuilder);
		return projektResult.size() > 0;

	}
	
	/**
	 * Returns the project name only when the query yields exactly one row. With zero rows, or with
	 * two or more rows such as three projects on one MPK, it returns null. The filter "%" and the
	 * item bounds 0 to 10 are fixed.
	 */
	private String getDefaultProjectByMpk(SQLFinder sqlFinder, String departament, String mpk) throws Exception{
		
		String project = null;
		String projektQuery = ClientTools.getQueryFromDB(sqlFinder, "POF - PROJEKT");
		SQLBuilder getQueryProjektBuilder = new SQLBuilder(projektQuery);
		getQueryProjektBuilder.setParameter("departament", departament);
		getQueryProjektBuilder.setParameter("mpk", mpk);
		getQueryProjektBuilder.setParameter("filtr", "%");
		getQueryProjektBuilder.setParameter("first_item", 0);
		getQueryProjektBuilder.setParameter("last_item", 10);
		List<Map<String,Object>> projektResult = sqlFinder.find(getQueryProjektBuilder);
		if(projektResult.size() == 1)
			project = (String) projektResult.get(0).get("projekt");
		
		return project;
		
	}
	
	/**
	 * The map is pre-filled with the incoming project, so if the lookup throws, the caller gets
	 * its own value back unchanged. A project that is not found is replaced by the MPK's single
	 * project, or by "" when there is none or more than one.
	 */
	@RequestMapping("/getProjectBytMpk")
	public @ResponseBody Map<String, String> getProjectBytMpk(@RequestParam String departament, @RequestParam String mpk, @RequestParam String project, @RequestParam String rowIdx) {
		Map<String, String> result = new HashMap<String,String>();
		result.put("rowIdx", rowIdx);
		result.put("projekt", project);
		try {
			SQLFinder sqlFinder = FinderFactory.getSQLFinder();
			if( isProjectExistInDb(sqlFinder, departament, mpk, project) ){
				log.debug("W bazie ISTNIEJE Projekt o podanej nazwie. Niczego nie zmieniamy.");
				result.put("projekt", project);
			}else{
				String defaultProject = getDefaultProjectByMpk(sqlFinder, departament, mpk);
				if(defaultProject != null) {
					log.debug("W bazie ISTNIEJE tylko JEDEN PROEJEKT dla wybranego MPKu: " + defaultProject);
					result.put("projekt", defaultProject);
				}
				else {
					log.debug("W bazie NIE ISTNIEJE tylko jeden projekt. Przypisujemy wartość pustą.");
					result.put("projekt", "");
				}
				
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Resolves MPK and department from company, branch, section and division using the first
	 * matching row. Missing level values become "0", as in getDefaultMpk. The result is null when
	 * nothing matches or the query fails.
	 */
	@RequestMapping("/getMpkByDivision")
	public @ResponseBody Map<String, String> getMpkByDivision(@RequestParam String ifsCompany, @RequestParam String branch, @RequestParam String section, @RequestParam String division, @RequestParam String rowIdx) {
		Map<String, String> result = null;
		try {
			SQLFinder sqlFinder = FinderFactory.getSQLFinder();
			String isInvoiceUniqueQuery = ClientTools.getQueryFromDB(sqlFinder, "POF - MPK PO ODDZIAŁ, DZIAŁ, WYDZIAŁ");
			SQLBuilder getQueryBuilder = new SQLBuilder(isInvoiceUniqueQuery);
			getQueryBuilder.setParameter("firma_ifs", ifsCompany);
			getQueryBuilder.setParameter("oddzial", branch);
			getQueryBuilder.setParameter("dzial", section);
			getQueryBuilder.setParameter("wydzial", division);
			List<Map<String,Object>> mpk = sqlFinder.find(getQueryBuilder); 
			log.debug("Liczba wyników zapytania: " + mpk.size());
									
			if(mpk != null && mpk.size() > 0) {
				result = new HashMap<String,String>();
				result.put("mpk", (String) mpk.get(0).get("mpk"));
				result.put("department", (String) mpk.get(0).get("departament"));

				if(mpk.get(0).get("poziom_1") != null)
					result.put("level1", mpk.get(0).get("poziom_1").toString());
				else
					result.put("level1", "0");
				if(mpk.get(0).get("poziom_2") != null)
					result.put("level2", mpk.get(0).get("poziom_2").toString());
				else
					result.put("level2", "0");
				result.put("rowIdx", rowIdx);				
			}
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Builds keys akceptujacy1 to akceptujacyN, where N is maxPoziomAkceptacji; each key holds the
	 * single approver found for level "P" + i, or "". For example, N = 3 yields three keys, and N
	 * = 0 yields an empty map. If a query fails partway through, the levels filled so far are
	 * returned.
	 */
	@RequestMapping("/getDefaultAcceptance")
	public @ResponseBody Map<String, String> getDefaultAcceptance(@RequestParam String rodzajFaktury, @RequestParam String departament, @RequestParam String mpk, @RequestParam String wartosc, @RequestParam String maxPoziomAkceptacji) {
		log.debug("Pobranie domyslnych akceptujacych");
		Map<String, String> result = new HashMap<String, String>();
		// The parse happens before the try, so a non-numeric maxPoziomAkceptacji throws
		// NumberFormatException out of the handler instead of being logged.
		int iMaxPoziomAkceptacji = Integer.valueOf(maxPoziomAkceptacji);
		try {
			SQLFinder sqlFinder = FinderFactory.getSQLFinder();
			String isInvoiceUniqueQuery = ClientTools.getQueryFromDB(sqlFinder, "POF - AKCEPTUJĄCY");
			SQLBuilder getQueryBuilder = new SQLBuilder(isInvoiceUniqueQuery);
	    	
	    	// One builder is reused for every level; all parameters are set again on each pass,
	    	// and only poziom changes between passes.
	    	for(int i=1;i<=iMaxPoziomAkceptacji;++i) {
				getQueryBuilder.setParameter("rodzaj_dokumentu", rodzajFaktury);
				getQueryBuilder.setParameter("departament", departament);
				getQueryBuilder.setParameter("mpk", mpk);
				getQueryBuilder.setParameter("wartosc_netto", wartosc);
				getQueryBuilder.setParameter("poziom", "P" + i);
				getQueryBuilder.setParameter("filtr", "%");
				getQueryBuilder.setParameter("first_item", "1");
				getQueryBuilder.setParameter("last_item", "20"); 
				List<Map<String,Object>> queryResult = sqlFinder.find(getQueryBuilder);
				// An approver is filled in only when exactly one row matches. Zero or several
				// candidates leave the level empty for the user to choose.
				if(queryResult != null && queryResult.size() == 1) {
					log.debug("Znaleziono 1 akceptujacego: " + queryResult.get(0).get("akceptujacy"));
					result.put(("akceptujacy" + i), (String) queryResult.get(0).get("akceptujacy"));
				} else
					result.put(("akceptujacy" + i), "");
	    	}
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return result;
	}
	
	@RequestMapping("/getDataByNip")
	public @ResponseBody Map<String, String> getDataByNip(@RequestParam String firmaIfs, @RequestParam String nip, @RequestParam String metodaPlatnosci, String idDostawcy) {
		Map<String, String> result = new HashMap<String, String>();
		try {			
			if(idDostawcy != null && !idDostawcy.equals("")) {				
				log.debug("Pobranie danych o dostawcy po Id dostawcy");
				Boolean supplierResult = getDataByIdDostawcy(result, firmaIfs, idDostawcy, metodaPlatnosci);
				if(supplierResult == null)
					log.debug("W IFS nie istnieje kontrahent o podanym id :"  + idDostawcy + " dla firmy IFS: " + firmaIfs);
				else if(supplierResult == false)
					log.debug("W IFS istnieje więcej niż jeden kontrahent o id: " + idDostawcy + " dla firmy IFS: " + firmaIfs);
				else if(supplierResult)
					log.debug("Dostawca występuje w IFS jeden raz. Id: "  + idDostawcy + ", firma IFS: " + firmaIfs);
			} else {
				log.debug("Pobranie danych o dostawcy po NIP");
				// Lower-casing makes the "pl" prefix test below independent of case, so
				// "PL1234567890" becomes "pl1234567890".
				nip = nip.toLowerCase();				
				Boolean supplierResult = WeryfikacjaOrazUzupelnienieDanych.checkSupplier(result, firmaIfs, nip, metodaPlatnosci);
				if(supplierResult == null)
					log.debug("W IFS nie istnieje kontrahent o NIP: " + nip + " dla firmy IFS: " + firmaIfs);
				else if(supplierResult == false)
					log.debug("W IFS istnieje więcej niż jeden kontrahent o NIP: " + nip + " dla firmy IFS: " + firmaIfs);
				else if(supplierResult)
					log.debug("Dostawca występuje w IFS jeden raz. NIP: "  + nip + ", firma IFS: " + firmaIfs);
				
				// The retry runs only when no supplier was found at all. A false result, meaning
				// several matches, is not retried with the other NIP form.
				if(supplierResult == null) {
					if( !nip.startsWith("pl") ) {
						// An unprefixed NIP such as 1234567890 is retried as pl1234567890.
						nip = "pl" + nip;
						log.debug("Sprawdzenie czy W IFS nie istnieje kontrahent o NIP: " + nip + " dla firmy IFS: " + firmaIfs);
						supplierResult = WeryfikacjaOrazUzupelnienieDanych.checkSupplier(result, firmaIfs, nip, metodaPlatnosci);
						if(supplierResult == null)
							log.debug("W IFS nie istnieje kontrahent o NIP: " + nip + " dla firmy IFS: " + firmaIfs);
						else if(supplierResult == false)
							log.debug("W IFS istnieje więcej niż jeden kontrahent o NIP: " + nip + " dla firmy IFS: " + firmaIfs);
						else if(supplierResult)
							log.debug("Dostawca występuje w IFS jeden raz. NIP: "  + nip + ", firma IFS: " + firmaIfs);
					} else {
						// String.replace strips each occurrence of "pl"; for a prefixed NIP such
						// as pl1234567890, this leaves 1234567890 for the second lookup.
						nip = nip.replace("pl", "");
						log.debug("Sprawdzenie czy W IFS nie istnieje kontrahent o NIP:" + nip + " dla firmy IFS: " + firmaIfs);
						supplierResult = WeryfikacjaOrazUzupelnienieDanych.checkSupplier(result, firmaIfs, nip, metodaPlatnosci);
						if(supplierResult == null)
							log.debug("W IFS nie istnieje kontrahent o NIP: " + nip + " dla firmy IFS: " + firmaIfs);
						else if(supplierResult == false)
							log.debug("W IFS istnieje więcej niż jeden kontrahent o NIP: " + nip + " dla firmy IFS: " + firmaIfs);
						else if(supplierResult)
							log.debug("Dostawca występuje w IFS jeden raz. NIP: "  + nip + ", firma IFS: " + firmaIfs);
					}
				}
			}		
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return result;
	}
	
	/**
	 * Fills the caller's map from the single IFS row matching company and lower-cased supplier id.
	 * It returns true for one match, false for several, and null for none. An exception also
	 * yields null, so callers cannot tell a failure from a missing supplier.
	 */
	private Boolean getDataByIdDostawcy(Map<String, String> supplierDetails, String firmaIfs, String idDostawcy, String metodaPlatnosci) {
		Session sess = null;
		Transaction tx = null;
		try {
			sess = Tools.getIfsSession();
			tx = sess.beginTransaction();
			
			List<ClientQueryParam> ifsQueryParams = new ArrayList<ClientQueryParam>();
			ifsQueryParams.add(new ClientQueryParam("firma_ifs", firmaIfs));
			ifsQueryParams.add(new ClientQueryParam("id_dostawcy", idDostawcy.toLowerCase()));
			List<String> mappings = new ArrayList<String>();
			mappings.add("nip");
			mappings.add("id_dostawcy");
			mappings.add("dostawca");
			mappings.add("kraj");
			mappings.add("miasto");
			mappings.add("adres_dostawcy");
			mappings.add("warunek_platnosci");
			mappings.add("id_autoryzatora");
		
			List<Map<String, String>> queryResult = Tools.getIfsQueryResults(sess, "POF - POBRANIE DANYCH PO ID DOSTAWCY", ifsQueryParams, mappings);
			if(queryResult.size() == 1) {
				log.debug("Dostawca " + idDostawcy +  " występuje w IFS w spolce: " + firmaIfs);			
				// Every mapped column of the row is copied under its own key, overwriting any
				// value already in the caller's map.
				for(String resultKey : queryResult.get(0).keySet())
					supplierDetails.put(resultKey, queryResult.get(0).get(resultKey));	
				
				// Card (KARTA) and cash (GOTOWKA) payments force the payment term
				// warunek_platnosci to "0", whatever IFS holds for the supplier.
				if(metodaPlatnosci.equalsIgnoreCase("KARTA") || metodaPlatnosci.equalsIgnoreCase("GOTOWKA"))
					supplierDetails.put("warunek_platnosci", "0");
				
				return true;
			} else if (queryResult.size() > 1) {
				log.debug("id_dostawcy występuje więcej niż jeden raz w IFS.");
				return false;
			} else
				log.debug("Brak danych związanych z wprowdzonym id_dostawcy");
			
		} catch (Exception e) {
			if(tx != null && tx.isActive())
				tx.rollback();
			log.error(e.getMessage(), e);
		} finally {
			if(sess != null && sess.isOpen())
				sess.close();
		}
		
		// Reached after both the no-row branch and a caught exception.
		return null;
	}
}
