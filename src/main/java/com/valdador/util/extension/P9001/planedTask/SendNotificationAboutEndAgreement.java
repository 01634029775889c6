/*
 * Finds contract processes whose notification date is today and handles each one. If
 * identyfikator_paczki is empty, the end notice is sent at once; otherwise the context is grouped
 * under that package id. Each group is then passed to sendMessageAboutEndPack. Failures are caught
 * per process and per package, so one failure does not stop the others.
 */
package com.valdador.util.extension.P9001.planedTask;

import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.Tools;
import com.valdador.util.extension.P9001.umowy.ZarejestrowanieUmowyWSystemie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SendNotificationAboutEndAgreement {

	public static Logger log = Logger.getLogger(SendNotificationAboutEndAgreement.class);
	
	/***
	 * Znajdź wszystkie procesy,które zawiera dane.
	 *  - Grupuje umowy po numerze paczki (Jeśli jest/jak nie ma to wysyła)
	 * 	- Wysyłaj maila o zakonczeniu tych umów 	
	 */
	public static void send() {
		ProcessFinder processFinder = FinderFactory.getProcessFinder();
		Map<String, Object> indexes = new HashMap<String, Object>();
		// The only search criterion is today's date, in the form produced by
		// Tools.convertFromDateToString, matched against data_wyslania_powiadomi under
		// "box_umowy".
		indexes.put("data_wyslania_powiadomi", Tools.convertFromDateToString(new Date()));
		log.debug("Rozpoczynam wyszukiwanie procesów z data wysłania powiadomienia na dzisiaj");
		List<com.valdador.pwfl.workflow.process.Process> searchResult = processFinder.findByIndexes("box_umowy", indexes);
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, List<Map<String, Object>>> grupyProcesow = new HashMap<String, List<Map<String, Object>>>();
		for (com.valdador.pwfl.workflow.process.Process process : searchResult){
			try{
				Map<String, Object> processMap = processService.getProcessContext(process.getProcessId());
				String identyfikatorPaczki = (String)processMap.get("identyfikator_paczki");
				// A null identyfikator_paczki throws here and is caught below, so that process
				// gets no notice. The ungrouped branch reloads the context instead of reusing
				// processMap.
				if (!identyfikatorPaczki.isEmpty()){
					List<Map<String, Object>> paczka = grupyProcesow.get(identyfikatorPaczki);
					if (paczka == null){
						paczka = new ArrayList<Map<String,Object>>();
						paczka.add(processMap);
						grupyProcesow.put(identyfikatorPaczki, paczka);
					}else{
						paczka.add(processMap);
					}
				}else{
					sendMessageAboutEnd(processService.getProcessContext(process.getProcessId()));
				}
			}catch(Exception ex){
				log.error("Nie udało się wysłać powiadomienia o umowie dla processId "+process.getProcessId());
				log.error(ex.getMessage());
			}
		}
		// Package ids come from a HashMap, so packages are handled in no fixed order.
		for (String identyfikatorPaczki : grupyProcesow.keySet()){
			try{
				sendMessageAboutEndPack(grupyProcesow.get(identyfikatorPaczki));
			}catch(Exception ex){
				log.error("Nie udało się wysłać powiadomienia o umowach dla numeru paczki "+identyfikatorPaczki);
				log.error(ex.getMessage());
			}
		}
	}
	
	private static void sendMessageAboutEndPack(List<Map<String, Object>> procesMaps){
		for (Map<String, Object> processMap : procesMaps){
			log.debug("Numer umowy: "+processMap.get("numer_umowy"));
		}
		log.debug("");//TODO - skończyć
	}
	
	/**
	 * Splits rejestrujacy_umowe_logi on ';' into recipient logins, so "a;b" gives two recipients.
	 * It then sends template "MailTemplateAboutEnd", and any exception goes back to send().
	 */
	private static void sendMessageAboutEnd(Map<String, Object> mProcessMap) throws Exception{
		String sResult = (String)mProcessMap.get("rejestrujacy_umowe_logi");
		String[] aLogins = sResult.split(";");
		ZarejestrowanieUmowyWSystemie.sendMessage(mProcessMap, "MailTemplateAboutEnd", Arrays.asList(aLogins), "Kończąca się umowa");
	}
}
