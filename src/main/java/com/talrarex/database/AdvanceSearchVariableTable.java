/*
 * JPA entity for pm_advance_search_variables, one saved variable row of a search view linked by
 * viewid. Rows whose name starts with EXTRA_PREFIX are extras rather than variables: isExtra and
 * getExtraName detect and strip the prefix, and withoutExtras drops such rows from a form array.
 */
package com.talrarex.database;

import com.talrarex.struts.form.AdvanceVariableForm;
import java.util.Arrays;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Zapisana wartosc zmiennej widoku wyszukiwania (viewid - UserSearchViewTable.id). Dodatki wyszukiwania
 * (ProcessSearchExtras) zapisywane sa z nazwa poprzedzona EXTRA_PREFIX.
 */
@Entity
@Table(name = "pm_advance_search_variables")
public class AdvanceSearchVariableTable {

	/**
	 * Ids come one at a time from the sequence; id and viewid go through the LenientLongType
	 * Hibernate type, while position is a plain Integer.
	 */
	@Id
	@SequenceGenerator(name = "pm_advance_search_variables_gen", sequenceName = "pm_advance_search_variables_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_advance_search_variables_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Type(type = LenientLongType.NAME)
	@Column(name = "viewid")
	private Long viewid;
	@Column(name = "name")
	private String name;
	@Column(name = "value")
	private String value;
	@Column(name = "value2")
	private String value2;
	@Column(name = "active")
	private String active;
	@Column(name = "position")
	private Integer position;
	@Column(name = "sorttype")
	private String sortType;
	@Column(name = "uppercase")
	private String uppercase;

	public AdvanceSearchVariableTable() {
	}

	/**
	 * The prefix check is case-sensitive, as startsWith compares exactly.
	 */
	public static final String EXTRA_PREFIX = "extra:";

	/**
	 * Zwraca wiersze formularza bez dodatkow (nazwa z EXTRA_PREFIX); pozostale wiersze zachowuja kolejnosc.
	 */
	public static AdvanceVariableForm[] withoutExtras(AdvanceVariableForm[] variables) {
		// Null input gives null, not an empty array.
		if (variables == null) {
			return null;
		}
		// The result is sized for every input, then cut to the i kept entries: [a, extra:x, b]
		// becomes [a, b].
		AdvanceVariableForm[] result = new AdvanceVariableForm[variables.length];
		int i = 0;
		for (AdvanceVariableForm variable : variables) {
			// Null entries and entries with a null name are kept, since they cannot carry the
			// prefix.
			if (variable == null || variable.getName() == null || !variable.getName().startsWith(EXTRA_PREFIX)) {
				result[i++] = variable;
			}
		}
		return Arrays.copyOf(result, i);
	}

	public boolean isExtra() {
		return name != null && name.startsWith(EXTRA_PREFIX);
	}

	public String getExtraName() {
		// For "extra:sort" returns "sort"; a name without the prefix, or null, gives null.
		return isExtra() ? name.substring(EXTRA_PREFIX.length()) : null;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getViewid() { return viewid; }
	public void setViewid(Long viewid) { this.viewid = viewid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getValue2() { return value2; }
	public void setValue2(String value2) { this.value2 = value2; }
	public String getActive() { return active; }
	public void setActive(String active) { this.active = active; }
	public Integer getPosition() { return position; }
	public void setPosition(Integer position) { this.position = position; }
	public String getSortType() { return sortType; }
	public void setSortType(String sortType) { this.sortType = sortType; }
	public String getUppercase() { return uppercase; }
	public void setUppercase(String uppercase) { this.uppercase = uppercase; }
}
