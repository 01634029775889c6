/*
 * Returns the budget data of a fiscal year by finding the process that most recently reached the
 * zakonczenie_procesu activity for that year and returning its process context. When no such
 * process exists it returns a fixed default holding konto and mpk lists.
 */
package com.valdador.pwfl.tools;

import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/tools/budget")
public class Budget {

	public static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(Budget.class);

	@ResponseBody
	@RequestMapping(value = "getBudget", method = RequestMethod.GET)
	public Map<String, Object> getBudget(String sRokFiskalny) {
		log.debug("Wykonuję zwrócenie roku budzetowego");

		ActivityFinder activityFinder = FinderFactory.getActivityFinder();
		DetachedCriteria dc = DetachedCriteria.forClass(Activity.class);
		dc.add(Restrictions.eq("activityDefinitionId", "zakonczenie_procesu"));
		// Every end activity is loaded and each one's process context is read, so the cost grows
		// with the number of finished processes.
		List<Activity> endActivities = activityFinder.findByCriteria(dc);
		Activity searchActivity = null;
		ProcessService processService = ServiceFactory.getProcessService();
		for (Activity activity : endActivities) {
			String histRokFiskalny = (String) processService.getProcessContext(activity.getProcessId()).get("rok_fiskalny");
			if (histRokFiskalny != null) {
				// A null sRokFiskalny never matches here, so it falls through to the default.
				if (histRokFiskalny.equals(sRokFiskalny)) {
					log.debug(activity.getCreatedTime());
					// Keeps the most recently created match; on equal created times the one found
					// first stays, since before is strict. E.g. matches created at 10:00 and 12:00
					// for the requested year pick the 12:00 one.
					if (searchActivity == null || searchActivity.getCreatedTime().before(activity.getCreatedTime())) {
						searchActivity = activity;
					}
				}
			}
		}
		Map<String, Object> result = null;
		if (searchActivity == null) {
			result = new HashMap<>();
			// Each default list holds sixteen semicolon-separated entries.
			result.put("konto",
					"401 Usługi IT;402 Zaopatrzenie;403 Marketing i reklama;404 Pozostałe;401 Usługi IT;402 Zaopatrzenie;403 Marketing i reklama;404 Pozostałe;401 Usługi IT;402 Zaopatrzenie;403 Marketing i reklama;404 Pozostałe;401 Usługi IT;402 Zaopatrzenie;403 Marketing i reklama;404 Pozostałe");
			result.put("mpk",
					"501 Dział wsparcia;501 Dział wsparcia;501 Dział wsparcia;501 Dział wsparcia;502 Księgowość;502 Księgowość;502 Księgowość;502 Księgowość;503 Dział planowania produkcji;503 Dział planowania produkcji;503 Dział planowania produkcji;503 Dział planowania produkcji;504 Dział marketingu;504 Dział marketingu;504 Dział marketingu;504 Dział marketingu");
		} else {
			log.debug("Pobieram dane dla processId: " + searchActivity.getProcessId() + ", "
					+ searchActivity.getActivityId());
			// The whole process context map is returned, so keys other than konto and mpk reach
			// the client too.
			result = processService.getProcessContext(searchActivity.getProcessId());
		}
		return result;
	}
}
