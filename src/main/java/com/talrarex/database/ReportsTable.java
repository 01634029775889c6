/*
 * Hibernate entity for one row of pm_reports: a named report owned by a user name, with a type
 * string, a source string and the id of the search view it is based on. It holds no logic. The
 * annotations sit on the fields, so Hibernate reads and writes the fields directly.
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
 * Raport użytkownika; viewId - widok wyszukiwania, na którym oparto raport.
 */
@Entity
@Table(name = "pm_reports")
public class ReportsTable {

	/**
	 * Primary key drawn from pm_reports_id_seq. With allocationSize 1, Hibernate asks the sequence
	 * for every new id instead of handing out ids from a reserved block.
	 */
	@Id
	@SequenceGenerator(name = "pm_reports_gen", sequenceName = "pm_reports_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_reports_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "reportname")
	private String reportName;
	/**
	 * Mapped through the same LenientLongType as the id.
	 */
	@Type(type = LenientLongType.NAME)
	@Column(name = "viewid")
	private Long viewId;
	@Column(name = "reporttype")
	private String reportType;
	@Column(name = "username")
	private String userName;
	@Column(name = "source")
	private String source;

	/**
	 * Hibernate uses this no-argument constructor when it loads rows, before it fills the fields.
	 */
	public ReportsTable() {
	}

	/**
	 * A value callers can store in reportType. Fields start as null, so a new report has no type
	 * until one is set.
	 */
	public static final String REPORT_TYPE_JASPER = "jasper";

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getReportName() { return reportName; }
	public void setReportName(String reportName) { this.reportName = reportName; }
	public Long getViewId() { return viewId; }
	public void setViewId(Long viewId) { this.viewId = viewId; }
	public String getReportType() { return reportType; }
	public void setReportType(String reportType) { this.reportType = reportType; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
}
