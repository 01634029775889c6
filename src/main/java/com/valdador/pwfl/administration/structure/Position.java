/*
 * JPA entity for pm_positions that links a user, a parent position and an organizational unit. It
 * owns the many-to-many link to roles through pm_positions_roles, so changes to roles are what get
 * written to the join table, and Role.positions mirrors them. Equality and hashing use the same
 * id-based scheme as OrganizationalUnit.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.administration.user.User;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Stanowisko w strukturze organizacyjnej.
 */
@Entity
@Table(name = "pm_positions")
public class Position {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "positionname")
	private String name;

	@Column(name = "positionsymbol")
	private String symbol;

	@ManyToOne
	@JoinColumn(name = "userid")
	private User user;

	@ManyToOne
	@JoinColumn(name = "higherpositionid")
	private Position higherPosition;

	@ManyToOne
	@JoinColumn(name = "organizationalunitid")
	private OrganizationalUnit organizationalUnit;

	@ManyToMany
	@JoinTable(name = "pm_positions_roles", joinColumns = @JoinColumn(name = "positionid"), inverseJoinColumns = @JoinColumn(name = "roleid"))
	private Set<Role> roles = new HashSet<Role>();

	/**
	 * Recreates the set if setRoles left it null, then adds the role. A role already present with
	 * an equal id is not added twice, while unsaved roles always count as distinct.
	 */
	public void addRole(Role role) {
		if (roles == null) {
			roles = new HashSet<Role>();
		}
		roles.add(role);
	}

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

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Position getHigherPosition() {
		return higherPosition;
	}

	public void setHigherPosition(Position higherPosition) {
		this.higherPosition = higherPosition;
	}

	public OrganizationalUnit getOrganizationalUnit() {
		return organizationalUnit;
	}

	public void setOrganizationalUnit(OrganizationalUnit organizationalUnit) {
		this.organizationalUnit = organizationalUnit;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	@Override
	public int hashCode() {
		// The hash is constant per class, so it stays valid when the id is assigned after the
		// position is put into a set.
		return Position.class.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// A position with a null id equals only itself, so two unsaved positions with the same
		// symbol are still different.
		if (!(obj instanceof Position) || id == null) {
			return false;
		}
		return id.equals(((Position) obj).getId());
	}

	@Override
	public String toString() {
		// Gives "null - null" when neither symbol nor name is set.
		return symbol + " - " + name;
	}
}
