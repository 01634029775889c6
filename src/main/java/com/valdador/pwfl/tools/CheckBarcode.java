/*
 * Handles a POST to /tools/checkNo. It reads the process's numer_kodu_kreskowego variable and asks
 * ClientTools for a message about other records that carry the same barcode, choosing the
 * ClientTools call by the process definition id.
 */
package com.valdador.pwfl.tools;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.util.extension.P9001.tools.ClientTools;

import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/tools")
public class CheckBarcode {
	
	@ResponseBody
	@RequestMapping(value="checkNo", method = RequestMethod.POST)
	      public String check(String sProcessId, String sActivityId, String sProcDefId) {
		String result = "";
		ProcessService processService = ServiceFactory.getProcessService();
		Map<String, Object> mProcessMap = processService.getProcessContext(sProcessId);
		final String sBarcode = (String) mProcessMap.get("numer_kodu_kreskowego");		
		if(sProcDefId.equals("box_kor_prz"))
			result = ClientTools.getMessageAboutTheSameCodeMailIncoming(sProcessId, sBarcode);
		else if (sProcDefId.equals("box_umowy"))
			result = ClientTools.getMessageAboutTheSameCodeAgrement(sProcessId, sBarcode);
		else if (sProcDefId.equals("box_faktury"))
			result = ClientTools.getMessageAboutTheSameCodeInvoice(sProcessId, sBarcode);
		
		return result;
	}
}
