/*
 * Hibernate entity for pm_user_search_views: a search view saved under a user name, with a name, a
 * description, a source and display options. Every option column is a string. No conversion or
 * validation happens here, so whatever text callers set is written unchanged.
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
 * Zapisany widok wyszukiwania użytkownika.
 */
@Entity
@Table(name = "pm_user_search_views")
public class UserSearchViewTable {

	/**
	 * Id taken from pm_user_search_views_id_seq. With allocationSize 1, each insert takes the next
	 * sequence value directly.
	 */
	@Id
	@SequenceGenerator(name = "pm_user_search_views_gen", sequenceName = "pm_user_search_views_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_user_search_views_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "viewname")
	private String viewName;
	@Column(name = "viewdescr")
	private String viewDescr;
	@Column(name = "username")
	private String userName;
	@Column(name = "source")
	private String source;
	/**
	 * The first of three flags stored as text. This class never parses them, so the accepted
	 * spellings are fixed by the code that reads them.
	 */
	@Column(name = "showformonresult")
	private String showFormOnResult;
	@Column(name = "showsearchresultonresult")
	private String showSearchResultOnResult;
	@Column(name = "acceptmanytasks")
	private String acceptManyTasks;
	/**
	 * Free text; the entity enforces no range or value set.
	 */
	@Column(name = "accesslevel")
	private String accessLevel;

	/**
	 * Hibernate needs this constructor to create instances when it loads rows; all fields start as
	 * null.
	 */
	public UserSearchViewTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getViewName() { return viewName; }
	public void setViewName(String viewName) { this.viewName = viewName; }
	public String getViewDescr() { return viewDescr; }
	public void setViewDescr(String viewDescr) { this.viewDescr = viewDescr; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getSource() { return source; }
	public void setSource(String source) { this.source = source; }
	public String getShowFormOnResult() { return showFormOnResult; }
	public void setShowFormOnResult(String showFormOnResult) { this.showFormOnResult = showFormOnResult; }
	public String getShowSearchResultOnResult() { return showSearchResultOnResult; }
	public void setShowSearchResultOnResult(String showSearchResultOnResult) { this.showSearchResultOnResult = showSearchResultOnResult; }
	public String getAcceptManyTasks() { return acceptManyTasks; }
	public void setAcceptManyTasks(String acceptManyTasks) { this.acceptManyTasks = acceptManyTasks; }
	public String getAccessLevel() { return accessLevel; }
	public void setAccessLevel(String accessLevel) { this.accessLevel = accessLevel; }
}
