/*
 * Hibernate entity for one row of pm_links, holding only a generated id and a name.
 */
package com.valdador.pwfl.archive;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Powiązanie klas dokumentów (tabela pm_links).
 */
@Entity
@Table(name = "pm_links")
public class Link {

	/**
	 * Ids come one at a time from the sequence pm_links_id_seq (allocationSize 1), so each insert
	 * fetches the next database value.
	 */
	@Id
	@SequenceGenerator(name = "pm_links_gen", sequenceName = "pm_links_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_links_gen")
	private Long id;

	/**
	 * Maps the name field to the column linkname.
	 */
	@Column(name = "linkname")
	private String name;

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
}
