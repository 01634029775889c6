/*
 * Orders user beans for a choice list by one text field picked by a property key, using a
 * locale-aware collator, and flips the sign of the result for descending order.
 */
package com.talrarex.util.comparators;

import com.talrarex.util.workflowData.UserDataBean;

import java.text.Collator;
import java.util.Comparator;

import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Porządek użytkowników listy wyboru wg pola FIELD_DATA_USER_ID / FIELD_DATA_FIRST_NAME / FIELD_DATA_LAST_NAME
 * (domyślnie nazwisko), rosnąco albo malejąco (DESC).
 */
public class UserDataBeanComparator implements Comparator<UserDataBean> {

	private final boolean descending;
	private final String property;
	/**
	 * The collator takes the locale current when the comparator is built, so a later locale change
	 * doesn't affect an existing comparator.
	 */
	private final Collator collator = Collator.getInstance(LocaleContextHolder.getLocale());

	public UserDataBeanComparator(String order, String property) {
		// Any order other than "DESC" (case ignored), null included, gives ascending.
		this.descending = "DESC".equalsIgnoreCase(order);
		this.property = property;
	}

	@Override
	public int compare(UserDataBean u1, UserDataBean u2) {
		int result = compareValues(value(u1), value(u2));
		return descending ? -result : result;
	}

	private int compareValues(String v1, String v2) {
		if (v1 == null || v2 == null) {
			// Null sorts lowest: null vs "A" gives -1, "A" vs null gives 1, two nulls give 0;
			// descending then puts nulls last.
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		return collator.compare(v1, v2);
	}

	private String value(UserDataBean user) {
		if ("FIELD_DATA_USER_ID".equals(property)) {
			return user.getSUserName();
		}
		if ("FIELD_DATA_FIRST_NAME".equals(property)) {
			return user.getSUserFirstName();
		}
		// Any other key, null included, falls back to the last name.
		return user.getSUserLastName();
	}
}
