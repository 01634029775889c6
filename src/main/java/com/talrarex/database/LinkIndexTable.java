/*
 * Maps one pm_link_indexes row: a named, typed index belonging to the link given by linkId, with
 * an ordering number. The id and linkId use LenientLongType.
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
 * Indeks zbioru dokumentów.
 */
@Entity
@Table(name = "pm_link_indexes")
public class LinkIndexTable {

	/**
	 * pm_link_indexes_id_seq provides the id, fetched one value per insert.
	 */
	@Id
	@SequenceGenerator(name = "pm_link_indexes_gen", sequenceName = "pm_link_indexes_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_link_indexes_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * The link reference accepts String or Number parameters and binds them as BIGINT.
	 */
	@Type(type = LenientLongType.NAME)
	@Column(name = "linkid")
	private Long linkId;
	@Column(name = "indexname")
	private String indexName;
	@Column(name = "indextype")
	private String indexType;
	@Column(name = "indexorder")
	private Long indexOrder;

	public LinkIndexTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getLinkId() { return linkId; }
	public void setLinkId(Long linkId) { this.linkId = linkId; }
	public String getIndexName() { return indexName; }
	public void setIndexName(String indexName) { this.indexName = indexName; }
	public String getIndexType() { return indexType; }
	public void setIndexType(String indexType) { this.indexType = indexType; }
	public Long getIndexOrder() { return indexOrder; }
	public void setIndexOrder(Long indexOrder) { this.indexOrder = indexOrder; }
}
