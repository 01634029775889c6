/*
 * Maps one pm_report_variables row: a named variable of a report, with its type and value kept as
 * text. List values live in ReportListVariableValueTable, keyed by this row's id.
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
 * Zmienna raportu.
 */
@Entity
@Table(name = "pm_report_variables")
public class ReportVariableTable {

	/**
	 * The id comes from pm_report_variables_id_seq, one value per insert.
	 */
	@Id
	@SequenceGenerator(name = "pm_report_variables_gen", sequenceName = "pm_report_variables_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_report_variables_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * The report reference is a String column, and the property name is spelled reportid in lower
	 * case.
	 */
	@Column(name = "reportid")
	private String reportid;
	@Column(name = "name")
	private String name;
	/**
	 * Both type and value are free text, so any conversion to another type happens in the code
	 * that reads them.
	 */
	@Column(name = "type")
	private String type;
	@Column(name = "value")
	private String value;

	public ReportVariableTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getReportid() { return reportid; }
	public void setReportid(String reportid) { this.reportid = reportid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
