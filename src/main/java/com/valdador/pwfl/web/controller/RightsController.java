/*
 * Reports, for one user or group, which document classes, archive links and workflow processes it
 * holds item-level rights on, as localized names grouped by section. The single GET endpoint opens
 * a transaction on the Hibernate manager and reads right hierarchies for fixed level prefixes
 * through the current session. It hands each non-empty list to a helper that takes the item id
 * from the end of each right's level string and turns it into a display name. Sections with no
 * rights are left out, so an empty response means no such rights were found.
 */
package com.valdador.pwfl.web.controller;

import com.talrarex.database.authorization.Right;
import com.talrarex.database.authorization.RightsManager;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.Link;
import com.valdador.pwfl.archive.LinkService;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/rights")
public class RightsController {
	
	@Autowired
	DocumentClassService dcs;
	
	@Autowired
	LinkService ls;
	
	@Autowired
	ProcessService ps;
	
	/**
	 * Supplies both the transaction template and the session factory whose current session the
	 * rights queries read through.
	 */
	@Autowired
	HibernateTransactionManager htm;
	
	@ResponseBody
    @RequestMapping(method = RequestMethod.GET, value="partial")
	public List<PartialRightDto> checkPartialRights(@RequestParam final String resourceName,@RequestParam final Boolean isGroup) {
		// Running the callback in a template transaction binds a session to the thread, which
		// getCurrentSession needs in order to return one.
		TransactionTemplate tt = new TransactionTemplate(htm);
		return tt.execute(new TransactionCallback<List<PartialRightDto>>() {
			@Override
			public List<PartialRightDto> doInTransaction(TransactionStatus status) {
				Session session = htm.getSessionFactory().getCurrentSession();
				// Each prefix narrows the hierarchy to one area; the helpers below expect
				// docclasses and links levels to split into four dot-separated parts, with the
				// item id last.
				List<Right> dcRights = RightsManager.getRightHierarchy(session, resourceName, isGroup, "system.archive.docclasses.");
				List<Right> linksRights = RightsManager.getRightHierarchy(session, resourceName, isGroup, "system.archive.links.");
				// Process rights are merged from four action prefixes, so one process can appear
				// several times; getProcessesName collapses these by process definition id.
				List<Right> processesRights = new ArrayList<Right>();
				processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup, "system.workflow.processes.create."));
				processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup, "system.workflow.processes.view."));
				processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup, "system.workflow.processes.delete."));
				processesRights.addAll(RightsManager.getRightHierarchy(session, resourceName, isGroup, "system.workflow.processes.stats."));
				
				List<PartialRightDto> partialRights = new ArrayList<PartialRightDto>();
				// isNotEmpty treats null and empty alike, so a section is added only when at least
				// one right exists.
				if (CollectionUtils.isNotEmpty(dcRights)) {
					PartialRightDto partialRight = new PartialRightDto();
					partialRight.setSection("docclasses");
					partialRight.setDetails(getDocumentClassesName(dcRights));
					partialRights.add(partialRight);
				}
				
				if (CollectionUtils.isNotEmpty(linksRights)) {
					PartialRightDto partialRight = new PartialRightDto();
					partialRight.setSection("links");
					partialRight.setDetails(getLinksName(linksRights));
					partialRights.add(partialRight);
				}
				
				if (CollectionUtils.isNotEmpty(processesRights)) {
					PartialRightDto partialRight = new PartialRightDto();
					partialRight.setSection("processes");
					partialRight.setDetails(getProcessesName(processesRights));
					partialRights.add(partialRight);
				}
				
				return partialRights;
			}
		});
	}
	
	/**
	 * A level such as "system.archive.docclasses.12" splits into four parts, and parts[3] "12" is
	 * looked up as the class id. Levels with any other part count, such as the bare prefix, are
	 * skipped, as are ids with no matching class. Names keep the order of the rights and are not
	 * deduplicated.
	 */
	private List<String> getDocumentClassesName(List<Right> docClassesRights) {
		I18NCustom customi18n = new I18NCustom(LocaleContextHolder.getLocale());
		List<String> dcNames = new ArrayList<String>();
		for (Right right : docClassesRights) {
			String level = right.getLevel();
			String[] parts = level.split("\\.");
			if (parts.length == 4) {
				DocumentClass dc = dcs.get(Long.valueOf(parts[3]));
				if (dc != null) {
					dcNames.add(customi18n.getString(dc.getName()));
				}
			}
		}
		return dcNames;
	}
	
	/**
	 * Same parsing as getDocumentClassesName: a four-part level like "system.archive.links.3"
	 * yields link id 3, and links that are not found are skipped.
	 */
	private List<String> getLinksName(List<Right> linksRights) {
		I18NCustom customi18n = new I18NCustom(LocaleContextHolder.getLocale());
		List<String> linkNames = new ArrayList<String>();
		for (Right right : linksRights) {
			String level = right.getLevel();
			String[] parts = level.split("\\.");
			if (parts.length == 4) {
				Link link = ls.get(Long.valueOf(parts[3]));
				if (link != null) {
					linkNames.add(customi18n.getString(link.getName()));
				}
			}
		}
		return linkNames;
	}
	
	/**
	 * Process levels have five parts: in "system.workflow.processes.view.X", parts[4] is the
	 * definition id X. Keying the map by that id means each definition is looked up and named
	 * once, even when view and delete rights both name it. The name comes from the XPDL bundle
	 * under a key built from package id and process id. Output order follows HashMap iteration,
	 * not the order of the rights.
	 */
	private List<String> getProcessesName(List<Right> linksRights) {
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		Map<String, String> processes = new HashMap<String, String>();
		for (Right right : linksRights) {
			String level = right.getLevel();
			String[] parts = level.split("\\.");
			if (parts.length == 5) {
				String processDefId = parts[4];
				if (!processes.containsKey(processDefId)) {
					ProcessDefinition pd = ps.getProcessDefinition(processDefId);
					processes.put(processDefId, xpdl.getString(XpdlKey.forPackage(pd.getPackageId()).forProcess(processDefId).getKey()));
				}
			}
		}
		return new ArrayList<String>(processes.values());
	}

	/**
	 * One response entry: section is "docclasses", "links" or "processes", and details holds the
	 * localized names found for it, read back through the getters.
	 */
	class PartialRightDto {
		private String section;
		
		private List<String> details;

		public String getSection() {
			return section;
		}

		public void setSection(String section) {
			this.section = section;
		}

		public List<String> getDetails() {
			return details;
		}

		public void setDetails(List<String> details) {
			this.details = details;
		}
		
	}
}
