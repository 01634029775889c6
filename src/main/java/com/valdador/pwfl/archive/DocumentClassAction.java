/*
 * Maps an action that is attached to a document class and triggered by an event, with source, type
 * and two values stored as free-form strings. getHandlerType reduces the type string to one of the
 * two handlers the action service understands, and the finder queries filter on the source, type
 * and value columns of this table.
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
import javax.persistence.Transient;

/**
 * Akcja klasy dokumentów (tabela pm_actions): source - zdarzenie (DocumentEventTypes), type - rodzaj akcji,
 * value - definicja procesu albo klasa skryptu, value2 - mapowanie indeks=zmienna&amp;...
 */
@Entity
@Table(name = "pm_actions")
public class DocumentClassAction {

	/**
	 * Also the literal that DocumentClassActionFinderImpl matches against the type column in its
	 * query.
	 */
	public static final String RUN_SCRIPT_TYPE = "runScript";

	public enum HandlerType {
		REWRITE_IDX_FROM_PROCESS_TO_DOC, RUN_SCRIPT
	}

	@Id
	@SequenceGenerator(name = "pm_actions_gen", sequenceName = "pm_actions_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_actions_gen")
	private Long id;

	/**
	 * Lazy link to the owning class through docclassid; the finders filter on documentClass.id,
	 * which uses the foreign key without loading the class.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "docclassid")
	private DocumentClass documentClass;

	@Column(name = "actionname")
	private String name;

	@Column(name = "actionsource")
	private String source;

	@Column(name = "actiontype")
	private String type;

	@Column(name = "actionvalue")
	private String value;

	@Column(name = "actionvalue2")
	private String value2;

	@Transient
	public HandlerType getHandlerType() {
		// equalsIgnoreCase returns false for a null type, so a missing type falls to the rewrite
		// handler, as does any value other than runScript in any letter case. For example,
		// "RUNSCRIPT" gives RUN_SCRIPT and "copy" gives REWRITE_IDX_FROM_PROCESS_TO_DOC.
		if (RUN_SCRIPT_TYPE.equalsIgnoreCase(type)) {
			return HandlerType.RUN_SCRIPT;
		}
		return HandlerType.REWRITE_IDX_FROM_PROCESS_TO_DOC;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}
}
