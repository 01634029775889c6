/*
 * Hibernate entity for pm_user_search_view_protection. Each row shares one search view with one
 * user or one group, and both the view id and the recipient are held as strings.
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
 * Udostępnienie widoku wyszukiwania; isGroup "true"/"false".
 */
@Entity
@Table(name = "pm_user_search_view_protection")
public class UserSearchViewProtectionTable {

	@Id
	@SequenceGenerator(name = "pm_user_search_view_protection_gen", sequenceName = "pm_user_search_view_protection_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_user_search_view_protection_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * The view id is stored as text, so a numeric id must be converted to its string form before
	 * it can match this column.
	 */
	@Column(name = "viewid")
	private String viewId;
	@Column(name = "shareuserid")
	private String shareUserId;
	/**
	 * Holds the text "true" or "false" rather than a boolean, so any check must compare strings.
	 * It tells whether shareUserId names a group.
	 */
	@Column(name = "isgroup")
	private String isGroup;

	public UserSearchViewProtectionTable() {
	}

	/**
	 * Builds an unsaved row. The id stays null until Hibernate assigns one from the sequence on
	 * save.
	 */
	public UserSearchViewProtectionTable(String viewId, String shareUserId, String isGroup) {
		this.viewId = viewId;
		this.shareUserId = shareUserId;
		this.isGroup = isGroup;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getViewId() { return viewId; }
	public void setViewId(String viewId) { this.viewId = viewId; }
	public String getShareUserId() { return shareUserId; }
	public void setShareUserId(String shareUserId) { this.shareUserId = shareUserId; }
	public String getIsGroup() { return isGroup; }
	public void setIsGroup(String isGroup) { this.isGroup = isGroup; }
}
