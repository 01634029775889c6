/*
 * Maps one index definition of a document class: its name, its stored type text, its display order
 * and its owning class. getType converts the stored text through IndexType.getType on each call
 * and persists nothing extra.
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

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Indeks klasy dokumentów (tabela pm_indexes); wartości trzyma kolumna idx000&lt;id&gt; tabeli klasy.
 */
@Entity
@Table(name = "pm_indexes")
public class DocumentClassIndex {

	@Id
	@SequenceGenerator(name = "pm_indexes_gen", sequenceName = "pm_indexes_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_indexes_gen")
	private Long id;

	@Column(name = "indexname")
	private String name;

	/** typ jak w IndexTable: string, list, integer, float, date, dateTime */
	@Column(name = "indextype")
	private String indexType;

	@Column(name = "indexorderid")
	private Long orderId;

	/**
	 * Left out of JSON and loaded lazily; the finder filters on documentClass.id, so listing
	 * indexes does not load the owning class.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "docclassid")
	private DocumentClass documentClass;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Derived from indexType on every call and not a mapped column, so queries have to use
	 * indexType.
	 */
	@Transient
	public IndexType getType() {
		return IndexType.getType(indexType);
	}

	public String getIndexType() {
		return indexType;
	}

	public void setIndexType(String indexType) {
		this.indexType = indexType;
	}

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public DocumentClass getDocumentClass() {
		return documentClass;
	}

	public void setDocumentClass(DocumentClass documentClass) {
		this.documentClass = documentClass;
	}
}
