/*
 * Maps a row of the engine's user table to an entity that carries the user's group set and
 * position set. Both collections load eagerly through separate selects, batched for up to 50 users
 * at once. Identity in equals and hashCode rests only on userName, so two instances with the same
 * login are equal whatever their objectId.
 */
package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.structure.Position;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.BatchSize;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Użytkownik systemu (tabela użytkowników silnika).
 */
@Entity
@Table(name = "usertable")
public class User {

	@Id
	@Column(name = "oid")
	private Long objectId;

	@Column(name = "userid")
	private String userName;

	@Column(name = "firstname")
	private String firstName;

	@Column(name = "lastname")
	private String lastName;

	@Column(name = "email")
	private String email;

	@Column(name = "passwd")
	private String password;

	@Column(name = "number")
	private String number;

	@Column(name = "active")
	private Boolean active;

	/**
	 * SELECT fetch mode loads the groups with a follow-up query instead of a join, so loading
	 * users does not multiply their rows; the join table links user to group.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@BatchSize(size = 50)
	@JoinTable(name = "usergrouptable", joinColumns = @JoinColumn(name = "userid"), inverseJoinColumns = @JoinColumn(name = "groupid"))
	private Set<UserGroup> groups = new HashSet<UserGroup>();

	@OneToMany(mappedBy = "user", fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@BatchSize(size = 50)
	private Set<Position> positions = new HashSet<Position>();

	public User() {
	}

	public User(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * The new UserGroup has only its name set; because groups compare by name, it counts as equal
	 * to a persisted group of that name already in the set.
	 */
	public void addGroup(String groupName) {
		addGroup(new UserGroup(groupName));
	}

	public void addGroup(UserGroup group) {
		// Recreates the set when setGroups(null) has left it empty of any instance.
		if (groups == null) {
			groups = new HashSet<UserGroup>();
		}
		groups.add(group);
	}

	/**
	 * Joins the present parts with one space: first name A and last name B give "A B", only B
	 * gives "B", and neither gives an empty string.
	 */
	public String getFullName() {
		StringBuilder sb = new StringBuilder();
		if (firstName != null) {
			sb.append(firstName);
		}
		if (lastName != null) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(lastName);
		}
		return sb.toString();
	}

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Returns the boxed flag, which is null when the column has no value, so unboxing it directly
	 * can throw.
	 */
	public Boolean isActive() {
		return active;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Set<UserGroup> getGroups() {
		return groups;
	}

	public void setGroups(Set<UserGroup> groups) {
		this.groups = groups;
	}

	public Set<Position> getPositions() {
		return positions;
	}

	public void setPositions(Set<Position> positions) {
		this.positions = positions;
	}

	@Override
	public int hashCode() {
		return userName == null ? 0 : userName.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof User)) {
			return false;
		}
		User other = (User) obj;
		// A user with a null login equals no other instance, not even another with a null login,
		// although both hash to 0.
		return userName != null && userName.equals(other.getUserName());
	}

	@Override
	public String toString() {
		return userName;
	}
}
