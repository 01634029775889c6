/*
 * JPA entity for pm_calendar_share, each row sharing ownerId's calendar with shareUserId, with ids
 * drawn one at a time from pm_calendar_share_id_seq.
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
 * Udostępnienie kalendarza użytkownika; isGroup "true"/"false".
 */
@Entity
@Table(name = "pm_calendar_share")
public class CalendarShareTable {

	@Id
	@SequenceGenerator(name = "pm_calendar_share_gen", sequenceName = "pm_calendar_share_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_calendar_share_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * Owner and share target are plain String ids with no relation mapping, so this mapping
	 * neither loads nor checks them against other tables.
	 */
	@Column(name = "ownerid")
	private String ownerId;
	@Column(name = "shareuserid")
	private String shareUserId;
	/**
	 * Stored as text, so callers compare the String "true" or "false", not a boolean.
	 */
	@Column(name = "isgroup")
	private String isGroup;

	public CalendarShareTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getOwnerId() { return ownerId; }
	public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
	public String getShareUserId() { return shareUserId; }
	public void setShareUserId(String shareUserId) { this.shareUserId = shareUserId; }
	public String getIsGroup() { return isGroup; }
	public void setIsGroup(String isGroup) { this.isGroup = isGroup; }
}
