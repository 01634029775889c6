/*
 * Maps a row of the engine's group table to an entity whose identity in equals and hashCode is its
 * name rather than its oid. A group built from a name alone therefore matches the persisted group
 * of that name in a set.
 */
package com.valdador.pwfl.administration.user;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Grupa użytkowników (tabela grup silnika).
 */
@Entity
@Table(name = "grouptable")
public class UserGroup {

	@Id
	@Column(name = "oid")
	private Long objectId;

	@Column(name = "groupid")
	private String name;

	@Column(name = "description")
	private String description;

	public UserGroup() {
	}

	public UserGroup(String name) {
		this.name = name;
	}

	public UserGroup(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UserGroup)) {
			return false;
		}
		UserGroup other = (UserGroup) obj;
		// A group without a name equals no other instance, not even another unnamed group,
		// although both hash to 0.
		return name != null && name.equals(other.getName());
	}

	@Override
	public String toString() {
		return name;
	}
}
