/*
 * Maps a per-class access condition assigned to either a user or a group, with condition text, a
 * condition type and a protector value stored as plain strings. DocumentProtectionServiceImpl
 * selects these rows by class, and optionally by userId and isGroup together.
 */
package com.valdador.pwfl.archive;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Warunek dostępu użytkownika lub grupy do dokumentów klasy (tabela pm_docclassconditionprotection).
 */
@Entity
@Table(name = "pm_docclassconditionprotection")
public class DocumentProtection {

	@Id
	@SequenceGenerator(name = "pm_docclassconditionprotection_gen", sequenceName = "pm_docclassconditionprotection_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_docclassconditionprotection_gen")
	private Long id;

	/**
	 * Lazy link through docclassid; the service fetches it with a join so it can be read after the
	 * session closes.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "docclassid")
	private DocumentClass documentClass;

	/**
	 * Holds a user id or a group id depending on isGroup, and the same text may appear in rows of
	 * both kinds.
	 */
	@Column(name = "userid")
	private String userId;

	/**
	 * The annotations sit on fields, so Hibernate uses field access and HQL and criteria refer to
	 * isGroup; the getIsGroup getter keeps the bean property named isGroup as well.
	 */
	@Column(name = "isgroup")
	private boolean isGroup;

	@Column(name = "condition")
	private String condition;

	@Column(name = "conditiontype")
	private String conditionType;

	@Column(name = "protector")
	private String protector;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public DocumentClass getDocumentClass() {
		return documentClass;
	}

	public void setDocumentClass(DocumentClass documentClass) {
		this.documentClass = documentClass;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getConditionType() {
		return conditionType;
	}

	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}

	public String getProtector() {
		return protector;
	}

	public void setProtector(String protector) {
		this.protector = protector;
	}
}
