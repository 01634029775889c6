/*
 * Flattens Substitution entities into display rows: user names and full names, role id, process
 * definition, formatted dates, and whether the row may still be deleted.
 */
package com.valdador.pwfl.administration.substitution;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * Wiersz listy zastępstw.
 */
public class SubstitutionDto {

	/**
	 * Uses minute precision, so an end-of-day finish shows as 23:59.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	private Long id;
	private String substituted;
	private String substitutedFullName;
	private String substitute;
	private String substituteFullName;
	private String processDefId;
	private String roleId;
	private String startDate;
	private String finishDate;
	private boolean deletable;

	/**
	 * Maps each substitution in list order; an empty list gives an empty result.
	 */
	public static List<SubstitutionDto> build(List<Substitution> substitutions) {
		List<SubstitutionDto> result = new ArrayList<SubstitutionDto>();
		for (Substitution substitution : substitutions) {
			result.add(build(substitution));
		}
		return result;
	}

	public static SubstitutionDto build(Substitution s) {
		SubstitutionDto dto = new SubstitutionDto();
		dto.id = s.getId();
		// A missing user or role leaves the matching fields null instead of failing.
		if (s.getSubstituted() != null) {
			dto.substituted = s.getSubstituted().getUserName();
			dto.substitutedFullName = s.getSubstituted().getFullName();
		}
		if (s.getSubstitute() != null) {
			dto.substitute = s.getSubstitute().getUserName();
			dto.substituteFullName = s.getSubstitute().getFullName();
		}
		dto.processDefId = s.getProcessDefId();
		dto.roleId = s.getRole() == null ? null : s.getRole().getRoleId();
		dto.startDate = s.getStartDate() == null ? null : s.getStartDate().toString(DATE_FORMAT);
		dto.finishDate = s.getFinishDate() == null ? null : s.getFinishDate().toString(DATE_FORMAT);
		// A row is deletable while it has no finish date or while the finish is still ahead of the
		// current local time. A finish at the end of today keeps the row deletable until midnight.
		dto.deletable = s.getFinishDate() == null || s.getFinishDate().isAfter(new LocalDateTime());
		return dto;
	}

	public Long getId() {
		return id;
	}

	public String getSubstituted() {
		return substituted;
	}

	public String getSubstitutedFullName() {
		return substitutedFullName;
	}

	public String getSubstitute() {
		return substitute;
	}

	public String getSubstituteFullName() {
		return substituteFullName;
	}

	public String getProcessDefId() {
		return processDefId;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public boolean isDeletable() {
		return deletable;
	}
}
