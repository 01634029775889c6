/*
 * Maps one pm_link_connections row, which joins a link's index to one index of a document class
 * under a connection name. The four reference columns are numeric and use LenientLongType, so
 * callers can look rows up with ids passed as strings.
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
 * Powiązanie indeksu zbioru (linkIndexId) z indeksem (indexId) klasy dokumentów.
 */
@Entity
@Table(name = "pm_link_connections")
public class LinkConnectionTable {

	/**
	 * Ids are drawn from pm_link_connections_id_seq, one per insert.
	 */
	@Id
	@SequenceGenerator(name = "pm_link_connections_gen", sequenceName = "pm_link_connections_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_link_connections_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * linkId, linkIndexId, docClassId and indexId all go through LenientLongType. A parameter such
	 * as " 12 " is trimmed and bound as 12.
	 */
	@Type(type = LenientLongType.NAME)
	@Column(name = "linkid")
	private Long linkId;
	@Type(type = LenientLongType.NAME)
	@Column(name = "linkindexid")
	private Long linkIndexId;
	@Type(type = LenientLongType.NAME)
	@Column(name = "docclassid")
	private Long docClassId;
	/**
	 * This pairs with docClassId. Together they name the class-side index that the link index at
	 * linkIndexId is tied to.
	 */
	@Type(type = LenientLongType.NAME)
	@Column(name = "indexid")
	private Long indexId;
	/**
	 * The connection name is stored as plain text with no uniqueness enforced by this mapping.
	 */
	@Column(name = "linkconnectionname")
	private String linkConnectionName;

	public LinkConnectionTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Long getLinkId() { return linkId; }
	public void setLinkId(Long linkId) { this.linkId = linkId; }
	public Long getLinkIndexId() { return linkIndexId; }
	public void setLinkIndexId(Long linkIndexId) { this.linkIndexId = linkIndexId; }
	public Long getDocClassId() { return docClassId; }
	public void setDocClassId(Long docClassId) { this.docClassId = docClassId; }
	public Long getIndexId() { return indexId; }
	public void setIndexId(Long indexId) { this.indexId = indexId; }
	public String getLinkConnectionName() { return linkConnectionName; }
	public void setLinkConnectionName(String linkConnectionName) { this.linkConnectionName = linkConnectionName; }
}
