/*
 * Hibernate entity for pm_rights: a grant of a dotted right level to one user or one group, with a
 * small numeric type. RightsManagerJdbc reads the same table over plain JDBC and builds these
 * objects through the four-argument constructor.
 */
package com.talrarex.database.authorization;

import com.talrarex.database.LenientLongType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Prawo uzytkownika lub grupy (resourceId) do poziomu level (np. system.archive.docclasses.5.read); type 0 - pelne, 1 - czesciowe.
 */
@Entity
@Table(name = "pm_rights")
public class Right {

	@Id
	@SequenceGenerator(name = "pm_rights_gen", sequenceName = "pm_rights_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_rights_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * Boxed, so Hibernate leaves a null column as null here. RightsManagerJdbc reads it with
	 * rs.getBoolean, which turns SQL null into false.
	 */
	@Column(name = "isgroup")
	private Boolean isGroup;
	@Column(name = "level")
	private String level;
	@Column(name = "resourceid")
	private String resourceId;
	/**
	 * Values built by RightsManagerJdbc are narrowed from int to byte, so they fall within -128 to
	 * 127.
	 */
	@Column(name = "type")
	private Byte type;

	public Right() {
	}

	/**
	 * Leaves id null. RightsManagerJdbc sets the id afterwards, and Hibernate assigns one on save.
	 */
	public Right(Boolean isGroup, String level, String resourceId, Byte type) {
		this.isGroup = isGroup;
		this.level = level;
		this.resourceId = resourceId;
		this.type = type;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public Boolean getIsGroup() { return isGroup; }
	public void setIsGroup(Boolean isGroup) { this.isGroup = isGroup; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }
	public String getResourceId() { return resourceId; }
	public void setResourceId(String resourceId) { this.resourceId = resourceId; }
	public Byte getType() { return type; }
	public void setType(Byte type) { this.type = type; }
}
