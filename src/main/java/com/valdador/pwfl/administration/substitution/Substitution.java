/*
 * JPA entity for a substitution between two users, optionally limited to a role and a process
 * definition. The start and finish moments are stored as epoch milliseconds. The LocalDateTime
 * accessors convert to and from these values in the JVM's default time zone, while the l-prefixed
 * accessors expose the raw values used in queries.
 */
package com.valdador.pwfl.administration.substitution;

import com.valdador.pwfl.administration.structure.Role;
import com.valdador.pwfl.administration.user.User;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.joda.time.LocalDateTime;

/**
 * Zastępstwo: substitute zastępuje substituted (w procesie / roli lub we wszystkich)
 * w okresie od startDate do finishDate (daty zapisywane jako milisekundy).
 */
@Entity
@Table(name = "pm_substitutions")
public class Substitution {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@ManyToOne
	@JoinColumn(name = "substitutedid")
	private User substituted;

	@ManyToOne
	@JoinColumn(name = "substituteid")
	private User substitute;

	@ManyToOne
	@JoinColumn(name = "roleid")
	private Role role;

	@Column(name = "processdefid")
	private String processDefId;

	/**
	 * Null means no start is set; the getter then returns null.
	 */
	@Column(name = "startdate")
	private Long lStartDate;

	@Column(name = "finishdate")
	private Long lFinishDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public User getSubstituted() {
		return substituted;
	}

	public void setSubstituted(User substituted) {
		this.substituted = substituted;
	}

	public User getSubstitute() {
		return substitute;
	}

	public void setSubstitute(User substitute) {
		this.substitute = substitute;
	}

	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}

	public LocalDateTime getStartDate() {
		// Milliseconds are read back in the default zone, so a value written in one zone and read
		// in another shows a shifted time.
		return lStartDate == null ? null : new LocalDateTime(lStartDate);
	}

	public void setStartDate(LocalDateTime startDate) {
		this.lStartDate = startDate == null ? null : startDate.toDateTime().getMillis();
	}

	public LocalDateTime getFinishDate() {
		return lFinishDate == null ? null : new LocalDateTime(lFinishDate);
	}

	/**
	 * Data zakończenia; zastępstwo obowiązuje do końca podanego dnia.
	 */
	public void setFinishDate(LocalDateTime finishDate) {
		setFinishDate(finishDate, true);
	}

	/**
	 * @param toEndOfDay true - data przesuwana na koniec dnia, false - dokładnie podana chwila
	 */
	public void setFinishDate(LocalDateTime finishDate, boolean toEndOfDay) {
		if (finishDate != null && toEndOfDay) {
			// Sets the time to the last millisecond of the day: 14:30 becomes 23:59:59.999 on the
			// same day, so the substitution covers that whole day.
			finishDate = finishDate.millisOfDay().withMaximumValue();
		}
		this.lFinishDate = finishDate == null ? null : finishDate.toDateTime().getMillis();
	}

	public Long getlStartDate() {
		return lStartDate;
	}

	public void setlStartDate(Long lStartDate) {
		this.lStartDate = lStartDate;
	}

	public Long getlFinishDate() {
		return lFinishDate;
	}

	/**
	 * Stores the milliseconds as given, with no end-of-day rounding.
	 */
	public void setlFinishDate(Long lFinishDate) {
		this.lFinishDate = lFinishDate;
	}
}
