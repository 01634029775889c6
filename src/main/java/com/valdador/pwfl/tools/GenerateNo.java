/*
 * Handles a POST that builds a correspondence number from a department symbol, a file-list symbol,
 * the current year and a zero-padded counter, and returns it under the key response.
 */
package com.valdador.pwfl.tools;

import java.util.HashMap;
import java.util.Map;

import org.jfree.util.Log;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/tools/generateno")
public class GenerateNo {
	
	@ResponseBody
	@RequestMapping(value = "generateno", method = RequestMethod.POST)
	public Map<String, String> addContractorWSB(String sSymbolDzialu, String sWykazAkt, String sProcessDefId) {
		Map<String, String> result = new HashMap<String, String>();
		try {
			NextProcessIdTools nextProcessIdTools = new NextProcessIdTools();
			
			// The counter is keyed on the two symbols joined together plus the fixed id box_kor,
			// so KW and KP numbers draw from one shared sequence per year.
			int nextValue = nextProcessIdTools.generateNextNumberBySymbol(sSymbolDzialu + sWykazAkt, "box_kor");
			String sResult;
			String sPrefix = sProcessDefId.equals("box_kor_wyc") ? "KW" : "KP";
			// Example: department AB, list 12 and counter 7 give KP/AB/12/, then the current year,
			// then /00007.
			sResult = sPrefix+"/"+sSymbolDzialu+"/"+sWykazAkt+"/"+nextProcessIdTools.getCurrentYear()+"/"+NextProcessIdTools.addZeroInString(String.valueOf(nextValue), 5);
			result.put("response", sResult);
			return result;
		} catch (Exception ex) {
			// Any failure, including a null sProcessDefId, yields response fail rather than an
			// error status.
			Log.error( "Nie powiodło się generowanie nueru " + ex.getMessage(), ex);
			result.put("response", "fail");
			return result;
		}
	}
}
