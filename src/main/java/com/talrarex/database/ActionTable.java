/*
 * JPA entity mapping one row of pm_actions, which ties an action to a document class through
 * docclassId. getSourceName turns a DocumentEventTypes value into a String, the type actionSource
 * holds.
 */
package com.talrarex.database;

import com.talrarex.util.documents.DocumentEventTypes;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Akcja klasy dokumentów: actionSource - zdarzenie (DocumentEventTypes), actionValue - definicja procesu, actionValue2 - mapowanie indeksów.
 */
@Entity
@Table(name = "pm_actions")
public class ActionTable {

	/**
	 * allocationSize 1 makes each insert take its own next value from pm_actions_id_seq, with no
	 * block preallocated; id and docclassId are read through the LenientLongType Hibernate type.
	 */
	@Id
	@SequenceGenerator(name = "pm_actions_gen", sequenceName = "pm_actions_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_actions_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Type(type = LenientLongType.NAME)
	@Column(name = "docclassid")
	private Long docclassId;
	@Column(name = "actionname")
	private String actionName;
	@Column(name = "actionsource")
	private String actionSource;
	@Column(name = "actiontype")
	private String actionType;
	@Column(name = "actionvalue")
	private String actionValue;
	@Column(name = "actionvalue2")
	private String actionValue2;

	/**
	 * No-argument constructor that JPA needs to create instances when loading rows.
	 */
	public ActionTable() {
	}

	public static String getSourceName(DocumentEventTypes docType) {
		// Null gives null; otherwise the value's toString.
		return docType == null ? null : docType.toString();
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getDocclassId() { return docclassId; }
	public void setDocclassId(Long docclassId) { this.docclassId = docclassId; }
	public String getActionName() { return actionName; }
	public void setActionName(String actionName) { this.actionName = actionName; }
	public String getActionSource() { return actionSource; }
	public void setActionSource(String actionSource) { this.actionSource = actionSource; }
	public String getActionType() { return actionType; }
	public void setActionType(String actionType) { this.actionType = actionType; }
	public String getActionValue() { return actionValue; }
	public void setActionValue(String actionValue) { this.actionValue = actionValue; }
	public String getActionValue2() { return actionValue2; }
	public void setActionValue2(String actionValue2) { this.actionValue2 = actionValue2; }
}
