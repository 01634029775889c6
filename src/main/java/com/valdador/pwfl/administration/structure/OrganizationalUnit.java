/*
 * JPA entity for pm_organizationalunits that forms a tree of units. Each unit points to its parent
 * through the higherorganizationalunitid column. subOus is the inverse side of that same link, so
 * the column is written only from higherOrganizationalUnit. Equality rests on the generated id.
 */
package com.valdador.pwfl.administration.structure;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Jednostka organizacyjna; może mieć jednostkę nadrzędną i podrzędne.
 */
@Entity
@Table(name = "pm_organizationalunits")
public class OrganizationalUnit {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "organizationalunitname")
	private String name;

	@Column(name = "organizationalunitsymbol")
	private String symbol;

	@ManyToOne
	@JoinColumn(name = "higherorganizationalunitid")
	private OrganizationalUnit higherOrganizationalUnit;

	/**
	 * This is the inverse side, so adding a child here alone does not change the database; set
	 * higherOrganizationalUnit on the child instead.
	 */
	@OneToMany(mappedBy = "higherOrganizationalUnit")
	private Set<OrganizationalUnit> subOus = new HashSet<OrganizationalUnit>();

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

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public OrganizationalUnit getHigherOrganizationalUnit() {
		return higherOrganizationalUnit;
	}

	public void setHigherOrganizationalUnit(OrganizationalUnit higherOrganizationalUnit) {
		this.higherOrganizationalUnit = higherOrganizationalUnit;
	}

	public Set<OrganizationalUnit> getSubOus() {
		return subOus;
	}

	public void setSubOus(Set<OrganizationalUnit> subOus) {
		this.subOus = subOus;
	}

	@Override
	public int hashCode() {
		// Every unit gets the same hash, so the hash stays stable when an unsaved unit receives
		// its id on persist; HashSet lookups then fall back to equals.
		return OrganizationalUnit.class.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// An unsaved unit (null id) equals only itself. Two saved units are equal when their ids
		// match, even if they were loaded as separate instances.
		if (!(obj instanceof OrganizationalUnit) || id == null) {
			return false;
		}
		return id.equals(((OrganizationalUnit) obj).getId());
	}
}
