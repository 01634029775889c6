/*
 * JPA entity for pm_roles that identifies a process participant by package id, process definition
 * id and role id from the definition; roleName is only its label. The positions set is the inverse
 * side of Position.roles, so an assignment reaches the join table only through Position.addRole or
 * Position.getRoles.
 */
package com.valdador.pwfl.administration.structure;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * Rola (uczestnik) procesu lub pakietu XPDL przypisywana stanowiskom.
 */
@Entity
@Table(name = "pm_roles")
public class Role {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "roleid")
	private String roleId;

	@Column(name = "rolename")
	private String roleName;

	@Column(name = "processdefid")
	private String processDefId;

	@Column(name = "packageid")
	private String packageId;

	@ManyToMany(mappedBy = "roles")
	private Set<Position> positions = new HashSet<Position>();

	public Role() {
	}

	/**
	 * Builds an unsaved role without name or id; it equals no other role until it is persisted.
	 */
	public Role(String packageId, String processDefId, String roleId) {
		this.packageId = packageId;
		this.processDefId = processDefId;
		this.roleId = roleId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public Set<Position> getPositions() {
		return positions;
	}

	public void setPositions(Set<Position> positions) {
		this.positions = positions;
	}

	@Override
	public int hashCode() {
		// A constant hash keeps the role findable in the HashSets of Position while its id changes
		// from null to the generated value.
		return Role.class.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Roles compare by database id only, so two unsaved roles with identical definition ids
		// are not equal.
		if (!(obj instanceof Role) || id == null) {
			return false;
		}
		return id.equals(((Role) obj).getId());
	}

	@Override
	public String toString() {
		// Prints the three definition ids, e.g. package p1, process pr1, role r1 give
		// Role[p1/pr1/r1].
		return "Role[" + packageId + "/" + processDefId + "/" + roleId + "]";
	}
}
