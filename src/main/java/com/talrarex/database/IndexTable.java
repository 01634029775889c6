/*
 * Maps one pm_indexes row describing a named, typed index of a document class, with its position
 * among that class's indexes. It also holds an ordered list of allowed values that Hibernate loads
 * and saves in the separate pm_index_values table together with the row.
 */
package com.talrarex.database;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Indeks klasy dokumentów; values - wartości indeksu typu list.
 */
@Entity
@Table(name = "pm_indexes")
public class IndexTable {

	/**
	 * pm_indexes_id_seq supplies one id per insert. LenientLongType accepts the id as a String
	 * such as "5" as well as a Long.
	 */
	@Id
	@SequenceGenerator(name = "pm_indexes_gen", sequenceName = "pm_indexes_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_indexes_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "indexname")
	private String indexName;
	@Column(name = "indextype")
	private String indexType;
	/**
	 * The class reference is numeric and lenient, so a query may bind "3" or 3L and both match the
	 * same rows.
	 */
	@Type(type = LenientLongType.NAME)
	@Column(name = "docclassid")
	private Long docclassId;
	/**
	 * The ordering value also goes through LenientLongType, so sorting happens on the BIGINT
	 * column, not on text.
	 */
	@Type(type = LenientLongType.NAME)
	@Column(name = "indexorderid")
	private Long indexOrderId;
	/**
	 * The list is loaded eagerly with each index. Each element is a pm_index_values row keyed by
	 * indexid, and the position column stores the list slot, so ["a","b"] comes back in that
	 * order.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "pm_index_values", joinColumns = @JoinColumn(name = "indexid"))
	@OrderColumn(name = "position")
	@Column(name = "value")
	private List<String> values = new ArrayList<String>();

	public IndexTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getIndexName() { return indexName; }
	public void setIndexName(String indexName) { this.indexName = indexName; }
	public String getIndexType() { return indexType; }
	public void setIndexType(String indexType) { this.indexType = indexType; }
	public Long getDocclassId() { return docclassId; }
	public void setDocclassId(Long docclassId) { this.docclassId = docclassId; }
	public Long getIndexOrderId() { return indexOrderId; }
	public void setIndexOrderId(Long indexOrderId) { this.indexOrderId = indexOrderId; }
	public List<String> getValues() { return values; }
	public void setValues(List<String> values) { this.values = values; }
}
