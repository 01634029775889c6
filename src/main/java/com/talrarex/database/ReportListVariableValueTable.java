/*
 * Maps one pm_report_list_values row: a single text value attached to a report variable by
 * variableId. A variable with several list values has one row per value.
 */
package com.talrarex.database;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Wartość listy zmiennej raportu.
 */
@Entity
@Table(name = "pm_report_list_values")
public class ReportListVariableValueTable {

	/**
	 * pm_report_list_values_id_seq supplies the id one value at a time.
	 */
	@Id
	@SequenceGenerator(name = "pm_report_list_values_gen", sequenceName = "pm_report_list_values_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_report_list_values_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * The variable reference uses LenientLongType, so it can be queried with "8" or 8L.
	 */
	@Type(type = LenientLongType.NAME)
	@Column(name = "variableid")
	private Long variableId;
	@Column(name = "value")
	private String value;

	public ReportListVariableValueTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getVariableId() { return variableId; }
	public void setVariableId(Long variableId) { this.variableId = variableId; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
