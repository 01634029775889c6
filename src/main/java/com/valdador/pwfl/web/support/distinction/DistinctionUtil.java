/*
 * Loads a view's highlighting rules in a read-only transaction and applies them to search results,
 * giving a display value only to variables whose rule-formatted text differs from their plain
 * HTML-escaped value.
 */
package com.valdador.pwfl.web.support.distinction;

import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.variableDistinguish.VariableDistinguishTable;
import com.talrarex.util.AdvanceSearchResult;
import com.talrarex.util.AdvanceSearchResult.AdvanceVariable;
import com.valdador.pwfl.transaction.TransactionManagerFactory;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Wyróżnienia wartości w wynikach wyszukiwania widoku (reguły z pm_variable_distinguish).
 */
public class DistinctionUtil {

	/**
	 * Wartości spełniające regułę wyróżnienia widoku dostają wartość wyświetlaną sformatowaną wg reguły.
	 */
	public static void distinguishValues(List<AdvanceSearchResult> results, final String viewId) {
		List<VariableDistinguishTable> distinctions = getDistinctions(viewId);
		// With no rules for the view, every result stays untouched and the loop over variables is
		// skipped.
		if (distinctions.isEmpty()) {
			return;
		}
		for (AdvanceSearchResult result : results) {
			for (AdvanceVariable variable : result.getAlVariables()) {
				// Variables without a value or a name are skipped, since formatting uses both.
				if (variable.getValue() == null || variable.getName() == null) {
					continue;
				}
				String formatted = variable.formatValue(variable.getName(), viewId, distinctions);
				// A rule that leaves the text equal to the escaped raw value sets no display
				// value, so only values actually changed by a rule carry one.
				if (!formatted.equals(StringEscapeUtils.escapeHtml(variable.getValue()))) {
					variable.setDisplayValue(formatted);
				}
			}
		}
	}

	public static List<VariableDistinguishTable> getDistinctions(final String viewId) {
		// TransactionTemplate joins a running transaction or opens its own, so this works outside
		// any service transaction.
		TransactionTemplate tt = new TransactionTemplate(TransactionManagerFactory.getHibernateTransactionManager());
		tt.setReadOnly(true);
		return tt.execute(new TransactionCallback<List<VariableDistinguishTable>>() {
			@SuppressWarnings("unchecked")
			public List<VariableDistinguishTable> doInTransaction(TransactionStatus status) {
				return HibernateUtil.getSession().createQuery("from VariableDistinguishTable where viewId = :viewId")
						.setString("viewId", viewId).list();
			}
		});
	}
}
