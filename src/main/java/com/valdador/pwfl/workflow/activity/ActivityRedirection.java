/*
 * Persists one redirection rule: tasks of a source user, narrowed by process and activity
 * definition ids, are sent to a set of target users and a set of target groups. The targets live
 * in two join tables keyed by redirectionid. All associations load eagerly, so a loaded rule can
 * be walked without further fetch setup.
 */
package com.valdador.pwfl.workflow.activity;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Przekierowanie zadań nieaktywnego użytkownika (sourceUser) do innych użytkowników i grup
 */
@Entity
@Table(name = "pm_activity_redirection")
public class ActivityRedirection {

	/**
	 * Identity column filled by the database on insert; it stays null until the rule is saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * The user whose tasks are redirected; the service finds rules by this user's userName through
	 * an alias join.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "sourceuser")
	private User sourceUser;

	/**
	 * Compared by equality, together with activityDefId, when the service resolves target users
	 * for one activity.
	 */
	@Column(name = "processdefid")
	private String processDefId;

	@Column(name = "activitydefid")
	private String activityDefId;

	/**
	 * Rows of pm_activity_redirection_users; loaded eagerly so getTargetUsers works right after
	 * loading.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "pm_activity_redirection_users", joinColumns = @JoinColumn(name = "redirectionid"), inverseJoinColumns = @JoinColumn(name = "userid"))
	private Set<User> targetUsers = new HashSet<User>();

	/**
	 * Groups that the service expands into their member users when it resolves a redirection.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "pm_activity_redirection_groups", joinColumns = @JoinColumn(name = "redirectionid"), inverseJoinColumns = @JoinColumn(name = "groupid"))
	private Set<UserGroup> targetGroups = new HashSet<UserGroup>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public User getSourceUser() {
		return sourceUser;
	}

	public void setSourceUser(User sourceUser) {
		this.sourceUser = sourceUser;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public String getActivityDefId() {
		return activityDefId;
	}

	public void setActivityDefId(String activityDefId) {
		this.activityDefId = activityDefId;
	}

	public Set<User> getTargetUsers() {
		return targetUsers;
	}

	public void setTargetUsers(Set<User> targetUsers) {
		this.targetUsers = targetUsers;
	}

	public Set<UserGroup> getTargetGroups() {
		return targetGroups;
	}

	public void setTargetGroups(Set<UserGroup> targetGroups) {
		this.targetGroups = targetGroups;
	}
}
