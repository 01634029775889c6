/*
 * Maps one pm_reports_protection row, which shares a report with a user or a group identified by
 * shareUserId. All three data columns are strings.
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
 * Udostępnienie raportu; isGroup "true"/"false".
 */
@Entity
@Table(name = "pm_reports_protection")
public class ReportsProtectionTable {

	/**
	 * pm_reports_protection_id_seq supplies the id, one value per insert.
	 */
	@Id
	@SequenceGenerator(name = "pm_reports_protection_gen", sequenceName = "pm_reports_protection_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_reports_protection_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * The report reference is text, so matching a report's id means comparing strings.
	 */
	@Column(name = "reportid")
	private String reportId;
	@Column(name = "shareuserid")
	private String shareUserId;
	/**
	 * This is a String column, not a Boolean. A check must compare its text, and a null or any
	 * other string is simply stored as it is.
	 */
	@Column(name = "isgroup")
	private String isGroup;

	public ReportsProtectionTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getReportId() { return reportId; }
	public void setReportId(String reportId) { this.reportId = reportId; }
	public String getShareUserId() { return shareUserId; }
	public void setShareUserId(String shareUserId) { this.shareUserId = shareUserId; }
	public String getIsGroup() { return isGroup; }
	public void setIsGroup(String isGroup) { this.isGroup = isGroup; }
}
