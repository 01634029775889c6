/*
 * Adds an index to a document class. It rejects a blank name or type, and a name already used in
 * the class. Otherwise it stores the new index last in the class's order. Every outcome sets a
 * message and reloads the class's index list for the same page.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.valdador.pwfl.i18n.MessageHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Dodaje indeks do klasy dokumentów (kolumna idx000&lt;id&gt; w tabeli pm_idx000&lt;id klasy&gt;).
 */
public class AddIndexAction extends Action {

	private static Logger log = Logger.getLogger(AddIndexAction.class);

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String docclassId = request.getParameter("docclassId");
		String indexName = request.getParameter("indexName");
		String indexType = request.getParameter("indexType");

		DBManagement dbm = new DBManagement();
		// Checked before the database lookup, so a blank name never reaches the duplicate query.
		if (StringUtils.isBlank(indexName) || StringUtils.isBlank(indexType)) {
			request.setAttribute("messageType", "error");
			request.setAttribute("message", MessageHelper.getMessage("Prosze_podac_nazwe_indeksu") + ".");
		} else if (dbm.getIndexByNameInDocClass(docclassId, indexName) != null) {
			request.setAttribute("messageType", "error");
			request.setAttribute("message", MessageHelper.getMessage("Indeks_o_podanej_nazwie_juz_istnieje") + ".");
		} else {
			IndexTable indexTable = new IndexTable();
			// docclassId must be a numeric string here, or Long.valueOf throws.
			indexTable.setDocclassId(Long.valueOf(docclassId));
			indexTable.setIndexName(indexName);
			indexTable.setIndexType(indexType);
			Long maxOrder = dbm.getMaxOrderIndex(docclassId);
			// Places the new index after the current highest order. A class with no indexes starts
			// at 0; if the highest order is 4, the new one gets 5.
			indexTable.setIndexOrderId(maxOrder == null ? 0L : maxOrder + 1);
			long id = dbm.addIndex(indexTable);
			log.debug("Dodano indeks " + id + " do klasy " + docclassId);
			// A non-positive id from addIndex is treated as a failure for the message, the message
			// type and the audit flag alike.
			request.setAttribute("messageType", id > 0 ? "success" : "error");
			request.setAttribute("message", MessageHelper.getMessage(id > 0 ? "Indeks_zostal_dodany" : "Nieznany_blad") + ".");
			request.setAttribute("auditSuccess", id > 0);
		}
		// Set in every branch, so the target page always shows the current indexes of the same
		// class.
		request.setAttribute("docclassId", docclassId);
		request.setAttribute("alIndexes", DBManagement.GetAllIndecies(docclassId));
		return mapping.findForward("showNewIndexes");
	}
}
