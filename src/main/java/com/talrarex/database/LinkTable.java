/*
 * Maps one pm_links row holding a link's name. Its generated id is what the linkId columns of
 * LinkIndexTable and LinkConnectionTable hold.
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
 * Zbiór dokumentów (link) łączący indeksy kilku klas dokumentów.
 */
@Entity
@Table(name = "pm_links")
public class LinkTable {

	/**
	 * The id comes from pm_links_id_seq one value at a time. LenientLongType lets it be queried
	 * with "4" as well as 4L.
	 */
	@Id
	@SequenceGenerator(name = "pm_links_gen", sequenceName = "pm_links_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_links_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "linkname")
	private String linkName;

	public LinkTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getLinkName() { return linkName; }
	public void setLinkName(String linkName) { this.linkName = linkName; }
}
